package dev.solbevan.mo_mana.item;

import net.minecraft.world.item.Item;

/** Removes one chosen tattoo. The client opens its screen on use; {@link Annulment#handle} does the work. */
public class AnnulmentItem extends Item {
    public AnnulmentItem(Item.Properties settings) {
        super(settings);
    }
}
