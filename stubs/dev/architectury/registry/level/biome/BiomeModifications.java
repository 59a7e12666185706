// Stand-in for Architectury API 13 dev.architectury.registry.level.biome.BiomeModifications (host library, not its code): only the members mo_mana calls.
package dev.architectury.registry.level.biome;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

/**
 * Changes to biomes, kept in order. The stand-in world generates no biomes; {@link #apply} runs the
 * changes on a biome as the loader does when one loads.
 */
public final class BiomeModifications {
    private static final List<Modifier> ADDITIONS = new ArrayList<>();

    private BiomeModifications() {
    }

    public static void addProperties(Predicate<BiomeContext> predicate, BiConsumer<BiomeContext, BiomeProperties.Mutable> modifier) {
        ADDITIONS.add(new Modifier(predicate, modifier));
    }

    /** Stand-in only: runs every matching addition on the biome's properties. */
    public static void apply(BiomeContext context, BiomeProperties.Mutable properties) {
        for (Modifier modifier : ADDITIONS) {
            if (modifier.predicate().test(context)) modifier.modifier().accept(context, properties);
        }
    }

    private record Modifier(Predicate<BiomeContext> predicate, BiConsumer<BiomeContext, BiomeProperties.Mutable> modifier) {
    }

    public interface BiomeContext {
        boolean hasTag(TagKey<Biome> tag);
    }
}
