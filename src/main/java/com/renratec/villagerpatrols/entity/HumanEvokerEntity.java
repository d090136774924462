/*
 * An evoker mob that adds a gender and a skin index, rolled once at first spawn, plus patrol-group
 * tags kept in the entity's persistent data. setGender and setSkinIndex write both the synced
 * entity data, which getSkinTexture and the sound lookups read, and the persistent data.
 * finalizeSpawn rolls new values only while the initialized flag is unset; otherwise it restores
 * them from persistent data. The two save methods copy the same keys between the save tag and
 * persistent data, so everything survives a reload. The class also adds group-keeping and extra
 * targets, and keeps any name hidden.
 */
package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.entity.goal.StayNearGroupGoal;

import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.loot.LootTable;

public class HumanEvokerEntity extends Evoker {
    /**
     * Bounds for skin numbers: the clamp in setSkinIndex keeps indices in 1..count, and the roll
     * in finalizeSpawn picks from the same range.
     */
    private static final int MALE_SKINS = 8;
    private static final int FEMALE_SKINS = 8;
    /**
     * Keys shared by persistent data and the save tag; the initialized flag records that gender
     * and skin were already rolled, so they are not rolled again.
     */
    private static final String TAG_INITIALIZED = "villagerpatrols_initialized";
    private static final String TAG_GENDER = "villagerpatrols_gender";
    private static final String TAG_SKIN = "villagerpatrols_skin";
    /**
     * Group keys are only written by setGroupData and setSpawnedCompanions and copied through save
     * and load; no other code in this class reads them.
     */
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";
    private static final String TAG_GROUP_SPAWNED_COMPANIONS = "villagerpatrols_group_spawned_companions";
    /**
     * Reuses the vanilla evoker loot table, returned from getDefaultLootTable.
     */
    private static final ResourceKey<LootTable> DEFAULT_LOOT_TABLE = ResourceKey.create(
            Registries.LOOT_TABLE,
            ResourceLocation.withDefaultNamespace("entities/evoker")
    );

    /**
     * Synced values with defaults of 1 and "male", set in defineSynchedData.
     */
    private static final EntityDataAccessor<Integer> DATA_SKIN =
            SynchedEntityData.defineId(HumanEvokerEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<String> DATA_GENDER =
            SynchedEntityData.defineId(HumanEvokerEntity.class, EntityDataSerializers.STRING);

    public HumanEvokerEntity(EntityType<? extends Evoker> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Evoker.createAttributes();
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Added on top of the inherited evoker goals, so the evoker keeps its own spells and
        // movement and also stays near its group.
        this.goalSelector.addGoal(4, new StayNearGroupGoal(this, 0.6D, 24D, 12D));
        // Lower numbers win in the target selector, so orcs are preferred over knights, guards,
        // elves and finally dwarves.
        this.targetSelector.addGoal(3, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(
                this, OrcEntity.class, true));
        this.targetSelector.addGoal(4, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(
                this, KnightEntity.class, true));
        this.targetSelector.addGoal(5, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(
                this, KnightShieldEntity.class, true));
        this.targetSelector.addGoal(6, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(
                this, KnightLeaderEntity.class, true));
        this.targetSelector.addGoal(7, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(
                this, VillageGuardEntity.class, true));
        this.targetSelector.addGoal(8, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(
                this, VillageGuardLeaderEntity.class, true));
        this.targetSelector.addGoal(9, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(
                this, ElfEntity.class, true));
        this.targetSelector.addGoal(10, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(
                this, DwarfEntity.class, true));
    }

    @Override
    protected void customServerAiStep() {
        // The predicate accepts the same eight types targeted in registerGoals; it runs before
        // super so any retarget is in place for this tick's evoker AI.
        CombatRetargeting.retargetFromPlayerIfNeeded(this, target ->
                target instanceof OrcEntity
                        || target instanceof KnightEntity
                        || target instanceof KnightShieldEntity
                        || target instanceof KnightLeaderEntity
                        || target instanceof VillageGuardEntity
                        || target instanceof VillageGuardLeaderEntity
                        || target instanceof ElfEntity
                        || target instanceof DwarfEntity);
        super.customServerAiStep();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults for an entity that has not yet been through finalizeSpawn or a load: male, skin
        // 1.
        builder.define(DATA_SKIN, 1);
        builder.define(DATA_GENDER, "male");
    }

    public boolean isFemale() {
        // Case-insensitive, so "FEMALE" counts as female; any other value, including the default,
        // counts as male.
        return "female".equalsIgnoreCase(this.entityData.get(DATA_GENDER));
    }

    public void setGender(String gender) {
        // Normalizes input: "Female" becomes "female", while null or any other string becomes
        // "male", because equalsIgnoreCase(null) is false.
        String safeGender = "female".equalsIgnoreCase(gender) ? "female" : "male";
        this.entityData.set(DATA_GENDER, safeGender);
        this.getPersistentData().putString(TAG_GENDER, safeGender);
    }

    public String getGender() {
        return this.entityData.get(DATA_GENDER);
    }

    public void setSkinIndex(int index) {
        // The range depends on the current gender, so set gender before skin; for example, 0
        // becomes 1 and 12 becomes 8.
        int count = this.isFemale() ? FEMALE_SKINS : MALE_SKINS;
        int safeIndex = Math.max(1, Math.min(index, count));
        this.entityData.set(DATA_SKIN, safeIndex);
        this.getPersistentData().putInt(TAG_SKIN, safeIndex);
    }

    public int getSkinIndex() {
        return this.entityData.get(DATA_SKIN);
    }

    public ResourceLocation getSkinTexture() {
        // Builds the path from the synced values; female with skin 3 gives
        // villagerpatrols:textures/entity/human_evoker/female/skin_03.png, because %02d pads to
        // two digits.
        return ResourceLocation.fromNamespaceAndPath("villagerpatrols",
                "textures/entity/human_evoker/"
                        + this.getGender()
                        + "/skin_"
                        + String.format("%02d", this.getSkinIndex())
                        + ".png");
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Sounds are looked up by the "human_evoker" key and the synced gender, so they match the
        // skin's gender.
        return ModEntitySounds.ambient("human_evoker", this.isFemale());
    }

    @Override
    public int getAmbientSoundInterval() {
        return ModEntitySounds.ambientInterval(this);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModEntitySounds.hurt("human_evoker", this.isFemale());
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModEntitySounds.death("human_evoker", this.isFemale());
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            SpawnGroupData spawnData) {
        // super runs first so the vanilla evoker spawn setup is done before gender and skin are
        // applied.
        SpawnGroupData groupData = super.finalizeSpawn(level, difficulty, reason, spawnData);
        CompoundTag data = this.getPersistentData();
        // First spawn: a coin flip picks the gender, then nextInt(8)+1 gives a skin in 1..8;
        // setting the flag stops a later finalizeSpawn from rolling again.
        if (!data.getBoolean(TAG_INITIALIZED)) {
            boolean female = this.getRandom().nextBoolean();
            this.setGender(female ? "female" : "male");
            this.setSkinIndex(this.getRandom().nextInt(female ? FEMALE_SKINS : MALE_SKINS) + 1);
            data.putBoolean(TAG_INITIALIZED, true);
        } else {
            // Already initialized: restore stored values, passing them through the same normalize
            // and clamp steps.
            if (data.contains(TAG_GENDER)) {
                this.setGender(data.getString(TAG_GENDER));
            }
            if (data.contains(TAG_SKIN)) {
                this.setSkinIndex(data.getInt(TAG_SKIN));
            }
        }
        // Clears any name given at spawn; together with the name overrides below, no name tag is
        // shown.
        this.setCustomName(null);
        this.setCustomNameVisible(false);
        return groupData;
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // Each key is applied only when present, so a save without them keeps the defaults; gender
        // is read before skin so the skin clamp uses the loaded gender.
        super.readAdditionalSaveData(tag);
        if (tag.contains(TAG_GENDER)) {
            this.setGender(tag.getString(TAG_GENDER));
        }
        if (tag.contains(TAG_SKIN)) {
            this.setSkinIndex(tag.getInt(TAG_SKIN));
        }
        // The flag and group keys are copied into persistent data, because finalizeSpawn and the
        // setters work there rather than on the save tag.
        if (tag.contains(TAG_INITIALIZED)) {
            this.getPersistentData().putBoolean(TAG_INITIALIZED, tag.getBoolean(TAG_INITIALIZED));
        }
        if (tag.contains(TAG_GROUP_ID)) {
            this.getPersistentData().putString(TAG_GROUP_ID, tag.getString(TAG_GROUP_ID));
        }
        if (tag.contains(TAG_GROUP_TYPE)) {
            this.getPersistentData().putString(TAG_GROUP_TYPE, tag.getString(TAG_GROUP_TYPE));
        }
        if (tag.contains(TAG_GROUP_ROLE)) {
            this.getPersistentData().putString(TAG_GROUP_ROLE, tag.getString(TAG_GROUP_ROLE));
        }
        if (tag.contains(TAG_GROUP_SPAWNED_COMPANIONS)) {
            this.getPersistentData().putBoolean(TAG_GROUP_SPAWNED_COMPANIONS, tag.getBoolean(TAG_GROUP_SPAWNED_COMPANIONS));
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Gender, skin and the initialized flag are always written; group keys are written only
        // when set, so absent ones stay absent after reload.
        tag.putString(TAG_GENDER, this.getGender());
        tag.putInt(TAG_SKIN, this.getSkinIndex());
        tag.putBoolean(TAG_INITIALIZED, this.getPersistentData().getBoolean(TAG_INITIALIZED));
        if (this.getPersistentData().contains(TAG_GROUP_ID)) {
            tag.putString(TAG_GROUP_ID, this.getPersistentData().getString(TAG_GROUP_ID));
        }
        if (this.getPersistentData().contains(TAG_GROUP_TYPE)) {
            tag.putString(TAG_GROUP_TYPE, this.getPersistentData().getString(TAG_GROUP_TYPE));
        }
        if (this.getPersistentData().contains(TAG_GROUP_ROLE)) {
            tag.putString(TAG_GROUP_ROLE, this.getPersistentData().getString(TAG_GROUP_ROLE));
        }
        if (this.getPersistentData().contains(TAG_GROUP_SPAWNED_COMPANIONS)) {
            tag.putBoolean(TAG_GROUP_SPAWNED_COMPANIONS, this.getPersistentData().getBoolean(TAG_GROUP_SPAWNED_COMPANIONS));
        }
    }

    @Override
    public boolean shouldShowName() {
        // Together with the next two overrides, keeps the name hidden even if a custom name is
        // applied later.
        return false;
    }

    @Override
    public boolean isCustomNameVisible() {
        return false;
    }

    @Override
    public Component getName() {
        // Returns the entity type's description, ignoring any custom name.
        return this.getType().getDescription();
    }

    public void setGroupData(UUID groupId, String groupType, String groupRole) {
        // Stores the UUID in string form, the same form the String overload and the save tag use.
        this.setGroupData(groupId.toString(), groupType, groupRole);
    }

    public void setGroupData(String groupId, String groupType, String groupRole) {
        CompoundTag data = this.getPersistentData();
        // All three keys are overwritten together and stored exactly as given, with no checks.
        data.putString(TAG_GROUP_ID, groupId);
        data.putString(TAG_GROUP_TYPE, groupType);
        data.putString(TAG_GROUP_ROLE, groupRole);
    }

    public void setSpawnedCompanions(boolean value) {
        // Kept in persistent data and carried through save and load by the methods above.
        this.getPersistentData().putBoolean(TAG_GROUP_SPAWNED_COMPANIONS, value);
    }

    @Override
    protected ResourceKey<LootTable> getDefaultLootTable() {
        return DEFAULT_LOOT_TABLE;
    }
}
