// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.Level (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A level: the block states set in it (air everywhere else), its entities by id and UUID, its game
 * time and its random. Sounds and particles do nothing; time moves only when a subclass moves
 * {@link #gameTime}.
 */
public abstract class Level implements LevelAccessor {
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    /** Stand-in: the game time, advanced by the ticking subclass. */
    protected long gameTime;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private DamageSources damageSources;

    protected Level(boolean isClientSide) { this.isClientSide = isClientSide; }

    public boolean isClientSide() { return isClientSide; }

    public long getGameTime() { return gameTime; }

    public RandomSource getRandom() { return random; }

    @Nullable
    public MinecraftServer getServer() { return null; }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources();
        return damageSources;
    }

    // ===== Blocks =====

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Unlike the game, the flags are ignored, no neighbours or listeners are told, and
        // positions outside the build height are stored rather than refused.
        if (getBlockState(pos) == state) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos.immutable(), state);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3 | (isMoving ? 64 : 0)); }

    /**
     * The game takes these bounds from the level's dimension; here they are fixed at the
     * overworld's.
     */
    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < -64 || pos.getY() >= 320; }

    // ===== Entities =====

    public boolean addFreshEntity(Entity entity) {
        // Unlike the server level, which refuses an entity whose UUID is already present, this
        // stores it anyway and always returns true.
        entitiesById.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        return true;
    }

    @Nullable
    public Entity getEntity(int id) {
        Entity entity = entitiesById.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        Entity entity = entitiesByUuid.get(uuid);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    /** Stand-in: the entities in the level, removed ones dropped, as a copy safe to tick over. */
    public List<Entity> getAllEntities() {
        entitiesById.values().removeIf(Entity::isRemoved);
        entitiesByUuid.values().removeIf(Entity::isRemoved);
        return new ArrayList<>(entitiesById.values());
    }

    /** Stand-in: one entity's tick and its riders' after it, as both sides' levels run them. */
    protected void tickNonPassenger(Entity entity) {
        entity.setOldPosAndRot();
        entity.tickCount++;
        entity.tick();
        for (Entity passenger : entity.getPassengers()) {
            tickPassenger(entity, passenger);
        }
    }

    private void tickPassenger(Entity vehicle, Entity passenger) {
        if (passenger.isRemoved() || passenger.getVehicle() != vehicle) {
            passenger.stopRiding();
            return;
        }
        passenger.setOldPosAndRot();
        passenger.tickCount++;
        passenger.rideTick();
        for (Entity rider : passenger.getPassengers()) {
            tickPassenger(passenger, rider);
        }
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entitiesById.values()) {
            // Unlike the game, which also offers each ender dragon's body parts to the predicate,
            // only the level's own entities are tested.
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getEntities(null, box, type::isInstance)) {
            T typed = type.cast(entity);
            if (predicate.test(typed)) found.add(typed);
        }
        return found;
    }

    @Nullable
    public <T extends LivingEntity> T getNearestEntity(Class<? extends T> type, TargetingConditions conditions,
                                                       @Nullable LivingEntity source, double x, double y, double z, AABB box) {
        T nearest = null;
        double best = Double.MAX_VALUE;
        for (T candidate : getEntitiesOfClass(type, box, e -> true)) {
            double distance = candidate.distanceToSqr(x, y, z);
            if (distance < best && conditions.test(source, candidate)) {
                best = distance;
                nearest = candidate;
            }
        }
        return nearest;
    }

    // ===== Sounds, particles, explosions =====

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void addParticle(ParticleOptions particle, boolean alwaysShow, double x, double y, double z, double dx, double dy, double dz) {
    }

    public Explosion explode(@Nullable Entity source, @Nullable DamageSource damageSource, @Nullable ExplosionDamageCalculator calculator,
                             double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction,
                             ParticleOptions small, ParticleOptions large, Holder<SoundEvent> sound) {
        Explosion.BlockInteraction blockInteraction = switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            // The game chooses these from game rules, so MOB can keep blocks and each may destroy
            // with or without decay; here the mapping is fixed.
            case BLOCK, MOB -> Explosion.BlockInteraction.DESTROY_WITH_DECAY;
            case TNT -> Explosion.BlockInteraction.DESTROY;
            case TRIGGER -> Explosion.BlockInteraction.TRIGGER_BLOCK;
        };
        Explosion explosion = new Explosion(this, source, damageSource, calculator, x, y, z, radius, fire, blockInteraction, small, large, sound);
        explosion.explode();
        return explosion;
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }
}
