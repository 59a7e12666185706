package dev.solbevan.mo_mana.item;

import dev.solbevan.mo_mana.network.MoManaNetworking;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * One player's tattoos: how many of each type, and whether others see them glow. On the server the
 * capacity is earned from rune knowledge; on the client it is the last synced value.
 */
public final class TattooData {
    private final int[] counts = new int[TattooType.values().length];
    private boolean hidden;
    /** Modifiers and the client copy need refreshing. */
    private boolean dirty = true;
    private int syncedCapacity;
    /** The saved ledger this belongs to; null on the client. */
    private final @Nullable SavedData ledger;
    private @Nullable Player player;

    TattooData(@Nullable SavedData ledger) {
        this.ledger = ledger;
    }

    /** The live player object; it changes on respawn. */
    void bind(Player player) {
        this.player = player;
    }

    public int count(TattooType type) {
        return counts[type.ordinal()];
    }

    /** What the worn tattoos of this type add together. */
    public double total(TattooType type) {
        return count(type) * type.perTattoo();
    }

    /** Whether one more of this type stays within its maximum. */
    public boolean canTake(TattooType type) {
        return total(type) + type.perTattoo() <= type.maximum() + 1.0E-9;
    }

    /** Capacity taken: one per tattoo. */
    public int used() {
        int used = 0;
        for (int count : counts) used += count;
        return used;
    }

    public int capacity() {
        return player instanceof ServerPlayer server ? TattooCapacity.earnedBy(server) : syncedCapacity;
    }

    public void add(TattooType type) {
        counts[type.ordinal()]++;
        changed();
    }

    /** False when the player has none of this type. */
    public boolean remove(TattooType type) {
        if (counts[type.ordinal()] <= 0) return false;
        counts[type.ordinal()]--;
        changed();
        return true;
    }

    public void clear() {
        Arrays.fill(counts, 0);
        changed();
    }

    public boolean isHidden() {
        return hidden;
    }

    /** Saved at once; the caller tells the other players. */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        if (ledger != null) ledger.setDirty();
    }

    /** Whether other players see the tattoos glow: some are worn and they are not hidden. */
    public boolean glowVisible() {
        return !hidden && used() > 0;
    }

    /** The counts in {@link TattooType} order, as the client receives them. */
    public List<Integer> countsInOrder() {
        List<Integer> list = new ArrayList<>(counts.length);
        for (int count : counts) list.add(count);
        return list;
    }

    /** Client side: take the server's counts and capacity. */
    public void acceptSync(List<Integer> synced, int capacity) {
        for (int i = 0; i < counts.length; i++) counts[i] = i < synced.size() ? synced.get(i) : 0;
        this.syncedCapacity = capacity;
    }

    /** Asks for the modifiers and the client copy to be refreshed, e.g. after capacity changed. */
    public void markDirty() {
        dirty = true;
    }

    private void changed() {
        dirty = true;
        if (ledger != null) ledger.setDirty();
    }

    /** Server side: re-apply the attribute modifiers, sync the owner and tell everyone about the glow. */
    public void applyIfDirty() {
        if (!dirty || !(player instanceof ServerPlayer server)) return;
        dirty = false;
        for (TattooType type : TattooType.values()) {
            Holder<Attribute> attribute = type.attribute();
            AttributeInstance instance = attribute == null ? null : server.getAttribute(attribute);
            if (instance == null) continue;
            instance.removeModifier(type.modifierId());
            if (count(type) > 0) {
                instance.addTransientModifier(new AttributeModifier(type.modifierId(), total(type), type.operation()));
            }
        }
        MoManaNetworking.syncTattoos(server);
        MoManaNetworking.broadcastTattooGlow(server);
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Hidden", hidden);
        CompoundTag byType = new CompoundTag();
        for (TattooType type : TattooType.values()) {
            if (count(type) > 0) byType.putInt(type.name(), count(type));
        }
        tag.put("Counts", byType);
        return tag;
    }

    void load(CompoundTag tag) {
        hidden = tag.getBoolean("Hidden");
        CompoundTag byType = tag.getCompound("Counts");
        for (TattooType type : TattooType.values()) counts[type.ordinal()] = byType.getInt(type.name());
    }
}
