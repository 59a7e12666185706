package dev.solbevan.mo_mana.client;

import dev.solbevan.atlasvfx.FxHandle;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.atlasvfx.telegraph.Telegraph;
import dev.solbevan.atlasvfx.telegraph.TelegraphAnchor;
import dev.solbevan.atlasvfx.telegraph.TelegraphArea;
import dev.solbevan.atlasvfx.telegraph.TelegraphStyles;
import dev.solbevan.atlasvfx.telegraph.TelegraphTiming;
import dev.solbevan.mo_mana.client.fx.MoManaFx;
import dev.solbevan.mo_mana.network.CastAreaS2CPayload;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.spell.AreaPreview;
import dev.solbevan.mo_mana.spell.SpellResolver;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Lays the wind-up onto the ground as a circular telegraph, so an area cast's extent and its
 * count-down can be read while the charge lasts.
 *
 * <p>A blast is marked where the aim ray comes to rest, dropped onto the ground beneath it; every
 * other shape is marked at the caster's own position. While the charge is held, the telegraph's
 * clock stops one tick short of the trigger; once let go, it follows the world's game time.
 */
public final class CastTelegraph {

	/** How far a blast looks for the ground under it. */
	private static final double GROUND_SEARCH = 24.0;

	/** Fade length passed to the telegraph timing. */
	private static final int FADE_TICKS = 10;

	private CastTelegraph() {}

	/** The mark currently on the ground, if any. */
	@Nullable
	private static Preview current;

	/**
	 * Anchor and clock for one telegraph. A blast's spot is sampled once and frozen when the charge
	 * is let go; other shapes follow the caster every frame.
	 */
	private static final class Preview implements TelegraphAnchor {

		/** The tick the telegraph triggers on. */
		private final long trigger;

		/** A blast aims to the ground; every other shape is an area around the caster. */
		private final boolean blast;

		/** The charge is still held — the clock stands at the last tick before the trigger. */
		private boolean held = true;

		/** The sampled spot, once frozen. */
		@Nullable
		private Vec3 frozen;

		@Nullable
		private FxHandle handle;

		Preview(long trigger, boolean blast) {
			this.trigger = trigger;
			this.blast = blast;
		}

		/** Where the mark belongs right now: the blast landing for a blast, the caster's position otherwise. */
		Vec3 locate(LocalPlayer player, ClientLevel world, float tickDelta) {
			return blast ? blastLanding(player, world, tickDelta) : player.getPosition(tickDelta);
		}

		/** The charge was let go: let the clock run, and pin a blast's spot. */
		void letGo() {
			held = false;

			// Only a blast is pinned; other shapes keep following the caster.
			if (blast) freeze();
		}

		/** Let the clock run and sample the spot once, if it has not been sampled yet. */
		void freeze() {
			// Freezing also lets the clock run, so a landed cast finishes its count-down even if
			// letGo never came.
			held = false;

			if (frozen == null) {
				Minecraft client = Minecraft.getInstance();

				if (client.player != null && client.level != null) {
					// The spot is sampled at the full-tick position, once; later frames reuse it.
					frozen = locate(client.player, client.level, 1.0f);
				}
			}
		}

		/** Game time, held one tick short of the trigger while the charge is held. */
		long clock() {
			ClientLevel world = Minecraft.getInstance().level;

			// Without a world the clock reads as far in the past as possible.
			if (world == null) return Long.MIN_VALUE;

			long now = world.getGameTime();
			// While held, the clock never passes the tick before the trigger; if game time is
			// still earlier, it runs normally.
			return held ? Math.min(now, trigger - 1) : now;
		}

		@Override
		@Nullable
		public Vec3 position(float tickDelta) {
			// A frozen spot always wins over live tracking.
			if (frozen != null) return frozen;

			Minecraft client = Minecraft.getInstance();

			if (client.player == null || client.level == null) return null;

			return locate(client.player, client.level, tickDelta);
		}

		/** The mark turns with the local player's view. */
		@Override
		public float yaw(float tickDelta) {
			LocalPlayer player = Minecraft.getInstance().player;

			return player == null ? 0.0f : player.getViewYRot(tickDelta);
		}
	}

	/** Place the mark for a preparing cast. */
	public static void begin(CastAreaS2CPayload payload) {
		// A new cast replaces any mark still on the ground.
		cancel();

		Minecraft client = Minecraft.getInstance();
		LocalPlayer player = client.player;
		ClientLevel world = client.level;

		if (player == null || world == null) return;

		RuneDefinition rune = ClientPreparedSpell.rune();
		// When no rune is prepared, the mark is drawn white.
		int colour = rune == null ? 0xFFFFFF : rune.color();
		boolean blast = payload.shape() == AreaPreview.Shape.BLAST;

		// Keep a minimum radius so a zero-radius area still draws.
		float radius = Math.max(0.1f, payload.radius());
		TelegraphTiming timing = TelegraphTiming.starting(payload.startTick(), payload.windUpTicks(), FADE_TICKS);
		// The preview holds the same trigger tick as the timing, so its held clock stops just
		// before the telegraph fires.
		Preview preview = new Preview(timing.triggerTick(), blast);

		Telegraph telegraph = Telegraph.withClock(
				new TelegraphArea.Circle(preview.locate(player, world, 1.0f), radius),
				timing,
				TelegraphStyles.of(colour),
				preview,
				Long.MAX_VALUE,
				preview::clock
		);

		// The handle must be stored before current is set, so cancel and landed can reach it.
		preview.handle = FxWorld.get().add(telegraph, MoManaFx.DENSITY);
		current = preview;

		// The charge may already have been released before the area arrived.
		if (!ClientCharge.held()) preview.letGo();
	}

	/** The charge was released: stop holding the clock back. */
	public static void letGo() {
		Preview preview = current;

		if (preview != null) preview.letGo();
	}

	/** The cast landed: pin the mark and let its telegraph finish. */
	public static void landed() {
		Preview preview = current;
		// Current is cleared first, so a later letGo or cancel cannot touch a mark that has
		// already landed.
		current = null;

		if (preview != null) {
			// Any shape, not only a blast, is pinned where it stood when the cast landed.
			preview.freeze();

			// Release lets the telegraph play out, whereas cancel removes it at once.
			if (preview.handle != null) preview.handle.release();
		}
	}

	/** Remove the current mark at once. */
	public static void cancel() {
		Preview preview = current;
		current = null;

		if (preview != null && preview.handle != null) preview.handle.cancel();
	}

	/**
	 * The ground under a blast's aim — the resting point of {@link SpellResolver#aim}, clipped
	 * straight down by up to {@link #GROUND_SEARCH} blocks. When nothing solid is below, the aimed
	 * point itself is used.
	 */
	private static Vec3 blastLanding(LocalPlayer player, ClientLevel world, float tickDelta) {
		Vec3 aim = SpellResolver.aim(world, player, player.getEyePosition(tickDelta), player.getViewVector(tickDelta)).position();

		// Start slightly above the aim point so the downward clip does not begin inside the surface.
		Vec3 from = aim.add(0.0, 0.05, 0.0);

		BlockHitResult ground = world.clip(new ClipContext(
				from,
				from.subtract(0.0, GROUND_SEARCH, 0.0),
				ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE,
				player
		));

		// With no ground within the search depth, the aimed point itself is marked.
		return ground.getType() == HitResult.Type.MISS ? aim : ground.getLocation();
	}
}
