/*
 * Models a school-bound staff whose spell power comes from attribute modifiers that StaffPower
 * computes from its school and the runegrafts stored in a data component. A runegraft
 * right-clicked from the cursor onto the staff goes to graft(). There RunegraftRules decides the
 * outcome, the new graft list and modifiers are written together, and consume() or refuse()
 * reports back to the player. On the server, inventoryTick keeps the modifiers in step with the
 * stored grafts. The tooltip shows the school's spell or quick-cast rune, the grafts and the free
 * slots taken from config.
 */
package dev.solbevan.mo_mana.item;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.rune.CastMode;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.Stroke;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.staff.ChannelCost;
import dev.solbevan.mo_mana.staff.StaffSpell;
import dev.solbevan.mo_mana.staff.StaffSpells;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class StaffItem extends Item {
  private final SpellSchool school;

  public StaffItem(SpellSchool school, Item.Properties settings) {
    super(settings);
    this.school = school;
  }

  public SpellSchool school() {
    return this.school;
  }

  /** The staff power value from config. */
  public static double staffPower() {
    return MoManaConfig.get().staves.staffPower;
  }

  /**
   * Static, so one warning covers every staff of every school for the life of the process; later
   * empty results stay silent.
   */
  private static boolean warnedAboutEmptyModifiers;

  @Override
  public void inventoryTick(ItemStack stack, Level world, Entity entity, int slot, boolean selected) {
    // Modifiers are only reconciled on the server side.
    if (world.isClientSide) {
      return;
    }

    // Recomputed each tick from the stored grafts, so a staff whose grafts or config changed
    // catches up here.
    ItemAttributeModifiers expected = StaffPower.component(this.school, graftsOn(stack));
    if (expected.modifiers().isEmpty()) {

      if (!warnedAboutEmptyModifiers) {
        warnedAboutEmptyModifiers = true;
        MoMana.LOGGER.error("{} resolved no spell power attribute, so it grants nothing. Its school is "
            + "{}; the attribute it wants is mo_mana:{}_power.", stack.getItem(), this.school, this.school.path());
      }
      return;
    }
    // Writes only when the stored component differs, so an up-to-date staff isn't re-set every
    // tick.
    if (!expected.equals(stack.get(DataComponents.ATTRIBUTE_MODIFIERS))) {
      stack.set(DataComponents.ATTRIBUTE_MODIFIERS, expected);
    }
  }

  /** The rune the staff casts: the B stroke of its school rune's manipulation. */
  public @Nullable RuneDefinition castRune() {
    return rune();
  }

  /**
   * Null when the school has no rune; otherwise the registry's B stroke of that rune's
   * manipulation.
   */
  private @Nullable RuneDefinition rune() {
    RuneDefinition whole = this.school.rune();
    return whole == null ? null : RuneDefinitionRegistry.stroke(whole.manipulation(), Stroke.B);
  }

  @Override
  public InteractionResultHolder<ItemStack> use(Level world, Player user, InteractionHand hand) {

    // Pass leaves the right-click unhandled here, so this method casts and consumes nothing.
    return InteractionResultHolder.pass(user.getItemInHand(hand));
  }

  /** Read back the grafts a staff wears; an empty staff is an empty list. */
  public static List<Runegraft> graftsOn(ItemStack stack) {
    return stack.getOrDefault(ModComponents.RUNEGRAFTS.get(), List.of());
  }

  /** The staff's graft budget, from config. */
  public static int graftSlots() {
    // A negative config value is clamped to 0 slots.
    return Math.max(0, MoManaConfig.get().staves.runegraftSlots);
  }

  /** Cut a runegraft into a staff. Rules first, then the data. */
  public static RunegraftRules.Result graft(ItemStack staff, Runegraft incoming) {
    // Non-staff stacks report FULL and are left untouched.
    if (!(staff.getItem() instanceof StaffItem scribed)) {
      return RunegraftRules.Result.FULL; // not a staff: nothing to cut into
    }
    RunegraftRules.Outcome outcome =
        RunegraftRules.resolve(graftsOn(staff), incoming, graftSlots());
    // The graft list and modifiers are written together, so the staff's power matches its grafts
    // at once instead of waiting for the next inventoryTick. A result that changed nothing writes
    // neither.
    if (outcome.result().changedAnything()) {
      staff.set(ModComponents.RUNEGRAFTS.get(), outcome.grafts());

      staff.set(DataComponents.ATTRIBUTE_MODIFIERS,
          StaffPower.component(scribed.school, outcome.grafts()));
    }
    return outcome.result();
  }

  /** Right-click a runegraft held on the cursor onto a staff to graft it.
   *  Rules live in [RunegraftRules]. */
  @Override
  public boolean overrideOtherStackedOnMe(ItemStack stack, ItemStack otherStack, Slot slot,
      ClickAction clickType, Player player, SlotAccess cursorStackReference) {
    // Only a right-click with a RunegraftItem on the cursor is taken over.
    if (clickType != ClickAction.SECONDARY || !(otherStack.getItem() instanceof RunegraftItem gem)) {
      return false; // let vanilla handle everything else
    }
    // A slot the player can't take from keeps vanilla handling and is never grafted.
    if (!slot.mayPickup(player)) {
      return false;
    }
    Runegraft incoming = gem.asGraft();
    // The graft runs whatever the side; only sound and messages are limited to the server player.
    // Every outcome returns true, so even a refused graft consumes the click and vanilla doesn't
    // swap the stacks.
    switch (graft(stack, incoming)) {
      case APPLIED -> consume(otherStack, cursorStackReference, player, incoming, stack, false);
      case UPGRADED -> consume(otherStack, cursorStackReference, player, incoming, stack, true);
      case OCCUPIED -> refuse(player, "message.mo_mana.runegraft_occupied", stack.getHoverName(),
          incoming.school().displayName());
      // The second message argument is the configured slot count as plain text.
      case FULL -> refuse(player, "message.mo_mana.runegraft_full", stack.getHoverName(),
          Component.literal(String.valueOf(graftSlots())));
    }
    return true;
  }

  /** Spend one gem from the cursor stack and celebrate, server-side only. */
  private static void consume(ItemStack runegraft, SlotAccess cursorStackReference, Player player,
      Runegraft incoming, ItemStack staff, boolean upgraded) {
    // The cursor stack loses one item, and once it is empty the cursor reference is cleared to
    // EMPTY.
    runegraft.shrink(1);
    if (runegraft.isEmpty()) {
      cursorStackReference.set(ItemStack.EMPTY);
    }
    if (player instanceof ServerPlayer server) {
      // Volume 0.7; an upgrade plays at pitch 1.2 and a new graft at 1.0. The message goes to the
      // action bar because the overlay flag is true.
      server.playNotifySound(ModSounds.UI_CHIME, SoundSource.PLAYERS, 0.7f,
          upgraded ? 1.2f : 1.0f);
      server.displayClientMessage(
          Component.translatable(upgraded ? "message.mo_mana.runegraft_deepened"
                  : "message.mo_mana.runegraft_cut", incoming.displayName(), staff.getHoverName())
              .withStyle(ChatFormatting.LIGHT_PURPLE),
          true);
    }
  }

  /** Say why the graft is refused, server-side only. */
  private static void refuse(Player player, String key, Component first, Component second) {
    // A red action-bar message. The key takes the staff name first, then either the school name or
    // the slot count.
    if (player instanceof ServerPlayer server) {
      server.displayClientMessage(Component.translatable(key, first, second).withStyle(ChatFormatting.RED),
          true);
    }
  }

  @Override
  public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
      TooltipFlag tooltipType) {

    // A school with a StaffSpell shows that spell. Otherwise it shows the rune name, or the school
    // name when there is no rune, with the flat FIXED_FORM cost.
    Optional<StaffSpell> spell = StaffSpells.forSchool(this.school);
    if (spell.isPresent()) {
      appendSpell(spell.get(), tooltip);
    } else {

      RuneDefinition rune = rune();
      tooltip.add(Component.translatable("item.mo_mana.staff.quick_cast",
          rune != null ? rune.displayName() : this.school.displayName(),
          (long) CastMode.FIXED_FORM.flatCost()).withStyle(ChatFormatting.BLUE));
    }

    for (Runegraft graft : graftsOn(stack)) {
      tooltip.add(Component.translatable("item.mo_mana.staff.graft", graft.displayName())
          .withStyle(ChatFormatting.AQUA));
    }
    // Goes negative when config slots drop below the existing grafts, and anything at or below
    // zero shows the full line. With 3 slots and 1 graft it shows 2 free; with 1 slot and 2 grafts
    // it gets -1 and shows full.
    int free = graftSlots() - graftsOn(stack).size();
    tooltip.add((free > 0
        ? Component.translatable("item.mo_mana.staff.graft_slots", free)
        : Component.translatable("item.mo_mana.staff.graft_full"))
        .withStyle(ChatFormatting.DARK_GRAY));
  }

  private static void appendSpell(StaffSpell spell, List<Component> tooltip) {
    Component line = switch (spell.profile()) {
      case WIND_UP -> Component.translatable("item.mo_mana.staff.cast", spell.displayName(),
          (long) CastMode.FIXED_FORM.flatCost());
      case CHANNEL -> {
        // Falls back to the standard cost when the spell defines none. Mana per pulse is rounded
        // up, so 2.5 shows as 3.
        ChannelCost cost = spell.channelCost() != null ? spell.channelCost() : ChannelCost.standard();
        yield Component.translatable("item.mo_mana.staff.channel", spell.displayName(),
            (long) Math.ceil(cost.manaPerPulse()), StaffSpells.seconds(cost.pulseTicks()));
      }
      case GROWING -> Component.translatable("item.mo_mana.staff.grow", spell.displayName(),
          (long) CastMode.FIXED_FORM.flatCost());
    };
    // copy() before withStyle keeps the spell's own components unstyled, since withStyle changes a
    // mutable component in place.
    tooltip.add(line.copy().withStyle(ChatFormatting.BLUE));
    for (Component description : spell.description()) {
      tooltip.add(description.copy().withStyle(ChatFormatting.GRAY));
    }
  }
}
