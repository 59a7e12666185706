package dev.solbevan.atlasvfx;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Packed light for lit pieces. */
public final class FxLight {
    private FxLight() {
    }

    /** The world's light at a point; full bright without a level (the view model). */
    public static int at(@Nullable ClientLevel level, Vec3 at) {
        return level == null ? LightTexture.FULL_BRIGHT : LevelRenderer.getLightColor(level, BlockPos.containing(at));
    }
}
