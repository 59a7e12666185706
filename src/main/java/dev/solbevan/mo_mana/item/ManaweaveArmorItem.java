package dev.solbevan.mo_mana.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

/**
 * A Manaweave armor piece. Woven pieces carry their donor's armor and toughness alongside the
 * mana buffs; the tooltip names the donor.
 */
public class ManaweaveArmorItem extends ArmorItem {
    private ItemAttributeModifiers defaults;

    public ManaweaveArmorItem(ArmorItem.Type type, Item.Properties settings) { super(ManaweaveArmor.MATERIAL, type, settings); }

    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        // The default is cached only once it is non-empty. Until the mana attributes are
        // available, every call retries and falls back to the plain armor defaults.
        if (defaults == null) {
            ItemAttributeModifiers built = ManaweaveArmor.component(getType(), null, true);
            if (built.modifiers().isEmpty()) return super.getDefaultAttributeModifiers();
            defaults = built;
        }
        return defaults;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level world, Entity entity, int slot, boolean selected) {
        // Only the server edits the stack. Component changes reach the client through sync.
        if (world.isClientSide) return;
        // Dye can be applied in ways the item never sees, so the texture is synced every tick.
        ManaweaveArmor.syncDyedTexture(stack);
        // Woven modifiers are rebuilt from the stored donor stats each tick, so compat or config
        // changes that retarget the mana attributes reach existing pieces.
        WovenArmor woven = stack.get(ModComponents.WOVEN_ARMOR.get());
        ItemAttributeModifiers expected = woven == null ? ItemAttributeModifiers.EMPTY
                : ManaweaveArmor.component(getType(), woven, true);
        // Mana attributes unavailable: leave the woven stack's modifiers as they are.
        if (woven != null && expected.modifiers().isEmpty()) return;

        // The component is written only when it differs, so an already correct stack is not
        // rewritten every tick.
        if (!expected.equals(stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY))) {
            stack.set(DataComponents.ATTRIBUTE_MODIFIERS, expected);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag type) {
        super.appendHoverText(stack, context, tooltip, type);
        WovenArmor woven = stack.get(ModComponents.WOVEN_ARMOR.get());
        if (woven == null) {
            tooltip.add(Component.translatable("item.mo_mana.manaweave.unwoven").withStyle(ChatFormatting.GRAY));
            return;
        }
        // Show the donor's item name when it is registered, its raw id otherwise.
        Component donor = BuiltInRegistries.ITEM.containsKey(woven.donor())
                ? BuiltInRegistries.ITEM.get(woven.donor()).getDescription()
                : Component.literal(woven.donor().toString());
        tooltip.add(Component.translatable("item.mo_mana.manaweave.woven", donor).withStyle(ChatFormatting.LIGHT_PURPLE));
    }
}
