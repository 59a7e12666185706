// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.component.DyedItemColor (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.item.component;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

public record DyedItemColor(int rgb, boolean showInTooltip) {
    /** The stack's dye as an opaque ARGB colour, or {@code fallback} when undyed. */
    public static int getOrDefault(ItemStack stack, int fallback) {
        DyedItemColor dyed = stack.get(DataComponents.DYED_COLOR);
        return dyed != null ? 0xFF000000 | dyed.rgb() : fallback;
    }
}
