package dev.solbevan.mo_mana.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.network.OrderSummonC2SPayload;
import dev.solbevan.mo_mana.staff.FreezeLocks;
import dev.solbevan.mo_mana.world.LevelFixture;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.animal.sniffer.Sniffer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SummonsTest extends LevelFixture {
    private ConjuredEntity summon;

    @BeforeEach
    void summon() {
        host.command("/mo_mana cast project summon 15");
        summon = level.getAllEntities().stream().filter(ConjuredEntity.class::isInstance)
                .map(ConjuredEntity.class::cast).findFirst().orElseThrow();
    }

    private void order(int entityId, SummonCommand command, int targetId, boolean all) {
        NetworkManager.receiveOnServer(host.player, new OrderSummonC2SPayload(entityId, command.ordinal(), targetId, all));
    }

    private Sniffer sniffer(double x, double z) {
        Sniffer sniffer = new Sniffer(EntityType.SNIFFER, level);
        sniffer.moveTo(x, 1.0, z, 0.0F, 0.0F);
        level.addFreshEntity(sniffer);
        return sniffer;
    }

    /** Job 24: the Summon form conjures a servant of the caster that follows when the caster walks off. */
    @Test
    void summonFollowsItsSummoner() {
        assertEquals(host.player.getUUID(), ((SummonedEntity) summon).mo_mana$getSummonerUuid());
        host.player.teleportTo(10.5, 1.0, 0.5);
        host.tick(40);
        assertTrue(summon.distanceTo(host.player) < 5.0, "it came after its summoner");
        ((SummonedEntity) summon).mo_mana$setRemainingTicks(2);
        host.tick(2);
        assertTrue(summon.isRemoved(), "dismissed when its time is up");
    }

    /** Job 24: a hold order keeps the summon at its block (and is saved with it); a recall teleports far summons home. */
    @Test
    void holdAndRecallOrders() {
        order(summon.getId(), SummonCommand.HOLD, 0, false);
        assertTrue(told("message.mo_mana.order.given"));
        BlockPos held = summon.blockPosition();
        host.player.teleportTo(10.5, 1.0, 0.5);
        host.tick(40);
        assertTrue(summon.distanceToSqr(held.getX() + 0.5, summon.getY(), held.getZ() + 0.5) < 4.0, "it held");
        ConjuredEntity reloaded = new ConjuredEntity(ModEntities.CONJURED.get(), level);
        reloaded.load(summon.saveWithoutId(new CompoundTag()));
        assertEquals(SummonOrder.HOLD, ((SummonedEntity) reloaded).mo_mana$getOrder(), "the order is saved");
        assertEquals(held, ((SummonedEntity) reloaded).mo_mana$getHoldPos());

        host.player.teleportTo(40.5, 1.0, 0.5);
        order(0, SummonCommand.RECALL, 0, true);
        assertTrue(summon.distanceTo(host.player) < 1.0, "recalled");
    }

    /** Orders are refused for what is not the player's summon, for a bad focus, and with no summons. */
    @Test
    void badOrdersAreRefused() {
        Sniffer stranger = sniffer(4.5, 4.5);
        order(stranger.getId(), SummonCommand.FOLLOW, 0, false);
        assertTrue(told("message.mo_mana.order.not_yours"));
        order(summon.getId(), SummonCommand.FOCUS, host.player.getId(), false);
        assertTrue(told("message.mo_mana.order.bad_focus"));
        summon.discard();
        order(0, SummonCommand.FOLLOW, 0, true);
        assertTrue(told("message.mo_mana.order.no_summons"));
    }

    /** Job 24: a focus order sets the summon on its mark; it never takes its summoner as a target nor hurts it. */
    @Test
    void focusAttacksButNeverTheSummoner() {
        Sniffer mark = sniffer(4.5, 4.5);
        order(summon.getId(), SummonCommand.FOCUS, mark.getId(), false);
        host.tick(2);
        assertSame(mark, summon.getTarget());

        summon.setTarget(host.player);
        assertSame(mark, summon.getTarget(), "the summoner is no target");
        float health = host.player.getHealth();
        assertFalse(summon.doHurtTarget(host.player));
        assertEquals(health, host.player.getHealth());
    }

    /** A frozen summon thinks nothing: its AI step is skipped until it thaws. */
    @Test
    void frozenSummonSkipsItsAi() {
        Sniffer mark = sniffer(4.5, 4.5);
        FreezeLocks.freeze(summon, 10);
        order(summon.getId(), SummonCommand.FOCUS, mark.getId(), false);
        host.tick(5);
        assertNull(summon.getTarget());
        host.tick(10);
        assertSame(mark, summon.getTarget());
    }

    /** A mob made a summon drops no experience when killed; the same mob unbound does. */
    @Test
    void summonsDropNoExperience() {
        WizardEntity bound = new WizardEntity(ModEntities.WIZARD.get(), level);
        bound.moveTo(2.5, 1.0, 0.5, 0.0F, 0.0F);
        ((SummonedEntity) bound).mo_mana$makeSummon(host.player.getUUID(), summon.manipulation().id(), 100);
        level.addFreshEntity(bound);
        WizardEntity free = new WizardEntity(ModEntities.WIZARD.get(), level);
        free.moveTo(-1.5, 1.0, 0.5, 0.0F, 0.0F);
        level.addFreshEntity(free);
        bound.setHealth(1.0F);
        free.setHealth(1.0F);
        host.command("/mo_mana cast ignite nova 15");
        assertFalse(bound.isAlive());
        assertFalse(free.isAlive());
        assertEquals(1, level.getAllEntities().stream().filter(ExperienceOrb.class::isInstance).count());
    }
}
