// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.vertex.ByteBufferBuilder (host program, not its code): the memory a BufferBuilder would fill; the stand-in keeps none.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder {
    public ByteBufferBuilder(int capacity) {
    }
}
