package dev.solbevan.mo_mana.mana;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.compat.ManaCompat;
import dev.solbevan.mo_mana.compat.RpgManaAttributes;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Holds a deferred (RPGMana) pool's regeneration while a spell is pending, with a transient
 * modifier that zeroes its regen attribute. This mod's own pool is held by {@link ManaData#tick}.
 */
public final class ManaRegenFreeze {
    private static final ResourceLocation FREEZE = MoMana.id("regen_freeze");

    private ManaRegenFreeze() {
    }

    /** Adds the freeze while {@code pending}, removes it otherwise. */
    public static void reconcile(ServerPlayer player, boolean pending) {
        Holder<Attribute> regen = ManaCompat.deferred() ? RpgManaAttributes.manaRegen() : null;
        AttributeInstance instance = regen == null ? null : player.getAttribute(regen);
        if (instance == null) return;
        boolean frozen = instance.hasModifier(FREEZE);
        if (pending && !frozen) {
            instance.addTransientModifier(new AttributeModifier(FREEZE, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        } else if (!pending && frozen) {
            instance.removeModifier(FREEZE);
        }
    }
}
