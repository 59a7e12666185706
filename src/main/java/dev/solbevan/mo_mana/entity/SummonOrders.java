/*
 * Handles a player's order request on the server. It resolves the command id, then either checks
 * that one picked mob belongs to the player or targets all of the player's summons, and it
 * validates a focus entity for commands that need one. The order then goes to Summons. Each
 * failure ends with a red action-bar message, and no order is given. On success it plays a chime
 * and reports how many summons obeyed; a recall also teleports distant summons to the player.
 */
package dev.solbevan.mo_mana.entity;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.sound.ModSounds;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Receives an order button press and gives the order to one summon or all of the
 * player's summons; orders that need a target take the clicked entity as their focus.
 */
public final class SummonOrders {
    /** Recalling summons this far away is a teleport, not a slow run. */
    private static final double RECALL_TELEPORT_DISTANCE = 24.0;

    private SummonOrders() {
    }

    public static void handle(
            ServerPlayer player, int entityId, int commandId, int targetEntityId, boolean allOfPlayers) {
        // An unknown command id or a non-server level drops the request silently, with no message.
        SummonCommand command = SummonCommand.byId(commandId);
        if (command == null || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        UUID owner = player.getUUID();
        // Stays null when the order goes to every summon of the owner; the recall branch below
        // reads null that way.
        Mob picked = null;
        if (!allOfPlayers) {
            if (!(level.getEntity(entityId) instanceof Mob mob) || !Summons.isSummonOf(mob, owner)) {
                reject(player, "message.mo_mana.order.not_yours");
                return;
            }
            picked = mob;
        }
        UUID focus = null;
        if (command.needsTarget()) {
            Entity target = level.getEntity(targetEntityId);
            // The focus must be a living entity that is alive and is neither the player nor one of
            // the player's own summons; anything else rejects the whole order.
            if (!(target instanceof LivingEntity living) ||
                    !living.isAlive() || living == player || Summons.isSummonOf(living, owner)) {
                reject(player, "message.mo_mana.order.bad_focus");
                return;
            }
            focus = living.getUUID();
        }
        int obeyed = Summons.order(level, owner, picked, command.order(), focus);
        // A zero count rejects the order before any recall, sound or success message.
        if (obeyed == 0) {
            reject(player, "message.mo_mana.order.no_summons");
            return;
        }
        if (command == SummonCommand.RECALL) {
            // Recall teleports only after the order has been given, and it re-reads the owner's
            // summon list when no single mob was picked.
            recall(player, picked != null ? List.of(picked) : Summons.summonsOf(level, owner));
        }
        player.playNotifySound(ModSounds.UI_CHIME, SoundSource.PLAYERS, 0.5F,
                command == SummonCommand.RECALL ? 1.4F : 1.0F);
        player.displayClientMessage(
                Component.translatable("message.mo_mana.order.given", command.displayName(), obeyed)
                        .withStyle(ChatFormatting.AQUA),
                true);
    }

    /** Teleports summons that are too far off to their summoner. */
    private static void recall(ServerPlayer player, List<Mob> summons) {
        for (Mob summon : summons) {
            // Squared distances avoid a square root: 24 squared is 576, so a summon 20 blocks away
            // (400) keeps walking, while one 30 blocks away (900) is moved.
            if (summon.distanceToSqr(player) <= RECALL_TELEPORT_DISTANCE * RECALL_TELEPORT_DISTANCE) {
                continue;
            }
            Vec3 home = player.position();
            // Navigation stops before the move so the summon does not carry on along its old path
            // from the new spot.
            summon.getNavigation().stop();
            // Only the position changes; the summon keeps its own yaw and pitch.
            summon.moveTo(home.x, home.y, home.z, summon.getYRot(), summon.getXRot());
        }
    }

    private static void reject(ServerPlayer player, String key) {
        player.displayClientMessage(
                Component.translatable(key).withStyle(ChatFormatting.RED), true);
    }

    /** Logs, without throwing, every order command that has no rune id. */
    public static void validateRunes() {
        // Warns once per command that lacks a rune id; nothing stops or throws.
        for (SummonCommand command : SummonCommand.values()) {
            if (command.runeId() == null) {
                MoMana.LOGGER.warn("Order command {} has no rune id.", command);
            }
        }
    }
}
