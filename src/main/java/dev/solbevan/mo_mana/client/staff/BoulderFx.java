package dev.solbevan.mo_mana.client.staff;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxHandle;
import dev.solbevan.atlasvfx.FxLife;
import dev.solbevan.atlasvfx.FxLight;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxShape;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.mo_mana.client.fx.MoManaFx;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;
import dev.solbevan.mo_mana.staff.Boulder;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The Boulder: a block of stone being wound up in front of the caster.
 *
 * <p>Each frame draws {@value #FACES} stacked stone sprites, each smaller and rolled a little
 * further than the last, with a ring of loose chips circling around it.
 */
public final class BoulderFx {
    private BoulderFx() {
    }

    /** Stone textures for the boulder's faces; all faces share the one sprite set. */
    private static final FxSprite STONE = FxSprite.blocks("cobblestone", "stone", "andesite", "tuff");
    /** Loose chips circling the boulder. */
    private static final FxSprite CHIPS = FxSprite.blocks("cobblestone", "gravel", "dirt");

    /** Stacked stone sprites per boulder. */
    private static final int FACES = 4;
    /** Size falloff per face. */
    private static final float FACE_SHRINK = 0.09F;
    /** Roll offset in radians of each face over the previous one. */
    private static final float FACE_TURN = 0.62F;
    /** Circulating chips per frame. */
    private static final int CHIP_COUNT = 6;

    /**
     * Registers the client-side handler for this spell's effect packets.
     */
    public static void register() {
        StaffFx.register(Boulder.ID, BoulderFx::play);
    }

    /**
     * Starts the growing boulder shape on the START phase; every other phase draws nothing here.
     */
    @Nullable
    private static FxHandle play(StaffFxS2CPayload payload, ClientLevel level) {
        if (payload.phase() != StaffFxS2CPayload.Phase.START) {
            return null;
        }
        // The shape's handle goes back to StaffFx, which releases it on END or RETARGET; release
        // is what ends the boulder (see done below).
        return FxWorld.get().add(new Growing(payload.casterId(), payload.startTick(), payload.seed()), MoManaFx.DENSITY);
    }

    /**
     * Draws one boulder frame. Keeps no state of its own, so any shape can call it.
     *
     * <p>Six chips circle the boulder on a horizontal orbit; while gathering they spiral inward
     * and fade in as they approach.
     */
    public static void draw(FxPainter g, @Nullable ClientLevel level, Vec3 center, float size, float time, long seed,
                            float spin, boolean gathering) {
        int light = FxLight.at(level, center);
        Vector3f view = g.facing().transform(new Vector3f(0.0F, 0.0F, 1.0F));
        // Keeps only the low 32 bits of the seed. This is the base for sprite variants: faces use
        // body + i and chips use body + i * 7.
        int body = (int) seed;
        for (int i = 0; i < FACES; i++) {
            // Each face is 9% smaller than the last. With FACES = 4 that gives 100%, 91%, 82% and
            // 73% of size.
            float s = size * (1.0F - FACE_SHRINK * i);
            // Each face sits 2% of size further along the painter's facing axis, so the stacked
            // faces never share one plane.
            float lift = size * 0.02F * i;
            Vec3 at = center.add(view.x * lift, view.y * lift, view.z * lift);
            // The seed's low byte gives each boulder a fixed starting roll of 0 to 5.1 radians.
            float turn = time * spin + i * FACE_TURN + (seed & 0xFFL) * 0.02F;
            // The top face is untinted. Lower faces get +0x0E on every channel per step with no
            // carry: i = 2 gives 0xD4CCC4.
            int shade = i == FACES - 1 ? 0xFFFFFF : 0xB8B0A8 + i * 0x0E0E0E;
            // Every face uses the same sprite set, so the painter can batch the whole boulder.
            g.sprite(FxBlend.LIT, STONE, 0.0F, body + i, false, at, s, turn, shade, 1.0F, light, false);
        }
        for (int i = 0; i < CHIP_COUNT; i++) {
            float u = i / (float) CHIP_COUNT;
            float a = (float) (u * Math.PI * 2.0) + time * (gathering ? 0.18F : 0.35F);
            // While gathering, each chip's shrinkIn runs from 1 down to 0 every 25 time units,
            // offset by its slot u. Otherwise it stays at 0.5.
            float shrinkIn = gathering ? 1.0F - ((time * 0.04F + u) % 1.0F) : 0.5F;
            // The orbit radius runs from 1.15 * size at shrinkIn 1 to 0.55 * size at 0.
            float r = size * (0.55F + 0.6F * shrinkIn);
            Vec3 at = center.add(Math.cos(a) * r, Math.sin(a * 2.0F + i) * size * 0.25, Math.sin(a) * r);
            // Chips start invisible at the outer edge and reach full alpha once shrinkIn drops to
            // 2/3.
            float alpha = gathering ? Math.min(1.0F, (1.0F - shrinkIn) * 3.0F) : 0.9F;
            // Chip size is floored at 0.08, so chips stay visible on a very small boulder.
            g.sprite(FxBlend.LIT, CHIPS, 0.0F, body + i * 7, false, at, Math.max(0.08F, size * 0.22F),
                    a, 0xD0C8C0, alpha, light, true);
        }
    }

    /**
     * The boulder the caster holds while winding up, drawn at the hold point in front of the caster.
     *
     * <p>Its growth is measured from the {@code startTick} sent in the payload, so the size matches
     * how long the caster has actually been holding.
     */
    private record Growing(int casterId, long startTick, long seed) implements FxShape {
        /**
         * How many ticks past the configured growth time the shape may live before it ends on its own.
         */
        private static final int OVERSTAY_TICKS = 200;

        @Override
        public boolean done(FxLife life) {
            // Ends on release. It also ends after growTicks + 200 ticks even if no release ever
            // comes. The config is read on every check.
            return life.released() || life.age() > MoManaConfig.get().staves.boulder.growTicks + OVERSTAY_TICKS;
        }

        @Override
        public void draw(FxPainter g, @Nullable ClientLevel level, FxLife life, float partialTick) {
            if (level == null) {
                return;
            }
            Entity caster = level.getEntity(casterId);
            if (caster == null) {
                return;
            }
            // Age runs from the server's startTick, not from when the shape was added. It is
            // clamped at 0 so a client clock behind startTick never gives a negative size.
            float age = Math.max(0.0F, level.getGameTime() - startTick + partialTick);
            float growth = Boulder.growth(age);
            float size = Boulder.size(growth);
            Vec3 center = Boulder.holdPoint(caster.getEyePosition(partialTick), caster.getViewVector(partialTick), size);
            // A slow spin (0.03 per tick) with the gathering chip spiral switched on.
            BoulderFx.draw(g, level, center, size, age, seed, 0.03F, true);
        }
    }
}
