// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent, written for this project; not NeoForge's code.
package net.neoforged.neoforge.event.entity;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

// The host passes its placement map (vanilla entries already in it); after posting it reads the
// merged entries back and tests their predicate in the natural spawner.
public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
    private final Map<EntityType<?>, MergedSpawnPredicate<?>> map;

    public RegisterSpawnPlacementsEvent(Map<EntityType<?>, MergedSpawnPredicate<?>> map) {
        this.map = map;
    }

    public <T extends Entity> void register(EntityType<T> entityType, @Nullable SpawnPlacementType placementType, @Nullable Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        @SuppressWarnings("unchecked")
        MergedSpawnPredicate<T> existing = (MergedSpawnPredicate<T>) map.get(entityType);
        if (existing == null) {
            if (placementType == null || heightmap == null) {
                throw new IllegalStateException("No spawn placement registered yet for " + entityType + "; a placement type and heightmap are required");
            }
            map.put(entityType, new MergedSpawnPredicate<>(predicate, placementType, heightmap));
            return;
        }
        SpawnPlacements.SpawnPredicate<T> old = existing.predicate;
        SpawnPlacements.SpawnPredicate<T> merged = switch (operation) {
            case REPLACE -> predicate;
            case OR -> (type, level, spawnType, pos, random) -> old.test(type, level, spawnType, pos, random) || predicate.test(type, level, spawnType, pos, random);
            case AND -> (type, level, spawnType, pos, random) -> old.test(type, level, spawnType, pos, random) && predicate.test(type, level, spawnType, pos, random);
        };
        map.put(entityType, new MergedSpawnPredicate<>(merged,
            placementType != null ? placementType : existing.placementType,
            heightmap != null ? heightmap : existing.heightmapType));
    }

    public Map<EntityType<?>, MergedSpawnPredicate<?>> getPlacements() {
        return map;
    }

    public enum Operation {
        OR,
        AND,
        REPLACE
    }

    public static class MergedSpawnPredicate<T extends Entity> {
        private final SpawnPlacements.SpawnPredicate<T> predicate;
        private final SpawnPlacementType placementType;
        private final Heightmap.Types heightmapType;

        public MergedSpawnPredicate(SpawnPlacements.SpawnPredicate<T> predicate, SpawnPlacementType placementType, Heightmap.Types heightmapType) {
            this.predicate = predicate;
            this.placementType = placementType;
            this.heightmapType = heightmapType;
        }

        public SpawnPlacementType getSpawnType() {
            return placementType;
        }

        public Heightmap.Types getHeightmapType() {
            return heightmapType;
        }

        public SpawnPlacements.SpawnPredicate<T> build() {
            return predicate;
        }
    }
}
