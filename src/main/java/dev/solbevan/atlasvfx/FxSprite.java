package dev.solbevan.atlasvfx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * A vanilla sprite, a single still or played as a strip of frames.
 */
public record FxSprite(AtlasRef atlas, List<ResourceLocation> frames) {

    public FxSprite {
        // List.copyOf makes an unmodifiable copy and throws on a null list or a null frame. The
        // empty check keeps frame()'s floorMod from dividing by zero.
        frames = List.copyOf(frames);
        if (frames.isEmpty()) {
            throw new IllegalArgumentException("a sprite needs at least one frame");
        }
    }

    /** A single still frame. */
    public static FxSprite particle(String name) {
        return new FxSprite(AtlasRef.PARTICLE, List.of(ResourceLocation.withDefaultNamespace(name)));
    }

    /** A run of numbered frames - {@code name_0 .. name_N-1}. */
    public static FxSprite particleRun(String name, int count) {
        // A count of 0 builds an empty list, which the constructor rejects, and a negative count
        // throws from the ArrayList. ("spark", 3) gives spark_0, spark_1, spark_2.
        List<ResourceLocation> ids = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            ids.add(ResourceLocation.withDefaultNamespace(name + "_" + i));
        }
        return new FxSprite(AtlasRef.PARTICLE, ids);
    }

    public static FxSprite particleSet(String... names) {
        List<ResourceLocation> ids = new ArrayList<>(names.length);
        for (String name : names) {
            ids.add(ResourceLocation.withDefaultNamespace(name));
        }
        return new FxSprite(AtlasRef.PARTICLE, ids);
    }

    public static FxSprite blocks(String... names) {
        List<ResourceLocation> ids = new ArrayList<>(names.length);
        for (String name : names) {
            // Block frames sit under block/, so "stone" becomes "block/stone".
            ids.add(ResourceLocation.withDefaultNamespace("block/" + name));
        }
        return new FxSprite(AtlasRef.BLOCK, ids);
    }

    public int frameCount() {
        return frames.size();
    }

    /** The frame for an age fraction, when it runs, else the pre-picked one. Null if the atlas isn't loaded. */
    @Nullable
    public TextureAtlasSprite frame(float life, int pick, boolean flips) {
        TextureAtlas loaded = atlas.loaded();
        if (loaded == null) {
            return null;
        }
        // A still sprite wraps pick, negative values too: pick -1 over 4 frames gives frame 3.
        int index = flips ? frameIndex(life, frames.size()) : Math.floorMod(pick, frames.size());
        return loaded.getSprite(frames.get(index));
    }

    /** Quantizes an age fraction to a frame index, clamping to the last frame - an age of 1 is still a frame. */
    static int frameIndex(float life, int count) {
        // With 4 frames, life 1.0 gives 3.9996 and so frame 3, not the out-of-range 4. Negative
        // life and NaN both give frame 0.
        float clamped = Math.max(0.0F, Math.min(0.9999F, life));
        return (int) (clamped * count);
    }
}
