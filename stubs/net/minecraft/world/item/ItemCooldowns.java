// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.ItemCooldowns (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.Mth;

/** Per-item cooldowns counted in ticks; the owner calls {@link #tick()} once a tick. */
public class ItemCooldowns {
    private final Map<Item, CooldownInstance> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) { return getCooldownPercent(item, 0.0F) > 0.0F; }

    public float getCooldownPercent(Item item, float partialTick) {
        CooldownInstance cooldown = cooldowns.get(item);
        if (cooldown == null) return 0.0F;
        float total = cooldown.endTime - cooldown.startTime;
        float left = cooldown.endTime - (tickCount + partialTick);
        return Mth.clamp(left / total, 0.0F, 1.0F);
    }

    public void tick() {
        tickCount++;
        cooldowns.entrySet().removeIf(entry -> {
            boolean over = entry.getValue().endTime <= tickCount;
            // The end callback runs while the entry is still in the map, because removal happens
            // only after this predicate returns; the game removes the entry first.
            if (over) onCooldownEnded(entry.getKey());
            return over;
        });
    }

    public void addCooldown(Item item, int ticks) {
        cooldowns.put(item, new CooldownInstance(tickCount, tickCount + ticks));
        onCooldownStarted(item, ticks);
    }

    protected void onCooldownStarted(Item item, int ticks) {
    }

    protected void onCooldownEnded(Item item) {
    }

    record CooldownInstance(int startTime, int endTime) {}
}
