// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.SpawnPlacements, written for this project; not the game's code.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/** Placement type, heightmap and predicate per entity type: the vanilla ones the stand-in has, merged with RegisterSpawnPlacementsEvent. */
public class SpawnPlacements {
    private static final Map<EntityType<?>, Data> DATA_BY_TYPE = new HashMap<>();

    private record Data(Heightmap.Types heightMap, SpawnPlacementType placement, SpawnPredicate<?> predicate) {
    }

    private static <T extends Mob> void register(EntityType<T> type, SpawnPlacementType placement, Heightmap.Types heightmap, SpawnPredicate<T> predicate) {
        // Registering a type a second time silently replaces its entry here, while the game's
        // register throws IllegalStateException on a duplicate registration.
        DATA_BY_TYPE.put(type, new Data(heightmap, placement, predicate));
    }

    static {
        register(EntityType.ZOMBIE, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::checkMonsterSpawnRules);
        register(EntityType.SKELETON, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::checkMonsterSpawnRules);
        register(EntityType.CREEPER, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::checkMonsterSpawnRules);
        register(EntityType.SPIDER, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::checkMonsterSpawnRules);
        register(EntityType.WITCH, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::checkMonsterSpawnRules);
        register(EntityType.PIG, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mob::checkMobSpawnRules);
        register(EntityType.SHEEP, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mob::checkMobSpawnRules);
        register(EntityType.HORSE, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mob::checkMobSpawnRules);
        register(EntityType.DONKEY, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mob::checkMobSpawnRules);
        register(EntityType.WOLF, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mob::checkMobSpawnRules);
        register(EntityType.CAMEL, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mob::checkMobSpawnRules);
    }

    public static SpawnPlacementType getPlacementType(EntityType<?> type) {
        Data data = DATA_BY_TYPE.get(type);
        return data == null ? SpawnPlacementTypes.NO_RESTRICTIONS : data.placement();
    }

    public static boolean isSpawnPositionOk(EntityType<?> type, LevelReader level, BlockPos pos) {
        return getPlacementType(type).isSpawnPositionOk(level, pos, type);
    }

    public static Heightmap.Types getHeightmapType(@Nullable EntityType<?> type) {
        Data data = type == null ? null : DATA_BY_TYPE.get(type);
        return data == null ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES : data.heightMap();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Entity> boolean checkSpawnRules(EntityType<T> type, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        Data data = DATA_BY_TYPE.get(type);
        return data == null || ((SpawnPredicate<T>) data.predicate()).test(type, level, spawnType, pos, random);
    }

    /**
     * NeoForge's hook: builds the event from the current entries, lets the host post it on the mod bus,
     * then keeps the merged entries. (The real method posts through ModLoader itself.)
     */
    public static void fireSpawnPlacementEvent(Consumer<RegisterSpawnPlacementsEvent> postOnModBus) {
        Map<EntityType<?>, RegisterSpawnPlacementsEvent.MergedSpawnPredicate<?>> map = new HashMap<>();
        DATA_BY_TYPE.forEach((type, data) -> map.put(type, merged(data)));
        RegisterSpawnPlacementsEvent event = new RegisterSpawnPlacementsEvent(map);
        postOnModBus.accept(event);
        for (Map.Entry<EntityType<?>, RegisterSpawnPlacementsEvent.MergedSpawnPredicate<?>> entry : event.getPlacements().entrySet()) {
            RegisterSpawnPlacementsEvent.MergedSpawnPredicate<?> merged = entry.getValue();
            DATA_BY_TYPE.put(entry.getKey(), new Data(merged.getHeightmapType(), merged.getSpawnType(), merged.build()));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RegisterSpawnPlacementsEvent.MergedSpawnPredicate<?> merged(Data data) {
        return new RegisterSpawnPlacementsEvent.MergedSpawnPredicate(data.predicate(), data.placement(), data.heightMap());
    }

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> entityType, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random);
    }
}
