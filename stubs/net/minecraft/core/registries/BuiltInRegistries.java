// Stand-in for Minecraft 1.21.1 net.minecraft.core.registries.BuiltInRegistries (host program, not its code): only the registries mo_mana uses.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;

/** The built-in registries, each also registered in {@link #REGISTRY} under its key. */
public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(ResourceKey.createRegistryKey(Registries.ROOT_REGISTRY_NAME));

    public static final Registry<ArmorMaterial> ARMOR_MATERIAL = create(Registries.ARMOR_MATERIAL);
    public static final Registry<Attribute> ATTRIBUTE = create(Registries.ATTRIBUTE);
    public static final Registry<Block> BLOCK = create(Registries.BLOCK);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE);
    public static final Registry<Item> ITEM = create(Registries.ITEM);
    public static final Registry<MobEffect> MOB_EFFECT = create(Registries.MOB_EFFECT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = create(Registries.PARTICLE_TYPE);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = create(Registries.RECIPE_SERIALIZER);
    public static final Registry<SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT);

    private BuiltInRegistries() {}

    /**
     * Every registry here is a plain MappedRegistry, but Minecraft makes BLOCK and ITEM default to
     * air and ENTITY_TYPE to pig, so there a lookup of an unknown id gives that entry.
     */
    private static <T> Registry<T> create(ResourceKey<Registry<T>> key) {
        return Registry.register(REGISTRY, key.location(), new MappedRegistry<>(key));
    }
}
