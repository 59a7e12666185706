// Stand-in for Minecraft 1.21.1 net.minecraft.nbt.FloatTag (host program, not its code): a float tag.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) { this.data = data; }

    public static FloatTag valueOf(float data) { return new FloatTag(data); }

    @Override public byte getId() { return Tag.TAG_FLOAT; }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "f"; }
}
