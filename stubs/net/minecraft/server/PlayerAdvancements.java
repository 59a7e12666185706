// Stand-in for Minecraft 1.21.1 net.minecraft.server.PlayerAdvancements (host program, not its code): only the members mo_mana calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;

import dev.architectury.event.events.common.PlayerEvent;

/** One player's progress on each advancement (kept in memory only). */
public class PlayerAdvancements {
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();
    private ServerPlayer player;

    public void setPlayer(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, a -> {
            AdvancementProgress started = new AdvancementProgress();
            started.update(a.value().requirements());
            return started;
        });
    }

    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress progress = getOrStartProgress(advancement);
        boolean wasDone = progress.isDone();
        boolean granted = progress.grantProgress(criterion);
        // The loader's advancement-earned hook, through which Architectury fires PLAYER_ADVANCEMENT.
        if (granted && !wasDone && progress.isDone() && player != null) {
            PlayerEvent.PLAYER_ADVANCEMENT.invoker().award(player, advancement);
        }
        return granted;
    }
}
