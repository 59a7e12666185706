// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.vertex.VertexFormat (host program, not its code): only the members mo_mana calls; a format is known by its name.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;

    VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "VertexFormat[" + name + "]";
    }

    public enum Mode {
        TRIANGLES,
        QUADS
    }
}
