package dev.solbevan.mo_mana.client.fx;

import java.util.function.DoubleSupplier;

import net.minecraft.client.Minecraft;

/** How many motes effects spawn, following the game's particle setting. */
public final class MoManaFx {
    private MoManaFx() {
    }

    /** The density as a live source, for shapes that read it every tick. */
    public static final DoubleSupplier DENSITY = MoManaFx::density;

    /** 1 with all particles, 0.5 decreased, 0.2 minimal. */
    public static float density() {
        return switch (Minecraft.getInstance().options.particles().get()) {
            case ALL -> 1F;
            case DECREASED -> 0.5F;
            case MINIMAL -> 0.2F;
        };
    }
}
