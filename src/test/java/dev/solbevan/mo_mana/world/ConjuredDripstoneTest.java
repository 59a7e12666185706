/*
 * Tests Condense dripstone on the fixture's stone floor. Each test casts or places through the
 * host, advances the server by ticks, then reads block states, entities and affliction strength
 * straight from the level. Every test gets a fresh server from LevelFixture, so blocks set in one
 * test never reach another.
 */
package dev.solbevan.mo_mana.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solbevan.mo_mana.block.ConjuredDripstoneBlock;
import dev.solbevan.mo_mana.block.ModBlocks;
import dev.solbevan.mo_mana.effect.ManaAfflicted;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;

import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class ConjuredDripstoneTest extends LevelFixture {

    /** Jobs 19 and 21: a Condense nova raises rings of conjured spikes that crumble when their time is up; a replaced one stays. */
    @Test
    void condenseWaveRaisesSpikesThatCrumble() {
        host.command("/mo_mana cast condense nova 15");
        // The asserts below assume the first ring is already up after three ticks and still at
        // tier 1.
        host.tick(3);
        // The spike at x 1 and the replaced block at x -1 sit on either side of the player's
        // column, one block above the floor.
        BlockPos spike = new BlockPos(1, 1, 0);
        BlockPos replaced = new BlockPos(-1, 1, 0);
        assertTrue(level.getBlockState(spike).is(ModBlocks.DRIPSTONE.get()), "the first ring has risen");
        assertEquals(1, level.getBlockState(spike).getValue(ConjuredDripstoneBlock.TIER));
        // Overwriting a conjured block with plain stone checks that crumbling only removes blocks
        // that are still conjured dripstone.
        level.setBlockAndUpdate(replaced, Blocks.STONE.defaultBlockState());
        // This makes 33 ticks in all since the cast, which the spike's life must not outlast.
        host.tick(30);
        assertTrue(level.getBlockState(spike).isAir(), "the spike crumbled");
        assertTrue(level.getBlockState(replaced).is(Blocks.STONE), "only conjured blocks crumble");
    }

    /** Under a ceiling the stone rains: hanging spikes form over the impact, then let go as falling blocks. */
    @Test
    void condenseUnderACeilingRainsSpikes() {
        // The ceiling at y 6 spans the whole 25 x 25 floor, leaving five air layers (y 1 to 5)
        // between floor and ceiling.
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                level.setBlockAndUpdate(new BlockPos(x, 6, z), Blocks.STONE.defaultBlockState());
            }
        }
        host.command("/mo_mana cast condense nova 15");
        // No tick runs between the command and this check, so the hanging spikes must be placed
        // while the command itself runs.
        assertTrue(underCeiling().anyMatch(s -> s.is(ModBlocks.DRIPSTONE.get()) && s.getValue(ConjuredDripstoneBlock.HANGING)),
                "spikes form on the ceiling");
        host.tick(30);
        assertTrue(level.getAllEntities().stream().anyMatch(e -> e instanceof FallingBlockEntity f
                && f.getBlockState().is(ModBlocks.DRIPSTONE.get())), "they fall");
        // After the fall, no dripstone of any kind may be left in the layer just under the
        // ceiling.
        assertFalse(underCeiling().anyMatch(s -> s.is(ModBlocks.DRIPSTONE.get())));
    }

    private Stream<BlockState> underCeiling() {
        // This covers all 625 positions of layer y 5. betweenClosed reuses one mutable position
        // while iterating, so each position is mapped to its state at once rather than kept.
        return StreamSupport.stream(BlockPos.betweenClosed(new BlockPos(-12, 5, -12), new BlockPos(12, 5, 12)).spliterator(), false)
                .map(level::getBlockState);
    }

    /** Job 21: a body inside a conjured spike is afflicted with Condense by tier; falling fast into it impales. */
    @Test
    void spikeAfflictsAndImpalesWhatIsInside() {
        BlockState tierThree = ModBlocks.DRIPSTONE.get().defaultBlockState().setValue(ConjuredDripstoneBlock.TIER, 3);
        level.setBlockAndUpdate(new BlockPos(3, 1, 3), tierThree);
        // x 3.5, z 3.5 is the centre of column (3, 3), and the stand stands at y 1, inside the
        // spike block.
        ArmorStand stand = stand(3.5, 3.5);
        host.tick(1);
        // The cast needs ArmorStand to implement ManaAfflicted at run time. A tier-3 spike is
        // expected to give strength 2.
        assertEquals(2, ((ManaAfflicted) stand).mo_mana$afflictionStrength(ManaManipulations.CONDENSE.id()));
        assertEquals(stand.getMaxHealth(), stand.getHealth(), "standing in it does not impale");
        // Each tick puts the stand back half a block into the spike with a downward speed of 0.7,
        // so every one of the ten ticks repeats a fast fall onto it.
        for (int i = 0; i < 10; i++) {
            stand.moveTo(3.5, 1.5, 3.5);
            stand.setDeltaMovement(0.0, -0.7, 0.0);
            host.tick(1);
        }
        assertTrue(stand.getHealth() < stand.getMaxHealth(), "falling onto it impales");
    }
}
