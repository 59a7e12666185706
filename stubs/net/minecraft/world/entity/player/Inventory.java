// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.player.Inventory (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** A player's 36 slots (0-8 the hotbar), 4 armour slots and the off hand. */
public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(INVENTORY_SIZE, ItemStack.EMPTY));
    public final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY;
    }

    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    public ItemStack getItem(int slot) {
        List<ItemStack> list = listFor(slot);
        return list == null ? ItemStack.EMPTY : list.get(indexIn(slot));
    }

    public void setItem(int slot, ItemStack stack) {
        List<ItemStack> list = listFor(slot);
        if (list != null) {
            list.set(indexIn(slot), stack);
        }
    }

    /**
     * Puts the stack in the selected slot if that is empty, else in the first empty slot (the stand-in
     * does not merge stacks); false when full.
     */
    public boolean add(ItemStack stack) {
        int slot = getSelected().isEmpty() ? selected : -1;
        for (int i = 0; slot < 0 && i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                slot = i;
            }
        }
        if (slot < 0) {
            return false;
        }
        items.set(slot, stack);
        return true;
    }

    /** Ticks every stack it holds, as the owner's aiStep does each tick. */
    public void tick() {
        for (List<ItemStack> list : List.of(items, armor, offhand)) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).inventoryTick(player.level(), player, i, list == items && selected == i);
            }
        }
    }

    private List<ItemStack> listFor(int slot) {
        if (slot < 0) {
            return null;
        } else if (slot < items.size()) {
            return items;
        } else if (slot < items.size() + armor.size()) {
            return armor;
        } else if (slot < getContainerSize()) {
            return offhand;
        }
        return null;
    }

    private int indexIn(int slot) {
        if (slot < items.size()) {
            return slot;
        }
        return slot < items.size() + armor.size() ? slot - items.size() : slot - items.size() - armor.size();
    }
}
