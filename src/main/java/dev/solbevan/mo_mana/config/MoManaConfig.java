package dev.solbevan.mo_mana.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import dev.architectury.platform.Platform;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.rune.RuneAdvancements;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The mod's settings, kept as {@code mo_mana.json} in the config folder. Each section is a public
 * field; a key missing from the file keeps its default. A client connected to a server uses the
 * server's copy ({@link #applyServerConfig}) until it leaves ({@link #restoreLocalConfig}).
 */
public final class MoManaConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** What this side's file holds. */
    private static volatile MoManaConfig local = new MoManaConfig();
    /** What is in force: the local copy, or the server's while connected to one. */
    private static volatile MoManaConfig active = local;

    public Casting casting = new Casting();
    public Compat compat = new Compat();
    public Catastrophe catastrophe = new Catastrophe();
    public Progression progression = new Progression();
    public Tattoos tattoos = new Tattoos();
    public Mana mana = new Mana();
    public Magnitude magnitude = new Magnitude();
    public Tiers tiers = new Tiers();
    public Scaling scaling = new Scaling();
    public Tags tags = new Tags();
    public GroundEffects groundEffects = new GroundEffects();
    public RuneStrokes runeStrokes = new RuneStrokes();
    public Staves staves = new Staves();
    public Wizard wizard = new Wizard();
    public Conjuration conjuration = new Conjuration();
    public Dripstone dripstone = new Dripstone();

    public static MoManaConfig get() {
        return active;
    }

    /** Reads the file, writing the defaults when there is none. An unreadable file leaves the defaults in force. */
    public static void load() {
        Path file = file();
        MoManaConfig loaded = new MoManaConfig();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                MoManaConfig read = GSON.fromJson(reader, MoManaConfig.class);
                if (read != null) loaded = read;
            } catch (IOException | JsonParseException e) {
                MoMana.LOGGER.warn("Could not read {}, using the defaults: {}", file, e.toString());
            }
        } else {
            save(loaded);
        }
        local = loaded;
        active = loaded;
    }

    /** Puts every setting back to its default and writes that to the file. */
    public static void resetToDefaults() {
        MoManaConfig defaults = new MoManaConfig();
        local = defaults;
        active = defaults;
        save(defaults);
    }

    /** The settings in force, as JSON. */
    public static String toJson() {
        return GSON.toJson(active);
    }

    /** Client: the server's settings stay in force until {@link #restoreLocalConfig}. */
    public static void applyServerConfig(String json) {
        MoManaConfig synced = GSON.fromJson(json, MoManaConfig.class);
        if (synced != null) active = synced;
    }

    /** Client: back to this side's own file after leaving a server. */
    public static void restoreLocalConfig() {
        active = local;
    }

    private static Path file() {
        return Platform.getConfigFolder().resolve("mo_mana.json");
    }

    private static void save(MoManaConfig config) {
        Path file = file();
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException e) {
            MoMana.LOGGER.warn("Could not write {}: {}", file, e.toString());
        }
    }

    public static class Casting {
        /** Ticks a held spell charges before it may fire. */
        public int chargeTicks = 10;
        /** Movement slowdown while charging, as a share (capped at 0.9). */
        public double chargeSlow = 0.5;
        /** Wall-clock time a composition may stay open. */
        public long maxCastDurationMs = 30_000L;
        public boolean clearPreparedSpellOnDeath = true;
        /** Ticks a held spell lasts before it disperses. */
        public int preparedSpellLifetimeTicks = 1200;
        public boolean allowRecast = true;
        /** Projectiles keep turning toward the picked target for a while after release. */
        public boolean postReleaseTrackingEnabled = true;
        public int postReleaseTrackingTicks = 20;
        /** Share of the gravity drop a tracking projectile aims above its target. */
        public double trackingDropCompensation = 1.0;
        /** Blocks a cast reaches for its target. */
        public double targetRange = 48.0;
        /** Blocks of slack allowed between the client's target and the server's. */
        public double targetValidationTolerance = 2.0;
        /** Power of a hand-emitted (non-terminal stroke) projectile. */
        public double strokeBPowerMultiplier = 0.6;
    }

    public static class Compat {
        /** With a deferred mana pool, refuse casts the player cannot pay without debt. */
        public boolean blockCastingInDebt = false;
        /** With a deferred mana pool, Manaweave buffs go onto the other mod's mana attributes. */
        public boolean retargetArmorAttributes = true;
    }

    public static class Catastrophe {
        public boolean enabled = true;
        /** Effective debt severities at or below this never backfire. */
        public double severityFloor = 0.05;
        public double curveScale = 1.0;
        public double curveExponent = 2.0;
        public double maxChance = 0.95;
        public double severityToStrength = 2.0;
        public double maxStrength = 1.5;
    }

    public static class Progression {
        /** Advancement that unlocks Recast; blank keeps it locked. */
        public String recastAdvancement = "minecraft:story/enter_the_nether";
        public boolean knowAllRunes = false;
        public boolean startWithAllRunes = false;
        public boolean announceDiscoveries = true;
        public boolean unlockRunesFromAdvancements = true;
        /** Rune name to the advancement that teaches it. */
        public Map<String, String> runeAdvancements = RuneAdvancements.defaults();
        /** Runes every new player knows. */
        public List<String> startingRunes = new ArrayList<>(List.of("project"));
    }

    public static class Tattoos {
        /** Tattoo capacity each known rune family earns. */
        public int capacityPerRune = 2;
        /** Tattoo capacity each bound rune earns. */
        public int capacityPerBoundRune = 3;
        /** ARGB glow of tattoo marks; alpha 0 turns the glitter off. */
        public int glowColour = 0xFF7FD8FF;
    }

    public static class Mana {
        /** Family path to its cost multiplier; absent families cost the plain commitment. */
        public Map<String, Double> familyManaCost = new HashMap<>();
    }

    public static class Magnitude {
        /** Family path to the magnitude axis it grows across tiers; absent families grow evenly. */
        public Map<String, String> tierEmphasis = new HashMap<>();
    }

    public static class Tiers {
        /** Rune path (or legacy tier path) to its output multiplier. */
        public Map<String, Double> outputOverrides = new HashMap<>();
        /** Rune path (or legacy tier path) to its overdraw instability. */
        public Map<String, Double> instabilityOverrides = new HashMap<>();
    }

    public static class Scaling {
        /** Share of an area's radius that takes the full effect. */
        public double falloffFullRadiusShare = 0.5;
        /** Effect left at an area's edge. */
        public double falloffEdgeIntensity = 0.25;
        public double baseExplosionPower = 2.0;
        public double maxExplosionPower = 8.0;
        public boolean spellExplosionsBreakBlocks = false;
        public double projectMissilePower = 1.0;
        public double projectAnnihilatorPower = 2.0;
        /** Ticks a knocked entity stays open to a slam. */
        public int slamWindowTicks = 40;
        public double maxSlamDamage = 10.0;
        public double annihilatorFalloffStartBlocks = 32.0;
        public double annihilatorFalloffMinShare = 0.5;
    }

    public static class Tags {
        public double wetDestabilizeMultiplier = 1.5;
        public double brittleShatterMultiplier = 1.5;
        public double markedDamageMultiplier = 1.25;
        /** Ticks of magical drowning at full intensity. */
        public int drowningTicks = 100;
        public int drowningPulseTicks = 20;
        public double drowningPulseDamage = 1.0;
        /** Strength of the verb a non-terminal stroke applies. */
        public double secondStrokeStrength = 0.5;
    }

    public static class GroundEffects {
        public boolean enabled = true;
        public double maxRadius = 12.0;
        public int maxCells = 512;
        public int groundDurationTicks = 300;
        public int cloudDurationTicks = 200;
        public int cloudPulseTicks = 10;
        public int burningDurationTicks = 200;
        public int burningPulseTicks = 10;
        public int burningFireTicks = 60;
        public double burningFanMultiplier = 1.5;
        public int destabilizedPulseTicks = 20;
        public double destabilizedDamage = 1.0;
        public int destabilizedJitterTicks = 20;
        /** 0 turns the wet ground's extinguishing off. */
        public int wetExtinguishPulseTicks = 10;
        public double wetDestabilizeMultiplier = 1.5;
        public double frozenSlamMultiplier = 1.5;
        public boolean announceSynergies = true;
    }

    public static class RuneStrokes {
        public double vortexSlow = 0.4;
        public double vortexSinkDepth = 0.6;
        public double gravityPull = 1.5;
        public double maxDropToGround = 8.0;
        public int frostbitePulseInterval = 20;
        public int frostbiteFreezePerPulse = 20;
        public double updraftLaunchSpeed = 1.2;
        public double flameDamageShare = 0.25;
        public double staticDamageShare = 0.25;
        public double gravitySlamDamageShare = 0.5;
    }

    public static class Staves {
        /** Staves cast their school's own staff spell rather than a plain rune projectile. */
        public boolean bespokeSpells = true;
        public double staffPower = 0.25;
        public int runegraftSlots = 3;
        public Boulder boulder = new Boulder();
        public ChainLightning chainLightning = new ChainLightning();
        public Fireball fireball = new Fireball();
        public Freeze freeze = new Freeze();
        public Launch launch = new Launch();
        public Torrent torrent = new Torrent();
        public Waterbending waterbending = new Waterbending();
    }

    public static class Boulder {
        public int growTicks = 40;
        public double damageMultiplier = 1.0;
        public double minDamageShare = 0.3;
        public double minShrapnelRadius = 1.0;
        public double maxShrapnelRadius = 4.0;
        public double shrapnelShare = 0.5;
        public double knockback = 1.0;
        public double speedMultiplier = 1.0;
        public double minSize = 0.5;
        public double maxSize = 1.5;
    }

    public static class ChainLightning {
        public int maxTargets = 5;
        public double range = 24.0;
        public double damageMultiplier = 1.0;
        public double falloffPerJump = 0.25;
        public double jumpRange = 8.0;
        public int jumpDelayTicks = 3;
    }

    public static class Fireball {
        public double damageMultiplier = 1.0;
        public double radiusMultiplier = 1.0;
        public double explosionPower = 1.5;
    }

    public static class Freeze {
        public int channelTicks = 40;
        public int frozenTicks = 100;
        public int cooldownTicks = 100;
        public double range = 24.0;
        public double maxSlow = 0.6;
    }

    /** Angles are in degrees. */
    public static class Launch {
        public double range = 8.0;
        public double halfAngle = 35.0;
        public double knockbackMultiplier = 1.0;
        public double edgeStrength = 0.5;
        public double lift = 0.4;
        public double selfLaunchRange = 3.0;
        public double selfLaunchSpeed = 1.2;
    }

    public static class Torrent {
        public double range = 10.0;
        public double halfAngle = 20.0;
        public double damageMultiplier = 0.5;
        public double edgeStrength = 0.5;
        /** Extra magic damage a manaburnt target takes, as a share. */
        public double manaburnBonus = 0.5;
        public int manaburnTicks = 60;
    }

    public static class Waterbending {
        public double reach = 4.0;
        public double halfAngle = 60.0;
        public double pushMultiplier = 1.0;
        public double lift = 0.3;
        public int idleResetTicks = 30;
        public int swingTicks = 8;
        public int fadeTicks = 6;
    }

    public static class Wizard {
        public double maxMana = 100.0;
        public double manaRegenPerSecond = 4.0;
        public int windUpTicks = 20;
        public double favouredSchoolChance = 0.75;
        public double favouredCommitmentFraction = 0.6;
        public double offSchoolCommitmentFraction = 0.35;
        public double favouredTierThreeChance = 0.25;
        /** A cast needs current mana of at least this share of its commitment. */
        public double castAboveCommitmentFraction = 0.5;
        public double novaRange = 4.0;
        public double blastRange = 12.0;
    }

    public static class Conjuration {
        public boolean summonsCanHurtSummoner = false;
        public boolean summonsDropLoot = false;
    }

    public static class Dripstone {
        /** Ticks an impaling spike holds its rider. */
        public int impalePinTicks = 60;
    }
}
