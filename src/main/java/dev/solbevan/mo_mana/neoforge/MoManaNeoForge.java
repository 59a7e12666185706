package dev.solbevan.mo_mana.neoforge;

import dev.architectury.event.Event;
import dev.architectury.event.events.client.ClientLifecycleEvent;
import dev.solbevan.atlasvfx.WorldRenderHook;
import dev.solbevan.mo_mana.MoManaMod;
import dev.solbevan.mo_mana.client.MoManaClient;
import dev.solbevan.mo_mana.client.render.ManaweaveModels;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.rpg_foundation.armor_api.client.ArmorRenderers;
import net.rpg_foundation.armor_api.client.GeoArmorRenderer;

/**
 * Common init always runs. Client init, the renderer hook and the world render stages run only on
 * the physical client.
 */
@Mod("mo_mana")
public final class MoManaNeoForge {
    public MoManaNeoForge() {
        MoManaMod.init();

        if (FMLEnvironment.dist == Dist.CLIENT) {
            MoManaClient.init();
            // Registers the Manaweave armour renderer once the client is set up.
            ClientLifecycleEvent.CLIENT_SETUP.register((Minecraft client) -> {
                // This is deferred to client setup rather than run in the constructor.
                ArmorRenderers.register(
                        GeoArmorRenderer.of(ManaweaveModels.GEO, ManaweaveModels.TEXTURE),
                        ManaweaveModels.pieces());
            });
            NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.class, MoManaNeoForge::renderStage);
        }
    }

    /** Fires the effect library's world stage that matches the game's render stage, if one does. */
    private static void renderStage(RenderLevelStageEvent event) {
        Event<Consumer<WorldRenderHook.Context>> hook =
                event.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS ? WorldRenderHook.AFTER_TRANSLUCENT
                : event.getStage() == RenderLevelStageEvent.Stage.AFTER_WEATHER ? WorldRenderHook.AFTER_WEATHER
                : null;
        if (hook == null) {
            return;
        }
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        hook.invoker().accept(new WorldRenderHook.Context(buffers, event.getPoseStack(),
                event.getPartialTick().getGameTimeDeltaPartialTick(false), event.getCamera()));
        buffers.endBatch();
    }
}
