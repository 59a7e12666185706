package dev.solbevan.atlasvfx.telegraph;

import net.minecraft.world.phys.Vec3;

/** The ground a telegraph marks. */
public interface TelegraphArea {

    /** How far it reaches from the centre. */
    float radius();

    /** A disc, laid down around {@code centre}. */
    record Circle(Vec3 centre, float radius) implements TelegraphArea {
    }
}
