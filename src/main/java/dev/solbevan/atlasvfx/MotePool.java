package dev.solbevan.atlasvfx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** A capped set of live motes: ticked together, drawn together. */
public final class MotePool {
    private final int capacity;
    private final List<Mote> motes = new ArrayList<>();

    public MotePool(int capacity) {
        this.capacity = capacity;
    }

    public boolean hasRoom() {
        return motes.size() < capacity;
    }

    /** Adds a mote; one past the cap is dropped. */
    public void add(Mote mote) {
        if (hasRoom()) {
            motes.add(mote);
        }
    }

    public boolean isEmpty() {
        return motes.isEmpty();
    }

    public boolean anyInView() {
        return motes.stream().anyMatch(mote -> mote.inView);
    }

    public void clear() {
        motes.clear();
    }

    /** Steps every mote; dead ones, and anchored ones whose anchor let go, are dropped. */
    public void tick() {
        motes.removeIf(mote -> mote.anchored && !mote.anchor.held() || !mote.tick());
    }

    /**
     * Paints the motes that live in the view ({@code inView}) or in the world. A negative {@code light} samples the
     * world's light at each lit mote.
     */
    public void draw(FxPainter painter, @Nullable ClientLevel level, boolean inView, float tickDelta, int light) {
        for (Mote mote : motes) {
            if (mote.inView != inView) {
                continue;
            }
            Vec3 at = mote.offsetOrPosition(tickDelta);
            if (mote.anchored) {
                Vec3 base = mote.anchor.position(tickDelta);
                if (base == null) {
                    continue;
                }
                at = base.add(at);
            }
            MoteRecipe recipe = mote.recipe;
            int packed = recipe.blend() != FxBlend.LIT ? LightTexture.FULL_BRIGHT : light >= 0 ? light : FxLight.at(level, at);
            painter.sprite(recipe.blend(), recipe.sprite(), mote.lifeFraction(tickDelta), mote.pick, recipe.flips(), at,
                    mote.drawnSize(tickDelta), Mth.lerp(tickDelta, mote.prevRoll, mote.roll), mote.tint,
                    mote.alpha(tickDelta), packed, recipe.crumb());
        }
    }
}
