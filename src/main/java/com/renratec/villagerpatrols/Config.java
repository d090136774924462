/*
 * Declares the mod's NeoForge configuration and the static accessors the rest of the mod reads it
 * through. A static initializer walks one shared ModConfigSpec.Builder through four sections,
 * Events, Skirmishes, Spawns and Wards, assigning each final handle before SPEC is built from the
 * finished builder. The static methods turn raw entries into what callers need. They raise range
 * maximums to at least their minimums, look up per-group enable flags and weights by string id or
 * entity type, and convert minute settings to ticks. Each accessor reads the current config value
 * through get() on every call and keeps no copy.
 */
package com.renratec.villagerpatrols;

import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds only static state, and the private constructor blocks instances. Every field is a final
 * handle whose value is fetched through get() when asked, so a reloaded config shows up in the
 * accessors without any change here.
 */
public final class Config {
    /**
     * The shared builder used by the static block below. Each define or defineInRange call
     * registers one entry under whatever section is pushed at that moment, so the order of calls
     * in the static block decides which section an entry lands in and what key path it gets.
     */
    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    /**
     * Master switch for world events. No method in this class reads it, including
     * isWorldEventEnabled and worldEventWeight, so any code that schedules events has to check it
     * apart from the per-event flags below.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_WORLD_EVENTS;
    /**
     * Placement distance pair for world events. Callers should read it through
     * worldEventMinPlayerDistance and worldEventMaxPlayerDistance, because the spec bounds each
     * entry on its own and only the max accessor keeps the upper value from sitting below the
     * lower one.
     */
    public static final ModConfigSpec.IntValue WORLD_EVENT_MIN_PLAYER_DISTANCE;
    public static final ModConfigSpec.IntValue WORLD_EVENT_MAX_PLAYER_DISTANCE;
    /**
     * Retry delay pair in ticks, used after a failed attempt according to the entry text. Both
     * entries have a floor of 100, so even a hand-edited file can't push the retry gap under 100
     * ticks.
     */
    public static final ModConfigSpec.IntValue WORLD_EVENT_ATTEMPT_DELAY_MIN_TICKS;
    public static final ModConfigSpec.IntValue WORLD_EVENT_ATTEMPT_DELAY_MAX_TICKS;
    /**
     * Cooldown pair in ticks after a successful event. It pairs the same way as the delay pair,
     * and worldEventSuccessCooldownMaxTicks lifts the max to the min when the two are inverted.
     */
    public static final ModConfigSpec.IntValue WORLD_EVENT_SUCCESS_COOLDOWN_MIN_TICKS;
    public static final ModConfigSpec.IntValue WORLD_EVENT_SUCCESS_COOLDOWN_MAX_TICKS;
    /**
     * From here down to the zombie horde entries, fields come in pairs: an on/off flag and a
     * selection weight for one world event. A pair is tied to its string id only by the cases in
     * isWorldEventEnabled and worldEventWeight. Adding an event therefore takes a field pair, a
     * define pair in the static block and a case in both switches.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_TRAVELER_GROUP_WORLD_EVENT;
    public static final ModConfigSpec.IntValue TRAVELER_GROUP_WORLD_EVENT_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_ARMED_TRAVELER_GROUP_WORLD_EVENT;
    public static final ModConfigSpec.IntValue ARMED_TRAVELER_GROUP_WORLD_EVENT_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_TRAVELER_FAMILY_WORLD_EVENT;
    public static final ModConfigSpec.IntValue TRAVELER_FAMILY_WORLD_EVENT_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_LONE_DESERT_TRAVELER_WORLD_EVENT;
    public static final ModConfigSpec.IntValue LONE_DESERT_TRAVELER_WORLD_EVENT_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_LONE_ICE_TRAVELER_WORLD_EVENT;
    public static final ModConfigSpec.IntValue LONE_ICE_TRAVELER_WORLD_EVENT_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_MOUNTED_VILLAGER_WORLD_EVENT;
    public static final ModConfigSpec.IntValue MOUNTED_VILLAGER_WORLD_EVENT_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_MOUNTED_KNIGHT_WORLD_EVENT;
    public static final ModConfigSpec.IntValue MOUNTED_KNIGHT_WORLD_EVENT_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_MOUNTED_EVIL_KNIGHT_WORLD_EVENT;
    public static final ModConfigSpec.IntValue MOUNTED_EVIL_KNIGHT_WORLD_EVENT_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_MOUNTED_ILLAGER_WORLD_EVENT;
    public static final ModConfigSpec.IntValue MOUNTED_ILLAGER_WORLD_EVENT_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_MOUNTED_RAVAGER_ILLAGER_WORLD_EVENT;
    public static final ModConfigSpec.IntValue MOUNTED_RAVAGER_ILLAGER_WORLD_EVENT_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_MOUNTED_CAMEL_VILLAGER_WORLD_EVENT;
    public static final ModConfigSpec.IntValue MOUNTED_CAMEL_VILLAGER_WORLD_EVENT_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_CAMPING_VILLAGERS_WORLD_EVENT;
    public static final ModConfigSpec.IntValue CAMPING_VILLAGERS_WORLD_EVENT_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_BARD_WORLD_EVENT;
    public static final ModConfigSpec.IntValue BARD_WORLD_EVENT_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_FISHING_VILLAGER_WORLD_EVENT;
    public static final ModConfigSpec.IntValue FISHING_VILLAGER_WORLD_EVENT_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_VILLAGER_MINER_WORLD_EVENT;
    public static final ModConfigSpec.IntValue VILLAGER_MINER_WORLD_EVENT_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_SHEPHERD_MOVING_ANIMALS_WORLD_EVENT;
    public static final ModConfigSpec.IntValue SHEPHERD_MOVING_ANIMALS_WORLD_EVENT_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_SHEPHERD_DONKEY_TRAVELER_WORLD_EVENT;
    public static final ModConfigSpec.IntValue SHEPHERD_DONKEY_TRAVELER_WORLD_EVENT_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_DESERT_CAMEL_TRAVELER_WORLD_EVENT;
    public static final ModConfigSpec.IntValue DESERT_CAMEL_TRAVELER_WORLD_EVENT_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_HEALER_WORLD_EVENT;
    public static final ModConfigSpec.IntValue HEALER_WORLD_EVENT_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_WANDERING_TRADER_MEETING_WORLD_EVENT;
    public static final ModConfigSpec.IntValue WANDERING_TRADER_MEETING_WORLD_EVENT_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_EVIL_KNIGHT_PRISONERS_WORLD_EVENT;
    public static final ModConfigSpec.IntValue EVIL_KNIGHT_PRISONERS_WORLD_EVENT_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_HUMAN_WITCH_WORLD_EVENT;
    public static final ModConfigSpec.IntValue HUMAN_WITCH_WORLD_EVENT_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_ZOMBIE_HORDE_WORLD_EVENT;
    public static final ModConfigSpec.IntValue ZOMBIE_HORDE_WORLD_EVENT_WEIGHT;
    /**
     * Master switch for skirmishes. Like the world event switch, nothing in this class reads it,
     * and isSkirmishEnabled and skirmishWeight answer from the per-skirmish entries alone.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_SKIRMISHES;
    /**
     * Placement distance pair for skirmishes. Read it through skirmishMinPlayerDistance and
     * skirmishMaxPlayerDistance so an inverted pair comes out as a single distance instead of an
     * empty range.
     */
    public static final ModConfigSpec.IntValue SKIRMISH_MIN_PLAYER_DISTANCE;
    public static final ModConfigSpec.IntValue SKIRMISH_MAX_PLAYER_DISTANCE;
    /**
     * Retry delay and success cooldown pairs for skirmishes, in ticks. Each has a floor of 100 and
     * its own max accessor that raises the max to the min.
     */
    public static final ModConfigSpec.IntValue SKIRMISH_ATTEMPT_DELAY_MIN_TICKS;
    public static final ModConfigSpec.IntValue SKIRMISH_ATTEMPT_DELAY_MAX_TICKS;
    public static final ModConfigSpec.IntValue SKIRMISH_SUCCESS_COOLDOWN_MIN_TICKS;
    public static final ModConfigSpec.IntValue SKIRMISH_SUCCESS_COOLDOWN_MAX_TICKS;
    /**
     * Flag and weight pairs for each skirmish kind, in the same shape as the world event pairs.
     * They are matched to snake_case ids only inside isSkirmishEnabled and skirmishWeight.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_KNIGHT_ILLAGER_SKIRMISH;
    public static final ModConfigSpec.IntValue KNIGHT_ILLAGER_SKIRMISH_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_KNIGHT_EVIL_KNIGHT_SKIRMISH;
    public static final ModConfigSpec.IntValue KNIGHT_EVIL_KNIGHT_SKIRMISH_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_KNIGHT_ZOMBIE_SKIRMISH;
    public static final ModConfigSpec.IntValue KNIGHT_ZOMBIE_SKIRMISH_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_VILLAGER_ILLAGER_SKIRMISH;
    public static final ModConfigSpec.IntValue VILLAGER_ILLAGER_SKIRMISH_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_VILLAGER_ZOMBIE_SKIRMISH;
    public static final ModConfigSpec.IntValue VILLAGER_ZOMBIE_SKIRMISH_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_VILLAGER_SPIDER_SKIRMISH;
    public static final ModConfigSpec.IntValue VILLAGER_SPIDER_SKIRMISH_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_KNIGHT_ORC_SKIRMISH;
    public static final ModConfigSpec.IntValue KNIGHT_ORC_SKIRMISH_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_ELF_ORC_SKIRMISH;
    public static final ModConfigSpec.IntValue ELF_ORC_SKIRMISH_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_DWARF_ORC_SKIRMISH;
    public static final ModConfigSpec.IntValue DWARF_ORC_SKIRMISH_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_EVIL_KNIGHT_ORC_SKIRMISH;
    public static final ModConfigSpec.IntValue EVIL_KNIGHT_ORC_SKIRMISH_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_KNIGHT_BANDIT_SKIRMISH;
    public static final ModConfigSpec.IntValue KNIGHT_BANDIT_SKIRMISH_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_VILLAGER_BANDIT_SKIRMISH;
    public static final ModConfigSpec.IntValue VILLAGER_BANDIT_SKIRMISH_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_EVIL_KNIGHT_ELF_SKIRMISH;
    public static final ModConfigSpec.IntValue EVIL_KNIGHT_ELF_SKIRMISH_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_EVIL_KNIGHT_DWARF_SKIRMISH;
    public static final ModConfigSpec.IntValue EVIL_KNIGHT_DWARF_SKIRMISH_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_WIZARD_EVIL_WIZARD_SKIRMISH;
    public static final ModConfigSpec.IntValue WIZARD_EVIL_WIZARD_SKIRMISH_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_VILLAGER_ORC_SKIRMISH;
    public static final ModConfigSpec.IntValue VILLAGER_ORC_SKIRMISH_WEIGHT;
    /**
     * Global gate for natural spawns. Both isNaturalSpawnEnabled and naturalSpawnWeight test it
     * first, so turning it off reports every entity type as disabled with weight 0, whatever the
     * per-type entries say.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_NATURAL_SPAWNS;
    /**
     * Per-type natural spawn pairs. Unlike the event and skirmish pairs, which are keyed by
     * strings, these are matched by comparing an EntityType against entries from ModEntities.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_KNIGHT_NATURAL_SPAWNS;
    public static final ModConfigSpec.IntValue KNIGHT_NATURAL_SPAWN_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_EVIL_KNIGHT_NATURAL_SPAWNS;
    public static final ModConfigSpec.IntValue EVIL_KNIGHT_NATURAL_SPAWN_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_ORC_NATURAL_SPAWNS;
    public static final ModConfigSpec.IntValue ORC_NATURAL_SPAWN_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_HUMAN_PILLAGER_NATURAL_SPAWNS;
    public static final ModConfigSpec.IntValue HUMAN_PILLAGER_NATURAL_SPAWN_WEIGHT;
    /**
     * Plain flags with no weight and no accessor in this class. Code that replaces some Human
     * Pillagers with these variants reads the handles directly.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_ILLAGER_SWORDSMAN_VARIANTS;
    public static final ModConfigSpec.BooleanValue ENABLE_ILLAGER_ARCHER_VARIANTS;
    public static final ModConfigSpec.BooleanValue ENABLE_HUMAN_WITCH_NATURAL_SPAWNS;
    public static final ModConfigSpec.IntValue HUMAN_WITCH_NATURAL_SPAWN_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_ELF_NATURAL_SPAWNS;
    public static final ModConfigSpec.IntValue ELF_NATURAL_SPAWN_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_DWARF_NATURAL_SPAWNS;
    public static final ModConfigSpec.IntValue DWARF_NATURAL_SPAWN_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_BANDIT_NATURAL_SPAWNS;
    public static final ModConfigSpec.IntValue BANDIT_NATURAL_SPAWN_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_EVIL_WIZARD_NATURAL_SPAWNS;
    public static final ModConfigSpec.IntValue EVIL_WIZARD_NATURAL_SPAWN_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_WIZARD_NATURAL_SPAWNS;
    public static final ModConfigSpec.IntValue WIZARD_NATURAL_SPAWN_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_VAMPIRE_NATURAL_SPAWNS;
    public static final ModConfigSpec.IntValue VAMPIRE_NATURAL_SPAWN_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_SHADOW_NATURAL_SPAWNS;
    public static final ModConfigSpec.IntValue SHADOW_NATURAL_SPAWN_WEIGHT;
    public static final ModConfigSpec.BooleanValue ENABLE_SHADOW_RIDER_NATURAL_SPAWNS;
    public static final ModConfigSpec.IntValue SHADOW_RIDER_NATURAL_SPAWN_WEIGHT;
    /**
     * Village guard switch. It is defined inside the Spawns section but has no accessor here, so
     * readers call get() on the handle itself.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_VILLAGE_GUARDS;
    /**
     * Ward banner switch in the Wards section. No method here reads it, and wardBannerRadius
     * returns a radius whether or not banners are enabled.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_WARD_BANNERS;
    /**
     * Both delays are stored in minutes. initialSpawnDelayTicks and
     * initialWorldEventAndSkirmishDelayTicks convert them to ticks for callers.
     */
    public static final ModConfigSpec.IntValue INITIAL_SPAWN_DELAY_MINUTES;
    public static final ModConfigSpec.IntValue INITIAL_WORLD_EVENT_AND_SKIRMISH_DELAY_MINUTES;
    /**
     * Ward radius in blocks. Read it through wardBannerRadius, which also floors it at zero.
     */
    public static final ModConfigSpec.IntValue WARD_BANNER_RADIUS;
    /**
     * The finished spec. It is assigned last in the static block, after every entry is defined and
     * every section is popped, so it describes the whole tree built above.
     */
    public static final ModConfigSpec SPEC;

    static {
        // Opens the Events section. Every entry defined up to the matching pop belongs under it,
        // and translation sets the key for the section's label in the config screen. Pushes and
        // pops must stay paired; an extra push would nest each later section inside this one.
        BUILDER.translation("villagerpatrols.config.category.events").push("Events");
        // Defaults to on. Like every entry below, the comment and translation calls apply only to
        // the next define, so each entry repeats them.
        ENABLE_WORLD_EVENTS = BUILDER
                .comment("Enables random world encounters such as travelers, camps, mounted groups, prisoners and trader meetings.")
                .translation("villagerpatrols.config.enableWorldEvents")
                .define("enableWorldEvents", true);
        // Default 16 blocks, floor 8, no practical ceiling. The spec checks this value apart from
        // the max distance, so a file with min 40 and max 35 passes. worldEventMaxPlayerDistance
        // then resolves it by returning 40.
        WORLD_EVENT_MIN_PLAYER_DISTANCE = BUILDER
                .comment("Minimum distance from the player where world events can appear.")
                .translation("villagerpatrols.config.worldEventMinPlayerDistance")
                .defineInRange("worldEventMinPlayerDistance", 16, 8, Integer.MAX_VALUE);
        // Default 35 with a floor of 18, which is higher than the min entry's floor of 8. Even at
        // their floors, the defaults leave a band from 8 to 18 blocks.
        WORLD_EVENT_MAX_PLAYER_DISTANCE = BUILDER
                .comment("Maximum distance from the player where world events can appear.")
                .translation("villagerpatrols.config.worldEventMaxPlayerDistance")
                .defineInRange("worldEventMaxPlayerDistance", 35, 18, Integer.MAX_VALUE);
        // Default 2500 ticks, which is 125 seconds at the game's 20 ticks per second. With the max
        // default of 3600 ticks (180 seconds), the retry gap spans 125 to 180 seconds when the
        // consumer picks within the pair.
        WORLD_EVENT_ATTEMPT_DELAY_MIN_TICKS = BUILDER
                .comment("Minimum delay in ticks before trying to spawn another world event after a failed attempt.")
                .translation("villagerpatrols.config.worldEventAttemptDelayMinTicks")
                .defineInRange("worldEventAttemptDelayMinTicks", 2500, 100, Integer.MAX_VALUE);
        WORLD_EVENT_ATTEMPT_DELAY_MAX_TICKS = BUILDER
                .comment("Maximum delay in ticks before trying to spawn another world event after a failed attempt.")
                .translation("villagerpatrols.config.worldEventAttemptDelayMaxTicks")
                .defineInRange("worldEventAttemptDelayMaxTicks", 3600, 100, Integer.MAX_VALUE);
        // Default 5200 to 6000 ticks, or 260 to 300 seconds, after a successful event. That is
        // about twice the retry gap, so events come less often after a success than after a
        // failure.
        WORLD_EVENT_SUCCESS_COOLDOWN_MIN_TICKS = BUILDER
                .comment("Minimum cooldown in ticks after a world event successfully spawns.")
                .translation("villagerpatrols.config.worldEventSuccessCooldownMinTicks")
                .defineInRange("worldEventSuccessCooldownMinTicks", 5200, 100, Integer.MAX_VALUE);
        WORLD_EVENT_SUCCESS_COOLDOWN_MAX_TICKS = BUILDER
                .comment("Maximum cooldown in ticks after a world event successfully spawns.")
                .translation("villagerpatrols.config.worldEventSuccessCooldownMaxTicks")
                .defineInRange("worldEventSuccessCooldownMaxTicks", 6000, 100, Integer.MAX_VALUE);

        // Every world event repeats this two-entry shape: a flag defaulting to true, then a weight
        // floored at 0 with no upper cap. The config keys are camelCase while the switch ids are
        // snake_case, so renaming a key doesn't affect lookups, but renaming a switch id would.
        ENABLE_TRAVELER_GROUP_WORLD_EVENT = BUILDER.comment("Enables or disables this world event.")
                .translation("villagerpatrols.config.enableTravelerGroupWorldEvent").define("enableTravelerGroupWorldEvent", true);
        // Weight default 6. A weight of 0 and a disabled flag both make worldEventWeight return 0,
        // but only the flag also changes isWorldEventEnabled.
        TRAVELER_GROUP_WORLD_EVENT_WEIGHT = BUILDER.comment("Selection weight for this world event. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.travelerGroupWorldEventWeight").defineInRange("travelerGroupWorldEventWeight", 6, 0, Integer.MAX_VALUE);
        ENABLE_ARMED_TRAVELER_GROUP_WORLD_EVENT = BUILDER.comment("Enables or disables this world event.")
                .translation("villagerpatrols.config.enableArmedTravelerGroupWorldEvent").define("enableArmedTravelerGroupWorldEvent", true);
        ARMED_TRAVELER_GROUP_WORLD_EVENT_WEIGHT = BUILDER.comment("Selection weight for this world event. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.armedTravelerGroupWorldEventWeight").defineInRange("armedTravelerGroupWorldEventWeight", 6, 0, Integer.MAX_VALUE);
        ENABLE_TRAVELER_FAMILY_WORLD_EVENT = BUILDER.comment("Enables or disables this world event.")
                .translation("villagerpatrols.config.enableTravelerFamilyWorldEvent").define("enableTravelerFamilyWorldEvent", true);
        TRAVELER_FAMILY_WORLD_EVENT_WEIGHT = BUILDER.comment("Selection weight for this world event. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.travelerFamilyWorldEventWeight").defineInRange("travelerFamilyWorldEventWeight", 8, 0, Integer.MAX_VALUE);
        ENABLE_LONE_DESERT_TRAVELER_WORLD_EVENT = BUILDER.comment("Enables or disables this world event.")
                .translation("villagerpatrols.config.enableLoneDesertTravelerWorldEvent").define("enableLoneDesertTravelerWorldEvent", true);
        LONE_DESERT_TRAVELER_WORLD_EVENT_WEIGHT = BUILDER.comment("Selection weight for this world event. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.loneDesertTravelerWorldEventWeight").defineInRange("loneDesertTravelerWorldEventWeight", 5, 0, Integer.MAX_VALUE);
        ENABLE_LONE_ICE_TRAVELER_WORLD_EVENT = BUILDER.comment("Enables or disables this world event.")
                .translation("villagerpatrols.config.enableLoneIceTravelerWorldEvent").define("enableLoneIceTravelerWorldEvent", true);
        LONE_ICE_TRAVELER_WORLD_EVENT_WEIGHT = BUILDER.comment("Selection weight for this world event. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.loneIceTravelerWorldEventWeight").defineInRange("loneIceTravelerWorldEventWeight", 5, 0, Integer.MAX_VALUE);
        ENABLE_MOUNTED_VILLAGER_WORLD_EVENT = BUILDER.comment("Enables or disables this world event.")
                .translation("villagerpatrols.config.enableMountedVillagerWorldEvent").define("enableMountedVillagerWorldEvent", true);
        MOUNTED_VILLAGER_WORLD_EVENT_WEIGHT = BUILDER.comment("Selection weight for this world event. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.mountedVillagerWorldEventWeight").defineInRange("mountedVillagerWorldEventWeight", 8, 0, Integer.MAX_VALUE);
        ENABLE_MOUNTED_KNIGHT_WORLD_EVENT = BUILDER.comment("Enables or disables this world event.")
                .translation("villagerpatrols.config.enableMountedKnightWorldEvent").define("enableMountedKnightWorldEvent", true);
        MOUNTED_KNIGHT_WORLD_EVENT_WEIGHT = BUILDER.comment("Selection weight for this world event. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.mountedKnightWorldEventWeight").defineInRange("mountedKnightWorldEventWeight", 8, 0, Integer.MAX_VALUE);
        ENABLE_MOUNTED_EVIL_KNIGHT_WORLD_EVENT = BUILDER.comment("Enables or disables this world event.")
                .translation("villagerpatrols.config.enableMountedEvilKnightWorldEvent").define("enableMountedEvilKnightWorldEvent", true);
        MOUNTED_EVIL_KNIGHT_WORLD_EVENT_WEIGHT = BUILDER.comment("Selection weight for this world event. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.mountedEvilKnightWorldEventWeight").defineInRange("mountedEvilKnightWorldEventWeight", 8, 0, Integer.MAX_VALUE);
        ENABLE_MOUNTED_ILLAGER_WORLD_EVENT = BUILDER.comment("Enables or disables this world event.")
                .translation("villagerpatrols.config.enableMountedIllagerWorldEvent").define("enableMountedIllagerWorldEvent", true);
        // The mounted illager event defaults to weight 4, and the ravager variant just below
        // defaults to 2. Along with the human witch event, these are the lowest event defaults in
        // this section.
        MOUNTED_ILLAGER_WORLD_EVENT_WEIGHT = BUILDER.comment("Selection weight for this world event. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.mountedIllagerWorldEventWeight").defineInRange("mountedIllagerWorldEventWeight", 4, 0, Integer.MAX_VALUE);
        ENABLE_MOUNTED_RAVAGER_ILLAGER_WORLD_EVENT = BUILDER.comment("Enables or disables this world event.")
                .translation("villagerpatrols.config.enableMountedRavagerIllagerWorldEvent").define("enableMountedRavagerIllagerWorldEvent", true);
        MOUNTED_RAVAGER_ILLAGER_WORLD_EVENT_WEIGHT = BUILDER.comment("Selection weight for this world event. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.mountedRavagerIllagerWorldEventWeight").defineInRange("mountedRavagerIllagerWorldEventWeight", 2, 0, Integer.MAX_VALUE);
        ENABLE_MOUNTED_CAMEL_VILLAGER_WORLD_EVENT = BUILDER.comment("Enables or disables this world event.")
                .translation("villagerpatrols.config.enableMountedCamelVillagerWorldEvent").define("enableMountedCamelVillagerWorldEvent", true);
        MOUNTED_CAMEL_VILLAGER_WORLD_EVENT_WEIGHT = BUILDER.comment("Selection weight for this world event. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.mountedCamelVillagerWorldEventWeight").defineInRange("mountedCamelVillagerWorldEventWeight", 8, 0, Integer.MAX_VALUE);
        ENABLE_CAMPING_VILLAGERS_WORLD_EVENT = BUILDER.comment("Enables or disables this world event.")
                .translation("villagerpatrols.config.enableCampingVillagersWorldEvent").define("enableCampingVillagersWorldEvent", true);
        CAMPING_VILLAGERS_WORLD_EVENT_WEIGHT = BUILDER.comment("Selection weight for this world event. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.campingVillagersWorldEventWeight").defineInRange("campingVillagersWorldEventWeight", 8, 0, Integer.MAX_VALUE);
        ENABLE_BARD_WORLD_EVENT = BUILDER.comment("Enables or disables this world event.")
                .translation("villagerpatrols.config.enableBardWorldEvent").define("enableBardWorldEvent", true);
        BARD_WORLD_EVENT_WEIGHT = BUILDER.comment("Selection weight for this world event. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.bardWorldEventWeight").defineInRange("bardWorldEventWeight", 4, 0, Integer.MAX_VALUE);
        ENABLE_FISHING_VILLAGER_WORLD_EVENT = BUILDER.comment("Enables or disables this world event.")
                .translation("villagerpatrols.config.enableFishingVillagerWorldEvent").define("enableFishingVillagerWorldEvent", true);
        FISHING_VILLAGER_WORLD_EVENT_WEIGHT = BUILDER.comment("Selection weight for this world event. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.fishingVillagerWorldEventWeight").defineInRange("fishingVillagerWorldEventWeight", 6, 0, Integer.MAX_VALUE);
        ENABLE_VILLAGER_MINER_WORLD_EVENT = BUILDER.comment("Enables or disables this world event.")
                .translation("villagerpatrols.config.enableVillagerMinerWorldEvent").define("enableVillagerMinerWorldEvent", true);
        VILLAGER_MINER_WORLD_EVENT_WEIGHT = BUILDER.comment("Selection weight for this world event. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.villagerMinerWorldEventWeight").defineInRange("villagerMinerWorldEventWeight", 4, 0, Integer.MAX_VALUE);
        ENABLE_SHEPHERD_MOVING_ANIMALS_WORLD_EVENT = BUILDER.comment("Enables or disables this world event.")
                .translation("villagerpatrols.config.enableShepherdMovingAnimalsWorldEvent").define("enableShepherdMovingAnimalsWorldEvent", true);
        SHEPHERD_MOVING_ANIMALS_WORLD_EVENT_WEIGHT = BUILDER.comment("Selection weight for this world event. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.shepherdMovingAnimalsWorldEventWeight").defineInRange("shepherdMovingAnimalsWorldEventWeight", 7, 0, Integer.MAX_VALUE);
        ENABLE_SHEPHERD_DONKEY_TRAVELER_WORLD_EVENT = BUILDER.comment("Enables or disables this world event.")
                .translation("villagerpatrols.config.enableShepherdDonkeyTravelerWorldEvent").define("enableShepherdDonkeyTravelerWorldEvent", true);
        SHEPHERD_DONKEY_TRAVELER_WORLD_EVENT_WEIGHT = BUILDER.comment("Selection weight for this world event. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.shepherdDonkeyTravelerWorldEventWeight").defineInRange("shepherdDonkeyTravelerWorldEventWeight", 4, 0, Integer.MAX_VALUE);
        ENABLE_DESERT_CAMEL_TRAVELER_WORLD_EVENT = BUILDER.comment("Enables or disables this world event.")
                .translation("villagerpatrols.config.enableDesertCamelTravelerWorldEvent").define("enableDesertCamelTravelerWorldEvent", true);
        DESERT_CAMEL_TRAVELER_WORLD_EVENT_WEIGHT = BUILDER.comment("Selection weight for this world event. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.desertCamelTravelerWorldEventWeight").defineInRange("desertCamelTravelerWorldEventWeight", 4, 0, Integer.MAX_VALUE);
        ENABLE_HEALER_WORLD_EVENT = BUILDER.comment("Enables or disables this world event.")
                .translation("villagerpatrols.config.enableHealerWorldEvent").define("enableHealerWorldEvent", true);
        HEALER_WORLD_EVENT_WEIGHT = BUILDER.comment("Selection weight for this world event. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.healerWorldEventWeight").defineInRange("healerWorldEventWeight", 4, 0, Integer.MAX_VALUE);
        ENABLE_WANDERING_TRADER_MEETING_WORLD_EVENT = BUILDER.comment("Enables or disables this world event.")
                .translation("villagerpatrols.config.enableWanderingTraderMeetingWorldEvent").define("enableWanderingTraderMeetingWorldEvent", true);
        WANDERING_TRADER_MEETING_WORLD_EVENT_WEIGHT = BUILDER.comment("Selection weight for this world event. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.wanderingTraderMeetingWorldEventWeight").defineInRange("wanderingTraderMeetingWorldEventWeight", 3, 0, Integer.MAX_VALUE);
        ENABLE_EVIL_KNIGHT_PRISONERS_WORLD_EVENT = BUILDER.comment("Enables or disables this world event.")
                .translation("villagerpatrols.config.enableEvilKnightPrisonersWorldEvent").define("enableEvilKnightPrisonersWorldEvent", true);
        EVIL_KNIGHT_PRISONERS_WORLD_EVENT_WEIGHT = BUILDER.comment("Selection weight for this world event. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.evilKnightPrisonersWorldEventWeight").defineInRange("evilKnightPrisonersWorldEventWeight", 5, 0, Integer.MAX_VALUE);
        ENABLE_HUMAN_WITCH_WORLD_EVENT = BUILDER.comment("Enables or disables this world event.")
                .translation("villagerpatrols.config.enableHumanWitchWorldEvent").define("enableHumanWitchWorldEvent", true);
        HUMAN_WITCH_WORLD_EVENT_WEIGHT = BUILDER.comment("Selection weight for this world event. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.humanWitchWorldEventWeight").defineInRange("humanWitchWorldEventWeight", 2, 0, Integer.MAX_VALUE);
        ENABLE_ZOMBIE_HORDE_WORLD_EVENT = BUILDER.comment("Enables or disables this world event.")
                .translation("villagerpatrols.config.enableZombieHordeWorldEvent").define("enableZombieHordeWorldEvent", true);
        ZOMBIE_HORDE_WORLD_EVENT_WEIGHT = BUILDER.comment("Selection weight for this world event. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.zombieHordeWorldEventWeight").defineInRange("zombieHordeWorldEventWeight", 5, 0, Integer.MAX_VALUE);
        // Closes Events. Without this pop, the Skirmishes push below would create a subsection
        // under Events instead of a sibling section.
        BUILDER.pop();

        // Opens the Skirmishes section with its own translation key. It has the same structure as
        // Events: a master flag, distance and timing pairs, then one flag and weight pair per
        // skirmish.
        BUILDER.translation("villagerpatrols.config.category.skirmishes").push("Skirmishes");
        ENABLE_SKIRMISHES = BUILDER.comment("Enables random battle encounters between groups.")
                .translation("villagerpatrols.config.enableSkirmishes")
                .define("enableSkirmishes", true);
        // Default 25 blocks with a floor of 8. The matching max entry has a floor of 25, so with
        // both at their floors the placement band runs from 8 to 25 blocks.
        SKIRMISH_MIN_PLAYER_DISTANCE = BUILDER
                .comment("Minimum distance from the player where skirmishes can appear.")
                .translation("villagerpatrols.config.skirmishMinPlayerDistance")
                .defineInRange("skirmishMinPlayerDistance", 25, 8, Integer.MAX_VALUE);
        // Default 45, floor 25. If the min is raised to 30 and this is left at its floor of 25,
        // skirmishMaxPlayerDistance returns 30, collapsing the band to a single distance.
        SKIRMISH_MAX_PLAYER_DISTANCE = BUILDER
                .comment("Maximum distance from the player where skirmishes can appear.")
                .translation("villagerpatrols.config.skirmishMaxPlayerDistance")
                .defineInRange("skirmishMaxPlayerDistance", 45, 25, Integer.MAX_VALUE);
        // Default 3600 to 6000 ticks, which is 180 to 300 seconds, before retrying a failed
        // skirmish. That is longer than the world event retry gap of 2500 to 3600 ticks.
        SKIRMISH_ATTEMPT_DELAY_MIN_TICKS = BUILDER
                .comment("Minimum delay in ticks before trying to spawn another skirmish after a failed attempt.")
                .translation("villagerpatrols.config.skirmishAttemptDelayMinTicks")
                .defineInRange("skirmishAttemptDelayMinTicks", 3600, 100, Integer.MAX_VALUE);
        SKIRMISH_ATTEMPT_DELAY_MAX_TICKS = BUILDER
                .comment("Maximum delay in ticks before trying to spawn another skirmish after a failed attempt.")
                .translation("villagerpatrols.config.skirmishAttemptDelayMaxTicks")
                .defineInRange("skirmishAttemptDelayMaxTicks", 6000, 100, Integer.MAX_VALUE);
        // Default 10000 to 12000 ticks after a successful skirmish, which is 500 to 600 seconds,
        // roughly double the world event cooldown.
        SKIRMISH_SUCCESS_COOLDOWN_MIN_TICKS = BUILDER
                .comment("Minimum cooldown in ticks after a skirmish successfully spawns.")
                .translation("villagerpatrols.config.skirmishSuccessCooldownMinTicks")
                .defineInRange("skirmishSuccessCooldownMinTicks", 10000, 100, Integer.MAX_VALUE);
        SKIRMISH_SUCCESS_COOLDOWN_MAX_TICKS = BUILDER
                .comment("Maximum cooldown in ticks after a skirmish successfully spawns.")
                .translation("villagerpatrols.config.skirmishSuccessCooldownMaxTicks")
                .defineInRange("skirmishSuccessCooldownMaxTicks", 12000, 100, Integer.MAX_VALUE);

        // Each skirmish kind repeats the flag and weight pattern used for world events, with a
        // flag defaulting to true and a weight floored at 0.
        ENABLE_KNIGHT_ILLAGER_SKIRMISH = BUILDER.comment("Enables or disables this skirmish.")
                .translation("villagerpatrols.config.enableKnightIllagerSkirmish").define("enableKnightIllagerSkirmish", true);
        KNIGHT_ILLAGER_SKIRMISH_WEIGHT = BUILDER.comment("Selection weight for this skirmish. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.knightIllagerSkirmishWeight").defineInRange("knightIllagerSkirmishWeight", 8, 0, Integer.MAX_VALUE);
        ENABLE_KNIGHT_EVIL_KNIGHT_SKIRMISH = BUILDER.comment("Enables or disables this skirmish.")
                .translation("villagerpatrols.config.enableKnightEvilKnightSkirmish").define("enableKnightEvilKnightSkirmish", true);
        // Default weight 15. It ties with the villager-zombie weight as the highest skirmish
        // default; the others range from 4 to 12.
        KNIGHT_EVIL_KNIGHT_SKIRMISH_WEIGHT = BUILDER.comment("Selection weight for this skirmish. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.knightEvilKnightSkirmishWeight").defineInRange("knightEvilKnightSkirmishWeight", 15, 0, Integer.MAX_VALUE);
        ENABLE_KNIGHT_ZOMBIE_SKIRMISH = BUILDER.comment("Enables or disables this skirmish.")
                .translation("villagerpatrols.config.enableKnightZombieSkirmish").define("enableKnightZombieSkirmish", true);
        KNIGHT_ZOMBIE_SKIRMISH_WEIGHT = BUILDER.comment("Selection weight for this skirmish. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.knightZombieSkirmishWeight").defineInRange("knightZombieSkirmishWeight", 12, 0, Integer.MAX_VALUE);
        ENABLE_VILLAGER_ILLAGER_SKIRMISH = BUILDER.comment("Enables or disables this skirmish.")
                .translation("villagerpatrols.config.enableVillagerIllagerSkirmish").define("enableVillagerIllagerSkirmish", true);
        VILLAGER_ILLAGER_SKIRMISH_WEIGHT = BUILDER.comment("Selection weight for this skirmish. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.villagerIllagerSkirmishWeight").defineInRange("villagerIllagerSkirmishWeight", 8, 0, Integer.MAX_VALUE);
        ENABLE_VILLAGER_ZOMBIE_SKIRMISH = BUILDER.comment("Enables or disables this skirmish.")
                .translation("villagerpatrols.config.enableVillagerZombieSkirmish").define("enableVillagerZombieSkirmish", true);
        VILLAGER_ZOMBIE_SKIRMISH_WEIGHT = BUILDER.comment("Selection weight for this skirmish. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.villagerZombieSkirmishWeight").defineInRange("villagerZombieSkirmishWeight", 15, 0, Integer.MAX_VALUE);
        ENABLE_VILLAGER_SPIDER_SKIRMISH = BUILDER.comment("Enables or disables this skirmish.")
                .translation("villagerpatrols.config.enableVillagerSpiderSkirmish").define("enableVillagerSpiderSkirmish", true);
        VILLAGER_SPIDER_SKIRMISH_WEIGHT = BUILDER.comment("Selection weight for this skirmish. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.villagerSpiderSkirmishWeight").defineInRange("villagerSpiderSkirmishWeight", 8, 0, Integer.MAX_VALUE);
        ENABLE_KNIGHT_ORC_SKIRMISH = BUILDER.comment("Enables or disables this skirmish.")
                .translation("villagerpatrols.config.enableKnightOrcSkirmish").define("enableKnightOrcSkirmish", true);
        KNIGHT_ORC_SKIRMISH_WEIGHT = BUILDER.comment("Selection weight for this skirmish. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.knightOrcSkirmishWeight").defineInRange("knightOrcSkirmishWeight", 10, 0, Integer.MAX_VALUE);
        ENABLE_ELF_ORC_SKIRMISH = BUILDER.comment("Enables or disables this skirmish.")
                .translation("villagerpatrols.config.enableElfOrcSkirmish").define("enableElfOrcSkirmish", true);
        ELF_ORC_SKIRMISH_WEIGHT = BUILDER.comment("Selection weight for this skirmish. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.elfOrcSkirmishWeight").defineInRange("elfOrcSkirmishWeight", 8, 0, Integer.MAX_VALUE);
        ENABLE_DWARF_ORC_SKIRMISH = BUILDER.comment("Enables or disables this skirmish.")
                .translation("villagerpatrols.config.enableDwarfOrcSkirmish").define("enableDwarfOrcSkirmish", true);
        DWARF_ORC_SKIRMISH_WEIGHT = BUILDER.comment("Selection weight for this skirmish. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.dwarfOrcSkirmishWeight").defineInRange("dwarfOrcSkirmishWeight", 8, 0, Integer.MAX_VALUE);
        ENABLE_EVIL_KNIGHT_ORC_SKIRMISH = BUILDER.comment("Enables or disables this skirmish.")
                .translation("villagerpatrols.config.enableEvilKnightOrcSkirmish").define("enableEvilKnightOrcSkirmish", true);
        EVIL_KNIGHT_ORC_SKIRMISH_WEIGHT = BUILDER.comment("Selection weight for this skirmish. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.evilKnightOrcSkirmishWeight").defineInRange("evilKnightOrcSkirmishWeight", 10, 0, Integer.MAX_VALUE);
        ENABLE_KNIGHT_BANDIT_SKIRMISH = BUILDER.comment("Enables or disables this skirmish.")
                .translation("villagerpatrols.config.enableKnightBanditSkirmish").define("enableKnightBanditSkirmish", true);
        KNIGHT_BANDIT_SKIRMISH_WEIGHT = BUILDER.comment("Selection weight for this skirmish. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.knightBanditSkirmishWeight").defineInRange("knightBanditSkirmishWeight", 8, 0, Integer.MAX_VALUE);
        ENABLE_VILLAGER_BANDIT_SKIRMISH = BUILDER.comment("Enables or disables this skirmish.")
                .translation("villagerpatrols.config.enableVillagerBanditSkirmish").define("enableVillagerBanditSkirmish", true);
        VILLAGER_BANDIT_SKIRMISH_WEIGHT = BUILDER.comment("Selection weight for this skirmish. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.villagerBanditSkirmishWeight").defineInRange("villagerBanditSkirmishWeight", 6, 0, Integer.MAX_VALUE);
        ENABLE_EVIL_KNIGHT_ELF_SKIRMISH = BUILDER.comment("Enables or disables this skirmish.")
                .translation("villagerpatrols.config.enableEvilKnightElfSkirmish").define("enableEvilKnightElfSkirmish", true);
        EVIL_KNIGHT_ELF_SKIRMISH_WEIGHT = BUILDER.comment("Selection weight for this skirmish. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.evilKnightElfSkirmishWeight").defineInRange("evilKnightElfSkirmishWeight", 8, 0, Integer.MAX_VALUE);
        ENABLE_EVIL_KNIGHT_DWARF_SKIRMISH = BUILDER.comment("Enables or disables this skirmish.")
                .translation("villagerpatrols.config.enableEvilKnightDwarfSkirmish").define("enableEvilKnightDwarfSkirmish", true);
        EVIL_KNIGHT_DWARF_SKIRMISH_WEIGHT = BUILDER.comment("Selection weight for this skirmish. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.evilKnightDwarfSkirmishWeight").defineInRange("evilKnightDwarfSkirmishWeight", 8, 0, Integer.MAX_VALUE);
        // The description text differs from its neighbours, but the shape is the same: the flag
        // and weight are matched in the switches by the id wizard_evil_wizard_skirmish.
        ENABLE_WIZARD_EVIL_WIZARD_SKIRMISH = BUILDER.comment("Enables or disables Wizards vs Evil Wizards skirmishes.")
                .translation("villagerpatrols.config.enableWizardEvilWizardSkirmish").define("enableWizardEvilWizardSkirmish", true);
        WIZARD_EVIL_WIZARD_SKIRMISH_WEIGHT = BUILDER.comment("Selection weight for Wizards vs Evil Wizards skirmishes. Higher values make them more likely to be selected. Set to 0 to disable them.")
                .translation("villagerpatrols.config.wizardEvilWizardSkirmishWeight").defineInRange("wizardEvilWizardSkirmishWeight", 4, 0, Integer.MAX_VALUE);
        ENABLE_VILLAGER_ORC_SKIRMISH = BUILDER.comment("Enables or disables this skirmish.")
                .translation("villagerpatrols.config.enableVillagerOrcSkirmish").define("enableVillagerOrcSkirmish", true);
        VILLAGER_ORC_SKIRMISH_WEIGHT = BUILDER.comment("Selection weight for this skirmish. Higher values make it more likely to be selected. Set to 0 to disable it.")
                .translation("villagerpatrols.config.villagerOrcSkirmishWeight").defineInRange("villagerOrcSkirmishWeight", 6, 0, Integer.MAX_VALUE);
        // Closes Skirmishes so that Spawns opens as a sibling section.
        BUILDER.pop();

        // Opens the Spawns section. It holds the global natural spawn gate, the per-type pairs,
        // the two illager variant flags and the village guard flag.
        BUILDER.translation("villagerpatrols.config.category.spawns").push("Spawns");
        // Defaults to true. When false, the two natural spawn accessors short-circuit before any
        // per-type entry is read.
        ENABLE_NATURAL_SPAWNS = BUILDER.comment("Enables natural spawns added by this mod where supported.")
                .translation("villagerpatrols.config.enableNaturalSpawns").define("enableNaturalSpawns", true);
        // Per-type pattern: a flag and a weight floored at 0. isNaturalSpawnEnabled needs both the
        // flag set and the weight above 0, so either one disables that type on its own.
        ENABLE_KNIGHT_NATURAL_SPAWNS = BUILDER.comment("Enables or disables natural spawning for knight.")
                .translation("villagerpatrols.config.enableKnightNaturalSpawns").define("enableKnightNaturalSpawns", true);
        KNIGHT_NATURAL_SPAWN_WEIGHT = BUILDER.comment("Spawn weight for knight. Higher values make it more common. Set to 0 to disable it where supported.")
                .translation("villagerpatrols.config.knightNaturalSpawnWeight").defineInRange("knightNaturalSpawnWeight", 4, 0, Integer.MAX_VALUE);
        ENABLE_EVIL_KNIGHT_NATURAL_SPAWNS = BUILDER.comment("Enables or disables natural spawning for evil knight.")
                .translation("villagerpatrols.config.enableEvilKnightNaturalSpawns").define("enableEvilKnightNaturalSpawns", true);
        EVIL_KNIGHT_NATURAL_SPAWN_WEIGHT = BUILDER.comment("Spawn weight for evil knight. Higher values make it more common. Set to 0 to disable it where supported.")
                .translation("villagerpatrols.config.evilKnightNaturalSpawnWeight").defineInRange("evilKnightNaturalSpawnWeight", 4, 0, Integer.MAX_VALUE);
        ENABLE_ORC_NATURAL_SPAWNS = BUILDER.comment("Enables or disables natural spawning for orc.")
                .translation("villagerpatrols.config.enableOrcNaturalSpawns").define("enableOrcNaturalSpawns", true);
        ORC_NATURAL_SPAWN_WEIGHT = BUILDER.comment("Spawn weight for orc. Higher values make it more common. Set to 0 to disable it where supported.")
                .translation("villagerpatrols.config.orcNaturalSpawnWeight").defineInRange("orcNaturalSpawnWeight", 5, 0, Integer.MAX_VALUE);
        ENABLE_HUMAN_PILLAGER_NATURAL_SPAWNS = BUILDER.comment("Enables or disables natural spawning for human pillager.")
                .translation("villagerpatrols.config.enableHumanPillagerNaturalSpawns").define("enableHumanPillagerNaturalSpawns", true);
        HUMAN_PILLAGER_NATURAL_SPAWN_WEIGHT = BUILDER.comment("Spawn weight for human pillager. Higher values make it more common. Set to 0 to disable it where supported.")
                .translation("villagerpatrols.config.humanPillagerNaturalSpawnWeight").defineInRange("humanPillagerNaturalSpawnWeight", 4, 0, Integer.MAX_VALUE);
        // These two flags sit between the pillager and witch pairs but are not wired into either
        // natural spawn accessor. They only take effect where other code reads them.
        ENABLE_ILLAGER_SWORDSMAN_VARIANTS = BUILDER.comment("Allows Illager Swordsmen to replace some Human Pillagers in natural illager patrols and illager skirmishes.")
                .translation("villagerpatrols.config.enableIllagerSwordsmanVariants").define("enableIllagerSwordsmanVariants", true);
        ENABLE_ILLAGER_ARCHER_VARIANTS = BUILDER.comment("Allows Illager Archers to replace some Human Pillagers in natural illager patrols and illager skirmishes.")
                .translation("villagerpatrols.config.enableIllagerArcherVariants").define("enableIllagerArcherVariants", true);
        ENABLE_HUMAN_WITCH_NATURAL_SPAWNS = BUILDER.comment("Enables or disables natural spawning for human witch.")
                .translation("villagerpatrols.config.enableHumanWitchNaturalSpawns").define("enableHumanWitchNaturalSpawns", true);
        HUMAN_WITCH_NATURAL_SPAWN_WEIGHT = BUILDER.comment("Spawn weight for human witch. Higher values make it more common. Set to 0 to disable it where supported.")
                .translation("villagerpatrols.config.humanWitchNaturalSpawnWeight").defineInRange("humanWitchNaturalSpawnWeight", 15, 0, Integer.MAX_VALUE);
        ENABLE_ELF_NATURAL_SPAWNS = BUILDER.comment("Enables or disables natural spawning for elves.")
                .translation("villagerpatrols.config.enableElfNaturalSpawns").define("enableElfNaturalSpawns", true);
        ELF_NATURAL_SPAWN_WEIGHT = BUILDER.comment("Spawn weight for elves. Higher values make them more common. Set to 0 to disable them where supported.")
                .translation("villagerpatrols.config.elfNaturalSpawnWeight").defineInRange("elfNaturalSpawnWeight", 5, 0, Integer.MAX_VALUE);
        ENABLE_DWARF_NATURAL_SPAWNS = BUILDER.comment("Enables or disables natural spawning for dwarves.")
                .translation("villagerpatrols.config.enableDwarfNaturalSpawns").define("enableDwarfNaturalSpawns", true);
        DWARF_NATURAL_SPAWN_WEIGHT = BUILDER.comment("Spawn weight for dwarves. Higher values make them more common. Set to 0 to disable them where supported.")
                .translation("villagerpatrols.config.dwarfNaturalSpawnWeight").defineInRange("dwarfNaturalSpawnWeight", 5, 0, Integer.MAX_VALUE);
        ENABLE_BANDIT_NATURAL_SPAWNS = BUILDER.comment("Enables or disables natural spawning for bandits.")
                .translation("villagerpatrols.config.enableBanditNaturalSpawns").define("enableBanditNaturalSpawns", true);
        BANDIT_NATURAL_SPAWN_WEIGHT = BUILDER.comment("Spawn weight for bandits. Higher values make them more common. Set to 0 to disable them where supported.")
                .translation("villagerpatrols.config.banditNaturalSpawnWeight").defineInRange("banditNaturalSpawnWeight", 3, 0, Integer.MAX_VALUE);
        ENABLE_EVIL_WIZARD_NATURAL_SPAWNS = BUILDER.comment("Enables or disables natural spawning for evil wizards.")
                .translation("villagerpatrols.config.enableEvilWizardNaturalSpawns").define("enableEvilWizardNaturalSpawns", true);
        EVIL_WIZARD_NATURAL_SPAWN_WEIGHT = BUILDER.comment("Spawn weight for evil wizards. Higher values make them more common. Set to 0 to disable them where supported.")
                .translation("villagerpatrols.config.evilWizardNaturalSpawnWeight").defineInRange("evilWizardNaturalSpawnWeight", 20, 0, Integer.MAX_VALUE);
        ENABLE_WIZARD_NATURAL_SPAWNS = BUILDER.comment("Enables or disables natural spawning for wizards.")
                .translation("villagerpatrols.config.enableWizardNaturalSpawns").define("enableWizardNaturalSpawns", true);
        WIZARD_NATURAL_SPAWN_WEIGHT = BUILDER.comment("Spawn weight for wizards. Higher values make them more common. Set to 0 to disable them where supported.")
                .translation("villagerpatrols.config.wizardNaturalSpawnWeight").defineInRange("wizardNaturalSpawnWeight", 20, 0, Integer.MAX_VALUE);
        ENABLE_VAMPIRE_NATURAL_SPAWNS = BUILDER.comment("Enables or disables natural spawning for vampires.")
                .translation("villagerpatrols.config.enableVampireNaturalSpawns").define("enableVampireNaturalSpawns", true);
        VAMPIRE_NATURAL_SPAWN_WEIGHT = BUILDER.comment("Spawn weight for vampires. Higher values make them more common. Set to 0 to disable them where supported.")
                .translation("villagerpatrols.config.vampireNaturalSpawnWeight").defineInRange("vampireNaturalSpawnWeight", 30, 0, Integer.MAX_VALUE);
        ENABLE_SHADOW_NATURAL_SPAWNS = BUILDER.comment("Enables or disables natural spawning for shadow.")
                .translation("villagerpatrols.config.enableShadowNaturalSpawns").define("enableShadowNaturalSpawns", true);
        // The shadow weight defaults to 100, the largest default in this section, while the
        // vampire weight defaults to 30. Weights are only compared against 0 in this class, so how
        // they relate to each other depends on the code that spawns.
        SHADOW_NATURAL_SPAWN_WEIGHT = BUILDER.comment("Spawn weight for shadow. Higher values make them more common. Set to 0 to disable them where supported.")
                .translation("villagerpatrols.config.shadowNaturalSpawnWeight").defineInRange("shadowNaturalSpawnWeight", 100, 0, Integer.MAX_VALUE);
        ENABLE_SHADOW_RIDER_NATURAL_SPAWNS = BUILDER.comment("Enables or disables natural spawning for shadow rider.")
                .translation("villagerpatrols.config.enableShadowRiderNaturalSpawns").define("enableShadowRiderNaturalSpawns", true);
        SHADOW_RIDER_NATURAL_SPAWN_WEIGHT = BUILDER.comment("Spawn weight for shadow rider. Higher values make them more common. Set to 0 to disable them where supported.")
                .translation("villagerpatrols.config.shadowRiderNaturalSpawnWeight").defineInRange("shadowRiderNaturalSpawnWeight", 10, 0, Integer.MAX_VALUE);
        // Placed inside Spawns before the pop, so its key path sits under that section even though
        // it has no natural spawn weight.
        ENABLE_VILLAGE_GUARDS = BUILDER
                .comment("Enables village guards near village bells.")
                .translation("villagerpatrols.config.enableVillageGuards")
                .define("enableVillageGuards", true);
        // Closes Spawns before the Wards section opens.
        BUILDER.pop();

        // Opens the Wards section. It also holds the two initial delay settings, which are defined
        // here rather than with events or spawns.
        BUILDER.translation("villagerpatrols.config.category.wards").push("Wards");
        ENABLE_WARD_BANNERS = BUILDER
                .comment("Enables ward banners that block Villager Patrols spawn content nearby.")
                .translation("villagerpatrols.config.enableWardBanners")
                .define("enableWardBanners", true);
        // Default 2 minutes, which initialSpawnDelayTicks turns into 2400 ticks. A value of 0
        // gives 0 ticks, which the entry text describes as turning the delay off.
        INITIAL_SPAWN_DELAY_MINUTES = BUILDER
                .comment("Initial delay in minutes before this mod allows natural and chunk generation spawn placement checks. Set to 0 to disable.")
                .translation("villagerpatrols.config.initialSpawnDelayMinutes")
                .defineInRange("initialSpawnDelayMinutes", 2, 0, Integer.MAX_VALUE);
        // Default 2 minutes, or 2400 ticks through initialWorldEventAndSkirmishDelayTicks. This
        // delay is kept apart from the spawn delay so the two can be tuned separately.
        INITIAL_WORLD_EVENT_AND_SKIRMISH_DELAY_MINUTES = BUILDER
                .comment("Initial delay in minutes before this mod allows world events and skirmishes. Set to 0 to disable.")
                .translation("villagerpatrols.config.initialWorldEventAndSkirmishDelayMinutes")
                .defineInRange("initialWorldEventAndSkirmishDelayMinutes", 2, 0, Integer.MAX_VALUE);
        // Default 96 blocks, floor 0. wardBannerRadius passes this value through, clamping it at
        // 0.
        WARD_BANNER_RADIUS = BUILDER
                .comment("Radius in blocks where the total ward banner blocks Villager Patrols spawn content.")
                .translation("villagerpatrols.config.wardBannerRadius")
                .defineInRange("wardBannerRadius", 96, 0, Integer.MAX_VALUE);
        // This last pop must come before build, so that every section is closed when the spec is
        // built from the builder.
        BUILDER.pop();
        SPEC = BUILDER.build();
    }

    /**
     * Private so the class is used only through its static members.
     */
    private Config() {
    }

    /**
     * Plain read. The spec already keeps the value at 8 or above.
     */
    public static int worldEventMinPlayerDistance() {
        return WORLD_EVENT_MIN_PLAYER_DISTANCE.get();
    }

    /**
     * Returns the larger of the stored max and the min, so callers always get a range where max is
     * at least min. Example: min 16 and max 35 give 35; min 40 and max 35 give 40, so placement
     * uses 40 alone.
     */
    public static int worldEventMaxPlayerDistance() {
        return Math.max(WORLD_EVENT_MAX_PLAYER_DISTANCE.get(), worldEventMinPlayerDistance());
    }

    /**
     * Plain read. The spec keeps the value at 100 ticks or more.
     */
    public static int worldEventAttemptDelayMinTicks() {
        return WORLD_EVENT_ATTEMPT_DELAY_MIN_TICKS.get();
    }

    /**
     * Raises the max to the min when they are inverted. Example: min 4000 and max 3600 give 4000,
     * so every retry waits exactly 4000 ticks instead of the range being empty.
     */
    public static int worldEventAttemptDelayMaxTicks() {
        return Math.max(WORLD_EVENT_ATTEMPT_DELAY_MAX_TICKS.get(), worldEventAttemptDelayMinTicks());
    }

    /**
     * Plain read of the success cooldown lower bound, 100 ticks or more.
     */
    public static int worldEventSuccessCooldownMinTicks() {
        return WORLD_EVENT_SUCCESS_COOLDOWN_MIN_TICKS.get();
    }

    /**
     * The same lift as the other max accessors. With the defaults 5200 and 6000 it returns 6000;
     * with min 7000 and max 6000 it returns 7000.
     */
    public static int worldEventSuccessCooldownMaxTicks() {
        return Math.max(WORLD_EVENT_SUCCESS_COOLDOWN_MAX_TICKS.get(), worldEventSuccessCooldownMinTicks());
    }

    /**
     * Plain read. The floor is 8 blocks, while the max entry's floor is 25.
     */
    public static int skirmishMinPlayerDistance() {
        return SKIRMISH_MIN_PLAYER_DISTANCE.get();
    }

    /**
     * Example: min 25 and max 45 give 45. If the min is raised to 60 while the max stays 45, this
     * returns 60 and skirmishes are placed at 60 blocks only.
     */
    public static int skirmishMaxPlayerDistance() {
        return Math.max(SKIRMISH_MAX_PLAYER_DISTANCE.get(), skirmishMinPlayerDistance());
    }

    /**
     * Plain read of the skirmish retry lower bound.
     */
    public static int skirmishAttemptDelayMinTicks() {
        return SKIRMISH_ATTEMPT_DELAY_MIN_TICKS.get();
    }

    /**
     * Returns max(stored max, min). Example: the defaults 3600 and 6000 give 6000.
     */
    public static int skirmishAttemptDelayMaxTicks() {
        return Math.max(SKIRMISH_ATTEMPT_DELAY_MAX_TICKS.get(), skirmishAttemptDelayMinTicks());
    }

    /**
     * Plain read of the skirmish cooldown lower bound.
     */
    public static int skirmishSuccessCooldownMinTicks() {
        return SKIRMISH_SUCCESS_COOLDOWN_MIN_TICKS.get();
    }

    /**
     * Lifts the max to the min. Example: min 12500 and max 12000 give 12500.
     */
    public static int skirmishSuccessCooldownMaxTicks() {
        return Math.max(SKIRMISH_SUCCESS_COOLDOWN_MAX_TICKS.get(), skirmishSuccessCooldownMinTicks());
    }

    /**
     * Maps a snake_case id to its flag by exact, case-sensitive match. Any id not listed falls to
     * the default and counts as enabled. A null id makes the String switch throw
     * NullPointerException. The master ENABLE_WORLD_EVENTS flag is not consulted.
     */
    public static boolean isWorldEventEnabled(String groupType) {
        return switch (groupType) {
            case "traveler_group_world_event" -> ENABLE_TRAVELER_GROUP_WORLD_EVENT.get();
            case "armed_traveler_group_world_event" -> ENABLE_ARMED_TRAVELER_GROUP_WORLD_EVENT.get();
            case "traveler_family_world_event" -> ENABLE_TRAVELER_FAMILY_WORLD_EVENT.get();
            case "lone_desert_traveler_world_event" -> ENABLE_LONE_DESERT_TRAVELER_WORLD_EVENT.get();
            case "lone_ice_traveler_world_event" -> ENABLE_LONE_ICE_TRAVELER_WORLD_EVENT.get();
            case "mounted_villager_world_event" -> ENABLE_MOUNTED_VILLAGER_WORLD_EVENT.get();
            case "mounted_knight_world_event" -> ENABLE_MOUNTED_KNIGHT_WORLD_EVENT.get();
            case "mounted_evil_knight_world_event" -> ENABLE_MOUNTED_EVIL_KNIGHT_WORLD_EVENT.get();
            case "mounted_illager_world_event" -> ENABLE_MOUNTED_ILLAGER_WORLD_EVENT.get();
            case "mounted_ravager_illager_world_event" -> ENABLE_MOUNTED_RAVAGER_ILLAGER_WORLD_EVENT.get();
            case "mounted_camel_villager_world_event" -> ENABLE_MOUNTED_CAMEL_VILLAGER_WORLD_EVENT.get();
            case "camping_villagers_world_event" -> ENABLE_CAMPING_VILLAGERS_WORLD_EVENT.get();
            case "bard_world_event" -> ENABLE_BARD_WORLD_EVENT.get();
            case "fishing_villager_world_event" -> ENABLE_FISHING_VILLAGER_WORLD_EVENT.get();
            case "villager_miner_world_event" -> ENABLE_VILLAGER_MINER_WORLD_EVENT.get();
            case "shepherd_moving_animals_world_event" -> ENABLE_SHEPHERD_MOVING_ANIMALS_WORLD_EVENT.get();
            case "shepherd_donkey_traveler_world_event" -> ENABLE_SHEPHERD_DONKEY_TRAVELER_WORLD_EVENT.get();
            case "desert_camel_traveler_world_event" -> ENABLE_DESERT_CAMEL_TRAVELER_WORLD_EVENT.get();
            case "healer_world_event" -> ENABLE_HEALER_WORLD_EVENT.get();
            case "wandering_trader_meeting_world_event" -> ENABLE_WANDERING_TRADER_MEETING_WORLD_EVENT.get();
            case "evil_knight_prisoners_world_event" -> ENABLE_EVIL_KNIGHT_PRISONERS_WORLD_EVENT.get();
            case "human_witch_world_event" -> ENABLE_HUMAN_WITCH_WORLD_EVENT.get();
            case "zombie_horde_world_event" -> ENABLE_ZOMBIE_HORDE_WORLD_EVENT.get();
            default -> true;
        };
    }

    /**
     * Checks the flag first, so a disabled event returns 0 whatever its stored weight. Example:
     * bard_world_event with its flag on returns 4 by default, and with the flag off returns 0. An
     * unknown id passes the enabled check through the default true, then gets weight 0 from this
     * switch's default.
     */
    public static int worldEventWeight(String groupType) {
        if (!isWorldEventEnabled(groupType)) {
            return 0;
        }
        return switch (groupType) {
            case "traveler_group_world_event" -> TRAVELER_GROUP_WORLD_EVENT_WEIGHT.get();
            case "armed_traveler_group_world_event" -> ARMED_TRAVELER_GROUP_WORLD_EVENT_WEIGHT.get();
            case "traveler_family_world_event" -> TRAVELER_FAMILY_WORLD_EVENT_WEIGHT.get();
            case "lone_desert_traveler_world_event" -> LONE_DESERT_TRAVELER_WORLD_EVENT_WEIGHT.get();
            case "lone_ice_traveler_world_event" -> LONE_ICE_TRAVELER_WORLD_EVENT_WEIGHT.get();
            case "mounted_villager_world_event" -> MOUNTED_VILLAGER_WORLD_EVENT_WEIGHT.get();
            case "mounted_knight_world_event" -> MOUNTED_KNIGHT_WORLD_EVENT_WEIGHT.get();
            case "mounted_evil_knight_world_event" -> MOUNTED_EVIL_KNIGHT_WORLD_EVENT_WEIGHT.get();
            case "mounted_illager_world_event" -> MOUNTED_ILLAGER_WORLD_EVENT_WEIGHT.get();
            case "mounted_ravager_illager_world_event" -> MOUNTED_RAVAGER_ILLAGER_WORLD_EVENT_WEIGHT.get();
            case "mounted_camel_villager_world_event" -> MOUNTED_CAMEL_VILLAGER_WORLD_EVENT_WEIGHT.get();
            case "camping_villagers_world_event" -> CAMPING_VILLAGERS_WORLD_EVENT_WEIGHT.get();
            case "bard_world_event" -> BARD_WORLD_EVENT_WEIGHT.get();
            case "fishing_villager_world_event" -> FISHING_VILLAGER_WORLD_EVENT_WEIGHT.get();
            case "villager_miner_world_event" -> VILLAGER_MINER_WORLD_EVENT_WEIGHT.get();
            case "shepherd_moving_animals_world_event" -> SHEPHERD_MOVING_ANIMALS_WORLD_EVENT_WEIGHT.get();
            case "shepherd_donkey_traveler_world_event" -> SHEPHERD_DONKEY_TRAVELER_WORLD_EVENT_WEIGHT.get();
            case "desert_camel_traveler_world_event" -> DESERT_CAMEL_TRAVELER_WORLD_EVENT_WEIGHT.get();
            case "healer_world_event" -> HEALER_WORLD_EVENT_WEIGHT.get();
            case "wandering_trader_meeting_world_event" -> WANDERING_TRADER_MEETING_WORLD_EVENT_WEIGHT.get();
            case "evil_knight_prisoners_world_event" -> EVIL_KNIGHT_PRISONERS_WORLD_EVENT_WEIGHT.get();
            case "human_witch_world_event" -> HUMAN_WITCH_WORLD_EVENT_WEIGHT.get();
            case "zombie_horde_world_event" -> ZOMBIE_HORDE_WORLD_EVENT_WEIGHT.get();
            default -> 0;
        };
    }

    /**
     * Same contract as isWorldEventEnabled, for skirmish ids. Unlisted ids are treated as enabled,
     * lookups are exact-match, and a null id throws.
     */
    public static boolean isSkirmishEnabled(String groupType) {
        return switch (groupType) {
            case "knight_illager_skirmish" -> ENABLE_KNIGHT_ILLAGER_SKIRMISH.get();
            case "knight_evil_knight_skirmish" -> ENABLE_KNIGHT_EVIL_KNIGHT_SKIRMISH.get();
            case "knight_zombie_skirmish" -> ENABLE_KNIGHT_ZOMBIE_SKIRMISH.get();
            case "villager_illager_skirmish" -> ENABLE_VILLAGER_ILLAGER_SKIRMISH.get();
            case "villager_zombie_skirmish" -> ENABLE_VILLAGER_ZOMBIE_SKIRMISH.get();
            case "villager_spider_skirmish" -> ENABLE_VILLAGER_SPIDER_SKIRMISH.get();
            case "knight_orc_skirmish" -> ENABLE_KNIGHT_ORC_SKIRMISH.get();
            case "elf_orc_skirmish" -> ENABLE_ELF_ORC_SKIRMISH.get();
            case "dwarf_orc_skirmish" -> ENABLE_DWARF_ORC_SKIRMISH.get();
            case "evil_knight_orc_skirmish" -> ENABLE_EVIL_KNIGHT_ORC_SKIRMISH.get();
            case "knight_bandit_skirmish" -> ENABLE_KNIGHT_BANDIT_SKIRMISH.get();
            case "villager_bandit_skirmish" -> ENABLE_VILLAGER_BANDIT_SKIRMISH.get();
            case "evil_knight_elf_skirmish" -> ENABLE_EVIL_KNIGHT_ELF_SKIRMISH.get();
            case "evil_knight_dwarf_skirmish" -> ENABLE_EVIL_KNIGHT_DWARF_SKIRMISH.get();
            case "wizard_evil_wizard_skirmish" -> ENABLE_WIZARD_EVIL_WIZARD_SKIRMISH.get();
            case "villager_orc_skirmish" -> ENABLE_VILLAGER_ORC_SKIRMISH.get();
            default -> true;
        };
    }

    /**
     * Returns 0 for a disabled skirmish, otherwise the stored weight. Example:
     * knight_evil_knight_skirmish gives 15 by default and 0 once its flag is off. Unknown ids end
     * at the default 0.
     */
    public static int skirmishWeight(String groupType) {
        if (!isSkirmishEnabled(groupType)) {
            return 0;
        }
        return switch (groupType) {
            case "knight_illager_skirmish" -> KNIGHT_ILLAGER_SKIRMISH_WEIGHT.get();
            case "knight_evil_knight_skirmish" -> KNIGHT_EVIL_KNIGHT_SKIRMISH_WEIGHT.get();
            case "knight_zombie_skirmish" -> KNIGHT_ZOMBIE_SKIRMISH_WEIGHT.get();
            case "villager_illager_skirmish" -> VILLAGER_ILLAGER_SKIRMISH_WEIGHT.get();
            case "villager_zombie_skirmish" -> VILLAGER_ZOMBIE_SKIRMISH_WEIGHT.get();
            case "villager_spider_skirmish" -> VILLAGER_SPIDER_SKIRMISH_WEIGHT.get();
            case "knight_orc_skirmish" -> KNIGHT_ORC_SKIRMISH_WEIGHT.get();
            case "elf_orc_skirmish" -> ELF_ORC_SKIRMISH_WEIGHT.get();
            case "dwarf_orc_skirmish" -> DWARF_ORC_SKIRMISH_WEIGHT.get();
            case "evil_knight_orc_skirmish" -> EVIL_KNIGHT_ORC_SKIRMISH_WEIGHT.get();
            case "knight_bandit_skirmish" -> KNIGHT_BANDIT_SKIRMISH_WEIGHT.get();
            case "villager_bandit_skirmish" -> VILLAGER_BANDIT_SKIRMISH_WEIGHT.get();
            case "evil_knight_elf_skirmish" -> EVIL_KNIGHT_ELF_SKIRMISH_WEIGHT.get();
            case "evil_knight_dwarf_skirmish" -> EVIL_KNIGHT_DWARF_SKIRMISH_WEIGHT.get();
            case "wizard_evil_wizard_skirmish" -> WIZARD_EVIL_WIZARD_SKIRMISH_WEIGHT.get();
            case "villager_orc_skirmish" -> VILLAGER_ORC_SKIRMISH_WEIGHT.get();
            default -> 0;
        };
    }

    /**
     * Checks the global gate first, then tests the type against each ModEntities entry in turn,
     * returning at the first match. A listed type is enabled only when its flag is on and its
     * weight is above 0. Example: knight with its flag on and weight 0 gives false.
     */
    public static boolean isNaturalSpawnEnabled(EntityType<?> type) {
        if (!ENABLE_NATURAL_SPAWNS.get()) {
            return false;
        }
        // Compares by reference against the registered type returned by get(). This works because
        // each entity type is registered once and shared as a single instance.
        if (type == ModEntities.KNIGHT.get()) {
            return ENABLE_KNIGHT_NATURAL_SPAWNS.get() && KNIGHT_NATURAL_SPAWN_WEIGHT.get() > 0;
        }
        if (type == ModEntities.EVIL_KNIGHT.get()) {
            return ENABLE_EVIL_KNIGHT_NATURAL_SPAWNS.get() && EVIL_KNIGHT_NATURAL_SPAWN_WEIGHT.get() > 0;
        }
        if (type == ModEntities.ORC.get()) {
            return ENABLE_ORC_NATURAL_SPAWNS.get() && ORC_NATURAL_SPAWN_WEIGHT.get() > 0;
        }
        if (type == ModEntities.HUMAN_PILLAGER.get()) {
            return ENABLE_HUMAN_PILLAGER_NATURAL_SPAWNS.get() && HUMAN_PILLAGER_NATURAL_SPAWN_WEIGHT.get() > 0;
        }
        if (type == ModEntities.HUMAN_WITCH.get()) {
            return ENABLE_HUMAN_WITCH_NATURAL_SPAWNS.get() && HUMAN_WITCH_NATURAL_SPAWN_WEIGHT.get() > 0;
        }
        if (type == ModEntities.ELF.get()) {
            return ENABLE_ELF_NATURAL_SPAWNS.get() && ELF_NATURAL_SPAWN_WEIGHT.get() > 0;
        }
        if (type == ModEntities.DWARF.get()) {
            return ENABLE_DWARF_NATURAL_SPAWNS.get() && DWARF_NATURAL_SPAWN_WEIGHT.get() > 0;
        }
        if (type == ModEntities.BANDIT.get()) {
            return ENABLE_BANDIT_NATURAL_SPAWNS.get() && BANDIT_NATURAL_SPAWN_WEIGHT.get() > 0;
        }
        if (type == ModEntities.EVIL_WIZARD.get()) {
            return ENABLE_EVIL_WIZARD_NATURAL_SPAWNS.get() && EVIL_WIZARD_NATURAL_SPAWN_WEIGHT.get() > 0;
        }
        // The wizard settings are matched only against ModEntities.MALE_WIZARD. Any other type,
        // however it relates to wizards, skips this branch and reaches the final return.
        if (type == ModEntities.MALE_WIZARD.get()) {
            return ENABLE_WIZARD_NATURAL_SPAWNS.get() && WIZARD_NATURAL_SPAWN_WEIGHT.get() > 0;
        }
        if (type == ModEntities.VAMPIRE.get()) {
            return ENABLE_VAMPIRE_NATURAL_SPAWNS.get() && VAMPIRE_NATURAL_SPAWN_WEIGHT.get() > 0;
        }
        if (type == ModEntities.SHADOW.get()) {
            return ENABLE_SHADOW_NATURAL_SPAWNS.get() && SHADOW_NATURAL_SPAWN_WEIGHT.get() > 0;
        }
        // The shadow rider settings are tied to the SHADOW_RIDER_SPAWN entry, not to any other
        // rider type.
        if (type == ModEntities.SHADOW_RIDER_SPAWN.get()) {
            return ENABLE_SHADOW_RIDER_NATURAL_SPAWNS.get() && SHADOW_RIDER_NATURAL_SPAWN_WEIGHT.get() > 0;
        }
        // Reached only when the global gate is on and the type matched no branch, so this returns
        // true for every unlisted type.
        return ENABLE_NATURAL_SPAWNS.get();
    }

    /**
     * Uses the same gate and branch order as isNaturalSpawnEnabled, but returns the stored weight
     * instead of testing it. Example: elf with its flag on gives 5 by default; with the flag off,
     * or with the gate off, it gives 0.
     */
    public static int naturalSpawnWeight(EntityType<?> type) {
        if (!ENABLE_NATURAL_SPAWNS.get()) {
            return 0;
        }
        // A zero weight comes back as 0 here while isNaturalSpawnEnabled reports false, so the two
        // methods agree for every listed type.
        if (type == ModEntities.KNIGHT.get()) {
            return ENABLE_KNIGHT_NATURAL_SPAWNS.get() ? KNIGHT_NATURAL_SPAWN_WEIGHT.get() : 0;
        }
        if (type == ModEntities.EVIL_KNIGHT.get()) {
            return ENABLE_EVIL_KNIGHT_NATURAL_SPAWNS.get() ? EVIL_KNIGHT_NATURAL_SPAWN_WEIGHT.get() : 0;
        }
        if (type == ModEntities.ORC.get()) {
            return ENABLE_ORC_NATURAL_SPAWNS.get() ? ORC_NATURAL_SPAWN_WEIGHT.get() : 0;
        }
        if (type == ModEntities.HUMAN_PILLAGER.get()) {
            return ENABLE_HUMAN_PILLAGER_NATURAL_SPAWNS.get() ? HUMAN_PILLAGER_NATURAL_SPAWN_WEIGHT.get() : 0;
        }
        if (type == ModEntities.HUMAN_WITCH.get()) {
            return ENABLE_HUMAN_WITCH_NATURAL_SPAWNS.get() ? HUMAN_WITCH_NATURAL_SPAWN_WEIGHT.get() : 0;
        }
        if (type == ModEntities.ELF.get()) {
            return ENABLE_ELF_NATURAL_SPAWNS.get() ? ELF_NATURAL_SPAWN_WEIGHT.get() : 0;
        }
        if (type == ModEntities.DWARF.get()) {
            return ENABLE_DWARF_NATURAL_SPAWNS.get() ? DWARF_NATURAL_SPAWN_WEIGHT.get() : 0;
        }
        if (type == ModEntities.BANDIT.get()) {
            return ENABLE_BANDIT_NATURAL_SPAWNS.get() ? BANDIT_NATURAL_SPAWN_WEIGHT.get() : 0;
        }
        if (type == ModEntities.EVIL_WIZARD.get()) {
            return ENABLE_EVIL_WIZARD_NATURAL_SPAWNS.get() ? EVIL_WIZARD_NATURAL_SPAWN_WEIGHT.get() : 0;
        }
        if (type == ModEntities.MALE_WIZARD.get()) {
            return ENABLE_WIZARD_NATURAL_SPAWNS.get() ? WIZARD_NATURAL_SPAWN_WEIGHT.get() : 0;
        }
        if (type == ModEntities.VAMPIRE.get()) {
            return ENABLE_VAMPIRE_NATURAL_SPAWNS.get() ? VAMPIRE_NATURAL_SPAWN_WEIGHT.get() : 0;
        }
        if (type == ModEntities.SHADOW.get()) {
            return ENABLE_SHADOW_NATURAL_SPAWNS.get() ? SHADOW_NATURAL_SPAWN_WEIGHT.get() : 0;
        }
        if (type == ModEntities.SHADOW_RIDER_SPAWN.get()) {
            return ENABLE_SHADOW_RIDER_NATURAL_SPAWNS.get() ? SHADOW_RIDER_NATURAL_SPAWN_WEIGHT.get() : 0;
        }
        // An unlisted type gets weight 0 here, while isNaturalSpawnEnabled returns true for the
        // same type when the gate is on.
        return 0;
    }

    /**
     * Clamps the radius at 0, so callers never see a negative value. The default gives 96 blocks.
     */
    public static int wardBannerRadius() {
        return Math.max(0, WARD_BANNER_RADIUS.get());
    }

    /**
     * Converts minutes to ticks at 20 ticks per second and 60 seconds per minute. Example: the
     * default 2 gives 2 × 20 × 60 = 2400 ticks, and 0 gives 0.
     */
    public static int initialSpawnDelayTicks() {
        return Math.max(0, INITIAL_SPAWN_DELAY_MINUTES.get()) * 20 * 60;
    }

    /**
     * The same conversion for the world event and skirmish delay. Example: 5 minutes gives 6000
     * ticks.
     */
    public static int initialWorldEventAndSkirmishDelayTicks() {
        return Math.max(0, INITIAL_WORLD_EVENT_AND_SKIRMISH_DELAY_MINUTES.get()) * 20 * 60;
    }
}
