// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.RenderType (host program, not its code): only the members mo_mana calls. A layer is known by its name (and texture); its set-up and clear-up are never run, as nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final Map<String, RenderType> BY_TEXTURE = new HashMap<>();
    private static final RenderType CUTOUT = new RenderType("cutout", DefaultVertexFormat.BLOCK,
            VertexFormat.Mode.QUADS, 786432, true, false, () -> { }, () -> { });
    private static final RenderType END_PORTAL = new RenderType("end_portal", DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS, 1536, false, false, () -> { }, () -> { });

    protected final String name;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.format = format;
        this.mode = mode;
    }

    public static RenderType cutout() {
        return CUTOUT;
    }

    public static RenderType endPortal() {
        return END_PORTAL;
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return entity("entity_translucent", texture);
    }

    public static RenderType entityTranslucentCull(ResourceLocation texture) {
        return entity("entity_translucent_cull", texture);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return entity("entity_translucent_emissive", texture);
    }

    public static RenderType eyes(ResourceLocation texture) {
        return entity("eyes", texture);
    }

    /** One instance per layer and texture, so the same call gives the same layer. */
    private static RenderType entity(String name, ResourceLocation texture) {
        return BY_TEXTURE.computeIfAbsent(name + "[" + texture + "]", key -> new RenderType(key,
                DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, true, () -> { }, () -> { }));
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    @Override
    public String toString() {
        return name;
    }
}
