package dev.solbevan.mo_mana.block;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The mod's block registrations. */
public final class ModBlocks {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create("mo_mana", Registries.BLOCK);

    /** The conjured dripstone spike; it has no item and drops nothing. */
    public static final RegistrySupplier<Block> DRIPSTONE = BLOCKS.register(MoMana.id("conjured_dripstone"),
            () -> new ConjuredDripstoneBlock(BlockBehaviour.Properties.of()
                    .strength(1.5F)
                    .noOcclusion()
                    .noLootTable()));

    private ModBlocks() {
    }

    public static void register() {
        BLOCKS.register();
    }

    /** The block a structure of the family raises at {@code tier}: every family raises upright spikes. */
    public static BlockState state(ResourceLocation manipulationId, ManipulationTier tier) {
        return DRIPSTONE.get().defaultBlockState().setValue(ConjuredDripstoneBlock.TIER, tier.ordinal() + 1);
    }
}
