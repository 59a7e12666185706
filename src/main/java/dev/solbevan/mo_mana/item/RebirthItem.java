package dev.solbevan.mo_mana.item;

import net.minecraft.world.item.Item;

/** Strips every tattoo. The client opens its screen on use; {@link Annulment#wipe} does the work. */
public class RebirthItem extends Item {
    public RebirthItem(Item.Properties settings) {
        super(settings);
    }
}
