// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.OwnableEntity (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public interface OwnableEntity {
    @Nullable
    UUID getOwnerUUID();

    Level level();

    @Nullable
    default LivingEntity getOwner() {
        UUID uuid = this.getOwnerUUID();
        return uuid != null && this.level().getEntity(uuid) instanceof Player player ? player : null;
    }
}
