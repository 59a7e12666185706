// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.state.BlockBehaviour (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.level.block.state;

import java.util.function.Function;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final BlockBehaviour.Properties properties;
    protected final boolean hasCollision;

    public BlockBehaviour(BlockBehaviour.Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
    }

    protected abstract MapCodec<? extends Block> codec();

    /** A codec making the block from default properties (the stand-in saves no block properties). */
    protected static <B extends Block> MapCodec<B> simpleCodec(Function<BlockBehaviour.Properties, B> factory) {
        return MapCodec.unit(() -> factory.apply(Properties.of()));
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Minecraft asks the state for its shape with an empty collision context here, while this
        // stub passes the caller's context straight on to getShape.
        return hasCollision ? getShape(state, level, pos, context) : Shapes.empty();
    }

    /** Called for an entity standing inside the block; nothing by default. */
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
    }

    /** The flags a block is made with. */
    public static class Properties {
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean replaceable;
        boolean isAir;
        boolean liquid;
        float destroyTime;
        float explosionResistance;
        boolean dropsNothing;

        public static Properties of() { return new Properties(); }

        public Properties noCollission() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties strength(float strength) {
            this.destroyTime = strength;
            this.explosionResistance = strength;
            return this;
        }

        public Properties noLootTable() {
            this.dropsNothing = true;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }
    }
}
