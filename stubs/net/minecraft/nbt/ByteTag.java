// Stand-in for Minecraft 1.21.1 net.minecraft.nbt.ByteTag (host program, not its code): a byte tag.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) { this.data = data; }

    public static ByteTag valueOf(boolean data) { return new ByteTag((byte) (data ? 1 : 0)); }

    @Override public byte getId() { return Tag.TAG_BYTE; }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "b"; }
}
