/*
 * Main mod entry point: it registers the mod's deferred registries and common config, then hooks
 * setup events (attributes, spawn placements, creative tab, networking) on the mod bus and
 * gameplay handlers on the game bus. A natural spawn of a mod type passes through four stages in
 * turn: the placement predicate registered here, weight rewriting in the potential-spawns event,
 * the gate in the placement-check event, and possible swapping for another entity when the spawn
 * is finalized. Per-mob tick handlers drive the world-event controllers, equipment top-ups and
 * skirmish targeting, while the level tick drives four manager objects owned by this instance.
 * Sound handlers swap villager voices for vampire, wizard and fantasy villagers, and one static
 * identity map caches reweighted spawn entries across all levels.
 */
package com.renratec.villagerpatrols;

import com.renratec.villagerpatrols.entity.AbstractKnightEntity;
import com.renratec.villagerpatrols.entity.ArmedTravelerEquipment;
import com.renratec.villagerpatrols.entity.BanditEntity;
import com.renratec.villagerpatrols.entity.CampingSeatEntity;
import com.renratec.villagerpatrols.entity.CustomWeaponDropHandler;
import com.renratec.villagerpatrols.entity.DwarfEntity;
import com.renratec.villagerpatrols.entity.ElfEntity;
import com.renratec.villagerpatrols.entity.EvilKnightEntity;
import com.renratec.villagerpatrols.entity.EvilKnightLeaderEntity;
import com.renratec.villagerpatrols.entity.EvilKnightShieldEntity;
import com.renratec.villagerpatrols.entity.EvilWizardEntity;
import com.renratec.villagerpatrols.entity.FantasyVillagerSupport;
import com.renratec.villagerpatrols.entity.FemaleHealerEntity;
import com.renratec.villagerpatrols.entity.FemaleVampireVillagerEntity;
import com.renratec.villagerpatrols.entity.FemaleVillagerEntity;
import com.renratec.villagerpatrols.entity.FemaleWizardEntity;
import com.renratec.villagerpatrols.entity.HealerEntitySupport;
import com.renratec.villagerpatrols.entity.HumanArcherEntity;
import com.renratec.villagerpatrols.entity.HumanEvokerEntity;
import com.renratec.villagerpatrols.entity.HumanHorsemanEntity;
import com.renratec.villagerpatrols.entity.HumanPillagerEntity;
import com.renratec.villagerpatrols.entity.HumanRavagerRiderEntity;
import com.renratec.villagerpatrols.entity.HumanSwordsmanEntity;
import com.renratec.villagerpatrols.entity.HumanVindicatorEntity;
import com.renratec.villagerpatrols.entity.HumanWitchEntity;
import com.renratec.villagerpatrols.entity.KnightEntity;
import com.renratec.villagerpatrols.entity.KnightLeaderEntity;
import com.renratec.villagerpatrols.entity.KnightShieldEntity;
import com.renratec.villagerpatrols.entity.MaleHealerEntity;
import com.renratec.villagerpatrols.entity.MaleVampireVillagerEntity;
import com.renratec.villagerpatrols.entity.MaleVillagerEntity;
import com.renratec.villagerpatrols.entity.MaleWizardEntity;
import com.renratec.villagerpatrols.entity.MobExperienceHandler;
import com.renratec.villagerpatrols.entity.ModEntitySounds;
import com.renratec.villagerpatrols.entity.OrcEntity;
import com.renratec.villagerpatrols.entity.ShadowEntity;
import com.renratec.villagerpatrols.entity.ShadowRiderMountSupport;
import com.renratec.villagerpatrols.entity.ShadowRiderSpawnEntity;
import com.renratec.villagerpatrols.entity.VampireEntity;
import com.renratec.villagerpatrols.entity.VampireEntitySupport;
import com.renratec.villagerpatrols.entity.VillageGuardEntity;
import com.renratec.villagerpatrols.entity.VillageGuardLeaderEntity;
import com.renratec.villagerpatrols.entity.VillagerIllagerSkirmishEquipment;
import com.renratec.villagerpatrols.entity.WizardEntitySupport;
import com.renratec.villagerpatrols.faction.VillagerPatrolsFactions;
import com.renratec.villagerpatrols.network.MinerPoseNetworking;
import com.renratec.villagerpatrols.network.ModNetworking;
import com.renratec.villagerpatrols.network.PrisonerPoseNetworking;
import com.renratec.villagerpatrols.network.WizardCastingNetworking;
import com.renratec.villagerpatrols.skirmish.SkirmishManager;
import com.renratec.villagerpatrols.sound.LutePlaybackManager;
import com.renratec.villagerpatrols.spawn.SessionSpawnDelayManager;
import com.renratec.villagerpatrols.spawn.SpawnSurfaceValidator;
import com.renratec.villagerpatrols.village.VillageGuardManager;
import com.renratec.villagerpatrols.ward.WardBannerManager;
import com.renratec.villagerpatrols.ward.WardCommands;
import com.renratec.villagerpatrols.worldevent.ArmedTravelerGroupWorldEventController;
import com.renratec.villagerpatrols.worldevent.BardWorldEventController;
import com.renratec.villagerpatrols.worldevent.CampingVillagersWorldEventController;
import com.renratec.villagerpatrols.worldevent.DesertCamelTravelerWorldEventController;
import com.renratec.villagerpatrols.worldevent.EventVillagerDetachHandler;
import com.renratec.villagerpatrols.worldevent.EvilKnightPrisonersWorldEventController;
import com.renratec.villagerpatrols.worldevent.FishingVillagerWorldEventController;
import com.renratec.villagerpatrols.worldevent.LoneIceTravelerWorldEventController;
import com.renratec.villagerpatrols.worldevent.MountedVillagerWorldEventController;
import com.renratec.villagerpatrols.worldevent.ShepherdDonkeyTravelerWorldEventController;
import com.renratec.villagerpatrols.worldevent.ShepherdMovingAnimalsWorldEventController;
import com.renratec.villagerpatrols.worldevent.TravelerFamilyWorldEventController;
import com.renratec.villagerpatrols.worldevent.VillagerMinerWorldEventController;
import com.renratec.villagerpatrols.worldevent.WanderingTraderMeetingWorldEventController;
import com.renratec.villagerpatrols.worldevent.WorldEventManager;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.slf4j.Logger;

@Mod(VillagerPatrols.MODID)
public class VillagerPatrols {
    /**
     * Registry namespace of the mod; isVillagerPatrolsEntityType compares an entity type's
     * registry namespace against this value to decide whether the spawn gates apply.
     */
    public static final String MODID = "villagerpatrols";
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Horizontal reach, in blocks, when illagers look for friendly knights; the search box grows
     * by this much along X and Z but only 8 blocks vertically, and the targeting conditions below
     * reuse the same number as a round distance limit.
     */
    private static final double ILLAGER_KNIGHT_TARGET_RANGE = 20.0D;
    /**
     * Horizontal reach for every skirmish lookup, for villager fighters and for zombies and
     * spiders alike; the vertical reach is fixed at 8 blocks in each search.
     */
    private static final double SKIRMISH_TARGET_RANGE = 32.0D;
    /**
     * Distance inside which a skirmish fighter takes the found mob as its attack target instead of
     * walking toward it. It is compared squared: 16 * 16 = 256, so a target at squared distance
     * 200 (about 14 blocks) is locked, while one at 400 (20 blocks) is only approached.
     */
    private static final double SKIRMISH_TARGET_LOCK_RANGE = 16.0D;
    /**
     * Speed multiplier passed to the navigator while a skirmish fighter walks toward a target that
     * is still beyond the lock range.
     */
    private static final double SKIRMISH_APPROACH_SPEED = 0.75D;
    /**
     * Combat targeting rules capped at 20 blocks. The search box is square, so its corners reach
     * well past 20 blocks; this test trims candidates to a round distance and adds the standard
     * combat checks on top of canAttack.
     */
    private static final TargetingConditions ILLAGER_KNIGHT_TARGETING = TargetingConditions.forCombat().range(ILLAGER_KNIGHT_TARGET_RANGE);
    /**
     * Cache from a biome's original spawn entry to its reweighted copy, keyed by object identity,
     * so repeated potential-spawn events hand back the same replacement object for the same
     * original rather than building a new one each time. It is static and shared by every level.
     */
    private static final Map<MobSpawnSettings.SpawnerData, MobSpawnSettings.SpawnerData> NATURAL_SPAWN_REPLACEMENTS = new IdentityHashMap<>();
    /**
     * Four per-instance managers; all are ticked from onLevelTick, the skirmish and world-event
     * managers are also told about level unloads, and the lute manager additionally listens for
     * start-tracking events.
     */
    private final SkirmishManager skirmishManager = new SkirmishManager();
    private final WorldEventManager worldEventManager = new WorldEventManager();
    private final VillageGuardManager villageGuardManager = new VillageGuardManager();
    private final LutePlaybackManager lutePlaybackManager = new LutePlaybackManager();

    /**
     * Order matters: the deferred registers must be attached to the mod bus during construction,
     * before registry events fire, and the config is registered under a fixed file name in the
     * common config type.
     */
    public VillagerPatrols(IEventBus modEventBus, ModContainer modContainer) {
        ModBlocks.BLOCKS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITY_TYPES.register(modEventBus);
        ModEntities.ENTITIES.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);
        ModParticles.PARTICLE_TYPES.register(modEventBus);
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC, "villagerpatrols.toml");
        // The config screen is wired only on a physical client; on a dedicated server the
        // reflective lookup of client GUI classes is never attempted.
        if (FMLEnvironment.dist.isClient()) {
            initClient(modContainer);
        }
        // Registry-time and setup listeners (networking payloads, creative tabs, attributes, spawn
        // placements) go on the mod bus; everything from here on listens on the game-wide bus.
        modEventBus.addListener(ModNetworking::register);
        modEventBus.addListener(this::addItemsToCreativeTabs);
        modEventBus.addListener(this::registerAttributes);
        modEventBus.addListener(this::registerSpawnPlacements);
        NeoForge.EVENT_BUS.addListener(this::onLivingChangeTarget);
        NeoForge.EVENT_BUS.addListener(this::onFinalizeSpawn);
        NeoForge.EVENT_BUS.addListener(this::onSpawnPlacementCheck);
        NeoForge.EVENT_BUS.addListener(this::onLivingIncomingDamage);
        NeoForge.EVENT_BUS.addListener(this::onEntityTick);
        NeoForge.EVENT_BUS.addListener(this::onEntityTickPost);
        NeoForge.EVENT_BUS.addListener(this::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(this::onLivingDrops);
        NeoForge.EVENT_BUS.addListener(this::onLivingExperienceDrop);
        NeoForge.EVENT_BUS.addListener(this::onCanPlayerSleep);
        NeoForge.EVENT_BUS.addListener(this::onEntityInteract);
        NeoForge.EVENT_BUS.addListener(this::onPlayLevelSoundAtEntity);
        NeoForge.EVENT_BUS.addListener(this::onPlayLevelSoundAtPosition);
        NeoForge.EVENT_BUS.addListener(this::onLevelTick);
        NeoForge.EVENT_BUS.addListener(this::onLevelUnload);
        NeoForge.EVENT_BUS.addListener(this::onPotentialSpawns);
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        // Start-tracking listeners let the networking helpers and the lute manager send their
        // current state to a player who begins tracking an entity.
        NeoForge.EVENT_BUS.addListener(MinerPoseNetworking::onStartTracking);
        NeoForge.EVENT_BUS.addListener(PrisonerPoseNetworking::onStartTracking);
        NeoForge.EVENT_BUS.addListener(WizardCastingNetworking::onStartTracking);
        NeoForge.EVENT_BUS.addListener(lutePlaybackManager::onStartTracking);
        LOGGER.info("Villager Patrols initialized.");
    }

    /**
     * Command registration is handed straight to WardCommands each time the server rebuilds its
     * command tree.
     */
    private void onRegisterCommands(RegisterCommandsEvent event) {
        WardCommands.register(event);
    }

    // Registers the config screen factory through reflection and a dynamic proxy, so no client classes are referenced directly.
    private static void initClient(ModContainer modContainer) {
        try {
            // Both classes are resolved by name at call time, so a failed lookup surfaces as a
            // reflective exception caught below rather than as a class-loading error.
            Class<?> factoryClass = Class.forName("net.neoforged.neoforge.client.gui.IConfigScreenFactory");
            Class<?> screenClass = Class.forName("net.neoforged.neoforge.client.gui.ConfigurationScreen");
            // Each call of the supplier builds a new dynamic proxy that implements the screen
            // factory interface.
            Supplier<?> factorySupplier = () -> Proxy.newProxyInstance(
                factoryClass.getClassLoader(),
                new Class<?>[] {factoryClass},
                (proxy, method, args) -> {
                    // Object methods are answered here so the proxy behaves sensibly when logged,
                    // hashed or compared: identity hash and reference equality, with the interface
                    // name as its text.
                    if (method.getDeclaringClass() == Object.class) {
                        return switch (method.getName()) {
                            case "toString" -> factoryClass.getName();
                            case "hashCode" -> System.identityHashCode(proxy);
                            case "equals" -> proxy == args[0];
                            default -> null;
                        };
                    }
                    // Every other interface method is answered by constructing a
                    // ConfigurationScreen from this mod container and the call's second argument,
                    // which must be a Screen for that constructor to accept it.
                    return screenClass
                        .getConstructor(ModContainer.class, Class.forName("net.minecraft.client.gui.screens.Screen"))
                        .newInstance(modContainer, args[1]);
                });
            // registerExtensionPoint is looked up on the container's runtime class with a (Class,
            // Supplier) signature and invoked with the factory interface as the extension key.
            modContainer.getClass().getMethod("registerExtensionPoint", Class.class, Supplier.class)
                .invoke(modContainer, factoryClass, factorySupplier);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure aborts mod construction with the cause attached, instead of
            // leaving the client without a config screen silently.
            throw new IllegalStateException("Failed to initialize config screen", e);
        }
    }

    /**
     * Global natural-spawn switch read from the common config on every call, so a config change
     * takes effect on later spawn checks.
     */
    private static boolean canUseNaturalSpawns() {
        return Config.ENABLE_NATURAL_SPAWNS.get();
    }

    /**
     * Per-type switch; which types are enabled is decided entirely by Config.
     */
    private static boolean canUseNaturalSpawn(EntityType<?> entityType) {
        return Config.isNaturalSpawnEnabled(entityType);
    }

    /**
     * The global switch short-circuits first; only when it is on do the vanilla monster checks run
     * (non-peaceful difficulty, darkness, valid footing).
     */
    private static boolean checkNaturalMonsterSpawnRules(
        EntityType<? extends Monster> type,
        ServerLevelAccessor level,
        MobSpawnType spawnType,
        BlockPos pos,
        RandomSource random
    ) {
        return canUseNaturalSpawns() && Monster.checkMonsterSpawnRules(type, level, spawnType, pos, random);
    }

    /**
     * Same as the monster check but with vanilla's any-light variant, which skips the darkness
     * requirement.
     */
    private static boolean checkNaturalAnyLightMonsterSpawnRules(
        EntityType<? extends Monster> type,
        ServerLevelAccessor level,
        MobSpawnType spawnType,
        BlockPos pos,
        RandomSource random
    ) {
        return canUseNaturalSpawns() && Monster.checkAnyLightMonsterSpawnRules(type, level, spawnType, pos, random);
    }

    /**
     * Global switch plus the generic mob footing check, with no light or difficulty condition.
     */
    private static boolean checkNaturalMobSpawnRules(
        EntityType<? extends Mob> type,
        ServerLevelAccessor level,
        MobSpawnType spawnType,
        BlockPos pos,
        RandomSource random
    ) {
        return canUseNaturalSpawns() && Mob.checkMobSpawnRules(type, level, spawnType, pos, random);
    }

    /**
     * Global switch followed by the orc's own placement rules.
     */
    private static boolean checkNaturalOrcSpawnRules(
        EntityType<? extends Monster> type,
        ServerLevelAccessor level,
        MobSpawnType spawnType,
        BlockPos pos,
        RandomSource random
    ) {
        return canUseNaturalSpawns() && OrcEntity.checkOrcSpawnRules(type, level, spawnType, pos, random);
    }

    /**
     * Unlike the generic checks above, this one consults the per-type switch for KNIGHT rather
     * than the global one, then the vanilla monster rules.
     */
    private static boolean checkKnightNaturalSpawnRules(
        EntityType<? extends Monster> type,
        ServerLevelAccessor level,
        MobSpawnType spawnType,
        BlockPos pos,
        RandomSource random
    ) {
        return canUseNaturalSpawn(ModEntities.KNIGHT.get()) && Monster.checkMonsterSpawnRules(type, level, spawnType, pos, random);
    }

    private static boolean checkEvilKnightNaturalSpawnRules(
        EntityType<? extends Monster> type,
        ServerLevelAccessor level,
        MobSpawnType spawnType,
        BlockPos pos,
        RandomSource random
    ) {
        return canUseNaturalSpawn(ModEntities.EVIL_KNIGHT.get()) && Monster.checkMonsterSpawnRules(type, level, spawnType, pos, random);
    }

    /**
     * Per-type switch for the human pillager, then vanilla monster rules.
     */
    private static boolean checkHumanPillagerNaturalSpawnRules(
        EntityType<? extends Monster> type,
        ServerLevelAccessor level,
        MobSpawnType spawnType,
        BlockPos pos,
        RandomSource random
    ) {
        return canUseNaturalSpawn(ModEntities.HUMAN_PILLAGER.get()) && Monster.checkMonsterSpawnRules(type, level, spawnType, pos, random);
    }

    /**
     * Per-type switch for the human witch, then the any-light monster rules, so light level alone
     * never blocks it at this stage.
     */
    private static boolean checkHumanWitchNaturalSpawnRules(
        EntityType<? extends Monster> type,
        ServerLevelAccessor level,
        MobSpawnType spawnType,
        BlockPos pos,
        RandomSource random
    ) {
        return canUseNaturalSpawn(ModEntities.HUMAN_WITCH.get()) && Monster.checkAnyLightMonsterSpawnRules(type, level, spawnType, pos, random);
    }

    /**
     * Per-type switch for the orc, then the orc's own placement rules.
     */
    private static boolean checkConfiguredOrcNaturalSpawnRules(
        EntityType<? extends Monster> type,
        ServerLevelAccessor level,
        MobSpawnType spawnType,
        BlockPos pos,
        RandomSource random
    ) {
        return canUseNaturalSpawn(ModEntities.ORC.get()) && OrcEntity.checkOrcSpawnRules(type, level, spawnType, pos, random);
    }

    /**
     * After the per-type switch and the monster rules pass, a position counts as a cave when it is
     * at Y 50 or below and cannot see the sky. Caves pass one time in three at any hour; elsewhere
     * only at night. Example: Y 40 under rock passes when nextInt(3) gives 0; Y 40 under open sky
     * is not a cave and needs night; Y 70 under a roof is above 50, so it also needs night.
     */
    private static boolean checkVampireNaturalSpawnRules(
        EntityType<? extends Monster> type,
        ServerLevelAccessor level,
        MobSpawnType spawnType,
        BlockPos pos,
        RandomSource random
    ) {
        if (!canUseNaturalSpawn(ModEntities.VAMPIRE.get())) {
            return false;
        }
        if (Monster.checkMonsterSpawnRules(type, level, spawnType, pos, random)) {
            boolean caveSpawn = pos.getY() <= 50 && !level.getLevel().canSeeSky(pos);
            if (caveSpawn) {
                return random.nextInt(3) == 0;
            }
            return !level.getLevel().isDay();
        }
        return false;
    }

    /**
     * Adds the mod's spawn eggs to the vanilla spawn-egg tab in the order listed; every other tab
     * is left alone.
     */
    private void addItemsToCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
            event.accept(ModItems.HUMAN_PILLAGER_SPAWN_EGG.get());
            event.accept(ModItems.HUMAN_VINDICATOR_SPAWN_EGG.get());
            event.accept(ModItems.HUMAN_EVOKER_SPAWN_EGG.get());
            event.accept(ModItems.HUMAN_WITCH_SPAWN_EGG.get());
            event.accept(ModItems.HUMAN_SWORDSMAN_SPAWN_EGG.get());
            event.accept(ModItems.HUMAN_ARCHER_SPAWN_EGG.get());
            event.accept(ModItems.HUMAN_HORSEMAN_SPAWN_EGG.get());
            event.accept(ModItems.HUMAN_RAVAGER_RIDER_SPAWN_EGG.get());
            event.accept(ModItems.MALE_VILLAGER_SPAWN_EGG.get());
            event.accept(ModItems.FEMALE_VILLAGER_SPAWN_EGG.get());
            event.accept(ModItems.KNIGHT_SPAWN_EGG.get());
            event.accept(ModItems.KNIGHT_SHIELD_SPAWN_EGG.get());
            event.accept(ModItems.EVIL_KNIGHT_SPAWN_EGG.get());
            event.accept(ModItems.EVIL_KNIGHT_SHIELD_SPAWN_EGG.get());
            event.accept(ModItems.KNIGHT_LEADER_SPAWN_EGG.get());
            event.accept(ModItems.EVIL_KNIGHT_LEADER_SPAWN_EGG.get());
            event.accept(ModItems.VILLAGE_GUARD_SPAWN_EGG.get());
            event.accept(ModItems.VILLAGE_GUARD_LEADER_SPAWN_EGG.get());
            event.accept(ModItems.ORC_SPAWN_EGG.get());
            event.accept(ModItems.ELF_SPAWN_EGG.get());
            event.accept(ModItems.DWARF_SPAWN_EGG.get());
            event.accept(ModItems.BANDIT_SPAWN_EGG.get());
            event.accept(ModItems.SHADOW_SPAWN_EGG.get());
            event.accept(ModItems.SHADOW_RIDER_SPAWN_EGG.get());
            event.accept(ModItems.EVIL_WIZARD_SPAWN_EGG.get());
            event.accept(ModItems.WIZARD_SPAWN_EGG.get());
            event.accept(ModItems.VAMPIRE_SPAWN_EGG.get());
            event.accept(ModItems.HEALER_SPAWN_EGG.get());
        }
    }

    /**
     * Builds one attribute set per living mod type and hands each to the event; a living entity
     * type registered without an attribute entry cannot be created, so each new mob type needs a
     * line in both halves of this method.
     */
    private void registerAttributes(EntityAttributeCreationEvent event) {
        AttributeSupplier pillagerAttributes = HumanPillagerEntity.createAttributes().build();
        AttributeSupplier vindicatorAttributes = HumanVindicatorEntity.createAttributes().build();
        AttributeSupplier evokerAttributes = HumanEvokerEntity.createAttributes().build();
        AttributeSupplier witchAttributes = HumanWitchEntity.createAttributes().build();
        AttributeSupplier swordsmanAttributes = HumanSwordsmanEntity.createAttributes().build();
        AttributeSupplier archerAttributes = HumanArcherEntity.createAttributes().build();
        AttributeSupplier horsemanAttributes = HumanHorsemanEntity.createAttributes().build();
        AttributeSupplier ravagerRiderAttributes = HumanRavagerRiderEntity.createAttributes().build();
        AttributeSupplier maleVillagerAttributes = MaleVillagerEntity.createAttributes().build();
        AttributeSupplier femaleVillagerAttributes = FemaleVillagerEntity.createAttributes().build();
        AttributeSupplier knightAttributes = KnightEntity.createAttributes().build();
        AttributeSupplier knightShieldAttributes = KnightShieldEntity.createAttributes().build();
        AttributeSupplier evilKnightAttributes = EvilKnightEntity.createAttributes().build();
        AttributeSupplier evilKnightShieldAttributes = EvilKnightShieldEntity.createAttributes().build();
        AttributeSupplier knightLeaderAttributes = KnightLeaderEntity.createAttributes().build();
        AttributeSupplier evilKnightLeaderAttributes = EvilKnightLeaderEntity.createAttributes().build();
        AttributeSupplier villageGuardAttributes = VillageGuardEntity.createAttributes().build();
        AttributeSupplier villageGuardLeaderAttributes = VillageGuardLeaderEntity.createAttributes().build();
        AttributeSupplier orcAttributes = OrcEntity.createAttributes().build();
        AttributeSupplier elfAttributes = ElfEntity.createAttributes().build();
        AttributeSupplier dwarfAttributes = DwarfEntity.createAttributes().build();
        AttributeSupplier banditAttributes = BanditEntity.createAttributes().build();
        AttributeSupplier shadowAttributes = ShadowEntity.createAttributes().build();
        AttributeSupplier shadowRiderSpawnAttributes = ShadowEntity.createAttributes().build();
        AttributeSupplier evilWizardAttributes = EvilWizardEntity.createAttributes().build();
        AttributeSupplier maleWizardAttributes = MaleWizardEntity.createAttributes().build();
        AttributeSupplier femaleWizardAttributes = FemaleWizardEntity.createAttributes().build();
        AttributeSupplier maleHealerAttributes = MaleHealerEntity.createAttributes().build();
        AttributeSupplier femaleHealerAttributes = FemaleHealerEntity.createAttributes().build();
        AttributeSupplier vampireAttributes = VampireEntity.createAttributes().build();
        AttributeSupplier maleVampireVillagerAttributes = MaleVampireVillagerEntity.createAttributes().build();
        AttributeSupplier femaleVampireVillagerAttributes = FemaleVampireVillagerEntity.createAttributes().build();
        event.put(ModEntities.HUMAN_PILLAGER.get(), pillagerAttributes);
        event.put(ModEntities.HUMAN_VINDICATOR.get(), vindicatorAttributes);
        event.put(ModEntities.HUMAN_EVOKER.get(), evokerAttributes);
        event.put(ModEntities.HUMAN_WITCH.get(), witchAttributes);
        event.put(ModEntities.HUMAN_SWORDSMAN.get(), swordsmanAttributes);
        event.put(ModEntities.HUMAN_ARCHER.get(), archerAttributes);
        event.put(ModEntities.HUMAN_HORSEMAN.get(), horsemanAttributes);
        event.put(ModEntities.HUMAN_RAVAGER_RIDER.get(), ravagerRiderAttributes);
        event.put(ModEntities.MALE_VILLAGER.get(), maleVillagerAttributes);
        event.put(ModEntities.FEMALE_VILLAGER.get(), femaleVillagerAttributes);
        event.put(ModEntities.KNIGHT.get(), knightAttributes);
        event.put(ModEntities.KNIGHT_SHIELD.get(), knightShieldAttributes);
        event.put(ModEntities.EVIL_KNIGHT.get(), evilKnightAttributes);
        event.put(ModEntities.EVIL_KNIGHT_SHIELD.get(), evilKnightShieldAttributes);
        event.put(ModEntities.KNIGHT_LEADER.get(), knightLeaderAttributes);
        event.put(ModEntities.EVIL_KNIGHT_LEADER.get(), evilKnightLeaderAttributes);
        event.put(ModEntities.VILLAGE_GUARD.get(), villageGuardAttributes);
        event.put(ModEntities.VILLAGE_GUARD_LEADER.get(), villageGuardLeaderAttributes);
        event.put(ModEntities.ORC.get(), orcAttributes);
        event.put(ModEntities.ELF.get(), elfAttributes);
        event.put(ModEntities.DWARF.get(), dwarfAttributes);
        event.put(ModEntities.BANDIT.get(), banditAttributes);
        event.put(ModEntities.SHADOW.get(), shadowAttributes);
        event.put(ModEntities.SHADOW_RIDER_SPAWN.get(), shadowRiderSpawnAttributes);
        event.put(ModEntities.EVIL_WIZARD.get(), evilWizardAttributes);
        event.put(ModEntities.MALE_WIZARD.get(), maleWizardAttributes);
        event.put(ModEntities.FEMALE_WIZARD.get(), femaleWizardAttributes);
        event.put(ModEntities.MALE_HEALER.get(), maleHealerAttributes);
        event.put(ModEntities.FEMALE_HEALER.get(), femaleHealerAttributes);
        event.put(ModEntities.VAMPIRE.get(), vampireAttributes);
        event.put(ModEntities.MALE_VAMPIRE_VILLAGER.get(), maleVampireVillagerAttributes);
        event.put(ModEntities.FEMALE_VAMPIRE_VILLAGER.get(), femaleVampireVillagerAttributes);
    }

    /**
     * Every placement here uses ground placement on the heightmap that ignores leaves, so mobs
     * land on top of terrain rather than on tree canopies. REPLACE makes each predicate override
     * whatever was registered for that type before.
     */
    private void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        event.register(ModEntities.KNIGHT.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, VillagerPatrols::checkKnightNaturalSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ModEntities.KNIGHT_SHIELD.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, VillagerPatrols::checkNaturalMonsterSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ModEntities.EVIL_KNIGHT.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, VillagerPatrols::checkEvilKnightNaturalSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ModEntities.EVIL_KNIGHT_SHIELD.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, VillagerPatrols::checkNaturalMonsterSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ModEntities.KNIGHT_LEADER.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, VillagerPatrols::checkNaturalMonsterSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ModEntities.EVIL_KNIGHT_LEADER.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, VillagerPatrols::checkNaturalMonsterSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ModEntities.HUMAN_PILLAGER.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, VillagerPatrols::checkHumanPillagerNaturalSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ModEntities.HUMAN_VINDICATOR.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, VillagerPatrols::checkNaturalMonsterSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ModEntities.HUMAN_EVOKER.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, VillagerPatrols::checkNaturalMonsterSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ModEntities.HUMAN_WITCH.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, VillagerPatrols::checkHumanWitchNaturalSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ModEntities.MALE_VILLAGER.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, VillagerPatrols::checkNaturalMobSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ModEntities.FEMALE_VILLAGER.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, VillagerPatrols::checkNaturalMobSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ModEntities.ORC.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, VillagerPatrols::checkConfiguredOrcNaturalSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ModEntities.ELF.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ElfEntity::checkElfSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ModEntities.DWARF.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, DwarfEntity::checkDwarfSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ModEntities.BANDIT.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BanditEntity::checkBanditSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ModEntities.SHADOW.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ShadowEntity::checkShadowSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ModEntities.SHADOW_RIDER_SPAWN.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ShadowRiderSpawnEntity::checkShadowRiderSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ModEntities.EVIL_WIZARD.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, EvilWizardEntity::checkEvilWizardSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ModEntities.MALE_WIZARD.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, MaleWizardEntity::checkWizardSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ModEntities.FEMALE_WIZARD.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, FemaleWizardEntity::checkWizardSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ModEntities.VAMPIRE.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, VillagerPatrols::checkVampireNaturalSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /**
     * Runs only on the server and only for the monster and creature categories; other categories
     * keep their spawn lists untouched.
     */
    private void onPotentialSpawns(LevelEvent.PotentialSpawns event) {
        if (event.getLevel().isClientSide()) {
            return;
        }
        if (event.getMobCategory() != MobCategory.MONSTER && event.getMobCategory() != MobCategory.CREATURE) {
            return;
        }

        adjustNaturalSpawnWeight(event, ModEntities.KNIGHT.get());
        adjustNaturalSpawnWeight(event, ModEntities.EVIL_KNIGHT.get());
        adjustNaturalSpawnWeight(event, ModEntities.ORC.get());
        adjustNaturalSpawnWeight(event, ModEntities.HUMAN_PILLAGER.get());
        adjustNaturalSpawnWeight(event, ModEntities.HUMAN_WITCH.get());
        adjustNaturalSpawnWeight(event, ModEntities.ELF.get());
        adjustNaturalSpawnWeight(event, ModEntities.DWARF.get());
        adjustNaturalSpawnWeight(event, ModEntities.BANDIT.get());
        adjustNaturalSpawnWeight(event, ModEntities.SHADOW.get());
        adjustNaturalSpawnWeight(event, ModEntities.SHADOW_RIDER_SPAWN.get());
        adjustNaturalSpawnWeight(event, ModEntities.EVIL_WIZARD.get());
        adjustNaturalSpawnWeight(event, ModEntities.MALE_WIZARD.get());
        adjustNaturalSpawnWeight(event, ModEntities.VAMPIRE.get());
    }

    /**
     * Rewrites only entries the biome already lists for the type; it never adds a type the biome
     * lacks. The list is copied first because entries are removed and added while iterating.
     * Example: a biome lists knights at weight 10; config 10 leaves it, config 0 removes it
     * outright, config 25 swaps it for a weight-25 copy.
     */
    private static void adjustNaturalSpawnWeight(LevelEvent.PotentialSpawns event, EntityType<?> entityType) {
        int configuredWeight = Config.naturalSpawnWeight(entityType);
        List<MobSpawnSettings.SpawnerData> spawners = new ArrayList<>(event.getSpawnerDataList());
        for (MobSpawnSettings.SpawnerData spawnerData : spawners) {
            if (spawnerData.type != entityType) {
                continue;
            }

            int currentWeight = spawnerData.getWeight().asInt();
            if (configuredWeight == currentWeight) {
                continue;
            }

            event.removeSpawnerData(spawnerData);
            if (configuredWeight > 0) {
                event.addSpawnerData(getAdjustedSpawnerData(spawnerData, configuredWeight));
            }
        }
    }

    /**
     * Returns the cached copy when its type, weight and group sizes all still match; otherwise
     * builds a new entry and overwrites the cache. Example: after the config weight changes from
     * 25 to 40, the cached weight 25 no longer matches, so a weight-40 entry is built and stored.
     */
    private static MobSpawnSettings.SpawnerData getAdjustedSpawnerData(MobSpawnSettings.SpawnerData original, int configuredWeight) {
        MobSpawnSettings.SpawnerData replacement = NATURAL_SPAWN_REPLACEMENTS.get(original);
        if (replacement != null
            && replacement.type == original.type
            && replacement.getWeight().asInt() == configuredWeight
            && replacement.minCount == original.minCount
            && replacement.maxCount == original.maxCount) {
            return replacement;
        }

        replacement = new MobSpawnSettings.SpawnerData(original.type, configuredWeight, original.minCount, original.maxCount);
        NATURAL_SPAWN_REPLACEMENTS.put(original, replacement);
        return replacement;
    }

    /**
     * Gates only natural and chunk-generation spawns of this mod's types, in a fixed order:
     * session spawn delay, block light, ward banners, surface support, then a random roll. Setting
     * FAIL vetoes the placement; leaving the result unset lets the registered placement predicate
     * decide.
     */
    private void onSpawnPlacementCheck(MobSpawnEvent.SpawnPlacementCheck event) {
        if (event.getSpawnType() != MobSpawnType.NATURAL && event.getSpawnType() != MobSpawnType.CHUNK_GENERATION) {
            return;
        }

        if (!isVillagerPatrolsEntityType(event.getEntityType())) {
            return;
        }
        if (event.getLevel().getLevel() instanceof ServerLevel serverLevel
            && SessionSpawnDelayManager.isSpawnDelayActive(serverLevel.getServer())) {
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
            return;
        }
        if (isHostileNaturalSpawnBlockedByBlockLight(event.getEntityType(), event.getLevel().getLevel(), event.getPos())) {
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
            return;
        }
        // Ward banners only veto types that WardBannerManager says they block, and only at
        // positions it reports as covered.
        if (WardBannerManager.blocksNaturalSpawn(event.getEntityType())
            && WardBannerManager.isBlocked(event.getLevel().getLevel(), event.getPos())) {
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
            return;
        }
        // The support check is gated by the same blocks-natural-spawn test, so types outside ward
        // control skip it.
        if (WardBannerManager.blocksNaturalSpawn(event.getEntityType())
            && !SpawnSurfaceValidator.hasValidSpawnSupport(event.getLevel().getLevel(), event.getPos())) {
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
            return;
        }

        // Types with a chance of 1.0 skip the roll entirely.
        float chance = getExtraNaturalSpawnChance(event.getEntityType());
        if (chance >= 1.0F) {
            return;
        }
        // A zero or negative chance always fails. Otherwise the spawn fails when the random float
        // reaches the chance. Example: bandits at 0.80 fail on a roll of 0.85 and pass on 0.30.
        if (chance <= 0.0F || event.getRandom().nextFloat() >= chance) {
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
        }
    }

    /**
     * An unregistered type yields a null key and is treated as foreign, so none of the gates above
     * touch it.
     */
    private static boolean isVillagerPatrolsEntityType(EntityType<?> entityType) {
        ResourceLocation entityTypeKey = BuiltInRegistries.ENTITY_TYPE.getKey(entityType);
        return entityTypeKey != null && MODID.equals(entityTypeKey.getNamespace());
    }

    /**
     * Extra pass probability per type on top of every other check; any type not listed, shadows
     * and wizards included, returns 1.0 and is never thinned here.
     */
    private static float getExtraNaturalSpawnChance(EntityType<?> entityType) {
        if (entityType == ModEntities.KNIGHT.get()) {
            return 0.95F;
        }
        if (entityType == ModEntities.EVIL_KNIGHT.get()) {
            return 0.95F;
        }
        if (entityType == ModEntities.ORC.get()) {
            return 0.90F;
        }
        if (entityType == ModEntities.ELF.get()) {
            return 0.95F;
        }
        if (entityType == ModEntities.DWARF.get()) {
            return 0.90F;
        }
        if (entityType == ModEntities.BANDIT.get()) {
            return 0.80F;
        }
        return 1.0F;
    }

    /**
     * Uses block light only, ignoring sky light, taking the brighter of the feet block and the
     * block above. Any value of 1 or more blocks the spawn, so a single nearby torch keeps these
     * hostiles away. Example: feet light 0 and head light 3 give 3, so the spawn is blocked.
     */
    private static boolean isHostileNaturalSpawnBlockedByBlockLight(EntityType<?> entityType, LevelAccessor level, BlockPos pos) {
        if (!isBlockLightProtectedHostile(entityType)) {
            return false;
        }

        int blockLight = Math.max(
            level.getBrightness(LightLayer.BLOCK, pos),
            level.getBrightness(LightLayer.BLOCK, pos.above())
        );
        return blockLight >= 1;
    }

    /**
     * Hostile mod types subject to the block-light rule; friendly knights, guards, elves, dwarves,
     * villagers and friendly wizards are not listed and never blocked by it.
     */
    private static boolean isBlockLightProtectedHostile(EntityType<?> entityType) {
        return entityType == ModEntities.EVIL_KNIGHT.get()
            || entityType == ModEntities.EVIL_KNIGHT_SHIELD.get()
            || entityType == ModEntities.EVIL_KNIGHT_LEADER.get()
            || entityType == ModEntities.HUMAN_PILLAGER.get()
            || entityType == ModEntities.HUMAN_VINDICATOR.get()
            || entityType == ModEntities.HUMAN_EVOKER.get()
            || entityType == ModEntities.HUMAN_WITCH.get()
            || entityType == ModEntities.ORC.get()
            || entityType == ModEntities.BANDIT.get()
            || entityType == ModEntities.SHADOW.get()
            || entityType == ModEntities.SHADOW_RIDER_SPAWN.get()
            || entityType == ModEntities.EVIL_WIZARD.get()
            || entityType == ModEntities.VAMPIRE.get();
    }

    /**
     * Each veto below sets the pending target to null and returns, so the first matching rule
     * wins. Vampire and wizard villagers may only target a player who is their last attacker.
     * Prisoners of an event are shielded from their own captors, factions are consulted next, and
     * non-mod villagers and iron golems are kept off the friendly fighter types.
     */
    private void onLivingChangeTarget(LivingChangeTargetEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        LivingEntity target = event.getNewAboutToBeSetTarget();
        if (event.getEntity() instanceof Mob mob
            && VampireEntitySupport.isVampireVillager(mob)
            && target instanceof Player
            && mob.getLastHurtByMob() != target) {
            event.setNewAboutToBeSetTarget(null);
            return;
        }
        if (event.getEntity() instanceof Mob wizardMob
            && WizardEntitySupport.isWizardVillager(wizardMob)
            && target instanceof Player
            && wizardMob.getLastHurtByMob() != target) {
            event.setNewAboutToBeSetTarget(null);
            return;
        }

        // Checked before the faction rule so a captor never turns on the prisoners of its own
        // group even if the faction logic would allow it.
        if (isProtectedPrisonerTarget(event.getEntity(), target)) {
            event.setNewAboutToBeSetTarget(null);
            return;
        }
        if (event.getEntity() instanceof LivingEntity attacker
            && VillagerPatrolsFactions.shouldPreventFriendlyTargeting(attacker, target)) {
            event.setNewAboutToBeSetTarget(null);
            return;
        }
        // Villagers of classes other than the mod's own male and female villagers are kept from
        // targeting knights, guards, dwarves and elves.
        if (isExternalVillager(event.getEntity())
            && (target instanceof KnightEntity
            || target instanceof KnightShieldEntity
            || target instanceof KnightLeaderEntity
            || target instanceof VillageGuardEntity
            || target instanceof VillageGuardLeaderEntity
            || target instanceof DwarfEntity
            || target instanceof ElfEntity)) {
            event.setNewAboutToBeSetTarget(null);
            return;
        }
        // Only iron golems continue past this point; every other entity keeps the target it was
        // about to take.
        if (!(event.getEntity() instanceof IronGolem)) {
            return;
        }

        if (target instanceof KnightEntity
            || target instanceof KnightShieldEntity
            || target instanceof KnightLeaderEntity
            || target instanceof VillageGuardEntity
            || target instanceof VillageGuardLeaderEntity
            || target instanceof DwarfEntity
            || target instanceof ElfEntity) {
            event.setNewAboutToBeSetTarget(null);
        }
    }

    /**
     * The weapon-drop hook runs for every spawn type; the replacement logic below applies only to
     * natural and chunk-generation spawns. A replacement is moved into place, finalized without
     * spawn data, prepared by its support class and added to the level, while both cancel flags
     * stop the original from finalizing and from being added.
     */
    private void onFinalizeSpawn(FinalizeSpawnEvent event) {
        CustomWeaponDropHandler.onFinalizeSpawn(event);
        if (event.getSpawnType() != MobSpawnType.NATURAL && event.getSpawnType() != MobSpawnType.CHUNK_GENERATION) {
            return;
        }

        // A coin flip picks the sex, then the support class picks a friendly type for this level.
        // When the flip says male and the resolver returns this same male type, the original spawn
        // is kept as is.
        if (event.getEntity().getType() == ModEntities.MALE_WIZARD.get()) {
            boolean female = event.getLevel().getRandom().nextBoolean();
            EntityType<? extends Mob> replacementType = WizardEntitySupport.resolveFriendlyType(event.getLevel().getLevel(), female);
            if (!female && replacementType == event.getEntity().getType()) {
                return;
            }

            Mob replacement = replacementType.create(event.getLevel().getLevel());
            if (replacement == null) {
                return;
            }

            replacement.moveTo(event.getX(), event.getY(), event.getZ(), event.getEntity().getYRot(), event.getEntity().getXRot());
            replacement.finalizeSpawn(event.getLevel(), event.getDifficulty(), event.getSpawnType(), null);
            WizardEntitySupport.prepareSpawnedEntity(replacement, female, true);
            event.setCanceled(true);
            event.setSpawnCancelled(true);
            event.getLevel().getLevel().addFreshEntity(replacement);
            return;
        }

        // The mounted rider is built by the mount support class; only when it returns a non-null
        // result is the placeholder cancelled, otherwise the plain spawn goes ahead.
        if (event.getEntity().getType() == ModEntities.SHADOW_RIDER_SPAWN.get()) {
            if (ShadowRiderMountSupport.spawnMountedShadowRider(
                event.getLevel().getLevel(),
                event.getX(),
                event.getY(),
                event.getZ(),
                event.getEntity().getYRot(),
                event.getEntity().getXRot(),
                event.getSpawnType()) != null) {
                event.setCanceled(true);
                event.setSpawnCancelled(true);
            }
            return;
        }

        if (event.getEntity().getType() != ModEntities.VAMPIRE.get()) {
            return;
        }

        // Half of natural vampire spawns are kept; the other half are swapped for the friendly
        // type chosen by the support class.
        if (event.getLevel().getRandom().nextBoolean()) {
            return;
        }

        VampireEntitySupport.SpawnChoice choice = VampireEntitySupport.chooseFriendlySpawn(event.getLevel().getLevel());
        Mob replacement = (Mob) choice.type().create(event.getLevel().getLevel());
        if (replacement == null) {
            return;
        }

        replacement.moveTo(event.getX(), event.getY(), event.getZ(), event.getEntity().getYRot(), event.getEntity().getXRot());
        replacement.finalizeSpawn(event.getLevel(), event.getDifficulty(), event.getSpawnType(), null);
        VampireEntitySupport.prepareSpawnedEntity(replacement, choice, true);
        event.setCanceled(true);
        event.setSpawnCancelled(true);
        event.getLevel().getLevel().addFreshEntity(replacement);
    }

    /**
     * True for any Villager, vanilla or from another mod, except the mod's own male and female
     * villager classes.
     */
    private boolean isExternalVillager(LivingEntity entity) {
        return entity instanceof Villager
            && !(entity instanceof MaleVillagerEntity)
            && !(entity instanceof FemaleVillagerEntity);
    }

    /**
     * Server side only. Any positive damage to an entity sitting on a camping seat dismounts it
     * and discards the seat. Vampire villagers have the amount rewritten for fire before the sound
     * check, so damage reduced to zero plays no hurt sound.
     */
    private void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        if (event.getAmount() > 0.0F && event.getEntity().getVehicle() instanceof CampingSeatEntity seat) {
            event.getEntity().stopRiding();
            seat.discard();
        }
        if (event.getEntity() instanceof Mob mob && VampireEntitySupport.isExternalVampireVillager(mob)) {
            event.setAmount(VampireEntitySupport.applyFireWeakness(event.getSource(), event.getAmount()));
            if (event.getAmount() > 0.0F && mob.isAlive()) {
                VampireEntitySupport.playHurt(mob);
            }
        }
        if (event.getEntity() instanceof Mob wizardMob
            && WizardEntitySupport.isExternalWizardVillager(wizardMob)
            && event.getAmount() > 0.0F
            && wizardMob.isAlive()) {
            WizardEntitySupport.playHurt(wizardMob);
        }
        if (event.getEntity() instanceof Mob fantasyMob
            && FantasyVillagerSupport.isFantasyVillager(fantasyMob)
            && event.getAmount() > 0.0F
            && fantasyMob.isAlive()) {
            FantasyVillagerSupport.playHurt(fantasyMob);
        }
        // The causing entity, such as a projectile's shooter, is preferred over the direct entity
        // when telling the mount support who attacked.
        Entity attacker = event.getSource().getEntity();
        Entity directAttacker = event.getSource().getDirectEntity();
        LivingEntity livingAttacker = attacker instanceof LivingEntity living ? living :
            (directAttacker instanceof LivingEntity directLiving ? directLiving : null);
        ShadowRiderMountSupport.alertMountTarget(event.getEntity(), livingAttacker);
        // Both the causing and the direct entity are tested, so a prisoner is shielded whether its
        // captor strikes in melee or by projectile; a non-living direct entity never matches.
        if (isProtectedPrisonerDamage(attacker, event.getEntity()) || isProtectedPrisonerDamage(directAttacker, event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * Plays custom death sounds for each kind of villager; an entity may match more than one check
     * and then gets each sound.
     */
    private void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        if (event.getEntity() instanceof Mob mob && VampireEntitySupport.isExternalVampireVillager(mob)) {
            VampireEntitySupport.playDeath(mob);
        }
        if (event.getEntity() instanceof Mob wizardMob && WizardEntitySupport.isExternalWizardVillager(wizardMob)) {
            WizardEntitySupport.playDeath(wizardMob);
        }
        if (event.getEntity() instanceof Mob fantasyMob && FantasyVillagerSupport.isFantasyVillager(fantasyMob)) {
            FantasyVillagerSupport.playDeath(fantasyMob);
        }
    }

    private void onLivingDrops(LivingDropsEvent event) {
        CustomWeaponDropHandler.onLivingDrops(event);
    }

    private void onLivingExperienceDrop(LivingExperienceDropEvent event) {
        MobExperienceHandler.onLivingExperienceDrop(event);
    }

    /**
     * Acts only when both the vanilla check and the current event outcome are NOT_SAFE, so a
     * problem set by another listener is left alone. If every monster that would stop rest in the
     * 16 by 10 by 16 box around the bed is a friendly type, the problem is cleared. Example: one
     * knight and one zombie nearby keeps NOT_SAFE, since the zombie is not exempt.
     */
    private void onCanPlayerSleep(CanPlayerSleepEvent event) {
        if (event.getVanillaProblem() != Player.BedSleepingProblem.NOT_SAFE
            || event.getProblem() != Player.BedSleepingProblem.NOT_SAFE) {
            return;
        }

        Vec3 bedCenter = Vec3.atBottomCenterOf(event.getPos());
        List<Monster> nearbyMonsters = event.getLevel().getEntitiesOfClass(
            Monster.class,
            new AABB(
                bedCenter.x() - 8.0D,
                bedCenter.y() - 5.0D,
                bedCenter.z() - 8.0D,
                bedCenter.x() + 8.0D,
                bedCenter.y() + 5.0D,
                bedCenter.z() + 8.0D
            ),
            nearbyMonster -> nearbyMonster.isPreventingPlayerRest(event.getEntity())
        );
        if (nearbyMonsters.isEmpty()) {
            return;
        }

        for (Monster monster : nearbyMonsters) {
            if (!isFriendlySleepExemptMonster(monster)) {
                return;
            }
        }

        event.setProblem(null);
    }

    /**
     * Vampire and wizard villagers play their interact sound at once; fantasy villagers only get a
     * pending mark, which the sound handlers consume when the matching click or trade sound plays.
     */
    private void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getTarget().level().isClientSide()) {
            return;
        }
        if (event.getTarget() instanceof Mob mob && VampireEntitySupport.isExternalVampireVillager(mob)) {
            VampireEntitySupport.playInteract(mob);
        }
        if (event.getTarget() instanceof Mob wizardMob && WizardEntitySupport.isExternalWizardVillager(wizardMob)) {
            WizardEntitySupport.playInteract(wizardMob);
        }
        if (event.getTarget() instanceof Mob fantasyMob && FantasyVillagerSupport.isFantasyVillager(fantasyMob)) {
            FantasyVillagerSupport.markPendingInteractSound(fantasyMob);
        }
    }

    /**
     * Mutes villager voices played at an entity that should sound different. Each of the three
     * blocks runs independently, so a mob matching several may get several replacements.
     * Replacements play only on the server, to all nearby players at the original source with
     * volume and pitch 1; the client side only cancels.
     */
    private void onPlayLevelSoundAtEntity(PlayLevelSoundEvent.AtEntity event) {
        if (!(event.getEntity() instanceof Mob mob) || event.getSound() == null) {
            return;
        }

        ResourceLocation soundKey = BuiltInRegistries.SOUND_EVENT.getKey(event.getSound().value());
        if (soundKey == null) {
            return;
        }

        String namespace = soundKey.getNamespace();
        String path = soundKey.getPath();

        // For vampires, every sound of the slimpatch villager set is cancelled, and reaction
        // sounds are replayed as the vampire's positive or negative line.
        if ("slimpatch".equals(namespace) && isSlimPatchVillagerSound(path) && isVampireCandidate(mob)) {
            event.setCanceled(true);
            if (!mob.level().isClientSide() && isReactionSound(path)) {
                SoundEvent replacement = reactionToVampireSound(path);
                if (replacement != null) {
                    mob.level().playSound(null, mob.getX(), mob.getY(), mob.getZ(), replacement, event.getSource(), 1.0F, 1.0F);
                }
            }
        }

        if ("minecraft".equals(namespace) && isVanillaVillagerSound(path) && isVampireCandidate(mob)) {
            event.setCanceled(true);
        }

        // For wizards, the same two villager sound sets are muted; only slimpatch reaction sounds
        // get a wizard replacement, vanilla villager sounds are simply dropped.
        if (("slimpatch".equals(namespace) || "minecraft".equals(namespace))
            && (("slimpatch".equals(namespace) && isSlimPatchVillagerSound(path))
            || ("minecraft".equals(namespace) && isVanillaVillagerSound(path)))
            && isWizardCandidate(mob)) {
            event.setCanceled(true);
            if (!mob.level().isClientSide() && "slimpatch".equals(namespace) && isReactionSound(path)) {
                SoundEvent replacement = reactionToWizardSound(path);
                if (replacement != null) {
                    mob.level().playSound(null, mob.getX(), mob.getY(), mob.getZ(), replacement, event.getSource(), 1.0F, 1.0F);
                }
            }
        }

        // Fantasy villagers mute both sets and swap reactions; separately, a click or vanilla
        // trade sound is replaced by the fantasy interact sound only if a pending mark from
        // onEntityInteract is consumed.
        if (isFantasyCandidate(mob)) {
            if ((("slimpatch".equals(namespace) && isSlimPatchVillagerSound(path))
                || ("minecraft".equals(namespace) && isVanillaVillagerSound(path)))) {
                event.setCanceled(true);
                if (!mob.level().isClientSide() && "slimpatch".equals(namespace) && isReactionSound(path)) {
                    SoundEvent replacement = reactionToFantasySound(mob, path);
                    if (replacement != null) {
                        mob.level().playSound(null, mob.getX(), mob.getY(), mob.getZ(), replacement, event.getSource(), 1.0F, 1.0F);
                    }
                }
            }
            if ((("slimpatch".equals(namespace) && isSlimPatchClickSound(path))
                || ("minecraft".equals(namespace) && "entity.villager.trade".equals(path)))
                && FantasyVillagerSupport.consumePendingInteractSound(mob)) {
                event.setCanceled(true);
                if (!mob.level().isClientSide()) {
                    FantasyVillagerSupport.playInteract(mob);
                }
            }
        }
    }

    /**
     * Covers sounds played at a position with no entity attached, which must be matched to a
     * nearby mob. Candidates are searched in a box made from the point grown by 1 block each way,
     * a 2 by 2 by 2 cube. Vampire, wizard and fantasy checks run in that order, each cancelling
     * and replaying on the server like the entity handler.
     */
    private void onPlayLevelSoundAtPosition(PlayLevelSoundEvent.AtPosition event) {
        if (event.getSound() == null) {
            return;
        }

        ResourceLocation soundKey = BuiltInRegistries.SOUND_EVENT.getKey(event.getSound().value());
        if (soundKey == null) {
            return;
        }

        String namespace = soundKey.getNamespace();
        String path = soundKey.getPath();

        // Sounds from any other namespace are not villager voices and pass through untouched.
        if (!"slimpatch".equals(namespace) && !"minecraft".equals(namespace)) {
            return;
        }

        boolean isTargetSound = "slimpatch".equals(namespace)
            ? isSlimPatchVillagerSound(path)
            : isVanillaVillagerSound(path);
        if (!isTargetSound) {
            return;
        }

        boolean hasNearbyVampire = !event.getLevel().getEntitiesOfClass(
            Mob.class,
            new AABB(event.getPosition(), event.getPosition()).inflate(1.0D, 1.0D, 1.0D),
            VillagerPatrols::isVampireCandidate
        ).isEmpty();
        if (hasNearbyVampire) {
            event.setCanceled(true);
            if (!event.getLevel().isClientSide() && "slimpatch".equals(namespace) && isReactionSound(path)) {
                SoundEvent replacement = reactionToVampireSound(path);
                if (replacement != null) {
                    event.getLevel().playSound(null, event.getPosition().x, event.getPosition().y, event.getPosition().z, replacement, event.getSource(), 1.0F, 1.0F);
                }
            }
        }

        boolean hasNearbyWizard = !event.getLevel().getEntitiesOfClass(
            Mob.class,
            new AABB(event.getPosition(), event.getPosition()).inflate(1.0D, 1.0D, 1.0D),
            VillagerPatrols::isWizardCandidate
        ).isEmpty();
        if (isTargetSound && hasNearbyWizard) {
            event.setCanceled(true);
            if (!event.getLevel().isClientSide() && "slimpatch".equals(namespace) && isReactionSound(path)) {
                SoundEvent replacement = reactionToWizardSound(path);
                if (replacement != null) {
                    event.getLevel().playSound(null, event.getPosition().x, event.getPosition().y, event.getPosition().z, replacement, event.getSource(), 1.0F, 1.0F);
                }
            }
        }

        boolean hasNearbyFantasy = !event.getLevel().getEntitiesOfClass(
            Mob.class,
            new AABB(event.getPosition(), event.getPosition()).inflate(1.0D, 1.0D, 1.0D),
            VillagerPatrols::isFantasyCandidate
        ).isEmpty();
        if (isTargetSound && hasNearbyFantasy) {
            event.setCanceled(true);
            if (!event.getLevel().isClientSide()
                && (("slimpatch".equals(namespace) && isSlimPatchClickSound(path))
                || ("minecraft".equals(namespace) && "entity.villager.trade".equals(path)))) {
                // A click or trade sound near a fantasy villager with a pending interact mark
                // plays the interact sound and returns, skipping the reaction branch below; the
                // first mob whose mark is consumed wins.
                Mob interactMob = event.getLevel().getEntitiesOfClass(
                    Mob.class,
                    new AABB(event.getPosition(), event.getPosition()).inflate(1.0D, 1.0D, 1.0D),
                    candidate -> isFantasyCandidate(candidate) && FantasyVillagerSupport.consumePendingInteractSound(candidate)
                ).stream().findFirst().orElse(null);
                if (interactMob != null) {
                    FantasyVillagerSupport.playInteract(interactMob);
                    return;
                }
            }
            if (!event.getLevel().isClientSide() && "slimpatch".equals(namespace) && isReactionSound(path)) {
                // For reactions the first fantasy candidate in the box supplies the voice; with
                // none found no replacement is played, though the original stays cancelled.
                Mob fantasyMob = event.getLevel().getEntitiesOfClass(
                    Mob.class,
                    new AABB(event.getPosition(), event.getPosition()).inflate(1.0D, 1.0D, 1.0D),
                    VillagerPatrols::isFantasyCandidate
                ).stream().findFirst().orElse(null);
                SoundEvent replacement = fantasyMob == null ? null : reactionToFantasySound(fantasyMob, path);
                if (replacement != null) {
                    event.getLevel().playSound(null, event.getPosition().x, event.getPosition().y, event.getPosition().z, replacement, event.getSource(), 1.0F, 1.0F);
                }
            }
        }
    }

    /**
     * Villager voice paths in the slimpatch namespace: clicks, hurt, death and the four reaction
     * sounds.
     */
    private static boolean isSlimPatchVillagerSound(String path) {
        return "male_click".equals(path)
            || "female_click".equals(path)
            || "male_hurt".equals(path)
            || "female_hurt".equals(path)
            || "male_death".equals(path)
            || "female_death".equals(path)
            || "villager.male.reaction.positive".equals(path)
            || "villager.female.reaction.positive".equals(path)
            || "villager.male.reaction.negative".equals(path)
            || "villager.female.reaction.negative".equals(path);
    }

    /**
     * Vanilla villager voice paths that are muted for the custom villagers; trade is also used as
     * the fantasy interact trigger.
     */
    private static boolean isVanillaVillagerSound(String path) {
        return "entity.villager.ambient".equals(path)
            || "entity.villager.hurt".equals(path)
            || "entity.villager.death".equals(path)
            || "entity.villager.trade".equals(path);
    }

    private static boolean isSlimPatchClickSound(String path) {
        return "male_click".equals(path) || "female_click".equals(path);
    }

    private static boolean isFantasyHurtOrDeathSound(String path) {
        return "male_hurt".equals(path)
            || "female_hurt".equals(path)
            || "male_death".equals(path)
            || "female_death".equals(path);
    }

    private static boolean isFantasyVanillaHurtOrDeathSound(String path) {
        return "entity.villager.hurt".equals(path) || "entity.villager.death".equals(path);
    }

    /**
     * The server trusts the support class alone; on the client a visual check is used as well, so
     * the client can mute sounds for mobs the server-side test cannot classify there.
     */
    private static boolean isFantasyCandidate(Mob mob) {
        if (FantasyVillagerSupport.isFantasyVillager(mob)) {
            return true;
        }
        if (mob.level().isClientSide()) {
            return FantasyVillagerSupport.isVisualFantasyVillager(mob);
        }
        return false;
    }

    /**
     * Server uses the support class test; the client falls back to the skin-path check.
     */
    private static boolean isVampireCandidate(Mob mob) {
        if (VampireEntitySupport.isExternalVampireVillager(mob)) {
            return true;
        }
        if (mob.level().isClientSide()) {
            return hasVampireSkinPath(mob);
        }
        return false;
    }

    private static boolean isWizardCandidate(Mob mob) {
        if (WizardEntitySupport.isExternalWizardVillager(mob)) {
            return true;
        }
        if (mob.level().isClientSide()) {
            return hasWizardSkinPath(mob);
        }
        return false;
    }

    /**
     * Reflectively calls a public no-argument getCustomSkinPath on any mob class that has one. A
     * missing method, an invocation failure or a non-String result all land in the catch and count
     * as no match.
     */
    private static boolean hasVampireSkinPath(Mob mob) {
        try {
            Method method = mob.getClass().getMethod("getCustomSkinPath");
            String path = (String) method.invoke(mob);
            return path != null && path.contains("vampire");
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasWizardSkinPath(Mob mob) {
        try {
            Method method = mob.getClass().getMethod("getCustomSkinPath");
            String path = (String) method.invoke(mob);
            return path != null && path.contains("wizard");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Plain substring test, so any path holding positive or negative counts, whatever its
     * namespace.
     */
    private static boolean isReactionSound(String path) {
        return path.contains("positive") || path.contains("negative");
    }

    /**
     * The female check looks for "female" specifically because "male" is a substring of it.
     * Example: villager.female.reaction.negative gives female true and no "positive", so the
     * negative vampire sound for females is chosen.
     */
    private static SoundEvent reactionToVampireSound(String path) {
        boolean female = path.contains("female");
        if (path.contains("positive")) {
            return ModEntitySounds.positive("vampire", female);
        }
        return ModEntitySounds.negative("vampire", female);
    }

    private static SoundEvent reactionToWizardSound(String path) {
        boolean female = path.contains("female");
        if (path.contains("positive")) {
            return ModEntitySounds.positive("wizard", female);
        }
        return ModEntitySounds.negative("wizard", female);
    }

    private static SoundEvent reactionToFantasySound(Mob mob, String path) {
        boolean female = path.contains("female");
        if (path.contains("positive")) {
            return FantasyVillagerSupport.getPositiveSound(mob, female);
        }
        return FantasyVillagerSupport.getNegativeSound(mob, female);
    }

    /**
     * A non-living attacker, including null and most projectiles, can never count as a captor.
     */
    private boolean isProtectedPrisonerDamage(Entity attacker, LivingEntity target) {
        if (attacker instanceof LivingEntity livingAttacker) {
            return isProtectedPrisonerTarget(livingAttacker, target);
        }
        return false;
    }

    /**
     * Only a knight-type attacker and a villager target qualify. Both must carry the prisoners
     * world-event group type, the target must hold the prisoner role, and both must share one
     * group id. Example: a captor of group A may still harm a prisoner of group B.
     */
    private boolean isProtectedPrisonerTarget(LivingEntity attacker, LivingEntity target) {
        if (!(attacker instanceof AbstractKnightEntity) || !(target instanceof Villager)) {
            return false;
        }
        if (!"evil_knight_prisoners_world_event".equals(attacker.getPersistentData().getString("villagerpatrols_group_type"))) {
            return false;
        }
        if (!"evil_knight_prisoners_world_event".equals(target.getPersistentData().getString("villagerpatrols_group_type"))) {
            return false;
        }
        if (!"evil_knight_prisoner_prisoner".equals(target.getPersistentData().getString("villagerpatrols_group_role"))) {
            return false;
        }

        return attacker.getPersistentData().getString("villagerpatrols_group_id")
            .equals(target.getPersistentData().getString("villagerpatrols_group_id"));
    }

    /**
     * Server-side mobs only. The detach handler runs first, then each world-event controller gets
     * the mob every tick, followed by equipment top-ups. Heavier searches are staggered with
     * tickCount % 10 == id % 10, so each mob searches once every 10 ticks at its own phase: id 23
     * searches on ticks 3, 13, 23 and so on.
     */
    private void onEntityTick(EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof Mob mob) || mob.level().isClientSide()) {
            return;
        }
        EventVillagerDetachHandler.tick(mob);

        MountedVillagerWorldEventController.tickMob(mob);
        CampingVillagersWorldEventController.tickMob(mob);
        BardWorldEventController.tickMob(mob);
        FishingVillagerWorldEventController.tickMob(mob);
        VillagerMinerWorldEventController.tickMob(mob);
        ShepherdMovingAnimalsWorldEventController.tickMob(mob);
        ShepherdDonkeyTravelerWorldEventController.tickMob(mob);
        DesertCamelTravelerWorldEventController.tickMob(mob);
        LoneIceTravelerWorldEventController.tickMob(mob);
        ArmedTravelerGroupWorldEventController.tickMob(mob);
        TravelerFamilyWorldEventController.tickMob(mob);
        WanderingTraderMeetingWorldEventController.tickMob(mob);
        EvilKnightPrisonersWorldEventController.tickMob(mob);
        if (ArmedTravelerEquipment.isSupported(mob)) {
            ArmedTravelerEquipment.ensureEquipment(mob);
        }

        if (VillagerIllagerSkirmishEquipment.isSupportedSkirmishFighter(mob)) {
            VillagerIllagerSkirmishEquipment.ensureSkirmishWeapon(mob);
            if (mob.tickCount % 10 == mob.getId() % 10) {
                advanceSkirmishFighter(mob);
            }
        }

        // Zombies and spiders only look for skirmish targets while they have none, then return, so
        // they never reach the illager logic below.
        if (mob instanceof Zombie || mob instanceof Spider) {
            if (mob.getTarget() == null && mob.tickCount % 10 == mob.getId() % 10) {
                assignVanillaSkirmishTarget(mob);
            }
            return;
        }

        // From here only vanilla pillagers, vindicators and evokers continue; the mod's human
        // illagers are different classes.
        if (!(mob instanceof Pillager) && !(mob instanceof Vindicator) && !(mob instanceof Evoker)) {
            return;
        }

        // Illagers without a target search every 20 ticks, phased by id % 20, and attack the
        // nearest friendly knight found.
        if (mob.getTarget() != null || mob.tickCount % 20 != mob.getId() % 20) {
            return;
        }

        LivingEntity target = findNearestFriendlyKnight(mob);
        if (target != null) {
            mob.setTarget(target);
        }
    }

    /**
     * Runs after the entity's own tick on the server. Area effect clouds go to the wizard breath
     * handler and stop there; mobs then pass through each support check in turn, and one mob may
     * match several.
     */
    private void onEntityTickPost(EntityTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        if (event.getEntity() instanceof AreaEffectCloud cloud) {
            WizardEntitySupport.tickWizardBreathCloud(cloud);
            return;
        }
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }
        if (mob instanceof Phantom phantom) {
            ShadowRiderMountSupport.tickPhantomMount(phantom);
        }
        if (mob instanceof ShadowEntity shadow) {
            ShadowRiderMountSupport.tickMountedShadow(shadow);
        }
        if (VampireEntitySupport.isExternalVampireVillager(mob)) {
            VampireEntitySupport.tickVampireVillager(mob);
        }
        if (HealerEntitySupport.isExternalHealerVillager(mob)) {
            HealerEntitySupport.tickHealerVillager(mob);
        }
        if (WizardEntitySupport.isExternalWizardVillager(mob)) {
            WizardEntitySupport.tickWizardVillager(mob);
        }
        if (FantasyVillagerSupport.isFantasyVillager(mob)) {
            FantasyVillagerSupport.tickFantasyVillager(mob);
        }
    }

    /**
     * Finds the closest friendly knight the illager may attack, within 20 blocks horizontally and
     * 8 vertically. Squared distances are compared since their order matches that of true
     * distances; the result is null when none qualify.
     */
    private LivingEntity findNearestFriendlyKnight(Mob mob) {
        AABB searchBox = mob.getBoundingBox().inflate(ILLAGER_KNIGHT_TARGET_RANGE, 8.0D, ILLAGER_KNIGHT_TARGET_RANGE);
        LivingEntity nearestTarget = null;
        double nearestDistance = Double.MAX_VALUE;

        for (AbstractKnightEntity knight : mob.level().getEntitiesOfClass(
            AbstractKnightEntity.class,
            searchBox,
            candidate -> isFriendlyKnightTarget(candidate)
                && mob.canAttack(candidate)
                && ILLAGER_KNIGHT_TARGETING.test(mob, candidate))) {
            double distance = mob.distanceToSqr(knight);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestTarget = knight;
            }
        }

        return nearestTarget;
    }

    /**
     * Same nearest-by-squared-distance scan over all living entities in the skirmish box; the
     * fighter's group type decides which mobs count as enemies.
     */
    private LivingEntity findNearestSkirmishIllager(Mob mob) {
        AABB searchBox = mob.getBoundingBox().inflate(SKIRMISH_TARGET_RANGE, 8.0D, SKIRMISH_TARGET_RANGE);
        LivingEntity nearestTarget = null;
        double nearestDistance = Double.MAX_VALUE;

        for (LivingEntity candidate : mob.level().getEntitiesOfClass(
            LivingEntity.class,
            searchBox,
            target -> isSkirmishFighterTarget(mob, target))) {
            double distance = mob.distanceToSqr(candidate);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestTarget = candidate;
            }
        }

        return nearestTarget;
    }

    /**
     * A fighter with a living target keeps it. Otherwise the nearest enemy is locked when within
     * 16 blocks, or approached at the skirmish speed while the fighter looks at it. Since this
     * runs every 10 ticks, the path is refreshed regularly until the lock range is reached.
     */
    private void advanceSkirmishFighter(Mob mob) {
        LivingEntity currentTarget = mob.getTarget();
        if (currentTarget != null && currentTarget.isAlive()) {
            return;
        }

        LivingEntity target = findNearestSkirmishIllager(mob);
        if (target == null) {
            return;
        }

        double distance = mob.distanceToSqr(target);
        if (distance <= SKIRMISH_TARGET_LOCK_RANGE * SKIRMISH_TARGET_LOCK_RANGE) {
            mob.setTarget(target);
            return;
        }

        mob.getNavigation().moveTo(target, SKIRMISH_APPROACH_SPEED);
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
    }

    /**
     * The fighter's group type chooses the enemy kind: zombies, spiders or orcs for the three
     * named skirmishes; any other value, including an unset tag, means the mod's human pillagers,
     * vindicators and evokers. Every branch requires a living, present target other than the
     * fighter and in line of sight.
     */
    private boolean isSkirmishFighterTarget(Mob mob, LivingEntity target) {
        String groupType = mob.getPersistentData().getString("villagerpatrols_group_type");
        if ("villager_zombie_skirmish".equals(groupType)) {
            return isZombieSkirmishTarget(mob, target);
        }
        if ("villager_spider_skirmish".equals(groupType)) {
            return isSpiderSkirmishTarget(mob, target);
        }
        if ("villager_orc_skirmish".equals(groupType)) {
            return isOrcSkirmishTarget(mob, target);
        }
        return target != mob
            && target.isAlive()
            && !target.isRemoved()
            && (target instanceof HumanPillagerEntity
            || target instanceof HumanVindicatorEntity
            || target instanceof HumanEvokerEntity)
            && mob.hasLineOfSight(target);
    }

    private boolean isZombieSkirmishTarget(Mob mob, LivingEntity target) {
        return target != mob
            && target.isAlive()
            && !target.isRemoved()
            && target instanceof Zombie
            && mob.hasLineOfSight(target);
    }

    private boolean isSpiderSkirmishTarget(Mob mob, LivingEntity target) {
        return target != mob
            && target.isAlive()
            && !target.isRemoved()
            && target instanceof Spider
            && mob.hasLineOfSight(target);
    }

    private boolean isOrcSkirmishTarget(Mob mob, LivingEntity target) {
        return target != mob
            && target.isAlive()
            && !target.isRemoved()
            && target instanceof OrcEntity
            && mob.hasLineOfSight(target);
    }

    /**
     * Zombies in knight skirmishes hunt friendly knights; zombies and spiders in villager
     * skirmishes hunt villager fighters of the same group type. A mob whose type does not match
     * any case gets no target.
     */
    private void assignVanillaSkirmishTarget(Mob mob) {
        String groupType = mob.getPersistentData().getString("villagerpatrols_group_type");
        LivingEntity target = null;
        if (mob instanceof Zombie && "knight_zombie_skirmish".equals(groupType)) {
            target = findNearestKnightSkirmishTarget(mob);
        } else if (mob instanceof Zombie && "villager_zombie_skirmish".equals(groupType)) {
            target = findNearestVillagerSkirmishTarget(mob, "villager_zombie_skirmish");
        } else if (mob instanceof Spider && "villager_spider_skirmish".equals(groupType)) {
            target = findNearestVillagerSkirmishTarget(mob, "villager_spider_skirmish");
        }

        if (target != null) {
            mob.setTarget(target);
        }
    }

    /**
     * Nearest friendly knight in the skirmish box that is alive, present and visible to the
     * zombie.
     */
    private LivingEntity findNearestKnightSkirmishTarget(Mob mob) {
        AABB searchBox = mob.getBoundingBox().inflate(SKIRMISH_TARGET_RANGE, 8.0D, SKIRMISH_TARGET_RANGE);
        LivingEntity nearestTarget = null;
        double nearestDistance = Double.MAX_VALUE;

        for (AbstractKnightEntity candidate : mob.level().getEntitiesOfClass(
            AbstractKnightEntity.class,
            searchBox,
            target -> isFriendlyKnightTarget(target) && target.isAlive() && !target.isRemoved() && mob.hasLineOfSight(target))) {
            double distance = mob.distanceToSqr(candidate);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestTarget = candidate;
            }
        }

        return nearestTarget;
    }

    private LivingEntity findNearestVillagerSkirmishTarget(Mob mob, String groupType) {
        AABB searchBox = mob.getBoundingBox().inflate(SKIRMISH_TARGET_RANGE, 8.0D, SKIRMISH_TARGET_RANGE);
        LivingEntity nearestTarget = null;
        double nearestDistance = Double.MAX_VALUE;

        for (LivingEntity candidate : mob.level().getEntitiesOfClass(
            LivingEntity.class,
            searchBox,
            target -> isMatchingVillagerSkirmishTarget(mob, target, groupType))) {
            double distance = mob.distanceToSqr(candidate);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestTarget = candidate;
            }
        }

        return nearestTarget;
    }

    /**
     * Matches on group type and the fighter role only, not on group id, so fighters of any group
     * with the same skirmish type qualify.
     */
    private boolean isMatchingVillagerSkirmishTarget(Mob mob, LivingEntity target, String groupType) {
        return target != mob
            && target.isAlive()
            && !target.isRemoved()
            && target instanceof Villager
            && groupType.equals(target.getPersistentData().getString("villagerpatrols_group_type"))
            && "villager_fighter".equals(target.getPersistentData().getString("villagerpatrols_group_role"))
            && mob.hasLineOfSight(target);
    }

    /**
     * The five friendly knight and guard types that illagers and skirmish zombies hunt; dwarves
     * and elves are not included.
     */
    private boolean isFriendlyKnightTarget(AbstractKnightEntity entity) {
        return entity instanceof KnightEntity
            || entity instanceof KnightShieldEntity
            || entity instanceof KnightLeaderEntity
            || entity instanceof VillageGuardEntity
            || entity instanceof VillageGuardLeaderEntity;
    }

    /**
     * Monsters that may stand near a bed without blocking sleep; this adds dwarves and elves to
     * the five friendly knight types.
     */
    private boolean isFriendlySleepExemptMonster(Monster monster) {
        return monster instanceof KnightEntity
            || monster instanceof KnightShieldEntity
            || monster instanceof KnightLeaderEntity
            || monster instanceof VillageGuardEntity
            || monster instanceof VillageGuardLeaderEntity
            || monster instanceof DwarfEntity
            || monster instanceof ElfEntity;
    }

    /**
     * The session spawn delay is updated only on server levels and only when the tick reports
     * spare time. The four managers then get every post-tick event, client and server levels
     * alike, and filter it themselves.
     */
    private void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel() instanceof ServerLevel serverLevel && event.hasTime()) {
            SessionSpawnDelayManager.update(serverLevel.getServer());
        }
        skirmishManager.onLevelTick(event);
        worldEventManager.onLevelTick(event);
        villageGuardManager.onLevelTick(event);
        lutePlaybackManager.onLevelTick(event);
    }

    /**
     * Only the skirmish and world-event managers are told about unloads; the guard and lute
     * managers get no unload call here.
     */
    private void onLevelUnload(LevelEvent.Unload event) {
        skirmishManager.onLevelUnload(event);
        worldEventManager.onLevelUnload(event);
    }
}
