// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.village.poi.PoiManager, written for this project; not the game's code.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Points of interest by position: added when a POI block (bell, bed) is set, or when the host is told of a village. */
public class PoiManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("PoiManager");
    private final Map<BlockPos, PoiRecord> records = new LinkedHashMap<>();

    public void add(BlockPos pos, Holder<PoiType> type) {
        records.put(pos.immutable(), new PoiRecord(pos, type));
        // The game's manager does not log each addition or removal at info level.
        LOGGER.info("POI {} added at {}", type.unwrapKey().map(k -> k.location().toString()).orElse("?"), (pos.getX() + " " + pos.getY() + " " + pos.getZ()));
    }

    public void remove(BlockPos pos) {
        if (records.remove(pos) != null) {
            LOGGER.info("POI removed at {}", (pos.getX() + " " + pos.getY() + " " + pos.getZ()));
        }
    }

    public Stream<PoiRecord> getInRange(Predicate<Holder<PoiType>> typePredicate, BlockPos pos, int distance, Occupancy occupancy) {
        long max = (long) distance * distance;
        return records.values().stream()
                .filter(r -> r.getPos().distSqr(pos) <= max && typePredicate.test(r.getPoiType()) && occupancy.getTest().test(r));
    }

    public Optional<BlockPos> findClosest(Predicate<Holder<PoiType>> typePredicate, BlockPos pos, int distance, Occupancy occupancy) {
        return getInRange(typePredicate, pos, distance, occupancy).map(PoiRecord::getPos).min(Comparator.comparingDouble(p -> p.distSqr(pos)));
    }

    /** Distance in sections (16 blocks, the larger axis) to the nearest POI, or Integer.MAX_VALUE without any. */
    public int sectionsToVillage(BlockPos pos) {
        // The game counts only occupied village POIs and caps the distance, while here every
        // stored record counts, claimed or not.
        int best = Integer.MAX_VALUE;
        for (BlockPos at : records.keySet()) {
            int dx = Math.abs((at.getX() >> 4) - (pos.getX() >> 4));
            int dy = Math.abs((at.getY() >> 4) - (pos.getY() >> 4));
            int dz = Math.abs((at.getZ() >> 4) - (pos.getZ() >> 4));
            best = Math.min(best, Math.max(dx, Math.max(dy, dz)));
        }
        return best;
    }

    public enum Occupancy {
        HAS_SPACE(PoiRecord::hasSpace),
        IS_OCCUPIED(PoiRecord::isOccupied),
        ANY(record -> true);

        private final Predicate<? super PoiRecord> test;

        Occupancy(Predicate<? super PoiRecord> test) {
            this.test = test;
        }

        public Predicate<? super PoiRecord> getTest() {
            return test;
        }
    }
}
