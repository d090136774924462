// Stand-in for Minecraft 1.21.1's net.minecraft.util.RandomSource, written for this project; not the game's code.
package net.minecraft.util;

import java.util.Random;

/**
 * Only these methods exist here. The game's interface also has nextIntBetweenInclusive,
 * consumeCount and forkPositional, and its create() returns a LegacyRandomSource rather than a
 * java.util.Random wrapper.
 */
public interface RandomSource {
    static RandomSource create() {
        return new JavaRandomSource(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        return new JavaRandomSource(seed);
    }

    RandomSource fork();

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    default double triangle(double center, double spread) {
        return center + spread * (nextDouble() - nextDouble());
    }
}

/** java.util.Random behind the interface; seeded, so runs with the same seed repeat. */
final class JavaRandomSource implements RandomSource {
    private final Random random;

    JavaRandomSource(long seed) {
        this.random = new Random(seed);
    }

    @Override
    public RandomSource fork() {
        return new JavaRandomSource(random.nextLong());
    }

    @Override
    public void setSeed(long seed) {
        random.setSeed(seed);
    }

    @Override
    public int nextInt() {
        return random.nextInt();
    }

    @Override
    public int nextInt(int bound) {
        return random.nextInt(bound);
    }

    @Override
    public long nextLong() {
        return random.nextLong();
    }

    @Override
    public boolean nextBoolean() {
        return random.nextBoolean();
    }

    @Override
    public float nextFloat() {
        return random.nextFloat();
    }

    @Override
    public double nextDouble() {
        return random.nextDouble();
    }

    @Override
    public double nextGaussian() {
        return random.nextGaussian();
    }
}
