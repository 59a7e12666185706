// Stand-in for Architectury API 13 dev.architectury.registry.level.biome.BiomeModifications (host library, not its code): only the members mo_mana calls.
package dev.architectury.registry.level.biome;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

/** Changes to biomes, kept in order. The stand-in world generates no biomes. */
public final class BiomeModifications {
    private static final List<Modifier> ADDITIONS = new ArrayList<>();

    private BiomeModifications() {
    }

    public static void addProperties(Predicate<BiomeContext> predicate, BiConsumer<BiomeContext, BiomeProperties.Mutable> modifier) {
        ADDITIONS.add(new Modifier(predicate, modifier));
    }

    private record Modifier(Predicate<BiomeContext> predicate, BiConsumer<BiomeContext, BiomeProperties.Mutable> modifier) {
    }

    public interface BiomeContext {
        boolean hasTag(TagKey<Biome> tag);
    }
}
