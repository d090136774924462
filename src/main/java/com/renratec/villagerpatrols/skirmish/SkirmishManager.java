/*
 * Drives skirmish spawning and cleanup in the overworld from the post-tick event. On each tick it
 * first runs a throttled sweep that discards old tagged event entities far from players. Then,
 * unless the world is peaceful, skirmishes are disabled or a session delay is active, it waits for
 * the dimension's next-attempt time and tries one spawn. A spawn try picks a random living player,
 * draws a skirmish weighted by config, and asks it for a plan whose center must pass
 * isValidCenter. Success or failure sets the next-attempt time from different config ranges. Both
 * per-dimension timers and the tracker's state are dropped on level unload.
 */
package com.renratec.villagerpatrols.skirmish;

import com.renratec.villagerpatrols.Config;
import com.renratec.villagerpatrols.spawn.PlayerAreaPresenceTracker;
import com.renratec.villagerpatrols.spawn.SessionSpawnDelayManager;
import com.renratec.villagerpatrols.ward.WardBannerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public final class SkirmishManager {
    /**
     * These are persistent-data keys read from entities. The group type drives the proximity
     * check, and the event flag and spawn time gate cleanup.
     */
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_EVENT_ENTITY = "villagerpatrols_event_entity";
    private static final String TAG_EVENT_SPAWN_TIME = "villagerpatrols_event_spawn_time";
    private static final int PLAYER_SEARCH_ATTEMPTS = 8;

    /**
     * Passed to the tracker's isBlocked check. A player it blocks is skipped for that search
     * attempt.
     */
    private static final PlayerAreaPresenceTracker.PresenceProfile SKIRMISH_STATIONARY_PROFILE =
            new PlayerAreaPresenceTracker.PresenceProfile(3, 45, 60, 6000L);

    private static final int CLEANUP_CHECK_INTERVAL_TICKS = 200;
    /**
     * At 20 ticks per second, a tagged entity must be at least 2 minutes old before cleanup can
     * remove it.
     */
    private static final int CLEANUP_MINIMUM_AGE_TICKS = 2400;
    private static final double CLEANUP_SAFE_PLAYER_RADIUS = 128.0D;

    /**
     * Game time of the next spawn attempt, keyed by dimension. A missing entry reads as 0, so the
     * first eligible tick attempts at once.
     */
    private final Map<ResourceKey<Level>, Long> nextAttemptByLevel = new HashMap<>();
    private final Map<ResourceKey<Level>, Long> nextCleanupByLevel = new HashMap<>();
    private final PlayerAreaPresenceTracker areaPresenceTracker = new PlayerAreaPresenceTracker();
    /**
     * The order matters: pickSkirmish walks this list cumulatively and falls back to its first
     * eligible entry. Only these group types count as nearby skirmishes.
     */
    private final List<AbstractSkirmish> skirmishes = List.of(
            new KnightEvilKnightSkirmish(),
            new KnightIllagerSkirmish(),
            new KnightOrcSkirmish(),
            new ElfOrcSkirmish(),
            new DwarfOrcSkirmish(),
            new KnightBanditSkirmish(),
            new EvilKnightOrcSkirmish(),
            new EvilKnightElfSkirmish(),
            new EvilKnightDwarfSkirmish(),
            new VillagerIllagerSkirmish(),
            new WizardEvilWizardSkirmish(),
            new VillagerBanditSkirmish(),
            new VillagerOrcSkirmish(),
            new VillagerZombieSkirmish(),
            new KnightZombieSkirmish(),
            new VillagerSpiderSkirmish()
    );

    public void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !event.hasTime()) {
            return;
        }

        if (level.dimension() != Level.OVERWORLD) {
            return;
        }

        ResourceKey<Level> dimension = level.dimension();
        long gameTime = level.getGameTime();
        // Cleanup runs before the peaceful, config and delay checks, so leftover event entities
        // are still removed while spawning is switched off.
        tryCleanup(level, dimension, gameTime);
        if (level.getDifficulty() == Difficulty.PEACEFUL) {
            return;
        }
        if (!Config.ENABLE_SKIRMISHES.get()) {
            return;
        }

        if (SessionSpawnDelayManager.isWorldEventAndSkirmishDelayActive(level.getServer())) {
            return;
        }

        long nextAttempt = nextAttemptByLevel.getOrDefault(dimension, 0L);
        if (gameTime < nextAttempt) {
            return;
        }

        long delay;
        // For example, with a success cooldown range of 6000 to 12000, a spawn at tick 1000
        // schedules the next attempt somewhere in ticks 7000 to 13000.
        if (trySpawnSkirmish(level)) {
            delay = randomBetween(
                    level,
                    Config.skirmishSuccessCooldownMinTicks(),
                    Config.skirmishSuccessCooldownMaxTicks()
            );
        } else {
            delay = randomBetween(
                    level,
                    Config.skirmishAttemptDelayMinTicks(),
                    Config.skirmishAttemptDelayMaxTicks()
            );
        }

        nextAttemptByLevel.put(dimension, gameTime + delay);
    }

    private boolean trySpawnSkirmish(ServerLevel level) {
        List<ServerPlayer> players = level.getPlayers(candidate -> candidate.isAlive() && !candidate.isSpectator());
        if (players.isEmpty()) {
            return false;
        }

        // Dropping types whose config weight is 0 keeps the total in pickSkirmish positive, which
        // nextInt requires, as long as the weights don't change between reads.
        List<AbstractSkirmish> availableSkirmishes = skirmishes.stream()
                .filter(skirmish -> Config.skirmishWeight(skirmish.groupType()) > 0)
                .filter(skirmish -> skirmish.canStart(level))
                .toList();
        if (availableSkirmishes.isEmpty()) {
            return false;
        }

            // Up to 8 draws are made. The same player can be drawn again, and each draw re-rolls
            // the skirmish type, so one bad pick doesn't end the whole attempt.
            for (int attempt = 0; attempt < PLAYER_SEARCH_ATTEMPTS; attempt++) {
                ServerPlayer player = players.get(level.random.nextInt(players.size()));
                if (areaPresenceTracker.isBlocked(level, player, level.getGameTime(), SKIRMISH_STATIONARY_PROFILE)) {
                    continue;
                }
                AbstractSkirmish skirmish = pickSkirmish(level, availableSkirmishes);
                // The plan gets the center test as a predicate. A null plan means no acceptable
                // center was found near this player, and the loop tries again.
                AbstractSkirmish.SkirmishPlan plan = skirmish.createPlan(
                        level,
                        player,
                        center -> isValidCenter(level, center, skirmish)
                );
            if (plan != null) {
                skirmish.spawnPlan(level, plan);
                return true;
            }
        }

        return false;
    }

    public void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            ResourceKey<Level> dimension = level.dimension();
            nextAttemptByLevel.remove(dimension);
            nextCleanupByLevel.remove(dimension);
            areaPresenceTracker.clearLevel(dimension);
        }
    }

    /**
     * The cheap loaded and ward checks come first. The entity box query in hasNearbySkirmish runs
     * only when they pass, and the village and proximity radii come from the chosen skirmish.
     */
    private boolean isValidCenter(ServerLevel level, BlockPos center, AbstractSkirmish skirmish) {
        return level.isLoaded(center)
                && !WardBannerManager.isBlocked(level, center)
                && !level.isCloseToVillage(center, skirmish.villageAvoidanceRadiusSections())
                && !hasNearbySkirmish(level, center, skirmish.proximityRadius());
    }

    private void tryCleanup(ServerLevel level, ResourceKey<Level> dimension, long gameTime) {
        long nextCleanup = nextCleanupByLevel.getOrDefault(dimension, 0L);
        if (gameTime < nextCleanup) {
            return;
        }

        // The next sweep is scheduled before scanning, so a sweep runs at most once every 200
        // ticks per dimension.
        nextCleanupByLevel.put(dimension, gameTime + CLEANUP_CHECK_INTERVAL_TICKS);

        // Entities are copied out first so that discard calls don't change the level's entity
        // collection while it is being iterated.
        List<Entity> entities = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            entities.add(entity);
        }

        for (Entity entity : entities) {
            if (!isCleanupCandidate(level, entity, gameTime)) {
                continue;
            }

            entity.discard();
        }
    }

    private boolean isCleanupCandidate(ServerLevel level, Entity entity, long gameTime) {
        if (entity == null || entity.isRemoved()) {
            return false;
        }

        // getBoolean yields false for a missing key, so entities without the event tag are never
        // discarded.
        if (!entity.getPersistentData().getBoolean(TAG_EVENT_ENTITY)) {
            return false;
        }

        long spawnTime = entity.getPersistentData().getLong(TAG_EVENT_SPAWN_TIME);
        // For example, an entity spawned at tick 1000 becomes eligible at tick 3400.
        if (gameTime - spawnTime < CLEANUP_MINIMUM_AGE_TICKS) {
            return false;
        }

        // It is removed only when no player is within 128 blocks, so fights a player is watching
        // are left alone.
        return level.getNearestPlayer(entity, CLEANUP_SAFE_PLAYER_RADIUS) == null;
    }

    private boolean hasNearbySkirmish(ServerLevel level, BlockPos center, int radius) {
        // The box is 2r wide on both horizontal axes and 96 blocks tall around the center. With
        // radius 192 that is 384 by 96 by 384.
        AABB searchBox = AABB.ofSize(
                Vec3.atCenterOf(center),
                radius * 2.0D,
                96.0D,
                radius * 2.0D
        );
        return !level.getEntitiesOfClass(Entity.class, searchBox, this::isSkirmishEntity).isEmpty();
    }

    private boolean isSkirmishEntity(Entity entity) {
        if (entity == null || entity.isRemoved()) {
            return false;
        }

        String groupType = entity.getPersistentData().getString(TAG_GROUP_TYPE);
        for (AbstractSkirmish skirmish : skirmishes) {
            if (skirmish.groupType().equals(groupType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * This is a cumulative weighted draw. With weights 12, 8 and 6 the total is 26; rolls 0–11
     * pick the first type, 12–19 the second, and 20–25 the third.
     */
    private AbstractSkirmish pickSkirmish(ServerLevel level, List<AbstractSkirmish> availableSkirmishes) {
        int totalWeight = 0;
        for (AbstractSkirmish skirmish : availableSkirmishes) {
            totalWeight += Config.skirmishWeight(skirmish.groupType());
        }

        int selectedWeight = level.random.nextInt(totalWeight);
        int currentWeight = 0;
        for (AbstractSkirmish skirmish : availableSkirmishes) {
            currentWeight += Config.skirmishWeight(skirmish.groupType());
            if (selectedWeight < currentWeight) {
                return skirmish;
            }
        }

        // This is reached only if the config weights changed between the two loops.
        return availableSkirmishes.getFirst();
    }

    /**
     * Both bounds are inclusive; for example, 100 and 200 give one of 101 values. A reversed or
     * equal range returns the minimum.
     */
    private int randomBetween(ServerLevel level, int minInclusive, int maxInclusive) {
        if (maxInclusive <= minInclusive) {
            return minInclusive;
        }

        return minInclusive + level.random.nextInt((maxInclusive - minInclusive) + 1);
    }
}
