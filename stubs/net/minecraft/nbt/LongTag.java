// Stand-in for Minecraft 1.21.1 net.minecraft.nbt.LongTag (host program, not its code): a long tag.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long data;

    private LongTag(long data) { this.data = data; }

    public static LongTag valueOf(long data) { return new LongTag(data); }

    @Override public byte getId() { return Tag.TAG_LONG; }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "L"; }
}
