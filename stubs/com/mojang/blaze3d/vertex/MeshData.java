// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.vertex.MeshData (host program, not its code): a built mesh's format, mode and vertex count.
package com.mojang.blaze3d.vertex;

public record MeshData(VertexFormat format, VertexFormat.Mode mode, int vertexCount) implements AutoCloseable {
    @Override
    public void close() {
    }
}
