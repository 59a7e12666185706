/*
 * Draws every visible ground-effect field each frame in a fixed order of four passes. First it
 * snapshots each field's visible cells with height, light, feathered alpha, hash and timing. It
 * then draws the lit base sheets, then additive glow and flames on the block atlas, then glints
 * from the particle atlas, and last FxPainter rim glows and arc beams. Each buffer pass is flushed
 * with drawNow before the next begins, so later layers draw over earlier ones. The lists `drawn`
 * and `views` are parallel, and index i in both refers to the same field.
 */
package dev.solbevan.mo_mana.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.solbevan.atlasvfx.AtlasRef;
import dev.solbevan.atlasvfx.FxLayers;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxPass;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.WorldRenderHook;
import dev.solbevan.mo_mana.client.render.GroundFieldVisual;
import dev.solbevan.mo_mana.ground.GroundField;
import dev.solbevan.mo_mana.ground.SurfaceFlood;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * The ground VFX pass: per field, a lit <b>base</b> decl over the footprint, an additive {@code glow} decl over the same
 * cells (beat per field; DESTABILIZED also flickers per cell), sparse glints, BURNING flames, rim light on fresh cells and
 * DESTABILIZED arc beams (FxPainter primitives). Render-side only.
 */
public final class GroundFx {
    /**
     * Height added to the glow quads so that they are not coplanar with the base sheet beneath
     * them.
     */
    private static final float OVERLAY_LIFT = 0.006F;

    /** Lies the decl quad flat. */
    private static final Quaternionf FLAT = new Quaternionf().rotationX((float) Math.PI / 2.0F);

    /**
     * Per-type styling. Tints are 0xRRGGBB. glowBeat scales age (in ticks) inside the glow sine.
     * glintEvery is a modulus on the cell hash and is only read when glint is non-null. hot
     * colours the rim glows and the arc cores.
     */
    private static final record Look(FxSprite base, int baseTint, @Nullable FxSprite glow, int glowTint, float glowAlpha, float glowBeat,
                                     @Nullable FxSprite glint, int glintTint, int glintEvery, int hot, boolean flames, boolean arcs) {}

    private static final FxSprite WATER = FxSprite.blocks("water_still");
    private static final FxSprite MAGMA = FxSprite.blocks("magma");
    private static final FxSprite FIRE = FxSprite.blocks("fire_0", "fire_1");

    /** The vanilla frosted-ice stages, stepped through as a FROZEN field nears expiry. */
    private static final FxSprite ICE_STAGES =
        FxSprite.blocks("frosted_ice_0", "frosted_ice_1", "frosted_ice_2", "frosted_ice_3");
    private static final FxSprite GLITTER = FxSprite.particleRun("glitter", 8);
    private static final FxSprite SPARK = FxSprite.particleRun("spark", 8);

    /**
     * x and z are world block coordinates, and y is the surface height. a00/a01/a11/a10 belong to
     * the corners (x,z), (x,z+1), (x+1,z+1) and (x+1,z). hash is stable for a given cell and
     * effect type. sinceArrival and untilExpiry are measured in ticks.
     */
    private record CellView(int x, int z, float y, float alpha,
                            float a00, float a01, float a11, float a10, // corner-feathered effective alpha
                            int light, int hash, double sinceArrival, double untilExpiry) {}

    private GroundFx() {}

    /**
     * Draws nothing if there is no buffer source or pose stack, or if no field has a cell above
     * the alpha cutoff.
     */
    public static void render(WorldRenderHook.Context context, ClientLevel world, List<GroundField> fields) {
        MultiBufferSource consumers = context.consumers();
        PoseStack matrices = context.matrices();
        if (consumers == null || matrices == null || fields.isEmpty()) {
            return;
        }
        net.minecraft.world.phys.Vec3 camera = context.camera().getPosition();
        float tickDelta = context.tickDelta();

        // Snapshot cells once (also resolves elevation + light + blend alpha).
        List<GroundField> drawn = new ArrayList<>();
        // Fields whose cells are all faded out are dropped here, so the later passes never visit
        // them.
        List<List<CellView>> views = new ArrayList<>();
        for (GroundField field : fields) {
            // Age in ticks, including the partial tick, keeps animation smooth between ticks. For
            // example, game time 1000, start 940 and tickDelta 0.5 give 60.5.
            double age = world.getGameTime() - field.startTick() + tickDelta;
            List<CellView> cells = cells(world, field, age);
            if (!cells.isEmpty()) {
                drawn.add(field);
                views.add(cells);
            }
        }
        if (drawn.isEmpty()) {
            return;
        }

        // One pose serves all passes. The lit pass needs the whole Pose so it can transform
        // normals, while the additive passes use only the matrix.
        PoseStack.Pose entry = matrices.last();
        Matrix4f matrix = entry.pose();

        // ── Pass 1 — BASE: all fields' lit base sheets, one block-atlas draw.
        // Vertex-lit so world lighting shades it.
        VertexConsumer lit = consumers.getBuffer(RenderType.entityTranslucentCull(AtlasRef.BLOCK.texture()));
        for (int i = 0, n = drawn.size(); i < n; i++) {
            GroundField field = drawn.get(i);
            Look look = look(field.type());
            for (CellView cell : views.get(i)) {
                // FROZEN cells choose their ice frame from the time left before expiry. Other
                // types pass the cell hash to frame().
                TextureAtlasSprite sprite = field.type() == dev.solbevan.mo_mana.ground.GroundEffectType.FROZEN
                    ? ICE_STAGES.frame(crackStage(cell.untilExpiry()), 0, true)
                    : look.base().frame(0f, cell.hash(), false);
                // frame() can return null, in which case the cell is skipped.
                if (sprite != null) {
                    flatLit(lit, entry, camera, cell, sprite, look.baseTint());
                }
            }
        }
        RenderType litLayer = RenderType.entityTranslucentCull(AtlasRef.BLOCK.texture());
        // Flushing the lit layer here puts all base sheets down before any additive glow is drawn
        // over them.
        FxPainter.drawNow(consumers, litLayer);

        // ── Pass 2 — GLOW: emissive decls + flames (block-atlas add quads) + DESTABILIZED cell flicker.
        VertexConsumer addBlock = consumers.getBuffer(FxLayers.emissive(AtlasRef.BLOCK));
        for (int i = 0, n = drawn.size(); i < n; i++) {
            GroundField field = drawn.get(i);
            Look look = look(field.type());
            // Same age formula as the snapshot, recomputed for each field.
            double age = world.getGameTime() - field.startTick() + tickDelta;
            for (CellView cell : views.get(i)) {
                if (look.glow() != null) {
                    TextureAtlasSprite sprite = look.glow().frame(0f, cell.hash(), false);
                    // beat ranges from 0.4 to 1.0. The hash phase (0 to 6.3 rad) desynchronises
                    // the cells. At BURNING's 0.12 rad per tick, one pulse lasts about 52 ticks;
                    // DESTABILIZED at 0.35 lasts about 18.
                    float beat = 0.7F + 0.3F * net.minecraft.util.Mth.sin((float) (age * look.glowBeat() + (cell.hash() & 63) * 0.1F));
                    // This factor of 0.75 to 1.0 takes a fresh value at each whole tick, because
                    // (int) age steps only once per tick.
                    if (field.type() == dev.solbevan.mo_mana.ground.GroundEffectType.DESTABILIZED) {
                        // per-cell flicker
                        beat *= 0.75F + 0.25F * hashUnit(cell.hash() + (int) age * 7919);
                    }
                    if (sprite != null) {
                        flatAdd(addBlock, matrix, camera, cell, sprite, look.glowTint(), look.glowAlpha() * beat, OVERLAY_LIFT);
                    }
                }
                // The hash is non-negative, so about one cell in three gets a flame.
                if (look.flames() && cell.hash() % 3 == 0) {
                    TextureAtlasSprite sprite = FIRE.frame(0f, cell.hash() >> 3, false);
                    if (sprite != null) {
                        flame(addBlock, matrix, camera, cell, sprite, age);
                    }
                }
            }
        }
        FxPainter.drawNow(consumers, FxLayers.emissive(AtlasRef.BLOCK));

        // ── Pass 3 — GLINTS: twinkles on every glintEvery-th cell, particle atlas.
        VertexConsumer addParticle = consumers.getBuffer(FxLayers.emissive(AtlasRef.PARTICLE));
        for (int i = 0, n = drawn.size(); i < n; i++) {
            GroundField field = drawn.get(i);
            Look look = look(field.type());
            // Only BURNING has no glint, so its glintEvery of 0 is never used as a divisor below.
            if (look.glint() == null) {
                continue;
            }
            double age = world.getGameTime() - field.startTick() + tickDelta;
            for (CellView cell : views.get(i)) {
                // Hash modulus thins the glints to about one cell in 3 for FROZEN, 4 for
                // DESTABILIZED and 5 for WET.
                if (cell.hash() % look.glintEvery() != 0) {
                    continue;
                }
                // Hash bits 4 to 11 are mapped onto a phase from 0 to 2π.
                float phase = ((cell.hash() >> 4) & 0xFF) / 255.0F * (float) (Math.PI * 2);
                // sparse twinkles, not a constant shimmer
                float twinkle = (float) Math.pow(Math.max(0f, net.minecraft.util.Mth.sin((float) (age * 0.12F) + phase)), 3.0);
                // sin cubed, with negatives clamped to zero, stays dark for half of each roughly
                // 52-tick cycle and then peaks sharply. Near-zero values are skipped rather than
                // drawn.
                if (twinkle <= 0.01F) {
                    continue;
                }
                // Fraction through a 25-tick cycle, offset by the phase, used to choose the glint
                // animation frame.
                float life = (float) ((age * (1.0 / 25.0) + phase) % 1.0);
                TextureAtlasSprite sprite = look.glint().frame(life, 0, true);
                if (sprite != null) {
                    // Strength can exceed 1 here; addVertex clamps it.
                    glint(addParticle, matrix, camera, cell, sprite, look.glintTint(), twinkle * cell.alpha() * 1.4f);
                }
            }
        }
        FxPainter.drawNow(consumers, FxLayers.emissive(AtlasRef.PARTICLE));

        // ── POINTS PASS — rim lights on fresh cells + DESTABILIZED arc beams.
        FxPainter painter = FxPainter.world(consumers, matrix, new Quaternionf(context.camera().rotation()), camera);
        // Everything drawn between begin and finish goes into the GLOW pass.
        painter.begin(FxPass.GLOW);
        for (int i = 0, n = drawn.size(); i < n; i++) {
            GroundField field = drawn.get(i);
            Look look = look(field.type());
            for (CellView cell : views.get(i)) {
                // Cells that arrived less than 6 ticks ago get a rim glow that fades linearly. For
                // example, at 3 ticks front is 0.5, giving a strength of 0.275.
                if (cell.sinceArrival() < 6) {
                    float front = 1.0F - (float) (cell.sinceArrival() / 6.0);
                    painter.glow(new net.minecraft.world.phys.Vec3(cell.x() + 0.5, cell.y() + (double) 0.012F, cell.z() + 0.5), FLAT, 0.85F, look.hot(), 0.55F * front);
                }
            }
            // Only DESTABILIZED sets arcs.
            if (look.arcs()) {
                arcs(painter, world, field, views.get(i), look);
            }
        }
        painter.finish();
    }

    /**
     * Builds one field's visible cells. Cells at alpha 0.01 or below are left out, so they add no
     * draws in any pass. Light is sampled one block above the floored height: y 64.0 samples block
     * 65. The hash is salted with the type ordinal, so one spot looks different under different
     * effect types.
     */
    private static List<CellView> cells(ClientLevel level, GroundField field, double age) {
        List<CellView> out = new ArrayList<>(field.cells().size());
        for (SurfaceFlood.Cell cell : field.cells()) {
            float alpha = GroundFieldVisual.cellAlpha(field, cell, age);
            if (alpha <= 0.01F) {
                continue;
            }
            int x = field.origin().getX() + cell.dx();
            int z = field.origin().getZ() + cell.dz();
            float y = (float) GroundFieldVisual.renderY(level, field, cell);
            int light = LevelRenderer.getLightColor(level, new BlockPos(x, net.minecraft.util.Mth.floor(y) + 1, z));
            // The corner alphas follow the vertex order used in flatLit and flatAdd.
            out.add(new CellView(x, z, y, alpha,
                alpha * corner(field, x, z), alpha * corner(field, x, z + 1),
                alpha * corner(field, x + 1, z + 1), alpha * corner(field, x + 1, z),
                light, hash(x, z, field.type().ordinal()), age - field.arrivalTick(cell),
                field.expiryTick(cell) - age));
        }
        return out;
    }

    /**
     * Feathers a field towards its <b>corner</b>: the corner shade scaled by the squared share
     * of the four cells around the corner that belong to the field. Pure render-side.
     */
    private static float corner(GroundField field, int x, int z) {
        // Counts which of the four cells sharing the corner point (x,z) are in the field. A lone
        // cell's corner counts 1, giving a feather of 0.0625. An interior corner counts 4, giving
        // 1.
        int covered = 0;
        if (field.surfaceAt(x - 1, z - 1) != null) {
            covered++;
        }
        if (field.surfaceAt(x, z - 1) != null) {
            covered++;
        }
        if (field.surfaceAt(x - 1, z) != null) {
            covered++;
        }
        if (field.surfaceAt(x, z) != null) {
            covered++;
        }
        return GroundFieldVisual.cornerShade(field, x, z) * feather(covered);
    }

    /** Share-of-four, squared. */
    static float feather(int covered) {
        // Clamping keeps the share between 0 and 1 for any count.
        float share = net.minecraft.util.Mth.clamp(covered, 0, 4) / 4.0F;
        return share * share;
    }

    /**
     * The FROZEN crack stage for a field with {@code untilExpiry} ticks remaining:
     * 0 until the last 60 ticks, then a linear ramp from 0.25 up to 0.999 at expiry.
     */
    static float crackStage(double untilExpiry) {
        // Worked values: 60 ticks left gives 0.25, 30 gives 0.625, and 0 gives 1.0, which is
        // clamped to 0.999. Negative time left is treated as 0.
        if (untilExpiry > 60.0) {
            return 0.0F;
        }
        float cracked = 1.0F - (float) Math.max(0.0, untilExpiry) / 60.0F;
        return net.minecraft.util.Mth.clamp(0.25F + cracked * 0.75F, 0.0F, 0.999F);
    }

    private static Look look(dev.solbevan.mo_mana.ground.GroundEffectType type) {
        // The switch expression covers every effect type shown, so a new type needs a case here.
        return switch (type) {
            // When glow is null, the glow tint, alpha and beat are unused. When glint is null,
            // glintEvery is unused.
            case WET -> new Look(WATER, 0x3F76E4, null, 0, 0, 0, GLITTER, 0xCFEFFF, 5, 0xBDE6FF, false, false);
            case DESTABILIZED -> new Look(WATER, 0x5A4FC8, WATER, 0x9A6BFF, 0.45F, 0.35F, SPARK, 0xE6D0FF, 4, 0xE6D0FF, false, true);
            case FROZEN -> new Look(ICE_STAGES, 0xDDF4FF, null, 0, 0, 0, GLITTER, 0xE8FAFF, 3, 0xFFFFFF, false, false);
            case BURNING -> new Look(MAGMA, 0x8A6A60, MAGMA, 0xFFFFFF, 0.85F, 0.12F, null, 0, 0, 0xFFD08A, true, false);
        };
    }

    /// Gouraud-lit base quad — per-corner effective alpha and the cell's light sample.
    private static void flatLit(VertexConsumer out, PoseStack.Pose entry, net.minecraft.world.phys.Vec3 camera,
                                CellView cell, TextureAtlasSprite sprite, int rgb) {
        // Positions are made camera-relative in double precision before the cast to float, which
        // keeps precision far from the world origin.
        float x0 = (float) (cell.x() - camera.x);
        float x1 = x0 + 1f;
        float z0 = (float) (cell.z() - camera.z);
        float z1 = z0 + 1f;
        float y = (float) (cell.y() - camera.y);
        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        // Vertices run (x0,z0), (x0,z1), (x1,z1), (x1,z0). The second set repeats them in reverse
        // winding, so the culled render type still shows the sheet from below.
        litVertex(out, entry, x0, y, z0, u0, v0, rgb, cell.a00(), cell.light());
        litVertex(out, entry, x0, y, z1, u0, v1, rgb, cell.a01(), cell.light());
        litVertex(out, entry, x1, y, z1, u1, v1, rgb, cell.a11(), cell.light());
        litVertex(out, entry, x1, y, z0, u1, v0, rgb, cell.a10(), cell.light());
        // back face too — the base is two-sided
        litVertex(out, entry, x1, y, z0, u1, v0, rgb, cell.a10(), cell.light());
        litVertex(out, entry, x1, y, z1, u1, v1, rgb, cell.a11(), cell.light());
        litVertex(out, entry, x0, y, z1, u0, v1, rgb, cell.a01(), cell.light());
        litVertex(out, entry, x0, y, z0, u0, v0, rgb, cell.a00(), cell.light());
    }

    private static void litVertex(VertexConsumer out, PoseStack.Pose entry, float x, float y, float z,
                                  float u, float v, int rgb, float alpha, int light) {
        // Colour is passed as 0–255 integers. Alpha is clamped and then scaled, so 0.5 becomes
        // 127. The normal points straight up.
        out.addVertex(entry, x, y, z).setColor((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF,
            (int) (net.minecraft.util.Mth.clamp(alpha, 0f, 1f) * 255f))
            .setUv(u, v).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
            .setLight(light).setNormal(entry, 0f, 1f, 0f);
    }

    private static void flatAdd(VertexConsumer out, Matrix4f matrix, net.minecraft.world.phys.Vec3 camera,
                                CellView cell, TextureAtlasSprite sprite, int rgb, float strength, float lift) {
        // Single-sided quad. strength multiplies each feathered corner alpha, so glows fade at
        // field edges just as the base does.
        float x0 = (float) (cell.x() - camera.x);
        float x1 = x0 + 1f;
        float z0 = (float) (cell.z() - camera.z);
        float z1 = z0 + 1f;
        float y = (float) (cell.y() + lift - camera.y);
        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        addVertex(out, matrix, x0, y, z0, u0, v0, rgb, cell.a00() * strength);
        addVertex(out, matrix, x0, y, z1, u0, v1, rgb, cell.a01() * strength);
        addVertex(out, matrix, x1, y, z1, u1, v1, rgb, cell.a11() * strength);
        addVertex(out, matrix, x1, y, z0, u1, v0, rgb, cell.a10() * strength);
    }

    /** Cross-billboard flames: two vertical quads per cell, hash-jittered, breathing. */
    private static void flame(VertexConsumer out, Matrix4f matrix, net.minecraft.world.phys.Vec3 camera,
                              CellView cell, TextureAtlasSprite sprite, double age) {
        // Different multipliers give each cell separate hash values. Each jitter shifts the flame
        // up to 0.2 blocks from the cell centre.
        float jitterX = (hashUnit(cell.hash() * 31) - 0.5F) * 0.4F;
        float jitterZ = (hashUnit(cell.hash() * 17) - 0.5F) * 0.4F;
        float cx = (float) (cell.x() + 0.5 + jitterX - camera.x);
        float cz = (float) (cell.z() + 0.5 + jitterZ - camera.z);
        float y0 = (float) (cell.y() - camera.y);
        // flicker swings between 0.85 and 1.15 at 0.55 rad per tick.
        float flicker = 1.0F + 0.15F * net.minecraft.util.Mth.sin((float) (age * 0.55) + (cell.hash() & 31));
        // Base height is 0.45 to 0.75 blocks. Cells below alpha 0.625 shrink, so a cell at alpha
        // 0.5 is drawn at 0.8 of its height.
        float height = (0.45F + 0.3F * hashUnit(cell.hash() * 13)) * flicker * Math.min(1f, cell.alpha() * 1.6f);
        float y1 = y0 + height;
        float half = 0.3F; // half-width => 0.6 wide panes
        float alpha = 0.85F * Math.min(1f, cell.alpha() * 1.4f);
        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0(); // v0 is the top
        float v1 = sprite.getV1();
        for (int pane = 0; pane < 2; pane++) {
            // Panes at about 45° and 135° cross at right angles, and the whole cross is turned by
            // the jitter.
            float angle = (pane == 0 ? 0.785F : 2.356F) + jitterX;
            float dx = net.minecraft.util.Mth.cos(angle) * half;
            float dz = net.minecraft.util.Mth.sin(angle) * half;
            // Bottom vertices use v1 and top vertices use v0. The top edge is drawn at 60% alpha,
            // so the flame fades upward.
            addVertex(out, matrix, cx - dx, y0, cz - dz, u0, v1, 0xFFFFFF, alpha);
            addVertex(out, matrix, cx - dx, y1, cz - dz, u0, v0, 0xFFFFFF, alpha * 0.6f);
            addVertex(out, matrix, cx + dx, y1, cz + dz, u1, v0, 0xFFFFFF, alpha * 0.6f);
            addVertex(out, matrix, cx + dx, y0, cz + dz, u1, v1, 0xFFFFFF, alpha);
        }
    }

    /** Twinkle quad: a tiny hash-rotated ground-flat quad from the particle atlas. */
    private static void glint(VertexConsumer out, Matrix4f matrix, net.minecraft.world.phys.Vec3 camera,
                              CellView cell, TextureAtlasSprite sprite, int rgb, float alpha) {
        // Hash-chosen position inside the central 0.2 to 0.8 span of the cell.
        float px = (float) (cell.x() + 0.2 + 0.6 * hashUnit(cell.hash() * 7) - camera.x);
        float pz = (float) (cell.z() + 0.2 + 0.6 * hashUnit(cell.hash() * 11) - camera.z);
        // Sits at 0.018, above the glow quads at 0.006.
        float y = (float) (cell.y() + (double) 0.018F - camera.y);
        // Half-size ranges from 0.14 to 0.22 blocks.
        float half = 0.14F + 0.08F * hashUnit(cell.hash() * 5);
        float angle = hashUnit(cell.hash() * 3) * (float) (Math.PI * 2);
        float c = net.minecraft.util.Mth.cos(angle) * half;
        float s = net.minecraft.util.Mth.sin(angle) * half;
        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        // The four corners are (±half, ±half) rotated by angle, giving a flat square turned about
        // the vertical axis.
        addVertex(out, matrix, px - c + s, y, pz - s - c, u0, v0, rgb, alpha);
        addVertex(out, matrix, px - c - s, y, pz - s + c, u0, v1, rgb, alpha);
        addVertex(out, matrix, px + c - s, y, pz + s + c, u1, v1, rgb, alpha);
        addVertex(out, matrix, px + c + s, y, pz + s - c, u1, v0, rgb, alpha);
    }

    private static void addVertex(VertexConsumer out, Matrix4f matrix, float x, float y, float z,
                                  float u, float v, int rgb, float alpha) {
        // Full-bright light, so additive quads ignore world lighting.
        out.addVertex(matrix, x, y, z).setUv(u, v)
            .setColor(((rgb >> 16) & 0xFF) / 255F, ((rgb >> 8) & 0xFF) / 255F, (rgb & 0xFF) / 255F,
                net.minecraft.util.Mth.clamp(alpha, 0f, 1f))
            .setLight(LightTexture.FULL_BRIGHT);
    }

    /** DESTABILIZED jumpiness: short forked electric beams between nearby cells. */
    private static void arcs(FxPainter painter, ClientLevel level, GroundField field,
                             List<CellView> cells, Look look) {
        // An arc needs two different cells.
        if (cells.size() < 2) {
            return;
        }
        // The seed uses the game time but not tickDelta, so the arcs stay the same for every frame
        // within a tick and change at each new tick.
        java.util.Random random = new java.util.Random(field.startTick() * 31L + level.getGameTime() * 7919L
            + field.origin().asLong());
        // One arc for each 8 cells plus one, capped at 4. For example, 10 cells give 2 attempts.
        int count = Math.min(4, 1 + cells.size() / 8);
        for (int i = 0; i < count; i++) {
            CellView a = cells.get(random.nextInt(cells.size()));
            CellView b = cells.get(random.nextInt(cells.size()));
            int dx = b.x() - a.x();
            int dz = b.z() - a.z();
            // Pairs that are the same cell or more than 4 blocks apart are skipped without a
            // retry, so fewer arcs than count may appear.
            if (a == b || dx * dx + dz * dz > 16) {
                continue;
            }
            // Scaled by the weaker endpoint's alpha relative to the type's settledAlpha.
            float strength = Math.min(a.alpha(), b.alpha()) / field.type().settledAlpha();
            net.minecraft.world.phys.Vec3 from = new net.minecraft.world.phys.Vec3(a.x() + random.nextDouble(), a.y() + 0.05, a.z() + random.nextDouble());
            net.minecraft.world.phys.Vec3 to = new net.minecraft.world.phys.Vec3(b.x() + random.nextDouble(), b.y() + 0.05, b.z() + random.nextDouble());
            net.minecraft.world.phys.Vec3 previous = from;
            // Uses 4 to 6 segments. Inner points are jittered up to 0.15 horizontally and up to
            // 0.12 upward, while the last point lands exactly on `to`.
            int steps = 4 + random.nextInt(3);
            for (int s = 1; s <= steps; s++) {
                net.minecraft.world.phys.Vec3 next = s == steps ? to : from.lerp(to, s / (double) steps)
                    .add((random.nextDouble() - 0.5) * 0.3, random.nextDouble() * 0.12, (random.nextDouble() - 0.5) * 0.3);
                painter.beam(previous, next, 0.12F, look.glowTint(), 0.8F * strength); // principal bolt
                painter.beam(previous, next, 0.04F, look.hot(), 1.0F * strength); // white-hot core
                previous = next;
            }
            painter.glow(to, 0.2F, look.hot(), 0.7F * strength); // contact flash
        }
    }

    private static int hash(int x, int z, int salt) {
        // Multiply and xor-shift mixing of the coordinates and salt. The final mask keeps the
        // result non-negative, so the % tests in render yield values from 0 to n−1.
        int mixed = x * 374761393 + z * 668265263 + salt * 1274126177;
        mixed = (mixed ^ (mixed >>> 13)) * 1103515245;
        return (mixed ^ (mixed >>> 16)) & 0x7FFFFFFF;
    }

    private static float hashUnit(int value) {
        // Multiplies and xor-shifts, then maps the low 16 bits into the range 0 to 1 inclusive.
        int mixed = value * 0x9E3779B9;
        mixed ^= mixed >>> 15;
        return (mixed & 0xFFFF) / 65535.0F;
    }
}
