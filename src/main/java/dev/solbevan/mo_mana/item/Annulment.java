package dev.solbevan.mo_mana.item;

import dev.solbevan.mo_mana.sound.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side handling for the Annulment and Rebirth items: removing one tattoo, or all of them,
 * in exchange for the held item.
 */
public final class Annulment {
    private Annulment() {}

    /**
     * Annuls one of the player's tattoos.
     *
     * @param typeOrdinal the {@link TattooType} ordinal to remove; out-of-range values are ignored
     */
    public static void handle(ServerPlayer player, int typeOrdinal) {
        TattooType[] types = TattooType.values();
        // The ordinal is bounds-checked before indexing, so a bad value returns without touching
        // the player or the held item.
        if (typeOrdinal < 0 || typeOrdinal >= types.length) return;
        TattooType type = types[typeOrdinal];

        // The Annulment item must still be in hand.
        InteractionHand vial = holding(player, AnnulmentItem.class);
        if (vial == null) return;

        TattooData tattoos = Tattoos.of(player);
        if (!tattoos.remove(type)) {
            // The player has no such tattoo; nothing is consumed.
            player.displayClientMessage(Component.translatable("message.mo_mana.annul_none",
                    type.displayName()).withStyle(ChatFormatting.RED), true);
            return;
        }

        // The item is consumed only after remove() succeeded and the change is applied, so a
        // failed removal never costs the vial.
        tattoos.applyIfDirty();
        player.getItemInHand(vial).consume(1, player);
        player.playNotifySound(SoundEvents.BOTTLE_EMPTY, SoundSource.PLAYERS, 0.8f, 1.2f);
        player.displayClientMessage(Component.translatable("message.mo_mana.annul_taken",
                type.displayName()).withStyle(ChatFormatting.LIGHT_PURPLE), false);
        player.displayClientMessage(Component.translatable("message.mo_mana.tattoo_capacity",
                tattoos.used(), tattoos.capacity()).withStyle(ChatFormatting.DARK_GRAY), true);
    }

    /**
     * Strips every tattoo the player holds, consuming one held Rebirth item.
     */
    public static void wipe(ServerPlayer player) {
        // The Rebirth item must still be in hand.
        InteractionHand cloth = holding(player, RebirthItem.class);
        if (cloth == null) return;

        TattooData tattoos = Tattoos.of(player);
        // Read before clear() so the message reports how many tattoos were stripped.
        int stripped = tattoos.used();
        if (stripped <= 0) {
            // Nothing to strip; the item is not consumed.
            player.displayClientMessage(Component.translatable("message.mo_mana.rebirth_none")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        tattoos.clear();
        tattoos.applyIfDirty();
        player.getItemInHand(cloth).consume(1, player);
        player.playNotifySound(ModSounds.UI_UNBIND, SoundSource.PLAYERS, 0.7f, 1.3f);
        player.displayClientMessage(Component.translatable("message.mo_mana.rebirth_taken",
                stripped).withStyle(ChatFormatting.LIGHT_PURPLE), false);
    }

    /** The hand holding an item of this type, or null when neither hand does. */
    @Nullable
    private static InteractionHand holding(ServerPlayer player, Class<? extends Item> type) {
        // InteractionHand.values() lists the main hand first, so when both hands hold the item,
        // the main-hand stack is the one consumed.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (type.isInstance(stack.getItem())) return hand;
        }
        return null;
    }
}
