/*
 * A vindicator variant with a random gender and a numbered skin, chosen once at first spawn. Both
 * values are kept in synced entity data for the client and mirrored into persistent data.
 * finalizeSpawn rolls or restores them, getSkinTexture turns them into a texture path, and the
 * sound getters pick voices by gender. Extra target goals and a retargeting hook point it at eight
 * faction entity types, and patrol group keys written by setGroupData are carried through the save
 * tag by the read and write methods. Its displayed name is always the entity type's description,
 * never a custom name.
 */
package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.entity.goal.StayNearGroupGoal;

import java.util.UUID;

import javax.annotation.Nullable;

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
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.loot.LootTable;

public class HumanVindicatorEntity extends Vindicator {
    /**
     * Upper bounds for the spawn roll and for setSkinIndex clamping; both genders allow skins 1
     * through 8.
     */
    private static final int MALE_SKINS = 8;
    private static final int FEMALE_SKINS = 8;

    /**
     * Keys shared by persistent data and the save tag. TAG_INITIALIZED marks that gender and skin
     * were already rolled, so a later finalizeSpawn restores them instead of rolling again.
     */
    private static final String TAG_INITIALIZED = "villagerpatrols_initialized";
    private static final String TAG_GENDER = "villagerpatrols_gender";
    private static final String TAG_SKIN = "villagerpatrols_skin";
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";
    private static final String TAG_GROUP_SPAWNED_COMPANIONS = "villagerpatrols_group_spawned_companions";

    private static final ResourceKey<LootTable> DEFAULT_LOOT_TABLE = ResourceKey.create(
            Registries.LOOT_TABLE,
            ResourceLocation.withDefaultNamespace("entities/vindicator")
    );

    /**
     * Synced so the client renderer sees the chosen skin and gender; the defaults are skin 1 and
     * "male" until finalizeSpawn or loading sets them.
     */
    private static final EntityDataAccessor<Integer> DATA_SKIN = SynchedEntityData.defineId(HumanVindicatorEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<String> DATA_GENDER = SynchedEntityData.defineId(HumanVindicatorEntity.class, EntityDataSerializers.STRING);

    public HumanVindicatorEntity(EntityType<? extends Vindicator> entityType, Level level) {
        super(entityType, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Vindicator.createAttributes();
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Added after the parent's goals at priority 4; the numeric arguments are passed to the
        // group goal as they stand.
        goalSelector.addGoal(4, new StayNearGroupGoal(this, 0.6D, 24.0D, 12.0D));
        // Target goals run in descending priority from orcs at 3 to dwarves at 10, where a lower
        // number wins; the true flag makes each goal require line of sight.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, OrcEntity.class, true));
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, KnightEntity.class, true));
        targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, KnightShieldEntity.class, true));
        targetSelector.addGoal(6, new NearestAttackableTargetGoal<>(this, KnightLeaderEntity.class, true));
        targetSelector.addGoal(7, new NearestAttackableTargetGoal<>(this, VillageGuardEntity.class, true));
        targetSelector.addGoal(8, new NearestAttackableTargetGoal<>(this, VillageGuardLeaderEntity.class, true));
        targetSelector.addGoal(9, new NearestAttackableTargetGoal<>(this, ElfEntity.class, true));
        targetSelector.addGoal(10, new NearestAttackableTargetGoal<>(this, DwarfEntity.class, true));
    }

    @Override
    protected void customServerAiStep() {
        // Runs before the parent's AI step on each server tick, with a predicate that accepts the
        // same eight types the target goals hunt.
        CombatRetargeting.retargetFromPlayerIfNeeded(this, candidate -> candidate instanceof OrcEntity || candidate instanceof KnightEntity
                || candidate instanceof KnightShieldEntity || candidate instanceof KnightLeaderEntity
                || candidate instanceof VillageGuardEntity || candidate instanceof VillageGuardLeaderEntity
                || candidate instanceof ElfEntity || candidate instanceof DwarfEntity);
        super.customServerAiStep();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SKIN, 1);
        builder.define(DATA_GENDER, "male");
    }

    /**
     * The check ignores case, so a stored "FEMALE" also counts as female; any other value,
     * including the default, reads as male.
     */
    public boolean isFemale() {
        return "female".equalsIgnoreCase(entityData.get(DATA_GENDER));
    }

    public void setGender(String gender) {
        // Any input other than a case-insensitive "female" is stored as "male", including null,
        // since equalsIgnoreCase(null) is false. The normalized value goes to both synced and
        // persistent data.
        String normalized = "female".equalsIgnoreCase(gender) ? "female" : "male";
        entityData.set(DATA_GENDER, normalized);
        getPersistentData().putString(TAG_GENDER, normalized);
    }

    public String getGender() {
        return entityData.get(DATA_GENDER);
    }

    public void setSkinIndex(int index) {
        // The cap depends on the current gender, so callers must set the gender before the skin.
        // Clamping keeps the result in 1..max, for example 0 becomes 1 and 12 becomes 8.
        int max = isFemale() ? FEMALE_SKINS : MALE_SKINS;
        int resolved = Math.max(1, Math.min(index, max));
        entityData.set(DATA_SKIN, resolved);
        getPersistentData().putInt(TAG_SKIN, resolved);
    }

    public int getSkinIndex() {
        return entityData.get(DATA_SKIN);
    }

    /**
     * Builds the path from the gender and a two-digit skin number. For example, female with skin 3
     * gives textures/entity/human_vindicator/female/skin_03.png in the villagerpatrols namespace.
     */
    public ResourceLocation getSkinTexture() {
        return ResourceLocation.fromNamespaceAndPath(
                "villagerpatrols",
                "textures/entity/human_vindicator/" + getGender() + "/skin_" + String.format("%02d", getSkinIndex()) + ".png"
        );
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModEntitySounds.ambient("human_vindicator", isFemale());
    }

    @Override
    public int getAmbientSoundInterval() {
        return ModEntitySounds.ambientInterval(this);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return ModEntitySounds.hurt("human_vindicator", isFemale());
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModEntitySounds.death("human_vindicator", isFemale());
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                        @Nullable SpawnGroupData groupData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, groupData);
        CompoundTag tag = getPersistentData();

        // On first spawn, gender comes from a coin flip and the skin from nextInt(8)+1, which is 1
        // to 8. Gender is set first so the clamp uses the right limit, and later calls restore the
        // saved values instead.
        if (!tag.getBoolean(TAG_INITIALIZED)) {
            boolean female = getRandom().nextBoolean();
            setGender(female ? "female" : "male");
            setSkinIndex(getRandom().nextInt(female ? FEMALE_SKINS : MALE_SKINS) + 1);
            tag.putBoolean(TAG_INITIALIZED, true);
        } else {
            if (tag.contains(TAG_GENDER)) {
                setGender(tag.getString(TAG_GENDER));
            }
            if (tag.contains(TAG_SKIN)) {
                setSkinIndex(tag.getInt(TAG_SKIN));
            }
        }

        // Clears any custom name so it matches getName and the hidden name tag.
        setCustomName(null);
        setCustomNameVisible(false);

        return data;
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // Gender is applied before skin so the skin clamp uses the loaded gender; both setters
        // also rewrite persistent data.
        super.readAdditionalSaveData(tag);

        if (tag.contains(TAG_GENDER)) {
            setGender(tag.getString(TAG_GENDER));
        }
        if (tag.contains(TAG_SKIN)) {
            setSkinIndex(tag.getInt(TAG_SKIN));
        }
        // Each key is copied into persistent data only when the save tag has it; otherwise the
        // existing entry is left alone.
        if (tag.contains(TAG_INITIALIZED)) {
            getPersistentData().putBoolean(TAG_INITIALIZED, tag.getBoolean(TAG_INITIALIZED));
        }
        if (tag.contains(TAG_GROUP_ID)) {
            getPersistentData().putString(TAG_GROUP_ID, tag.getString(TAG_GROUP_ID));
        }
        if (tag.contains(TAG_GROUP_TYPE)) {
            getPersistentData().putString(TAG_GROUP_TYPE, tag.getString(TAG_GROUP_TYPE));
        }
        if (tag.contains(TAG_GROUP_ROLE)) {
            getPersistentData().putString(TAG_GROUP_ROLE, tag.getString(TAG_GROUP_ROLE));
        }
        if (tag.contains(TAG_GROUP_SPAWNED_COMPANIONS)) {
            getPersistentData().putBoolean(TAG_GROUP_SPAWNED_COMPANIONS, tag.getBoolean(TAG_GROUP_SPAWNED_COMPANIONS));
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);

        // Gender, skin and the initialized flag are always written. The flag is written as false
        // when missing, since getBoolean defaults to false. Group keys are written only when set.
        tag.putString(TAG_GENDER, getGender());
        tag.putInt(TAG_SKIN, getSkinIndex());
        tag.putBoolean(TAG_INITIALIZED, getPersistentData().getBoolean(TAG_INITIALIZED));
        if (getPersistentData().contains(TAG_GROUP_ID)) {
            tag.putString(TAG_GROUP_ID, getPersistentData().getString(TAG_GROUP_ID));
        }
        if (getPersistentData().contains(TAG_GROUP_TYPE)) {
            tag.putString(TAG_GROUP_TYPE, getPersistentData().getString(TAG_GROUP_TYPE));
        }
        if (getPersistentData().contains(TAG_GROUP_ROLE)) {
            tag.putString(TAG_GROUP_ROLE, getPersistentData().getString(TAG_GROUP_ROLE));
        }
        if (getPersistentData().contains(TAG_GROUP_SPAWNED_COMPANIONS)) {
            tag.putBoolean(TAG_GROUP_SPAWNED_COMPANIONS, getPersistentData().getBoolean(TAG_GROUP_SPAWNED_COMPANIONS));
        }
    }

    @Override
    public boolean shouldShowName() {
        return false;
    }

    @Override
    public boolean isCustomNameVisible() {
        return false;
    }

    @Override
    public Component getName() {
        // Ignores any custom name and returns the type's translated description.
        return getType().getDescription();
    }

    /**
     * Stores the UUID in its string form, so both overloads produce the same string tag.
     */
    public void setGroupData(UUID groupId, String type, String role) {
        setGroupData(groupId.toString(), type, role);
    }

    public void setGroupData(String groupId, String type, String role) {
        CompoundTag tag = getPersistentData();
        tag.putString(TAG_GROUP_ID, groupId);
        tag.putString(TAG_GROUP_TYPE, type);
        tag.putString(TAG_GROUP_ROLE, role);
    }

    /**
     * Records that companions were already handled for this entity; addAdditionalSaveData carries
     * this flag into the save tag.
     */
    public void setSpawnedCompanions(boolean value) {
        getPersistentData().putBoolean(TAG_GROUP_SPAWNED_COMPANIONS, value);
    }

    @Override
    protected ResourceKey<LootTable> getDefaultLootTable() {
        return DEFAULT_LOOT_TABLE;
    }
}
