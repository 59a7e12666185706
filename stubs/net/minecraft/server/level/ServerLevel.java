// Stand-in for Minecraft 1.21.1 net.minecraft.server.level.ServerLevel (host program, not its code): only the members mo_mana calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** The server's level: ticks its entities (vehicles first, riders after them) and knows its players. */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    /** Stand-in: the places whose block changed since they were last taken for the client. */
    private final Set<BlockPos> changedBlocks = new LinkedHashSet<>();

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        boolean changed = super.setBlock(pos, state, flags);
        if (changed) changedBlocks.add(pos.immutable());
        return changed;
    }

    /** Stand-in: takes the changed places, whose block updates the game sends to the client after the tick. */
    public List<BlockPos> takeChangedBlocks() {
        List<BlockPos> taken = List.copyOf(changedBlocks);
        changedBlocks.clear();
        return taken;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    public void addNewPlayer(ServerPlayer player) {
        players.add(player);
        addFreshEntity(player);
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
        players.remove(player);
    }

    /**
     * One level tick: game time moves on, every entity not riding another ticks, then the motion
     * of each entity marked hurt is sent on (to the player itself, for a player).
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved() && !entity.isPassenger()) {
                tickNonPassenger(entity);
            }
        }
        players.removeIf(Entity::isRemoved);
        for (Entity entity : getAllEntities()) {
            if (entity.hurtMarked) {
                entity.hurtMarked = false;
                if (entity instanceof ServerPlayer player) {
                    player.connection.send(new ClientboundSetEntityMotionPacket(player));
                }
            }
        }
    }
}
