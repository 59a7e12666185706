package dev.solbevan.mo_mana.item;

import net.minecraft.world.item.Item;

/** A runegraft gem; right-clicked onto a staff in the inventory, it is cut into it (see {@link StaffItem}). */
public class RunegraftItem extends Item {
    private final Runegraft graft;

    public RunegraftItem(SpellSchool school, RunegraftTier tier, Item.Properties settings) {
        super(settings);
        this.graft = new Runegraft(school, tier);
    }

    public Runegraft asGraft() {
        return graft;
    }
}
