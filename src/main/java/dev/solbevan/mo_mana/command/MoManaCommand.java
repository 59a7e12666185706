package dev.solbevan.mo_mana.command;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.catastrophe.CatastropheManager;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.form.SpellFormRegistry;
import dev.solbevan.mo_mana.item.TattooData;
import dev.solbevan.mo_mana.item.TattooType;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.rune.RuneKnowledge;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;
import dev.solbevan.mo_mana.rune.Stroke;
import dev.solbevan.mo_mana.rune.StrokeProgress;
import dev.solbevan.mo_mana.spell.SpellBehaviourRegistry;
import dev.solbevan.mo_mana.spell.SpellNames;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/** The {@code /mo_mana} mod command tree.
 *
 * Player-facing:
 * <ul>
 *   <li>{@code /mo_mana showOwnTattoos [<visible>]} — set or toggle your own tattoo
 *       visibility. The visibility flag lives in {@link TattooData}
 *       (not {@link dev.solbevan.mo_mana.mana.ManaData} — this is body art,
 *       not mana state).</li>
 * </ul>
 *
 * Admin-facing (permission level 2):
 * <ul>
 *   <li>{@code /mo_mana infinite <targets> [<enabled>]} — toggle infinite mana.</li>
 *   <li>{@code /mo_mana runes unlock <targets> <rune|all>} — learns every stroke of the
 *       rune's family up to the requested one (legacy ids are migrated).</li>
 *   <li>{@code /mo_mana runes lock <targets> <rune|all>} — the reverse: locks the
 *       selected rune. {@code all} forgets every family.</li>
 *   <li>{@code /mo_mana runes list [targets]} — the terminal runes with each player's
 *       stroke depth and catalyst progress.</li>
 *   <li>{@code /mo_mana runes progress <targets> <family> <practice|wizards|reset>
 *       <count>} — set the practice or wizard trial progress to an exact count (or
 *       reset it) for the rune-family containing {@code family}.</li>
 *   <li>{@code /mo_mana cast <rune> [<form>] [<mana>]} — cast a rune's spell as the caller.</li>
 *   <li>{@code /mo_mana spells [<rune|all>]} — every spell a rune grants, one row per
 *       form grouped by tier, with the signature forms marked {@code *}.</li>
 *   <li>{@code /mo_mana tattoos [targets]} — header line with
 *       {@code commands.mo_mana.tattoos.header} + a detail line per tattoo type
 *       with {@code commands.mo_mana.tattoos.entry}.</li>
 *   <li>{@code /mo_mana config reload} — reloads the config and syncs it to every player.</li>
 *   <li>{@code /mo_mana config reset} — restores defaults and syncs them to every player.</li>
 *   <li>{@code /mo_mana query [targets]} — one-line mana snapshot, with the
 *       {@code commands.mo_mana.query.infinite} suffix if
 *       the target is in infinite-mana mode.</li>
 * </ul>
 *
 * Every subcommand is a {@code literal} under the root
 * {@code mo_mana} literal. Admin subcommands use {@code .requires()} on the
 * literal node. */
public final class MoManaCommand {
    /**
     * Permission level 2 gates every subcommand except showOwnTattoos, which any player can run on
     * themself.
     */
    private static final Predicate<CommandSourceStack> ADMIN =
            src -> src.hasPermission(2);

    private MoManaCommand() {}

    /** Registers the command tree on the supplied dispatcher. */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                CommandBuildContext registryAccess,
                                Commands.CommandSelection environment) {
        // The root literal has no requirement of its own, so every player can reach the tree. Each
        // admin literal carries its own .requires(ADMIN), and its whole subtree is hidden and
        // rejected without level 2.
        dispatcher.register(literal("mo_mana")
                // — showOwnTattoos (player self-toggle) —
                .then(literal("showOwnTattoos")
                        .executes(ctx -> setOwnTattoosVisible(ctx.getSource(), null))
                        .then(argument("visible", BoolArgumentType.bool())
                                .executes(ctx -> setOwnTattoosVisible(ctx.getSource(),
                                        BoolArgumentType.getBool(ctx, "visible")))))
                // — infinite (admin) —
                .then(literal("infinite")
                        .requires(ADMIN)
                        .then(argument("targets", EntityArgument.players())
                                // Default to true when no explicit `<enabled>` is
                                // given — a bare `/mo_mana infinite <player>`
                                // means "enable it", not "toggle". To revoke
                                // callers must say so explicitly
                                // (`/mo_mana infinite <player> false`).
                                .executes(ctx -> setInfinite(ctx.getSource(),
                                        EntityArgument.getPlayers(ctx, "targets"), true))
                                .then(argument("enabled", BoolArgumentType.bool())
                                        .executes(ctx -> setInfinite(ctx.getSource(),
                                                EntityArgument.getPlayers(ctx, "targets"),
                                                BoolArgumentType.getBool(ctx, "enabled"))))))
                // Admin overrides of a player's rune knowledge.
                .then(literal("runes")
                        .requires(ADMIN)
                        .then(literal("unlock")
                                .then(argument("targets", EntityArgument.players())
                                        .then(argument("rune", StringArgumentType.word())
                                                .suggests(RUNE_SUGGESTIONS)
                                                .executes(ctx -> setKnown(ctx.getSource(),
                                                        EntityArgument.getPlayers(ctx, "targets"),
                                                        StringArgumentType.getString(ctx, "rune"), true)))))
                        .then(literal("lock")
                                .then(argument("targets", EntityArgument.players())
                                        .then(argument("rune", StringArgumentType.word())
                                                .suggests(RUNE_SUGGESTIONS)
                                                .executes(ctx -> setKnown(ctx.getSource(),
                                                        EntityArgument.getPlayers(ctx, "targets"),
                                                        StringArgumentType.getString(ctx, "rune"), false)))))
                        // Show every terminal rune with the player's exact stroke
                        // depth (`[LLLLRRRR] ...`) and the two catalyst counters
                        // (`B cur/100  C cur/3`).
                        .then(literal("list")
                                .executes(ctx -> listRunes(ctx.getSource(), List.of(ctx.getSource().getPlayerOrException())))
                                .then(argument("targets", EntityArgument.players())
                                        .executes(ctx -> listRunes(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets")))))
                        // Set one catalyst's exact value on the rune-family
                        // containing <family>. `reset` resets the family's progress.
                        .then(literal("progress")
                                .then(argument("targets", EntityArgument.players())
                                        .then(argument("family", StringArgumentType.word())
                                                .suggests(FAMILY_SUGGESTIONS)
                                                .then(literal("reset")
                                                        .executes(ctx -> setProgress(ctx.getSource(),
                                                                EntityArgument.getPlayers(ctx, "targets"),
                                                                StringArgumentType.getString(ctx, "family"), null, 0)))
                                                .then(literal("practice")
                                                        .then(argument("count", IntegerArgumentType.integer(0, StrokeProgress.PRACTICE_GOAL))
                                                                .executes(ctx -> setProgress(ctx.getSource(),
                                                                        EntityArgument.getPlayers(ctx, "targets"),
                                                                        StringArgumentType.getString(ctx, "family"),
                                                                        "practice", IntegerArgumentType.getInteger(ctx, "count")))))
                                                .then(literal("wizards")
                                                        .then(argument("count", IntegerArgumentType.integer(0, StrokeProgress.WIZARD_GOAL))
                                                                .executes(ctx -> setProgress(ctx.getSource(),
                                                                        EntityArgument.getPlayers(ctx, "targets"),
                                                                        StringArgumentType.getString(ctx, "family"),
                                                                        "wizards", IntegerArgumentType.getInteger(ctx, "count")))))))))
                // Cast one rune's spell as the calling player. The form
                // defaults to projectile and the optional [mana] to 0.
                .then(literal("cast")
                        .requires(ADMIN)
                        .then(argument("rune", StringArgumentType.word())
                                .suggests(RUNE_SUGGESTIONS)
                                .executes(ctx -> adminCast(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "rune"),
                                        "projectile", 0))
                                .then(argument("form", StringArgumentType.word())
                                        .suggests(FORM_SUGGESTIONS)
                                        .executes(ctx -> adminCast(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "rune"),
                                                StringArgumentType.getString(ctx, "form"), 0))
                                        .then(argument("mana", DoubleArgumentType.doubleArg(0))
                                                .executes(ctx -> adminCast(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "rune"),
                                                        StringArgumentType.getString(ctx, "form"),
                                                        DoubleArgumentType.getDouble(ctx, "mana")))))))
                // Every spell a rune grants — all forms grouped by tier,
                // signature forms marked `*`.
                .then(literal("spells")
                        .requires(ADMIN)
                        .executes(ctx -> listSpells(ctx.getSource(), null))
                        .then(argument("rune", StringArgumentType.word())
                                .suggests(RUNE_SUGGESTIONS)
                                .executes(ctx -> listSpells(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "rune")))))
                // — tattoos (admin diagnostic) —
                .then(literal("tattoos")
                        .requires(ADMIN)
                        .executes(ctx -> listTattoos(ctx.getSource(),
                                List.of(ctx.getSource().getPlayerOrException())))
                        .then(argument("targets", EntityArgument.players())
                                .executes(ctx -> listTattoos(ctx.getSource(),
                                        EntityArgument.getPlayers(ctx, "targets")))))
                // — config (admin) —
                .then(literal("config")
                        .requires(ADMIN)
                        .then(literal("reload")
                                .executes(ctx -> reload(ctx.getSource())))
                        .then(literal("reset")
                                .executes(ctx -> resetConfig(ctx.getSource()))))
                // — query (admin diagnostic) —
                .then(literal("query")
                        .requires(ADMIN)
                        .executes(ctx -> query(ctx.getSource(),
                                List.of(ctx.getSource().getPlayerOrException())))
                        .then(argument("targets", EntityArgument.players())
                                .executes(ctx -> query(ctx.getSource(),
                                        EntityArgument.getPlayers(ctx, "targets"))))));
    }

    // ------------------------------------------------------------------
    // showOwnTattoos
    // ------------------------------------------------------------------

    private static int setOwnTattoosVisible(CommandSourceStack source, @Nullable Boolean explicit)
            throws CommandSyntaxException {
        // getPlayerOrException throws a CommandSyntaxException for a non-player source such as the
        // console, so this subcommand works only for players.
        ServerPlayer player = source.getPlayerOrException();
        TattooData td = Tattoos.of(player);
        boolean currentlyVisible = !td.isHidden();
        // A null explicit means toggle. For example, a hidden set (currentlyVisible false) gives
        // target true, which clears hidden. An explicit value is applied as given, even if it
        // matches the current state.
        boolean target = (explicit != null) ? explicit : !currentlyVisible;
        // The flag is stored inverted: "visible" on the command is "not hidden" in TattooData.
        td.setHidden(!target);
        MoManaNetworking.broadcastTattooGlow(player);
        source.sendSuccess(() -> Component.translatable(
                target ? "commands.mo_mana.show_own_tattoos.on" : "commands.mo_mana.show_own_tattoos.off")
                .withStyle(ChatFormatting.AQUA), false);
        return 1;
    }

    // ------------------------------------------------------------------
    // infinite
    // ------------------------------------------------------------------

    private static int setInfinite(CommandSourceStack source,
                                   Collection<ServerPlayer> targets,
                                   boolean enabled) {
        for (ServerPlayer p : targets) {
            dev.solbevan.mo_mana.mana.ManaData md = dev.solbevan.mo_mana.mana.ManaManager.of(p);
            md.setInfiniteMana(enabled);
            // Enabling also refills current mana to the maximum. Disabling leaves current mana
            // where it was.
            if (enabled) md.setCurrentMana(md.getMaxMana());
            p.displayClientMessage(Component.translatable(
                    enabled ? "message.mo_mana.infinite_enabled" : "message.mo_mana.infinite_disabled")
                    .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        }
        // n is the size of the selection, not the number of players whose state changed. It
        // chooses between the ".single" and ".multiple" keys and is the command result.
        int n = targets.size();
        String base = enabled ? "commands.mo_mana.infinite.on" : "commands.mo_mana.infinite.off";
        if (n == 1) {
            ServerPlayer single = targets.iterator().next();
            // The single name is read from the collection's first element, which is the only one
            // when n is 1.
            source.sendSuccess(() -> Component.translatable(base + ".single", single.getDisplayName()), true);
        } else {
            source.sendSuccess(() -> Component.translatable(base + ".multiple", n), true);
        }
        return n;
    }

    // ------------------------------------------------------------------
    // runes
    // ------------------------------------------------------------------

    /** {@code all} and every registered rune id — shared by the rune
     * subcommands, {@code cast} and {@code spells}. */
    private static final SuggestionProvider<CommandSourceStack> RUNE_SUGGESTIONS = (ctx, builder) -> {
        // The list is rebuilt on every suggestion request, so newly registered runes appear
        // without re-registering the command. Only paths are offered; the handlers add the
        // namespace back.
        java.util.List<String> options = new java.util.ArrayList<>();
        options.add("all");
        for (RuneDefinition rune : RuneDefinitionRegistry.all()) {
            options.add(rune.id().getPath());
        }
        return SharedSuggestionProvider.suggest(options, builder);
    };

    /** Every spell form's path — the {@code cast} form argument. */
    private static final SuggestionProvider<CommandSourceStack> FORM_SUGGESTIONS = (ctx, builder) -> {
        java.util.List<String> options = new java.util.ArrayList<>();
        // Forms have no "all" entry. A form word that is not in the registry still goes on to the
        // lookup below.
        for (SpellForm f : SpellFormRegistry.all()) options.add(f.id().getPath());
        return SharedSuggestionProvider.suggest(options, builder);
    };

    /** Casts one rune's spell as the calling player through
     * {@code ServerCastingManager#adminCast}, reporting a rejection if any. */
    private static int adminCast(CommandSourceStack source, String key, String formKey, double mana)
            throws CommandSyntaxException {
        // The typed word is only a path; MoMana.id adds the mod namespace, matching the path-only
        // suggestions. A null from migrateLegacy is the only unknown-rune case.
        RuneDefinition rune = RuneDefinitions.migrateLegacy(MoMana.id(key));
        if (rune == null) {
            source.sendFailure(Component.translatable("commands.mo_mana.runes.unknown", key));
            return 0;
        }
        SpellForm form = SpellFormRegistry.get(MoMana.id(formKey));
        // The player is required only after the rune resolves. From the console, an unknown rune
        // is reported before the non-player error.
        ServerPlayer caster = source.getPlayerOrException();
        dev.solbevan.mo_mana.spell.SpellResolver.Outcome outcome =
                dev.solbevan.mo_mana.casting.ServerCastingManager.adminCast(caster, rune, form, mana);
        // A non-null rejection means nothing was cast. Returning 0 makes the command count as
        // failed.
        if (outcome.rejection() != null) {
            source.sendFailure(Component.translatable("commands.mo_mana.cast.rejected", outcome.rejection().name()));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable("commands.mo_mana.cast.done",
                rune.displayName(), rune.castMode().name()), false);
        return 1;
    }

    /** Terminal rune-family paths for the {@code progress} family argument. */
    private static final SuggestionProvider<CommandSourceStack> FAMILY_SUGGESTIONS = (ctx, builder) -> {
        java.util.List<String> options = new java.util.ArrayList<>();
        // Suggestions use the manipulation id of each terminal rune. The handler resolves the
        // typed word through migrateLegacy, so a plain rune id or a legacy id is accepted as well.
        for (RuneDefinition rune : RuneDefinitionRegistry.terminals()) {
            options.add(rune.manipulation().id().getPath());
        }
        return SharedSuggestionProvider.suggest(options, builder);
    };

    /** Sets one catalyst's exact value (or resets the progress) on the rune-family
     * containing {@code familyKey}. */
    private static int setProgress(CommandSourceStack source, Collection<ServerPlayer> targets,
                                   String familyKey, @Nullable String which, int value) {
        // The family is resolved once before the loop. An unknown key changes no player and
        // returns 0. Any rune of a family works here, because only its manipulation() is used.
        RuneDefinition family = RuneDefinitions.migrateLegacy(MoMana.id(familyKey));
        if (family == null) {
            source.sendFailure(Component.translatable("commands.mo_mana.runes.unknown", familyKey));
            return 0;
        }
        for (ServerPlayer p : targets) {
            RuneKnowledge knowledge = RuneKnowledgeManager.of(p);
            StrokeProgress progress = knowledge.progress(family.manipulation());
            // which is null only for the reset literal. "practice" replaces the practice count and
            // keeps the wizard count. Any other value, which the tree only passes as "wizards",
            // replaces the wizard count and keeps practice. The 0–100 and 0–3 bounds come from the
            // argument parsers and match the /100 and /3 shown by list.
            if (which == null) {
                progress.reset();
            } else if (which.equals("practice")) {
                progress.set(value, progress.wizardDeaths());
            } else {
                progress.set(progress.practiceCasts(), value);
            }
            // Each player's knowledge is marked dirty after its own change, whether that was a
            // reset or a set.
            knowledge.markDirty();
        }
        String name = family.manipulation().id().getPath();
        int n = targets.size();
        // The reported count is the selection size. Reset and set always apply, so every target
        // counts.
        source.sendSuccess(() -> Component.translatable("commands.mo_mana.runes.progress", name, n), true);
        return n;
    }

    private static int setKnown(CommandSourceStack source,
                                Collection<ServerPlayer> targets,
                                String key,
                                boolean known) {
        // "all" is matched case-insensitively and checked before any lookup. A player count is
        // still reported for it even though no rune is resolved.
        boolean all = "all".equalsIgnoreCase(key);
        RuneDefinition rune = all ? null : RuneDefinitions.migrateLegacy(MoMana.id(key));
        if (!all && rune == null) {
            source.sendFailure(Component.translatable("commands.mo_mana.runes.unknown", key));
            return 0;
        }
        // changed counts players actually affected. An all-unlock or all-forget always counts, a
        // lock counts only when lockRune reports a change, and an unlock counts only when some
        // stroke was new.
        int changed = 0;
        for (ServerPlayer p : targets) {
            RuneKnowledge knowledge = RuneKnowledgeManager.of(p);
            if (all) {
                if (known) knowledge.unlockAll(); else knowledge.forgetAll();
                changed++;
            } else if (known) {
                // Learn every stroke of the family up to the requested one
                // through the regular discovery path.
                boolean gained = false;
                for (RuneDefinition r : RuneDefinitionRegistry.family(rune.manipulation())) {
                    // This relies on family() listing strokes in ascending ordinal order. The loop
                    // stops at the first stroke past the requested one, so a lower stroke listed
                    // after a higher one would never be learned.
                    if (r.stroke().ordinal() > rune.stroke().ordinal()) break;
                    // The non-short-circuit |= calls learn for every stroke up to the requested
                    // one, even after an earlier call already reported a gain. With || the
                    // remaining strokes would be skipped once one was learned.
                    gained |= dev.solbevan.mo_mana.rune.RuneDiscovery.learn(
                            p, r, dev.solbevan.mo_mana.rune.RuneDiscovery.Source.COMMAND);
                }
                if (gained) changed++;
                // The single-rune unlock skips the shared markDirty and chat line below.
                // RuneDiscovery.learn is the only write on this branch, and changed counts a
                // player only when at least one stroke was new.
                continue;
            } else {
                // Lock affects only the selected rune, not the rest of its family.
                if (knowledge.lockRune(rune)) changed++;
            }
            knowledge.markDirty();
            // Tattoo capacity follows rune knowledge, so the client's count is resent too.
            Tattoos.of(p).markDirty();
            // known can only be true here for the "all" case, because the single-rune unlock
            // continued above. That is why the message names all runes rather than the requested
            // one.
            if (known) {
                // Push the standard chat line for the admin path — the
                // unlock command is a normal "discovery" as far as
                // the player is concerned.
                p.displayClientMessage(Component.translatable("message.mo_mana.rune_learned",
                        Component.translatable("commands.mo_mana.runes.all"))
                        .withStyle(ChatFormatting.LIGHT_PURPLE), false);
            }
        }
        // The label for "all" is a literal English string passed into the translated message, not
        // a translation key.
        String label = all ? "all runes" : rune.id().getPath();
        int n = changed;
        source.sendSuccess(() -> Component.translatable(
                known ? "commands.mo_mana.runes.unlocked" : "commands.mo_mana.runes.locked", label, n), true);
        return n;
    }

    /** The player's mana tier thresholds as a dark-gray summary line. */
    private static Component tierSummary(ServerPlayer p) {
        ManaData md = ManaManager.of(p);
        TierThresholds t = TierThresholds.of(md.getMaxMana(), md.getManaEfficiency());
        return Component.literal(String.format("  tiers: <%.0f / %.0f-%.0f / %.0f+",
                t.tierTwo(), t.tierTwo(), Math.max(t.tierTwo(), t.tierThree() - 1), t.tierThree()))
                .withStyle(ChatFormatting.DARK_GRAY);
    }

    /** Dark-aqua hint naming the advancement that unlocks the rune; empty
     * when none is configured or advancement unlocks are off. */
    private static Component advancementHint(RuneDefinition rune) {
        // The hint shows only when the config maps this rune's path to an advancement and
        // advancement unlocks are on. Otherwise it stays empty, so appending it adds nothing.
        MoManaConfig.Progression cfg = MoManaConfig.get().progression;
        String advancement = cfg.runeAdvancements.get(rune.id().getPath());
        Component hint = Component.empty();
        if (advancement != null && cfg.unlockRunesFromAdvancements) {
            hint = hint.copy().append(Component.literal("  <- " + advancement).withStyle(ChatFormatting.DARK_AQUA));
        }
        return hint;
    }

    /** "[LLLRRRRR] " — one mark per stroke, filled through the
     * player's depth, unreached strokes shown as "-". */
    private static String strokeMarks(int depth) {
        // One entry per Stroke value in ordinal order: the stroke's name while its ordinal is
        // below depth, "-" after. Depth 0 gives only dashes; a depth at or above the stroke count
        // names every stroke.
        StringBuilder s = new StringBuilder("[");
        for (Stroke st : Stroke.values()) s.append(st.ordinal() < depth ? st.name() : "-");
        return s.append("] ").toString();
    }

    private static int listRunes(CommandSourceStack source, Collection<ServerPlayer> targets) {
        for (ServerPlayer p : targets) {
            RuneKnowledge knowledge = RuneKnowledgeManager.of(p);
            // Known and complete family counts, then one row per terminal rune.
            source.sendSuccess(() -> Component.translatable("commands.mo_mana.runes.counts",
                    knowledge.knownFamilyCount(),
                    knowledge.completeFamilyCount()).withStyle(ChatFormatting.GRAY), false);
            for (RuneDefinition rune : RuneDefinitionRegistry.terminals()) {
                // Depth 0 is the only "unknown" state. Only unknown runes get the advancement
                // hint.
                int depth = knowledge.depthOf(rune.manipulation());
                boolean known = depth > 0;
                StrokeProgress progress = knowledge.progressOrEmpty(rune.manipulation());
                // Stroke marks, rune name in its colour, family path,
                // catalyst counters and, for unknown runes, the unlock hint.
                Component line = Component.empty()
                        .append(Component.literal(strokeMarks(depth))
                                .withStyle(known ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY))
                        .append(rune.displayName().copy()
                                .withStyle(s -> s.withColor(rune.color())))
                        .append(Component.literal("  " + rune.manipulation().id().getPath())
                                .withStyle(ChatFormatting.DARK_GRAY))
                        .append(Component.literal("  B " + progress.practiceCasts() + "/100  C " + progress.wizardDeaths() + "/3")
                                .withStyle(ChatFormatting.DARK_GRAY))
                        .append(known ? Component.empty() : advancementHint(rune));
                // line is a fresh component per row, captured by the supplier that sendSuccess
                // takes.
                source.sendSuccess(() -> line, false);
            }
        }
        // The result is the number of players listed, not the number of rows.
        return targets.size();
    }

    /** {@code /mo_mana spells [<rune|all>]} — every spell the rune grants, one
     * row per form grouped by tier. Signature forms carry a gold {@code *}.
     * {@code all} (or no argument) lists every terminal rune. Admin-only.
     * Returns the number of spell rows listed. */
    private static int listSpells(CommandSourceStack source, @Nullable String key) {
        java.util.List<RuneDefinition> runes = new java.util.ArrayList<>();
        // No key or "all" lists only terminal runes. A named key may resolve to any rune, terminal
        // or not.
        if (key == null || "all".equalsIgnoreCase(key)) {
            runes.addAll(RuneDefinitionRegistry.terminals());
        } else {
            RuneDefinition rune = RuneDefinitions.migrateLegacy(MoMana.id(key));
            if (rune == null) {
                source.sendFailure(Component.translatable("commands.mo_mana.runes.unknown", key));
                return 0;
            }
            runes.add(rune);
        }
        int lines = 0;
        for (RuneDefinition rune : runes) {
            // Rune name in its colour + the family verb.
            Component title = Component.empty()
                    .append(rune.displayName().copy()
                            .withStyle(s -> s.withColor(rune.color())))
                    .append(Component.literal("  ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(rune.manipulation().verb().copy().withStyle(ChatFormatting.DARK_GRAY));
            source.sendSuccess(() -> title, false);
            // Every form is listed under every tier, so the rows for a rune are tiers × forms.
            // With 3 tiers and 5 forms, that is 15 rows. Title and tier header lines are not
            // counted in the total.
            for (ManipulationTier tier : ManipulationTier.values()) {
                Component header = Component.literal("  Tier " + tier.numeral())
                        .withStyle(ChatFormatting.LIGHT_PURPLE);
                source.sendSuccess(() -> header, false);
                for (SpellForm form : SpellFormRegistry.all()) {
                    // The gold "*" and the plain two-space marker have the same width, so the form
                    // column stays aligned.
                    boolean signature = SpellBehaviourRegistry.hasSignature(rune, form);
                    // Signature mark, padded form name, then the spell's name.
                    Component row = Component.literal("    " + (signature ? "* " : "  "))
                            .withStyle(signature ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY)
                            .append(Component.literal(padded(form.id().getPath(), 11))
                                    .withStyle(ChatFormatting.DARK_GRAY))
                            .append(SpellNames.name(rune, tier, form).copy()
                                    .withStyle(ChatFormatting.WHITE));
                    source.sendSuccess(() -> row, false);
                    lines++;
                }
            }
        }
        int total = lines;
        source.sendSuccess(() -> Component.translatable("commands.mo_mana.spells.total", total)
                .withStyle(ChatFormatting.GRAY), false);
        return lines;
    }

    /** Fixed-width name for the form column: the whole table aligns. */
    private static String padded(String s, int width) {
        // ROOT locale keeps upper-casing independent of the server locale. Names are padded but
        // never cut. For example, "projectile" (10 chars) becomes "PROJECTILE" plus one space at
        // width 11; a longer name pushes its row out of line.
        StringBuilder out = new StringBuilder(s.toUpperCase(java.util.Locale.ROOT));
        while (out.length() < width) out.append(' ');
        return out.toString();
    }

    private static int listTattoos(CommandSourceStack source, Collection<ServerPlayer> targets) {
        for (ServerPlayer p : targets) {
            TattooData td = Tattoos.of(p);
            source.sendSuccess(() -> Component.translatable("commands.mo_mana.tattoos.header",
                    p.getName(), td.used(), td.capacity()).withStyle(ChatFormatting.LIGHT_PURPLE), false);
            for (TattooType type : TattooType.values()) {
                int count = td.count(type);
                // Types the player has none of are skipped. A type that canTake rejects is shown
                // in darker gray.
                if (count <= 0) continue;
                // combined and max are both rendered through the type's own format, so the two
                // values read in the same units.
                String combined = type.format(td.total(type));
                String max = type.format(type.maximum());
                source.sendSuccess(() -> Component.translatable("commands.mo_mana.tattoos.entry",
                        type.displayName(), count, combined, max)
                        .withStyle(td.canTake(type) ? ChatFormatting.GRAY : ChatFormatting.DARK_GRAY), false);
            }
        }
        return targets.size();
    }

    // ------------------------------------------------------------------
    // config
    // ------------------------------------------------------------------

    private static int reload(CommandSourceStack source) {
        // The config is loaded before any sync, so every client receives the new values. n counts
        // online players, not changed settings.
        MoManaConfig.load();
        // Push the new config out to every connected client.
        List<ServerPlayer> all = source.getServer().getPlayerList().getPlayers();
        for (ServerPlayer p : all) {
            MoManaNetworking.syncConfig(p);
        }
        int n = all.size();
        // The player count is passed as a string argument to the translated message.
        source.sendSuccess(() -> Component.translatable("commands.mo_mana.reloaded", String.valueOf(n))
                .withStyle(ChatFormatting.GREEN), true);
        return n;
    }

    private static int resetConfig(CommandSourceStack source) {
        // This follows the same order as reload: reset first, then push to every online player.
        MoManaConfig.resetToDefaults();
        List<ServerPlayer> all = source.getServer().getPlayerList().getPlayers();
        for (ServerPlayer p : all) {
            MoManaNetworking.syncConfig(p);
        }
        int n = all.size();
        source.sendSuccess(() -> Component.translatable("commands.mo_mana.config_reset", String.valueOf(n))
                .withStyle(ChatFormatting.YELLOW), true);
        return n;
    }

    // ------------------------------------------------------------------
    // query
    // ------------------------------------------------------------------

    /**
     * {@code /mo_mana query} — report a player's current mana status in one
     * line: current and max mana, debt, maximum castable mana and the
     * catastrophe risk. Adds the {@code commands.mo_mana.query.infinite}
     * marker when infinite mana is on.
     */
    private static int query(CommandSourceStack source, Collection<ServerPlayer> targets) {
        for (ServerPlayer p : targets) {
            ManaData md = ManaManager.of(p);
            // Risk is the base chance for the debt severity scaled by one minus resistance clamped
            // to [0, 1]. For example, a chance of 0.2 with resistance 0.25 gives 0.15, printed
            // "15.0%". A resistance above 1 gives 0%, and a negative one is treated as 0, so it
            // never raises the chance.
            double debt = md.getManaDebt();
            // Base chance for the debt severity, scaled down by the clamped resistance.
            double risk = CatastropheManager.chanceForSeverity(md.getDebtSeverity())
                    * (1.0 - Math.min(1.0, Math.max(0.0, md.getCatastropheResistance())));
            // The numbers are pre-formatted strings: one decimal for current mana, debt and risk;
            // none for max and castable mana.
            Component tail = Component.translatable("commands.mo_mana.query",
                    p.getDisplayName(),
                    String.format("%.1f", md.getCurrentMana()),
                    String.format("%.0f", md.getMaxMana()),
                    String.format("%.1f", debt),
                    String.format("%.0f", md.getMaximumCastableMana()),
                    String.format("%.1f%%", risk * 100.0));
            // The marker is appended outside the translated line, with a leading space, only when
            // infinite mana is on.
            Component suffix = md.isInfiniteMana()
                    ? Component.literal(" ").append(Component.translatable("commands.mo_mana.query.infinite")
                            .withStyle(ChatFormatting.LIGHT_PURPLE))
                    : Component.empty();
            source.sendSuccess(() -> Component.empty().append(tail).append(suffix), false);
        }
        return targets.size();
    }

}
