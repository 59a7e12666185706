// Stand-in for Minecraft 1.21.1 net.minecraft.util.RandomSource (host program, not its code): only the members mo_mana calls.
package net.minecraft.util;

import java.util.Random;

/** A seeded pseudo-random source (java.util.Random inside). */
public interface RandomSource {
    static RandomSource create() { return new Seeded(new Random().nextLong()); }
    static RandomSource create(long seed) { return new Seeded(seed); }

    int nextInt();
    int nextInt(int bound);
    long nextLong();
    float nextFloat();
    double nextDouble();

    /** The one implementation of the stand-in. */
    final class Seeded implements RandomSource {
        private final Random random;

        Seeded(long seed) { this.random = new Random(seed); }

        @Override public int nextInt() { return random.nextInt(); }
        @Override public int nextInt(int bound) { return random.nextInt(bound); }
        @Override public long nextLong() { return random.nextLong(); }
        @Override public float nextFloat() { return random.nextFloat(); }
        @Override public double nextDouble() { return random.nextDouble(); }
    }
}
