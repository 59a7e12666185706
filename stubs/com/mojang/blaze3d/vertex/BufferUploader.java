// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.vertex.BufferUploader (host program, not its code): only the members mo_mana calls; it draws nothing.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private BufferUploader() {
    }

    public static void drawWithShader(MeshData mesh) {
        mesh.close();
    }
}
