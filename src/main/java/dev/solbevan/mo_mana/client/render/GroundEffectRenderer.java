/*
 * Each frame after translucent geometry, takes the client level's ground fields and passes one
 * snapshot of them to the ground painter and then the cloud painter.
 */
package dev.solbevan.mo_mana.client.render;

import dev.solbevan.atlasvfx.WorldRenderHook;
import dev.solbevan.mo_mana.client.fx.CloudFx;
import dev.solbevan.mo_mana.client.fx.GroundFx;
import dev.solbevan.mo_mana.ground.GroundEffects;
import dev.solbevan.mo_mana.ground.GroundField;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Ground-effect FX pass: paints the level's {@link GroundField}s with {@link GroundFx} and
 * {@link CloudFx} at {@link WorldRenderHook#AFTER_TRANSLUCENT}.
 */
public final class GroundEffectRenderer {
    private GroundEffectRenderer() {
    }

    public static void register() {
        WorldRenderHook.AFTER_TRANSLUCENT.register(ctx -> {
            ClientLevel level = Minecraft.getInstance().level;
            // Any missing piece of context skips the whole pass for this frame.
            if (level == null || ctx.consumers() == null || ctx.matrices() == null) {
                return;
            }
            List<GroundField> registry = GroundEffects.fields(level);
            if (registry.isEmpty()) {
                return; // steady state: allocation-free
            }
            List<GroundField> fields;
            // Copying under the list's own lock gives both painters the same fixed snapshot to
            // read.
            synchronized (registry) {
                fields = List.copyOf(registry);
            }
            GroundFx.render(ctx, level, fields);
            CloudFx.render(ctx, level, fields);
        });
    }
}
