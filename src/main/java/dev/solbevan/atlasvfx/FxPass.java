package dev.solbevan.atlasvfx;

import java.util.List;

/**
 * Which render layer / vertex format is in play. Batched so consecutive like pieces share a buffer
 */
public enum FxPass {
    LIT_PARTICLE, LIT_BLOCK, RIFT, ADD_BLOCK, ADD_PARTICLE, GLOW;

    private static final List<FxPass> ORDER = List.of(values());

    /** Every pass, in drawing order: lit sheets, the rift, then the additive layers. */
    public static List<FxPass> ordered() {
        return ORDER;
    }

    /** The pass for lit sprites off an atlas. */
    public static FxPass lit(AtlasRef atlas) {
        return atlas == AtlasRef.PARTICLE ? LIT_PARTICLE : LIT_BLOCK;
    }

    /** The pass for additive sprites off an atlas. */
    public static FxPass emissive(AtlasRef atlas) {
        return atlas == AtlasRef.PARTICLE ? ADD_PARTICLE : ADD_BLOCK;
    }
}
