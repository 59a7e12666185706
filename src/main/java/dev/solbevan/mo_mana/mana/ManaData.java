package dev.solbevan.mo_mana.mana;

import java.util.Arrays;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

/**
 * One entity's mana pool. The limits come from the entity's {@link ManaAttributes} (their defaults
 * when the entity lacks one); only the current amount and the infinite flag are its own. The pool
 * may be spent below zero down to the debt limit.
 */
public final class ManaData {
    private static final String TAG = "MoManaData";

    private final LivingEntity entity;
    private double currentMana;
    private boolean infiniteMana;
    private boolean dirty = true;
    /** The limits as last sent: a change to any of them is sent too, even at a full pool. */
    private double[] syncedLimits;

    public ManaData(LivingEntity entity) {
        this.entity = entity;
        this.currentMana = getMaxMana();
    }

    private double attribute(Holder<Attribute> attribute) {
        AttributeInstance instance = entity.getAttribute(attribute);
        return instance != null ? instance.getValue() : attribute.value().getDefaultValue();
    }

    public double getCurrentMana() {
        return currentMana;
    }

    public void setCurrentMana(double mana) {
        currentMana = mana;
        dirty = true;
    }

    public double getMaxMana() {
        return attribute(ManaAttributes.maxMana());
    }

    public double getRegenPerSecond() {
        return attribute(ManaAttributes.manaRegen());
    }

    public double getMaxManaDebt() {
        return attribute(ManaAttributes.maxManaDebt());
    }

    public double getManaEfficiency() {
        return attribute(ManaAttributes.manaEfficiency());
    }

    public double getCatastropheResistance() {
        return attribute(ManaAttributes.catastropheResistance());
    }

    /** How far the pool is below zero. */
    public double getManaDebt() {
        return Math.max(0.0, -currentMana);
    }

    /** Debt in multiples of max mana; 0 without a pool. */
    public double getDebtSeverity() {
        double max = getMaxMana();
        return max > 0.0 ? getManaDebt() / max : 0.0;
    }

    /** The most one cast may take: down to the debt limit, or without limit on infinite mana. */
    public double getMaximumCastableMana() {
        if (infiniteMana) return Double.POSITIVE_INFINITY;
        return Math.max(0.0, currentMana + getMaxManaDebt());
    }

    /** Takes {@code amount} from the pool, into debt if need be; infinite mana spends nothing. */
    public void spend(double amount) {
        if (infiniteMana) return;
        currentMana -= amount;
        dirty = true;
    }

    /** Adds to the pool up to its maximum; a negative amount drains it. */
    public void addMana(double amount) {
        currentMana = Math.min(getMaxMana(), currentMana + amount);
        dirty = true;
    }

    public boolean isInfiniteMana() {
        return infiniteMana;
    }

    public void setInfiniteMana(boolean infinite) {
        infiniteMana = infinite;
        dirty = true;
    }

    /** One server tick: regenerates unless paused, keeps the pool within its maximum, refills infinite mana. */
    public void tick(boolean regenPaused) {
        double max = getMaxMana();
        double next = currentMana;
        if (infiniteMana || next > max) {
            next = max;
        } else if (!regenPaused && next < max) {
            next = Math.min(max, next + getRegenPerSecond() / 20.0);
        }
        if (next != currentMana) {
            currentMana = next;
            dirty = true;
        }
    }

    public boolean isDirty() {
        return dirty || !Arrays.equals(limits(), syncedLimits);
    }

    public void markDirty() {
        dirty = true;
    }

    public void clearDirty() {
        dirty = false;
        syncedLimits = limits();
    }

    private double[] limits() {
        return new double[] {getMaxMana(), getMaxManaDebt(), getRegenPerSecond(), getManaEfficiency()};
    }

    public void copyFrom(ManaData other) {
        currentMana = other.currentMana;
        infiniteMana = other.infiniteMana;
        dirty = true;
    }

    /** Death clears any debt and leaves a full pool. */
    public void onDeath() {
        currentMana = getMaxMana();
        dirty = true;
    }

    public void writeNbt(CompoundTag nbt) {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("Current", currentMana);
        tag.putBoolean("Infinite", infiniteMana);
        nbt.put(TAG, tag);
    }

    public void readNbt(CompoundTag nbt) {
        if (!nbt.contains(TAG, Tag.TAG_COMPOUND)) return;
        CompoundTag tag = nbt.getCompound(TAG);
        currentMana = tag.getDouble("Current");
        infiniteMana = tag.getBoolean("Infinite");
        dirty = true;
    }
}
