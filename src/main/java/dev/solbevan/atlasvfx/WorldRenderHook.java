package dev.solbevan.atlasvfx;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;

import org.jetbrains.annotations.Nullable;

/** Points in the world render where effects are drawn, camera-relative. */
public final class WorldRenderHook {
    private WorldRenderHook() {
    }

    /** After the translucent terrain. */
    public static final Event<Consumer<Context>> AFTER_TRANSLUCENT = EventFactory.createLoop();
    /** After the weather, the last world layer. */
    public static final Event<Consumer<Context>> AFTER_WEATHER = EventFactory.createLoop();

    /** What a listener draws with: the view's buffers and pose (origin at the camera), the partial tick and camera. */
    public record Context(@Nullable MultiBufferSource consumers, @Nullable PoseStack matrices, float tickDelta,
                          Camera camera) {
    }
}
