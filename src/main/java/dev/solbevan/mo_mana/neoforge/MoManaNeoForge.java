package dev.solbevan.mo_mana.neoforge;

import dev.architectury.event.events.client.ClientLifecycleEvent;
import dev.solbevan.mo_mana.MoManaMod;
import dev.solbevan.mo_mana.client.MoManaClient;
import dev.solbevan.mo_mana.client.render.ManaweaveModels;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.rpg_foundation.armor_api.client.ArmorRenderers;
import net.rpg_foundation.armor_api.client.GeoArmorRenderer;

/**
 * Common init always runs. Client init and the renderer hook run only on the physical client.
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
        }
    }
}
