// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.ai.attributes.DefaultAttributes (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.sniffer.Sniffer;
import net.minecraft.world.entity.player.Player;

/** Attribute suppliers per living entity type: the vanilla ones here, mods' through {@link #put}. */
public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>(Map.of(
            EntityType.ARMOR_STAND, LivingEntity.createLivingAttributes().build(),
            EntityType.PLAYER, Player.createAttributes().build(),
            EntityType.SNIFFER, Sniffer.createAttributes().build()));

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null) {
            throw new IllegalStateException("No attributes registered for " + type.getDescriptionId());
        }
        return supplier;
    }

    /** Stand-in only: what the loader's attribute creation event does (Architectury EntityAttributeRegistry). */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
