// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.Equipable (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

import org.jetbrains.annotations.Nullable;

public interface Equipable {
    EquipmentSlot getEquipmentSlot();

    @Nullable
    static Equipable get(ItemStack stack) {
        return stack.getItem() instanceof Equipable equipable ? equipable : null;
    }
}
