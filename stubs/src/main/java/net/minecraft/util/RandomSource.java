// Stand-in for Minecraft's RandomSource: seeded random numbers, backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        return create(System.nanoTime());
    }

    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            public void setSeed(long s) { r.setSeed(s); }
            public int nextInt() { return r.nextInt(); }
            public int nextInt(int bound) { return r.nextInt(bound); }
            public float nextFloat() { return r.nextFloat(); }
        };
    }

    /**
     * Only four of RandomSource's methods are here; Minecraft's interface has many more, such as
     * nextDouble and nextBoolean.
     */
    void setSeed(long seed);
    int nextInt();
    int nextInt(int bound);
    float nextFloat();
}
