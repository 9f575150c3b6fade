// Stand-in for the game's RandomSource.
package net.minecraft.util;

import java.util.Random;

/**
 * Only seeding is offered here; the game's RandomSource also draws numbers.
 */
public final class RandomSource {
    private final Random random = new Random();

    public static RandomSource create() { return new RandomSource(); }

    public void setSeed(long seed) { random.setSeed(seed); }
}
