// Stand-in for Minecraft 1.21.1 net.minecraft.client.DeltaTracker (host program, not its code): only the members mo_mana calls.
package net.minecraft.client;

/** How far the frame is between two game ticks. */
public interface DeltaTracker {
    DeltaTracker ZERO = new DefaultValue(0.0F);

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    record DefaultValue(float value) implements DeltaTracker {
        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return value;
        }
    }
}
