/*
 * Collects entity body draws during entity rendering and replays them once per frame in the
 * after-weather world render hook. defer appends an entity, its packed light and its drawer to one
 * static list. flush, which register hooks in, moves each entry to the entity's interpolated
 * position relative to the camera and calls its drawer. It then empties the list and ends the
 * batch if the consumers are a plain buffer source. Until register runs, flush never fires and the
 * list only grows until the overflow cap clears it.
 */
package dev.solbevan.mo_mana.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.solbevan.atlasvfx.WorldRenderHook;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Queues entity body draws and replays them after the whole level
 * ({@link WorldRenderHook#AFTER_WEATHER}), translated to each entity's interpolated position.
 */
public final class DeferredBodies {
    /**
     * Cap on queued entries: reaching it in defer drops every queued entry, so with 1024 queued
     * the next call starts a fresh list of one.
     */
    private static final int OVERFLOW = 1024;

    /** Draws one deferred entity. */
    @FunctionalInterface
    public interface Drawer<E extends Entity> {
        void draw(E entity, float tickDelta, PoseStack pose, MultiBufferSource buffers, int light,
                  Quaternionf cameraRotation);
    }

    /**
     * Keeps the entity and its drawer under one type parameter, so entries in the wildcard list
     * can still hand the drawer a correctly typed entity.
     */
    private record Pending<E extends Entity>(E entity, int light, Drawer<E> drawer) {
        void draw(float tickDelta, PoseStack pose, MultiBufferSource buffers, Vec3 cameraPos,
                  Quaternionf cameraRotation) {
            Vec3 pos = entity.getPosition(tickDelta);
            // The push/pop pair keeps each entry's translation from leaking into the next entry or
            // into the hook's caller.
            pose.pushPose();
            // The pose is camera-relative here, so a body at x 10.5 with the camera at x 8 is
            // drawn 2.5 units along x.
            pose.translate(pos.x - cameraPos.x, pos.y - cameraPos.y, pos.z - cameraPos.z);
            drawer.draw(entity, tickDelta, pose, buffers, light, cameraRotation);
            pose.popPose();
        }
    }

    private static final List<Pending<?>> PENDING = new ArrayList<>();

    private DeferredBodies() {
    }

    public static void register() {
        WorldRenderHook.AFTER_WEATHER.register(DeferredBodies::flush);
    }

    public static <E extends Entity> void defer(E entity, int light, Drawer<E> drawer) {
        if (PENDING.size() >= OVERFLOW) {
            PENDING.clear(); // queue grew without being flushed
        }
        PENDING.add(new Pending<>(entity, light, drawer));
    }

    private static void flush(WorldRenderHook.Context ctx) {
        if (PENDING.isEmpty()) {
            return;
        }
        Vec3 cameraPos = ctx.camera().getPosition();
        // Drawers get a copy rather than the camera's own quaternion, and the copy is built once
        // for the whole flush.
        Quaternionf cameraRotation = new Quaternionf(ctx.camera().rotation());
        try {
            for (Pending<?> pending : PENDING) {
                pending.draw(ctx.tickDelta(), ctx.matrices(), ctx.consumers(), cameraPos, cameraRotation);
            }
        } finally {
            PENDING.clear(); // a throw must never duplicate this frame's bodies on the next one
            // Ending the batch submits the flushed bodies here; other kinds of consumer are left
            // as they are.
            if (ctx.consumers() instanceof MultiBufferSource.BufferSource bufferSource) {
                bufferSource.endBatch();
            }
        }
    }
}
