// Stand-in for brigadier com.mojang.brigadier.LiteralMessage (library no registry serves): a small working replacement.
package com.mojang.brigadier;

public class LiteralMessage implements Message {
    private final String string;

    public LiteralMessage(String string) { this.string = string; }

    @Override public String getString() { return string; }
    @Override public String toString() { return string; }
}
