package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.client.hud.CastingOverlay;
import dev.solbevan.mo_mana.item.StaffItem;

import net.minecraft.client.Minecraft;

/**
 * The client-side rules for starting and releasing a charge from the {@link MoManaKeybinds#CAST}
 * key or the use button.
 *
 * <ul>
 * <li>The cast key, or right-click when the key is unbound and a spell is prepared, begins the
 * charge (or picks a focus target while one is being selected).</li>
 * <li>Right-click with a staff in the main hand begins the charge.</li>
 * <li>Letting go of whichever input started the charge releases it.</li>
 * </ul>
 */
public final class CastInput {

	private CastInput() {}

	/** Which input started the current charge, so its release can end it. */
	private enum Held {NONE, KEY, USE}

	/**
	 * The use button's state on the previous tick, so only a fresh press starts anything.
	 */
	private static boolean useWasDown;

	/** Set when a right-click press was taken for casting or a focus pick; cleared once the button is released. */
	private static boolean useSpentOnCast;

	private static Held held = Held.NONE;

	public static void reset() {
		useWasDown = false;
		useSpentOnCast = false;
		held = Held.NONE;
	}

	/**
	 * Whether the secondary button should charge and fire a spell rather than use whatever is in the
	 * hand: only while the {@link MoManaKeybinds#CAST} key is unbound, a spell is prepared, a player
	 * exists and no gesture is active.
	 */
	public static boolean rightClickCasts() {
		Minecraft client = Minecraft.getInstance();

		return MoManaKeybinds.CAST.isUnbound()
				&& ClientPreparedSpell.isPresent()
				&& client.player != null
				&& !CastingOverlay.hasActiveGesture();
	}

	private static boolean selectingFocus() {
		return ClientOrderManager.stage() == ClientOrderManager.Stage.SELECTING_FOCUS;
	}

	/**
	 * Whether the secondary button is dedicated to casting right now — firing a prepared spell or
	 * picking a focus target, both only while the cast key is unbound.
	 */
	private static boolean rightClickTakenOver() {
		return rightClickCasts() || (MoManaKeybinds.CAST.isUnbound() && selectingFocus());
	}

	/**
	 * Whether the normal use action should be suppressed: the current press was spent on casting,
	 * the button is taken over for casting, or a gesture is active.
	 */
	public static boolean suppressUse() {
		return useSpentOnCast || rightClickTakenOver() || CastingOverlay.hasActiveGesture();
	}

	/**
	 * Runs every tick: fires on a <em>use</em> click or the {@link MoManaKeybinds#CAST} key, and
	 * ends the charge when whichever input started it lets go.
	 */
	public static void tick(Minecraft client) {
		// Without a player all state is dropped, so a stale charge is not released later.
		if (client.player == null) {
			reset();

			return;
		}

		// Every queued click is drained, so presses made between ticks are neither lost nor
		// replayed next tick.
		while (MoManaKeybinds.CAST.consumeClick()) {
			// While a gesture is active, the key only serves to pick a focus target.
			if (!CastingOverlay.hasActiveGesture() || selectingFocus()) {
				// A focus pick returns false, so no held input is recorded and nothing gets
				// released.
				if (trigger()) held = Held.KEY;
			}
		}

		boolean useDown = client.options.keyUse.isDown();

		// Only the rising edge of the press counts; holding the button does not retrigger.
		if (useDown && !useWasDown && rightClickTakenOver()) {
			// The press belongs to the cast or the focus pick, never to the hand.
			if (trigger()) held = Held.USE;

			// This is set even when the press picked a focus, so the hand's use stays suppressed
			// for the whole press.
			useSpentOnCast = true;
		} else if (useDown && !useWasDown && holdsStaff(client) && !CastingOverlay.hasActiveGesture()) {
			// The staff path only runs when right-click is not taken over, so one press never does
			// both.
			ClientCastingManager.beginCharge();
			held = Held.USE;
		}

		// The press stays spent until the button is released.
		if (!useDown) useSpentOnCast = false;

		// This is updated after both edge checks and before the release check.
		useWasDown = useDown;

		// Release whichever input started the charge.
		if ((held == Held.KEY && !MoManaKeybinds.CAST.isDown()) || (held == Held.USE && !useDown)) {
			held = Held.NONE;
			ClientCastingManager.releaseCharge();
		}
	}

	/** Whether the main hand holds a staff. */
	private static boolean holdsStaff(Minecraft client) {
		return client.player != null && client.player.getMainHandItem().getItem() instanceof StaffItem;
	}

	/**
	 * Returns whether the tap started a charge. While a focus target is being selected, the tap picks
	 * it instead and no charge begins.
	 */
	private static boolean trigger() {
		if (ClientOrderManager.stage() == ClientOrderManager.Stage.SELECTING_FOCUS) {
			ClientOrderManager.selectFocus();
			return false;
		}

		ClientCastingManager.beginCharge();
		return true;
	}

}
