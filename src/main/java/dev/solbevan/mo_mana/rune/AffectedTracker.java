package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.entity.SummonedEntity;
import dev.solbevan.mo_mana.entity.WizardEntity;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManaManipulationRegistry;
import dev.solbevan.mo_mana.spell.ModDamageTypes;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks which players are affecting each wizard, for kill attribution.
 *
 * <p>Each affecting move marks the wizard with the responsible player and the family used, plus a
 * deadline; when the wizard dies, every family on a mark still inside its window is credited.
 *
 * <p>Only players are credited: a hit from a summon counts for its summoner, anything else credits
 * nobody.
 */
public final class AffectedTracker {

    /** How long a mark keeps counting after its deadline. */
    public static final int WINDOW_TICKS = 100;
    /** Extra linger for fire damage, added to the mark's deadline. */
    private static final int BURN_LINGER_TICKS = 200;

    private AffectedTracker() {}

    /** One standing claim on a wizard. */
    public record Mark(UUID player, ManaManipulation family, long until) {}

    /**
     * Mark an affected wizard with the player responsible and the family used.
     *
     * <p>Does nothing for non-wizards, on the client, or when no player is responsible for
     * {@code source}.
     */
    public static void note(Entity target, @Nullable Entity source, ManaManipulation family, int lingerTicks) {
        // Marks are only kept on the server, and only wizards carry them.
        if (!(target instanceof WizardEntity wizard) || wizard.level().isClientSide) return;
        UUID player = responsiblePlayer(source);
        if (player == null) return;
        // Negative linger is clamped to 0. A hit at game time 1000 with linger 200 stores until =
        // 1200, so with WINDOW_TICKS it is credited through tick 1300.
        wizard.markAffected(player, family, wizard.level().getGameTime() + Math.max(0, lingerTicks));
    }

    /**
     * Attribute a spell-dealt hit to its family and mark the wizard.
     *
     * <p>Damage types not handled by {@link #familyOf} are ignored.
     */
    public static void noteDamage(WizardEntity wizard, DamageSource source) {
        ManaManipulation family = familyOf(source);
        if (family == null) return;
        // Fire keeps its mark longer than the other families.
        int linger = family == ManaManipulationRegistry.get(ModDamageTypes.IGNITE.location()) ? BURN_LINGER_TICKS : 0;
        // getEntity() is the causing entity, so a projectile's shooter, not the projectile, is the
        // source checked.
        note(wizard, source.getEntity(), family, linger);
    }

    /**
     * The family a spell-dealt damage type represents, or null when the type is not one this
     * system tracks.
     */
    @Nullable
    public static ManaManipulation familyOf(DamageSource source) {
        // The first matching key wins, so list order decides if a source carries several of these
        // types.
        for (ResourceKey<DamageType> key : List.of(
                ModDamageTypes.IGNITE, ModDamageTypes.EXTRACT, ModDamageTypes.DESTABILIZE,
                ModDamageTypes.LIQUEFY, ModDamageTypes.CONDENSE, ModDamageTypes.MOBILIZE, ModDamageTypes.PROJECT)) {
            // The family is looked up under the damage type's own id, so each family must be
            // registered with that same id.
            if (source.is(key)) return ManaManipulationRegistry.get(key.location());
        }
        return null;
    }

    @Nullable
    private static UUID responsiblePlayer(@Nullable Entity source) {
        if (source instanceof ServerPlayer player) return player.getUUID();
        // A summon credits by UUID alone; whether that player can be resolved is decided at death
        // time.
        if (source instanceof SummonedEntity summon) return summon.mo_mana$getSummonerUuid();
        return null;
    }

    /**
     * Which players, and for which families, credit is owed at {@code now}, given a set of marks.
     * Does not modify the marks.
     */
    public static Map<UUID, Set<ManaManipulation>> creditsAt(Iterable<Mark> marks, long now) {
        Map<UUID, Set<ManaManipulation>> credits = new HashMap<>();
        for (Mark mark : marks) {
            // The window is inclusive: with until 1200 the mark still counts at now = 1300 and not
            // at 1301.
            if (now <= mark.until() + WINDOW_TICKS)
                credits.computeIfAbsent(mark.player(), k -> new LinkedHashSet<>()).add(mark.family());
        }
        return credits;
    }

}
