// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.ClipContext (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jetbrains.annotations.Nullable;

/** A ray for {@link BlockGetter#clip}. The stand-in world has no fluids, so the fluid mode changes nothing. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final ClipContext.Block block;
    private final ClipContext.Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, ClipContext.Block block, ClipContext.Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public ClipContext(Vec3 from, Vec3 to, ClipContext.Block block, ClipContext.Fluid fluid, CollisionContext collisionContext) {
        this(from, to, block, fluid, (Entity) null);
    }

    public Vec3 getFrom() { return from; }

    public Vec3 getTo() { return to; }

    /** Collider rays stop at blocks with collision; the others at any block but air. */
    boolean stopsAt(BlockState state) {
        return block == Block.COLLIDER || block == Block.FALLBACK_COLLIDER ? state.blocksMotion() : !state.isAir();
    }

    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLBACK_COLLIDER }

    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }
}
