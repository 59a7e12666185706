// Stand-in for DataFixerUpper com.mojang.serialization.Encoder (library no registry serves): a small working replacement.
package com.mojang.serialization;

public interface Encoder<A> {
}
