/*
 * Spawns a lone shepherd villager leading a leashed donkey, only in biomes listed in the mod's
 * shepherd_moving_animals_world_events tag. The single leader from buildDefinitions is turned into
 * a shepherd in prepareSpawnedEntity. afterSpawn then creates the donkey, searches for free ground
 * two to three blocks from the leader, tags the donkey with the leader's group id and leashes it.
 * If no spot is found within DONKEY_POSITION_ATTEMPTS tries, the shepherd stays alone.
 */
package com.renratec.villagerpatrols.worldevent;

import com.renratec.villagerpatrols.compat.SlimPatchCompat;
import com.renratec.villagerpatrols.entity.EventVillagerSkins;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.Donkey;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class ShepherdDonkeyTravelerWorldEvent extends AbstractWorldEvent {
    private static final String TAG_EVENT_ENTITY = "villagerpatrols_event_entity";
    private static final String TAG_EVENT_SPAWN_TIME = "villagerpatrols_event_spawn_time";
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";
    /**
     * This biome tag is checked by canUseBiome; unlike the other events, this one does not use the
     * common world event biome rule.
     */
    private static final TagKey<Biome> SHEPHERD_MOVING_ANIMALS_WORLD_EVENTS =
            TagKey.create(Registries.BIOME,
                    ResourceLocation.fromNamespaceAndPath("villagerpatrols", "shepherd_moving_animals_world_events"));

    public static final String GROUP_TYPE = "shepherd_donkey_traveler_world_event";
    public static final String LEADER_ROLE = "leader";
    public static final String DONKEY_ROLE = "donkey";
    private static final int SELECTION_WEIGHT = 4;
    private static final int MIN_PLAYER_DISTANCE = 24;
    private static final int MAX_PLAYER_DISTANCE = 56;
    private static final int MIN_COUNT = 1;
    private static final int MAX_COUNT = 1;
    private static final int CLUSTER_RADIUS = 2;
    private static final int PROXIMITY_RADIUS = 160;
    private static final int VILLAGE_RADIUS_SECTIONS = 1;
    /**
     * The number of random ring samples tried before the donkey is skipped.
     */
    private static final int DONKEY_POSITION_ATTEMPTS = 20;

    @Override
    String groupType() { return GROUP_TYPE; }

    @Override
    int selectionWeight() { return SELECTION_WEIGHT; }

    @Override
    int minPlayerDistance() { return MIN_PLAYER_DISTANCE; }

    @Override
    int maxPlayerDistance() { return MAX_PLAYER_DISTANCE; }

    @Override
    int minCount() { return MIN_COUNT; }

    @Override
    int maxCount() { return MAX_COUNT; }

    @Override
    int clusterRadius() { return CLUSTER_RADIUS; }

    @Override
    int proximityRadius() { return PROXIMITY_RADIUS; }

    @Override
    int villageAvoidanceRadiusSections() { return VILLAGE_RADIUS_SECTIONS; }

    @Override
    protected EntityType<? extends Mob> entityType() {
        // Returns the male villager type, while buildDefinitions picks a random villager type for
        // the leader that is actually spawned.
        return SlimPatchCompat.resolveMaleVillagerType();
    }

    @Override
    protected String groupRole() {
        return LEADER_ROLE;
    }

    @Override
    protected boolean canUseBiome(ServerLevel level, BlockPos pos) {
        return level.getBiome(pos).is(SHEPHERD_MOVING_ANIMALS_WORLD_EVENTS);
    }

    @Override
    protected List<EntitySpawnDefinition> buildDefinitions(ServerLevel level) {
        // Exactly one member, the leader; its type may be any villager type that SlimPatchCompat
        // returns.
        return List.of(new EntitySpawnDefinition(SlimPatchCompat.resolveRandomVillagerType(level), LEADER_ROLE));
    }

    @Override
    protected void prepareSpawnedEntity(ServerLevel level, Mob entity, SpawnPlacement placement, String groupId) {
        // Shepherd setup runs in this order: compatibility handling, then the shepherd skin, then
        // the shepherd profession.
        ShepherdMovingAnimalsWorldEvent.applyShepherdCompatibility(entity);
        EventVillagerSkins.applyShepherdSkin(entity);
        EventVillagerProfessions.apply(level, entity, VillagerProfession.SHEPHERD);
    }

    @Override
    protected void afterSpawn(ServerLevel level, Mob entity, SpawnPlacement placement) {
        // Only the leader gets a donkey, which also means afterSpawn adds at most one donkey per
        // event.
        if (!LEADER_ROLE.equals(placement.role())) {
            return;
        }

        // create may return null, in which case nothing is added.
        Donkey donkey = EntityType.DONKEY.create(level);
        if (donkey == null) {
            return;
        }

        BlockPos donkeyPos = findDonkeySpawnPosition(level, entity.blockPosition(), entity.position(), donkey);
        if (donkeyPos == null) {
            return;
        }

        // Centers the donkey on the chosen block with +0.5 on x and z and gives it the leader's
        // yaw. This overwrites the test position left behind by isValidDonkeyPosition.
        donkey.moveTo(donkeyPos.getX() + 0.5D, donkeyPos.getY(), donkeyPos.getZ() + 0.5D, entity.getYRot(), 0.0F);
        donkey.finalizeSpawn(level, level.getCurrentDifficultyAt(donkeyPos), MobSpawnType.EVENT, null);
        donkey.getPersistentData().putBoolean(TAG_EVENT_ENTITY, true);
        donkey.getPersistentData().putLong(TAG_EVENT_SPAWN_TIME, level.getGameTime());
        // The donkey joins the leader's group by copying its group id, but keeps its own donkey
        // role.
        donkey.getPersistentData().putString(TAG_GROUP_ID, entity.getPersistentData().getString(TAG_GROUP_ID));
        donkey.getPersistentData().putString(TAG_GROUP_TYPE, GROUP_TYPE);
        donkey.getPersistentData().putString(TAG_GROUP_ROLE, DONKEY_ROLE);
        // The vanilla persistence flag stops the donkey from despawning naturally.
        donkey.setPersistenceRequired();

        // Caps the base movement speed at 0.2, so 0.25 becomes 0.2 while 0.18 stays unchanged. The
        // null check skips a donkey that has no speed attribute.
        if (donkey.getAttribute(Attributes.MOVEMENT_SPEED) != null && donkey.getAttributeValue(Attributes.MOVEMENT_SPEED) > 0.2D) {
            donkey.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.2D);
        }

        level.addFreshEntity(donkey);
        // The leash is attached only after the donkey is in the level; the true flag sends the
        // leash update to clients.
        donkey.setLeashedTo(entity, true);
    }

    /**
     * Samples up to DONKEY_POSITION_ATTEMPTS random points on a ring around the leader and returns
     * the first surface block that passes isValidDonkeyPosition, or null if none does.
     */
    private BlockPos findDonkeySpawnPosition(ServerLevel level, BlockPos leaderPos, Vec3 leaderCenter, Donkey donkey) {
        for (int attempt = 0; attempt < DONKEY_POSITION_ATTEMPTS; attempt++) {
            double angle = level.random.nextDouble() * Math.PI * 2.0D;
            // The radius is 2 or 3 blocks. For example, angle π/4 at distance 3 gives cos and sin
            // of about 2.12, which round to an offset of (2, 0, 2).
            int distance = 2 + level.random.nextInt(2);
            int offsetX = (int) Math.round(Math.cos(angle) * distance);
            int offsetZ = (int) Math.round(Math.sin(angle) * distance);
            BlockPos sample = leaderPos.offset(offsetX, 0, offsetZ);
            // Unloaded columns are skipped before the heightmap is queried, and each skip still
            // uses up an attempt.
            if (!level.isLoaded(sample)) {
                continue;
            }

            // Takes the position just above the highest motion-blocking block in that column, not
            // counting leaves.
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sample);
            if (isValidDonkeyPosition(level, surface, leaderCenter, donkey)) {
                return surface;
            }
        }

        return null;
    }

    /**
     * Checks in this order: both blocks of height are loaded, the spot has open sky, the floor
     * blocks motion, neither block holds fluid, the spot lies within the distance band, and
     * finally the donkey's box fits.
     */
    private boolean isValidDonkeyPosition(ServerLevel level, BlockPos pos, Vec3 leaderCenter, Donkey donkey) {
        if (!level.isLoaded(pos) || !level.isLoaded(pos.above())) {
            return false;
        }
        if (!level.canSeeSkyFromBelowWater(pos)) {
            return false;
        }
        if (!level.getBlockState(pos.below()).blocksMotion()) {
            return false;
        }
        if (!level.getFluidState(pos).isEmpty() || !level.getFluidState(pos.above()).isEmpty()) {
            return false;
        }

        Vec3 donkeyPos = Vec3.atBottomCenterOf(pos);
        // A squared band of 4 to 9 means 2 to 3 blocks, measured in 3D from the leader's exact
        // position. For a leader at (0.5, 64, 0.5), the spot (2, 64, 2) is centered at (2.5, 64,
        // 2.5) with distance squared 8 and is accepted. One block higher gives 9 and is still
        // accepted, while two blocks higher gives 12 and is rejected.
        if (donkeyPos.distanceToSqr(leaderCenter) < 4.0D || donkeyPos.distanceToSqr(leaderCenter) > 9.0D) {
            return false;
        }

        // Moves the donkey onto the candidate so that noCollision can test its bounding box there.
        donkey.moveTo(donkeyPos.x, pos.getY(), donkeyPos.z, 0.0F, 0.0F);
        return level.noCollision(donkey);
    }
}
