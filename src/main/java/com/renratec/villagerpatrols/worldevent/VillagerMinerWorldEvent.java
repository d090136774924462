/*
 * Sets up a world event that places one villager underground near a player. The spot must be at or
 * below min(64, sea level - 8), out of sight of the sky, and near stone-like blocks. When it
 * spawns, the villager's spawn spot (the anchor), its first mining target and zeroed mining
 * counters are written into its persistent data. It also gets an iron pickaxe, a miner skin and
 * the mason profession, and a torch is set beside it. The public static helpers and tag keys are
 * shared with VillagerMinerWorldEventController, which reads these tags on every tick to drive the
 * mining loop.
 */
package com.renratec.villagerpatrols.worldevent;

import com.renratec.villagerpatrols.compat.SlimPatchCompat;
import com.renratec.villagerpatrols.entity.EventVillagerSkins;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class VillagerMinerWorldEvent extends AbstractWorldEvent {
    public static final String GROUP_TYPE = "villager_miner_world_event";
    public static final String GROUP_ROLE = "miner";
    /**
     * The anchor tags hold the spawn position that the miner stays tied to. The target tags hold
     * the block currently being mined, and the remaining tags count broken blocks and swings and
     * store the game tick of the next allowed swing.
     */
    public static final String TAG_MINER_ANCHOR_X = "villagerpatrols_miner_anchor_x";
    public static final String TAG_MINER_ANCHOR_Y = "villagerpatrols_miner_anchor_y";
    public static final String TAG_MINER_ANCHOR_Z = "villagerpatrols_miner_anchor_z";
    public static final String TAG_MINER_TARGET_X = "villagerpatrols_miner_target_x";
    public static final String TAG_MINER_TARGET_Y = "villagerpatrols_miner_target_y";
    public static final String TAG_MINER_TARGET_Z = "villagerpatrols_miner_target_z";
    public static final String TAG_MINER_BLOCKS_BROKEN = "villagerpatrols_miner_blocks_broken";
    public static final String TAG_MINER_SWINGS_ON_TARGET = "villagerpatrols_miner_swings_on_target";
    public static final String TAG_MINER_NEXT_SWING_AT = "villagerpatrols_miner_next_swing_at";
    private static final int SELECTION_WEIGHT = 4;
    private static final int MIN_PLAYER_DISTANCE = 4;
    private static final int MAX_PLAYER_DISTANCE = 8;
    private static final int MIN_COUNT = 1;
    private static final int MAX_COUNT = 1;
    private static final int CLUSTER_RADIUS = 3;
    private static final int PROXIMITY_RADIUS = 160;
    private static final int VILLAGE_RADIUS_SECTIONS = 1;
    private static final int MAX_SPAWN_Y = 64;
    /**
     * With a threshold of 0, the open-side comparison in isValidMinerSpawn accepts any count from
     * 0 to 4.
     */
    private static final int MIN_OPEN_SIDES = 0;
    private static final int TARGET_SEARCH_RADIUS = 6;
    private static final int TARGET_SEARCH_VERTICAL_RANGE = 3;
    private static final int SPAWN_SEARCH_HORIZONTAL_RADIUS = 6;
    private static final int SPAWN_SEARCH_VERTICAL_RANGE = 16;
    /**
     * These are (x, z) offsets tried in order: the four direct neighbours first, then the four
     * diagonals. findTorchPos uses the first one that passes.
     */
    private static final int[][] TORCH_OFFSETS = new int[][]{
            {0, -1},
            {0, 1},
            {1, 0},
            {-1, 0},
            {1, -1},
            {-1, -1},
            {1, 1},
            {-1, 1}
    };

    @Override String groupType()              { return GROUP_TYPE; }
    @Override int selectionWeight()           { return SELECTION_WEIGHT; }
    @Override int minPlayerDistance()         { return MIN_PLAYER_DISTANCE; }
    @Override int maxPlayerDistance()         { return MAX_PLAYER_DISTANCE; }
    /**
     * The effective distances return the same 4 to 8 block range as the raw values.
     */
    @Override protected int effectiveMinPlayerDistance() { return MIN_PLAYER_DISTANCE; }
    @Override protected int effectiveMaxPlayerDistance() { return MAX_PLAYER_DISTANCE; }
    @Override int minCount()                  { return MIN_COUNT; }
    @Override int maxCount()                  { return MAX_COUNT; }
    @Override int clusterRadius()             { return CLUSTER_RADIUS; }
    @Override int proximityRadius()           { return PROXIMITY_RADIUS; }
    @Override int villageAvoidanceRadiusSections() { return VILLAGE_RADIUS_SECTIONS; }

    @Override
    protected EntityType<? extends Mob> entityType() {
        return SlimPatchCompat.resolveMaleVillagerType();
    }

    @Override
    protected String groupRole() {
        return GROUP_ROLE;
    }

    @Override
    protected boolean canUseBiome(ServerLevel level, BlockPos pos) {
        return true;
    }

    @Override
    protected boolean requiresSkyAccess() {
        return false;
    }

    @Override
    protected boolean isExtraSpawnPositionValid(ServerLevel level, BlockPos surface) {
        return isValidMinerSpawn(level, surface);
    }

    @Override
    protected BlockPos findSpawnPosition(ServerLevel level, BlockPos anchor, EntityType<? extends Mob> type, List<Vec3> occupied) {
        // Example: with sea level 63, the cap is min(64, 55) = 55. If the world's minimum build
        // height plus one is above that cap, no Y is usable and the search gives up at once.
        int maxSpawnY = Math.min(MAX_SPAWN_Y, level.getSeaLevel() - 8);
        int minSpawnY = level.getMinBuildHeight() + 1;
        if (maxSpawnY < minSpawnY) {
            return null;
        }

        // The anchor's Y is clamped into the allowed band. For example, an anchor at Y 80 becomes
        // Y 55 under the cap above.
        int preferredY = Math.max(minSpawnY, Math.min(maxSpawnY, anchor.getY()));
        // Makes up to 128 random tries in a 13 by 13 column spanning 33 Y levels around
        // preferredY. Each Y is clamped into the band, so draws past an edge pile up on that edge.
        // The first candidate that passes isSpawnPositionValid is returned.
        for (int attempt = 0; attempt < 128; attempt++) {
            int offsetX = level.random.nextInt(SPAWN_SEARCH_HORIZONTAL_RADIUS * 2 + 1) - SPAWN_SEARCH_HORIZONTAL_RADIUS;
            int offsetZ = level.random.nextInt(SPAWN_SEARCH_HORIZONTAL_RADIUS * 2 + 1) - SPAWN_SEARCH_HORIZONTAL_RADIUS;
            int offsetY = level.random.nextInt(SPAWN_SEARCH_VERTICAL_RANGE * 2 + 1) - SPAWN_SEARCH_VERTICAL_RANGE;
            int y = Math.max(minSpawnY, Math.min(maxSpawnY, preferredY + offsetY));
            BlockPos candidate = new BlockPos(anchor.getX() + offsetX, y, anchor.getZ() + offsetZ);
            if (isSpawnPositionValid(level, candidate, type, occupied)) {
                return candidate.immutable();
            }
        }

        // If the random tries fail, this scans every cell of the same box (13 × 13 × 33 = 5577
        // checks) and keeps the valid cell nearest the anchor by squared distance. It returns null
        // when none is valid.
        BlockPos bestPos = null;
        double bestDistance = Double.MAX_VALUE;
        for (int dx = -SPAWN_SEARCH_HORIZONTAL_RADIUS; dx <= SPAWN_SEARCH_HORIZONTAL_RADIUS; dx++) {
            for (int dz = -SPAWN_SEARCH_HORIZONTAL_RADIUS; dz <= SPAWN_SEARCH_HORIZONTAL_RADIUS; dz++) {
                for (int dy = -SPAWN_SEARCH_VERTICAL_RANGE; dy <= SPAWN_SEARCH_VERTICAL_RANGE; dy++) {
                    int y = Math.max(minSpawnY, Math.min(maxSpawnY, preferredY + dy));
                    BlockPos candidate = new BlockPos(anchor.getX() + dx, y, anchor.getZ() + dz);
                    if (!isSpawnPositionValid(level, candidate, type, occupied)) {
                        continue;
                    }
                    double distance = candidate.distSqr(anchor);
                    // The strict comparison keeps the earliest cell among equal distances, in dx,
                    // dz, dy loop order.
                    if (bestPos == null || distance < bestDistance) {
                        bestDistance = distance;
                        bestPos = candidate.immutable();
                    }
                }
            }
        }
        return bestPos;
    }

    @Override
    protected List<EntitySpawnDefinition> buildDefinitions(ServerLevel level) {
        // Builds exactly one member with the miner role, and its villager type is drawn anew for
        // each spawn.
        return List.of(new EntitySpawnDefinition(SlimPatchCompat.resolveRandomVillagerType(level), GROUP_ROLE));
    }

    @Override
    protected void prepareSpawnedEntity(ServerLevel level, Mob entity, SpawnPlacement placement, String groupId) {
        BlockPos anchor = placement.pos();
        // If no minable block is in range of the placement, the method returns before any tag is
        // written. The controller then finds no anchor and leaves the mob idle.
        BlockPos target = findNearbyMiningTarget(level, anchor);
        if (target == null) {
            return;
        }

        entity.getPersistentData().putInt(TAG_MINER_ANCHOR_X, anchor.getX());
        entity.getPersistentData().putInt(TAG_MINER_ANCHOR_Y, anchor.getY());
        entity.getPersistentData().putInt(TAG_MINER_ANCHOR_Z, anchor.getZ());
        entity.getPersistentData().putInt(TAG_MINER_TARGET_X, target.getX());
        entity.getPersistentData().putInt(TAG_MINER_TARGET_Y, target.getY());
        entity.getPersistentData().putInt(TAG_MINER_TARGET_Z, target.getZ());
        entity.getPersistentData().putInt(TAG_MINER_BLOCKS_BROKEN, 0);
        entity.getPersistentData().putInt(TAG_MINER_SWINGS_ON_TARGET, 0);
        // The first swing is scheduled 30 to 40 ticks after spawn, because nextInt(11) yields 0 to
        // 10.
        entity.getPersistentData().putLong(TAG_MINER_NEXT_SWING_AT, level.getGameTime() + 30 + level.random.nextInt(11));
        applyMinerCompatibility(entity);
        EventVillagerSkins.applyMinerSkin(entity);
        EventVillagerProfessions.apply(level, entity, VillagerProfession.MASON);
    }

    @Override
    protected void afterSpawn(ServerLevel level, Mob entity, SpawnPlacement placement) {
        // The torch goes at the placement's own height, beside the miner.
        BlockPos torchPos = findTorchPos(level, placement.pos());
        if (torchPos != null) {
            level.setBlock(torchPos, Blocks.TORCH.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Called at spawn and on every controller tick, so it must stay repeatable. It overwrites the
     * same slots and tags each time, equips a copy of the pickaxe, empties the off hand and sets
     * both drop chances to zero. It also stores the pickaxe's saved form under PersistentMainHand.
     */
    public static void applyMinerCompatibility(Mob mob) {
        ItemStack pickaxe = new ItemStack(Items.IRON_PICKAXE);
        mob.setItemSlot(EquipmentSlot.MAINHAND, pickaxe.copy());
        mob.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        mob.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        mob.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
        mob.getPersistentData().putString("SlimPatchCombatMode", "PASSIVE");
        mob.getPersistentData().putBoolean("slimpatch_skip_natural_family_spawn", true);
        CompoundTag persistentMainHand = (CompoundTag) pickaxe.copy().save(mob.registryAccess());
        mob.getPersistentData().put("PersistentMainHand", persistentMainHand);
    }

    /**
     * The checks run in cost order: the Y cap, then sky visibility at the position and the block
     * above, then the block scan for a mining target, then open sides.
     */
    public static boolean isValidMinerSpawn(ServerLevel level, BlockPos surface) {
        if (surface.getY() > Math.min(MAX_SPAWN_Y, level.getSeaLevel() - 8)) {
            return false;
        }
        if (level.canSeeSky(surface) || level.canSeeSky(surface.above())) {
            return false;
        }
        if (findNearbyMiningTarget(level, surface) == null) {
            return false;
        }
        return countOpenSides(level, surface) >= MIN_OPEN_SIDES;
    }

    /**
     * Scans a box reaching 6 blocks horizontally and 3 blocks vertically around the origin,
     * skipping the origin itself and any unloaded positions. It returns the nearest minable block
     * by squared distance, or null if there is none. The farthest possible hit is 6² + 3² + 6² =
     * 81.
     */
    public static BlockPos findNearbyMiningTarget(ServerLevel level, BlockPos origin) {
        BlockPos bestPos = null;
        double bestDistance = Double.MAX_VALUE;
        for (int dy = -TARGET_SEARCH_VERTICAL_RANGE; dy <= TARGET_SEARCH_VERTICAL_RANGE; dy++) {
            for (int dx = -TARGET_SEARCH_RADIUS; dx <= TARGET_SEARCH_RADIUS; dx++) {
                for (int dz = -TARGET_SEARCH_RADIUS; dz <= TARGET_SEARCH_RADIUS; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) {
                        continue;
                    }
                    BlockPos candidate = origin.offset(dx, dy, dz);
                    if (!level.isLoaded(candidate)) {
                        continue;
                    }
                    if (!isValidMiningTarget(level.getBlockState(candidate))) {
                        continue;
                    }
                    double distance = candidate.distSqr(origin);
                    // Ties keep the first hit in dy, dx, dz order, so among equally distant blocks
                    // the lower one wins.
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        bestPos = candidate.immutable();
                    }
                }
            }
        }
        return bestPos;
    }

    /**
     * Only these seven exact block types count as minable, and anything else stops the mining.
     */
    public static boolean isValidMiningTarget(BlockState state) {
        return state.is(Blocks.STONE)
                || state.is(Blocks.DEEPSLATE)
                || state.is(Blocks.COBBLESTONE)
                || state.is(Blocks.ANDESITE)
                || state.is(Blocks.DIORITE)
                || state.is(Blocks.GRANITE)
                || state.is(Blocks.TUFF);
    }

    /**
     * A side is open only when the neighbour and the block above it both let entities pass. Sides
     * that are unloaded do not count, so the result is 0 to 4.
     */
    private static int countOpenSides(ServerLevel level, BlockPos surface) {
        int openSides = 0;
        BlockPos[] candidates = new BlockPos[]{
                surface.north(),
                surface.south(),
                surface.east(),
                surface.west()
        };
        for (BlockPos candidate : candidates) {
            if (!level.isLoaded(candidate) || !level.isLoaded(candidate.above())) {
                continue;
            }
            if (!level.getBlockState(candidate).blocksMotion() && !level.getBlockState(candidate.above()).blocksMotion()) {
                openSides++;
            }
        }
        return openSides;
    }

    /**
     * Returns null when all eight offsets fail, and in that case afterSpawn places no torch.
     */
    private BlockPos findTorchPos(ServerLevel level, BlockPos around) {
        for (int[] offset : TORCH_OFFSETS) {
            BlockPos candidate = around.offset(offset[0], 0, offset[1]);
            if (isTorchPositionValid(level, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * The spot must be loaded, replaceable and free of fluid, and it must pass the torch's own
     * survival check at that position.
     */
    private boolean isTorchPositionValid(ServerLevel level, BlockPos pos) {
        if (!level.isLoaded(pos)) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        if (!state.canBeReplaced() || !level.getFluidState(pos).isEmpty()) {
            return false;
        }
        return Blocks.TORCH.defaultBlockState().canSurvive(level, pos);
    }
}
