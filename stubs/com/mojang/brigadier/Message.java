// Stand-in for brigadier com.mojang.brigadier.Message (library no registry serves): a small working replacement.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
