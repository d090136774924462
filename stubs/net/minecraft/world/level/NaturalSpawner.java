// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.NaturalSpawner, written for this project; not the game's code.
package net.minecraft.world.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * A plain natural spawner for the stand-in (the game's works per chunk): every {@link #INTERVAL} ticks, for each
 * player and each of MONSTER and CREATURE below its cap within 128 blocks, one attempt at a surface spot 24-48 blocks
 * away: LevelEvent.PotentialSpawns with the biome's list, a pick by weight, then per group member the spawn position
 * type, the registered placement predicate, MobSpawnEvent.SpawnPlacementCheck, checkSpawnRules/obstruction,
 * FinalizeSpawnEvent + finalizeSpawn (through EntityType.create) and addFreshEntity.
 */
public final class NaturalSpawner {
    public static final int INTERVAL = 60;
    private static final MobCategory[] CATEGORIES = {MobCategory.MONSTER, MobCategory.CREATURE};

    private NaturalSpawner() {
    }

    public static void spawnNearPlayers(ServerLevel level, boolean spawnEnemies, boolean spawnFriendlies) {
        if (level.getGameTime() % INTERVAL != 0) {
            return;
        }
        for (ServerPlayer player : List.copyOf(level.players())) {
            if (player.isSpectator() || !player.isAlive()) {
                continue;
            }
            for (MobCategory category : CATEGORIES) {
                // Creatures are tried on the same 60-tick interval as monsters, while the game
                // spawns the persistent CREATURE category only on its 400-tick persistent pass.
                if (category == MobCategory.MONSTER ? !spawnEnemies || level.getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL : !spawnFriendlies) {
                    continue;
                }
                AABB area = player.getBoundingBox().inflate(128.0);
                long present = level.getEntitiesOfClass(Mob.class, area, mob -> mob.getType().getCategory() == category).size();
                // The cap is the category's per-chunk maximum set against mobs within 128 blocks
                // of this one player, not the game's count across loaded chunks scaled by the
                // number of spawnable chunks.
                if (present < category.getMaxInstancesPerChunk()) {
                    trySpawn(level, player, category);
                }
            }
        }
    }

    private static void trySpawn(ServerLevel level, ServerPlayer player, MobCategory category) {
        RandomSource random = level.random;
        double angle = random.nextDouble() * Math.PI * 2.0;
        double distance = 24.0 + random.nextDouble() * 24.0;
        int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
        int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);
        BlockPos column = new BlockPos(x, 0, z);
        BlockPos pos = level.getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);

        LevelEvent.PotentialSpawns event = NeoForge.EVENT_BUS.post(new LevelEvent.PotentialSpawns(level, category, pos,
                level.getBiome(pos).value().getMobSettings().getMobs(category)));
        if (event.isCanceled() || event.getSpawnerDataList().isEmpty()) {
            return;
        }
        MobSpawnSettings.SpawnerData data = pick(event.getSpawnerDataList(), random);
        if (data == null) {
            return;
        }
        EntityType<?> type = data.type;
        pos = level.getHeightmapPos(SpawnPlacements.getHeightmapType(type), column);
        int count = data.minCount + random.nextInt(Math.max(1, data.maxCount - data.minCount + 1));
        for (int i = 0; i < count; i++) {
            BlockPos at = i == 0 ? pos : level.getHeightmapPos(SpawnPlacements.getHeightmapType(type),
                    pos.offset(random.nextInt(6) - random.nextInt(6), 0, random.nextInt(6) - random.nextInt(6)));
            // The game also rejects spots within 24 blocks of any player or of the world spawn;
            // here only the chosen player's distance is kept, through the 24-48 block ring in
            // trySpawn.
            if (!SpawnPlacements.isSpawnPositionOk(type, level, at) || !NeoForge.EVENT_BUS.post(new MobSpawnEvent.SpawnPlacementCheck(type, level,
                    MobSpawnType.NATURAL, at, random, SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, at, random))).getPlacementCheckResult()) {
                continue;
            }
            spawnOne(level, type, at);
        }
    }

    private static void spawnOne(ServerLevel level, EntityType<?> type, BlockPos pos) {
        var created = type.create(level);
        if (!(created instanceof Mob probe)) {
            return;
        }
        probe.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        if (!probe.checkSpawnRules(level, MobSpawnType.NATURAL) || !probe.checkSpawnObstruction(level)) {
            return;
        }
        var entity = type.create(level, null, pos, MobSpawnType.NATURAL, false, false);
        if (entity != null && !entity.isRemoved()) {
            level.addFreshEntityWithPassengers(entity);
        }
    }

    private static MobSpawnSettings.SpawnerData pick(List<MobSpawnSettings.SpawnerData> list, RandomSource random) {
        int total = 0;
        for (MobSpawnSettings.SpawnerData data : list) {
            total += Math.max(0, data.getWeight().asInt());
        }
        if (total <= 0) {
            return null;
        }
        int roll = random.nextInt(total);
        for (MobSpawnSettings.SpawnerData data : list) {
            roll -= Math.max(0, data.getWeight().asInt());
            if (roll < 0) {
                return data;
            }
        }
        return null;
    }
}
