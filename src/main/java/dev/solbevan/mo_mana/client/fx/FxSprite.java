package dev.solbevan.mo_mana.client.fx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1044;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

/**
 * A vanilla sprite, a single still or played as a strip of frames.
 */
public record FxSprite(FxSprite.Atlas atlas, List<class_2960> frames) {

    /**
     * Which atlas the frame ids live on.
     */
    public enum Atlas {
        PARTICLE(class_1059.field_17898),
        BLOCK(class_1059.field_5275);


        private final class_2960 texture;


        Atlas(class_2960 texture) {
            this.texture = texture;
        }

        public class_2960 texture() {
            return texture;
        }


        /** The loaded atlas, or null if the texture isn't a loaded atlas. */
        @Nullable
        class_1059 loaded() {
            // Looked up on every call rather than kept. Any texture that isn't an atlas gives
            // null.
            class_1044 texture = class_310.method_1551().method_1531().method_4619(this.texture);
            return texture instanceof class_1059 atlas ? atlas : null;
        }
    }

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
        return new FxSprite(FxSprite.Atlas.PARTICLE, List.of(class_2960.method_60656(name)));
    }

    /** A run of numbered frames - {@code name_0 .. name_N-1}. */
    public static FxSprite particleRun(String name, int count) {
        // A count of 0 builds an empty list, which the constructor rejects, and a negative count
        // throws from the ArrayList. ("spark", 3) gives spark_0, spark_1, spark_2.
        List<class_2960> ids = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            ids.add(class_2960.method_60656(name + "_" + i));
        }
        return new FxSprite(FxSprite.Atlas.PARTICLE, ids);
    }

    public static FxSprite particleSet(String... names) {
        List<class_2960> ids = new ArrayList<>(names.length);
        for (String name : names) {
            ids.add(class_2960.method_60656(name));
        }
        return new FxSprite(FxSprite.Atlas.PARTICLE, ids);
    }

    public static FxSprite blocks(String... names) {
        List<class_2960> ids = new ArrayList<>(names.length);
        for (String name : names) {
            // Block frames sit under block/, so "stone" becomes "block/stone".
            ids.add(class_2960.method_60656("block/" + name));
        }
        return new FxSprite(FxSprite.Atlas.BLOCK, ids);
    }

    public int frameCount() {
        return frames.size();
    }

    /** The frame for an age fraction, when it runs, else the pre-picked one. Null if the atlas isn't loaded. */
    @Nullable
    public class_1058 frame(float life, int pick, boolean flips) {
        class_1059 loaded = atlas.loaded();
        if (loaded == null) {
            return null;
        }
        // A still sprite wraps pick, negative values too: pick -1 over 4 frames gives frame 3.
        int index = flips ? frameIndex(life, frames.size()) : Math.floorMod(pick, frames.size());
        return loaded.method_4608(frames.get(index));
    }

    /** Quantizes an age fraction to a frame index, clamping to the last frame - an age of 1 is still a frame. */
    static int frameIndex(float life, int count) {
        // With 4 frames, life 1.0 gives 3.9996 and so frame 3, not the out-of-range 4. Negative
        // life and NaN both give frame 0.
        float clamped = Math.max(0.0F, Math.min(0.9999F, life));
        return (int) (clamped * count);
    }
}
