// Stand-in for brigadier com.mojang.brigadier.exceptions.CommandExceptionType (library no registry serves): a small working replacement.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {}
