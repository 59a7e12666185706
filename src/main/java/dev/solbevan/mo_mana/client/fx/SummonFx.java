/*
 * Draws a conjured entity as a small animated creature in the world, choosing its body and effects
 * from the path of its manipulation's id. render first turns the entity and partial tick into a
 * Creature snapshot holding position, facing, size, fade, tier and style. It then draws solid
 * block-textured bodies straight into the buffers for three elements, and runs an FxPainter
 * through every pass in FxPass.ordered(), where it draws the element effect, the shared heart and
 * eyes, and any hurt flash. All motion is computed from the creature's time and id, so nothing is
 * stored between frames.
 */
package dev.solbevan.mo_mana.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxPass;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.mo_mana.entity.ConjuredEntity;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class SummonFx {
    private static final FxSprite FIRE = FxSprite.blocks(new String[]{"fire_0", "fire_1"});

    private static final FxSprite FLAME = FxSprite.particle("flame");

    private static final FxSprite MAGMA = FxSprite.blocks(new String[]{"magma"});

    private static final FxSprite ICE = FxSprite.blocks(new String[]{"packed_ice"});

    private static final FxSprite BLUE_ICE = FxSprite.blocks(new String[]{"blue_ice"});

    private static final FxSprite GLITTER = FxSprite.particleRun("glitter", 8);

    private static final FxSprite SPARK = FxSprite.particleRun("spark", 8);

    private static final FxSprite WATER = FxSprite.blocks(new String[]{"water_still"});

    private static final FxSprite BUBBLE = FxSprite.particle("bubble");

    private static final FxSprite SPLASH = FxSprite.particleRun("splash", 4);

    private static final FxSprite SWEEP = FxSprite.particleRun("sweep", 8);

    private static final FxSprite SPELL = FxSprite.particleRun("spell", 8);

    /**
     * Set of glyph sprites; mana passes a distinct integer per glyph (c.id + r * 8 + i) beside
     * this sprite, and fire passes c.id + i beside FIRE.
     */
    private static final FxSprite GLYPHS = FxSprite.particleSet(new String[]{"sga_a", "sga_b", "sga_e", "sga_g",
            "sga_i", "sga_k", "sga_n", "sga_q", "sga_r", "sga_t", "sga_w", "sga_x"});

    /**
     * Ticks over which the summon grows in; creature eases raw progress g to 1 - (1 - g)^2, so at
     * age 6 the raw 0.5 becomes 0.75.
     */
    private static final float ARRIVAL_TICKS = 12.0F;

    /**
     * Ticks of deathTime over which the creature fades; at deathTime plus partial tick equal to
     * 10, death is 0.5, the size factor is 0.75 and the alpha fade is 0.5.
     */
    private static final float DEATH_TICKS = 20.0F;

    private SummonFx() {}

    public static void render(ConjuredEntity e, float tick, PoseStack pose, MultiBufferSource buffers, int light, Quaternionf camera) {
        // tick is the partial tick used for interpolation, so c holds interpolated position,
        // rotation and time.
        Creature c = creature(e, tick);
        // Size is zero at age 0 and shrinks to zero at the end of death, so nothing is drawn at
        // either end.
        if (c.size <= 0.01F)
            return;
        ManaManipulation m = e.manipulation();
        // A missing manipulation falls back to "project", which matches no case in either switch,
        // so it gets no solid body and the default mana effect.
        String element = (m == null) ? "project" : m.id().getPath();
        Vec3 origin = e.getPosition(tick);
        // Solid bodies go straight to the buffers before the painter exists; each helper pushes
        // and pops the pose, leaving it unchanged for the painter.
        switch (element) {
            case "extract" -> iceBody(c, origin, pose, buffers, light);
            case "condense" -> stones(c, origin, pose, buffers, light);
            case "liquefy" -> waterBody(c, origin, pose, buffers, light);
        }
        // The painter works around origin, the entity position, and the solid-body helpers also
        // translate relative to origin, so both layers line up.
        FxPainter painter = FxPainter.world(buffers, pose.last().pose(), camera, origin);
        // Every pass receives the same calls after begin(pass) selects that pass.
        for (FxPass pass : FxPass.ordered()) {
            painter.begin(pass);
            switch (element) {
                case "ignite" -> fire(painter, c);
                // Condense only adds a glow here because its stones were already drawn as blocks
                // above.
                case "condense" -> painter.glow(c.middle, 0.6F * c.size, 14262374, 0.45F * c.fade);
                case "extract" -> frost(painter, c);
                case "liquefy" -> water(painter, c);
                case "destabilize" -> lightning(painter, c, e);
                case "mobilize" -> wind(painter, c);
                default -> mana(painter, c);
            }
            heart(painter, c);
            eyes(painter, c);
            // Hurt flash alpha is hurtTime / 10 * 0.8, so hurtTime 10 gives 0.8 and 5 gives 0.4.
            if (e.hurtTime > 0)
                painter.glow(c.middle, 0.9F * c.size, 16777215, e.hurtTime / 10.0F * 0.8F);
        }
        // Called once, after all passes have been issued.
        painter.finish();
    }

    /**
     * Builds the per-frame snapshot. base = min(1.35, 0.38 + sqrt(max(0, power)) * 0.18), so power
     * 4 gives 0.74 and power 25 gives 1.28, reaching the cap near power 29.6. size multiplies base
     * by the eased growth, the death factor 1 - death² and 1.15, while the record's fade is the
     * linear 1 - death, so alpha drops sooner than size. hover bobs by 0.08 * base with a period
     * of about 63 ticks. forward comes from the interpolated body yaw and right is its horizontal
     * perpendicular.
     */
    private static Creature creature(ConjuredEntity e, float tick) {
        float age = e.tickCount + tick;
        float growth = Mth.clamp(age / ARRIVAL_TICKS, 0.0F, 1.0F);
        growth = 1.0F - (1.0F - growth) * (1.0F - growth);
        float death = (e.deathTime > 0) ? Mth.clamp((e.deathTime + tick) / DEATH_TICKS, 0.0F, 1.0F) : 0.0F;
        float fade = 1.0F - death * death;
        float base = (float)Math.min(1.35D, 0.38D + Math.sqrt(Math.max(0.0D, e.power())) * 0.18D);
        float size = base * growth * fade * 1.15F;
        float hover = Mth.sin(age * 0.1F) * 0.08F * base;
        Vec3 middle = e.getPosition(tick).add(0.0D, e.getBbHeight() * 0.52D + hover, 0.0D);
        float yaw = (float)Math.toRadians(Mth.rotLerp(tick, e.yBodyRotO, e.yBodyRot));
        Vec3 forward = new Vec3(-Mth.sin(yaw), 0.0D, Mth.cos(yaw));
        Vec3 right = new Vec3(-forward.z, 0.0D, forward.x);
        return new Creature(middle, forward, right, size, 1.0F - death, age, e.tier(), CastFxStyles.of(e.manipulation()), e.getId());
    }

    /**
     * Draws a wide style glow, then each core layer of the style, then a small hot glow whose size
     * beats between 0.88 and 1.12 about every 31 ticks.
     */
    private static void heart(FxPainter p, Creature c) {
        float s = c.size;
        CastFxStyle style = c.style;
        p.glow(c.middle, 1.1F * s, style.glow(), 0.4F * c.fade);
        for (CastFxStyle.CoreLayer layer : style.core()) {
            // Layers with a positive cycle get an animated frame from time / cycle mod 1, e.g.
            // cycle 20 at time 45 gives 0.25; others stay on frame 0 and are not animated.
            float frame = (layer.cycleTicks() > 0.0F) ? (c.time / layer.cycleTicks() % 1.0F) : 0.0F;
            p.sprite(layer.blend(), layer.sprite(), frame, c.id, (layer.cycleTicks() > 0.0F), c.middle, layer.size() * 2.4F * s, c.time * layer.spinPerTick(), layer.tint(), layer.alpha() * c.fade, LightTexture.FULL_BRIGHT, false);
        }
        float beat = 1.0F + 0.12F * Mth.sin(c.time * 0.2F);
        p.glow(c.middle, 0.28F * s * beat, style.hot(), 0.9F * c.fade);
    }

    /**
     * Places two eyes 0.36·size ahead and 0.2·size above the middle, spread ±0.14·size along
     * right, each drawn as a style glow with a white centre.
     */
    private static void eyes(FxPainter p, Creature c) {
        float s = c.size;
        Vec3 face = c.middle.add(c.forward.scale((0.36D * s))).add(0.0D, (0.2D * s), 0.0D);
        // Eyes dim to 0.15 for 3 ticks of every 90, with the cycle staggered by id so creatures
        // blink at different moments.
        boolean blink = ((c.time + (c.id * 17)) % 90.0F < 3.0F);
        float open = blink ? 0.15F : 1.0F;
        for (int side : new int[] { -1, 1 }) {
            Vec3 eye = face.add(c.right.scale((side * 0.14D * s)));
            p.glow(eye, 0.16F * s, c.style.glow(), 0.7F * open * c.fade);
            p.glow(eye, 0.06F * s, 16777215, open * c.fade);
        }
    }

    /**
     * Draws four stacked fire sprites, a ring of rising flamelets, and at tier III a magma core.
     */
    private static void fire(FxPainter p, Creature c) {
        float s = c.size;
        for (int i = 0; i < 4; i++) {
            float layer = 1.25F - i * 0.22F;
            float flicker = 0.85F + 0.15F * Mth.sin(c.time * 0.8F + i * 1.7F);
            // Layer offsets run from -0.384·size at i = 0 to +0.576·size at i = 3; sizes shrink
            // 1.25 to 0.59, spin alternates direction and alpha falls from 0.9 to 0.54.
            Vec3 where = c.middle.add(0.0D, (i - 1.2D) * 0.32D * s, 0.0D);
            p.sprite(FxBlend.EMISSIVE, FIRE, 0.0F, c.id + i, false, where, layer * s * flicker, c.time * 0.03F * ((i % 2 == 0) ? 1.0F : -1.0F), 16777215, (0.9F - i * 0.12F) * c.fade, LightTexture.FULL_BRIGHT, false);
        }
        // Two more flamelets per tier ordinal.
        int flamelets = 6 + c.tier.ordinal() * 2;
        for (int j = 0; j < flamelets; j++) {
            float heading = j * Mth.TWO_PI / flamelets + c.time * 0.12F;
            // rise is a sawtooth repeating about every 33 ticks; each flamelet climbs 1.1·size,
            // shrinks to 0.4 of its size and fades to zero before wrapping to the bottom.
            float rise = (c.time * 0.03F + j * 0.37F) % 1.0F;
            Vec3 where = c.middle.add(Mth.cos(heading) * 0.45D * s, (rise - 0.5D) * 1.1D * s, Mth.sin(heading) * 0.45D * s);
            p.sprite(FxBlend.EMISSIVE, FLAME, 0.0F, 0, false, where, 0.3F * s * (1.0F - rise * 0.6F), heading, 16777215, (1.0F - rise) * c.fade, LightTexture.FULL_BRIGHT, false);
        }
        if (c.tier == ManipulationTier.III) {
            // A lit, tinted magma sprite under a slightly smaller emissive copy whose alpha pulses
            // between 0.3 and 0.9.
            p.sprite(FxBlend.LIT, MAGMA, 0.0F, 0, false, c.middle, 0.55F * s, c.time * 0.05F, 8020058, c.fade, LightTexture.FULL_BRIGHT, false);
            p.sprite(FxBlend.EMISSIVE, MAGMA, 0.0F, 0, false, c.middle, 0.53F * s, c.time * 0.05F, 16777215, (0.6F + 0.3F * Mth.sin(c.time * 0.25F)) * c.fade, LightTexture.FULL_BRIGHT, false);
        }
    }

    /**
     * Draws a five-sided central crystal along +Y, plus 2 + tier ordinal blue-ice shards spaced
     * evenly around it and rotating slowly.
     */
    private static void iceBody(Creature c, Vec3 origin, PoseStack pose, MultiBufferSource buffers, int light) {
        float s = c.size;
        crystal(buffers, pose, origin, c.middle, new Vec3(0.0D, 1.0D, 0.0D), ICE, 14546175, 0.3F * s, 1.4F * s, 5, c.time * 0.02F, 0.9F * c.fade, light, c);
        int shards = 2 + c.tier.ordinal();
        for (int i = 0; i < shards; i++) {
            float heading = i * Mth.TWO_PI / shards + c.time * 0.05F;
            // Shards point outward and slightly upward, sit 0.75·size from the middle, and bob by
            // 0.1·size, each with its own phase i.
            Vec3 out = (new Vec3(Mth.cos(heading), 0.25D, Mth.sin(heading))).normalize();
            Vec3 where = c.middle.add(out.scale((0.75D * s))).add(0.0D, (Mth.sin(c.time * 0.1F + i) * 0.1D * s), 0.0D);
            crystal(buffers, pose, origin, where, out, BLUE_ICE, 13627391, 0.1F * s, 0.5F * s, 4, c.time * 0.1F, 0.85F * c.fade, light, c);
        }
    }

    /**
     * Six glitter sprites whose phase i * 1.9 sets both their angle around the middle and their
     * twinkle timing; heights cycle through -0.4, 0 and +0.4 of size by i % 3.
     */
    private static void frost(FxPainter p, Creature c) {
        float s = c.size;
        for (int i = 0; i < 6; i++) {
            float phase = i * 1.9F;
            // Clamping the sine at zero hides each glitter for half of its cycle.
            float twinkle = Math.max(0.0F, Mth.sin(c.time * 0.3F + phase));
            Vec3 where = c.middle.add(Mth.cos(phase) * 0.35D * s, ((i % 3) - 1) * 0.4D * s, Mth.sin(phase) * 0.35D * s);
            p.sprite(FxBlend.EMISSIVE, GLITTER, (c.time * 0.05F + i * 0.3F) % 1.0F, 0, true, where, 0.3F * s, 0.0F, 15268607, twinkle * c.fade, LightTexture.FULL_BRIGHT, false);
        }
    }

    private static void lightning(FxPainter p, Creature c, ConjuredEntity e) {
        float s = c.size;
        // Seeded by id and the whole tick, so the arc pattern holds for a tick and then jumps to a
        // new one.
        Random rng = new Random(c.id * 31L + (long)c.time);
        // Each arc joins two random points on a sphere of radius 0.45·size, bent at a midpoint
        // pushed up to ±0.15·size on each axis.
        int bolts = 4 + c.tier.ordinal() * 2;
        for (int i = 0; i < bolts; i++) {
            Vector3f from = unit(rng).mul(0.45F * s);
            Vector3f to = unit(rng).mul(0.45F * s);
            Vec3 a = c.middle.add(from.x(), from.y(), from.z());
            Vec3 b = c.middle.add(to.x(), to.y(), to.z());
            Vec3 mid = a.lerp(b, 0.5D).add((rng.nextDouble() - 0.5D) * 0.3D * s, (rng.nextDouble() - 0.5D) * 0.3D * s, (rng.nextDouble() - 0.5D) * 0.3D * s);
            p.beam(a, mid, 0.08F * s, 15126783, 0.9F * c.fade);
            p.beam(mid, b, 0.08F * s, 15126783, 0.9F * c.fade);
        }
        // A strike is decided once per 4-tick slot, with a 30% chance.
        long strikeSlot = (long)(c.time / 4.0F);
        Random strikeRng = new Random(c.id * 7919L + strikeSlot);
        if (strikeRng.nextFloat() < 0.3F) {
            // c.time - e.tickCount recovers the partial tick, so the strike lands near the
            // entity's interpolated feet, within ±0.5 horizontally.
            Vec3 ground = e.getPosition(c.time - e.tickCount).add((strikeRng.nextDouble() - 0.5D), 0.05D, (strikeRng.nextDouble() - 0.5D));
            Vec3 prev = c.middle;
            for (int seg = 1; seg <= 4; seg++) {
                // Middle points follow the line to the ground with ±0.15 horizontal jitter; the
                // fourth point lands exactly on the ground. Each segment is drawn as a wide
                // coloured beam with a thin white one over it.
                Vec3 next = (seg == 4) ? ground : c.middle.lerp(ground, seg / 4.0D).add((strikeRng.nextDouble() - 0.5D) * 0.3D, 0.0D, (strikeRng.nextDouble() - 0.5D) * 0.3D);
                p.beam(prev, next, 0.14F * s, 13148927, 0.7F * c.fade);
                p.beam(prev, next, 0.04F * s, 16777215, c.fade);
                prev = next;
            }
            p.glow(ground, 0.4F * s, 13148927, 0.7F * c.fade);
        }
        if (c.tier != ManipulationTier.I) {
            p.rift(c.middle, 0.2F * s, c.time * 0.005F);
            p.ring(c.middle, p.facing(), 0.21F * s, 0.05F * s, 13148927, 0.9F * c.fade);
        }
        p.sprite(FxBlend.EMISSIVE, SPARK, c.time * 0.12F % 1.0F, 0, true, c.middle, 1.1F * s, c.time * 0.3F, 15126783, 0.8F * c.fade, LightTexture.FULL_BRIGHT, false);
    }

    /**
     * One ten-sided, wide water crystal standing along +Y, spinning slowly at 0.75 alpha.
     */
    private static void waterBody(Creature c, Vec3 origin, PoseStack pose, MultiBufferSource buffers, int light) {
        float s = c.size;
        crystal(buffers, pose, origin, c.middle, new Vec3(0.0D, 1.0D, 0.0D), WATER, 4159204, 0.5F * s, 1.5F * s, 10, c.time * 0.01F, 0.75F * c.fade, light, c);
    }

    private static void water(FxPainter p, Creature c) {
        float s = c.size;
        for (int i = 0; i < 5; i++) {
            // Five bubbles rise on a sawtooth; pop = sin(rise·π) makes them invisible at the
            // bottom and top and fully visible halfway, e.g. rise 0.5 gives 1.
            float rise = (c.time * 0.02F + i * 0.21F) % 1.0F;
            float heading = i * 2.3F + c.time * 0.04F;
            Vec3 where = c.middle.add(Mth.cos(heading) * 0.55D * s, (rise - 0.5D) * 1.3D * s, Mth.sin(heading) * 0.55D * s);
            float pop = Mth.sin(rise * Mth.PI) * c.fade;
            p.sprite(FxBlend.EMISSIVE, BUBBLE, 0.0F, 0, false, where, 0.14F * s, 0.0F, 16777215, pop, LightTexture.FULL_BRIGHT, false);
        }
        // A looping splash sprite sits 0.6·size below the middle.
        p.sprite(FxBlend.EMISSIVE, SPLASH, c.time * 0.08F % 1.0F, 0, true, c.middle.add(0.0D, (-0.6D * s), 0.0D), 0.9F * s, c.time * 0.02F, 13626367, 0.5F * c.fade, LightTexture.FULL_BRIGHT, false);
    }

    /**
     * Orbits 3 + 2·tier ordinal blocks around the middle at radius (0.55 + 0.1·tier)·size;
     * alternate stones turn at 0.03 or 0.04 radians per tick, and tilt adds a vertical wobble
     * before normalising.
     */
    private static void stones(Creature c, Vec3 origin, PoseStack pose, MultiBufferSource buffers, int light) {
        BlockRenderDispatcher blockRenderer = Minecraft.getInstance().getBlockRenderer();
        float s = c.size;
        int tier = c.tier.ordinal();
        BlockState[] pile = new BlockState[] { Blocks.COBBLESTONE.defaultBlockState(), Blocks.DEEPSLATE.defaultBlockState(), Blocks.TUFF.defaultBlockState() };
        BlockState spike = Blocks.POINTED_DRIPSTONE.defaultBlockState().setValue(PointedDripstoneBlock.TIP_DIRECTION, Direction.UP).setValue(PointedDripstoneBlock.THICKNESS, DripstoneThickness.TIP);
        int count = 3 + tier * 2;
        for (int i = 0; i < count; i++) {
            float turn = i * Mth.TWO_PI / count + c.time * (0.03F + 0.01F * (i % 2));
            float tilt = Mth.sin(c.time * 0.07F + i * 1.3F) * 0.25F;
            Vec3 radial = (new Vec3(Mth.cos(turn), tilt, Mth.sin(turn))).normalize();
            Vec3 orbit = c.middle.add(radial.scale((0.55D + tier * 0.1D) * s));
            // Each stone pushes and pops its own pose so its rotation and scale do not carry over
            // to the next.
            pose.pushPose();
            pose.translate(orbit.x - origin.x, orbit.y - origin.y, orbit.z - origin.z);
            float chunk = (0.3F + tier * 0.05F) * s;
            // From tier ordinal 1, even-indexed stones become dripstone tips rotated so +Y points
            // along the radial, i.e. outward; the rest tumble, cycling through the pile.
            if (tier >= 1 && i % 2 == 0) {
                pose.mulPose((new Quaternionf()).rotationTo(0.0F, 1.0F, 0.0F, (float)radial.x, (float)radial.y, (float)radial.z));
                pose.scale(chunk * 1.4F, chunk * 1.4F, chunk * 1.4F);
                // renderSingleBlock draws a unit block from 0 to 1, so shifting by -0.5 after
                // scaling centres it on the orbit point.
                pose.translate(-0.5D, -0.5D, -0.5D);
                blockRenderer.renderSingleBlock(spike, pose, buffers, light, OverlayTexture.NO_OVERLAY);
            } else {
                pose.mulPose((new Quaternionf()).rotationXYZ(c.time * 0.03F + i, c.time * 0.05F, i * 0.7F));
                pose.scale(chunk, chunk, chunk);
                pose.translate(-0.5D, -0.5D, -0.5D);
                blockRenderer.renderSingleBlock(pile[i % pile.length], pose, buffers, light, OverlayTexture.NO_OVERLAY);
            }
            pose.popPose();
        }
        // Tier III adds a slowly turning chiseled deepslate core at half size in the middle.
        if (c.tier == ManipulationTier.III) {
            pose.pushPose();
            Vec3 at = c.middle;
            pose.translate(at.x - origin.x, at.y - origin.y, at.z - origin.z);
            pose.mulPose((new Quaternionf()).rotationXYZ(0.3F, c.time * 0.02F, 0.2F));
            float core = 0.5F * s;
            pose.scale(core, core, core);
            pose.translate(-0.5D, -0.5D, -0.5D);
            blockRenderer.renderSingleBlock(Blocks.CHISELED_DEEPSLATE.defaultBlockState(), pose, buffers, light, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
    }

    /**
     * Draws five stacked sweep sprites from -0.6 to +0.6 of size, growing larger and spinning
     * faster from bottom to top, then three spiral streams.
     */
    private static void wind(FxPainter p, Creature c) {
        float s = c.size;
        for (int i = 0; i < 5; i++) {
            float height = (i - 2) * 0.3F * s;
            p.sprite(FxBlend.EMISSIVE, SWEEP, (c.time * 0.1F + i * 0.2F) % 1.0F, 0, true, c.middle.add(0.0D, height, 0.0D), (0.55F + 0.22F * i) * s, c.time * (0.3F + i * 0.06F), 15269872, 0.55F * c.fade, LightTexture.FULL_BRIGHT, false);
        }
        int streams = 3;
        for (int j = 0; j < streams; j++) {
            Vec3 prev = null;
            // Eleven points give ten segments per stream; heading turns 7 radians along it, radius
            // widens from 0.15·size to 0.6·size, and alpha grows from 0.4 to 1 of its base toward
            // the top.
            for (int k = 0; k <= 10; k++) {
                float t = k / 10.0F;
                float heading = c.time * 0.35F + j * Mth.TWO_PI / streams + t * 7.0F;
                float radius = (0.15F + 0.45F * t) * s;
                Vec3 where = c.middle.add(Mth.cos(heading) * radius, (t - 0.5D) * 1.4D * s, Mth.sin(heading) * radius);
                // The first point only seeds prev, so no segment starts from null.
                if (prev != null)
                    p.beam(prev, where, 0.06F * s, 15400946, 0.6F * c.fade * (0.4F + 0.6F * t));
                prev = where;
            }
        }
    }

    private static void mana(FxPainter p, Creature c) {
        float s = c.size;
        // Two tilted glyph rings, or three at tier III.
        int rings = 2 + ((c.tier == ManipulationTier.III) ? 1 : 0);
        for (int r = 0; r < rings; r++) {
            Quaternionf tilt = (new Quaternionf()).rotationXYZ(0.6F + r * 0.9F, r * 1.1F, 0.0F);
            int glyphs = 8;
            for (int i = 0; i < glyphs; i++) {
                // Eight glyphs are spaced evenly on each ring; rings alternate direction and each
                // later ring turns faster and sits 0.12·size farther out.
                float heading = i * Mth.TWO_PI / glyphs + c.time * (0.06F + r * 0.02F) * ((r % 2 == 0) ? 1.0F : -1.0F);
                Vector3f spoke = tilt.transform(new Vector3f(Mth.cos(heading), 0.0F, Mth.sin(heading)));
                float radius = (0.6F + r * 0.12F) * s;
                spoke.mul(radius);
                p.sprite(FxBlend.EMISSIVE, GLYPHS, 0.0F, c.id + r * 8 + i, false, c.middle.add(spoke.x(), spoke.y(), spoke.z()), 0.22F * s, 0.0F, 16238842, 0.9F * c.fade, LightTexture.FULL_BRIGHT, false);
            }
        }
        // A looping spell sprite at the middle under the glyph rings.
        p.sprite(FxBlend.EMISSIVE, SPELL, c.time * 0.08F % 1.0F, 0, true, c.middle, 1.0F * s, c.time * 0.05F, 15967991, 0.7F * c.fade, LightTexture.FULL_BRIGHT, false);
    }

    /**
     * Builds a frame for the crystal: helper is world up unless heading is nearly vertical (|y| ≥
     * 0.9), where it switches to +X so the cross product cannot collapse. For heading +Y this
     * gives side (0,0,1) and up (1,0,0). The pose is moved to at relative to origin for
     * ProjectileFx.crystal, then restored.
     */
    private static void crystal(MultiBufferSource buffers, PoseStack pose, Vec3 origin, Vec3 at, Vec3 heading, FxSprite sprite, int tint, float radius, float length, int sides, float spinRadians, float alpha, int light, Creature c) {
        Vec3 fore = heading.normalize();
        Vector3f forward = new Vector3f((float)fore.x, (float)fore.y, (float)fore.z);
        Vector3f helper = (Math.abs(forward.y()) < 0.9F) ? new Vector3f(0.0F, 1.0F, 0.0F) : new Vector3f(1.0F, 0.0F, 0.0F);
        Vector3f side = (new Vector3f(helper)).cross(forward).normalize();
        Vector3f up = (new Vector3f(forward)).cross(side).normalize();
        pose.pushPose();
        pose.translate(at.x - origin.x, at.y - origin.y, at.z - origin.z);
        ProjectileFx.crystal(buffers, pose, new ProjectileFx.Body(at, fore, side, up, 1.0F, c.time, c.tier, tint, c.id), sprite, tint, radius, length, sides, spinRadians, alpha, light);
        pose.popPose();
    }

    /**
     * Picks points in the cube [-1,1]³ until one lies inside the unit ball and away from zero,
     * then normalises it, giving an evenly spread random direction; about half the tries are
     * accepted.
     */
    private static Vector3f unit(Random rng) {
        Vector3f v = new Vector3f();
        do {
            v.set(rng.nextFloat() * 2.0F - 1.0F, rng.nextFloat() * 2.0F - 1.0F, rng.nextFloat() * 2.0F - 1.0F);
        } while (v.lengthSquared() < 0.001F || v.lengthSquared() > 1.0F);
        return v.normalize();
    }

    /**
     * Per-frame snapshot shared by all drawing helpers: fade is the linear alpha multiplier, time
     * is age in ticks including the partial tick, and id is the entity id used for seeds and
     * staggering.
     */
    private record Creature(Vec3 middle, Vec3 forward, Vec3 right, float size, float fade, float time, ManipulationTier tier, CastFxStyle style, int id) {}

}
