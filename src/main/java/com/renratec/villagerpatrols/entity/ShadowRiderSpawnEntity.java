/*
 * A shadow variant that is spawned by its own rules: it uses the same gating order as ShadowEntity
 * but has a separate config switch and its own chances. Every overworld branch, including the deep
 * dark, adds a random roll.
 */
package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.Config;
import com.renratec.villagerpatrols.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biomes;

public class ShadowRiderSpawnEntity extends ShadowEntity {
    /**
     * These share names with the parent's private constants but are separate values; normal
     * overworld and deep dark spawns pass 35% of the time.
     */
    private static final float OVERWORLD_SPAWN_CHANCE = 0.35f;
    private static final float OVERWORLD_DAY_SPAWN_CHANCE = 0.02f;
    private static final float NETHER_SPAWN_CHANCE = 0.15f;
    private static final float END_SPAWN_CHANCE = 0.08f;

    public ShadowRiderSpawnEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnReason) {
        // Its own rules, not the base shadow's switch and odds.
        EntityType<? extends Monster> type = (EntityType<? extends Monster>) this.getType();
        // The base class calls its static rule method directly, and static methods can't be
        // overridden, so this override is what makes the variant's rules apply.
        return level instanceof ServerLevelAccessor serverLevelAccessor
                && checkShadowRiderSpawnRules(type, serverLevelAccessor, spawnReason, blockPosition(), this.getRandom());
    }

    public static boolean checkShadowRiderSpawnRules(
            EntityType<? extends Monster> type,
            ServerLevelAccessor level,
            MobSpawnType spawnType,
            BlockPos pos,
            RandomSource random
    ) {
        // The config switch is looked up for this variant's entity type, so it can be turned on or
        // off apart from plain shadows.
        if (!Config.isNaturalSpawnEnabled(ModEntities.SHADOW_RIDER_SPAWN.get())
                || level.getDifficulty() == Difficulty.PEACEFUL
                || !Mob.checkMobSpawnRules(type, level, spawnType, pos, random)) {
            return false;
        }
        if (level.getLevel().dimension() == Level.NETHER) {
            return Monster.checkAnyLightMonsterSpawnRules(type, level, spawnType, pos, random)
                    && random.nextFloat() < NETHER_SPAWN_CHANCE;
        }
        if (level.getLevel().dimension() == Level.END) {
            return Monster.checkAnyLightMonsterSpawnRules(type, level, spawnType, pos, random)
                    && random.nextFloat() < END_SPAWN_CHANCE;
        }
        boolean inDeepDark = level.getBiome(pos).is(Biomes.DEEP_DARK);
        if (inDeepDark) {
            // Unlike the base shadow, the deep dark here also applies the 35% roll after the
            // monster light rules.
            return Monster.checkMonsterSpawnRules(type, level, spawnType, pos, random)
                    && random.nextFloat() < OVERWORLD_SPAWN_CHANCE;
        }
        if (level.getLevel().isDay() && level.canSeeSky(pos)) {
            return Monster.checkAnyLightMonsterSpawnRules(type, level, spawnType, pos, random)
                    && random.nextFloat() < OVERWORLD_DAY_SPAWN_CHANCE;
        }
        // Night, or spots without open sky, use the monster light rules followed by the same 35%
        // roll.
        return Monster.checkMonsterSpawnRules(type, level, spawnType, pos, random)
                && random.nextFloat() < OVERWORLD_SPAWN_CHANCE;
    }
}
