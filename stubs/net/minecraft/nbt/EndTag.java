// Stand-in for Minecraft 1.21.1 net.minecraft.nbt.EndTag (host program, not its code): the "nothing" tag of NbtOps.
package net.minecraft.nbt;

public class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {}

    @Override public byte getId() { return TAG_END; }
    @Override public Tag copy() { return this; }
    @Override public String toString() { return "END"; }
}
