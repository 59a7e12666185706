/*
 * Drives held spells through charge begin and release payloads, on a fresh host whose player knows
 * every rune. The tests check the messages sent back, the slow-down modifier, the mana spent, and
 * the effects on armour stands and blocks. They cover a nova released early, where the blast,
 * projectile and nova forms land, the refusals and locks around a charge, and a stroke rune locked
 * on a target out of reach.
 */
package dev.solbevan.mo_mana.casting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.network.BeginCompositionC2SPayload;
import dev.solbevan.mo_mana.network.CastAreaS2CPayload;
import dev.solbevan.mo_mana.network.CastFeedbackS2CPayload;
import dev.solbevan.mo_mana.network.CastReleaseS2CPayload;
import dev.solbevan.mo_mana.network.CastingPoseS2CPayload;
import dev.solbevan.mo_mana.network.ChargeC2SPayload;
import dev.solbevan.mo_mana.network.CompositionCancelledS2CPayload;
import dev.solbevan.mo_mana.network.DiscardSpellC2SPayload;
import dev.solbevan.mo_mana.network.PrepareSpellC2SPayload;
import dev.solbevan.mo_mana.network.PreparedSpellS2CPayload;
import dev.solbevan.mo_mana.network.RecastSpellC2SPayload;
import dev.solbevan.mo_mana.spell.AreaPreview;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Job 12: charging and releasing a held spell through ChargeC2SPayload and the SpellResolver. */
class ChargeReleaseTest extends CastingHost {

    /**
     * Id of the movement speed modifier used while charging; the tests check that it is present
     * during a charge and gone afterwards.
     */
    private static final net.minecraft.resources.ResourceLocation SLOW = MoMana.id("charging_slow");

    /**
     * Places an armour stand at the player's height as a living target for the spells.
     */
    private ArmorStand standAt(double x, double z) {
        ArmorStand stand = new ArmorStand(EntityType.ARMOR_STAND, player.level());
        stand.setPos(x, player.getY(), z);
        player.level().addFreshEntity(stand);
        return stand;
    }

    @Test
    void heldChargeReleasesANovaOnNearbyEntities() {
        ArmorStand stand = standAt(0.5, 2.5);
        // A second player nearby watches the caster.
        ServerPlayer watcher = new ServerPlayer(host.server, host.server.overworld(),
                new GameProfile(UUID.fromString("00000000-0000-4000-8000-000000000002"), "Watcher"));
        // The watcher joins the same level, so the broadcast checks at the end have a second
        // recipient.
        watcher.setPos(6.5, 1.0, 0.5);
        host.server.getPlayerList().placeNewPlayer(watcher);
        compose(1, false, "ignite", "nova", 40);
        // Cleared after composing, so the later last() lookups see only what the charge sent.
        player.sent.clear();
        send(ChargeC2SPayload.begin());
        CastAreaS2CPayload area = last(CastAreaS2CPayload.class);
        assertEquals(AreaPreview.Shape.NOVA, area.shape());
        assertTrue(area.radius() > 2.0F, "radius " + area.radius());
        // The preview's wind-up equals the configured charge time, which is the number of ticks
        // the test then waits.
        assertEquals(MoManaConfig.get().casting.chargeTicks, area.windUpTicks());
        assertTrue(player.getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(SLOW));
        assertTrue(last(CastingPoseS2CPayload.class).charging());

        // An early release waits for the charge time.
        send(ChargeC2SPayload.release(-1, null));
        // A release sent before the charge time keeps the session alive and spends nothing yet, so
        // mana is still the full 100.
        assertTrue(ChargeSessions.isCharging(player));
        assertEquals(100.0, ManaManager.of(player).getCurrentMana());
        host.tick(MoManaConfig.get().casting.chargeTicks);

        assertFalse(ChargeSessions.isCharging(player));
        assertFalse(player.getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(SLOW));
        // The 40 mana committed at compose is spent on release: 100 minus 40 leaves 60, with 0.5
        // of slack.
        assertEquals(60.0, ManaManager.of(player).getCurrentMana(), 0.5);
        assertTrue(stand.getHealth() < stand.getMaxHealth());
        assertTrue(stand.isOnFire());
        assertEquals(new CastReleaseS2CPayload(player.getId(), ReleaseKind.FLOURISH.ordinal(), MoMana.id("ignite"), 1, false),
                last(CastReleaseS2CPayload.class));
        // Feedback kind 0 marks a cast that went through; the overdraw case below gets kind 1.
        assertEquals(0, last(CastFeedbackS2CPayload.class).kind());
        // The prepared spell is consumed, so the client is told its slot is empty.
        assertEquals(PreparedSpellS2CPayload.EMPTY, last(PreparedSpellS2CPayload.class));
        assertFalse(last(CastingPoseS2CPayload.class).holding());
        // The watcher saw the caster hold, charge and release.
        assertTrue(watcher.sent.stream().anyMatch(o -> o instanceof CastingPoseS2CPayload pose
                && pose.playerId() == player.getId() && pose.holding() && pose.charging()));
        // The watcher received the same release payload that the caster got last.
        assertTrue(watcher.sent.contains(last(CastReleaseS2CPayload.class)));
    }

    @Test
    void formsLandWhereTheyShouldAndWorkOnTheWorld() {
        // Blast: goes off at the aimed entity in front of the caster (who looks along +z).
        ArmorStand far = standAt(0.5, 8.5);
        // Each form is composed under its own session id: 1, 2 and 3.
        compose(1, false, "ignite", "blast", 40);
        chargeAndRelease();
        assertTrue(far.getHealth() < far.getMaxHealth());
        // A blast is released as a throw, unlike the nova's flourish above.
        assertEquals(ReleaseKind.THROW.ordinal(), last(CastReleaseS2CPayload.class).kind());

        // Projectile: a spell projectile owned by the caster is launched.
        compose(2, false, "ignite", "projectile", 40);
        chargeAndRelease();
        List<SpellProjectileEntity> bolts = player.level().getEntitiesOfClass(SpellProjectileEntity.class,
                player.getBoundingBox().inflate(4.0), e -> true);
        // Exactly one projectile lies within four blocks of the caster's box right after release.
        assertEquals(1, bolts.size());
        assertEquals(player, bolts.get(0).getOwner());

        // Nova of water: douses fire around the caster.
        BlockPos fire = BlockPos.containing(player.position()).offset(1, 0, 0);
        player.level().setBlockAndUpdate(fire, Blocks.FIRE.defaultBlockState());
        compose(3, false, "liquefy", "nova", 40);
        chargeAndRelease();
        // After the water nova, the fire placed one block to the +x side of the caster is air.
        assertTrue(player.level().getBlockState(fire).isAir());
    }

    @Test
    void chargeRefusalsAndLocks() {
        // Nothing held: refused without a charge.
        send(ChargeC2SPayload.begin());
        assertFalse(ChargeSessions.isCharging(player));
        // A charge with nothing prepared sends only the refusal text.
        assertEquals(List.of("message.mo_mana.nothing_prepared"), keys());

        // While composing a charge cannot start.
        send(new BeginCompositionC2SPayload(9, false));
        player.sent.clear();
        send(ChargeC2SPayload.begin());
        assertFalse(ChargeSessions.isCharging(player));
        // Composition 9 is open but not yet prepared, so the charge is refused with the lock text.
        assertEquals(List.of("message.mo_mana.casting_locked"), keys());

        // While charging, composing, recasting and discarding are locked. 200 is more than the
        // 100 mana plus 50 debt the caster can commit.
        send(new PrepareSpellC2SPayload(9, MoMana.id("ignite"), MoMana.id("nova"), 200));
        // Preparing under the same session id 9 closes the composition, so this charge starts.
        send(ChargeC2SPayload.begin());
        assertTrue(ChargeSessions.isCharging(player));
        player.sent.clear();
        send(new BeginCompositionC2SPayload(10, false));
        send(new RecastSpellC2SPayload(false));
        send(new DiscardSpellC2SPayload());
        // Beginning a composition during the charge is answered by cancelling session 10 and
        // sending one lock text. Recast and discard each add one more lock text, three in all.
        assertEquals(new CompositionCancelledS2CPayload(10), last(CompositionCancelledS2CPayload.class));
        assertEquals(List.of("message.mo_mana.casting_locked", "message.mo_mana.casting_locked",
                "message.mo_mana.casting_locked"), keys());
        // None of the locked requests dropped the prepared spell.
        assertNotNull(ServerCastingManager.preparedSpell(player));

        // An overdraw is rejected at release, spends nothing and consumes the spell.
        player.sent.clear();
        send(ChargeC2SPayload.release(-1, null));
        // As with the early release above, the outcome arrives only after the charge time has run.
        host.tick(MoManaConfig.get().casting.chargeTicks);
        assertEquals(List.of("message.mo_mana.rejected.exceeds_overdraw"), keys());
        assertEquals(1, last(CastFeedbackS2CPayload.class).kind());
        assertEquals(PreparedSpellS2CPayload.EMPTY, last(PreparedSpellS2CPayload.class));
        assertEquals(100.0, ManaManager.of(player).getCurrentMana());
        // The rejected cast is never broadcast as a release.
        assertTrue(sent(CastReleaseS2CPayload.class).isEmpty());
    }

    @Test
    void quickStrokeWithAnOutOfReachLockIsRejectedAndKept() {
        // A stroke rune ignores the drawn form and mana: the quick stroke is a rune spell at its flat cost.
        compose(1, false, "project_a", "nova", 40);
        // The prepared spell names the rune form and costs 8.0 at tier I, not the nova and 40 mana
        // that were drawn.
        assertEquals(new PreparedSpellS2CPayload(MoMana.id("project_a"), MoMana.id("rune"), 8.0,
                dev.solbevan.mo_mana.manipulation.ManipulationTier.I, 0, 0), last(PreparedSpellS2CPayload.class));
        // Locked on something beyond targetRange + tolerance (50 blocks).
        ArmorStand far = standAt(0.5, 60.5);
        player.sent.clear();
        send(ChargeC2SPayload.begin());
        // No area preview is sent when this stroke spell starts charging.
        assertTrue(sent(CastAreaS2CPayload.class).isEmpty());
        host.tick(MoManaConfig.get().casting.chargeTicks);
        // Here the charge is already due when release arrives, carrying the far stand's id as the
        // lock.
        send(ChargeC2SPayload.release(far.getId(), null));
        assertEquals(List.of("message.mo_mana.rejected.target_out_of_range"), keys());
        // Unlike the overdraw, this rejection keeps the spell prepared and spends no mana.
        assertNotNull(ServerCastingManager.preparedSpell(player));
        assertEquals(100.0, ManaManager.of(player).getCurrentMana());
    }
}
