package dev.solbevan.mo_mana.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.solbevan.atlasvfx.AtlasRef;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxPass;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.WorldRenderHook;
import dev.solbevan.mo_mana.client.render.GroundFieldVisual;
import dev.solbevan.mo_mana.ground.CloudType;
import dev.solbevan.mo_mana.ground.GroundField;
import dev.solbevan.mo_mana.ground.SurfaceFlood;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** Clouds over ground fields, with their rain, snow and lightning. */
public final class CloudFx {
    /** Puff shapes straight off vanilla's particle atlas: fluffy, rounded, never blocky. */
    private static final FxSprite PUFFS = FxSprite.particleRun("big_smoke", 6);

    /** One mound of the cluster: where, how big, how lit. */
    private record Layer(float rise, float shade, float size, float alpha) {}

    /** The cluster that makes a cloud read as a cloud instead of a flat grey pancake:
     *  a low dark body, a billowing core, a lit top. */
    private static final Layer[] LAYERS = {
            new Layer(-0.25F, 0.62F, 2.0F, 0.85F),  // dark underbelly
            new Layer(0.0F, 0.85F, 2.3F, 0.75F),    // the bulk
            new Layer(0.35F, 1.0F, 1.9F, 0.60F),    // the lit peak
    };

    /** Chance per cloud per tick that a downpour cloud flashes. Rare on
     *  purpose, yet frequent enough to catch on screen. */
    private static final float FLASH_CHANCE = 0.014285714F;
    /** Of those flashes, the share that also lay a bolt down to the ground. */
    private static final float BOLT_SHARE = 0.35F;
    /** A flash flares for a few ticks before it burns out, not for one frame. */
    private static final int FLASH_TICKS = 4;

    /** The cloud gathered up for sorting back to front. */
    private record Puff(double x, double y, double z, float size, float roll, int pick,
                        int rgb, float alpha, int light, double distance) {}

    private CloudFx() {}

    /** Every cloud, all at once: the puffs of all fields are gathered and sorted
     *  together, then precipitation and lightning are drawn as glow on top. */
    public static void render(WorldRenderHook.Context context, ClientLevel world, List<GroundField> fields) {
        var consumers = context.consumers();
        var matrices = context.matrices();
        if (consumers == null || matrices == null) return;
        Vec3 camera = context.camera().getPosition();
        // The partial tick is added to the age so that motion stays smooth between ticks.
        float partial = context.tickDelta();

        // every layer of every cloud, as one cross-field cloud: clouds overlap, and
        // layers must sort back-to-front across them, or nearer lumps hide farther ones
        List<Puff> puffs = new ArrayList<>();
        List<GroundField> clouded = new ArrayList<>();
        for (GroundField field : fields) {
            CloudType cloud = field.cloud();
            double age = world.getGameTime() - field.startTick() + partial;
            // The field alpha is divided by the cloud's own alpha, with a 0.01 floor against
            // division by zero, so fade can exceed 1. A null cloud divides by 1 and is skipped on
            // the next line.
            float fade = GroundFieldVisual.cloudAlpha(field, age) / Math.max(0.01F, cloud == null ? 1.0F : cloud.alpha());
            if (cloud == null || fade <= 0.01F) continue;
            clouded.add(field);
            puffs(world, field, cloud, age, fade, camera, puffs);
        }
        // With no visible cloud, no buffer is requested and no painter is built.
        if (clouded.isEmpty()) return;

        // back to front — translucency without ordering puffs to each other smears the whole
        puffs.sort(Comparator.comparingDouble(Puff::distance).reversed());
        PoseStack.Pose entry = matrices.last();
        // This must remain the same render type that drawNow flushes below, so the puffs are drawn
        // before the glow pass starts.
        VertexConsumer lit = consumers.getBuffer(RenderType.entityTranslucentCull(AtlasRef.PARTICLE.texture()));
        for (Puff puff : puffs) {
            // A puff whose sprite frame is missing is skipped rather than drawn untextured.
            TextureAtlasSprite sprite = PUFFS.frame(0, puff.pick(), false);
            if (sprite != null) flatPuff(lit, entry, camera, puff, sprite);
        }
        // the geometry must reach the GPU before the additive glow is woken
        FxPainter.drawNow(consumers, RenderType.entityTranslucentCull(AtlasRef.PARTICLE.texture()));
        FxPainter painter = FxPainter.world(consumers, entry.pose(),
                new Quaternionf(context.camera().rotation()), camera);
        painter.begin(FxPass.GLOW);
        for (GroundField field : clouded) {
            CloudType cloud = field.cloud();
            double age = world.getGameTime() - field.startTick() + partial;
            // Only fields with a non-null cloud were added to the list, so cloud.alpha() is safe
            // here. Fade is capped at 1 for weather and lightning.
            float fade = GroundFieldVisual.cloudAlpha(field, age) / Math.max(0.01F, cloud.alpha());
            weather(painter, field, cloud, age, Math.min(1.0F, fade));
            if (cloud == CloudType.DOWNPOUR) storm(painter, world, field, Math.min(1.0F, fade));
        }
        painter.finish();
    }

    /** Collects this cloud's flat puffs into the shared batch. */
    private static void puffs(ClientLevel world, GroundField field, CloudType cloud, double age, float fade,
                              Vec3 camera, List<Puff> out) {
        int rgb = cloud.color();
        for (var cell : field.cells()) {
            int x = field.origin().getX() + cell.dx();
            int z = field.origin().getZ() + cell.dz();
            // Keyed on the world column and never negative, so a column's puffs look the same
            // every frame.
            int k = hash(x, z);
            float share = shore(field, x, z);
            // edge columns still carry small puffs: hard-culling them is what ate whole clouds
            if (share <= 0.01F) continue;
            double base = field.origin().getY() + cell.surfaceYOffset() + 5.0; // hovering above the surface
            // Light is sampled once per column, at the block holding the cloud base, and shared by
            // all its layers.
            int light = LevelRenderer.getLightColor(world, new BlockPos(x, Mth.floor(base), z));
            for (int i = 0; i < LAYERS.length; i++) {
                Layer layer = LAYERS[i];
                // Layer 0 tests bits 0-1 of the key and layer 2 tests bits 6-7; each drops out
                // only when both bits are zero, which is 1 case in 4.
                if (i != 1 && ((k >> (i * 3)) & 0x3) == 0) continue; // about a quarter of the outer puffs drop out; the bulk always stays
                float phase = unit(k * 31 + i * 7) * (float) (Math.PI * 2.0); // per-layer straight from the key: the run must not line up
                double sway = Math.sin(age * 0.012 + phase) * 0.35;
                // The offset is within ±0.4 of the block centre, plus a sway of ±0.35.
                double px = x + 0.5 + (unit(k * 13 + i) - 0.5) * 0.8 + sway; // scatter off the block centre, the silhouette stops being square
                double pz = z + 0.5 + (unit(k * 17 + i) - 0.5) * 0.8 + Math.cos(age * 0.01 + phase) * 0.3;
                // The bob phase comes from the cell offset, so neighbouring columns rise and fall
                // out of step, by up to ±0.2.
                double py = base + layer.rise() + Math.sin((age + cell.dx() * 3 + cell.dz() * 5) * 0.03) * 0.2;
                // Size ranges from 0.8 to 1.2 times the layer size and breathes by ±6%.
                float size = layer.size() * (0.8F + 0.4F * unit(k * 5 + i))
                        * (1.0F + 0.06F * Mth.sin((float) (age * 0.05) + phase));
                // slow roll, direction picked per puff
                float roll = phase + (float) (age * 0.002) * (unit(k + i) > 0.5F ? 1.0F : -1.0F);
                // Distance is the squared distance to the camera and is used only for sorting.
                out.add(new Puff(px, py, pz, size, roll, k + i * 101, shade(rgb, layer.shade()),
                        fade * layer.alpha() * share, light, camera.distanceToSqr(px, py, pz)));
            }
        }
    }

    /** How strongly a cell's puffs show, from how many of its eight neighbours
     *  are part of the field: columns at the edge thin out. */
    static float shore(GroundField field, int x, int z) {
        // Counts only the eight neighbours; the cell itself is never counted.
        int inside = 0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if ((dx != 0 || dz != 0) && field.surfaceAt(x + dx, z + dz) != null) inside++;
            }
        }
        return shoreShare(inside);
    }

    /** The curve behind {@link #shore}: squared share of covered neighbours, never
     *  below a quarter, so an edge cell still wears a cloud. */
    static float shoreShare(int neighbours) {
        // With 8 neighbours the result is 1.0, with 4 it is 0.25 + 0.75 × 0.25 = 0.4375, and with
        // 0 it is 0.25.
        float share = Mth.clamp(neighbours, 0, 8) / 8.0F;
        return 0.25F + 0.75F * share * share;
    }

    /** One flat puff as a horizontal quad with its own roll around the vertical axis. */
    private static void flatPuff(VertexConsumer out, PoseStack.Pose entry, Vec3 camera, Puff puff,
                                 TextureAtlasSprite sprite) {
        // The camera is subtracted in double before the cast, so far-off coordinates keep their
        // precision as floats.
        float cx = (float) (puff.x() - camera.x);
        float cy = (float) (puff.y() - camera.y);
        float cz = (float) (puff.z() - camera.z);
        float half = puff.size() * 0.5F;
        // c and s are the half-size rotated by the roll, which spins the square around the
        // vertical axis in the x/z plane.
        float c = Mth.cos(puff.roll()) * half;
        float s = Mth.sin(puff.roll()) * half;
        float u0 = sprite.getU0(), u1 = sprite.getU1();
        float v0 = sprite.getV0(), v1 = sprite.getV1();
        // emit the corners in both windings so the puff shows from above and below
        float[][] corners = {
                {cx - c + s, cz - s - c, u0, v0},
                {cx - c - s, cz - s + c, u0, v1},
                {cx + c - s, cz + s + c, u1, v1},
                {cx + c + s, cz + s - c, u1, v0},
        };
        // The same corners are emitted once in each winding order, so the culling render type
        // still shows one face from above and one from below.
        for (int i = 0; i < 4; i++) vertex(out, entry, corners[i], cy, puff, -1.0F); // normal down
        for (int i = 3; i >= 0; i--) vertex(out, entry, corners[i], cy, puff, 1.0F);
    }

    private static void vertex(VertexConsumer out, PoseStack.Pose entry, float[] corner, float y, Puff puff,
                               float nz) {
        int rgb = puff.rgb();
        // Alpha is clamped because fade can exceed 1.
        out.addVertex(entry, corner[0], y, corner[1])
                .setColor((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff,
                        (int) (Mth.clamp(puff.alpha(), 0.0F, 1.0F) * 255.0F))
                .setUv(corner[2], corner[3])
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(puff.light())
                .setNormal(entry, 0.0F, nz, 0.0F);
    }

    /** Precipitation falling under the cloud. Rain streaks straight down; snow drifts. */
    private static void weather(FxPainter painter, GroundField field, CloudType cloud, double age, float fade) {
        boolean rain = cloud == CloudType.DOWNPOUR;
        float ceiling = 4.6F;   // how high over the ground the precipitation starts falling
        float fall = rain ? 0.9F : 0.11F;         // blocks per tick
        float streaks = rain ? 0.75F : 0.12F;     // streak length
        float thickness = rain ? 0.03F : 0.07F;   // beam width
        int color = rain ? 0x9db8d8 : 0xf4fbff;
        float density = rain ? 0.32F : 0.7F;
        float brightness = density * fade;
        for (var cell : field.cells()) {
            int x = field.origin().getX() + cell.dx();
            int z = field.origin().getZ() + cell.dz();
            int k = hash(x, z);
            double ground = field.origin().getY() + cell.surfaceYOffset();
            int streams = rain ? 2 : 3; // one streak for a single block reads as nothing falling
            for (int i = 0; i < streams; i++) {
                float phase = unit(k * 7 + i * 13);
                // Fallen stays in [0, ceiling) and loops. Rain repeats about every 5.1 ticks and
                // snow about every 42; the phase offsets each stream's start.
                double fallen = (age * fall + phase * ceiling) % ceiling;
                double top = ground + ceiling - fallen; // falling down from the cloud
                double drift = rain ? 0.0 : Math.sin(age * 0.08 + phase * 20.0) * 0.25;
                // Unlike the puffs, streams land anywhere across the block, from x to x + 1.
                double px = x + unit(k * 11 + i) + drift;
                double pz = z + unit(k * 19 + i) + (rain ? 0.0 : Math.cos(age * 0.07 + phase * 20.0) * 0.2);
                Vec3 from = new Vec3(px, top, pz);
                Vec3 to = new Vec3(px + (rain ? 0.08 : 0.04), top - streaks, pz + (rain ? 0.05 : 0.02));
                // Streams ramp in over the first 0.6 blocks of falling. The value turns negative
                // once the tail is below the ground; for rain that happens when fallen > 3.85, and
                // the stream is not drawn.
                float falloff = (float) Math.min(1.0, Math.min(fallen / 0.6, (top - streaks - ground) / 0.4)); // fade in, kill the stream as it hits
                if (falloff > 0.0F) painter.beam(from, to, thickness, color, brightness * falloff);
            }
        }
    }

    /** Downpour lightning: a bloom inside the cloud, charge glowing under it, and
     *  now and then a bolt laid down from that glow onto the field.
     *  Firing is decided per tick from the world clock, not from state kept between
     *  ticks, so the same cloud flashes the same way every frame. */
    private static void storm(FxPainter painter, ClientLevel world, GroundField field, float fade) {
        List<SurfaceFlood.Cell> cells = field.cells();
        // Without this check, an empty field would reach nextInt(0), which throws.
        if (cells.isEmpty()) return;
        long now = world.getGameTime();
        // Checks the current tick and the three before it, so a flash rolled at one tick is
        // redrawn for four ticks.
        for (int ago = 0; ago < FLASH_TICKS; ago++) {
            long tick = now - ago;
            // seeded from the field and the tick, so each tick's roll is fixed
            Random roll = new Random(field.startTick() * 341873128712L + tick * 132897987541L + field.origin().asLong());
            if (roll.nextFloat() >= FLASH_CHANCE) continue;
            // older flashes fade out; the tick after a flash dips
            float burn = (1.0F - ago / (float) FLASH_TICKS) * fade;
            burn *= ago == 1 ? 0.45F : 1.0F;
            SurfaceFlood.Cell cell = cells.get(roll.nextInt(cells.size()));
            double x = field.origin().getX() + cell.dx() + 0.5;
            double z = field.origin().getZ() + cell.dz() + 0.5;
            double ground = field.origin().getY() + cell.surfaceYOffset();
            Vec3 inside = new Vec3(x, ground + 5.0, z);
            painter.glow(inside, 3.5F, 0xc8d8ff, 0.55F * burn);                  // the cloud brightens
            painter.glow(inside.add(0.0, -0.3, 0.0), 1.5F, 0xffffff, 0.6F * burn); // charge dripping under the ceiling
            // The strike point lies within ±0.5 of the cell centre and 0.1 above its surface.
            if (roll.nextFloat() < BOLT_SHARE) bolt(painter, roll, inside, new Vec3(x + roll.nextDouble() - 0.5, ground + 0.1, z + roll.nextDouble() - 0.5), burn);
        }
    }

    /** A bolt drawn with a forgiving hand: a few legs that wander off the line
     *  between the two ends, so it reads as a bolt of lightning, not a laser. */
    private static void bolt(FxPainter painter, Random roll, Vec3 from, Vec3 to, float burn) {
        int joints = 7;
        Vec3 before = from;
        for (int i = 1; i <= joints; i++) {
            // The last joint is exactly `to`, so the bolt meets its ground glow. Inner joints
            // wander only horizontally, by up to ±0.35.
            Vec3 joint = i == joints ? to : from.lerp(to, i / (double) joints)
                    .add((roll.nextDouble() - 0.5) * 0.7, 0.0, (roll.nextDouble() - 0.5) * 0.7);
            painter.beam(before, joint, 0.3F, 0xb8ccff, 0.7F * burn);   // the air glowing around it
            painter.beam(before, joint, 0.08F, 0xffffff, 1.0F * burn);  // the core itself
            before = joint;
        }
        painter.glow(to, 1.2F, 0xd8e4ff, 0.8F * burn); // the ground lit by the strike
    }

    /** Darkens (or tints) a 0xrrggbb colour. */
    private static int shade(int rgb, float factor) {
        // A factor above 1 brightens the colour; each channel is capped at 255.
        int r = Math.min(255, (int) (((rgb >> 16) & 0xff) * factor));
        int g = Math.min(255, (int) (((rgb >> 8) & 0xff) * factor));
        int b = Math.min(255, (int) ((rgb & 0xff) * factor));
        return (r << 16) | (g << 8) | b;
    }

    private static int hash(int x, int z) {
        // Overflow wraps as Java defines, and the final mask keeps the result non-negative.
        int h = x * 0x165667B1 + z * 0x27D4EB2D + 0x5BD1E995;
        h = (h ^ (h >>> 13)) * 0x41C64E6D;
        return (h ^ (h >>> 16)) & 0x7fffffff;
    }

    private static float unit(int h) {
        // Accepts any int, including negative or wrapped keys, and returns a value from 0 to 1
        // inclusive, taken from the low 16 bits.
        int m = h * 0x9E3779B9;
        m ^= (m >>> 15);
        return (m & 0xffff) / 65535.0F;
    }
}
