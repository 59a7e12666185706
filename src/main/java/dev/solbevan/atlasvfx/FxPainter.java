package dev.solbevan.atlasvfx;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws camera-facing quads and smooth-shaded discs to vanilla layers and the layers in {@link FxLayers}
 *
 * <p>A paint pass lays every sprite and glow of that pass down onto a single buffer. Every vertex sent to the
 * buffer is <strong>relative to the effect anchor</strong> (origin subtracted on the CPU).
 *
 * <p>A {@linkplain #screen screen} painter draws the same pieces flat on the GUI, in GUI pixels, and switches to
 * each piece's pass by itself.
 */
public final class FxPainter {

    /**
     * Segments per full turn. Each segment emits one four-vertex group for a glow, and two for a
     * ring or the rift.
     */
    private static final int RIFT_SIDES = 18;
    private static final int GLOW_SIDES = 14;
    private static final int RING_SIDES = 32;

    private final MultiBufferSource consumers;
    private final Matrix4f matrix;
    private final Quaternionf facing;
    private final Vec3 origin;
    private final Vector3f eye;
    /** A GUI painter: pieces pick their own pass. */
    private final boolean screen;

    /**
     * Starts on GLOW. On a world painter, pieces of any other pass are dropped until begin switches to it.
     */
    private FxPass pass = FxPass.GLOW;
    /**
     * Fetched on the first vertex of a pass. Null means nothing is pending, so finish draws
     * nothing.
     */
    private VertexConsumer buffer;

    private FxPainter(MultiBufferSource consumers, Matrix4f matrix, Quaternionf facing, Vec3 origin, boolean screen) {
        this.consumers = consumers;
        this.matrix = matrix;
        this.facing = facing;
        this.origin = origin;
        this.screen = screen;
        // The point the matrix sends to (0,0,0), in the same anchor-relative space as the
        // vertices. beam turns its ribbon towards it.
        this.eye = new Matrix4f(matrix).invert().transformPosition(new Vector3f());
    }

    /** A world painter: {@code matrix} maps {@code origin}-relative points to the view, {@code facing} turns billboards. */
    public static FxPainter world(MultiBufferSource consumers, Matrix4f matrix, Quaternionf facing, Vec3 origin) {
        return new FxPainter(consumers, matrix, facing, origin, false);
    }

    /** A GUI painter over the graphics' pose; x and y are GUI pixels. */
    public static FxPainter screen(GuiGraphics graphics) {
        return new FxPainter(graphics.bufferSource(), graphics.pose().last().pose(), new Quaternionf(), Vec3.ZERO, true);
    }

    /** Flushes any pending buffer and switches to the given pass. */
    public void begin(FxPass pass) {
        // Must flush before the switch, because finish draws layer(pass). Switching first would
        // flush the new pass's layer and leave the old one's vertices pending.
        finish();
        this.pass = pass;
    }

    /**
     * Draws the pending buffer now, if the consumers are an immediate source.
     */
    public void finish() {
        if (buffer != null) {
            drawNow(consumers, layer(pass));
            // Cleared even when drawNow drew nothing, so the next piece asks the consumers for a
            // buffer again.
            buffer = null;
        }
    }

    public static void drawNow(MultiBufferSource consumers, RenderType layer) {
        // Only an immediate source is drawn here; for any other source nothing happens.
        if (consumers instanceof MultiBufferSource.BufferSource immediate) {
            immediate.endBatch(layer);
        }
    }

    FxPass pass() {
        return pass;
    }

    public Quaternionf facing() {
        return facing;
    }

    /** Whether pieces of this pass are drawn now; a screen painter switches to it first. */
    private boolean on(FxPass wanted) {
        if (screen && pass != wanted) {
            begin(wanted);
        }
        return pass == wanted;
    }

    private VertexConsumer buffer() {
        if (buffer == null) {
            buffer = consumers.getBuffer(layer(pass));
        }
        return buffer;
    }

    private static RenderType layer(FxPass pass) {
        return switch (pass) {
            case LIT_PARTICLE -> RenderType.entityTranslucent(AtlasRef.PARTICLE.texture());
            case LIT_BLOCK -> RenderType.entityTranslucent(AtlasRef.BLOCK.texture());
            case RIFT -> RenderType.endPortal();
            case ADD_BLOCK -> FxLayers.ADD_BLOCK;
            case ADD_PARTICLE -> FxLayers.ADD_PARTICLE;
            case GLOW -> FxLayers.GLOW;
        };
    }

    /** The pass that draws this blend from the given atlas. */
    private static FxPass passOf(FxBlend blend, AtlasRef atlas) {
        boolean particle = atlas == AtlasRef.PARTICLE;
        return switch (blend) {
            case LIT -> particle ? FxPass.LIT_PARTICLE : FxPass.LIT_BLOCK;
            case EMISSIVE -> particle ? FxPass.ADD_PARTICLE : FxPass.ADD_BLOCK;
            case GLOW -> FxPass.GLOW;
        };
    }

    // ---- sprites ----

    /** A camera-facing sprite. */
    public void sprite(FxBlend blend, FxSprite sprite, float life, int pick, boolean flips,
                Vec3 at, float size, float roll, int rgb, float alpha, int light, boolean crumb) {
        sprite(blend, sprite, life, pick, flips, at, facing, size, roll, rgb, alpha, light, crumb);
    }

    /**
     * A sprite on an explicit plane. A GLOW blend draws a glow disc instead.
     */
    public void sprite(FxBlend blend, FxSprite sprite, float life, int pick, boolean flips,
                Vec3 at, Quaternionf plane, float size, float roll, int rgb, float alpha,
                int light, boolean crumb) {
        if (blend == FxBlend.GLOW) {
            // For GLOW, size is the disc diameter, so size 1 gives radius 0.5. The sprite itself
            // is not used.
            glow(at, plane, size * 0.5F, rgb, alpha);
            return;
        }
        // A piece whose pass isn't the current one is dropped, so every pass must be begun to draw
        // all pieces. Alpha at 0.004 is about one 8-bit step (0.004 × 255 ≈ 1).
        if (!on(passOf(blend, sprite.atlas())) || alpha <= 0.004F || size <= 0.0F) {
            return;
        }
        TextureAtlasSprite picture = sprite.frame(life, pick, flips);
        if (picture == null) {
            return;
        }

        float u0;
        float u1;
        float v0;
        float v1;
        if (crumb) {
            // A quarter-size piece of the sprite, picked from a 3x3 grid.
            float cu = (Math.floorMod(pick, 3) / 4.0F);
            float cv = (Math.floorMod(pick / 3, 3) / 4.0F);
            u0 = picture.getU(cu);
            u1 = picture.getU(cu + 0.25F);
            v0 = picture.getV(cv);
            v1 = picture.getV(cv + 0.25F);
        }
        else {
            u0 = picture.getU0();
            u1 = picture.getU1();
            v0 = picture.getV0();
            v1 = picture.getV1();
        }

        // cos and sin are pre-scaled by half, so each corner is (±half, ±half) rotated by roll in
        // radians. Size 2 at roll 0 gives (1,-1), (1,1), (-1,1), (-1,-1).
        float half = size * 0.5F;
        float cos = (float) Math.cos(roll) * half;
        float sin = (float) Math.sin(roll) * half;
        float x = (float) (at.x - origin.x);
        float y = (float) (at.y - origin.y);
        float z = (float) (at.z - origin.z);
        // Only the low 24 bits count, and alpha comes from its own argument. 0xFF8040 gives 1.0,
        // about 0.5 and about 0.25.
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;

        // Lit sprites also carry overlay, light and an upward normal
        boolean lit = blend == FxBlend.LIT;

        // Corners go counter-clockwise in the plane, with u1 on the +x side and v0 on the +y side.
        corner(plane, x, y, z, cos - -sin, sin + -cos, u1, v1, r, g, b, alpha, light, lit);
        corner(plane, x, y, z, cos - sin, sin + cos, u1, v0, r, g, b, alpha, light, lit);
        corner(plane, x, y, z, -cos - sin, -sin + cos, u0, v0, r, g, b, alpha, light, lit);
        corner(plane, x, y, z, -cos - -sin, -sin + -cos, u0, v1, r, g, b, alpha, light, lit);
    }

    /**
     * Emits one corner of a sprite quad: {@code (lx,ly)} in the plane, offset by the anchor-relative centre
     * {@code (x,y,z)}.
     */
    private void corner(Quaternionf plane, float x, float y, float z, float lx, float ly, float u, float v,
                        float r, float g, float b, float a, int light, boolean lit) {
        // The plane rotates the in-plane offset, and the anchor-relative centre is added after
        // that.
        Vector3f p = plane.transform(new Vector3f(lx, ly, 0.0F)).add(x, y, z);
        VertexConsumer out = buffer();
        if (lit) {
            // The normal is fixed upward; it doesn't follow the plane or the roll.
            out.addVertex(matrix, p.x, p.y, p.z)
                    .setColor(r, g, b, a)
                    .setUv(u, v)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(0.0F, 1.0F, 0.0F);
        }
        else {
            out.addVertex(matrix, p.x, p.y, p.z).setUv(u, v).setColor(r, g, b, a).setLight(light);
        }
    }

    /**
     * A quad through four points (a and b on the sprite's left edge, c and d on its right), showing the window of
     * the sprite's frame at {@code life}.
     */
    public void quad(FxBlend blend, FxSprite sprite, UvWindow window, float life, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                     int rgb, float alpha, int light) {
        if (!on(passOf(blend, sprite.atlas())) || alpha <= 0.004F) {
            return;
        }
        TextureAtlasSprite picture = sprite.frame(life, 0, true);
        if (picture == null) {
            return;
        }
        float u0 = picture.getU(window.u0());
        float u1 = picture.getU(window.u1());
        float v0 = picture.getV(window.v0());
        float v1 = picture.getV(window.v1());
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float bl = (rgb & 0xFF) / 255.0F;
        boolean lit = blend == FxBlend.LIT;
        Vector3f pa = local(a);
        Vector3f pb = local(b);
        Vector3f pc = local(c);
        Vector3f pd = local(d);
        corner(facing, pa.x, pa.y, pa.z, 0.0F, 0.0F, u0, v0, r, g, bl, alpha, light, lit);
        corner(facing, pb.x, pb.y, pb.z, 0.0F, 0.0F, u0, v1, r, g, bl, alpha, light, lit);
        corner(facing, pc.x, pc.y, pc.z, 0.0F, 0.0F, u1, v1, r, g, bl, alpha, light, lit);
        corner(facing, pd.x, pd.y, pd.z, 0.0F, 0.0F, u1, v0, r, g, bl, alpha, light, lit);
    }

    // ---- disks & glows ----

    /** A camera-facing glow disc at a point. */
    public void glow(Vec3 at, float radius, int rgb, float alpha) {
        glow(at, facing, radius, rgb, alpha);
    }

    public void glow(Vec3 at, Quaternionf plane, float radius, int rgb, float alpha) {
        if (!on(FxPass.GLOW) || alpha <= 0.004F || radius <= 0.0F) {
            return;
        }
        Vector3f centre = local(at);
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;

        // One flat disc: clear at the rim, full alpha in the middle
        VertexConsumer out = buffer();
        // Each segment is a four-vertex group with the centre twice, so a triangle fan fits the
        // quad layout. Step i = GLOW_SIDES reaches turn 1, closing the circle.
        Vector3f previous = rim(centre, plane, radius, 0.0F);
        for (int i = 1; i <= GLOW_SIDES; i++) {
            Vector3f next = rim(centre, plane, radius, i / (float) GLOW_SIDES);
            put(out, centre, r, g, b, alpha);
            put(out, previous, r, g, b, 0.0F);
            put(out, next, r, g, b, 0.0F);
            put(out, centre, r, g, b, alpha);
            previous = next;
        }
    }

    /**
     * A flat annulus on an explicit plane.
     */
    public void ring(Vec3 at, Quaternionf plane, float radius, float width, int rgb, float alpha) {
        if (!on(FxPass.GLOW) || alpha <= 0.004F || radius <= 0.0F || width <= 0.0F) {
            return;
        }
        Vector3f centre = local(at);
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        // The inner edge clamps at the centre: radius 0.2 with width 1 gives inner 0 and outer
        // 0.7.
        float inner = Math.max(0.0F, radius - width * 0.5F);
        float outer = radius + width * 0.5F;

        // Two bands - full at the middle radius, fading out to the inner and outer edges - each a quad strip around the rim
        VertexConsumer out = buffer();
        for (int i = 0; i < RING_SIDES; i++) {
            float t0 = i / (float) RING_SIDES;
            float t1 = (i + 1) / (float) RING_SIDES;
            Vector3f in0 = rim(centre, plane, inner, t0);
            Vector3f in1 = rim(centre, plane, inner, t1);
            Vector3f mid0 = rim(centre, plane, radius, t0);
            Vector3f mid1 = rim(centre, plane, radius, t1);
            Vector3f out0 = rim(centre, plane, outer, t0);
            Vector3f out1 = rim(centre, plane, outer, t1);

            put(out, in0, r, g, b, 0.0F);
            put(out, mid0, r, g, b, alpha);
            put(out, mid1, r, g, b, alpha);
            put(out, in1, r, g, b, 0.0F);

            put(out, mid0, r, g, b, alpha);
            put(out, out0, r, g, b, 0.0F);
            put(out, out1, r, g, b, 0.0F);
            put(out, mid1, r, g, b, alpha);
        }
    }

    /**
     * One petal: a slim leaf pointing along {@code along} from {@code at}, widest at 30% of its length.
     */
    public void petal(Vec3 at, Vector3f along, Vector3f across,
               float length, float width, int hot, int rgb, float alpha) {
        // width isn't checked, so 0 gives a zero-area quad. along and across aren't normalized, so
        // their lengths scale the petal. With unit vectors, length 1 and width 0.4 put the
        // shoulders 0.3 out and 0.2 to each side, with the tip at 1.
        if (!on(FxPass.GLOW) || alpha <= 0.004F || length <= 0.0F) {
            return;
        }
        Vector3f root = local(at);
        Vector3f shoulder = new Vector3f(along).mul(length * 0.30F).add(root);
        Vector3f left = new Vector3f(across).mul(width * 0.5F).add(shoulder);
        Vector3f right = new Vector3f(across).mul(-width * 0.5F).add(shoulder);
        Vector3f tip = new Vector3f(along).mul(length).add(root);

        VertexConsumer out = buffer();
        float hr = ((hot >> 16) & 0xFF) / 255.0F;
        float hg = ((hot >> 8) & 0xFF) / 255.0F;
        float hb = (hot & 0xFF) / 255.0F;
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        // The leaf - hot colour at the root, the main colour at the shoulders, faded out at the tip
        put(out, root, hr, hg, hb, alpha);
        put(out, left, r, g, b, alpha * 0.6F);
        put(out, tip, r, g, b, 0.0F);
        put(out, right, r, g, b, alpha * 0.6F);
    }

    /**
     * One straight ray between two points.
     *
     * <p>The ray is a <strong>camera-facing ribbon</strong>: its width is swept sideways so it faces the eye, full alpha
     * along the line and fading out to both edges.
     */
    public void beam(Vec3 from, Vec3 to, float width, int rgb, float alpha) {
        if (!on(FxPass.GLOW) || alpha <= 0.004F || width <= 0.0F) {
            return;
        }
        Vector3f a = local(from);
        Vector3f b = local(to);
        Vector3f along = new Vector3f(b).sub(a);
        // A ray shorter than 1e-4 has no direction to build a ribbon from.
        if (along.lengthSquared() < 1.0e-8F) {
            return;
        }

        // On a screen the ribbon lies in the screen plane, as if seen from straight in front.
        Vector3f sight = screen ? new Vector3f(0.0F, 0.0F, 1.0F) : new Vector3f(a).add(b).mul(0.5F).sub(eye);
        // When the eye sits on the midpoint, facing's +z axis stands in for the sight line.
        if (sight.lengthSquared() < 1.0e-6F) {
            sight = facing.transform(new Vector3f(0.0F, 0.0F, 1.0F));
        }
        // Perpendicular to both the ray and the sight line, so the ribbon's plane holds the ray
        // and turns towards the eye.
        Vector3f side = new Vector3f(along).cross(sight);
        if (side.lengthSquared() < 1.0e-8F) {
            // Looking straight along the ray - any perpendicular will do
            side = perpendicularTo(along);
        }
        // Width runs edge to edge: width 0.2 puts each edge 0.1 from the line.
        side.normalize().mul(width * 0.5F);

        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float bl = (rgb & 0xFF) / 255.0F;

        VertexConsumer out = buffer();
        // Two quads, one on each side of the line, each fading out towards its edge
        put(out, new Vector3f(a).sub(side), r, g, bl, 0.0F);
        put(out, a, r, g, bl, alpha);
        put(out, b, r, g, bl, alpha);
        put(out, new Vector3f(b).sub(side), r, g, bl, 0.0F);

        put(out, a, r, g, bl, alpha);
        put(out, new Vector3f(a).add(side), r, g, bl, 0.0F);
        put(out, new Vector3f(b).add(side), r, g, bl, 0.0F);
        put(out, b, r, g, bl, alpha);
    }

    private static Vector3f perpendicularTo(Vector3f v) {
        // Uses the y axis as helper unless |v.y| is at least 0.9, then the x axis. The result
        // isn't normalized; beam does that.
        Vector3f helper = Math.abs(v.y) < 0.9F ? new Vector3f(0.0F, 1.0F, 0.0F) : new Vector3f(1.0F, 0.0F, 0.0F);
        return helper.cross(v);
    }

    /**
     * The rift: a slightly wobbling disc facing the camera, drawn on both faces.
     */
    public void rift(Vec3 at, float radius, float roll) {
        // Only positions are sent on this pass.
        if (!on(FxPass.RIFT) || radius <= 0.002F) {
            return;
        }
        Vector3f centre = local(at);
        VertexConsumer out = buffer();
        // A fan of triangles around the centre, each rim point wobbled a little
        Vector3f previous = rim(centre, facing, radius, roll);
        for (int i = 1; i <= RIFT_SIDES; i++) {
            // The rim swings between 0.88 and 1.12 times radius. The first rim point has no
            // wobble.
            float wobble = 1.0F + 0.12F * (float) Math.sin(i * 2.7F + roll * 9.0F);
            Vector3f next = rim(centre, facing, radius * wobble, roll + i / (float) RIFT_SIDES);
            out.addVertex(matrix, centre.x, centre.y, centre.z);
            out.addVertex(matrix, previous.x, previous.y, previous.z);
            out.addVertex(matrix, next.x, next.y, next.z);
            out.addVertex(matrix, centre.x, centre.y, centre.z);
            // Reversed winding for the other face
            out.addVertex(matrix, centre.x, centre.y, centre.z);
            out.addVertex(matrix, next.x, next.y, next.z);
            out.addVertex(matrix, previous.x, previous.y, previous.z);
            out.addVertex(matrix, centre.x, centre.y, centre.z);
            previous = next;
        }
    }

    // ---- screen pieces (x, y in GUI pixels) ----

    public void glow(float x, float y, float radius, int rgb, float alpha) {
        glow(new Vec3(x, y, 0.0), radius, rgb, alpha);
    }

    public void ring(float x, float y, float radius, float width, int rgb, float alpha) {
        ring(new Vec3(x, y, 0.0), facing, radius, width, rgb, alpha);
    }

    public void beam(float x0, float y0, float x1, float y1, float width, int rgb, float alpha) {
        beam(new Vec3(x0, y0, 0.0), new Vec3(x1, y1, 0.0), width, rgb, alpha);
    }

    /** An emissive sprite. */
    public void sprite(FxSprite sprite, float life, int pick, boolean flips, float x, float y, float size, float roll,
                       int rgb, float alpha) {
        sprite(FxBlend.EMISSIVE, sprite, life, pick, flips, x, y, size, roll, rgb, alpha);
    }

    public void sprite(FxBlend blend, FxSprite sprite, float life, int pick, boolean flips, float x, float y,
                       float size, float roll, int rgb, float alpha) {
        sprite(blend, sprite, life, pick, flips, new Vec3(x, y, 0.0), size, roll, rgb, alpha, LightTexture.FULL_BRIGHT, false);
    }

    // ---- helpers ----

    /** Anchor-relative local position of a point. */
    Vector3f local(Vec3 at) {
        // Subtracts in double before narrowing to float, so points far from the world origin keep
        // their precision relative to the anchor.
        return new Vector3f((float) (at.x - origin.x),
                (float) (at.y - origin.y),
                (float) (at.z - origin.z));
    }

    private static Vector3f rim(Vector3f centre, Quaternionf plane, float radius, float turn) {
        // turn is a fraction of a full circle: 0.25 gives 90 degrees, and 1 comes back to 0.
        double angle = turn * Math.PI * 2.0;
        return plane.transform(new Vector3f((float) Math.cos(angle) * radius, (float) Math.sin(angle) * radius, 0.0F))
                .add(centre);
    }

    private void put(VertexConsumer out, Vector3f p, float r, float g, float b, float a) {
        // GLOW-pass pieces send position and colour only.
        out.addVertex(matrix, p.x, p.y, p.z).setColor(r, g, b, a);
    }
}
