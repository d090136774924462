/*
 * Declares every custom entity type of the villagerpatrols mod through one NeoForge deferred
 * register, so types are built only when the entity-type registry is filled and not when this
 * class loads. Each public holder pairs a registry name with a supplier that runs an EntityType
 * builder: a factory method reference, a mob category, a hitbox size and, for a few types, network
 * tracking and save options. Other code reaches a type through its holder, which stays unbound
 * until the register has been attached and registration has run. Humanoid mobs all share one
 * hitbox, while the projectile and the seat carry their own size and sync settings.
 */
package com.renratec.villagerpatrols;

import com.renratec.villagerpatrols.entity.BanditEntity;
import com.renratec.villagerpatrols.entity.CampingSeatEntity;
import com.renratec.villagerpatrols.entity.DwarfEntity;
import com.renratec.villagerpatrols.entity.ElfEntity;
import com.renratec.villagerpatrols.entity.EvilKnightEntity;
import com.renratec.villagerpatrols.entity.EvilKnightLeaderEntity;
import com.renratec.villagerpatrols.entity.EvilKnightShieldEntity;
import com.renratec.villagerpatrols.entity.EvilWizardEntity;
import com.renratec.villagerpatrols.entity.FemaleHealerEntity;
import com.renratec.villagerpatrols.entity.FemaleVampireVillagerEntity;
import com.renratec.villagerpatrols.entity.FemaleVillagerEntity;
import com.renratec.villagerpatrols.entity.FemaleWizardEntity;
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
import com.renratec.villagerpatrols.entity.OrcEntity;
import com.renratec.villagerpatrols.entity.ShadowEntity;
import com.renratec.villagerpatrols.entity.ShadowRiderSpawnEntity;
import com.renratec.villagerpatrols.entity.VampireEntity;
import com.renratec.villagerpatrols.entity.VillageGuardEntity;
import com.renratec.villagerpatrols.entity.VillageGuardLeaderEntity;
import com.renratec.villagerpatrols.entity.WizardMagicProjectileEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Pure holder of static registry entries; it has no instance state, and the order of the fields
 * below sets the order in which suppliers are added to the register.
 */
public final class ModEntities {
    /**
     * Every entry below is added to this one register, whose namespace "villagerpatrols" becomes
     * the prefix of each registry id, for example "villagerpatrols:human_pillager". Nothing is
     * registered until this register is hooked into the mod's registration events; reading any
     * holder's value earlier finds it unbound.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "villagerpatrols");

    /**
     * The lambda is stored, not run, so HumanPillagerEntity::new and the builder are only touched
     * during registry filling. The 0.6 by 1.95 block box matches vanilla villager-sized humanoids,
     * and the string given to build repeats the namespace and path given to register, so a rename
     * must change both.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HumanPillagerEntity>> HUMAN_PILLAGER =
            ENTITIES.register("human_pillager", () -> EntityType.Builder
                    .of(HumanPillagerEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "human_pillager").toString()));

    /**
     * Same pattern as the pillager: a MONSTER-category humanoid with the shared 0.6 by 1.95
     * hitbox; the category decides which natural-spawn mob cap the entity counts against.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HumanVindicatorEntity>> HUMAN_VINDICATOR =
            ENTITIES.register("human_vindicator", () -> EntityType.Builder
                    .of(HumanVindicatorEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "human_vindicator").toString()));

    /**
     * Another MONSTER humanoid; only the registry path and the constructor reference differ from
     * the entries around it.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HumanEvokerEntity>> HUMAN_EVOKER =
            ENTITIES.register("human_evoker", () -> EntityType.Builder
                    .of(HumanEvokerEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "human_evoker").toString()));

    /**
     * Registered under MONSTER with the standard humanoid box; the path "human_witch" appears
     * twice, once as the register key and once in the id passed to build.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HumanWitchEntity>> HUMAN_WITCH =
            ENTITIES.register("human_witch", () -> EntityType.Builder
                    .of(HumanWitchEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "human_witch").toString()));

    /**
     * Same builder settings as the other MONSTER humanoids; no tracking range or update interval
     * is set, so the builder's defaults apply.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HumanSwordsmanEntity>> HUMAN_SWORDSMAN =
            ENTITIES.register("human_swordsman", () -> EntityType.Builder
                    .of(HumanSwordsmanEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "human_swordsman").toString()));

    /**
     * MONSTER humanoid with the shared box; the hitbox here describes only this entity, so any
     * mount it uses keeps the size of its own registered type.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HumanArcherEntity>> HUMAN_ARCHER =
            ENTITIES.register("human_archer", () -> EntityType.Builder
                    .of(HumanArcherEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "human_archer").toString()));

    /**
     * Uses the same 0.6 by 1.95 box as foot soldiers, so this type's collision size does not
     * include a horse.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HumanHorsemanEntity>> HUMAN_HORSEMAN =
            ENTITIES.register("human_horseman", () -> EntityType.Builder
                    .of(HumanHorsemanEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "human_horseman").toString()));

    /**
     * Same 0.6 by 1.95 humanoid box; as with the horseman, the registered size covers the rider
     * alone.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HumanRavagerRiderEntity>> HUMAN_RAVAGER_RIDER =
            ENTITIES.register("human_ravager_rider", () -> EntityType.Builder
                    .of(HumanRavagerRiderEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "human_ravager_rider").toString()));

    // Male and Female Villagers (Passive NPCs)
    public static final DeferredHolder<EntityType<?>, EntityType<MaleVillagerEntity>> MALE_VILLAGER =
            ENTITIES.register("male_villager", () -> EntityType.Builder
                    .of(MaleVillagerEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "male_villager").toString()));

    /**
     * Passive NPC entries like this one use CREATURE instead of MONSTER, so they count against the
     * creature mob cap rather than the monster one; the hitbox stays the shared humanoid size.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FemaleVillagerEntity>> FEMALE_VILLAGER =
            ENTITIES.register("female_villager", () -> EntityType.Builder
                    .of(FemaleVillagerEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "female_villager").toString()));

    // Knights
    public static final DeferredHolder<EntityType<?>, EntityType<KnightEntity>> KNIGHT =
            ENTITIES.register("knight", () -> EntityType.Builder
                    .of(KnightEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "knight").toString()));

    /**
     * MONSTER humanoid that differs from the plain knight only in its registry path and
     * constructor; the shield is not reflected in the hitbox.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<KnightShieldEntity>> KNIGHT_SHIELD =
            ENTITIES.register("knight_shield", () -> EntityType.Builder
                    .of(KnightShieldEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "knight_shield").toString()));

    // Enemy Knights
    public static final DeferredHolder<EntityType<?>, EntityType<EvilKnightEntity>> EVIL_KNIGHT =
            ENTITIES.register("evil_knight", () -> EntityType.Builder
                    .of(EvilKnightEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "evil_knight").toString()));

    /**
     * Mirrors the knight shield entry under a separate registry name, so both keep distinct saved
     * ids and spawn eggs or commands address them separately.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EvilKnightShieldEntity>> EVIL_KNIGHT_SHIELD =
            ENTITIES.register("evil_knight_shield", () -> EntityType.Builder
                    .of(EvilKnightShieldEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "evil_knight_shield").toString()));

    // Knight Leaders
    public static final DeferredHolder<EntityType<?>, EntityType<KnightLeaderEntity>> KNIGHT_LEADER =
            ENTITIES.register("knight_leader", () -> EntityType.Builder
                    .of(KnightLeaderEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "knight_leader").toString()));

    /**
     * Registered with the same category and box as the regular evil knight; leader behaviour, if
     * any, comes from the entity class and not from these builder settings.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EvilKnightLeaderEntity>> EVIL_KNIGHT_LEADER =
            ENTITIES.register("evil_knight_leader", () -> EntityType.Builder
                    .of(EvilKnightLeaderEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "evil_knight_leader").toString()));

    // Village Guard
    public static final DeferredHolder<EntityType<?>, EntityType<VillageGuardEntity>> VILLAGE_GUARD =
            ENTITIES.register("village_guard", () -> EntityType.Builder
                    .of(VillageGuardEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "village_guard").toString()));

    /**
     * Same MONSTER category and hitbox as the village guard entry above; each registry path here
     * must be unique within the namespace or registration fails.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<VillageGuardLeaderEntity>> VILLAGE_GUARD_LEADER =
            ENTITIES.register("village_guard_leader", () -> EntityType.Builder
                    .of(VillageGuardLeaderEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "village_guard_leader").toString()));

    /**
     * MONSTER humanoid using the shared box, so its collision size equals the human entries even
     * though it is a separate type.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcEntity>> ORC =
            ENTITIES.register("orc", () -> EntityType.Builder
                    .of(OrcEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "orc").toString()));

    /**
     * Same MONSTER category and 0.6 by 1.95 size as the other humanoids; only the path and
     * constructor change.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ElfEntity>> ELF =
            ENTITIES.register("elf", () -> EntityType.Builder
                    .of(ElfEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "elf").toString()));

    /**
     * Keeps the shared 0.6 by 1.95 box like every humanoid here; a different size would need its
     * own sized call.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DwarfEntity>> DWARF =
            ENTITIES.register("dwarf", () -> EntityType.Builder
                    .of(DwarfEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "dwarf").toString()));

    /**
     * MONSTER humanoid with the shared box; the id string built from namespace and path yields
     * "villagerpatrols:bandit".
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BanditEntity>> BANDIT =
            ENTITIES.register("bandit", () -> EntityType.Builder
                    .of(BanditEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "bandit").toString()));

    /**
     * MONSTER humanoid with the same size as the rest; its registered category and box do not
     * depend on how the class renders.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ShadowEntity>> SHADOW =
            ENTITIES.register("shadow", () -> EntityType.Builder
                    .of(ShadowEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "shadow").toString()));

    // Shadow Rider Special Spawn Entity
    public static final DeferredHolder<EntityType<?>, EntityType<ShadowRiderSpawnEntity>> SHADOW_RIDER_SPAWN =
            ENTITIES.register("shadow_rider_spawn", () -> EntityType.Builder
                    .of(ShadowRiderSpawnEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "shadow_rider_spawn").toString()));

    // Evil Wizard (Enemy), Male and Female Wizards (Passive NPCs)
    public static final DeferredHolder<EntityType<?>, EntityType<EvilWizardEntity>> EVIL_WIZARD =
            ENTITIES.register("evil_wizard", () -> EntityType.Builder
                    .of(EvilWizardEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "evil_wizard").toString()));

    /**
     * Passive wizard NPC registered as CREATURE, unlike the MONSTER-category evil wizard just
     * above, with the same humanoid box.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MaleWizardEntity>> MALE_WIZARD =
            ENTITIES.register("male_wizard", () -> EntityType.Builder
                    .of(MaleWizardEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "male_wizard").toString()));

    /**
     * Same CREATURE category and hitbox as the male wizard; the two are separate types so each
     * keeps its own constructor and saved id.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FemaleWizardEntity>> FEMALE_WIZARD =
            ENTITIES.register("female_wizard", () -> EntityType.Builder
                    .of(FemaleWizardEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "female_wizard").toString()));

    // Male and Female Healers (Passive NPCs)
    public static final DeferredHolder<EntityType<?>, EntityType<MaleHealerEntity>> MALE_HEALER =
            ENTITIES.register("male_healer", () -> EntityType.Builder
                    .of(MaleHealerEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "male_healer").toString()));

    /**
     * CREATURE-category healer that matches the male healer entry except for path and constructor.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FemaleHealerEntity>> FEMALE_HEALER =
            ENTITIES.register("female_healer", () -> EntityType.Builder
                    .of(FemaleHealerEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "female_healer").toString()));

    // Wizard Magic Projectile
    public static final DeferredHolder<EntityType<?>, EntityType<WizardMagicProjectileEntity>> WIZARD_MAGIC_PROJECTILE =
            ENTITIES.register("wizard_magic_projectile", () -> EntityType.Builder
                    .<WizardMagicProjectileEntity>of(WizardMagicProjectileEntity::new, MobCategory.MISC)
                    .sized(1.0f, 1.0f)
                    .clientTrackingRange(4)
                    .updateInterval(10)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "wizard_magic_projectile").toString()));

    // Vampire (Enemy)
    public static final DeferredHolder<EntityType<?>, EntityType<VampireEntity>> VAMPIRE =
            ENTITIES.register("vampire", () -> EntityType.Builder
                    .of(VampireEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "vampire").toString()));

    // Male and Female Vampire Villagers (Friendly NPCs)
    public static final DeferredHolder<EntityType<?>, EntityType<MaleVampireVillagerEntity>> MALE_VAMPIRE_VILLAGER =
            ENTITIES.register("male_vampire_villager", () -> EntityType.Builder
                    .of(MaleVampireVillagerEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "male_vampire_villager").toString()));

    /**
     * Friendly NPC registered as CREATURE with the humanoid box. The projectile entry above uses
     * MISC, which counts toward no mob cap; its 1.0 box, a tracking range of 4 chunks (64 blocks)
     * and one position sync every 10 ticks send it only to nearby clients and at half-second
     * intervals.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FemaleVampireVillagerEntity>> FEMALE_VAMPIRE_VILLAGER =
            ENTITIES.register("female_vampire_villager", () -> EntityType.Builder
                    .of(FemaleVampireVillagerEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.95f)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "female_vampire_villager").toString()));

    // Camping Seat (tiny, unsaved entity used as a seat)
    public static final DeferredHolder<EntityType<?>, EntityType<CampingSeatEntity>> CAMPING_SEAT =
            ENTITIES.register("camping_seat", () -> EntityType.Builder
                    .of(CampingSeatEntity::new, MobCategory.MISC)
                    .noSave()
                    .noSummon()
                    .sized(0.01f, 0.01f)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build(ResourceLocation.fromNamespaceAndPath("villagerpatrols", "camping_seat").toString()));

    /**
     * Private constructor keeps the class from being instantiated, since all state lives in the
     * static register and holders. The camping seat above is MISC, skipped when chunks save,
     * blocked from summoning, 0.01 blocks across, tracked out to 8 chunks (128 blocks) and synced
     * every tick so a seated rider's position stays current.
     */
    private ModEntities() {
    }
}
