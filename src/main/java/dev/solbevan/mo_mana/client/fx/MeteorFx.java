/*
 * Draws a spell projectile as a burning meteor every frame and, at most once per entity tick,
 * sheds smoke, embers and flames into the world. render finds the interpolated position, a unit
 * heading, a size scale from the entity's power and an optional ground mark from a raycast ahead.
 * It then paints the tail, the flame envelope, the rock lumps and the mark, in that order, once
 * for each pass from FxPass.ordered(), through one painter that it finishes before shedding.
 * LAST_SHED and RANDOM are static and shared by every meteor.
 */
package dev.solbevan.mo_mana.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxPass;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.atlasvfx.Motion;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class MeteorFx {

	private static final FxSprite ROCK = FxSprite.blocks("magma", "blackstone", "netherrack", "blackstone");

	private static final FxSprite CRACKS = FxSprite.blocks("magma");

	private static final FxSprite FIRE = FxSprite.blocks("fire_0", "fire_1");

	private static final FxSprite FLAME = FxSprite.particle("flame");

	private static final int ROCK_TINT = 0x6A5A55;

	private static final int FIRE_GLOW = 0xFF6A2B;

	private static final int FIRE_HOT = 0xFFE2A0;

	private static final int TAIL_OUTER = 0xFF5B20;

	private static final int TAIL_MID = 0xFF9A40;

	private static final int MARK = 0xFF7A22;

	private static final int LUMPS = 5;

	private static final double MARK_REACH = 96.0;

	private static final MoteRecipe SMOKE = new MoteRecipe(
		FxSprite.particleRun("big_smoke", 12), FxBlend.LIT,
		Motion.EMIT, 0x2A2220, 0.8F, 40, 1F, 0.3F, 0, -0.004F, 0.03F, true, false);

	private static final MoteRecipe EMBER = new MoteRecipe(
		FxSprite.particle("lava"), FxBlend.EMISSIVE, Motion.EMIT, 0xFFFFFF,
		0.12F, 22, 1F, 0.4F, 0, 0.02F, 0.2F, false, false);

	private static final MoteRecipe FLAMES = new MoteRecipe(
		FLAME, FxBlend.EMISSIVE, Motion.EMIT, 0xFFFFFF, 0.3F, 10, 1F, 0.4F, 0, -0.01F, 0.2F, false, false);

	/**
	 * entity id to the tick its particles were last shed, so several frames in one tick spawn only
	 * once
	 */
	private static final Map<Integer, Integer> LAST_SHED = new HashMap<>();

	/**
	 * unseeded and shared, used only for particle velocities; drawing uses its own seeded streams
	 * so the look stays steady
	 */
	private static final Random RANDOM = new Random();

	private MeteorFx() {}

	public static void render(SpellProjectileEntity entity, float tickDelta, PoseStack matrices,
			MultiBufferSource vertices, int light, Quaternionf camera) {
		Vec3 at = entity.getPosition(tickDelta);
		Vec3 heading = entity.getDeltaMovement();
		// a squared speed under 1e-6 (below 0.001 a tick) falls back to straight down, so
		// normalize never works on a near-zero vector and the tail and ring still get a direction
		heading = heading.lengthSqr() < 1.0E-6 ? new Vec3(0, -1, 0) : heading.normalize();
		float time = entity.tickCount + tickDelta;

		// power adds 0.05 each, capped at 0.6: power 4 gives 1.2, power 12 or more gives 1.6
		float scale = 1F + (float) Math.min(0.6, entity.power() * 0.05);
		Vec3 mark = groundMark(entity, at, heading);
		FxPainter painter = FxPainter.world(vertices, matrices.last().pose(), camera, at);
		// every part is drawn once per pass, after begin(pass), with the same arguments each time
		for (FxPass pass : FxPass.ordered()) {
			painter.begin(pass);
			tail(painter, at, heading, scale, time);
			envelope(painter, at, heading, scale, time, entity.getId());
			rock(painter, at, scale, time, entity.getId());
			if (mark != null) mark(painter, mark, at.distanceTo(mark), time);
		}
		painter.finish();

		// runs on every render call; shed itself drops repeat calls within one tick
		shed(entity, at, heading, scale);
	}

	private static void rock(FxPainter painter, Vec3 at, float scale, float time, int id) {
		// seeding by id makes each meteor's lumps keep the same offsets, sizes, rolls and sprite
		// picks every frame; adding or reordering draws below changes every lump
		Random lumps = new Random(id * 31L);
		for (int i = 0; i < LUMPS; i++) {
			// each axis lands in [-0.5, 0.5) times 0.45*scale, so at scale 1 a lump sits within
			// 0.225 of the centre
			Vector3f offset = new Vector3f(
				lumps.nextFloat() - 0.5F, lumps.nextFloat() - 0.5F, lumps.nextFloat() - 0.5F)
				.mul(0.45F * scale);
			Vec3 lump = at.add(offset.x, offset.y, offset.z);
			float size = (0.75F + 0.4F * lumps.nextFloat()) * scale;
			// even lumps spin one way and odd ones the other, at 0.08 rad per tick
			float roll = lumps.nextFloat() * Mth.TWO_PI
				+ time * 0.08F * (i % 2 == 0 ? 1F : -1F);

			//sprite variant comes from the same seeded stream, so each lump keeps its look
			int pick = lumps.nextInt(64);

			painter.sprite(FxBlend.LIT, ROCK, 0,
				pick, false, lump, size, roll, ROCK_TINT, 1F, LightTexture.FULL_BRIGHT, false);
			// ranges 0.2 to 0.9, phase-shifted by 1.3 per lump so the cracks do not pulse together
			float breathe = 0.55F + 0.35F * Mth.sin(time * 0.25F + i * 1.3F);
			painter.sprite(FxBlend.EMISSIVE, CRACKS, 0,
				0, false, lump, size * 0.92F, roll, 0xFFFFFF, breathe, LightTexture.FULL_BRIGHT, false);
		}
	}

	private static void envelope(FxPainter painter, Vec3 at, Vec3 heading, float scale, float time, int id) {
		//flame clings back along the rock, thinner and dimmer with distance
		for (int i = 0; i < 4; i++) {
			// four puffs at 0.35, 0.65, 0.95 and 1.25 behind the centre, size 1.9 down to 1.15
			// times scale, alpha 0.85 down to 0.4
			Vec3 back = at.subtract(heading.scale(0.35 + i * 0.3));
			float flicker = 0.8F + 0.2F * Mth.sin(time * 0.9F + i * 2.1F);
			painter.sprite(FxBlend.EMISSIVE, FIRE, 0, id + i,
				false, back, (1.9F - i * 0.25F) * scale * flicker,
				time * 0.05F + i * 1.7F, 0xFFFFFF, 0.85F - i * 0.15F, LightTexture.FULL_BRIGHT, false);
		}

		for (int i = 0; i < 6; i++) {
			// six flames evenly spaced and turning 0.2 rad per tick; the 1.3 factor on the
			// vertical term keeps their bobbing out of step with the circle
			float angle = i * Mth.TWO_PI / 6F + time * 0.2F;
			Vec3 around = at.add(
				Mth.cos(angle) * 0.5 * scale,
				Mth.sin(angle * 1.3F) * 0.4 * scale,
				Mth.sin(angle) * 0.5 * scale
			).subtract(heading.scale(0.2));
			painter.sprite(FxBlend.EMISSIVE, FLAME, 0, 0,
				false, around, 0.55F * scale, angle, 0xFFFFFF, 0.8F, LightTexture.FULL_BRIGHT, false);
		}

		painter.glow(at, 1.7F * scale, FIRE_GLOW, 0.7F);
		painter.glow(at, 0.55F * scale, FIRE_HOT, 0.85F);

		Vec3 ahead = at.add(heading.scale(0.7 * scale));
		// rotationTo turns +Z onto the unit heading, so the ring faces the direction of travel,
		// 0.7*scale ahead
		Quaternionf facing = new Quaternionf().rotationTo(0, 0, 1,
			(float) heading.x, (float) heading.y, (float) heading.z);
		float pulse = 0.75F + 0.25F * Mth.sin(time * 0.7F);

		painter.ring(ahead, facing, 0.75F * scale * pulse, 0.25F * scale, FIRE_HOT, 0.35F);
	}

	private static void tail(FxPainter painter, Vec3 at, Vec3 heading, float scale, float time) {
		// the 7*scale tail is cut into four segments whose width and alpha scale by 1, 0.75, 0.5
		// and 0.25, drawn as outer, mid and core beams; only the outer one wavers
		float length = 7.0F * scale;
		int pieces = 4;
		for (int i = 0; i < pieces; i++) {
			float near = (float) i / pieces;
			float far = (float) (i + 1) / pieces;
			float thin = 1F - near;

			Vec3 from = at.subtract(heading.scale(length * near));
			Vec3 to = at.subtract(heading.scale(length * far));

			float waver = 1F + 0.08F * Mth.sin(time * 1.1F + i);
			painter.beam(from, to, 1.5F * scale * thin * waver, TAIL_OUTER, 0.35F * thin);
			painter.beam(from, to, 0.75F * scale * thin, TAIL_MID, 0.5F * thin);
			painter.beam(from, to, 0.25F * scale * thin, FIRE_HOT, 0.7F * thin);
		}
	}

	/**
	 * casts up to MARK_REACH blocks along the heading against block colliders and any fluid; null
	 * when there is no level or nothing is hit, and render then skips the mark
	 */
	private static Vec3 groundMark(SpellProjectileEntity entity, Vec3 at, Vec3 heading) {
		if (Minecraft.getInstance().level == null) return null;
		BlockHitResult hit = Minecraft.getInstance().level.clip(new ClipContext(
			at, at.add(heading.scale(MARK_REACH)),
			ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, entity));
		return hit.getType() == HitResult.Type.MISS ? null : hit.getLocation();
	}

	private static void mark(FxPainter painter, Vec3 mark, double distance, float time) {
		// 1 at the hit point, 0 from 40 blocks on: at 10 blocks it is 0.75
		float closeness = 1F - (float) Mth.clamp(distance / 40.0, 0, 1);
		//it opens with the distance (MarkCurve) and beats faster when close
		float radius = MarkCurve.radius(distance);
		// the beat speeds from 0.3 to 1.2 rad per tick as closeness goes from 0 to 1
		float beat = 0.6F + 0.4F * Mth.sin(time * (0.3F + 0.9F * closeness));

		Vec3 on = mark.add(0, 0.05, 0);
		// a quarter turn about X turns the +Z facing used in envelope vertical, so the ring lies
		// flat
		Quaternionf flat = new Quaternionf().rotationX(Mth.HALF_PI);

		painter.ring(on, flat, radius, 0.18F + 0.1F * closeness, MARK, (0.4F + 0.45F * closeness) * beat);
		painter.glow(on, flat, radius * 0.9F, MARK, (0.12F + 0.3F * closeness) * beat);
		// the hot core fades in over the last 8 blocks: at 4 blocks closeness is 0.9 and alpha 0.4
		if (closeness > 0.8F) {
			painter.glow(on, flat, 0.6F, FIRE_HOT, (closeness - 0.8F) / 0.2F * 0.8F);
		}
	}

	static final class MarkCurve {

		private MarkCurve() {}

		static float radius(double distance) {
			// 0.7 plus 0.06 per block, held to 0.7..3.0: 20 blocks gives 1.9, and the cap is
			// reached near 38.3 blocks
			return (float) Mth.clamp(0.7 + distance * 0.06, 0.7, 3.0);
		}
	}

	private static void shed(SpellProjectileEntity entity, Vec3 at, Vec3 heading, float scale) {
		// put records the current tick before the check, so the map is always up to date; an equal
		// previous value means this tick already shed
		Integer last = LAST_SHED.put(entity.getId(), entity.tickCount);
		if (last != null && last == entity.tickCount) return;
		// past 32 tracked ids, entries whose entity is no longer in the level are dropped
		if (LAST_SHED.size() > 32)
		LAST_SHED.keySet().removeIf(id -> entity.level().getEntity(id) == null);

		float density = MoManaFx.density();

		Vec3 behind = at.subtract(heading.scale(0.6 * scale));
		// smoke is at least one puff even at zero density; embers and flames can round to none,
		// e.g. density 0.5 gives 1 smoke, 2 embers and 2 flames
		int smoke = Math.max(1, Math.round(2 * density));
		for (int i = 0; i < smoke; i++) {
			WorldFx.spawn(SMOKE, behind,
				new Vec3((RANDOM.nextDouble() - 0.5) * 0.04, 0.02, (RANDOM.nextDouble() - 0.5) * 0.04),
				scale);
		}

		int embers = Math.round(4 * density);
		for (int i = 0; i < embers; i++) {
			WorldFx.spawn(EMBER, behind,
				new Vec3((RANDOM.nextDouble() - 0.5) * 0.2, RANDOM.nextDouble() * 0.1,
					(RANDOM.nextDouble() - 0.5) * 0.2), 1F);
		}

		int flames = Math.round(3 * density);
		for (int i = 0; i < flames; i++) {
			// flames drift back against the heading at 0.05 per tick with a little sideways jitter
			// and a slight rise
			WorldFx.spawn(FLAMES, behind,
				heading.scale(-0.05).add(
					(RANDOM.nextDouble() - 0.5) * 0.06, 0.03,
					(RANDOM.nextDouble() - 0.5) * 0.06), scale);
		}
	}
}
