// Stand-in for Minecraft 1.21.1 net.minecraft.world.damagesource.DamageTypes (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.damagesource;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

/**
 * In the game this interface holds only the keys and a bootstrap for data generation; this stub
 * instead builds a live registry when the class loads, from code and from data pack JSON on the
 * class path.
 */
public interface DamageTypes {
    ResourceKey<DamageType> IN_FIRE = create("in_fire");
    ResourceKey<DamageType> ON_FIRE = create("on_fire");
    ResourceKey<DamageType> DROWN = create("drown");
    ResourceKey<DamageType> FALL = create("fall");
    ResourceKey<DamageType> GENERIC = create("generic");
    ResourceKey<DamageType> GENERIC_KILL = create("generic_kill");
    ResourceKey<DamageType> MAGIC = create("magic");
    ResourceKey<DamageType> INDIRECT_MAGIC = create("indirect_magic");
    ResourceKey<DamageType> MOB_ATTACK = create("mob_attack");
    ResourceKey<DamageType> PLAYER_ATTACK = create("player_attack");
    ResourceKey<DamageType> EXPLOSION = create("explosion");
    ResourceKey<DamageType> PLAYER_EXPLOSION = create("player_explosion");
    ResourceKey<DamageType> FREEZE = create("freeze");

    /**
     * Stand-in: the damage type registry (a data-pack registry in the game), listed in
     * BuiltInRegistries.REGISTRY under Registries.DAMAGE_TYPE, holding the vanilla types above and
     * those of the data packs in class path folders (data/&lt;namespace&gt;/damage_type/&lt;name&gt;.json),
     * with the data packs' damage type tags (entries only; tag references are not followed).
     */
    Registry<DamageType> REGISTRY = bootstrap();

    private static ResourceKey<DamageType> create(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    private static Registry<DamageType> bootstrap() {
        MappedRegistry<DamageType> registry = Registry.register(BuiltInRegistries.REGISTRY,
                Registries.DAMAGE_TYPE.location(), new MappedRegistry<>(Registries.DAMAGE_TYPE));
        registry.register(IN_FIRE, new DamageType("inFire", 0.1F));
        registry.register(ON_FIRE, new DamageType("onFire", 0.0F));
        registry.register(DROWN, new DamageType("drown", 0.0F));
        registry.register(FALL, new DamageType("fall", 0.0F));
        registry.register(GENERIC, new DamageType("generic", 0.0F));
        registry.register(GENERIC_KILL, new DamageType("genericKill", 0.0F));
        registry.register(MAGIC, new DamageType("magic", 0.0F));
        registry.register(INDIRECT_MAGIC, new DamageType("indirectMagic", 0.0F));
        registry.register(MOB_ATTACK, new DamageType("mob", 0.1F));
        registry.register(PLAYER_ATTACK, new DamageType("player", 0.1F));
        registry.register(EXPLOSION, new DamageType("explosion", 0.1F));
        registry.register(PLAYER_EXPLOSION, new DamageType("explosion.player", 0.1F));
        registry.register(FREEZE, new DamageType("freeze", 0.0F));
        Map<TagKey<DamageType>, List<Holder<DamageType>>> tags = new HashMap<>();
        tags.put(DamageTypeTags.IS_FALL, new ArrayList<>(List.of(registry.getHolderOrThrow(FALL))));
        tags.put(DamageTypeTags.IS_DROWNING, new ArrayList<>(List.of(registry.getHolderOrThrow(DROWN))));
        try {
            Enumeration<URL> roots = DamageTypes.class.getClassLoader().getResources("data");
            List<Path> packs = new ArrayList<>();
            while (roots.hasMoreElements()) {
                URI root = roots.nextElement().toURI();
                // Only folders on disk are read, so data packs inside jar files are skipped, while
                // the game reads packs in jars as well.
                if ("file".equals(root.getScheme())) {
                    packs.add(Path.of(root));
                }
            }
            for (Path data : packs) {
                forEachJson(data, "damage_type", (id, json) -> {
                    // A pack file cannot replace a type that is already registered, such as a
                    // vanilla one, whereas in the game a pack's file overrides it.
                    if (!registry.containsKey(id)) {
                        registry.register(ResourceKey.create(Registries.DAMAGE_TYPE, id),
                                new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat()));
                    }
                });
            }
            for (Path data : packs) {
                forEachJson(data, "tags/damage_type", (id, json) -> {
                    List<Holder<DamageType>> members = tags.computeIfAbsent(TagKey.create(Registries.DAMAGE_TYPE, id), t -> new ArrayList<>());
                    // Each value must be a plain string, so an object entry with an id and a
                    // required flag, which the game accepts, makes getAsString throw; an id that
                    // is not registered is dropped silently.
                    for (JsonElement value : json.getAsJsonArray("values")) {
                        if (!value.getAsString().startsWith("#")) {
                            registry.getHolder(ResourceLocation.parse(value.getAsString())).ifPresent(members::add);
                        }
                    }
                });
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Couldn't read the damage types", e);
        }
        registry.bindTags(tags);
        return registry;
    }

    /** Hands each data/&lt;namespace&gt;/&lt;folder&gt;/&lt;name&gt;.json of a data pack to the reader. */
    private static void forEachJson(Path data, String folder, BiConsumer<ResourceLocation, JsonObject> reader) throws IOException {
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path namespace : namespaces.toList()) {
                Path dir = namespace.resolve(folder);
                if (!Files.isDirectory(dir)) {
                    continue;
                }
                try (Stream<Path> files = Files.list(dir)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                        String name = file.getFileName().toString();
                        reader.accept(ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString(),
                                name.substring(0, name.length() - ".json".length())),
                                JsonParser.parseString(Files.readString(file)).getAsJsonObject());
                    }
                }
            }
        }
    }
}
