/*
 * Defines a conjured dripstone spike block whose state holds HANGING and a TIER from 1 to 3,
 * defaulting to upright tier 1. Its outline and collision shape are the same centred box whatever
 * the state. On the server, a non-spectator living entity inside gets a Condense affliction scaled
 * by tier, and is damaged periodically while moving downward faster than a threshold. When a
 * falling copy breaks after landing, it plays the dripstone landing sound and fires a Condense
 * strike at the block's base centre.
 */
package dev.solbevan.mo_mana.block;

import com.mojang.serialization.MapCodec;

import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellFx;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Fallable;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Conjured dripstone spike at three tiers, upright or hanging. It afflicts entities inside it with
 * Condense and, being {@code Fallable}, shatters with a Condense strike when it lands after falling.
 */
public final class ConjuredDripstoneBlock extends Block implements Fallable {

    /**
     * Part of the state definition; the shape and effects in this class do not depend on it.
     */
    public static final BooleanProperty HANGING = BooleanProperty.create("hanging");
    /**
     * Range 1 to 3 drives the affliction strength and impale damage in entityInside and the strike
     * tier on landing.
     */
    public static final IntegerProperty TIER = IntegerProperty.create("tier", 1, 3);

    /** Shared spike silhouette, symmetric so upright and inverted read identically. */
    private static final VoxelShape SPIKE = Block.box(3, 0, 3, 13, 16, 13);

    /** Fall speed above which landing on a spike counts as an impalement. */
    private static final double IMPALE_SPEED = 0.35D;

    public ConjuredDripstoneBlock(BlockBehaviour.Properties settings) {
        super(settings);
        // Valid only because createBlockStateDefinition adds both properties, since setting a
        // property the state lacks throws.
        registerDefaultState(stateDefinition.any()
                .setValue(HANGING, false)
                .setValue(TIER, 1));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        // simpleCodec rebuilds the block from its Properties through the constructor above.
        return simpleCodec(ConjuredDripstoneBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HANGING, TIER);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        // Covers pixels 3 to 13 on X and Z and the full height, so the spike is 10/16 wide and
        // centred in its cell.
        return SPIKE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return SPIKE;
    }

    /** Landing is a crystal shattering: the tip releases a condense strike. */
    @Override
    public void onBrokenAfterFall(Level world, BlockPos pos, FallingBlockEntity falling) {
        // The client returns early, so the sound and strike happen only on the server.
        if (!(world instanceof ServerLevel server)) {
            return;
        }
        // The pitch varies randomly between 0.85 and 1.15.
        server.playSound(null, pos, SoundEvents.POINTED_DRIPSTONE_LAND, SoundSource.BLOCKS,
                1.0F, 0.85F + server.random.nextFloat() * 0.3F);
        // Maps state tier 1 to 3 onto strike tier 0 to 2, with 1 as the fallback when the state
        // lacks TIER; for example, a landed tier-3 spike strikes at tier 2.
        int tier = falling.getBlockState().hasProperty(TIER)
                ? falling.getBlockState().getValue(TIER) - 1 : 1;
        // The strike is centred on the block column at the block's bottom face, with Y not offset.
        SpellFx.strike(server, ManaManipulations.CONDENSE,
                new Vec3(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D), tier);
    }

    /** Living entities inside are afflicted with condense; falling onto a spike impales. */
    @Override
    protected void entityInside(BlockState state, Level world, BlockPos pos, Entity entity) {
        // Returns early for client worlds, spectators and non-living entities, so only living
        // entities on the server are affected.
        if (!(world instanceof ServerLevel server) || entity.isSpectator() || !(entity instanceof LivingEntity)) {
            return;
        }
        int tier = state.getValue(TIER);
        // A duration argument of 20 + 8 * tier gives 28, 36 or 44 for tiers 1 to 3, and the level
        // argument is tier - 1, so 0 to 2.
        ManaAfflictions.apply(entity, ManaManipulations.CONDENSE.id(), 20 + 8 * tier, tier - 1);

        // The vertical velocity is negated, so a positive value means the entity is falling.
        double downspeed = -entity.getDeltaMovement().y;
        // The tickCount check allows at most one hit every ten of the entity's ticks while it
        // keeps falling through the spike.
        if (downspeed > IMPALE_SPEED && entity.tickCount % 10 == 0) {
            // With no attacker, damage is (0.4 + 0.35 * tier) times the speed ratio, capped at 3.
            // For example, tier 2 at a downspeed of 0.7 gives a ratio of 2, so 1.1 * 2 = 2.2; a
            // downspeed of 1.4 or more hits the cap of 3.3.
            SpellEffects.damage(entity, ModDamageTypes.source(server, ModDamageTypes.CONDENSE, null),
                    (0.4D + 0.35D * tier) * Math.min(3.0D, downspeed / IMPALE_SPEED));
        }
    }
}
