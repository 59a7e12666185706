/*
 * Keeps blocks placed for a limited time in each server level and removes them once their
 * game-time deadline passes, saving the pending list with the level. A caller gets a Structure
 * from newStructure, fills it through place, then hands it over with commit. Only committed
 * structures are tracked, so this manager never removes the blocks of a structure that was never
 * committed. After each level tick, tick crumbles the structures whose deadline has come and drops
 * them from the list.
 */
package dev.solbevan.mo_mana.world;

import dev.architectury.event.events.common.TickEvent;
import dev.solbevan.mo_mana.block.ModBlocks;
import dev.solbevan.mo_mana.spell.SpellFx;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Blocks conjured for a while. A structure is placed block by block, committed, and crumbles when
 * its time is up. Kept with the level, so a structure still crumbles after a restart.
 */
public final class ConjuredStructureManager extends SavedData {
    /**
     * Builds an empty manager when the level has no saved entry yet, or rebuilds one through load;
     * no data fixer type is given.
     */
    private static final SavedData.Factory<ConjuredStructureManager> FACTORY =
            new SavedData.Factory<>(ConjuredStructureManager::new, ConjuredStructureManager::load, null);

    /**
     * Committed structures still waiting to crumble, and the only state that save writes.
     */
    private final List<Structure> structures = new ArrayList<>();

    /** One conjuring: who made it, of which family, the game tick it crumbles at, and its blocks. */
    public static final class Structure {
        @Nullable
        private final UUID owner;
        private final ResourceLocation manipulation;
        /**
         * An absolute game tick rather than a duration, so a saved value still holds after a
         * reload.
         */
        private final long expiresAt;
        private final List<BlockPos> blocks = new ArrayList<>();

        private Structure(@Nullable UUID owner, ResourceLocation manipulation, long expiresAt) {
            this.owner = owner;
            this.manipulation = manipulation;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * There is one manager per level, taken from the level's data storage or created there under a
     * fixed key, so each dimension keeps its own list.
     */
    public static ConjuredStructureManager get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, "mo_mana_conjured_structures");
    }

    public static void registerTickHook() {
        TickEvent.SERVER_LEVEL_POST.register(level -> get(level).tick(level));
    }

    /**
     * The structure starts detached and is neither listed nor saved until commit. At game time
     * 1000 with a ttl of 60, it expires at 1060.
     */
    public Structure newStructure(ServerLevel level, @Nullable UUID owner, ResourceLocation manipulationId, int ttlTicks) {
        return new Structure(owner, manipulationId, level.getGameTime() + ttlTicks);
    }

    public void place(ServerLevel level, Structure structure, BlockPos pos, BlockState state) {
        // A position is recorded only when setBlockAndUpdate reports a change, so the crumble step
        // never touches a spot this placement left alone.
        if (level.setBlockAndUpdate(pos, state)) {
            // Stores an immutable copy, because a caller may pass a mutable position that it keeps
            // changing.
            structure.blocks.add(pos.immutable());
        }
    }

    /** Hands the placed structure over to be crumbled when it expires. */
    public void commit(ServerLevel level, Structure structure) {
        // An empty structure has nothing to crumble, so it is dropped instead of being saved.
        if (!structure.blocks.isEmpty()) {
            structures.add(structure);
            setDirty();
        }
    }

    private void tick(ServerLevel level) {
        long now = level.getGameTime();
        // The && short-circuits, so crumble runs only on expired structures, and since crumble
        // always returns true, each one is removed once crumbled. With expiresAt 1060, a structure
        // stays at tick 1059 and crumbles at 1060. The data is marked dirty only when something
        // was removed.
        if (structures.removeIf(structure -> now >= structure.expiresAt && crumble(level, structure))) {
            setDirty();
        }
    }

    /** Only conjured blocks crumble; whatever has replaced one stays. */
    private static boolean crumble(ServerLevel level, Structure structure) {
        for (BlockPos pos : structure.blocks) {
            BlockState state = level.getBlockState(pos);
            // Only the conjured dripstone block is checked for, whatever manipulation the
            // structure records.
            if (state.is(ModBlocks.DRIPSTONE.get())) {
                level.removeBlock(pos, false);
                SpellFx.crumble(level, pos, state);
            }
        }
        return true;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Structure structure : structures) {
            CompoundTag entry = new CompoundTag();
            // The Owner key is left out for an ownerless structure, and load reads a missing key
            // back as null.
            if (structure.owner != null) {
                entry.putUUID("Owner", structure.owner);
            }
            entry.putString("Manipulation", structure.manipulation.toString());
            entry.putLong("ExpiresAt", structure.expiresAt);
            // Positions are packed into longs with BlockPos.asLong, and load unpacks them with
            // BlockPos.of.
            entry.putLongArray("Blocks", structure.blocks.stream().mapToLong(BlockPos::asLong).toArray());
            list.add(entry);
        }
        tag.put("Structures", list);
        return tag;
    }

    private static ConjuredStructureManager load(CompoundTag tag, HolderLookup.Provider registries) {
        ConjuredStructureManager manager = new ConjuredStructureManager();
        ListTag list = tag.getList("Structures", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            Structure structure = new Structure(entry.hasUUID("Owner") ? entry.getUUID("Owner") : null,
                    ResourceLocation.parse(entry.getString("Manipulation")), entry.getLong("ExpiresAt"));
            for (long packed : entry.getLongArray("Blocks")) {
                structure.blocks.add(BlockPos.of(packed));
            }
            manager.structures.add(structure);
        }
        return manager;
    }
}
