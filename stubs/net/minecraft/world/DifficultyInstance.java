// Stand-in for Minecraft 1.21.1's net.minecraft.world.DifficultyInstance, written for this project; not the game's code.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        if (base == Difficulty.PEACEFUL) {
            this.effectiveDifficulty = 0.0F;
        } else {
            // Plain rule: the difficulty's id as a base, plus up to one more for a long-running world and a long-used chunk.
            float worldAge = Math.min(1.0F, Math.max(0.0F, (levelTime - 72000L) / 1440000.0F));
            float chunkAge = Math.min(1.0F, chunkInhabitedTime / 3600000.0F);
            float extra = 0.5F * worldAge + 0.25F * chunkAge + 0.25F * Math.max(0.0F, Math.min(1.0F, moonBrightness)) * worldAge;
            this.effectiveDifficulty = base.getId() * (1.0F + extra) * 0.75F;
        }
    }
}
