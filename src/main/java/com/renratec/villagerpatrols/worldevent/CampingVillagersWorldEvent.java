/*
 * Defines the camping world event. It spawns a small group of villagers, adds a campfire near them
 * and seats some of them on seat entities around it. The base class reads the settings accessors,
 * and buildDefinitions decides each member's entity type and role. prepareSpawnedEntity gives the
 * bard its setup and gives the others possible professions. afterSpawn shares one campfire per
 * group id, writes its coordinates and the bard and wanderer flags into persistent data for the
 * controller, and then tries to seat the member. CAMPFIRES and SEATS are static and keyed by group
 * id, so every group shares them; forgetCampfire clears a group's entries.
 */
package com.renratec.villagerpatrols.worldevent;

import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.compat.SlimPatchCompat;
import com.renratec.villagerpatrols.entity.CampingSeatEntity;
import com.renratec.villagerpatrols.entity.EventVillagerSkins;
import com.renratec.villagerpatrols.entity.FemaleVillagerEntity;
import com.renratec.villagerpatrols.entity.MaleVillagerEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

public final class CampingVillagersWorldEvent extends AbstractWorldEvent {
    private static final float PROFESSION_CHANCE = 0.5F;

    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    public static final String TAG_CAMPFIRE_X = "villagerpatrols_campfire_x";
    public static final String TAG_CAMPFIRE_Y = "villagerpatrols_campfire_y";
    public static final String TAG_CAMPFIRE_Z = "villagerpatrols_campfire_z";
    public static final String TAG_CAMPING_WANDERER = "villagerpatrols_camping_wanderer";
    public static final String TAG_CAMPING_BARD = "villagerpatrols_camping_bard";

    public static final String GROUP_TYPE = "camping_villagers_world_event";
    public static final String CAMPER_ROLE = "camping_villager_camper";

    private static final int SELECTION_WEIGHT = 15;
    private static final int MIN_PLAYER_DISTANCE = 24;
    private static final int MAX_PLAYER_DISTANCE = 56;
    private static final int MIN_COUNT = 1;
    private static final int MAX_COUNT = 4;
    private static final int CLUSTER_RADIUS = 3;
    private static final int PROXIMITY_RADIUS = 160;
    private static final int VILLAGE_RADIUS_SECTIONS = 3;
    private static final float WANDERER_CHANCE = 0.5F;
    private static final float BARD_CHANCE = 0.25F;
    private static final float SITTING_CHANCE = 0.65F;

    /**
     * Campfire position per group id, so every member of a group binds to the same campfire. It is
     * held only in memory.
     */
    private static final Map<String, BlockPos> CAMPFIRES = new HashMap<>();
    /**
     * Seat positions already taken in each group, so two campers are never placed on the same
     * spot.
     */
    private static final Map<String, Set<BlockPos>> SEATS = new HashMap<>();

    /**
     * Tried in order: the 8 neighbours of the campfire first, then the 4 spots two blocks away in
     * a straight line. All of them lie within the distSqr 9 limit in isSeatPositionValid when the
     * height is unchanged.
     */
    private static final int[][] SEAT_OFFSETS = {
            {1, 0}, {-1, 0}, {0, 1}, {0, -1},
            {1, 1}, {-1, 1}, {1, -1}, {-1, -1},
            {2, 0}, {-2, 0}, {0, 2}, {0, -2}
    };

    @Override
    String groupType() {
        return GROUP_TYPE;
    }

    @Override
    int selectionWeight() {
        return SELECTION_WEIGHT;
    }

    @Override
    int minPlayerDistance() {
        return MIN_PLAYER_DISTANCE;
    }

    @Override
    int maxPlayerDistance() {
        return MAX_PLAYER_DISTANCE;
    }

    @Override
    int minCount() {
        return MIN_COUNT;
    }

    @Override
    int maxCount() {
        return MAX_COUNT;
    }

    @Override
    int clusterRadius() {
        return CLUSTER_RADIUS;
    }

    @Override
    int proximityRadius() {
        return PROXIMITY_RADIUS;
    }

    @Override
    int villageAvoidanceRadiusSections() {
        return VILLAGE_RADIUS_SECTIONS;
    }

    @Override
    protected EntityType<? extends Mob> entityType() {
        return ModEntities.MALE_VILLAGER.get();
    }

    @Override
    protected String groupRole() {
        return CAMPER_ROLE;
    }

    @Override
    protected boolean canUseBiome(ServerLevel level, BlockPos pos) {
        return canUseCommonWorldEventBiome(level, pos);
    }

    @Override
    protected List<EntitySpawnDefinition> buildDefinitions(ServerLevel level) {
        int totalMembers = randomBetween(level, MIN_COUNT, MAX_COUNT);
        List<EntitySpawnDefinition> definitions = new ArrayList<>();
        // -1 means the group has no bard. With a 25% chance, one member index is picked at random.
        // The totalMembers > 0 check keeps nextInt from being called with zero.
        int bardIndex = totalMembers > 0 && level.random.nextFloat() < BARD_CHANCE
                ? level.random.nextInt(totalMembers)
                : -1;

        for (int index = 0; index < totalMembers; index++) {
            // Each member's type is picked on its own through SlimPatchCompat, so one group can
            // mix villager types.
            EntityType<? extends Mob> type = SlimPatchCompat.resolveRandomVillagerType(level);
            String role = index == bardIndex ? "bard" : CAMPER_ROLE;
            definitions.add(new EntitySpawnDefinition(type, role));
        }

        return definitions;
    }

    @Override
    protected void prepareSpawnedEntity(ServerLevel level, Mob entity, SpawnPlacement placement, String groupId) {
        // The bard gets its lute setup and skin. Every other member is passed to
        // EventVillagerProfessions with PROFESSION_CHANCE and the farmer and cartographer
        // professions.
        if ("bard".equals(placement.role())) {
            applyCampingBardCompatibility(entity);
            EventVillagerSkins.applyBardSkin(entity);
        } else {
            EventVillagerProfessions.applyRandom(level, entity, PROFESSION_CHANCE,
                    VillagerProfession.FARMER,
                    VillagerProfession.CARTOGRAPHER);
        }
    }

    @Override
    protected void afterSpawn(ServerLevel level, Mob entity, SpawnPlacement placement) {
        String groupId = entity.getPersistentData().getString(TAG_GROUP_ID);
        // The first member of a group looks for the campfire spot and later members reuse it. If
        // findCampfirePos returns null, computeIfAbsent stores nothing, so the next member
        // searches again around its own position.
        BlockPos campfirePos = CAMPFIRES.computeIfAbsent(groupId, id -> findCampfirePos(level, placement.pos()));
        // Places the block only where the spot can still be replaced, so an existing campfire or
        // another block there is not overwritten. Flag 3 updates neighbours and sends the change
        // to clients.
        if (campfirePos != null && level.getBlockState(campfirePos).canBeReplaced()) {
            level.setBlock(campfirePos, Blocks.CAMPFIRE.defaultBlockState(), 3);
        }

        // Members without a campfire get no campfire coordinates. The controller then leaves their
        // movement alone and never cleans up a campfire for them.
        if (campfirePos != null) {
            entity.getPersistentData().putInt(TAG_CAMPFIRE_X, campfirePos.getX());
            entity.getPersistentData().putInt(TAG_CAMPFIRE_Y, campfirePos.getY());
            entity.getPersistentData().putInt(TAG_CAMPFIRE_Z, campfirePos.getZ());
        }

        boolean isBard = "bard".equals(placement.role());
        entity.getPersistentData().putBoolean(TAG_CAMPING_BARD, isBard);
        // The wanderer flag is rolled for each member separately, so a bard can also be a
        // wanderer.
        entity.getPersistentData().putBoolean(TAG_CAMPING_WANDERER, level.random.nextFloat() < WANDERER_CHANCE);

        // Only the mod's male and female villager classes take group data; other mob types keep
        // just their persistent tags.
        if (entity instanceof MaleVillagerEntity m) {
            m.setGroupData(groupId, GROUP_TYPE, CAMPER_ROLE);
        } else if (entity instanceof FemaleVillagerEntity f) {
            f.setGroupData(groupId, GROUP_TYPE, CAMPER_ROLE);
        }

        trySeatCamper(level, entity, groupId, campfirePos);
    }

    /**
     * Besides the bard setup, this sets the camping-bard flag, which the controller checks to
     * restore the lute later.
     */
    public static void applyCampingBardCompatibility(Mob mob) {
        BardWorldEvent.applyBardCompatibility(mob);
        mob.getPersistentData().putBoolean(TAG_CAMPING_BARD, true);
    }

    /**
     * Drops both cached maps for the group, so a group id that spawns again starts with a fresh
     * campfire search and empty seats.
     */
    public static void forgetCampfire(String groupId) {
        CAMPFIRES.remove(groupId);
        SEATS.remove(groupId);
    }

    /**
     * Tries the spawn point first, then the ring around it, and returns the first surface spot
     * that passes isCampfirePositionValid. It returns null if all 13 spots fail.
     */
    private BlockPos findCampfirePos(ServerLevel level, BlockPos around) {
        int[][] offsets = {
                {0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1},
                {1, 1}, {-1, 1}, {1, -1}, {-1, -1},
                {2, 0}, {-2, 0}, {0, 2}, {0, -2}
        };

        for (int[] offset : offsets) {
            BlockPos candidate = around.offset(offset[0], 0, offset[1]);
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, candidate);
            if (isCampfirePositionValid(level, surface)) {
                return surface;
            }
        }
        return null;
    }

    /**
     * A spot qualifies when it and the block above are loaded, both can be replaced, the block
     * below is solid and neither of the two holds fluid.
     */
    private boolean isCampfirePositionValid(ServerLevel level, BlockPos pos) {
        if (!level.isLoaded(pos) || !level.isLoaded(pos.above())) {
            return false;
        }

        if (!level.getBlockState(pos).canBeReplaced()) {
            return false;
        }

        if (!level.getBlockState(pos.above()).canBeReplaced()) {
            return false;
        }

        if (!level.getBlockState(pos.below()).blocksMotion()) {
            return false;
        }

        return level.getFluidState(pos).isEmpty() && level.getFluidState(pos.above()).isEmpty();
    }

    private void trySeatCamper(ServerLevel level, Mob entity, String groupId, BlockPos campfirePos) {
        // Only about 65% of members with a campfire try to sit, and a mob that is already riding
        // something is skipped.
        if (campfirePos == null || entity.isPassenger() || entity.getRandom().nextFloat() >= SITTING_CHANCE) {
            return;
        }

        if (!level.getFluidState(entity.blockPosition()).isEmpty()
                || !level.getFluidState(entity.blockPosition().above()).isEmpty()) {
            return;
        }

        BlockPos seatPos = findSeatPos(level, campfirePos, groupId);
        if (seatPos == null) {
            return;
        }

        CampingSeatEntity seat = ModEntities.CAMPING_SEAT.get().create(level);
        if (seat == null) {
            return;
        }

        seat.moveTo(seatPos.getX() + 0.5D, seatPos.getY(), seatPos.getZ() + 0.5D, entity.getYRot(), 0.0F);

        // If the level does not accept the seat, the camper simply stays standing.
        if (!level.addFreshEntity(seat)) {
            return;
        }

        // The ride is forced. If it still fails, the new seat is discarded so no empty seat is
        // left behind.
        if (!entity.startRiding(seat, true)) {
            seat.discard();
            return;
        }

        // The position is recorded only after a successful ride, and as an immutable copy so the
        // set key cannot change later.
        SEATS.computeIfAbsent(groupId, id -> new HashSet<>()).add(seatPos.immutable());
    }

    private BlockPos findSeatPos(ServerLevel level, BlockPos campfirePos, String groupId) {
        // computeIfAbsent leaves an empty set behind even when no seat is found; forgetCampfire
        // removes it.
        Set<BlockPos> occupied = SEATS.computeIfAbsent(groupId, id -> new HashSet<>());
        for (int[] offset : SEAT_OFFSETS) {
            BlockPos candidate = campfirePos.offset(offset[0], 0, offset[1]);
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, candidate);
            if (!occupied.contains(surface) && isSeatPositionValid(level, campfirePos, surface)) {
                return surface;
            }
        }
        return null;
    }

    /**
     * Accepts a spot within 3 blocks of the campfire but not on it. The spot needs a solid floor,
     * no fluid, and open space at its own block and the one above. The seat's hitbox must also fit
     * there.
     */
    private boolean isSeatPositionValid(ServerLevel level, BlockPos campfirePos, BlockPos pos) {
        if (!level.isLoaded(pos) || !level.isLoaded(pos.above())) {
            return false;
        }

        if (pos.equals(campfirePos) || pos.distSqr(campfirePos) > 9.0D) {
            return false;
        }

        if (!level.getBlockState(pos.below()).blocksMotion()) {
            return false;
        }

        if (!level.getFluidState(pos).isEmpty() || !level.getFluidState(pos.above()).isEmpty()) {
            return false;
        }

        if (level.getBlockState(pos).blocksMotion() || level.getBlockState(pos.above()).blocksMotion()) {
            return false;
        }

        // This seat is never added to the level; it is only placed at the spot so that noCollision
        // can test its bounding box.
        CampingSeatEntity seat = ModEntities.CAMPING_SEAT.get().create(level);
        if (seat == null) {
            return false;
        }

        seat.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, 0.0F, 0.0F);
        return level.noCollision(seat);
    }
}
