// Stand-in for Minecraft 1.21.1 net.minecraft.nbt.DoubleTag (host program, not its code): a double tag.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) { this.data = data; }

    public static DoubleTag valueOf(double data) { return new DoubleTag(data); }

    @Override public byte getId() { return Tag.TAG_DOUBLE; }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "d"; }
}
