package dev.solbevan.mo_mana.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.solbevan.atlasvfx.AtlasRef;
import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxPass;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.spell.CracklingLance;

import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The projectile — both the free-flight form and the embedded form — for the tiered
 * manipulations.
 *
 * It reads the manipulation's identity off the projectile, builds a {@link Body} (a shared
 * local frame + scale), and hands it to one of the per-family recipes. The recipes compose
 * atlas sprites and {@link FxPainter#beam}/{@link FxPainter#glow}. For extract and liquefy
 * the lighting-sensitive solid form is emitted from a draw-now {@link #crystal} whose colour
 * is pre-shaded; condense draws real pointed dripstone blocks; everything luminous stays on
 * the {@link FxPainter} passes.
 */
public final class ProjectileFx {
    // ---- sprites this class touches directly (block + particle atlas pulls) ----
    private static final FxSprite FIRE = FxSprite.blocks("fire_0", "fire_1");
    private static final FxSprite FLAME = FxSprite.particle("flame");
    private static final FxSprite MAGMA = FxSprite.blocks("magma");
    private static final FxSprite ICE = FxSprite.blocks("packed_ice");
    private static final FxSprite BLUE_ICE = FxSprite.blocks("blue_ice");
    private static final FxSprite GLITTER = FxSprite.particleRun("glitter", 8);
    private static final FxSprite SPARK = FxSprite.particleRun("spark", 8);
    private static final FxSprite WATER = FxSprite.blocks("water_still");
    private static final FxSprite SPLASH = FxSprite.particleRun("splash", 4);
    private static final FxSprite BUBBLE = FxSprite.particle("bubble");
    // Wind uses vanilla's own sweep/small-gust strip animations for the moving parts.
    private static final FxSprite SWEEP = FxSprite.particleRun("sweep", 8);
    private static final FxSprite GUST = FxSprite.particleRun("small_gust", 7);
    private static final FxSprite SPELL = FxSprite.particleRun("spell", 8);
    private static final FxSprite GLYPHS = FxSprite.particleSet("sga_a", "sga_e", "sga_i", "sga_k", "sga_n", "sga_r", "sga_t", "sga_x");

    private static final Quaternionf FLAT_FACE = new Quaternionf();

    private ProjectileFx() {
    }

    /**
     * The shared local frame every recipe draws against: a world-space position and a
     * right-handed orthonormal basis aligned to where the projectile is going.
     * {@code heading} points forward; {@code across}/{@code up} are perpendicular, so
     * spins and winds are drawn in the projectile's own body plane.
     */
    record Body(Vec3 at, Vec3 heading, Vector3f across, Vector3f up, float scale, float time,
                ManipulationTier tier, int color, int id) {
        /** A world point {@code by} ahead of (negative: behind) the projectile. */
        Vec3 ahead(double by) {
            return at.add(heading.scale(by));
        }

        /** A world point offset from the projectile in its body plane. */
        Vec3 offset(double x, double y, double z) {
            // x runs along across, y along up and z along heading, so z is the same as ahead(z).
            return at.add(across.x * x + up.x * y + heading.x * z,
                    across.y * x + up.y * y + heading.y * z,
                    across.z * x + up.z * y + heading.z * z);
        }
    }

    public static void render(SpellProjectileEntity entity, float tickDelta, PoseStack matrices,
                              MultiBufferSource vertices, int light, Quaternionf camera) {
        Body body = body(entity, tickDelta);
        ManaManipulation manipulation = entity.manipulation();
        // A projectile without a manipulation gets the family "project", and any unmatched family
        // falls to the default mana recipe.
        String family = manipulation == null ? "project" : manipulation.id().getPath();

        // The condense projectile is drawn as real pointed dripstone through the ordinary
        // block renderer, independent of the painter passes below.
        if (family.equals("condense")) {
            // This is drawn once, before the pass loop, because it goes straight to the block
            // renderer rather than through the painter.
            dripstone(body, matrices, vertices, light);
        }

        FxPainter painter = FxPainter.world(vertices, matrices.last().pose(), camera, body.at());
        // Every recipe is called once for each pass, in FxPass order. Anything a recipe draws
        // outside the painter, such as the crystal, has to be limited to a single pass, or it
        // would be drawn several times.
        for (FxPass pass : FxPass.ordered()) {
            painter.begin(pass);
            switch (family) {
                case "ignite" -> fire(painter, body);
                case "extract" -> ice(painter, body, vertices, matrices, light, pass);
                case "destabilize" -> lightning(painter, body);
                case "liquefy" -> water(painter, body, vertices, matrices, light, pass);
                case "condense" -> earthLight(painter, body);
                case "mobilize" -> wind(painter, body);
                default -> mana(painter, body);
            }
        }
        painter.finish();
    }

    private static Body body(SpellProjectileEntity entity, float tickDelta) {
        // An embedded projectile is oriented by its facing; a flying one by its motion.
        Vec3 direction = entity.isEmbedded() ? entity.facing() : entity.getDeltaMovement();
        if (direction.lengthSqr() < 1.0e-6) {
            // No usable motion: fall back to facing, then to +Z.
            direction = entity.facing().lengthSqr() < 1.0e-6 ? new Vec3(0, 0, 1) : entity.facing();
        }
        Vec3 heading = direction.normalize();
        Vector3f h = new Vector3f((float) heading.x, (float) heading.y, (float) heading.z);
        // The helper axis must not be near-parallel to the heading, or the cross product below
        // collapses toward zero. World up is used unless the heading is steep (|y| ≥ 0.9), and
        // then world X is used instead.
        Vector3f helper = Math.abs(h.y) < 0.9F ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0);
        Vector3f across = new Vector3f(helper).cross(h).normalize();
        // across = helper × heading and up = heading × across, so across × up = heading. The frame
        // is orthonormal and right-handed whatever the helper was.
        Vector3f up = new Vector3f(h).cross(across).normalize();
        // The tier sets the base size; the power behind it adds a capped growth on top.
        float tierScale = switch (entity.tier()) {
            case I -> 0.72F;
            case II -> 1.00F;
            case III -> 1.32F;
        };
        // Negative power counts as 0, and the factor is capped at 1.35 (reached near power 37.5).
        // For example, power 25 gives 0.86 + 5 × 0.08 = 1.26, and a tier III body then has scale
        // 1.32 × 1.26 ≈ 1.66.
        float powerScale = (float) Math.min(1.35, 0.86 + Math.sqrt(Math.max(0.0, entity.power())) * 0.08);
        return new Body(entity.getPosition(tickDelta), heading, across, up, tierScale * powerScale,
                entity.tickCount + tickDelta, entity.tier(), entity.color(), entity.getId());
    }

    // ---- heat: fire and magma --------------------------------------------------------------

    private static void fire(FxPainter painter, Body b) {
        final float s = b.scale();
        int tier = b.tier().ordinal();
        trail(painter, b, (1.6F + tier * 1.1F) * s, 0.55F * s, 0xFF5B20, 0xFFE2A0);
        // Three fire sprites trailing the body, flickering in size.
        for (int i = 0; i < 3; i++) {
            Vec3 back = b.ahead(-0.12 - i * 0.18 * s);
            // The flicker swings between 0.70 and 1.00. The phase step of 2.1 per sprite keeps the
            // three sprites from pulsing together.
            float flicker = 0.85F + 0.15F * Mth.sin(b.time() * 0.9F + i * 2.1F);
            painter.sprite(FxBlend.EMISSIVE, FIRE, 0, b.id() + i, false, back,
                    (0.90F - i * 0.12F) * s * flicker,
                    b.time() * 0.07F + i * 1.9F, 0xFFFFFF, 0.9F - i * 0.2F, LightTexture.FULL_BRIGHT, false);
        }
        // A ring of flame sprites turning around the body.
        int flames = 4 + tier * 2;
        for (int i = 0; i < flames; i++) {
            float angle = i * Mth.TWO_PI / flames + b.time() * 0.30F;
            Vec3 around = b.offset(Mth.cos(angle) * 0.22 * s, Mth.sin(angle) * 0.22 * s, -0.10 * s);
            painter.sprite(FxBlend.EMISSIVE, FLAME, 0, 0, false, around,
                    0.32F * s, angle, 0xFFFFFF, 0.85F, LightTexture.FULL_BRIGHT, false);
        }
        // The lit plate and the emissive plate share one rotation, and the emissive one is
        // slightly smaller so the lit rim still shows.
        if (b.tier() == ManipulationTier.III) {
            // Magma at the core of a tier III projectile: a lit plate that turns on its
            // own, with a slow emissive pulse over it.
            painter.sprite(FxBlend.LIT, MAGMA, 0, 0, false, b.at(), 0.45F * s,
                    b.time() * 0.10F, 0x7A605A, 1.0F, LightTexture.FULL_BRIGHT, false);
            painter.sprite(FxBlend.EMISSIVE, MAGMA, 0, 0, false, b.at(), 0.43F * s,
                    b.time() * 0.10F, 0xFFFFFF, 0.7F + 0.2F * Mth.sin(b.time() * 0.3F),
                    LightTexture.FULL_BRIGHT, false);
        }
        painter.glow(b.at(), 0.85F * s, 0xFF6A2B, 0.75F);
        painter.glow(b.at(), 0.28F * s, 0xFFF0C0, 0.95F);
    }

    /**
     * Chill: an ice crystal prism drawn in the lit block pass, with flanking shards from
     * tier II, a trail and twinkling glints.
     */
    private static void ice(FxPainter painter, Body b, MultiBufferSource vertices, PoseStack matrices,
                            int light, FxPass pass) {
        final float s = b.scale();
        int tier = b.tier().ordinal();
        float length = (0.78F + tier * 0.34F) * s;
        float radius = (0.13F + tier * 0.035F) * s;
        // The solid prism is emitted only during the lit block-atlas pass, so it is drawn once per
        // frame even though this recipe runs for every pass.
        if (pass == FxPass.lit(AtlasRef.BLOCK)) {
            crystal(vertices, matrices, b, ICE, 0xDDF4FF, radius, length, 4, b.time() * 0.6F,
                    0.92F, light);
            if (tier > 0) {
                // Two flanking shards.
                for (int side = -1; side <= 1; side += 2) {
                    // Each wing copies the body frame and is only moved sideways by 1.1 × radius
                    // and back by a tenth of the length. Its crystal is built around the wing's own
                    // centre, so the pose is moved there first.
                    Body wing = new Body(
                            b.offset(side * radius * 1.1, 0.0, -length * 0.10), b.heading(),
                            b.across(), b.up(), b.scale(), b.time(), b.tier(), b.color(), b.id());
                    Vec3 shift = wing.at().subtract(b.at());
                    matrices.pushPose();
                    matrices.translate(shift.x, shift.y, shift.z);
                    crystal(vertices, matrices, wing, BLUE_ICE, 0xCFEFFF, radius * 0.5F,
                            length * 0.55F, 4, b.time() * 0.6F + side, 0.85F, light);
                    matrices.popPose();
                }
            }
        }
        trail(painter, b, (1.2F + tier * 0.6F) * s, 0.3F * s, 0x7FD8FF, 0xE8FAFF);
        // Glints around the shard that fade in and out, so they twinkle.
        for (int i = 0; i < 3 + tier; i++) {
            float phase = i * 2.4F;
            // Negative sine is clamped to 0, so each glint stays invisible for half its cycle. The
            // phase step of 2.4 keeps the glints from twinkling together.
            float twinkle = Math.max(0, Mth.sin(b.time() * 0.35F + phase));
            Vec3 spot = b.offset(Mth.cos(phase) * radius * 1.2, Mth.sin(phase) * radius * 1.2,
                    ((i % 3) - 1) * length * 0.25);
            painter.sprite(FxBlend.EMISSIVE, GLITTER, (b.time() * 0.05F + i * 0.3F) % 1, 0, true, spot, 0.22F * s, 0,
                    0xE8FAFF, twinkle, LightTexture.FULL_BRIGHT, false);
        }
        painter.glow(b.at(), 0.60F * s, 0x7FD8FF, 0.45F);
        painter.glow(b.ahead(length * 0.45), 0.18F * s, 0xFFFFFF, 0.8F);
    }

    // ---- charge: lightning -----------------------------------------------------------------

    private static void lightning(FxPainter painter, Body b) {
        final float s = b.scale();
        int tier = b.tier().ordinal();
        // A jagged bolt trailing backward — a hot thin core inside a wide glow.
        Random jag = new Random(b.id() * 31L + (long) b.time());
        Vec3 previous = b.at();
        float tail = (1.4F + tier * 0.8F) * s;
        for (int i = 1; i <= 5; i++) {
            Vec3 next = b.ahead(-tail * i / 5.0).add(
                    (jag.nextDouble() - 0.5) * 0.25 * s,
                    (jag.nextDouble() - 0.5) * 0.25 * s,
                    (jag.nextDouble() - 0.5) * 0.25 * s);
            // The width and alpha factor falls from 1.0 on the first segment to 0.2 on the fifth,
            // so the bolt thins toward its end.
            float thin = 1.0F - (i - 1) / 5.0F;
            painter.beam(previous, next, 0.22F * s * thin, 0xC8A2FF, 0.7F * thin);
            painter.beam(previous, next, 0.06F * s * thin, 0xFFFFFF, 1.0F * thin);
            previous = next;
        }
        // Short arcs around the tip, re-jagged each tick.
        for (int i = 0; i < 3 + tier; i++) {
            Vector3f from = unit(jag).mul(0.25F * s);
            Vector3f to = unit(jag).mul(0.25F * s);
            Vec3 a = b.at().add(from.x, from.y, from.z);
            Vec3 c = b.at().add(to.x, to.y, to.z);
            Vec3 mid = a.lerp(c, 0.5).add((jag.nextDouble() - 0.5) * 0.2 * s,
                    (jag.nextDouble() - 0.5) * 0.2 * s, (jag.nextDouble() - 0.5) * 0.2 * s);
            painter.beam(a, mid, 0.06F * s, 0xE6D0FF, 0.9F);
            painter.beam(mid, c, 0.06F * s, 0xE6D0FF, 0.9F);
        }
        if (tier >= 1) {
            // From tier II: a small rift with a ring around it, centred on the bolt.
            painter.rift(b.at(), 0.12F * s, b.time() * 0.01F);
            painter.ring(b.at(), painter.facing(), 0.13F * s, 0.04F * s, 0xC8A2FF, 0.9F);
        }
        painter.sprite(FxBlend.EMISSIVE, SPARK, (b.time() * 0.15F) % 1, 0, true, b.at(), 0.75F * s, b.time() * 0.4F,
                0xE6D0FF, 0.9F, LightTexture.FULL_BRIGHT, false);
        painter.glow(b.at(), 0.80F * s, 0xA070FF, 0.7F);
        painter.glow(b.at(), 0.20F * s, 0xFFFFFF, 1.0F);
    }

    // ---- flow: water (solid in the block pass, like ice) -----------------------------------

    private static void water(FxPainter painter, Body b, MultiBufferSource vertices, PoseStack matrices,
                              int light, FxPass pass) {
        final float s = b.scale();
        int tier = b.tier().ordinal();
        float radius = (0.26F + tier * 0.045F) * s;
        // As with ice, the solid form is emitted only in the lit block pass, so it is drawn once.
        if (pass == FxPass.lit(AtlasRef.BLOCK)) {
            // Water gets more faces than ice and a slow roll.
            crystal(vertices, matrices, b, WATER, 0x3F76E4, radius, radius * 2.6F, 8,
                    b.time() * 0.05F, 0.75F, light);
        }
        trail(painter, b, (1.0F + tier * 0.6F) * s, 0.35F * s, 0x3FA9F5, 0xC8ECFF);
        // Bubbles orbiting just behind the body.
        for (int i = 0; i < 2 + tier; i++) {
            float angle = i * Mth.TWO_PI / (2 + tier) + b.time() * 0.15F;
            Vec3 orbit = b.offset(Mth.cos(angle) * radius * 1.5, Mth.sin(angle) * radius * 1.5,
                    -radius * 0.5);
            painter.sprite(FxBlend.EMISSIVE, BUBBLE, 0, 0, false, orbit, 0.12F * s, 0, 0xFFFFFF, 0.9F,
                    LightTexture.FULL_BRIGHT, false);
        }
        painter.sprite(FxBlend.EMISSIVE, SPLASH, (b.time() * 0.12F) % 1, 0, true,
                b.ahead(-radius * 0.8), 0.7F * s, b.time() * 0.1F, 0xCFEBFF, 0.6F, LightTexture.FULL_BRIGHT, false);
        painter.glow(b.at(), 0.55F * s, 0x3FA9F5, 0.35F);
        painter.glow(b.ahead(radius * 0.6), 0.12F * s, 0xFFFFFF, 0.6F);
    }

    // ---- depth: dripstone and earth light --------------------------------------------------

    /**
     * Condense: a pointed dripstone tip oriented along the heading, with a slight wobble.
     * Tier III adds a frustum block below the tip.
     */
    private static void dripstone(Body b, PoseStack matrices, MultiBufferSource vertices, int light) {
        BlockState tip = Blocks.POINTED_DRIPSTONE.defaultBlockState()
                .setValue(PointedDripstoneBlock.TIP_DIRECTION, Direction.UP)
                .setValue(PointedDripstoneBlock.THICKNESS, DripstoneThickness.TIP);
        BlockState frustum = tip.setValue(PointedDripstoneBlock.THICKNESS, DripstoneThickness.FRUSTUM);
        boolean boulder = b.tier() == ManipulationTier.III;
        float size = (boulder ? 0.9F : (b.tier() == ManipulationTier.I ? 0.75F : 1.0F)) * b.scale();
        float wobble = (float) Math.sin(b.time() * 0.4) * 0.06F;
        // This push must be matched by the pop at the end, or the caller's pose is left rotated
        // and scaled.
        matrices.pushPose();
        // Orient the spire to the flight direction.
        matrices.mulPose(new Quaternionf().rotationTo(0, 1, 0,
                (float) b.heading().x, (float) b.heading().y, (float) b.heading().z));
        matrices.mulPose(new Quaternionf().rotationXYZ(wobble, 0, wobble * 0.7F));
        // The translations below come after the scale, so they are measured in scaled block units.
        matrices.scale(size, size, size);
        BlockRenderDispatcher blocks = Minecraft.getInstance().getBlockRenderer();
        if (boulder) {
            // Frustum one block below, tip on top of it.
            matrices.translate(-0.5, -1.0, -0.5);
            blocks.renderSingleBlock(frustum, matrices, vertices, light, OverlayTexture.NO_OVERLAY);
            matrices.translate(0, 1, 0);
        } else {
            // This centres the single tip block on the projectile position.
            matrices.translate(-0.5, -0.5, -0.5);
        }
        blocks.renderSingleBlock(tip, matrices, vertices, light, OverlayTexture.NO_OVERLAY);
        matrices.popPose();
    }

    private static void earthLight(FxPainter painter, Body b) {
        final float s = b.scale();
        // A dim trail and a forward light around the dripstone.
        float length = b.tier() == ManipulationTier.III ? 1.8F * s : 0.8F * s;
        trail(painter, b, (1.0F + b.tier().ordinal() * 0.6F) * s, 0.35F * s, 0xC8B49A, 0xF0E0C8);
        painter.glow(b.ahead(length * 0.5), 0.20F * s, 0xFFE8C8, 0.55F);
        painter.glow(b.at(), 0.50F * s, 0xD9A066, 0.18F);
    }

    // ---- drive: wind -----------------------------------------------------------------------

    private static void wind(FxPainter painter, Body b) {
        final float s = b.scale();
        int tier = b.tier().ordinal();
        float spin = b.time() * (0.35F + tier * 0.10F);
        // A cyclone column: spiral strands winding back along the heading.
        int strands = 2 + tier;
        float length = (1.6F + tier * 0.8F) * s;
        for (int strand = 0; strand < strands; strand++) {
            Vec3 previous = null;
            // Each strand has 9 points and so 8 segments. The first point only seeds previous.
            for (int i = 0; i <= 8; i++) {
                float along = i / 8.0F;
                // Over the length, a strand turns a further 6 radians, just under a full turn, and
                // strands are spaced evenly around the axis.
                float angle = spin + strand * Mth.TWO_PI / strands + along * 6.0F;
                // The radius narrows to 60% at the tail, and the beam width and alpha below reach
                // 0 there.
                float r = (0.28F * s) * (1.0F - along * 0.4F);
                Vec3 point = b.offset(Mth.cos(angle) * r, Mth.sin(angle) * r, -length * along);
                if (previous != null) {
                    painter.beam(previous, point, 0.07F * s * (1.0F - along), 0xEAFFF2,
                            0.7F * (1.0F - along));
                }
                previous = point;
            }
        }
        painter.sprite(FxBlend.EMISSIVE, SWEEP, (b.time() * 0.12F) % 1, 0, true, b.at(), (0.75F + tier * 0.20F) * s,
                spin, 0xE8FFF0, 0.75F, LightTexture.FULL_BRIGHT, false);
        painter.sprite(FxBlend.EMISSIVE, GUST, (b.time() * 0.10F) % 1, 0, true, b.ahead(-0.15 * s),
                0.6F * s, -spin, 0xFFFFFF, 0.6F, LightTexture.FULL_BRIGHT, false);
        painter.glow(b.at(), 0.45F * s, 0xD8F5E3, 0.35F);
        painter.glow(b.ahead(0.10 * s), 0.12F * s, 0xFFFFFF, 0.7F);
    }

    // ---- field: mana -----------------------------------------------------------------------

    /**
     * The default family: a pure mana field — no flame, spark, or crystal. Tier I is a
     * plain shot; higher tiers add a lance with turning guard petals and more glyphs.
     */
    private static void mana(FxPainter painter, Body b) {
        final float s = b.scale();
        boolean lance = b.tier() != ManipulationTier.I;
        int glow = 0xE86AF0;
        if (lance) {
            // The lance length is proportioned to the projectile's scale.
            float length = 1.2F * s;
            painter.beam(b.ahead(-length * 0.5), b.ahead(length * 0.5), 0.30F * s, glow, 0.60F);
            // The white core reaches 0.6 × length ahead, while the outer beam stops at 0.5, so the
            // core pokes out of the front.
            painter.beam(b.ahead(-length * 0.5), b.ahead(length * 0.6), 0.08F * s, 0xFFFFFF, 0.95F);
            // Four guard petals turning around the shaft, swept back along it.
            for (int i = 0; i < 4; i++) {
                float angle = i * (float) (Math.PI / 2.0) + b.time() * 0.15F;
                Vector3f out = new Vector3f(b.across()).mul(Mth.cos(angle))
                        .add(new Vector3f(b.up()).mul(Mth.sin(angle)));
                Vector3f along = new Vector3f((float) -b.heading().x, (float) -b.heading().y,
                        (float) -b.heading().z);
                painter.petal(b.ahead(-length * 0.15).add(out.x * 0.05, out.y * 0.05, out.z * 0.05),
                        new Vector3f(out).add(along).normalize(),
                        new Vector3f(along).cross(out).normalize(),
                        0.45F * s, 0.12F * s, 0xFFFFFF, glow, 0.8F);
            }
        }
        trail(painter, b, (lance ? 1.8F : 1.0F) * s, 0.3F * s, glow, 0xFFE0FF);
        // Glyphs orbiting the core.
        int glyphs = lance ? 5 : 3;
        for (int i = 0; i < glyphs; i++) {
            float angle = i * Mth.TWO_PI / glyphs + b.time() * 0.2F;
            Vec3 spot = b.offset(Mth.cos(angle) * 0.3 * s, Mth.sin(angle) * 0.3 * s, -0.1 * s);
            painter.sprite(FxBlend.EMISSIVE, GLYPHS, 0, b.id() + i, false, spot, 0.18F * s, 0,
                    0xF7C8FA, 0.9F, LightTexture.FULL_BRIGHT, false);
        }
        painter.sprite(FxBlend.EMISSIVE, SPELL, (b.time() * 0.10F) % 1, 0, true, b.at(), 0.55F * s,
                b.time() * 0.1F, 0xF3A6F7, 0.8F, LightTexture.FULL_BRIGHT, false);
        painter.glow(b.at(), 0.55F * s, glow, 0.6F);
        painter.glow(b.at(), 0.16F * s, 0xFFFFFF, 1.0F);
    }

    /**
     * The Annihilator beam: a layered beam from the entity's interpolated position along
     * its facing. Full reach while charged; once spent, the entity's stored beam length.
     */
    public static void annihilator(SpellProjectileEntity entity, float tickDelta, PoseStack matrices,
                                   MultiBufferSource vertices, Quaternionf camera) {
        float fade = Mth.clamp(entity.annihilatorBeamAlpha(tickDelta), 0.0F, 1.0F);
        // A zero fade returns before any painter is created, so a faded beam emits nothing.
        if (fade <= 0.0F) {
            return;
        }
        float length = entity.isAnnihilatorSpent()
                ? Math.max(0.25F, entity.annihilatorBeamLength()) : 96.0F;
        Vec3 from = entity.getPosition(tickDelta);
        Vec3 direction = entity.facing().lengthSqr() < 1.0e-6
                ? new Vec3(0, 0, 1) : entity.facing().normalize();
        Vec3 to = from.add(direction.scale(length));
        FxPainter painter = FxPainter.world(vertices, matrices.last().pose(), camera, from);
        painter.begin(FxPass.GLOW);
        // A wide violet outer field, a lighter body and a near-white core; the ends flare.
        painter.beam(from, to, 0.10F, 0x934CFF, 0.35F * fade);
        painter.beam(from, to, 0.038F, 0xD7C1FF, 0.75F * fade);
        painter.beam(from, to, 0.014F, 0xFFFFFF, 1.0F * fade);
        painter.glow(from, 0.35F, 0xD7C1FF, 0.8F * fade);
        painter.glow(to, 0.50F, 0x934CFF, 0.8F * fade);
        painter.glow(to, 0.15F, 0xFFFFFF, 1.0F * fade);
        painter.finish();
    }

    /**
     * The Crackling Lance: a main bolt along the facing plus the branches planned by
     * {@link CracklingLance}, drawn from the model origin. The skeleton comes from the
     * entity's seed; only the jagging flicker changes per tick.
     */
    public static void cracklingLance(SpellProjectileEntity entity, float tickDelta, PoseStack matrices,
                                      MultiBufferSource vertices, Quaternionf camera, double jitter) {
        float alpha = Mth.clamp(entity.cracklingAlpha(tickDelta), 0.0F, 1.0F);
        if (alpha <= 0.0F) {
            return;
        }
        float length = entity.cracklingLength();
        if (length <= 0.0F) {
            // A length of zero or less falls back to 40.
            length = 40.0F;
        }
        entity.getPosition(tickDelta);
        Vec3 axis = entity.facing();
        int seed = entity.cracklingSeed();
        int color = entity.color();
        // The flicker changes every tick while the seed stays fixed. Only the jagging moves; the
        // branch layout from branches(...) stays the same.
        long flicker = seed * 31L + entity.tickCount;
        // The lance is built around the model origin, so both the painter origin and the path
        // start are Vec3.ZERO.
        FxPainter painter = FxPainter.world(vertices, matrices.last().pose(), camera, Vec3.ZERO);
        painter.begin(FxPass.GLOW);
        arc(painter, CracklingLance.path(Vec3.ZERO, axis.scale(length), jitter, flicker),
                1.0F, color, alpha);
        int index = 0;
        for (CracklingLance.Branch branch : CracklingLance.branches(axis, length, seed, entity.power())) {
            // index is raised before use, so the first branch already offsets its flicker by 977
            // and no branch shares the main bolt's jag sequence.
            index++;
            // A first-generation branch gets scale 0.35 + 0.55 × 0.65 ≈ 0.71 and alpha × 0.80.
            // Later generations get about 0.55 and alpha × 0.69.
            float weight = branch.generation() == 1 ? 0.55F : 0.30F;
            arc(painter, CracklingLance.path(branch.start(), branch.end(),
                            jitter * 0.7, flicker + index * 977L),
                    0.35F + weight * 0.65F, color, alpha * (0.55F + weight * 0.45F));
        }
        painter.glow(Vec3.ZERO, 0.4F, 0xD7C1FF, alpha);
        painter.finish();
    }

    private static void arc(FxPainter painter, List<Vec3> path, float scale, int color, float alpha) {
        // A path with fewer than two points draws nothing.
        for (int i = 1; i < path.size(); i++) {
            Vec3 from = path.get(i - 1);
            Vec3 to = path.get(i);
            // Outer colour, lighter body, white core, and a small glow at each joint.
            painter.beam(from, to, 0.50F * scale, color, 0.45F * alpha);
            painter.beam(from, to, 0.19F * scale, 0xD7C1FF, 0.80F * alpha);
            painter.beam(from, to, 0.056F * scale, 0xFFFFFF, 1.0F * alpha);
            painter.glow(to, 0.18F * scale, 0xE6D0FF, 0.6F * alpha);
        }
    }

    // ---- shared form helpers ---------------------------------------------------------------

    /** A tapering additive trail: a wide colour tail stepping toward a hot thin tip. */
    private static void trail(FxPainter painter, Body b, float length, float width, int glow, int hot) {
        int pieces = 3;
        for (int i = 0; i < pieces; i++) {
            float near = i / (float) pieces;
            float far = (i + 1) / (float) pieces;
            // The three pieces start at widths 1, 2/3 and 1/3 of the full width, so even the last
            // piece keeps a third of the width rather than ending at zero.
            float thin = 1.0F - near;
            Vec3 from = b.ahead(-length * near);
            Vec3 to = b.ahead(-length * far);
            painter.beam(from, to, width * thin, glow, 0.5F * thin);
            painter.beam(from, to, width * 0.30F * thin, hot, 0.8F * thin);
        }
    }

    /**
     * Draws a crystal bi-pyramid along the body axis: {@code sides} ring segments, each
     * joined by a facet to the front tip and one to the back tip, coloured per segment
     * with a pre-multiplied shade. Points are relative to the body position. The sprite
     * frame is chosen once per draw, and the prism is drawn immediately.
     */
    static void crystal(MultiBufferSource vertices, PoseStack matrices, Body b, FxSprite face,
                        int tint, float radius, float length, int sides, float roll, float alpha, int light) {
        // If the first frame cannot be resolved, no vertices are written and the batch is not
        // flushed.
        TextureAtlasSprite sprite = face.frame(0.0F, 0, false);
        if (sprite == null) {
            return;
        }
        RenderType type = RenderType.entityTranslucent(AtlasRef.BLOCK.texture());
        VertexConsumer out = vertices.getBuffer(type);
        PoseStack.Pose entry = matrices.last();
        // The front and back tips are offsets from the body position, because the vertices are
        // written in the current pose and not in world space.
        Vec3 front = b.ahead(length * 0.5).subtract(b.at());
        Vec3 back = b.ahead(-length * 0.5).subtract(b.at());
        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        float um = (u0 + u1) * 0.5F;
        for (int i = 0; i < sides; i++) {
            float a0 = roll + i * Mth.TWO_PI / sides;
            float a1 = roll + (i + 1) * Mth.TWO_PI / sides;
            // Ring corners in the body plane, as offsets from the centre.
            Vec3 r0 = b.offset(Mth.cos(a0) * radius, Mth.sin(a0) * radius, 0).subtract(b.at());
            Vec3 r1 = b.offset(Mth.cos(a1) * radius, Mth.sin(a1) * radius, 0).subtract(b.at());
            // Fake hemisphere lighting by ring height: top faces bright, belly faces dim.
            float shade0 = 0.80F + 0.20F * (float) r0.normalize().y;
            int lit = shadeOf(tint, shade0);
            // One facet toward each tip.
            for (Vec3 tipPoint : new Vec3[]{front, back}) {
                // Each segment writes two facets, so a 4-sided ice prism has 8 triangles and the
                // 8-sided water prism has 16.
                facet(out, entry, tipPoint, r0, r1, um, v0, u0, u1, v1, lit, alpha, light);
            }
        }
        // Send the whole prism now.
        FxPainter.drawNow(vertices, type);
    }

    private static void facet(VertexConsumer out, PoseStack.Pose entry, Vec3 tip,
                              Vec3 a, Vec3 c, float um, float v0, float u0, float u1, float v1,
                              int rgb, float alpha, int light) {
        // The tip samples the top-centre of the sprite and the ring corners sample its bottom
        // corners, so every facet shows the same triangle cut from the texture.
        crystalVertex(out, entry, tip, um, v0, rgb, alpha, light);
        crystalVertex(out, entry, a, u0, v1, rgb, alpha, light);
        crystalVertex(out, entry, c, u1, v1, rgb, alpha, light);
        crystalVertex(out, entry, c, u1, v1, rgb, alpha, light); // degenerate: the quad draws as a triangle
    }

    private static void crystalVertex(VertexConsumer out, PoseStack.Pose entry,
                                      Vec3 p, float u, float v, int rgb, float alpha, int light) {
        out.addVertex(entry, (float) p.x, (float) p.y, (float) p.z)
                .setColor((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF,
                        (int) (Mth.clamp(alpha, 0, 1) * 255))
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(entry, 0, 1, 0);
    }

    private static int shadeOf(int rgb, float by) {
        // Each channel is scaled and truncated separately. The cap at 255 only applies when by is
        // greater than 1.
        int r = Math.min(255, (int) (((rgb >> 16) & 0xFF) * by));
        int g = Math.min(255, (int) (((rgb >> 8) & 0xFF) * by));
        int b = Math.min(255, (int) ((rgb & 0xFF) * by));
        return (r << 16) | (g << 8) | b;
    }

    /** A random unit vector for the lightning arcs. */
    private static Vector3f unit(Random random) {
        Vector3f vector = new Vector3f();
        do {
            vector.set(random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1);
        } while (vector.lengthSquared() < 1.0e-3F || vector.lengthSquared() > 1.0F);
        return vector.normalize();
    }

}
