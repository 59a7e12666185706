// Stand-in for Minecraft 1.21.1 net.minecraft.nbt.LongArrayTag (host program, not its code): an array of longs.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Only a Tag in this stub, unlike Minecraft, where LongArrayTag is a CollectionTag of LongTag with
 * size, get and add.
 */
public class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) { this.data = data; }

    public long[] getAsLongArray() { return data; }
    @Override public byte getId() { return TAG_LONG_ARRAY; }
    @Override public Tag copy() { return new LongArrayTag(data.clone()); }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) sb.append(i == 0 ? "" : ",").append(data[i]).append('L');
        return sb.append(']').toString();
    }
}
