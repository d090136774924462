/*
 * Connects this mod's villager spawning to the optional Slim Patch mod, whose classes and methods
 * are looked up by reflection once and cached in static fields. The public helpers pick villager
 * entity types from the registry, falling back to this mod's own types, and pass equipment,
 * personality and command state to Slim Patch mobs when those methods exist.
 * tryInitializeTravelerFamily reads group tags in persistent data to find the adults of a traveler
 * family event, pairs a leader with a spouse, and may spawn one to three children whose tags stop
 * later calls from rolling again. shouldUseTravelerFamilyFollowController and
 * findTravelerFamilyCompanions read the same tags to choose mobs for a follow controller. A failed
 * reflective call ends in a no-op, a fallback value or a discarded child rather than a thrown
 * exception.
 */
package com.renratec.villagerpatrols.compat;

import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.entity.FemaleVillagerEntity;
import com.renratec.villagerpatrols.entity.MaleVillagerEntity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

public final class SlimPatchCompat {
    private static final String MOD_ID = "slimpatch";

    /**
     * Keys in each entity's persistent data; the group id, type and role keys tie the members of
     * one traveler family event together, and the family flags record how far family setup has
     * gone for each villager.
     */
    private static final String TAG_SLIMPATCH_COMMAND = "SlimPatchCommand";
    private static final String TAG_EVENT_ENTITY = "villagerpatrols_event_entity";
    private static final String TAG_EVENT_SPAWN_TIME = "villagerpatrols_event_spawn_time";
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";
    private static final String TAG_SKIP_NATURAL_FAMILY_SPAWN = "slimpatch_skip_natural_family_spawn";
    private static final String TAG_FAMILY_REGISTERED = "villagerpatrols_traveler_family_registered";
    private static final String TAG_FAMILY_CHILDREN_ROLLED = "villagerpatrols_traveler_family_children_rolled";
    private static final String TAG_FAMILY_CHILD = "villagerpatrols_traveler_family_child";

    /**
     * Registry ids of Slim Patch's villager types, parsed with ResourceLocation.parse both when
     * resolving spawn types and when creating children.
     */
    private static final String MALE_VILLAGER_ID = "slimpatch:male_villager";
    private static final String FEMALE_VILLAGER_ID = "slimpatch:female_villager";
    /**
     * Horizontal radius in blocks for child placement, so the search covers a 7 by 7 grid of 49
     * columns around the leader.
     */
    private static final int CHILD_SPAWN_RADIUS = 3;

    // Slim Patch classes and methods, resolved by reflection so the mod stays an optional dependency
    private static Class<?> familyVillagerClass;
    private static Class<?> villagerAgeStageClass;
    private static Class<?> villagerRelationshipStageClass;
    private static Class<?> birthScreenDataClass;
    private static Class<?> villagerPersonalityClass;
    private static Class<?> worldSkinDataClass;
    private static Method setSpouseVillagerUuidMethod;
    private static Method setSpouseVillagerNameMethod;
    private static Method setRelationshipStageMethod;
    private static Method setParentVillagerUuidMethod;
    private static Method setParentVillagerNameMethod;
    private static Method setParentVillager2UuidMethod;
    private static Method setParentVillager2NameMethod;
    private static Method setBornFromFamilySystemMethod;
    private static Method setNaturalFamilyMemberMethod;
    private static Method setAgeStageWithTimerMethod;
    private static Method upsertVillagerMethod;
    private static Method getWorldSkinDataMethod;
    private static Method getWorldSkinThemeMethod;
    private static Method normalizeSkinTypeMethod;
    private static Method getRandomSkinIdMethod;
    private static Method getCuratedSkinResourcePathMethod;
    private static Method getRandomVillagerPersonalityMethod;
    /**
     * The first flag makes the lookup one-shot and the second holds its result, so a failed lookup
     * is not retried and every later call returns false at once.
     */
    private static boolean reflectionInitialized;
    private static boolean reflectionAvailable;

    private SlimPatchCompat() {
    }

    /**
     * Asks the mod list on every call; nothing here caches the answer.
     */
    public static boolean isLoaded() {
        return ModList.get().isLoaded(MOD_ID);
    }

    /**
     * The && order means reflection is only attempted once the mod is loaded, and
     * familyVillagerClass is only read after initReflection reported success.
     */
    public static boolean isFamilyVillager(Object entity) {
        return isLoaded() && initReflection() && familyVillagerClass.isInstance(entity);
    }

    public static EntityType<? extends Mob> resolveMaleVillagerType() {
        return resolveVillagerType(MALE_VILLAGER_ID, ModEntities.MALE_VILLAGER.get());
    }

    public static EntityType<? extends Mob> resolveFemaleVillagerType() {
        return resolveVillagerType(FEMALE_VILLAGER_ID, ModEntities.FEMALE_VILLAGER.get());
    }

    public static EntityType<? extends Mob> resolveVillagerType(boolean female) {
        return female ? resolveFemaleVillagerType() : resolveMaleVillagerType();
    }

    /**
     * A single boolean from the level's random source, so each call has an even chance of the
     * female or the male type.
     */
    public static EntityType<? extends Mob> resolveRandomVillagerType(ServerLevel level) {
        return resolveVillagerType(level.random.nextBoolean());
    }

    /**
     * Both methods are looked up on the mob's runtime class before either is invoked, so a mob
     * lacking either one is left completely untouched; the stack is copied so the mob does not
     * hold the caller's instance.
     */
    public static void trySetPersistentMainHand(Mob mob, ItemStack stack) {
        if (!isLoaded() || mob == null) {
            return;
        }

        try {
            Method setPersistentMainHandItemMethod = mob.getClass().getMethod("setPersistentMainHandItem", ItemStack.class);
            Method syncPersistentMainHandMethod = mob.getClass().getMethod("syncPersistentMainHand");
            setPersistentMainHandItemMethod.invoke(mob, stack.copy());
            syncPersistentMainHandMethod.invoke(mob);
        } catch (ReflectiveOperationException ignored) {
            // Mob does not expose the Slim Patch main-hand API; leave its equipment unchanged
        }
    }

    /**
     * Returns early when the mob already has a personality key, so an existing personality is
     * never replaced; the random personality is drawn from the mob's own random source.
     */
    public static void assignRandomPersonalityIfAvailable(Mob mob) {
        if (!isLoaded() || mob == null || mob.getPersistentData().contains("slimpatch_personality") || !initReflection()) {
            return;
        }

        try {
            Object personality = getRandomVillagerPersonalityMethod.invoke(null, mob.getRandom());
            Method setPersonalityMethod = mob.getClass().getMethod("setPersonality", villagerPersonalityClass);
            setPersonalityMethod.invoke(mob, personality);
        } catch (ReflectiveOperationException ignored) {
            // Mob does not expose the Slim Patch personality API; skip personality tagging
        }
    }

    /**
     * Gives "NONE" when the mod is absent, the mob is null or the getter returns null; when the
     * mob has no getCommandState method it falls back to the command tag in persistent data, which
     * may be empty.
     */
    public static String getCommandStateName(Mob mob) {
        if (!isLoaded() || mob == null) {
            return "NONE";
        }

        try {
            Method method = mob.getClass().getMethod("getCommandState");
            Object state = method.invoke(mob);
            return state == null ? "NONE" : state.toString();
        } catch (ReflectiveOperationException ignored) {
            return mob.getPersistentData().getString(TAG_SLIMPATCH_COMMAND);
        }
    }

    /**
     * Exact, case-sensitive comparison, so a value read from the fallback tag counts only if it is
     * spelled exactly FOLLOW or STAY.
     */
    public static boolean isFollowingOrStaying(Mob mob) {
        String commandState = getCommandStateName(mob);
        return "FOLLOW".equals(commandState) || "STAY".equals(commandState);
    }

    /**
     * Runs only for mobs tagged as a traveler family event with a non-empty group id. With three
     * adults found, the leader is paired with the first other adult and all three get the
     * registered flag. Spouse registration repeats on every qualifying call, while child spawning
     * is guarded by the rolled flag.
     */
    public static void tryInitializeTravelerFamily(ServerLevel level, Mob mob) {
        if (!isLoaded() || !initReflection()) {
            return;
        }

        if (!"traveler_family_world_event".equals(mob.getPersistentData().getString(TAG_GROUP_TYPE))) {
            return;
        }

        String groupId = mob.getPersistentData().getString(TAG_GROUP_ID);
        if (groupId.isEmpty()) {
            return;
        }

        List<Villager> adults = findFamilyAdults(level, mob, groupId);
        // With fewer than two adults in range nothing is written, so a later call, after the
        // partner has loaded, can still pair them.
        if (adults.size() < 2) {
            return;
        }

        Villager leader = findFamilyLeader(adults);
        Villager spouse = adults.stream()
                .filter(candidate -> !candidate.getUUID().equals(leader.getUUID()))
                .findFirst()
                .orElse(null);
        if (spouse == null) {
            return;
        }

        registerSpouses(level.getServer(), leader, spouse);
        markFamilyRegistered(adults);

        // Once any adult carries the rolled flag no more children are made, so each family gets a
        // single coin flip even if it came up false.
        if (adults.stream().anyMatch(candidate -> candidate.getPersistentData().getBoolean(TAG_FAMILY_CHILDREN_ROLLED))) {
            return;
        }

        boolean spawnChildren = level.random.nextBoolean();
        // The flag is written before any child is created, so a failed child creation never leads
        // to a second roll.
        markChildrenRolled(adults);
        if (!spawnChildren) {
            return;
        }

        // nextInt(3) gives 0 to 2, so the family gets 1, 2 or 3 child attempts; each attempt may
        // still return null and add no child.
        int childCount = 1 + level.random.nextInt(3);
        for (int index = 0; index < childCount; index++) {
            Villager child = createFamilyChild(level, leader, spouse, groupId);
            if (child != null) {
                adults.add(child);
            }
        }
    }

    /**
     * Any missing class or method throws, leaving reflectionAvailable false while some fields may
     * already be set; callers check the return value before using any cached member.
     */
    private static boolean initReflection() {
        if (reflectionInitialized) {
            return reflectionAvailable;
        }

        reflectionInitialized = true;
        try {
            familyVillagerClass = Class.forName("com.renratec.slimpatch.entity.FamilyVillager");
            villagerAgeStageClass = Class.forName("com.renratec.slimpatch.entity.VillagerAgeStage");
            villagerRelationshipStageClass = Class.forName("com.renratec.slimpatch.entity.VillagerRelationshipStage");
            birthScreenDataClass = Class.forName("com.renratec.slimpatch.entity.BirthScreenData");
            villagerPersonalityClass = Class.forName("com.renratec.slimpatch.entity.VillagerPersonality");
            worldSkinDataClass = Class.forName("com.renratec.slimpatch.data.WorldSkinData");

            // getMethod finds only public methods, inherited ones included, so these setters must
            // be public on the family villager class.
            setSpouseVillagerUuidMethod = familyVillagerClass.getMethod("setSpouseVillagerUuid", UUID.class);
            setSpouseVillagerNameMethod = familyVillagerClass.getMethod("setSpouseVillagerName", String.class);
            setRelationshipStageMethod = familyVillagerClass.getMethod("setRelationshipStage", villagerRelationshipStageClass);
            setParentVillagerUuidMethod = familyVillagerClass.getMethod("setParentVillagerUuid", UUID.class);
            setParentVillagerNameMethod = familyVillagerClass.getMethod("setParentVillagerName", String.class);
            setParentVillager2UuidMethod = familyVillagerClass.getMethod("setParentVillager2Uuid", UUID.class);
            setParentVillager2NameMethod = familyVillagerClass.getMethod("setParentVillager2Name", String.class);
            setBornFromFamilySystemMethod = familyVillagerClass.getMethod("setBornFromFamilySystem", boolean.class);
            setNaturalFamilyMemberMethod = familyVillagerClass.getMethod("setNaturalFamilyMember", boolean.class);

            // The aging helper is static and is later invoked with a null receiver.
            Class<?> familyAgingHandlerClass = Class.forName("com.renratec.slimpatch.entity.FamilyAgingHandler");
            setAgeStageWithTimerMethod = familyAgingHandlerClass.getMethod(
                    "setAgeStageWithTimer",
                    familyVillagerClass,
                    villagerAgeStageClass,
                    long.class
            );

            Class<?> familyTreeTrackerClass = Class.forName("com.renratec.slimpatch.familytree.FamilyTreeTracker");
            upsertVillagerMethod = familyTreeTrackerClass.getMethod("upsertVillager", MinecraftServer.class, Villager.class);

            getWorldSkinDataMethod = worldSkinDataClass.getMethod("get", ServerLevel.class);
            getWorldSkinThemeMethod = worldSkinDataClass.getMethod("getTheme");
            normalizeSkinTypeMethod = birthScreenDataClass.getMethod("normalizeSkinType", String.class);
            getRandomSkinIdMethod = birthScreenDataClass.getMethod("getRandomSkinId", String.class, String.class, RandomSource.class);
            getCuratedSkinResourcePathMethod = birthScreenDataClass.getMethod("getCuratedSkinResourcePath", String.class, String.class, int.class);
            getRandomVillagerPersonalityMethod = villagerPersonalityClass.getMethod("getRandom", RandomSource.class);

            reflectionAvailable = true;
        } catch (ReflectiveOperationException ignored) {
            reflectionAvailable = false;
        }

        return reflectionAvailable;
    }

    /**
     * Searches a box widened by 64 blocks horizontally and 16 vertically around the mob. Entities
     * with the child flag are excluded so spawned children are never chosen as leader or spouse,
     * and the result is a mutable copy.
     */
    private static List<Villager> findFamilyAdults(ServerLevel level, Mob mob, String groupId) {
        return new ArrayList<>(level.getEntitiesOfClass(
                Villager.class,
                mob.getBoundingBox().inflate(64.0, 16.0, 64.0),
                candidate -> candidate.isAlive()
                        && !candidate.isRemoved()
                        && groupId.equals(candidate.getPersistentData().getString(TAG_GROUP_ID))
                        && "traveler_family_world_event".equals(candidate.getPersistentData().getString(TAG_GROUP_TYPE))
                        && isFamilyVillager(candidate)
                        && !candidate.getPersistentData().getBoolean(TAG_FAMILY_CHILD)
        ));
    }

    /**
     * Prefers the first villager tagged as traveler_leader, otherwise the first in search order;
     * the caller guarantees at least two entries, so getFirst cannot fail here.
     */
    private static Villager findFamilyLeader(List<Villager> adults) {
        return adults.stream()
                .filter(candidate -> "traveler_leader".equals(candidate.getPersistentData().getString(TAG_GROUP_ROLE)))
                .findFirst()
                .orElse(adults.getFirst());
    }

    /**
     * Links the pair both ways by UUID and display name, sets both to the FRIENDSHIP stage and
     * marks both as natural family members, then records both in the family tree. A failure
     * partway leaves the setters that already ran in effect.
     */
    private static void registerSpouses(MinecraftServer server, Villager first, Villager second) {
        try {
            setSpouseVillagerUuidMethod.invoke(first, second.getUUID());
            setSpouseVillagerNameMethod.invoke(first, second.getName().getString());
            setRelationshipStageMethod.invoke(first, Enum.valueOf(villagerRelationshipStageClass.asSubclass(Enum.class), "FRIENDSHIP"));
            setNaturalFamilyMemberMethod.invoke(first, true);

            setSpouseVillagerUuidMethod.invoke(second, first.getUUID());
            setSpouseVillagerNameMethod.invoke(second, first.getName().getString());
            setRelationshipStageMethod.invoke(second, Enum.valueOf(villagerRelationshipStageClass.asSubclass(Enum.class), "FRIENDSHIP"));
            setNaturalFamilyMemberMethod.invoke(second, true);

            upsertVillagerMethod.invoke(null, server, first);
            upsertVillagerMethod.invoke(null, server, second);
        } catch (ReflectiveOperationException ignored) {
            // Keep traveler families functional even if the family data calls fail
        }
    }

    /**
     * Flags every adult found, including any beyond the two that were paired.
     */
    private static void markFamilyRegistered(List<Villager> adults) {
        for (Villager adult : adults) {
            adult.getPersistentData().putBoolean(TAG_FAMILY_REGISTERED, true);
        }
    }

    private static void markChildrenRolled(List<Villager> adults) {
        for (Villager adult : adults) {
            adult.getPersistentData().putBoolean(TAG_FAMILY_CHILDREN_ROLLED, true);
        }
    }

    /**
     * Chooses female or male with a coin flip; the pattern match only rejects a null registry
     * result.
     */
    private static Villager createFamilyChild(ServerLevel level, Villager leader, Villager spouse, String groupId) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(
                ResourceLocation.parse(level.random.nextBoolean() ? FEMALE_VILLAGER_ID : MALE_VILLAGER_ID)
        );
        if (!(type instanceof EntityType<?> entityType)) {
            return null;
        }

        Object createdEntity = entityType.create(level);
        // The entity must be both a vanilla Villager and a Slim Patch family villager before any
        // family setter is applied to it.
        if (!(createdEntity instanceof Villager child) || !isFamilyVillager(child)) {
            return null;
        }

        Vec3 spawnPos = findChildSpawnPosition(level, child, leader);
        // The child is positioned before finalizeSpawn so the local difficulty is taken at its
        // actual spawn spot.
        child.moveTo(spawnPos.x, spawnPos.y, spawnPos.z, leader.getYRot(), 0.0f);
        child.finalizeSpawn(
                level,
                level.getCurrentDifficultyAt(BlockPos.containing(spawnPos)),
                MobSpawnType.EVENT,
                null
        );
        // The group tags with the traveler_companion role let the follow controller and companion
        // search pick the child up, the child flag keeps it out of findFamilyAdults, and the
        // registered and rolled flags stop it from starting its own roll.
        child.getPersistentData().putBoolean(TAG_EVENT_ENTITY, true);
        child.getPersistentData().putLong(TAG_EVENT_SPAWN_TIME, level.getGameTime());
        child.getPersistentData().putString(TAG_GROUP_ID, groupId);
        child.getPersistentData().putString(TAG_GROUP_TYPE, "traveler_family_world_event");
        child.getPersistentData().putString(TAG_GROUP_ROLE, "traveler_companion");
        child.getPersistentData().putBoolean(TAG_SKIP_NATURAL_FAMILY_SPAWN, true);
        child.getPersistentData().putBoolean(TAG_FAMILY_REGISTERED, true);
        child.getPersistentData().putBoolean(TAG_FAMILY_CHILDREN_ROLLED, true);
        child.getPersistentData().putBoolean(TAG_FAMILY_CHILD, true);

        try {
            setParentVillagerUuidMethod.invoke(child, leader.getUUID());
            setParentVillagerNameMethod.invoke(child, leader.getName().getString());
            setParentVillager2UuidMethod.invoke(child, spouse.getUUID());
            setParentVillager2NameMethod.invoke(child, spouse.getName().getString());
            // Marked as a natural family member but not as born from the family system, with the
            // leader and spouse as its two parents.
            setBornFromFamilySystemMethod.invoke(child, false);
            setNaturalFamilyMemberMethod.invoke(child, true);

            // Each stage has a one-in-three chance: 0 gives TODDLER, 1 gives CHILD and 2 gives
            // TEEN; the aging timer starts at the current game time.
            Object ageStage = switch (level.random.nextInt(3)) {
                case 0 -> Enum.valueOf(villagerAgeStageClass.asSubclass(Enum.class), "TODDLER");
                case 1 -> Enum.valueOf(villagerAgeStageClass.asSubclass(Enum.class), "CHILD");
                default -> Enum.valueOf(villagerAgeStageClass.asSubclass(Enum.class), "TEEN");
            };
            setAgeStageWithTimerMethod.invoke(null, child, ageStage, level.getGameTime());
            setRelationshipStageMethod.invoke(child, Enum.valueOf(villagerRelationshipStageClass.asSubclass(Enum.class), "FRIENDSHIP"));

            applyChildSkin(level, child);
        } catch (ReflectiveOperationException ignored) {
            // Any reflective failure during setup drops the child before it has been added to the
            // level.
            return null;
        }

        // The child enters the world only after all tagging and setup succeed; if the level
        // refuses it, null is returned and no family tree update happens.
        if (!level.addFreshEntity(child)) {
            return null;
        }

        // All three records are refreshed so the tree links the new child to both parents.
        try {
            upsertVillagerMethod.invoke(null, level.getServer(), child);
            upsertVillagerMethod.invoke(null, level.getServer(), leader);
            upsertVillagerMethod.invoke(null, level.getServer(), spouse);
        } catch (ReflectiveOperationException ignored) {
            // Gameplay is still valid even if the family registry refresh fails
        }

        return child;
    }

    /**
     * Any gender value other than "female", including a missing key, gives a male skin. A null
     * world skin record falls back to the "modern" theme, a null curated path is stored as empty,
     * and the saved skin input is cleared. Failures propagate so the caller discards the child.
     */
    private static void applyChildSkin(ServerLevel level, Villager child) throws ReflectiveOperationException {
        String gender = "female".equals(child.getPersistentData().getString("slimpatch_gender")) ? "female" : "male";
        Object worldSkinData = getWorldSkinDataMethod.invoke(null, level);
        String skinTheme = worldSkinData == null ? "modern" : (String) getWorldSkinThemeMethod.invoke(worldSkinData);
        String normalizedSkinType = (String) normalizeSkinTypeMethod.invoke(null, skinTheme);
        int skinId = (Integer) getRandomSkinIdMethod.invoke(null, gender, normalizedSkinType, level.random);
        String curatedSkinPath = (String) getCuratedSkinResourcePathMethod.invoke(null, gender, normalizedSkinType, skinId);

        Method setSkinIndexMethod = child.getClass().getMethod("setSkinIndex", int.class);
        Method setSavedSkinInputMethod = child.getClass().getMethod("setSavedSkinInput", String.class);
        Method setCustomSkinPathMethod = child.getClass().getMethod("setCustomSkinPath", String.class);
        setSkinIndexMethod.invoke(child, skinId);
        setSavedSkinInputMethod.invoke(child, "");
        setCustomSkinPathMethod.invoke(child, curatedSkinPath == null ? "" : curatedSkinPath);
    }

    /**
     * Scans the grid with dx in the outer loop, starting at offset (-3, -3) and moving along z,
     * and returns the first loaded column whose surface passes the checks. The child is moved onto
     * each sample so noCollision tests its real bounding box; if nothing passes, it spawns at the
     * leader's position.
     */
    private static Vec3 findChildSpawnPosition(ServerLevel level, Villager child, Villager leader) {
        BlockPos origin = leader.blockPosition();
        for (int dx = -CHILD_SPAWN_RADIUS; dx <= CHILD_SPAWN_RADIUS; dx++) {
            for (int dz = -CHILD_SPAWN_RADIUS; dz <= CHILD_SPAWN_RADIUS; dz++) {
                BlockPos sample = origin.offset(dx, 0, dz);
                if (!level.isLoaded(sample)) {
                    continue;
                }

                // The heightmap gives the block just above the highest motion-blocking non-leaf
                // block, and both that block and the one above must be free of fluid for the feet
                // and head.
                BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sample);
                Vec3 pos = Vec3.atBottomCenterOf(surface);
                child.moveTo(pos.x, pos.y, pos.z, leader.getYRot(), 0.0f);
                if (level.noCollision(child)
                        && level.getFluidState(surface).isEmpty()
                        && level.getFluidState(surface.above()).isEmpty()) {
                    return pos;
                }
            }
        }

        return leader.position();
    }

    /**
     * Requires a pathfinding mob tagged as a traveler family companion with a non-empty group id;
     * this matches the tags given to children spawned above.
     */
    public static boolean shouldUseTravelerFamilyFollowController(Mob mob) {
        return isLoaded()
                && mob instanceof PathfinderMob
                && "traveler_family_world_event".equals(mob.getPersistentData().getString(TAG_GROUP_TYPE))
                && "traveler_companion".equals(mob.getPersistentData().getString(TAG_GROUP_ROLE))
                && !mob.getPersistentData().getString(TAG_GROUP_ID).isEmpty()
                // This mod's own villager entities are excluded even when they carry the same role tags
                && !(mob instanceof MaleVillagerEntity)
                && !(mob instanceof FemaleVillagerEntity);
    }

    /**
     * Searches a box widened by 48 blocks horizontally and 8 vertically; the mob itself matches
     * when it carries the companion tags, and removal is not checked here.
     */
    public static List<PathfinderMob> findTravelerFamilyCompanions(PathfinderMob mob) {
        String groupId = mob.getPersistentData().getString(TAG_GROUP_ID);
        List<PathfinderMob> companions = new ArrayList<>(mob.level().getEntitiesOfClass(
                PathfinderMob.class,
                mob.getBoundingBox().inflate(48.0, 8.0, 48.0),
                candidate -> candidate.isAlive()
                        && groupId.equals(candidate.getPersistentData().getString(TAG_GROUP_ID))
                        && "traveler_family_world_event".equals(candidate.getPersistentData().getString(TAG_GROUP_TYPE))
                        && "traveler_companion".equals(candidate.getPersistentData().getString(TAG_GROUP_ROLE))
        ));
        // Sorting by UUID gives every member of the group the same ordering on each call.
        companions.sort(Comparator.comparing(Entity::getUUID));
        return companions;
    }

    /**
     * Falls back when the mod is absent or the lookup yields null or PIG, which the entity
     * registry returns as its default for an unknown id.
     */
    private static EntityType<? extends Mob> resolveVillagerType(String id, EntityType<? extends Mob> fallback) {
        if (!isLoaded()) {
            return fallback;
        }

        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(id));
        if (type == null || type == EntityType.PIG) {
            return fallback;
        }

        return (EntityType<? extends Mob>) type;
    }
}
