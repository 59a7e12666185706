/*
 * Checks that world-space effects, ground fields, rune spells, casting circles, entities and
 * armour show up on the client and later go away, by counting what whole frames draw. hideGui is
 * set before each test so the HUD adds nothing to those counts, and after each test the HUD is
 * shown again and the camera is put back in first person. A count above zero means something is
 * still drawn, and zero means every effect has ended. floor lays stone on the server and ticks
 * once so the client has it before any spell relies on it.
 */
package dev.solbevan.mo_mana.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.architectury.registry.client.rendering.ColorHandlerRegistry;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.mo_mana.casting.ChargeSessions;
import dev.solbevan.mo_mana.client.ClientTest;
import dev.solbevan.mo_mana.client.MoManaKeybinds;
import dev.solbevan.mo_mana.client.fx.HandAnchors;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.ModEntities;
import dev.solbevan.mo_mana.ground.GroundEffectType;
import dev.solbevan.mo_mana.ground.GroundEffects;
import dev.solbevan.mo_mana.item.ModItems;
import dev.solbevan.mo_mana.item.SpellSchool;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.runespell.RuneSpells;
import dev.solbevan.mo_mana.spell.SpellFx;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.rpg_foundation.armor_api.client.ArmorRenderers;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 33: effects and bodies in the world, drawn by frames with the HUD hidden. */
class WorldEffectsTest extends ClientTest {

    @BeforeEach
    void hideHud() {
        // The HUD draws the mana bar once the pool is synced, so it is hidden to leave only world
        // effects in the counts.
        mc().options.hideGui = true;
    }

    @AfterEach
    void firstPerson() {
        mc().options.hideGui = false;
        // Several tests switch to third person, and this puts the next test back in first person.
        mc().options.setCameraType(CameraType.FIRST_PERSON);
    }

    /** A stone floor under the player, and the tick that sends it to the client. */
    private void floor() {
        // This is a 17 by 17 square of stone from -8 to 8 on both axes at y 0, around the player.
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                host.server.overworld().setBlockAndUpdate(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState());
            }
        }
        // Block changes reach the client on a tick, so the floor is only there client-side after
        // this.
        host.tick(1);
    }

    @Test
    void everySpellFxTheServerSendsPlaysThroughAtlasVfxAndEnds() {
        // Nothing is drawn before any effect is played, which gives the later zero checks their
        // meaning.
        assertEquals(0, drawn(1), "nothing to draw yet");
        floor();
        Vec3 at = new Vec3(0.5, 1.0, 4.5);
        for (SpellFx.Kind kind : SpellFx.Kind.values()) {
            // CRUMBLE takes a block-state id as its strength, here the id of stone, and every
            // other kind gets strength 2.
            int strength = kind == SpellFx.Kind.CRUMBLE ? Block.getId(Blocks.STONE.defaultBlockState()) : 2;
            // Each kind is played with the Liquefy manipulation from (0.5, 1, 4.5) to (0.5, 1,
            // 10.5).
            SpellFx.play(host.server.overworld(), kind, ManaManipulations.LIQUEFY, at, at.add(0.0, 0.0, 6.0), 2.0, strength);
            assertTrue(drawn(10) > 0, kind + " is drawn");
            // 300 ticks is the allowance for every kind to finish. Both the mote list and the
            // frame must be empty before the next kind starts, so one kind's leftovers cannot hide
            // another's ending.
            host.tick(300);
            assertTrue(FxWorld.get().motes().isEmpty(), kind + " is over");
            assertEquals(0, drawn(1), kind + " is over");
        }
    }

    @Test
    void groundFieldsAndRuneSpellsAreLaidAndPaintedUntilTheyEnd() {
        floor();
        // The player looks straight down, so the blast lands on the floor beneath them.
        host.player.setXRot(90.0F);
        host.command("/mo_mana cast liquefy blast 30");
        // The blast leaves a WET field, which the client holds as its first field.
        assertEquals(GroundEffectType.WET, GroundEffects.fields(mc().level).get(0).type());
        prepare(RuneDefinitions.PROJECT_A);
        // Holding use for one tick with Project A prepared lays the prison rune, and the 30
        // further ticks let it reach the client.
        mc().options.keyUse.setDown(true);
        host.tick(1);
        mc().options.keyUse.setDown(false);
        host.tick(30);
        assertEquals(1, RuneSpells.of(mc().level).size(), "the prison rune lies on the client too");
        assertTrue(drawn(1) > 0);

        // This outlasts the configured ground duration by 200 ticks, after which the rune and the
        // field must both be gone and the frame empty.
        host.tick(MoManaConfig.get().groundEffects.groundDurationTicks + 200);
        assertTrue(RuneSpells.of(mc().level).isEmpty());
        assertTrue(GroundEffects.fields(mc().level).isEmpty());
        assertEquals(0, drawn(1));
    }

    @Test
    void castingCircleAndArmsFollowTheCaster() {
        mc().options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // The first COMPOSE press puts the circle before the caster, and the second press ends it,
        // with 40 ticks to let it go.
        press(MoManaKeybinds.COMPOSE);
        assertTrue(drawn(1) > 0, "the circle before the caster");
        press(MoManaKeybinds.COMPOSE);
        host.tick(40);
        assertEquals(0, drawn(1));

        mc().options.setCameraType(CameraType.FIRST_PERSON);
        prepare(RuneDefinitions.PROJECT_A);
        assertTrue(drawn(1) > 0, "a held spell's circle lies underfoot, seen in first person too");
        // The frame above drew the first-person hand, and that sets the right hand's anchor.
        assertNotNull(HandAnchors.view(HumanoidArm.RIGHT), "the drawn first-person hand anchors the cast effects");

        mc().options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // Casting through Object reaches the PlayerModel of the wide-skin player renderer, whose
        // arm pitches the wind-up moves.
        PlayerModel<?> model = ((LivingEntityRenderer<?, PlayerModel<?>>) (Object)
                mc().getEntityRenderDispatcher().getSkinMap().get(PlayerSkin.Model.WIDE)).getModel();
        mc().options.keyUse.setDown(true);
        host.tick(3);
        // Three ticks of held use start the wind-up, and the two arms' summed pitch must move off
        // zero.
        assertNotEquals(0.0F, model.rightArm.xRot + model.leftArm.xRot, "the arms wave through the wind-up");
        mc().options.keyUse.setDown(false);
    }

    @Test
    void spellBodiesAndSummonsAreTrackedToTheClientAndDrawnThroughTheirRenderers() {
        // These are three ways to put a body in the world: a projectile cast, a summon cast, and a
        // boulder entity added directly on the server.
        List<Runnable> spawns = List.of(
                () -> host.command("/mo_mana cast project projectile 20"),
                () -> host.command("/mo_mana cast condense summon 30"),
                () -> host.server.overworld().addFreshEntity(ModEntities.BOULDER.get().create(host.server.overworld())));
        for (Runnable spawn : spawns) {
            spawn.run();
            host.tick(80); // the cast's own effects are over by then
            // Everything except the player is a spawned body, and each one is matched to the
            // client's copy by entity id and type.
            List<Entity> bodies = host.server.overworld().getAllEntities().stream().filter(e -> e != host.player).toList();
            assertFalse(bodies.isEmpty());
            for (Entity body : bodies) {
                assertEquals(body.getType(), mc().level.getEntity(body.getId()).getType(), "the client has its copy");
            }
            assertTrue(drawn(1) > 0, bodies.get(0).getClass().getSimpleName() + " is drawn");
            // Discarding the bodies on the server and ticking once removes the client copies. The
            // following 100 ticks cover a summon's fade before the frame must be empty.
            bodies.forEach(Entity::discard);
            host.tick(1);
            assertNull(mc().level.getEntity(bodies.get(0).getId()), "the copy left with it");
            host.tick(100); // a summon fades out
            assertEquals(0, drawn(1));
        }
    }

    @Test
    void aChannelledStaffSpellPlaysItsEffectsUntilLetGo() {
        // With a Project staff in the main hand, one tick of held use starts a charge session and
        // sends a StaffFxS2CPayload to the player.
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.staffOf(SpellSchool.PROJECT)));
        mc().options.keyUse.setDown(true);
        host.tick(1);
        assertTrue(ChargeSessions.isCharging(host.player));
        assertTrue(host.player.sent.stream().anyMatch(StaffFxS2CPayload.class::isInstance));
        assertTrue(drawn(5) > 0, "the torrent and the wind-up are drawn");
        mc().options.keyUse.setDown(false);
        // After use is let go, 200 ticks allow the torrent and the wind-up to end.
        host.tick(200);
        assertEquals(0, drawn(1));
    }

    @Test
    void manaweaveArmourHasItsRendererAndDyeTint() {
        ItemStack dyed = new ItemStack(ModItems.manaweavePieces().get(0).get());
        // The dye is 0xFF336699: layer 0 takes that tint and layer 1 stays opaque white.
        dyed.set(DataComponents.DYED_COLOR, new DyedItemColor(0xFF336699, true));
        // Every manaweave piece listed by ManaweaveModels must have an armour renderer registered.
        for (ItemLike piece : ManaweaveModels.pieces()) {
            assertNotNull(ArmorRenderers.get(piece.asItem()));
        }
        assertEquals(0xFF336699, ColorHandlerRegistry.getItemColor(dyed.getItem()).getColor(dyed, 0));
        assertEquals(0xFFFFFFFF, ColorHandlerRegistry.getItemColor(dyed.getItem()).getColor(dyed, 1));
    }
}
