/*
 * Runs the shared start-up sequence in a fixed order: the config is loaded, then content and data
 * registries, signature spell behaviour, staff spells and their hooks, and common networking are
 * registered. After that it attaches server lifecycle listeners, a per-level post-tick hook, a
 * level-unload hook and the command registration listener. It finishes by logging a warning when
 * the compatibility layer reports overdraw impossible, and one info line with registry sizes.
 */
package dev.solbevan.mo_mana;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.solbevan.mo_mana.block.ModBlocks;
import dev.solbevan.mo_mana.command.MoManaCommand;
import dev.solbevan.mo_mana.compat.ManaCompat;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.ModEntities;
import dev.solbevan.mo_mana.entity.WizardSpawns;
import dev.solbevan.mo_mana.form.SpellFormRegistry;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.ground.CloudTicker;
import dev.solbevan.mo_mana.ground.GroundEffects;
import dev.solbevan.mo_mana.ground.GroundTicker;
import dev.solbevan.mo_mana.item.ModItems;
import dev.solbevan.mo_mana.item.RunegraftLoot;
import dev.solbevan.mo_mana.item.StaffLoot;
import dev.solbevan.mo_mana.item.TattooLoot;
import dev.solbevan.mo_mana.item.TattooTrades;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.mana.ManaAttributes;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManaManipulationRegistry;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.recipe.ModRecipes;
import dev.solbevan.mo_mana.rune.RuneAdvancements;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;
import dev.solbevan.mo_mana.rune.RunePatternRegistry;
import dev.solbevan.mo_mana.runespell.RuneSpellServer;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.spell.FrostRush;
import dev.solbevan.mo_mana.spell.SignatureSpells;
import dev.solbevan.mo_mana.spell.SpellBehaviourRegistry;
import dev.solbevan.mo_mana.spell.SpellExplosions;
import dev.solbevan.mo_mana.staff.ModStaffSpells;
import dev.solbevan.mo_mana.world.ConjuredStructureManager;
import dev.solbevan.mo_mana.world.DripstoneStorms;

/**
 * Platform-shared initialisation: {@link #init()} wires up the registries, mana manager,
 * networking, and server tick hooks.
 */
public final class MoManaMod {

    /**
     * Private so the class is used only through its static entry point.
     */
    private MoManaMod() {
    }

    /**
     * Every listener registered here only runs later, when its event is posted, so init itself
     * does no per-level or per-tick work.
     */
    public static void init() {
        // Runs ahead of every register call in this method.
        MoManaConfig.load();

        // Registry content.
        ManaAttributes.register();
        ModSounds.register();
        SpellExplosions.register();
        ModEntities.register();
        ModItems.register();
        ModRecipes.register();
        ManaManipulations.register();
        ModBlocks.register();
        TattooLoot.register();
        RunegraftLoot.register();
        StaffLoot.register();
        TattooTrades.register();
        SpellForms.register();
        RuneDefinitions.register();
        RunePatternRegistry.registerBuiltins();
        WizardSpawns.register();

        // Associate behaviour with data.
        SignatureSpells.register();

        // Staff spells.
        ModStaffSpells.register();
        ModStaffSpells.registerLifecycleHooks();

        MoManaNetworking.registerCommon();

        // Server lifecycle: mana load/save, rune memory, tickers.
        ManaManager.registerLifecycleHooks();
        RuneKnowledgeManager.registerLifecycleHooks();
        RuneAdvancements.registerLifecycleHooks();
        Tattoos.registerLifecycleHooks();
        RuneSpellServer.registerLifecycleHooks();
        // After each server level finishes a tick, the five per-level systems advance in this
        // fixed order, each given that same level.
        TickEvent.SERVER_LEVEL_POST.register(level -> {
            GroundEffects.tick(level);
            CloudTicker.tick(level);
            GroundTicker.tick(level);
            DripstoneStorms.tick(level);
            FrostRush.tick(level);
        });
        // On level unload only GroundEffects, DripstoneStorms and FrostRush receive a clear call
        // for that level; CloudTicker and GroundTicker are not cleared here.
        LifecycleEvent.SERVER_LEVEL_UNLOAD.register(level -> {
            GroundEffects.clear(level);
            DripstoneStorms.clear(level);
            FrostRush.clear(level);
        });
        ConjuredStructureManager.registerTickHook();

        // The method reference lets MoManaCommand add its commands whenever the command
        // registration event fires.
        CommandRegistrationEvent.EVENT.register(MoManaCommand::register);

        // Only logs a warning when ManaCompat reports that overdraw is impossible; this method
        // changes no other behaviour in that case.
        if (ManaCompat.overdrawImpossible()) {
            MoMana.LOGGER.warn("RPGMana is deferring to Iron's Spells 'n Spellbooks, which requires "
                    + "a spell's full cost up front. No cast can reach mana debt, so overdraw and "
                    + "catastrophe will never occur.");
        }

        // The counts are read from the registries at the end of init, after every register call
        // above has run.
        MoMana.LOGGER.info("{} initialised: {} manipulations, {} forms, {} runes, {} signature routes.",
                "Mo' Mana (Mo' Problems)", ManaManipulationRegistry.all().size(),
                SpellFormRegistry.all().size(), RuneDefinitionRegistry.all().size(),
                SpellBehaviourRegistry.size());
    }
}
