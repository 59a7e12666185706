/*
 * Registers three stroke definitions (A, B, C) for each of seven manipulation families during
 * class initialization, and maps old saved rune ids onto them. Each definition's point list is the
 * family lineage's prefix for that stroke, wrapped in a pattern whose id is "manipulation/" plus
 * the stroke's path. migrateLegacy and entryFor first look up the registry by full id, then fall
 * back to a path-keyed table that sends every legacy name to its family's C definition.
 * legacyTierPath and legacyTier convert between a family plus tier and the old three-tier names.
 * Calling register() does nothing itself but forces these static fields, and so the registrations,
 * to run.
 */
package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class RuneDefinitions {
    private RuneDefinitions() {
    }

    /**
     * Static fields initialize in textual order, so all twenty-one registrations finish before
     * LEGACY is built below; if LEGACY were moved above them, its values would still be null and
     * Map.entry would throw NullPointerException.
     */
    public static final RuneDefinition IGNITE_A = registerStroke("ignite", ManaManipulations.IGNITE, Stroke.A);
    public static final RuneDefinition IGNITE_B = registerStroke("ignite", ManaManipulations.IGNITE, Stroke.B);
    public static final RuneDefinition IGNITE = registerStroke("ignite", ManaManipulations.IGNITE, Stroke.C);

    public static final RuneDefinition EXTRACT_A = registerStroke("extract", ManaManipulations.EXTRACT, Stroke.A);
    public static final RuneDefinition EXTRACT_B = registerStroke("extract", ManaManipulations.EXTRACT, Stroke.B);
    public static final RuneDefinition EXTRACT = registerStroke("extract", ManaManipulations.EXTRACT, Stroke.C);

    public static final RuneDefinition DESTABILIZE_A = registerStroke("destabilize", ManaManipulations.DESTABILIZE, Stroke.A);
    public static final RuneDefinition DESTABILIZE_B = registerStroke("destabilize", ManaManipulations.DESTABILIZE, Stroke.B);
    public static final RuneDefinition DESTABILIZE = registerStroke("destabilize", ManaManipulations.DESTABILIZE, Stroke.C);

    public static final RuneDefinition LIQUEFY_A = registerStroke("liquefy", ManaManipulations.LIQUEFY, Stroke.A);
    public static final RuneDefinition LIQUEFY_B = registerStroke("liquefy", ManaManipulations.LIQUEFY, Stroke.B);
    public static final RuneDefinition LIQUEFY = registerStroke("liquefy", ManaManipulations.LIQUEFY, Stroke.C);

    public static final RuneDefinition CONDENSE_A = registerStroke("condense", ManaManipulations.CONDENSE, Stroke.A);
    public static final RuneDefinition CONDENSE_B = registerStroke("condense", ManaManipulations.CONDENSE, Stroke.B);
    public static final RuneDefinition CONDENSE = registerStroke("condense", ManaManipulations.CONDENSE, Stroke.C);

    public static final RuneDefinition MOBILIZE_A = registerStroke("mobilize", ManaManipulations.MOBILIZE, Stroke.A);
    public static final RuneDefinition MOBILIZE_B = registerStroke("mobilize", ManaManipulations.MOBILIZE, Stroke.B);
    public static final RuneDefinition MOBILIZE = registerStroke("mobilize", ManaManipulations.MOBILIZE, Stroke.C);

    public static final RuneDefinition PROJECT_A = registerStroke("project", ManaManipulations.PROJECT, Stroke.A);
    public static final RuneDefinition PROJECT_B = registerStroke("project", ManaManipulations.PROJECT, Stroke.B);
    public static final RuneDefinition PROJECT = registerStroke("project", ManaManipulations.PROJECT, Stroke.C);

    /**
     * 旧 id 路径 -> 新家系终笔定义的简单映射; 位阶判定走 {@link #legacyTier}.
     */
    private static final Map<String, RuneDefinition> LEGACY = Map.ofEntries(
            Map.entry("fire", IGNITE), Map.entry("blaze", IGNITE), Map.entry("inferno", IGNITE),
            Map.entry("chill", EXTRACT), Map.entry("freeze", EXTRACT), Map.entry("hypothermia", EXTRACT),
            Map.entry("spark", DESTABILIZE), Map.entry("lightning", DESTABILIZE), Map.entry("storm", DESTABILIZE),
            Map.entry("water", LIQUEFY), Map.entry("flood", LIQUEFY), Map.entry("deluge", LIQUEFY),
            Map.entry("earth", CONDENSE), Map.entry("impale", CONDENSE), Map.entry("crush", CONDENSE),
            Map.entry("breeze", MOBILIZE), Map.entry("tornado", MOBILIZE), Map.entry("maelstrom", MOBILIZE),
            Map.entry("arcane", PROJECT), Map.entry("eldritch", PROJECT), Map.entry("cataclysmic", PROJECT)
    );

    /**
     * Derives the definition id from stroke.pathFor(family) and the points from the family
     * lineage's prefix for that stroke. It returns whatever RuneDefinitionRegistry.register
     * returns for the new definition.
     */
    private static RuneDefinition registerStroke(String family, ManaManipulation manipulation, Stroke stroke) {
        String id = stroke.pathFor(family);
        List<RunePoint> points = RuneLineages.of(family).prefix(stroke);
        RunePattern pattern = RunePattern.of(MoMana.id("manipulation/" + id), points);
        return RuneDefinitionRegistry.register(new RuneDefinition(id, manipulation, stroke, pattern));
    }

    /**
     * 把存档里的旧 id 映射到新定义; 已是新 id 就原样返回, 查无则 null.
     */
    public static RuneDefinition migrateLegacy(ResourceLocation id) {
        // A registered current id wins. The fallback reads only the path, so the namespace is
        // ignored: any id with path "blaze" maps to IGNITE. The old tier is dropped here and has
        // to be read separately through legacyTier.
        RuneDefinition current = RuneDefinitionRegistry.get(id);
        return current != null ? current : LEGACY.get(id.getPath());
    }

    /**
     * 按路径找可直接学习的定义: 非终笔原样返回; 终笔或旧 id 则落到其家系首笔.
     */
    public static RuneDefinition entryFor(String path) {
        // The path is always resolved under MoMana.id, so a path that is only registered under
        // another namespace is not found.
        ResourceLocation id = MoMana.id(path);
        RuneDefinition exact = RuneDefinitionRegistry.get(id);
        // Example: the path of IGNITE_B (not terminal) returns IGNITE_B itself. A terminal path,
        // or a legacy name such as "blaze", falls through to the entry definition of its
        // manipulation. A path found nowhere returns null.
        if (exact != null && !exact.isTerminal()) {
            return exact;
        }
        RuneDefinition family = exact != null ? exact : LEGACY.get(path);
        return family == null ? null : RuneDefinitionRegistry.entry(family.manipulation());
    }

    /**
     * 按位阶取该家系对应的旧 id 路径; 未知家系三阶都用符文自身路径.
     */
    public static String legacyTierPath(RuneDefinition rune, ManipulationTier tier) {
        // The switch keys on the manipulation's id path, not on the rune. Each array's position is
        // tier.ordinal(): for ignite, ordinal 1 gives "blaze". An ordinal of 3 or more would throw
        // ArrayIndexOutOfBoundsException.
        String[] names = switch (rune.manipulation().id().getPath()) {
            case "ignite" -> new String[]{"fire", "blaze", "inferno"};
            case "extract" -> new String[]{"chill", "freeze", "hypothermia"};
            case "destabilize" -> new String[]{"spark", "lightning", "storm"};
            case "liquefy" -> new String[]{"water", "flood", "deluge"};
            case "condense" -> new String[]{"earth", "impale", "crush"};
            case "mobilize" -> new String[]{"breeze", "tornado", "maelstrom"};
            case "project" -> new String[]{"arcane", "eldritch", "cataclysmic"};
            default -> new String[]{rune.id().getPath(), rune.id().getPath(), rune.id().getPath()};
        };
        return names[tier.ordinal()];
    }

    /**
     * Only the path is compared, so the namespace has no effect. Example: "storm" gives III and
     * "blaze" gives II. Tier-one names, current ids and unknown paths all fall through to I. These
     * two lists repeat the second and third columns of legacyTierPath.
     */
    public static ManipulationTier legacyTier(ResourceLocation id) {
        String path = id.getPath();
        if (List.of("blaze", "freeze", "lightning", "flood", "impale", "tornado", "eldritch").contains(path)) {
            return ManipulationTier.II;
        }
        if (List.of("inferno", "hypothermia", "storm", "deluge", "crush", "maelstrom", "cataclysmic").contains(path)) {
            return ManipulationTier.III;
        }
        return ManipulationTier.I;
    }

    /**
     * 仅触发类静态初始化, 把所有笔画注册进定义注册表.
     */
    public static void register() {
    }
}
