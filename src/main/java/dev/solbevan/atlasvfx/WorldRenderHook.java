package dev.solbevan.atlasvfx;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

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

    /**
     * One world frame: places the camera at the camera entity and fires both stages in order. The stand-in
     * LevelRenderer has no stages of its own, so the stand-in host calls this once per frame.
     */
    public static void renderFrame(float tickDelta) {
        Minecraft client = Minecraft.getInstance();
        Entity viewer = client.getCameraEntity();
        if (client.level == null || viewer == null) {
            return;
        }
        Camera camera = client.gameRenderer.getMainCamera();
        camera.setup(client.level, viewer, !client.options.getCameraType().isFirstPerson(),
                client.options.getCameraType().isMirrored(), tickDelta);
        MultiBufferSource.BufferSource buffers = MultiBufferSource.immediate(new ByteBufferBuilder(786_432));
        Context context = new Context(buffers, new PoseStack(), tickDelta, camera);
        AFTER_TRANSLUCENT.invoker().accept(context);
        AFTER_WEATHER.invoker().accept(context);
        buffers.endBatch();
    }
}
