/*
 * Plays short screen effects for the cast overlay and draws the live ink of strokes being drawn.
 * taken, refused and committed each queue a Moment holding its kind, geometry, colour, start time
 * and a random seed; render turns elapsed time into progress p from 0 to 1, draws each moment by
 * its kind and removes it once p reaches 1. Seeded Random streams rebuilt from a moment's seed
 * keep spark and burst layouts the same on every frame. ink, pen and band keep no state and draw
 * at once, and each drawing entry point makes its own screen painter and finishes it.
 */
package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.FxColor;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RunePoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

//transient screen effects for the cast overlay
public final class OverlayFx {

	private static final FxSprite SPARK = FxSprite.particleRun("spark", 8);

	private static final FxSprite GLITTER = FxSprite.particleRun("glitter", 8);

	private static final int WHITE = 0xFFFFFF;

	private static final int REFUSED = 0xFF4A3A;

	private static final long TAKEN_MS = 650L;

	private static final long REFUSED_MS = 550L;

	private static final long COMMITTED_MS = 550L;

	/**
	 * one queued effect; seed fixes its random layout for its whole life
	 */
	private record Moment(
		Kind kind, 
		List<List<RunePoint>> strokes,
		float cx,
		float cy, 
		float reach,
		int rgb,
		@Nullable CastFxStyle style,
		long startMs, 
		long seed
	) {
		@Nullable
		public CastFxStyle style() {
			return style;
		}
	}

	private enum Kind { TAKEN, REFUSED, COMMITTED }

	private static final List<Moment> MOMENTS = new ArrayList<>();

	private static final Random RANDOM = new Random();

	private OverlayFx() {}

	//the rune was accepted: flare styled by its manipulation, then fade
	public static void taken(List<List<RunePoint>> strokes, float cx, float cy,
		float reach, int rgb,
		@Nullable RuneDefinition rune) {
		// a null rune passes null to CastFxStyles.of; burst copes with a null style
		CastFxStyle style = CastFxStyles.of(rune == null ? null : rune.manipulation());
		MOMENTS.add(new Moment(Kind.TAKEN, strokes, cx, cy, reach,
			rgb,
			style,
			Util.getMillis(),
			RANDOM.nextLong()));
	}

	//rejected strokes shake, sag and fade
	public static void refused(List<List<RunePoint>> strokes, float cx, float cy, float reach) {
		MOMENTS.add(new Moment(Kind.REFUSED, strokes, cx, cy, reach, REFUSED, null, Util.getMillis(), RANDOM.nextLong()));
	}

	public static void committed(float cx, float cy, float reach, 
		int rgb, boolean overdraw) {
		// committed has no strokes; an overdraw swaps the colour for REFUSED
		MOMENTS.add(new Moment(Kind.COMMITTED, List.of(), cx, cy, reach, 
			overdraw ? REFUSED : rgb,
			null, 
			Util.getMillis(), 
			RANDOM.nextLong()));
	}

	public static void clear() {
		MOMENTS.clear();
	}

	public static void render(GuiGraphics context) {
		if (MOMENTS.isEmpty()) return;
		long now = Util.getMillis();
		FxPainter painter = FxPainter.screen(context);

		Iterator<Moment> iterator = MOMENTS.iterator();
		while (iterator.hasNext()) {
			Moment moment = iterator.next();
			long length = switch (moment.kind()) {
				case TAKEN -> TAKEN_MS;
				case REFUSED -> REFUSED_MS;
				case COMMITTED -> COMMITTED_MS;
			};
			// fraction of the effect's time used: a TAKEN moment 325 ms in gives 0.5
			float p = (float) (now - moment.startMs()) / length;
			
			if (p >= 1F) {
				// removing through the iterator is what allows dropping moments while looping over
				// the list
				iterator.remove();
				continue;
			}
			
			switch (moment.kind()) {
				case TAKEN -> taken(painter, moment, p);
				case REFUSED -> refused(painter, moment, p);
				case COMMITTED -> committed(painter, moment, p);
			}
		}

		painter.finish();
	}

	private static void taken(FxPainter painter, Moment moment, float p) {
		float fade = 1F - p;
		int pale = FxColor.mix(moment.rgb(), WHITE, 0.6F);

		for (List<RunePoint> stroke : moment.strokes()) {
			// both lines thin as the effect fades, from 11 to 2 and from 4 to 1 pixels
			line(painter, stroke, 9F * fade + 2F, moment.rgb(), 0.7F * fade);
			line(painter, stroke, 3F * fade + 1F, pale, 0.95F * fade);
		}

		// ease-out: p 0.5 already gives 0.75, so glow and ring grow fast and then slow
		float out = 1F - (1F - p) * (1F - p);
		painter.glow(moment.cx(), 
			moment.cy(), 
			moment.reach() * (0.4F + 0.6F * out),
			moment.rgb(), 0.35F * fade);
			
		painter.ring(moment.cx(), 
			moment.cy(), moment.reach() * (0.3F + 0.9F * out), 
			4F * fade + 1F, pale, 0.85F * fade);

		burst(painter, moment, p, 18, moment.reach() * 1.1F);
	}
  
	private static void refused(FxPainter painter, Moment moment, float p) {
		float fade = 1F - p;

		// the seed changes only twelve times over the effect, so the shake jumps in steps instead
		// of changing every frame
		Random jitter = new Random(moment.seed() + (long) (p * 12));
		for (List<RunePoint> stroke : moment.strokes()) {
			// stepping by two draws only segments 0-1, 2-3 and so on, leaving gaps for a broken
			// look
			for (int i = 1; i < stroke.size(); i += 2) {
				RunePoint a = stroke.get(i - 1);
				RunePoint b = stroke.get(i);
				float shake = 3F * p;
				// sag grows with p squared, reaching 14 pixels down by the end
				float drop = 14F * p * p;
				float ox = (jitter.nextFloat() - 0.5F) * shake;
				
				float oy = (jitter.nextFloat() - 0.5F) * shake + drop;
				painter.beam((float) a.x() + ox, 
					(float) a.y() + oy,
					(float) b.x() + ox, (float) b.y() + oy, 
					5F, REFUSED, 0.75F * fade);
			}
		}

		// seeded by the moment alone, so each spark keeps its start point and sideways speed and
		// only p moves it
		Random spots = new Random(moment.seed());
		for (List<RunePoint> stroke : moment.strokes()) {
			// empty strokes are skipped because nextInt(0) would throw
			if (stroke.isEmpty()) continue;

			for (int i = 0; i < 4; i++) {
				RunePoint at = stroke.get(spots.nextInt(stroke.size()));
				float vx = (spots.nextFloat() - 0.5F) * 20F;
				float x = (float) at.x() + vx * p;
				// lifts slightly at first (about half a pixel near p 0.13), then falls to 22
				// pixels below by the end
				float y = (float) at.y() + 30F * p * p - 8F * p;
				
				painter.sprite(SPARK, 
					p, i, true, 
					x, y,
					5F * fade + 2F, 
					0, 0xFF8060, fade);
			}
		}
	 }

	private static void committed(FxPainter painter, Moment moment, float p) {
		float fade = 1F - p;
		float out = 1F - (1F - p) * (1F - p);
		int pale = FxColor.mix(moment.rgb(), WHITE, 0.5F);

		painter.glow(moment.cx(), moment.cy(), moment.reach() * 0.5F, moment.rgb(), 0.4F * fade);
		painter.ring(moment.cx(), moment.cy(),
			moment.reach() * (0.2F + 0.8F * out),
			3.5F * fade + 1F,
			pale, 0.9F * fade);
		burst(painter, moment, p, 14, moment.reach() * 0.9F);
	}

	private static void burst(FxPainter painter, Moment moment, float p, int count, float reach) {
		MoteRecipe debris = moment.style() == null ? null : moment.style().debris();
		// falls back to GLITTER with flipping whenever the style, its debris or the debris sprite
		// is missing
		FxSprite sprite = debris == null || debris.sprite() == null ? GLITTER : debris.sprite();
		boolean flips = debris == null || debris.flips();

		float out = 1F - (1F - p) * (1F - p);
		int tint = FxColor.mix(moment.rgb(), WHITE, 0.4F);

		Random spread = new Random(moment.seed());
		for (int i = 0; i < count; i++) {
			// count sprites spread evenly around the centre with up to 0.3 rad of jitter; the
			// radius eases from 0.15 to 1 of reach, times a fixed 0.75..1 per sprite
			float angle = i * Mth.TWO_PI / count + spread.nextFloat() * 0.3F;
			float r = reach * (0.15F + 0.85F * out) * (0.75F + 0.25F * spread.nextFloat());
			painter.sprite(sprite, 
				p, i, flips, 
				moment.cx() + Mth.cos(angle) * r,
				moment.cy() + Mth.sin(angle) * r,
				7F * (1F - 0.4F * p), 
				angle, tint, 1F - p);
		}
	}

	public static void ink(GuiGraphics context, 
		List<List<RunePoint>> strokes, 
		int rgb, 
		boolean penDown) {
		if (strokes.isEmpty()) return;
		// seconds, wrapped every hour so the float keeps enough precision for the sine
		float t = (Util.getMillis() % 3_600_000L) / 1000F;
		float breath = 0.8F + 0.2F * Mth.sin(t * 3F);
		FxPainter painter = FxPainter.screen(context);

		for (List<RunePoint> stroke : strokes) {
			line(painter, stroke, 8F, rgb, 0.3F * breath);
		}

		if (penDown) {
			List<RunePoint> last = strokes.get(strokes.size() - 1);
			if (!last.isEmpty()) {
				RunePoint tip = last.get(last.size() - 1);
				int pale = FxColor.mix(rgb, WHITE, 0.5F);
				for (int i = 0; i < 3; i++) {
					// three sparks each cycle every third of a second, offset by a third of a
					// cycle from one another
					float life = (t * 3F + i / 3F) % 1F;
					float angle = i * 2.1F + t * 5F;
					float r = 2F + 8F * life;
					painter.sprite(SPARK, 
						life, i, true, 
						(float) tip.x() + Mth.cos(angle) * r,
						(float) tip.y() + Mth.sin(angle) * r,
						4F * (1F - life * 0.5F), 
						angle, pale, 
						0.9F * (1F - life));
				}

				painter.glow((float) tip.x(), (float) tip.y(), 7F, rgb, 0.6F);
			}
		}
		painter.finish();
	}

	public static void pen(GuiGraphics context, double x, double y, boolean down, int rgb) {
		FxPainter painter = FxPainter.screen(context);
		painter.glow((float) x, (float) y, down ? 9F : 6F, rgb, down ? 0.5F : 0.25F);
		painter.finish();
	}

	public static void band(GuiGraphics context, float cx, float y, float width, int rgb, float strength) {
		// nothing is drawn for zero or negative width; the band reaches 4 pixels past each side
		// and sits 4 below y
		if (width <= 0F) return;
		float t = (Util.getMillis() % 3_600_000L) / 1000F;
		float breath = 0.75F + 0.25F * Mth.sin(t * 2F);
		FxPainter painter = FxPainter.screen(context);
		painter.beam(cx - width * 0.5F - 4F,
			y + 4F,
			cx + width * 0.5F + 4F, y + 4F,
			13F, rgb, strength * breath);
		painter.finish();
	}

	private static void line(FxPainter painter, List<RunePoint> stroke, float width, int rgb, float alpha) {
		// a stroke with fewer than two points draws nothing
		for (int i = 1; i < stroke.size(); i++) {
			RunePoint a = stroke.get(i - 1);
			RunePoint b = stroke.get(i);
			painter.beam((float) a.x(), (float) a.y(), (float) b.x(), (float) b.y(), width, rgb, alpha);
		}
	}
}
