// Stand-in for Minecraft 1.21.1 net.minecraft.network.syncher.SyncedDataHolder (host program, not its code): what Entity implements.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}
