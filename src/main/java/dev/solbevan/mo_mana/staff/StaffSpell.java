package dev.solbevan.mo_mana.staff;

import dev.solbevan.mo_mana.item.SpellSchool;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * A bespoke spell a staff binds to a school. Pure gameplay: presses, charge ticks,
 * pulses, release, ending.
 */
public interface StaffSpell {

	ResourceLocation id();

	SpellSchool school();

	ChargeProfile profile();

	/** The charge ceiling in ticks; 0 by default. */
	default int maxChargeTicks() {
		// Spells that need a charge ceiling override this.
		return 0;
	}

	/** The channel upkeep — {@code null} for non-CHANNEL profiles. */
	@Nullable
	default ChannelCost channelCost() {
		// A CHANNEL spell gets the standard upkeep unless it overrides this. Every other profile
		// has no upkeep.
		return profile() == ChargeProfile.CHANNEL ? ChannelCost.standard() : null;
	}

	/** Post-cast cooldown for a cast that ended for {@code reason}. */
	default int cooldownTicks(StaffCast cast, StaffEndReason reason) {
		return 0;
	}

	/** The spell's own translated name. */
	default Component displayName() {
		// The key is built from the id. For example, mo_mana:torrent becomes
		// "staff_spell.mo_mana.torrent".
		return Component.translatable("staff_spell." + id().getNamespace() + "." + id().getPath());
	}

	/** The spell's description lines. */
	default List<Component> description() {
		// The key is the display-name key plus ".desc".
		return List.of(Component.translatable(
				"staff_spell." + id().getNamespace() + "." + id().getPath() + ".desc"));
	}

	/** Right-click went down. */
	default void onPress(StaffCast cast) {
	}

	/** Called each tick while charging. */
	default void onChargeTick(StaffCast cast) {
	}

	/** CHANNEL pulse, {@code pulseIndex}-th of this cast. */
	default void onPulse(StaffCast cast, int pulseIndex) {
	}

	/** Right-click was released. */
	default void onRelease(StaffCast cast) {
	}

	/** The cast ended for {@code reason}. */
	default void onEnd(StaffCast cast, StaffEndReason reason) {
	}
}
