package dev.solbevan.mo_mana.spell;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.catastrophe.CatastropheMark;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.network.SpellFxS2CPayload;
import dev.solbevan.mo_mana.network.Watchers;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The single funnel through which spells broadcast their FX. An effect is declared as plain data
 * ({@code kind + family + at, to, size, strength}) and sent to the nearby watchers, each of whom
 * builds the visuals on the client.
 */
public final class SpellFx {

	/** Broadcast radius for the small kinds. */
	private static final double NEAR = 48;
	/** Broadcast radius for the large or long-range kinds. */
	private static final double FAR = 96;

	/** One spell effect a packet carries; the ordinal is the wire value. */
	public enum Kind { PULSE, NOVA, EXPLOSION, BLAST, BEAM, ARC, BURST, WISP, RAIN, SMOKE, RUPTURE,
		/**
		 * The ordinal is sent on the wire, so client and server must list these kinds in the same
		 * order. Inserting or reordering a kind shifts every later value.
		 */
		CRUMBLE, STALACTITE, STRIKE }

	private SpellFx() {
	}

	/**
	 * Broadcasts a spell effect to the nearby watchers. {@code NOVA / EXPLOSION / BLAST / BEAM / ARC /
	 * RAIN / RUPTURE / STALACTITE / STRIKE} reach {@link #FAR}; everything else stays at {@link #NEAR}.
	 */
	public static void play(ServerLevel world, Kind kind, @Nullable ManaManipulation family,
							Vec3 at, Vec3 to, double size, int strength) {
		// The payload is built once, so every watcher gets the same random seed and the same
		// catastrophe flag. A null family sends a null path.
		SpellFxS2CPayload payload = new SpellFxS2CPayload(kind.ordinal(),
			family == null ? null : family.id().getPath(), at, to, (float) size, strength,
			world.getRandom().nextLong(), CatastropheMark.active());
		// Any kind not listed here falls to NEAR, including new kinds added later.
		double range = switch (kind) {
			case NOVA, EXPLOSION, BLAST, BEAM, ARC, RAIN, RUPTURE, STALACTITE, STRIKE -> FAR;
			default -> NEAR;
		};
		for (ServerPlayer watcher : Watchers.around(world, at, range)) {
			NetworkManager.sendToPlayer(watcher, payload);
		}
	}

	public static void pulse(ServerLevel world, @Nullable ManaManipulation family, Vec3 at, double size) {
		// A pulse has no direction or strength, so it sends at as both ends and 0 as the strength.
		play(world, Kind.PULSE, family, at, at, size, 0);
	}

	public static void nova(ServerLevel world, @Nullable ManaManipulation family, Vec3 at, double radius, int tier) {
		play(world, Kind.NOVA, family, at, at, radius, tier);
	}

	public static void explosion(ServerLevel world, @Nullable ManaManipulation family, Vec3 at, double radius, int tier) {
		play(world, Kind.EXPLOSION, family, at, at, radius, tier);
	}

	public static void blast(ServerLevel world, @Nullable ManaManipulation family, Vec3 at, double radius, int tier) {
		play(world, Kind.BLAST, family, at, at, radius, tier);
	}

	/** Directed beam from {@code from} to {@code to}; {@code width} is sent as the size. */
	public static void beam(ServerLevel world, @Nullable ManaManipulation family, Vec3 from, Vec3 to, double width) {
		play(world, Kind.BEAM, family, from, to, width, 0);
	}

	/** A forked arc from {@code from} to {@code to}; {@code branches} is sent as the strength. */
	public static void arc(ServerLevel world, @Nullable ManaManipulation family, Vec3 from, Vec3 to, int branches) {
		// Arcs always use a fixed size of 0.1. Only the branch count changes.
		play(world, Kind.ARC, family, from, to, 0.1, branches);
	}

	public static void burst(ServerLevel world, @Nullable ManaManipulation family, Vec3 at, double spread, int count) {
		play(world, Kind.BURST, family, at, at, spread, count);
	}

	public static void wisp(ServerLevel world, @Nullable ManaManipulation family, Vec3 at, double spread, int count) {
		play(world, Kind.WISP, family, at, at, spread, count);
	}

	public static void rain(ServerLevel world, @Nullable ManaManipulation family, Vec3 at, double radius, int count) {
		play(world, Kind.RAIN, family, at, at, radius, count);
	}

	/** Smoke carries no family hue. */
	public static void smoke(ServerLevel world, Vec3 at, double spread, int count) {
		play(world, Kind.SMOKE, null, at, at, spread, count);
	}

	public static void rupture(ServerLevel world, @Nullable ManaManipulation family, Vec3 center, int ring, int tier) {
		// The ring count is widened to the double size and then sent as a float.
		play(world, Kind.RUPTURE, family, center, center, ring, tier);
	}

	/** Sends the spike and floor positions; {@code formTicks} travels as the size. */
	public static void stalactite(ServerLevel world, @Nullable ManaManipulation family, Vec3 spike,
								  Vec3 floor, int formTicks, int tier) {
		// formTicks reaches the wire as a float. Whole tick counts stay exact up to 16,777,216.
		play(world, Kind.STALACTITE, family, spike, floor, formTicks, tier);
	}

	public static void strike(ServerLevel world, @Nullable ManaManipulation family, Vec3 at, int tier) {
		// Strikes always use size 1.0. The tier is the only thing that scales them.
		play(world, Kind.STRIKE, family, at, at, 1.0, tier);
	}

	/** Crumble at the block's centre; the block state id travels as the strength. */
	public static void crumble(ServerLevel world, BlockPos pos, BlockState state) {
		Vec3 c = Vec3.atCenterOf(pos);
		// A crumble has no family hue and uses a fixed size of 0.5. The client rebuilds the
		// block's look from the state id.
		play(world, Kind.CRUMBLE, null, c, c, 0.5, Block.getId(state));
	}

}
