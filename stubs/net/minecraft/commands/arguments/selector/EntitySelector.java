// Stand-in for Minecraft 1.21.1 net.minecraft.commands.arguments.selector.EntitySelector (host program, not its code): @s, @a, @p or a name.
package net.minecraft.commands.arguments.selector;

import java.util.Comparator;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

/** A parsed player selector: '@s' (the source), '@a' (all players), '@p' (the nearest) or a player name. */
public class EntitySelector {
    private final char kind;
    @Nullable private final String playerName;

    public EntitySelector(char kind, @Nullable String playerName) {
        this.kind = kind;
        this.playerName = playerName;
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> all = source.getServer().getPlayerList().getPlayers();
        if (playerName != null) {
            ServerPlayer p = source.getServer().getPlayerList().getPlayerByName(playerName);
            return p == null ? List.of() : List.of(p);
        }
        return switch (kind) {
            case 's' -> source.getEntity() instanceof ServerPlayer p ? List.of(p) : List.of();
            case 'p' -> all.stream().min(Comparator.comparingDouble(p -> p.position().distanceToSqr(source.getPosition()))).map(List::of).orElse(List.of());
            default -> List.copyOf(all);
        };
    }
}
