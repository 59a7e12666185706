package dev.solbevan.mo_mana.runespell;

import dev.solbevan.mo_mana.casting.SpellContext;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * One live Rune Spell — either laid upon the ground or following its host.
 * <p>
 * It carries the {@link #kind()} it was drawn as, the {@link #context} of the cast that
 * placed it (so fields and finales happen at that spell's strength), its following time
 * and lifespan, the bubble's {@link #radius()}, and whether the rune's Practice has yet
 * been credited.
 */
public final class RuneSpell {

    private final int id;
    private final RuneKind kind;
    private final ResourceLocation rune;
    private final UUID owner;
    private final long placedTick;
    private final int lifetimeTicks;
    private final int followTicks;
    private final double radius;

    private Vec3 center;
    private int hostId;

    /** The cast that placed the rune — drives fields and finales. */
    @Nullable
    final SpellContext context;

    /** Whether the rune's Practice has been credited yet. */
    boolean practiced;
    /** Whether the rune has already ended (guards against dispatching its finale twice). */
    boolean ended;

    /** Subjects already lifted by this rune — an updraft lofts each only once. */
    final Set<UUID> launched = new HashSet<>();

    /**
     * hostId is -1 for a planted rune. Both lifetime and follow time count from placedTick.
     */
    public RuneSpell(int id, RuneKind kind, ResourceLocation rune, UUID owner, Vec3 center, int hostId,
                     long placedTick, int lifetimeTicks, int followTicks, double radius,
                     @Nullable SpellContext context) {
        this.id = id;
        this.kind = kind;
        this.rune = rune;
        this.owner = owner;
        this.center = center;
        this.hostId = hostId;
        this.placedTick = placedTick;
        this.lifetimeTicks = lifetimeTicks;
        this.followTicks = followTicks;
        this.radius = radius;
        this.context = context;
    }

    public int id() {
        return id;
    }

    public RuneKind kind() {
        return kind;
    }

    public ResourceLocation rune() {
        return rune;
    }

    /** The caster's UUID. */
    public UUID owner() {
        return owner;
    }

    public Vec3 center() {
        return center;
    }

    void moveTo(Vec3 center) {
        this.center = center;
    }

    /** The entity currently followed, or -1 when planted. */
    public int hostId() {
        return hostId;
    }

    void detach() {
        this.hostId = -1;
    }

    public long placedTick() {
        return placedTick;
    }

    public int lifetimeTicks() {
        return lifetimeTicks;
    }

    public int followTicks() {
        return followTicks;
    }

    /**
     * A rune placed at tick 1000 with a lifetime of 200 ends at tick 1200.
     */
    public long endTick() {
        return placedTick + lifetimeTicks;
    }

    public double radius() {
        return radius;
    }

    /** Ticks since placement — the pulse cadences of a field count from here. */
    public int age(long now) {
        // This is 0 on the placement tick. Cadences such as age % n == 0 therefore fire on that
        // first tick.
        return (int) (now - placedTick);
    }

    /** Whether the rune is still riding its host at {@code now}. */
    public boolean following(long now) {
        // Needs both a host and the follow window. Placed at 1000 with 40 follow ticks, it follows
        // through tick 1039. After detach it never follows again.
        return hostId >= 0 && now < placedTick + followTicks;
    }

    /** Whether {@code body}'s feet sit within the rune's bubble. */
    public boolean contains(Entity body) {
        return contains(body.position());
    }

    /**
     * Whether a body's feet stand within the bubble — a column of the bubble's own radius,
     * from half a block below the center up to the kind's {@link RuneKind#reach() reach}
     * above it.
     */
    public boolean contains(Vec3 feet) {
        // The vertical band runs from -0.5 to reach, inclusive. With center y 64 and reach 3, feet
        // from 63.5 to 67 qualify.
        double dy = feet.y - center.y;
        if (dy < -0.5 || dy > kind.reach()) {
            return false;
        }
        double dx = feet.x - center.x;
        double dz = feet.z - center.z;
        // Squared distances are compared without a square root. The footprint is a circle, so the
        // corners of a square search box fall outside.
        return dx * dx + dz * dz <= radius * radius;
    }

    /**
     * Whether {@code body} is on the owner's side: the owner, or a tamed entity owned by
     * the owner. Allies are judged separately.
     */
    public boolean isOwnersSide(Entity body) {
        if (body.getUUID().equals(owner)) {
            return true;
        }
        // An untamed entity has no owner UUID, and owner.equals then yields false.
        return body instanceof OwnableEntity tame && owner.equals(tame.getOwnerUUID());
    }
}
