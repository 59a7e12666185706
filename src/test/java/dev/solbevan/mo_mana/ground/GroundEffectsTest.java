package dev.solbevan.mo_mana.ground;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solbevan.mo_mana.effect.ManaAfflicted;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.network.GroundEffectS2CPayload;
import dev.solbevan.mo_mana.world.LevelFixture;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class GroundEffectsTest extends LevelFixture {

    /** Job 19: a tier II Liquefy nova lays wet ground, sends it, the ticker quenches fire on it, and it expires. */
    @Test
    void liquefyNovaLaysWetGroundThatQuenchesFireAndExpires() {
        host.command("/mo_mana cast liquefy nova 40");
        assertEquals(GroundEffectType.WET, sent(GroundEffectS2CPayload.class).get(0).kind());
        host.tick(5);
        assertEquals(GroundEffectType.WET, GroundEffects.under(host.player));

        BlockPos fire = new BlockPos(2, 1, 1);
        level.setBlockAndUpdate(fire, Blocks.FIRE.defaultBlockState());
        host.tick(10);
        assertTrue(level.getBlockState(fire).isAir(), "wet ground puts the fire out");

        host.tick(320);
        assertNull(GroundEffects.under(host.player), "the field expired");
        assertTrue(GroundEffects.fields(level).isEmpty());
    }

    /** Burning ground sets alight what stands on it, spares the nova's caster, and goes with the level. */
    @Test
    void burningGroundIgnitesStandersButSparesTheCaster() {
        host.command("/mo_mana cast ignite nova 40");
        ArmorStand stand = stand(1.5, 0.5);
        host.tick(10);
        assertTrue(stand.getRemainingFireTicks() > 0);
        assertTrue(((ManaAfflicted) stand).mo_mana$hasAffliction(ManaManipulations.IGNITE.id()));
        assertEquals(0, host.player.getRemainingFireTicks(), "the caster is the field's spared body");

        host.stop();
        host = null;
        assertNull(GroundEffects.typeAt(level, stand.position()), "unloading the level clears its fields");
    }

    /** Destabilize leaves dry floor alone but charges wet ground: the strike conducts (announced) and the ground shocks standers. */
    @Test
    void destabilizeChargesOnlyWetGround() {
        host.command("/mo_mana cast destabilize nova 30");
        host.tick(3);
        assertTrue(sent(GroundEffectS2CPayload.class).isEmpty(), "dry floor is never charged");

        host.command("/mo_mana cast liquefy nova 30");
        host.tick(3);
        ArmorStand struck = stand(2.5, 0.5);
        host.command("/mo_mana cast destabilize nova 30");
        assertTrue(told("synergy.mo_mana.conduction"));
        assertTrue(struck.getHealth() < struck.getMaxHealth());

        ArmorStand stander = stand(0.5, 2.5);
        host.tick(20);
        assertEquals(GroundEffectType.DESTABILIZED, GroundEffects.under(stander));
        assertTrue(stander.getHealth() < stander.getMaxHealth(), "charged ground shocks");
        assertTrue(((ManaAfflicted) stander).mo_mana$hasAffliction(ManaManipulations.DESTABILIZE.id()));
    }

    /** A tier III Extract nova hangs a blizzard: what is under it freezes, slows and is afflicted. */
    @Test
    void blizzardCloudFreezesWhatIsUnderIt() {
        host.command("/mo_mana cast extract nova 60");
        assertEquals(CloudType.BLIZZARD, sent(GroundEffectS2CPayload.class).get(0).cloud());
        ArmorStand stand = stand(1.5, 1.5);
        host.tick(10);
        assertTrue(stand.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertTrue(stand.getTicksFrozen() > 0);
        assertTrue(((ManaAfflicted) stand).mo_mana$hasAffliction(ManaManipulations.EXTRACT.id()));
    }

    /** Frost rush: a tier III Extract projectile freezes a strip ahead and rushes the caster along it, then stops. */
    @Test
    void frostRushCarriesTheCasterAlongAFrozenPath() {
        host.command("/mo_mana cast extract projectile 60");
        assertEquals(GroundEffectType.FROZEN, sent(GroundEffectS2CPayload.class).get(0).kind());
        assertTrue(host.player.getDeltaMovement().z > 0.5);
        host.tick(3);
        assertTrue(host.player.getZ() > 2.0, "the caster rushed ahead");
        assertEquals(GroundEffectType.FROZEN, GroundEffects.under(host.player));
        host.tick(20);
        assertEquals(0.0, host.player.getDeltaMovement().horizontalDistance(), 1.0e-9, "the rush ended");
    }
}
