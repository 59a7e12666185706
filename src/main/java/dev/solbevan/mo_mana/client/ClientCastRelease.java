package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.casting.ReleaseKind;
import dev.solbevan.mo_mana.client.fx.CastFx;
import dev.solbevan.mo_mana.entity.WizardEntity;
import dev.solbevan.mo_mana.network.CastReleaseS2CPayload;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Plays cast releases received from the server: the release effects, and for players and wizards a
 * short release animation tracked per entity.
 *
 * <p>While an entity is still winding up, the wind-up pose from {@link ReleaseAnimation} is used
 * instead of any release record.
 */
public final class ClientCastRelease {

	/** What the release was, the entity's tick count at release, and the game time it began. */
	private record Release(ReleaseKind kind, float waveTime, double startedAt) {}

	private static final Map<Integer, Release> RELEASES = new ConcurrentHashMap<>();

	private ClientCastRelease() {}

	/**
	 * Play a caster's release: end the local wind-up if it is ours, play the release effects, and
	 * record the release animation for players and wizards.
	 */
	public static void accept(CastReleaseS2CPayload payload) {
		Minecraft client = Minecraft.getInstance();

		if (client.level == null) return;

		Entity entity = client.level.getEntity(payload.playerId());

		if (entity == null) return;

		// Only the local player's own release ends the local wind-up.
		if (entity == client.player) ClientCharge.windUpEnded();

		ReleaseKind kind = ReleaseKind.fromOrdinal(payload.kind());

		// The effects play for every caster; only the animation below is limited to players and
		// wizards.
		CastFx.onRelease(payload.playerId(), kind, payload.rune(), payload.tier(), payload.catastrophe());

		if (!(entity instanceof Player) && !(entity instanceof WizardEntity)) return;

		// A new release replaces any earlier record for the same entity.
		RELEASES.put(payload.playerId(), new Release(kind, entity.tickCount, now(client)));
	}

	/** Forget every recorded release. */
	public static void clear() {
		RELEASES.clear();
	}

	/** Game time, smooth within a tick. */
	private static double now(Minecraft client) {
		// Adding the partial tick makes progress advance smoothly between ticks.
		return (double) client.level.getGameTime() + client.getTimer().getGameTimeDeltaPartialTick(false);
	}

	/**
	 * An entity's release progress: {@code [0, 1]} through the ten-tick playback, or negative once it
	 * is over. A finished record is removed here, so {@link #modelPose} and {@link #hands} share one
	 * map.
	 */
	private static float progress(int entityId, Release release) {
		Minecraft client = Minecraft.getInstance();

		if (client.level == null) return -1.0F;

		// Playback lasts ten ticks; five ticks after the start, progress is 0.5.
		float p = (float) ((now(client) - release.startedAt()) / 10.0D);

		if (p >= 1.0F) {
			// The record is removed only if it is still this one, so a newer release that replaced
			// it survives.
			RELEASES.remove(entityId, release);

			return -1.0F;
		}

		// A start time slightly ahead of now clamps to 0 rather than going negative, which would
		// read as finished.
		return Math.max(0.0F, p);
	}

	/**
	 * A caster's body pose while winding up or releasing, or {@code null} when neither applies.
	 */
	public static ReleaseAnimation.@Nullable Pose modelPose(int entityId, float waveTime, boolean mainIsRight) {
		// Wind-up takes precedence; any release record stays untouched until winding up ends.
		if (ClientCastingPoses.isWindingUp(entityId)) {
			return ReleaseAnimation.waving(waveTime, mainIsRight);
		}

		Release release = RELEASES.get(entityId);

		if (release == null) return null;

		float p = progress(entityId, release);

		return p < 0.0F ? null : ReleaseAnimation.pose(release.kind(), p, release.waveTime(), mainIsRight);
	}

	/**
	 * A caster's hand pose while winding up or releasing, or {@code null} when neither applies.
	 */
	public static ReleaseAnimation.@Nullable Hands hands(int entityId, float time) {
		// During wind-up the hands are posed with no release kind and zero progress.
		if (ClientCastingPoses.isWindingUp(entityId)) return ReleaseAnimation.hands(null, 0.0F, time);

		Release release = RELEASES.get(entityId);

		if (release == null) return null;

		float p = progress(entityId, release);

		return p < 0.0F ? null : ReleaseAnimation.hands(release.kind(), p, release.waveTime());
	}

}
