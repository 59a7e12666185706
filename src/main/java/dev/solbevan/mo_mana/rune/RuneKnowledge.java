/*
 * Holds one player's rune progress: understood rune ids, bound family ids, per-family stroke
 * progress, the families already hinted about wizards, a seed version and a dirty flag. Every
 * query goes through knowsRune, so the knowAllRunes setting overrides the stored set without
 * changing it. Binding is recorded by family id, so binding or unbinding any rune acts on its
 * whole family. Most mutators set dirty, and the owner clears it after saving. readNbt migrates
 * saves that lack a format marker, and ensureSeeded adds the configured starting runes once for
 * each seed-set version.
 */
package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * 已理解的符文集合 + 家系绑定 + 笔画推进进度, 按玩家持久化.
 * 绑定按家系根键记录. knowAllRunes 全知时家系恒已知, 但显式绑定/解锁仍记录.
 */
public class RuneKnowledge {
    /**
     * readNbt returns early when this compound is absent, leaving the current state untouched.
     */
    private static final String NBT_KEY = "MoManaRunes";
    /**
     * On read only the presence of an int "Format" is checked; its value is never compared.
     */
    private static final int FORMAT = 1;

    /**
     * Entries in bound are these family ids, never individual rune ids.
     */
    private static ResourceLocation familyKey(RuneDefinition rune) {
        return rune.manipulation().id();
    }

    public enum Unlock {
        UNLOCKED,
        ALREADY_KNOWN,
        MISSING_PREREQUISITE
    }

    /**
     * Rune ids in insertion order, which is also the order writeNbt saves them in.
     */
    private final Set<ResourceLocation> known = new LinkedHashSet<>();
    /**
     * 已绑定的家系 id(存档持久), 绑定登记在家系上.
     */
    private final Set<ResourceLocation> bound = new LinkedHashSet<>();
    private final Map<ResourceLocation, StrokeProgress> progress = new LinkedHashMap<>();
    private final Set<ResourceLocation> hintedWizards = new LinkedHashSet<>();

    /**
     * Value 0 means never seeded, 1 means an old save with the boolean "Seeded", and STARTING_SET
     * means current. Any value below STARTING_SET makes ensureSeeded apply the starting runes
     * again.
     */
    private int seededVersion;
    /**
     * A new instance starts dirty so that it is saved at least once.
     */
    private boolean dirty = true;

    // ——单个符文的已理解仍按符文判定——

    public boolean knowsRune(RuneDefinition rune) {
        // The config is read on every call, so turning knowAllRunes on or off takes effect at once
        // without touching known.
        if (MoManaConfig.get().progression.knowAllRunes) {
            return true;
        }
        return known.contains(rune.id());
    }

    /**
     * 单个符文是否已绑定(按家系, 符文不再逐个可绑).
     */
    public boolean isBound(RuneDefinition rune) {
        return bound.contains(familyKey(rune));
    }

    public boolean canUse(RuneDefinition rune) {
        return knowsRune(rune) && !isBound(rune);
    }

    // ——家系是否已知 = 家系内任一符文已理解——

    /**
     * 家系是否已知(任一符文已理解).
     */
    public boolean knowsFamily(ManaManipulation family) {
        // A family with no registered definitions is never known, even with knowAllRunes enabled.
        for (RuneDefinition rune : RuneDefinitionRegistry.family(family)) {
            if (knowsRune(rune)) {
                return true;
            }
        }
        return false;
    }

    public boolean isFamilyBound(ManaManipulation family) {
        return bound.contains(family.id());
    }

    /**
     * 绑定一个理解过的家系. 返回是否真的新增绑定.
     */
    public boolean bindFamily(ManaManipulation family) {
        // Returns false for an unknown family and for one that is already bound; in both cases
        // dirty is left unchanged.
        if (!knowsFamily(family)) {
            return false;
        }
        if (bound.add(family.id())) {
            dirty = true;
            return true;
        }
        return false;
    }

    /**
     * 按符文定位的便捷重载, 等价于绑其所属家系.
     */
    public boolean bindRune(RuneDefinition rune) {
        return bindFamily(rune.manipulation());
    }

    /**
     * 从家系上拿掉绑定. 返回是否真的拿掉.
     */
    public boolean unbindFamily(ManaManipulation family) {
        if (!bound.remove(family.id())) {
            return false;
        }
        dirty = true;
        return true;
    }

    public boolean unbindRune(RuneDefinition rune) {
        return unbindFamily(rune.manipulation());
    }

    public int boundCount() {
        return bound.size();
    }

    public Collection<ResourceLocation> boundIds() {
        // The unmodifiable wrapper is a live view, so later binds and unbinds show through it.
        return Collections.unmodifiableCollection(bound);
    }

    /**
     * 已理解且未绑定的符文, 按注册顺序.
     */
    public List<RuneDefinition> usableRunes() {
        List<RuneDefinition> result = new ArrayList<>();
        // The result follows the order of RuneDefinitionRegistry.all(), not the order in which
        // runes were learned.
        for (RuneDefinition rune : RuneDefinitionRegistry.all()) {
            if (canUse(rune)) {
                result.add(rune);
            }
        }
        return result;
    }

    /**
     * 已知但未绑定的家系数.
     */
    public int usableFamilyCount() {
        int count = 0;
        // Families are reached through the registry's terminal definitions, so a family is counted
        // once for each terminal it has.
        for (RuneDefinition rune : RuneDefinitionRegistry.terminals()) {
            ManaManipulation family = rune.manipulation();
            if (knowsFamily(family) && !isFamilyBound(family)) {
                count++;
            }
        }
        return count;
    }

    // ——逐笔领悟的前置(符文级)——

    public boolean canLearn(RuneDefinition rune) {
        // A rune with no requirement can always be learned. Because the check goes through
        // knowsRune, knowAllRunes lets every prerequisite pass.
        RuneDefinition before = rune.requires();
        return before == null || knowsRune(before);
    }

    public Unlock tryUnlock(RuneDefinition rune) {
        // This check reads the stored set rather than knowsRune. Under knowAllRunes a rune can
        // therefore still be added and reported as UNLOCKED.
        if (known.contains(rune.id())) {
            return Unlock.ALREADY_KNOWN;
        }
        if (!canLearn(rune)) {
            return Unlock.MISSING_PREREQUISITE;
        }
        known.add(rune.id());
        dirty = true;
        return Unlock.UNLOCKED;
    }

    public boolean unlockRune(RuneDefinition rune) {
        return tryUnlock(rune) == Unlock.UNLOCKED;
    }

    /**
     * Skips the prerequisite check entirely. It returns false only when the id was already stored.
     */
    public boolean unlockRuneUnchecked(RuneDefinition rune) {
        if (known.add(rune.id())) {
            dirty = true;
            return true;
        }
        return false;
    }

    public boolean lockRune(RuneDefinition rune) {
        // Locking a rune also removes every stroke after it along the successor chain. Example:
        // with A, B and C of one family known, locking A removes all three and returns true.
        boolean changed = known.remove(rune.id());
        RuneDefinition after = rune.successor();
        while (after != null) {
            changed |= known.remove(after.id());
            after = after.successor();
        }
        if (changed) {
            dirty = true;
        }
        // 家系内已无任一符文理解时才解除该家系的绑定.
        if (!knowsFamily(rune.manipulation())) {
            bound.remove(rune.manipulation().id());
        }
        return changed;
    }

    public void unlockAll() {
        // Adds every registered id and sets dirty even when nothing new was added.
        for (RuneDefinition rune : RuneDefinitionRegistry.all()) {
            known.add(rune.id());
        }
        dirty = true;
    }

    public void forgetAll() {
        // seededVersion is left as it is; the starting runes are applied straight away, so a reset
        // player keeps the configured start.
        known.clear();
        bound.clear();
        progress.clear();
        dirty = true;
        applyStartingRunes();
    }

    public List<RuneDefinition> knownRunes() {
        List<RuneDefinition> result = new ArrayList<>();
        for (RuneDefinition rune : RuneDefinitionRegistry.all()) {
            if (knowsRune(rune)) {
                result.add(rune);
            }
        }
        return result;
    }

    public Collection<ResourceLocation> knownIds() {
        // Only the stored ids; this does not reflect knowAllRunes.
        return Collections.unmodifiableCollection(known);
    }

    /**
     * 已理解的家系数(去重).
     */
    public int knownFamilyCount() {
        int count = 0;
        for (RuneDefinition rune : RuneDefinitionRegistry.terminals()) {
            if (knowsFamily(rune.manipulation())) {
                count++;
            }
        }
        return count;
    }

    /**
     * 终笔已理解的家系数.
     */
    public int completeFamilyCount() {
        int count = 0;
        for (RuneDefinition rune : RuneDefinitionRegistry.terminals()) {
            if (knowsRune(rune)) {
                count++;
            }
        }
        return count;
    }

    /**
     * 某家系从首笔起连续已理解的笔画数.
     */
    public int depthOf(ManaManipulation family) {
        int depth = 0;
        // Counts in the order family() returns and stops at the first unknown rune. Example: first
        // and third known but second not gives 1.
        for (RuneDefinition rune : RuneDefinitionRegistry.family(family)) {
            if (!knowsRune(rune)) {
                break;
            }
            depth++;
        }
        return depth;
    }

    /**
     * 家系的推进进度; 无记录时新建一份, 用于写入.
     */
    public StrokeProgress progress(ManaManipulation family) {
        // The created entry stays in the map, and writeNbt skips it while it is empty. Changing
        // the returned object does not set dirty; the caller has to call markDirty.
        return progress.computeIfAbsent(family.id(), key -> new StrokeProgress());
    }

    public boolean hasHintedWizards(ManaManipulation family) {
        return hintedWizards.contains(family.id());
    }

    public void markHintedWizards(ManaManipulation family) {
        hintedWizards.add(family.id());
    }

    /**
     * 家系进度的只读视图, 不产生副作用.
     */
    public StrokeProgress progressOrEmpty(ManaManipulation family) {
        // An existing entry is returned as the stored object itself. A missing one yields a new
        // object that is not put in the map, so writes to it are lost.
        StrokeProgress existing = progress.get(family.id());
        return existing != null ? existing : new StrokeProgress();
    }

    /**
     * Raising this value makes ensureSeeded apply the starting runes once more for every player
     * whose saved version is lower.
     */
    private static final int STARTING_SET = 2;

    public void ensureSeeded() {
        // Example: an old save with "Seeded" true reads as 1, which is below 2. The starting runes
        // are then added on top of the existing known ids.
        if (seededVersion >= STARTING_SET) return;
        seededVersion = STARTING_SET;
        applyStartingRunes();
    }

    private void applyStartingRunes() {
        MoManaConfig.Progression cfg = MoManaConfig.get().progression;
        List<String> configured = cfg.startingRunes;
        // Configured paths pass through entryFor, so terminal or legacy names become their
        // family's entry definition and unresolved paths are skipped. Runes are added directly,
        // bypassing prerequisites.
        if (cfg.startWithAllRunes) {
            unlockAll();
        } else {
            for (String path : configured) {
                RuneDefinition rune = RuneDefinitions.entryFor(path);
                if (rune != null) {
                    known.add(rune.id());
                }
            }
        }
        dirty = true;
    }

    public void copyFrom(RuneKnowledge other) {
        known.clear();
        known.addAll(other.known);
        bound.clear();
        bound.addAll(other.bound);
        progress.clear();
        // Each entry is copied into a new StrokeProgress, so the two instances never share
        // progress objects.
        for (Map.Entry<ResourceLocation, StrokeProgress> entry : other.progress.entrySet()) {
            StrokeProgress copy = new StrokeProgress();
            copy.copyFrom(entry.getValue());
            progress.put(entry.getKey(), copy);
        }
        seededVersion = other.seededVersion;
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        this.dirty = false;
    }

    public void markDirty() {
        this.dirty = true;
    }

    /**
     * Writes Format, Known, Bound, non-empty Progress entries and SeedVersion, replacing any
     * earlier compound under NBT_KEY. It does not clear dirty.
     */
    public void writeNbt(CompoundTag root) {
        CompoundTag nbt = new CompoundTag();
        nbt.putInt("Format", FORMAT);

        ListTag list = new ListTag();
        for (ResourceLocation id : known) {
            list.add(StringTag.valueOf(id.toString()));
        }
        nbt.put("Known", list);

        ListTag boundList = new ListTag();
        for (ResourceLocation id : bound) {
            boundList.add(StringTag.valueOf(id.toString()));
        }
        nbt.put("Bound", boundList);

        CompoundTag progressNbt = new CompoundTag();
        for (Map.Entry<ResourceLocation, StrokeProgress> entry : progress.entrySet()) {
            if (entry.getValue().isEmpty()) continue;
            CompoundTag one = new CompoundTag();
            entry.getValue().write(one);
            progressNbt.put(entry.getKey().toString(), one);
        }
        nbt.put("Progress", progressNbt);

        nbt.putInt("SeedVersion", seededVersion);
        root.put(NBT_KEY, nbt);
    }

    public void readNbt(CompoundTag root) {
        if (!root.contains(NBT_KEY, Tag.TAG_COMPOUND)) {
            return;
        }
        CompoundTag nbt = root.getCompound(NBT_KEY);

        // 无 Format 的旧存档: 符文 id 逐个迁移到定义, 再收敛到所属家系的首笔.
        boolean legacy = !nbt.contains("Format", Tag.TAG_INT);
        known.clear();
        ListTag list = nbt.getList("Known", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            ResourceLocation id = ResourceLocation.tryParse(list.getString(i));
            if (id == null) continue;
            // migrateLegacy sends an old name to its family's C definition; for legacy saves it is
            // then collapsed to the family's entry, so "inferno" becomes the first ignite stroke.
            // Ids that match neither a current nor a legacy definition are dropped.
            RuneDefinition rune = RuneDefinitions.migrateLegacy(id);
            if (rune == null) continue;
            if (legacy) {
                rune = RuneDefinitionRegistry.entry(rune.manipulation());
            }
            // entry can be null for a manipulation with no entry definition, and such ids are
            // skipped.
            if (rune != null) {
                known.add(rune.id());
            }
        }

        // 只载入已知家系的绑定, 按家系根键记录; 迁移不到定义的 id 丢弃.
        bound.clear();
        // Known has to be loaded first, because each binding is kept only if knowsFamily already
        // finds that family known.
        ListTag boundList = nbt.getList("Bound", Tag.TAG_STRING);
        for (int i = 0; i < boundList.size(); i++) {
            ResourceLocation id = ResourceLocation.tryParse(boundList.getString(i));
            if (id == null) continue;
            RuneDefinition rune = RuneDefinitions.migrateLegacy(id);
            if (rune != null && knowsFamily(rune.manipulation())) {
                bound.add(rune.manipulation().id());
            }
        }

        progress.clear();
        CompoundTag progressNbt = nbt.getCompound("Progress");
        // Keys that fail to parse are skipped; their counter values are clamped by
        // StrokeProgress.read.
        for (String key : progressNbt.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            if (id == null) continue;
            StrokeProgress one = new StrokeProgress();
            one.read(progressNbt.getCompound(key));
            progress.put(id, one);
        }

        // A save without "SeedVersion" reads as 1 if its old boolean "Seeded" is true, otherwise
        // 0; both are below STARTING_SET.
        seededVersion = nbt.contains("SeedVersion", Tag.TAG_INT) ? nbt.getInt("SeedVersion")
                : nbt.getBoolean("Seeded") ? 1 : 0;
        dirty = true;
    }
}
