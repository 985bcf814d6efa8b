// Stand-in for Minecraft's SyncedDataHolder: the entity told when its synched values arrive from the server.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    default void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }
}
