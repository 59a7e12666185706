/*
 * A hostile spellcasting mob whose school is a rune id held in synced entity data, saved to NBT
 * and read back with legacy migration and a fallback to PROJECT. On spawn it picks a random
 * terminal school if none was chosen, then dresses in tinted armour that never drops. Its goals
 * call planFor, showPose and cast to choose, display and resolve spells. Damage and death feed
 * AffectedTracker, and on death the per-player family marks go to PracticeTracker before a
 * school-coloured burst.
 */
package dev.solbevan.mo_mana.entity;

import dev.solbevan.mo_mana.casting.CastStage;
import dev.solbevan.mo_mana.casting.CastingPose;
import dev.solbevan.mo_mana.casting.PreparedSpell;
import dev.solbevan.mo_mana.casting.ReleaseKind;
import dev.solbevan.mo_mana.casting.ServerCastingManager;
import dev.solbevan.mo_mana.catastrophe.CatastropheMark;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.goal.CastSpellGoal;
import dev.solbevan.mo_mana.entity.goal.KeepDistanceGoal;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.item.ManaweaveArmor;
import dev.solbevan.mo_mana.mana.ManaAttributes;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.rune.AffectedTracker;
import dev.solbevan.mo_mana.rune.PracticeTracker;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.spell.SpellFx;
import dev.solbevan.mo_mana.spell.SpellResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A hostile mage that casts spells of its rune's school through the spell resolver and
 * remembers which players' manipulation families affected it, crediting them on death.
 */
public class WizardEntity extends Monster {
    /**
     * Synced so clients see the school, and stored as id text; rune() parses it again on every
     * read.
     */
    private static final EntityDataAccessor<String> RUNE =
            SynchedEntityData.defineId(WizardEntity.class, EntityDataSerializers.STRING);

    /**
     * Set once the armour is on; setRune clears it so the next dressIfNeeded redresses in the new
     * colour.
     */
    private boolean attired;
    /**
     * Stops finalizeSpawn from replacing a school that was already set by loaded data.
     */
    private boolean schoolChosen;

    /** Mark expiry game time of each manipulation family that affected this wizard, per player. */
    private final Map<UUID, Map<ManaManipulation, Long>> affectedBy = new HashMap<>();

    public WizardEntity(EntityType<? extends WizardEntity> type, Level level) {
        super(type, level);
    }

    /** Marks this wizard affected by a family, keeping the later expiry. */
    public void markAffected(UUID player, ManaManipulation family, long expiryGameTime) {
        // Merges with Math::max: if an existing mark expires at 500, a new one at 300 leaves 500,
        // while a new one at 700 replaces it.
        affectedBy.computeIfAbsent(player, id -> new HashMap<>()).merge(family, expiryGameTime, Math::max);
    }

    /** Every mark, one per player and family. */
    public List<AffectedTracker.Mark> marks() {
        // Nothing in this class removes entries, so marks past their expiry are listed too.
        List<AffectedTracker.Mark> out = new ArrayList<>();
        for (var byPlayer : affectedBy.entrySet()) {
            for (var byFamily : byPlayer.getValue().entrySet()) {
                out.add(new AffectedTracker.Mark(byPlayer.getKey(), byFamily.getKey(), byFamily.getValue()));
            }
        }
        return out;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Only damage that actually landed is noted; a hit that super.hurt refused leaves the
        // marks untouched.
        boolean took = super.hurt(source, amount);
        if (took) {
            AffectedTracker.noteDamage(this, source);
        }
        return took;
    }

    @Override
    public void die(DamageSource source) {
        // Crediting runs before super.die, and the killing source is noted first, so whatever it
        // records is included in marks().
        if (!this.level().isClientSide && this.level() instanceof ServerLevel sl) {
            AffectedTracker.noteDamage(this, source); // the killing blow counts too
            // Players are looked up by UUID in the server's player list, which gives null for
            // anyone not online.
            PracticeTracker.creditWizardDeath(this.marks(), sl.getGameTime(),
                    id -> sl.getServer().getPlayerList().getPlayer(id));
        }
        super.die(source);
        if (this.level() instanceof ServerLevel sl) {
            // The burst sits at 55% of the hitbox height: for a wizard 1.95 tall, that is about
            // 1.07 blocks up.
            Vec3 at = this.position().add(0.0, this.getBbHeight() * 0.55, 0.0);
            ManaManipulation family = this.rune().manipulation();
            SpellFx.burst(sl, family, at, 1.4, 36);
            SpellFx.pulse(sl, family, at, 1.4);
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Entity event 60 is ignored; die() shows the school's burst instead.
        if (id == 60) {
            return;
        }
        super.handleEntityEvent(id);
    }

    public static AttributeSupplier.Builder createWizardAttributes() {
        // Mana maximum and regen are read from config when this builder is made; the other mana
        // attributes are added at their defaults.
        AttributeSupplier.Builder builder = Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ATTACK_DAMAGE, 2.0)
                .add(ManaAttributes.maxMana(), MoManaConfig.get().wizard.maxMana)
                .add(ManaAttributes.manaRegen(), MoManaConfig.get().wizard.manaRegenPerSecond)
                .add(ManaAttributes.maxManaDebt())
                .add(ManaAttributes.manaEfficiency())
                .add(ManaAttributes.catastropheResistance());
        // Every spell power attribute at its default value.
        for (Holder<Attribute> power : ManaAttributes.spellPowerAttributes()) {
            builder.add(power);
        }
        return builder;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Synced data needs a default, and PROJECT is also what rune() falls back to.
        builder.define(RUNE, RuneDefinitions.PROJECT.id().toString()); // default until a school is chosen
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence: casting (1) outranks keeping distance (2), which outranks
        // wandering and looking around.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new CastSpellGoal(this));
        this.goalSelector.addGoal(2, new KeepDistanceGoal(this));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Retaliating against an attacker (1) takes precedence over seeking the nearest player
        // (2); the true flag requires line of sight.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public RuneDefinition rune() {
        // A stored id that neither is registered nor migrates from a legacy id reads as PROJECT.
        ResourceLocation id = ResourceLocation.tryParse(this.entityData.get(RUNE));
        // tryParse gives null for a malformed string, which skips migration and falls back to
        // PROJECT.
        RuneDefinition def = id == null ? null : RuneDefinitions.migrateLegacy(id);
        return def == null ? RuneDefinitions.PROJECT : def;
    }

    public ManaManipulation manipulation() {
        return rune().manipulation();
    }

    /** Forces a school and re-dresses in its colour. */
    public void setRune(RuneDefinition rune) {
        // The synced id is written first so dressIfNeeded reads the new school's colour, and
        // attired is cleared to force a redress even if armour is already on.
        this.entityData.set(RUNE, rune.id().toString());
        this.attired = false;
        this.dressIfNeeded();
    }

    /** What the wizard intends to cast and how hard. */
    public record SpellPlan(RuneDefinition rune, SpellForm form,
            double commitment, boolean favoured) {
    }

    /** Chooses the spell for a given distance: favoured or off-school, and the form range implies. */
    public SpellPlan planFor(double distance) {
        MoManaConfig.Wizard cfg = MoManaConfig.get().wizard;
        // For example, with favouredSchoolChance at 0.7, about seven casts in ten use the wizard's
        // own school.
        boolean favoured = this.random.nextDouble() < cfg.favouredSchoolChance;
        RuneDefinition rune = favoured ? this.rune() : otherSchool();
        double fraction = favoured ? cfg.favouredCommitmentFraction : cfg.offSchoolCommitmentFraction;
        ManaData data = ManaManager.of(this);
        // Commitment is a fraction of maximum mana: 100 max mana at a fraction of 0.4 gives 40.
        double commitment = data.getMaxMana() * fraction;
        // A favoured cast reaching tier III drops to the middle of tier II unless the tier III chance rolls.
        if (favoured && cfg.favouredTierThreeChance < 1.0
                && this.tierFor(commitment) == ManipulationTier.III
                && this.random.nextDouble() >= cfg.favouredTierThreeChance) {
            TierThresholds t = TierThresholds.of(data.getMaxMana(), data.getManaEfficiency());
            // For example, tier thresholds of 20 and 60 give a commitment of 40.
            commitment = (t.tierTwo() + t.tierThree()) / 2.0;
        }
        // Cast-above guard: the commitment must be startable from current mana.
        commitment = Math.min(commitment, data.getCurrentMana() / Math.max(0.05, cfg.castAboveCommitmentFraction));
        // Never more than can be cast at all.
        commitment = Math.min(commitment, data.getMaximumCastableMana());
        // The form depends only on distance, not on whether the school is favoured.
        return new SpellPlan(rune, formFor(distance), commitment, favoured);
    }

    /** The least commitment a cast needs: tier I's threshold. */
    public double minimumCommitment() {
        ManaData data = ManaManager.of(this);
        return TierThresholds.of(data.getMaxMana(), data.getManaEfficiency()).tierOne();
    }

    private RuneDefinition otherSchool() {
        // Works on a copy so removeIf leaves the registry's list unchanged; if the wizard's own
        // school is the only terminal, it falls back to that school.
        List<RuneDefinition> others = new ArrayList<>(RuneDefinitionRegistry.terminals());
        others.removeIf(r -> r == rune());
        return others.isEmpty() ? rune() : others.get(this.random.nextInt(others.size()));
    }

    /** The tier a commitment would reach right now. */
    public ManipulationTier tierFor(double commitment) {
        ManaData data = ManaManager.of(this);
        // Thresholds are rebuilt from current max mana and efficiency on every call, so tiers
        // follow attribute changes.
        return TierThresholds.of(data.getMaxMana(), data.getManaEfficiency())
                .tierFor(commitment);
    }

    /** The commitment a favoured cast would plan. */
    public double favouredCommitment() {
        // Unlike planFor, this ignores the tier III roll and both mana caps.
        return ManaManager.of(this).getMaxMana() * MoManaConfig.get().wizard.favouredCommitmentFraction;
    }

    /** Resolves a planned cast and, if it is not rejected, broadcasts its release. */
    public SpellResolver.Outcome cast(SpellPlan plan) {
        PreparedSpell spell = new PreparedSpell(
                plan.rune(), plan.form(), plan.commitment(), this.level().getGameTime());
        SpellResolver.Outcome outcome =
                SpellResolver.resolve(this, spell, null);
        // A rejected outcome is returned with nothing broadcast, so callers must check the
        // rejection themselves.
        if (outcome.rejection() == null) {
            // The release broadcast runs inside CatastropheMark.during, with whatever
            // ServerCastingManager.struck reports for this outcome.
            CatastropheMark.during(ServerCastingManager.struck(outcome), () ->
                    MoManaNetworking.broadcastRelease(this,
                            ReleaseKind.of(plan.form()), plan.rune(),
                            this.tierFor(plan.commitment())));
        }
        return outcome;
    }

    /** The form a given distance implies. */
    public SpellForm formFor(double distance) {
        MoManaConfig.Wizard cfg = MoManaConfig.get().wizard;
        // Ranges are checked nearest first: with novaRange 3 and blastRange 8, a distance of 2
        // gives NOVA, 5 gives BLAST and 12 gives PROJECTILE; a distance exactly on a bound takes
        // the closer form.
        if (distance <= cfg.novaRange) {
            return SpellForms.NOVA;
        }
        return distance <= cfg.blastRange
                ? SpellForms.BLAST
                : SpellForms.PROJECTILE;
    }

    /** Broadcasts the casting pose for the planned spell, or no pose. */
    public void showPose(@Nullable SpellPlan plan) {
        CastingPose pose = plan == null
                ? CastingPose.NONE
                : new CastingPose(CastStage.DRAWING_MANIPULATION, false, plan.rune().id(),
                        tierFor(plan.commitment()), this.getId());
        MoManaNetworking.broadcastPose(this, pose);
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide) {
            // Runs on the server only; dressIfNeeded returns at once once the wizard is attired,
            // so calling it every tick only matters after setRune or on load.
            ManaManager.of(this).tick(false);
            this.dressIfNeeded();
        }
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            MobSpawnType spawnType,
            @Nullable SpawnGroupData spawnGroupData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
        if (!this.schoolChosen) {
            // Spawns without a chosen school pick one of the terminal schools.
            List<RuneDefinition> schools = new ArrayList<>(RuneDefinitionRegistry.terminals());
            // With no terminal schools registered, the default PROJECT stays, yet the school still
            // counts as chosen.
            if (!schools.isEmpty()) {
                this.setRune(schools.get(this.random.nextInt(schools.size())));
            }
            this.schoolChosen = true;
        }
        // Runs even when a school was already chosen, so a loaded or preset wizard without armour
        // is dressed.
        this.dressIfNeeded();
        return data;
    }

    private void dressIfNeeded() {
        if (this.attired || this.level().isClientSide) {
            return;
        }
        // Every piece takes the colour of the school's manipulation family.
        int tint = manipulation().color();
        for (ArmorItem.Type type : new ArmorItem.Type[] {
                ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE, ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS
        }) {
            this.setItemSlot(type.getSlot(), ManaweaveArmor.wizardPiece(type, tint));
            // A drop chance of zero keeps the armour from dropping on death.
            this.setDropChance(type.getSlot(), 0.0F);
        }
        this.attired = true;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The raw string is saved, so an id that fails to parse is written back unchanged.
        tag.putString("Rune", this.entityData.get(RUNE));
        tag.putBoolean("Attired", this.attired);
        tag.putBoolean("SchoolChosen", this.schoolChosen);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Any saved Rune tag counts as chosen even when the saved flag is false, so finalizeSpawn
        // does not overwrite a loaded school.
        if (tag.contains("Rune")) {
            this.entityData.set(RUNE, tag.getString("Rune"));
            this.schoolChosen = true;
        }
        this.attired = tag.getBoolean("Attired");
        // The |= keeps a true value already set by the Rune branch above.
        this.schoolChosen |= tag.getBoolean("SchoolChosen");
    }
}
