/*
 * Makes a potion that is drunk over 32 ticks; once drinking finishes, the server adds the tier's
 * share of the drinker's max mana, and both sides take one potion from the stack.
 */
package dev.solbevan.mo_mana.item;

import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/** A drinkable potion that restores a share of the drinker's max mana. */
public class ManaPotionItem extends Item {
    private final ManaPotionTier tier;

    public ManaPotionItem(ManaPotionTier tier, Item.Properties settings) {
        super(settings);
        this.tier = tier;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level world, Player user, InteractionHand hand) {
        // Drinking begins at once, and finishUsingItem runs only when the full use duration
        // completes.
        return ItemUtils.startUsingInstantly(world, user, hand);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 32;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level world, LivingEntity user) {
        // The mana change happens only on the server.
        if (!world.isClientSide) {
            ManaData mana = ManaManager.of(user);
            // For example, a max of 200 and restores() of 0.25 adds 50 mana.
            mana.addMana(mana.getMaxMana() * tier.restores());
        }
        // This runs on both sides, so the client's stack shrinks too.
        stack.consume(1, user);
        return stack;
    }
}
