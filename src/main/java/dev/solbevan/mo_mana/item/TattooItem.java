/*
 * Applies a tattoo when the item is used. The work happens only on the server: it checks the
 * type's own cap, then the player's capacity. It records the tattoo in the player's TattooData and
 * pushes the modifiers and sync at once. Then it uses up one item and reports the new capacity.
 */
package dev.solbevan.mo_mana.item;

import dev.solbevan.mo_mana.sound.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A tattoo of one type; used, it is applied to the player if the type and the capacity allow. */
public class TattooItem extends Item {
    private final TattooType type;

    public TattooItem(TattooType type, Item.Properties settings) {
        super(settings);
        this.type = type;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);
        // The client returns success without touching any data. All checks and changes happen on
        // the server.
        if (!(user instanceof ServerPlayer player)) return InteractionResultHolder.success(stack);

        TattooData tattoos = Tattoos.of(player);
        // The per-type cap is tested first, so a maxed type gives that reason even when capacity
        // is also full. For example, Attunement is 0.05 each up to 0.25: five worn total 0.25, and
        // a sixth would reach 0.30 and is refused.
        if (!tattoos.canTake(type)) {
            refuse(player, Component.translatable("message.mo_mana.tattoo_maxed", type.displayName()));
            return InteractionResultHolder.fail(stack);
        }
        // used counts one per tattoo of any type. With 3 worn and a capacity of 3, the next one is
        // refused.
        if (tattoos.used() >= tattoos.capacity()) {
            refuse(player, Component.translatable("message.mo_mana.tattoo_no_room",
                    tattoos.used(), tattoos.capacity()));
            return InteractionResultHolder.fail(stack);
        }

        tattoos.add(type);
        // Applied now rather than waiting for the tick hook, so the modifiers and the owner's sync
        // are done within this call.
        tattoos.applyIfDirty();
        stack.consume(1, player);
        player.playNotifySound(ModSounds.UI_BIND, SoundSource.PLAYERS, 0.7f, 1.0f);
        player.displayClientMessage(Component.translatable("message.mo_mana.tattoo_applied",
                type.displayName()).withStyle(ChatFormatting.LIGHT_PURPLE), false);
        // Read after add, so going from 3 of 6 shows 4 / 6.
        player.displayClientMessage(Component.translatable("message.mo_mana.tattoo_capacity",
                tattoos.used(), tattoos.capacity()).withStyle(ChatFormatting.DARK_GRAY), true);
        return InteractionResultHolder.consume(stack);
    }

    private static void refuse(ServerPlayer player, MutableComponent message) {
        player.displayClientMessage(message.withStyle(ChatFormatting.RED), true);
    }
}
