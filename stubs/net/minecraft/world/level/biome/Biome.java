// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.biome.Biome, written for this project; not the game's code.
package net.minecraft.world.level.biome;

/** Only the spawn settings: the flat stand-in world has no climate or features. */
public final class Biome {
    private final MobSpawnSettings mobSettings;

    Biome(MobSpawnSettings mobSettings) {
        this.mobSettings = mobSettings;
    }

    public MobSpawnSettings getMobSettings() {
        return mobSettings;
    }

    public static class BiomeBuilder {
        private MobSpawnSettings mobSpawnSettings = MobSpawnSettings.EMPTY;

        public BiomeBuilder mobSpawnSettings(MobSpawnSettings mobSpawnSettings) {
            this.mobSpawnSettings = mobSpawnSettings;
            return this;
        }

        public Biome build() {
            return new Biome(mobSpawnSettings);
        }
    }
}
