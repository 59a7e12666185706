/*
 * Tests staff casting when a school's staff is in the main hand and ChargeC2SPayload begin, aim
 * and release messages reach the server. It covers a plain quick cast, fireball, a torrent channel
 * with manaburn, refusals for low mana or a bound family, boulder growth, alternating water
 * sweeps, launch, freeze locks and chain lightning. Each test starts a fresh StandInHost and keeps
 * its player and ManaData in fields. It clears sent after the first tick, then ticks the server
 * between messages. Results are read from spawned entities, mana, cooldowns, charge sessions and
 * the StaffFxS2CPayload phases sent.
 */
package dev.solbevan.mo_mana.staff;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.casting.ChargeSessions;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.BoulderEntity;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.item.ModItems;
import dev.solbevan.mo_mana.item.SpellSchool;
import dev.solbevan.mo_mana.item.StaffItem;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.network.BindRuneC2SPayload;
import dev.solbevan.mo_mana.network.CastReleaseS2CPayload;
import dev.solbevan.mo_mana.network.ChargeC2SPayload;
import dev.solbevan.mo_mana.network.ManaburnS2CPayload;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.sniffer.Sniffer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInHost;

/** Job 15: a staff in the main hand charged through ChargeC2SPayload casts its school's spell or its rune. */
class StaffSpellTest {
    private StandInHost host;
    private ServerPlayer player;
    private ManaData mana;

    @BeforeAll
    static void configDir() throws Exception {
        // Set once before any host starts, so config is written to a new temp directory.
        System.setProperty("mo_mana.configDir", Files.createTempDirectory("mo_mana-staff").toString());
    }

    @BeforeEach
    void start() {
        host = new StandInHost();
        host.start(false);
        player = host.player;
        // Fetched once and read after casts, so asserts on it see the live balance.
        mana = ManaManager.of(player);
        host.tick(1);
        // Clearing after the join tick means fx phase counts and sent lists start at zero for each
        // test.
        player.sent.clear();
    }

    @AfterEach
    void stop() {
        host.stop();
        MoManaConfig.resetToDefaults();
    }

    /** A 14-health stand-in target at ({@code x}, {@code z}) from the player, who looks along +Z. */
    private Sniffer mob(double x, double z) {
        Sniffer mob = EntityType.SNIFFER.create(player.level());
        // Offsets are added to the player's own position at the same height, so mob(0, 8) is eight
        // blocks straight ahead.
        mob.setPos(player.getX() + x, player.getY(), player.getZ() + z);
        player.level().addFreshEntity(mob);
        return mob;
    }

    private Item hold(SpellSchool school) {
        Item staff = ModItems.staffOf(school);
        // Replaces whatever is in the main hand; the item is returned so tests can cast to
        // StaffItem or check its cooldown.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(staff));
        return staff;
    }

    private void send(ChargeC2SPayload payload) {
        NetworkManager.receiveOnServer(player, payload);
    }

    /** Presses, holds for {@code ticks}, then releases at {@code target} (an entity id or -1). */
    private void cast(int ticks, int target) {
        // The server ticks between begin and release, so the hold time that growth and charge
        // depend on is exactly ticks.
        send(ChargeC2SPayload.begin());
        host.tick(ticks);
        send(ChargeC2SPayload.release(target, null));
    }

    private <T> List<T> sent(Class<T> type) {
        // Keeps send order, so get(0) is the first payload of that type.
        return player.sent.stream().filter(type::isInstance).map(type::cast).toList();
    }

    private List<StaffFxS2CPayload> fx(StaffFxS2CPayload.Phase phase) {
        // Phase filtering keeps order too, so index 1 is the second frame of that phase.
        return sent(StaffFxS2CPayload.class).stream().filter(p -> p.phase() == phase).toList();
    }

    private boolean saw(String key) {
        return player.sent.stream().anyMatch(m -> m instanceof Component c
                && c.getContents() instanceof TranslatableContents t && t.getKey().equals(key));
    }

    private <T> List<T> spawned(Class<T> type) {
        // Scans every entity in the level, so projectiles from earlier casts in the same test are
        // still counted.
        return player.level().getAllEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    @Test
    void plainStaffQuickCastsItsStrokeBRune() {
        // With bespoke spells off, the staff casts its castRune as a bolt; that leaves 85 mana,
        // and the release payload names the same rune.
        MoManaConfig.get().staves.bespokeSpells = false;
        StaffItem staff = (StaffItem) hold(SpellSchool.IGNITE);
        cast(10, -1);
        SpellProjectileEntity bolt = spawned(SpellProjectileEntity.class).get(0);
        assertEquals(staff.castRune(), bolt.rune());
        assertEquals(85.0, mana.getCurrentMana(), 1e-6);
        assertEquals(staff.castRune().id(), sent(CastReleaseS2CPayload.class).get(0).rune());
        // No FIRE frame is sent for this plain cast.
        assertTrue(fx(StaffFxS2CPayload.Phase.FIRE).isEmpty());
    }

    @Test
    void fireballLoosesAnExplosiveProjectileForItsFlatCost() {
        hold(SpellSchool.IGNITE);
        Sniffer target = mob(0, 8);
        // Released at the mob eight blocks ahead: the fireball is owned by the player, flies
        // toward +Z, and carries the school rune's manipulation.
        cast(10, target.getId());
        SpellProjectileEntity fireball = spawned(SpellProjectileEntity.class).get(0);
        assertEquals(player, fireball.getOwner());
        assertTrue(fireball.getDeltaMovement().z > 0.0);
        assertEquals(SpellSchool.IGNITE.rune().manipulation(), fireball.manipulation());
        assertEquals(85.0, mana.getCurrentMana(), 1e-6);
        // A wind-up shows neither a START nor an END frame.
        assertTrue(fx(StaffFxS2CPayload.Phase.START).isEmpty());
        assertTrue(fx(StaffFxS2CPayload.Phase.END).isEmpty());
        // The charge session is over once the release is handled.
        assertFalse(ChargeSessions.isCharging(player));
    }

    @Test
    void torrentPulsesDamageAndManaburnWhilePayingPerPulse() {
        hold(SpellSchool.PROJECT);
        Sniffer target = mob(0, 4);
        // begin alone sends one START frame before any tick.
        send(ChargeC2SPayload.begin());
        assertEquals(1, fx(StaffFxS2CPayload.Phase.START).size());
        // The first tick pulses at once: the target is hurt, gets a ManaburnS2CPayload whose
        // second field is 60, appears in a PULSE frame and is burning, and mana falls to 97, which
        // is 3 for the pulse.
        host.tick(1);
        float firstLoss = target.getMaxHealth() - target.getHealth();
        assertTrue(firstLoss > 0.0f);
        assertEquals(new ManaburnS2CPayload(target.getId(), 60), sent(ManaburnS2CPayload.class).get(0));
        assertArrayEquals(new int[] {target.getId()}, fx(StaffFxS2CPayload.Phase.PULSE).get(0).targets());
        assertTrue(Manaburn.isBurning(target));
        assertEquals(97.0, mana.getCurrentMana(), 1e-6);
        // Regeneration is held while the channel runs, and the next pulse pays again. It lands
        // 1.5x on the manaburnt target, of which the hurt window lets through what exceeds the first hit.
        host.tick(4);
        // Four more ticks bring one more 3-mana pulse, to 94, with no regeneration between them.
        assertEquals(94.0, mana.getCurrentMana(), 1e-6);
        assertEquals(firstLoss * 1.5f, target.getMaxHealth() - target.getHealth(), 1e-3f);
        // The release takes effect by the next tick, and one END frame closes the channel.
        send(ChargeC2SPayload.release(-1, null));
        host.tick(1);
        assertFalse(ChargeSessions.isCharging(player));
        assertEquals(1, fx(StaffFxS2CPayload.Phase.END).size());
    }

    @Test
    void staffCastsAreRefusedWhenManaCannotPay() {
        // At -49 mana the fireball cannot be paid for, so it is refused with staff_no_mana and
        // nothing spawns.
        mana.setCurrentMana(-49.0);
        hold(SpellSchool.IGNITE);
        cast(10, -1);
        assertTrue(saw("message.mo_mana.staff_no_mana"));
        assertTrue(spawned(SpellProjectileEntity.class).isEmpty());
        // A channel that cannot pay its first pulse ends at once without striking.
        hold(SpellSchool.PROJECT);
        Sniffer target = mob(0, 4);
        send(ChargeC2SPayload.begin());
        // The channel tries its first pulse on this tick and stops there, leaving the target at
        // full health and sending one END.
        host.tick(1);
        assertFalse(ChargeSessions.isCharging(player));
        assertEquals(target.getMaxHealth(), target.getHealth());
        assertEquals(1, fx(StaffFxS2CPayload.Phase.END).size());
    }

    @Test
    void staffSpellOfABoundFamilyIsRefusedOutsideCreative() {
        // Once ignite is bound, beginning a charge with the ignite staff is refused with
        // rune_bound.
        host.command("/mo_mana runes unlock @s all");
        NetworkManager.receiveOnServer(player, new BindRuneC2SPayload(MoMana.id("ignite")));
        hold(SpellSchool.IGNITE);
        send(ChargeC2SPayload.begin());
        assertFalse(ChargeSessions.isCharging(player));
        assertTrue(saw("message.mo_mana.rune_bound"));
        // Setting instabuild makes the player count as creative, and the same begin now starts a
        // charge.
        player.getAbilities().instabuild = true;
        send(ChargeC2SPayload.begin());
        assertTrue(ChargeSessions.isCharging(player));
    }

    @Test
    void boulderGrowsWhileHeld() {
        hold(SpellSchool.CONDENSE);
        cast(10, -1);
        // A 40-tick hold is the full growth span, giving 0.5 + 1.0 = 1.5.
        cast(40, -1);
        List<BoulderEntity> boulders = spawned(BoulderEntity.class);
        // growth 1-(1-t)^2 over 40 ticks: 10 ticks gives 0.4375, so size 0.5 + 0.4375 of the 1.0 span.
        assertEquals(0.9375f, boulders.get(0).size(), 1e-4f);
        assertEquals(1.5f, boulders.get(1).size(), 1e-4f);
        // The second FIRE frame belongs to the second boulder: it targets that boulder's id and
        // its magnitude is the boulder's size.
        StaffFxS2CPayload fire = fx(StaffFxS2CPayload.Phase.FIRE).get(1);
        assertArrayEquals(new int[] {boulders.get(1).getId()}, fire.targets());
        assertEquals(1.5f, fire.magnitude());
    }

    @Test
    void waterbendingSweepsAlternateSidesAndDouseFire() {
        hold(SpellSchool.LIQUEFY);
        Sniffer target = mob(0, 2.5);
        // The target starts burning, and the first sweep puts the fire out.
        target.setRemainingFireTicks(100);
        double before = target.getDeltaMovement().x;
        cast(10, -1);
        double first = target.getDeltaMovement().x - before;
        assertEquals(0, target.getRemainingFireTicks());
        before = target.getDeltaMovement().x;
        cast(10, -1);
        double second = target.getDeltaMovement().x - before;
        // The two sweeps push the target along x in opposite directions, so the product of their
        // changes is negative.
        assertTrue(first * second < 0.0, first + " then " + second);
        List<StaffFxS2CPayload> fire = fx(StaffFxS2CPayload.Phase.FIRE);
        // A FIRE magnitude of 1 then -1 marks which side each sweep came from.
        assertEquals(1f, fire.get(0).magnitude());
        assertEquals(-1f, fire.get(1).magnitude());
    }

    @Test
    void launchThrowsBodiesAndKicksTheCasterOffAWall() {
        hold(SpellSchool.MOBILIZE);
        Sniffer target = mob(0, 5);
        // A stone block 1.5 ahead of the eyes along +Z is the wall the caster kicks off.
        BlockPos wall = BlockPos.containing(player.getEyePosition().add(0, 0, 1.5));
        player.level().setBlock(wall, Blocks.STONE.defaultBlockState(), 3);
        cast(10, -1);
        // The target is thrown forward and up, the caster is pushed back along -Z, and the FIRE
        // frame lists only the target.
        assertTrue(target.getDeltaMovement().z > 0.0 && target.getDeltaMovement().y > 0.0);
        assertTrue(player.getDeltaMovement().z < 0.0);
        assertArrayEquals(new int[] {target.getId()}, fx(StaffFxS2CPayload.Phase.FIRE).get(0).targets());
        // The cushion keeps clearing fall distance while the kick carries the caster.
        player.fallDistance = 6.0f;
        host.tick(1);
        assertEquals(0.0f, player.fallDistance);
    }

    @Test
    void freezeLocksOnBuildsFreezesAndCoolsDownOnlyAfterALock() {
        Item staff = hold(SpellSchool.EXTRACT);
        Sniffer target = mob(0, 6);
        send(ChargeC2SPayload.begin());
        // The aim message names the target and its position, so the channel can lock onto it.
        send(ChargeC2SPayload.aim(target.getId(), target.position()));
        // After 20 ticks the target's speed is 0.7 times its 0.1 base, but it is not yet frozen.
        host.tick(20);
        assertEquals(0.1 * 0.7, target.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-3);
        assertFalse(FreezeLocks.isFrozen(target));
        // By 40 ticks it is frozen with zero speed, the channel has ended, the staff is on
        // cooldown, and the FIRE frame names the target.
        host.tick(20);
        assertTrue(FreezeLocks.isFrozen(target));
        assertEquals(0.0, target.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertFalse(ChargeSessions.isCharging(player));
        assertTrue(player.getCooldowns().isOnCooldown(staff));
        assertEquals(target.getId(), fx(StaffFxS2CPayload.Phase.FIRE).get(0).targets()[0]);
        // A staff on cooldown cannot start another charge.
        send(ChargeC2SPayload.begin());
        assertFalse(ChargeSessions.isCharging(player));
        // The lock thaws once frozenTicks run out.
        host.tick(100);
        assertFalse(FreezeLocks.isFrozen(target));
        assertEquals(0.1, target.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        // A channel released before anything was locked costs no cooldown.
        assertFalse(player.getCooldowns().isOnCooldown(staff));
        // Released after three ticks, before any lock, the channel ends and the staff gets no
        // cooldown.
        send(ChargeC2SPayload.begin());
        host.tick(3);
        send(ChargeC2SPayload.release(-1, null));
        host.tick(1);
        assertFalse(ChargeSessions.isCharging(player));
        assertFalse(player.getCooldowns().isOnCooldown(staff));
    }

    @Test
    void chainLightningJumpsToTheNextBodyWithFalloff() {
        hold(SpellSchool.DESTABILIZE);
        Sniffer first = mob(0, 8);
        Sniffer second = mob(4, 8);
        // At release only the first mob is hurt; the second is still at full health.
        cast(10, first.getId());
        float firstLoss = first.getMaxHealth() - first.getHealth();
        assertTrue(firstLoss > 0.0f);
        assertEquals(second.getMaxHealth(), second.getHealth());
        // Three ticks later the jump has landed on the mob four blocks to the side, for 0.75 of
        // the first hit's damage.
        host.tick(3);
        float secondLoss = second.getMaxHealth() - second.getHealth();
        assertEquals(firstLoss * 0.75f, secondLoss, 1e-3f);
    }
}
