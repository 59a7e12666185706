/*
 * Wires up the client side of the mod in one place: init loads keybinds and the saved HUD layout,
 * hooks item and block right-clicks, registers renderers, particle providers and item colours, and
 * installs one receiver for each server-to-client payload. Each receiver only queues its work with
 * ctx.queue, so the client state it feeds changes when the queued task runs on the game thread. A
 * post-tick handler turns key presses into compose, order, bind and editor actions, then advances
 * the per-tick systems in a fixed order. Join and quit handlers reset per-session state, and a HUD
 * handler draws the overlays each frame. TATTOOED is the only state the class keeps itself.
 */
package dev.solbevan.mo_mana.client;

import dev.architectury.event.CompoundEventResult;
import dev.architectury.event.EventResult;
import dev.architectury.event.events.client.ClientGuiEvent;
import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.event.events.common.InteractionEvent;
import dev.architectury.networking.NetworkManager;
import dev.architectury.registry.client.level.entity.EntityRendererRegistry;
import dev.architectury.registry.client.particle.ParticleProviderRegistry;
import dev.architectury.registry.client.rendering.RenderTypeRegistry;
import dev.solbevan.atlasvfx.WorldRenderHook;
import dev.solbevan.mo_mana.block.ModBlocks;
import dev.solbevan.mo_mana.client.fx.CastFx;
import dev.solbevan.mo_mana.client.fx.HudBarFx;
import dev.solbevan.mo_mana.client.fx.TattooFx;
import dev.solbevan.mo_mana.client.fx.WorldFx;
import dev.solbevan.mo_mana.client.hud.CastCircleFlash;
import dev.solbevan.mo_mana.client.hud.CastingOverlay;
import dev.solbevan.mo_mana.client.hud.ManaHudConfig;
import dev.solbevan.mo_mana.client.hud.ManaHudEditorScreen;
import dev.solbevan.mo_mana.client.hud.ManaHudOverlay;
import dev.solbevan.mo_mana.client.hud.ScreenShatter;
import dev.solbevan.mo_mana.client.particle.SpellParticlePatternPlayer;
import dev.solbevan.mo_mana.client.render.BoulderRenderer;
import dev.solbevan.mo_mana.client.render.CastingCircleRenderer;
import dev.solbevan.mo_mana.client.render.ConjuredEntityRenderer;
import dev.solbevan.mo_mana.client.render.DeferredBodies;
import dev.solbevan.mo_mana.client.render.GroundEffectRenderer;
import dev.solbevan.mo_mana.client.render.ManaweaveModels;
import dev.solbevan.mo_mana.client.render.RuneSpellRenderer;
import dev.solbevan.mo_mana.client.render.SpellProjectileRenderer;
import dev.solbevan.mo_mana.client.render.TattooFeatureRenderer;
import dev.solbevan.mo_mana.client.render.WizardEntityRenderer;
import dev.solbevan.mo_mana.client.staff.BoulderFx;
import dev.solbevan.mo_mana.client.staff.FreezeFx;
import dev.solbevan.mo_mana.client.staff.LaunchFx;
import dev.solbevan.mo_mana.client.staff.StaffFx;
import dev.solbevan.mo_mana.client.staff.TorrentFx;
import dev.solbevan.mo_mana.client.staff.WaterbendingFx;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.ModEntities;
import dev.solbevan.mo_mana.ground.GroundEffects;
import dev.solbevan.mo_mana.item.AnnulmentItem;
import dev.solbevan.mo_mana.item.RebirthItem;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.network.CastAreaS2CPayload;
import dev.solbevan.mo_mana.network.CastCircleFlashS2CPayload;
import dev.solbevan.mo_mana.network.CastFeedbackS2CPayload;
import dev.solbevan.mo_mana.network.CastReleaseS2CPayload;
import dev.solbevan.mo_mana.network.CastingPoseS2CPayload;
import dev.solbevan.mo_mana.network.CatastropheS2CPayload;
import dev.solbevan.mo_mana.network.CompositionCancelledS2CPayload;
import dev.solbevan.mo_mana.network.ConfigSyncS2CPayload;
import dev.solbevan.mo_mana.network.GroundEffectS2CPayload;
import dev.solbevan.mo_mana.network.ManaSyncS2CPayload;
import dev.solbevan.mo_mana.network.ManaburnS2CPayload;
import dev.solbevan.mo_mana.network.PreparedSpellS2CPayload;
import dev.solbevan.mo_mana.network.RuneKnowledgeS2CPayload;
import dev.solbevan.mo_mana.network.RuneSpellS2CPayload;
import dev.solbevan.mo_mana.network.SpellFxS2CPayload;
import dev.solbevan.mo_mana.network.SpellParticlePatternS2CPayload;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;
import dev.solbevan.mo_mana.network.TattooGlowS2CPayload;
import dev.solbevan.mo_mana.network.TattooSyncS2CPayload;
import dev.solbevan.mo_mana.rune.ViewerRuneKnowledge;
import dev.solbevan.mo_mana.spell.SpellExplosions;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Client-only wiring. */
public final class MoManaClient {
    /** Player renderers already given the tattoo layer; a resource reload makes new ones. */
    private static final Set<PlayerRenderer> TATTOOED = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Holds only static members, so it is never instantiated.
     */
    private MoManaClient() {
    }

    /**
     * Everything here is registration plus the HUD layout load; the handlers it installs act only
     * later, when their events fire.
     */
    public static void init() {
        // The tick handler below drains the COMPOSE, BIND and HUD_EDITOR keys registered here.
        MoManaKeybinds.register();
        // Restore the saved HUD layout before any HUD element is drawn.
        ManaHudConfig.load();

        // Open the annulment or rebirth screen on the client; pass on the server. A press that
        // casts holds the hand's use back.
        InteractionEvent.RIGHT_CLICK_ITEM.register((player, hand) -> {
            // The stack is read first so every interrupt result below can carry it.
            ItemStack stack = player.getItemInHand(hand);
            // On the server side the event passes straight through, so these screens and the
            // casting guard act only on the client.
            if (!player.level().isClientSide()) return CompoundEventResult.pass();
            // While CastInput.suppressUse() reports the press as part of a cast, interruptFalse
            // stops the held item's normal use from also firing.
            if (CastInput.suppressUse()) return CompoundEventResult.interruptFalse(stack);
            // interruptTrue ends handling here, so the item's own use does not run after the
            // screen opens.
            if (stack.getItem() instanceof AnnulmentItem) {
                net.minecraft.client.Minecraft.getInstance()
                        .setScreen(new dev.solbevan.mo_mana.client.screen.AnnulmentScreen());
                return CompoundEventResult.interruptTrue(stack);
            }
            // Only reached when the stack is not an AnnulmentItem, so that check wins if both
            // could match.
            if (stack.getItem() instanceof RebirthItem) {
                net.minecraft.client.Minecraft.getInstance()
                        .setScreen(new dev.solbevan.mo_mana.client.screen.RebirthScreen());
                return CompoundEventResult.interruptTrue(stack);
            }
            // Any other item goes on to normal handling.
            return CompoundEventResult.pass();
        });

        // Block clicks follow the same rule as item clicks: blocked on the client only while
        // suppressUse() holds, passed through otherwise.
        InteractionEvent.RIGHT_CLICK_BLOCK.register((player, hand, pos, face) ->
                player.level().isClientSide() && CastInput.suppressUse() ? EventResult.interruptFalse() : EventResult.pass());

        // The conjured dripstone renders on the cutout layer.
        ModBlocks.DRIPSTONE.listen(block ->
                RenderTypeRegistry.register(RenderType.cutout(), block));

        // Placeholder provider: this particle type spawns nothing.
        ParticleProviderRegistry.register(SpellExplosions.NOTHING,
                (parameters, world,
                        x, y, z, vx, vy, vz) -> null);

        // World-space renderers for ground effects, casting circles and rune spells register their
        // own hooks, and CastFx draws after translucent geometry through WorldRenderHook.
        GroundEffectRenderer.register();
        CastingCircleRenderer.register();
        RuneSpellRenderer.register();
        WorldRenderHook.AFTER_TRANSLUCENT.register(CastFx::renderWorld);
        RuneResourceLoader.register();
        // Rune knowledge checks for the viewer use what this client player knows.
        ViewerRuneKnowledge.bind(ClientRuneKnowledge::knows);
        EntityRendererRegistry.register(ModEntities.SPELL_PROJECTILE, SpellProjectileRenderer::new);
        EntityRendererRegistry.register(ModEntities.BOULDER, BoulderRenderer::new);
        DeferredBodies.register();
        EntityRendererRegistry.register(ModEntities.CONJURED, ConjuredEntityRenderer::new);
        EntityRendererRegistry.register(ModEntities.WIZARD, WizardEntityRenderer::new);
        // Tints for the mod's item models are registered here.
        ManaweaveModels.registerItemColors();

        // The server's config arrives as JSON and replaces the active values; the quit handler
        // puts the local config back.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, ConfigSyncS2CPayload.ID,
                ConfigSyncS2CPayload.CODEC, (payload, ctx) ->
                        ctx.queue(() -> MoManaConfig.applyServerConfig(payload.json())));

        NetworkManager.registerReceiver(NetworkManager.Side.S2C, ManaSyncS2CPayload.ID,
                ManaSyncS2CPayload.CODEC, (payload, ctx) ->
                        ctx.queue(() -> ClientManaState.update(payload)));

        NetworkManager.registerReceiver(NetworkManager.Side.S2C, PreparedSpellS2CPayload.ID,
                PreparedSpellS2CPayload.CODEC, (payload, ctx) ->
                        ctx.queue(() -> ClientPreparedSpell.update(payload)));

        NetworkManager.registerReceiver(NetworkManager.Side.S2C, RuneKnowledgeS2CPayload.ID,
                RuneKnowledgeS2CPayload.CODEC, (payload, ctx) ->
                        ctx.queue(() -> ClientRuneKnowledge.update(payload)));

        // Cast feedback carries only a kind, which the HUD shows as a flash.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, CastFeedbackS2CPayload.ID,
                CastFeedbackS2CPayload.CODEC, (payload, ctx) ->
                        ctx.queue(() -> ManaHudOverlay.flash(payload.kind())));

        NetworkManager.registerReceiver(NetworkManager.Side.S2C, CastCircleFlashS2CPayload.ID,
                CastCircleFlashS2CPayload.CODEC, (payload, ctx) ->
                        ctx.queue(() -> CastCircleFlash.accept(payload)));

        NetworkManager.registerReceiver(NetworkManager.Side.S2C, CompositionCancelledS2CPayload.ID,
                CompositionCancelledS2CPayload.CODEC, (payload, ctx) ->
                        ctx.queue(() -> {
                            // The overlay is reset only when cancelComposition reports true for
                            // this session id.
                            if (ClientCastingManager.cancelComposition(payload.sessionId())) {
                                // Drop any gesture still held on the client.
                                CastingOverlay.reset();
                            }
                        }));

        // The field is stamped with the client's current game time when the task runs, and is
        // dropped if no level is loaded.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, GroundEffectS2CPayload.ID,
                GroundEffectS2CPayload.CODEC, (payload, ctx) ->
                        ctx.queue(() -> {
                            if (Minecraft.getInstance().level != null) {
                                GroundEffects.add(Minecraft.getInstance().level,
                                        payload.toField(Minecraft.getInstance().level.getGameTime()));
                            }
                        }));

        // ClientRuneSpells.accept adds the rune to the client's copy when placed() is true,
        // removes it by id otherwise, and ignores the payload while no level is loaded.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, RuneSpellS2CPayload.ID,
                RuneSpellS2CPayload.CODEC, (payload, ctx) ->
                        ctx.queue(() -> ClientRuneSpells.accept(payload)));

        NetworkManager.registerReceiver(NetworkManager.Side.S2C, CastingPoseS2CPayload.ID,
                CastingPoseS2CPayload.CODEC, (payload, ctx) ->
                        ctx.queue(() -> ClientCastingPoses.accept(payload)));

        NetworkManager.registerReceiver(NetworkManager.Side.S2C, CastReleaseS2CPayload.ID,
                CastReleaseS2CPayload.CODEC, (payload, ctx) ->
                        ctx.queue(() -> ClientCastRelease.accept(payload)));

        // Apply the local player's tattoo counts and capacity.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, TattooSyncS2CPayload.ID,
                TattooSyncS2CPayload.CODEC, (payload, ctx) -> ctx.queue(() -> {
                    // The player is read on the game thread when the queued task runs. A sync with
                    // no player present is dropped.
                    LocalPlayer player = Minecraft.getInstance().player;
                    if (player != null) {
                        // The counts and capacity come straight from the payload and go to the
                        // tattoo data of the local player only.
                        Tattoos.of(player).acceptSync(payload.counts(), payload.capacity());
                    }
                }));
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, TattooGlowS2CPayload.ID,
                TattooGlowS2CPayload.CODEC, (payload, ctx) ->
                        ctx.queue(() -> ClientTattooGlow.accept(payload)));

        // The pattern player is given the client instance together with the payload.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, SpellParticlePatternS2CPayload.ID,
                SpellParticlePatternS2CPayload.CODEC, (payload, ctx) ->
                        ctx.queue(() -> SpellParticlePatternPlayer.accept(Minecraft.getInstance(), payload)));

        // Server-authored FX; the client only plays them.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, SpellFxS2CPayload.ID,
                SpellFxS2CPayload.CODEC, (payload, ctx) ->
                        ctx.queue(() -> WorldFx.accept(payload)));

        NetworkManager.registerReceiver(NetworkManager.Side.S2C, StaffFxS2CPayload.ID,
                StaffFxS2CPayload.CODEC, (payload, ctx) ->
                        ctx.queue(() -> StaffFx.accept(payload)));

        NetworkManager.registerReceiver(NetworkManager.Side.S2C, ManaburnS2CPayload.ID,
                ManaburnS2CPayload.CODEC, (payload, ctx) ->
                        ctx.queue(() -> ClientManaburn.accept(payload)));

        // A cast-area payload starts a telegraph rather than playing a finished effect.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, CastAreaS2CPayload.ID,
                CastAreaS2CPayload.CODEC, (payload, ctx) ->
                        ctx.queue(() -> CastTelegraph.begin(payload)));

        // Both the strength and the seed of the shatter come from the server's payload.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, CatastropheS2CPayload.ID,
                CatastropheS2CPayload.CODEC, (payload, ctx) ->
                        ctx.queue(() -> ScreenShatter.start(payload.strength(), payload.seed())));

        // The staff FX classes register their own hooks and are driven by StaffFxS2CPayload
        // through StaffFx.
        WaterbendingFx.register();
        BoulderFx.register();
        FreezeFx.register();
        LaunchFx.register();
        TorrentFx.register();
        // Runs after every client tick: stale gestures are dropped first, then the queued key
        // presses are handled, then the per-tick systems are advanced.
        ClientTickEvent.CLIENT_POST.register(client -> {
            // A dead or spectating player loses any gesture in progress.
            if (client.player != null && (!client.player.isAlive() || client.player.isSpectator())
                    && CastingOverlay.hasActiveGesture()) {
                CastingOverlay.reset();
            }
            // consumeClick is drained until empty, so a press made while no live, non-spectating
            // player exists is still used up and skipped rather than firing later.
            while (MoManaKeybinds.COMPOSE.consumeClick()) {
                if (client.player == null || !client.player.isAlive() || client.player.isSpectator()) {
                    continue;
                }
                // The order of the branches sets priority: an active order is cancelled first,
                // then an ongoing composition takes the key, then a requested queue, a hovered
                // summon and a prepared spell, and only after those a fresh composition.
                if (ClientOrderManager.isOrdering()) {
                    CastingOverlay.cancel();
                } else if (ClientCastingManager.isComposing()) {
                    CastingOverlay.handleComposeKey();
                } else if (ClientCastingManager.queueRequested()) {
                    // Composition for a queued spell.
                    ClientCastingManager.beginComposition(true);
                } else if (ClientOrderManager.hoveredSummon() != null) {
                    // A hovered summon takes an order instead of opening the spell wheel.
                    ClientOrderManager.begin(ClientOrderManager.hoveredSummon(), client.player.isShiftKeyDown());
                } else if (ClientPreparedSpell.isPresent()) {
                    // With a prepared spell, the compose key discards it.
                    ClientCastingManager.discardSpell();
                } else {
                    // Without the true flag that marks a queued spell, this starts an ordinary
                    // composition.
                    ClientCastingManager.beginComposition();
                }
            }
            // The bind key cancels an active binding; otherwise it starts one only while neither
            // composing nor ordering, and a locked binding shows a red message instead.
            while (MoManaKeybinds.BIND.consumeClick()) {
                if (client.player == null || !client.player.isAlive() || client.player.isSpectator()) continue;
                if (ClientBindingManager.isBinding()) {
                    CastingOverlay.cancel();
                } else if (!ClientCastingManager.isComposing() && !ClientOrderManager.isOrdering()) {
                    if (!ClientBindingManager.unlocked()) {
                        CastingOverlay.say(Component.translatable("message.mo_mana.bind_locked")
                                .withStyle(ChatFormatting.RED));
                    } else {
                        ClientBindingManager.begin();
                    }
                }
            }
            // Opens the HUD layout editor.
            while (MoManaKeybinds.HUD_EDITOR.consumeClick()) {
                // The editor opens only while a player exists, so presses from the title screen
                // are drained and ignored.
                if (client.player != null) {
                    client.setScreen(new ManaHudEditorScreen());
                }
            }
            // These updates run after the key presses above have been handled within the same
            // tick.
            CastInput.tick(client);
            ClientCharge.tick(client);
            ClientCastingManager.tickChannelAim(client);
            DrawingCursor.update(client);
            // Ground effects and rune spells are stored per level, so they tick only while one is
            // loaded; the rune tick expires runes more than one tick past their end, re-anchors
            // the rest and advances the Vortex sinking.
            if (client.level != null) {
                GroundEffects.tick(client.level);
                ClientRuneSpells.tick(client.level);
            }
            SpellParticlePatternPlayer.tick(client);
            CastFx.tick(client);
        });

        // Clears per-session client state on join, so casts, FX, knowledge and glow from a
        // previous world or server do not carry over.
        ClientPlayerEvent.CLIENT_PLAYER_JOIN.register(player -> {
            CastCircleFlash.clear();
            CastingOverlay.reset();
            CastInput.reset();
            ClientCharge.reset();
            ChargeAudio.clear();
            ClientCastRelease.clear();
            CastFx.clear();
            StaffFx.clear();
            ClientManaburn.clear();
            ScreenShatter.clear();
            HudBarFx.clear();
            // The prepared spell is reset by applying the empty payload, the same path a server
            // update takes.
            ClientPreparedSpell.update(PreparedSpellS2CPayload.EMPTY);
            ClientRuneKnowledge.clear();
            SpellParticlePatternPlayer.clear();
            ClientCastingPoses.clear();
            // The tattoo glow is keyed to ids in the previous world; they'd point at nothing.
            ClientTattooGlow.clear();
            // GroundEffects.clear gets a level only when one exists, while ClientRuneSpells.clear
            // takes a null level itself: it always empties the sink table and clears runes only
            // when given a level.
            if (Minecraft.getInstance().level != null) GroundEffects.clear(Minecraft.getInstance().level);
            ClientRuneSpells.clear(Minecraft.getInstance().level);
            // Each player renderer (one per skin model) gets the tattoo layer once.
            for (EntityRenderer<? extends Player> renderer
                    : Minecraft.getInstance().getEntityRenderDispatcher().getSkinMap().values()) {
                // TATTOOED.add returns false for a renderer already handled, so each renderer gets
                // one tattoo layer across rejoins; weak keys let renderers discarded by a resource
                // reload drop out, and their replacements get the layer on the next join.
                if (renderer instanceof PlayerRenderer skin && TATTOOED.add(skin)) {
                    skin.addLayer(new TattooFeatureRenderer<>(skin, TattooFx::isMarked, false));
                }
            }
        });

        // Clears a subset of the join resets and, unlike join, restores the local config; rune
        // knowledge, casting poses, tattoo glow, HUD bar FX, ground effects and rune spells are
        // cleared on the next join instead.
        ClientPlayerEvent.CLIENT_PLAYER_QUIT.register(player -> {
            CastCircleFlash.clear();
            CastingOverlay.reset();
            CastInput.reset();
            ClientCharge.reset();
            ChargeAudio.clear();
            ClientCastRelease.clear();
            CastFx.clear();
            StaffFx.clear();
            ClientManaburn.clear();
            ScreenShatter.clear();
            // Drop the last server's synced config in favour of the local one.
            MoManaConfig.restoreLocalConfig();
            ClientPreparedSpell.update(PreparedSpellS2CPayload.EMPTY);
            SpellParticlePatternPlayer.clear();
        });

        // Draw order decides layering, so each call paints over the ones before it.
        ClientGuiEvent.RENDER_HUD.register((context, tickCounter) -> {
            // Only the circle flash is given the partial tick, which it uses to place the frame
            // between two game ticks.
            CastCircleFlash.render(context, tickCounter.getGameTimeDeltaPartialTick(false));
            ManaHudOverlay.render(context);
            CastingOverlay.render(context);
            // Last, so it lies over everything else.
            ScreenShatter.render(context);
        });
    }
}
