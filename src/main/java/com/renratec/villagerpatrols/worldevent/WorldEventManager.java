/*
 * Schedules and spawns ambient world events in the overworld and periodically removes stale or
 * broken event mobs. Each overworld tick first runs a cleanup pass on its own 200-tick timer.
 * Then, if events are enabled and no session delay is active, it makes one spawn attempt once the
 * per-dimension next-attempt time has passed. An attempt picks random living, non-spectating
 * players and skips those the presence tracker flags as camping. It then draws an event by
 * configured weight and asks that event for a plan whose center must be loaded, outside ward
 * banners, away from villages and away from other events of the same type.
 */
package com.renratec.villagerpatrols.worldevent;

import com.renratec.villagerpatrols.Config;
import com.renratec.villagerpatrols.spawn.PlayerAreaPresenceTracker;
import com.renratec.villagerpatrols.spawn.SessionSpawnDelayManager;
import com.renratec.villagerpatrols.ward.WardBannerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public final class WorldEventManager {
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_EVENT_ENTITY = "villagerpatrols_event_entity";
    private static final String TAG_EVENT_SPAWN_TIME = "villagerpatrols_event_spawn_time";
    /**
     * Each pick is an independent random draw, so the same player can be chosen more than once
     * within one attempt.
     */
    private static final int PLAYER_SEARCH_ATTEMPTS = 8;
    /**
     * Radius in sections passed to isCloseToVillage to decide whether a player counts as being in
     * a village, which selects the village presence profile instead of the default one.
     */
    private static final int VILLAGE_PRESENCE_RADIUS_SECTIONS = 3;
    /**
     * Profile used for players who are not near a village; PlayerAreaPresenceTracker interprets
     * its values.
     */
    private static final PlayerAreaPresenceTracker.PresenceProfile WORLD_EVENT_STATIONARY_PROFILE =
            new PlayerAreaPresenceTracker.PresenceProfile(1, 70, 48, 6000L);
    private static final PlayerAreaPresenceTracker.PresenceProfile WORLD_EVENT_VILLAGE_STATIONARY_PROFILE =
            new PlayerAreaPresenceTracker.PresenceProfile(2, 50, 36, 9600L);
    /**
     * Cleanup scans every entity in the level, so it runs at most once per 200 ticks per
     * dimension.
     */
    private static final int CLEANUP_CHECK_INTERVAL_TICKS = 200;
    /**
     * Normal event entities younger than 2400 ticks since their recorded spawn time are kept;
     * broken ones skip this age check.
     */
    private static final int CLEANUP_MINIMUM_AGE_TICKS = 2400;
    /**
     * Nothing is discarded while any player is within 128 blocks of it.
     */
    private static final double CLEANUP_SAFE_PLAYER_RADIUS = 128.0D;
    /**
     * Only these group types are filtered out on Peaceful; all other events remain eligible.
     */
    private static final Set<String> PEACEFUL_BLOCKED_WORLD_EVENTS = Set.of(
            "evil_knight_prisoners_world_event",
            "mounted_evil_knight_world_event",
            "human_witch_world_event",
            "zombie_horde_world_event",
            "mounted_illager_world_event",
            "mounted_ravager_illager_world_event"
    );

    /**
     * Game time of the next spawn attempt per dimension; a missing entry reads as 0, so the first
     * tick after load attempts immediately.
     */
    private final Map<ResourceKey<Level>, Long> nextAttemptByLevel = new HashMap<>();
    private final Map<ResourceKey<Level>, Long> nextCleanupByLevel = new HashMap<>();
    private final PlayerAreaPresenceTracker areaPresenceTracker = new PlayerAreaPresenceTracker();
    /**
     * This list is both the spawn pool and the set of group types that isWorldEventType
     * recognises, so cleanup only touches entities whose group type appears here.
     */
    private final List<AbstractWorldEvent> worldEvents = List.of(
            new HumanWitchWorldEvent(),
            new ZombieHordeWorldEvent(),
            new CampingVillagersWorldEvent(),
            new BardWorldEvent(),
            new HealerWorldEvent(),
            new FishingVillagerWorldEvent(),
            new VillagerMinerWorldEvent(),
            new ShepherdMovingAnimalsWorldEvent(),
            new ShepherdDonkeyTravelerWorldEvent(),
            new WanderingTraderMeetingWorldEvent(),
            new EvilKnightPrisonersWorldEvent(),
            new TravelerGroupWorldEvent(),
            new ArmedTravelerGroupWorldEvent(),
            new TravelerFamilyWorldEvent(),
            new DesertCamelTravelerWorldEvent(),
            new MountedVillagerWorldEvent(),
            new MountedKnightWorldEvent(),
            new MountedEvilKnightWorldEvent(),
            new MountedIllagerWorldEvent(),
            new MountedRavagerIllagerWorldEvent(),
            new MountedCamelVillagerWorldEvent(),
            new LoneDesertTravelerWorldEvent(),
            new LoneIceTravelerWorldEvent()
    );

    public void onLevelTick(final LevelTickEvent.Post event) {
        // Client levels and ticks where hasTime is false are ignored.
        if (!(event.getLevel() instanceof ServerLevel serverLevel) || !event.hasTime()) {
            return;
        }
        if (serverLevel.dimension() != Level.OVERWORLD) {
            return;
        }

        final ResourceKey<Level> dimension = serverLevel.dimension();
        final long gameTime = serverLevel.getGameTime();
        // Cleanup runs before the enable and delay checks, so existing event entities are still
        // removed while spawning is switched off.
        tryCleanup(serverLevel, dimension, gameTime);
        if (!Config.ENABLE_WORLD_EVENTS.get()) {
            return;
        }
        if (SessionSpawnDelayManager.isWorldEventAndSkirmishDelayActive(serverLevel.getServer())) {
            return;
        }

        final long nextAttempt = this.nextAttemptByLevel.getOrDefault(dimension, 0L);
        if (gameTime < nextAttempt) {
            return;
        }

        // Success and failure use separate configured ranges. Example: a failure at game time
        // 10000 with a range of 200..400 sets the next attempt between 10200 and 10400.
        final long delay;
        if (this.trySpawnWorldEvent(serverLevel)) {
            delay = randomBetween(serverLevel,
                    Config.worldEventSuccessCooldownMinTicks(),
                    Config.worldEventSuccessCooldownMaxTicks());
        } else {
            delay = randomBetween(serverLevel,
                    Config.worldEventAttemptDelayMinTicks(),
                    Config.worldEventAttemptDelayMaxTicks());
        }
        this.nextAttemptByLevel.put(dimension, gameTime + delay);
    }

    private boolean trySpawnWorldEvent(final ServerLevel level) {
        final List<ServerPlayer> players = level.getPlayers(player -> player.isAlive() && !player.isSpectator());
        if (players.isEmpty()) {
            return false;
        }

        // Events with weight 0 or blocked on Peaceful are dropped. Every remaining weight is
        // positive, so the total that pickWorldEvent passes to nextInt is above zero.
        final List<AbstractWorldEvent> availableWorldEvents = this.worldEvents.stream()
                .filter(worldEvent -> Config.worldEventWeight(worldEvent.groupType()) > 0)
                .filter(worldEvent -> canSpawnInCurrentDifficulty(level, worldEvent.groupType()))
                .collect(Collectors.toList());
        if (availableWorldEvents.isEmpty()) {
            return false;
        }

        for (int attempt = 0; attempt < PLAYER_SEARCH_ATTEMPTS; attempt++) {
            final ServerPlayer player = players.get(level.random.nextInt(players.size()));
            // A camping player still uses up one of the eight attempts.
            if (this.isBlockedByCamping(level, player, level.getGameTime())) {
                continue;
            }

            final AbstractWorldEvent worldEvent = this.pickWorldEvent(level, availableWorldEvents);
            // A rejected event, such as a zombie horde in daytime, also uses up an attempt; the
            // next attempt draws an event again.
            if (!worldEvent.canStart(level)) {
                continue;
            }

            // isValidCenter is passed to the event as the acceptance test for candidate centers; a
            // null plan means no acceptable center was found.
            final AbstractWorldEvent.WorldEventPlan plan = worldEvent.createPlan(level, player,
                    center -> this.isValidCenter(level, center, worldEvent));
            if (plan != null) {
                worldEvent.spawnPlan(level, plan);
                return true;
            }
        }
        return false;
    }

    public void onLevelUnload(final LevelEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }
        final ResourceKey<Level> dimension = serverLevel.dimension();
        // Dropping the timers means that if the level loads again, both the spawn attempt and the
        // cleanup run on the first tick.
        this.nextAttemptByLevel.remove(dimension);
        this.nextCleanupByLevel.remove(dimension);
        this.areaPresenceTracker.clearLevel(dimension);
    }

    /**
     * All four conditions must hold. The village radius and the same-type proximity radius come
     * from the event itself.
     */
    private boolean isValidCenter(final ServerLevel level, final BlockPos center, final AbstractWorldEvent worldEvent) {
        return level.isLoaded(center)
                && !WardBannerManager.isBlocked(level, center)
                && !level.isCloseToVillage(center, worldEvent.villageAvoidanceRadiusSections())
                && !this.hasNearbyWorldEvent(level, center, worldEvent.groupType(), worldEvent.proximityRadius());
    }

    private boolean isBlockedByCamping(final ServerLevel level, final ServerPlayer player, final long gameTime) {
        return this.areaPresenceTracker.isBlocked(level, player, gameTime,
                this.isVillagePlayer(level, player) ? WORLD_EVENT_VILLAGE_STATIONARY_PROFILE : WORLD_EVENT_STATIONARY_PROFILE);
    }

    private boolean isVillagePlayer(final ServerLevel level, final ServerPlayer player) {
        return level.isCloseToVillage(player.blockPosition(), VILLAGE_PRESENCE_RADIUS_SECTIONS);
    }

    /**
     * The timer is advanced before scanning, so the next pass comes 200 ticks later even if this
     * pass removes nothing.
     */
    private void tryCleanup(final ServerLevel level, final ResourceKey<Level> dimension, final long gameTime) {
        final long nextCleanup = this.nextCleanupByLevel.getOrDefault(dimension, 0L);
        if (gameTime < nextCleanup) {
            return;
        }

        this.nextCleanupByLevel.put(dimension, gameTime + CLEANUP_CHECK_INTERVAL_TICKS);
        // Entities are copied into a list first, so that calling discard() does not change the
        // collection being iterated.
        final List<Entity> entities = new ArrayList<>();
        for (final Entity entity : level.getAllEntities()) {
            entities.add(entity);
        }

        for (final Entity entity : entities) {
            if (!this.isCleanupCandidate(level, entity, gameTime)) {
                continue;
            }
            if (entity instanceof Mob mob) {
                // For mobs, the camping-villagers controller is given the mob first so it can
                // remove a related campfire before the entity goes.
                CampingVillagersWorldEventController.tryCleanupCampfire(level, mob);
            }
            entity.discard();
        }
    }

    private boolean isCleanupCandidate(final ServerLevel level, final Entity entity, final long gameTime) {
        if (!this.isValidEventEntity(level, entity)) {
            return false;
        }
        // A broken event is removed regardless of its age, as soon as no player is within 128
        // blocks.
        if (this.isBrokenEventEntity(level, entity)) {
            return level.getNearestPlayer(entity, CLEANUP_SAFE_PLAYER_RADIUS) == null;
        }
        if (!entity.getPersistentData().getBoolean(TAG_EVENT_ENTITY)) {
            return false;
        }

        final String groupType = entity.getPersistentData().getString(TAG_GROUP_TYPE);
        if (!this.isWorldEventType(groupType)) {
            return false;
        }

        // A missing spawn-time tag reads as 0, which makes the age equal to the game time.
        // Example: an entity spawned at 5000 is kept at 7000 (age 2000) and becomes eligible at
        // 7400.
        final long spawnTime = entity.getPersistentData().getLong(TAG_EVENT_SPAWN_TIME);
        if (gameTime - spawnTime < CLEANUP_MINIMUM_AGE_TICKS) {
            return false;
        }

        return level.getNearestPlayer(entity, CLEANUP_SAFE_PLAYER_RADIUS) == null;
    }

    private boolean hasNearbyWorldEvent(final ServerLevel level, final BlockPos center, final String groupType, final int radius) {
        // The box is centered on the candidate, radius*2 wide on both horizontal axes and 96
        // blocks tall. With a radius of 160 it covers 320x96x320, and only entities tagged with
        // the same group type count.
        final AABB searchBox = AABB.ofSize(Vec3.atCenterOf(center), radius * 2.0D, 96.0D, radius * 2.0D);
        return !level.getEntitiesOfClass(Entity.class, searchBox, entity -> this.isMatchingWorldEvent(entity, groupType)).isEmpty();
    }

    private boolean isMatchingWorldEvent(final Entity entity, final String groupType) {
        return entity != null
                && !entity.isRemoved()
                && groupType.equals(entity.getPersistentData().getString(TAG_GROUP_TYPE));
    }

    private boolean isValidEventEntity(final ServerLevel level, final Entity entity) {
        return entity != null
                && !entity.isRemoved()
                && entity.level() == level;
    }

    private boolean isBrokenEventEntity(final ServerLevel level, final Entity entity) {
        if (!entity.getPersistentData().getBoolean(TAG_EVENT_ENTITY)) {
            return false;
        }

        final String groupType = entity.getPersistentData().getString(TAG_GROUP_TYPE);
        // Untagged entities, unknown group types and non-mob entities are never treated as broken.
        if (!this.isWorldEventType(groupType) || !(entity instanceof Mob mob)) {
            return false;
        }

        // && binds tighter than ||, so each group type is paired only with its own controller's
        // check. All six mounted types share the mounted-villager controller.
        return "camping_villagers_world_event".equals(groupType)
                && CampingVillagersWorldEventController.shouldCleanupBrokenEvent(level, mob)
                || "wandering_trader_meeting_world_event".equals(groupType)
                && WanderingTraderMeetingWorldEventController.shouldCleanupBrokenEvent(level, mob)
                || "desert_camel_traveler_world_event".equals(groupType)
                && DesertCamelTravelerWorldEventController.shouldCleanupBrokenEvent(level, mob)
                || "shepherd_donkey_traveler_world_event".equals(groupType)
                && ShepherdDonkeyTravelerWorldEventController.shouldCleanupBrokenEvent(level, mob)
                || "evil_knight_prisoners_world_event".equals(groupType)
                && EvilKnightPrisonersWorldEventController.shouldCleanupBrokenEvent(level, mob)
                || this.isMountedWorldEvent(groupType)
                && MountedVillagerWorldEventController.shouldCleanupBrokenEvent(level, mob);
    }

    private boolean isMountedWorldEvent(final String groupType) {
        return "mounted_villager_world_event".equals(groupType)
                || "mounted_knight_world_event".equals(groupType)
                || "mounted_evil_knight_world_event".equals(groupType)
                || "mounted_illager_world_event".equals(groupType)
                || "mounted_ravager_illager_world_event".equals(groupType)
                || "mounted_camel_villager_world_event".equals(groupType);
    }

    private boolean canSpawnInCurrentDifficulty(final ServerLevel level, final String groupType) {
        // The check passes unless the difficulty is Peaceful and the group type is listed.
        return level.getDifficulty() != Difficulty.PEACEFUL || !PEACEFUL_BLOCKED_WORLD_EVENTS.contains(groupType);
    }

    private boolean isWorldEventType(final String groupType) {
        for (final AbstractWorldEvent worldEvent : this.worldEvents) {
            if (worldEvent.groupType().equals(groupType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Weighted pick: with weights 5, 3 and 2 the total is 10, and rolls 0-4 select the first
     * event, 5-7 the second and 8-9 the third.
     */
    private AbstractWorldEvent pickWorldEvent(final ServerLevel level, final List<AbstractWorldEvent> availableWorldEvents) {
        int totalWeight = 0;
        for (final AbstractWorldEvent worldEvent : availableWorldEvents) {
            totalWeight += Config.worldEventWeight(worldEvent.groupType());
        }

        int selectedWeight = level.random.nextInt(totalWeight);
        int currentWeight = 0;
        for (final AbstractWorldEvent worldEvent : availableWorldEvents) {
            currentWeight += Config.worldEventWeight(worldEvent.groupType());
            if (selectedWeight < currentWeight) {
                return worldEvent;
            }
        }
        // Reached only if the cumulative sum never exceeds the roll; the first event is then
        // returned.
        return availableWorldEvents.getFirst();
    }

    private int randomBetween(final ServerLevel level, final int minInclusive, final int maxInclusive) {
        // An empty or inverted range returns the minimum. Otherwise both ends are inclusive: min
        // 100 and max 200 give nextInt(101), so results run from 100 to 200.
        if (maxInclusive <= minInclusive) {
            return minInclusive;
        }
        return minInclusive + level.random.nextInt(maxInclusive - minInclusive + 1);
    }
}
