/*
 * A witch variant with one of ten numbered skins, rolled once on first spawn. The skin is kept in
 * synced entity data and mirrored into persistent data. finalizeSpawn rolls or restores it, the
 * save methods carry the skin and the initialized flag through the save tag, and getSkinTexture
 * maps the index to a texture path. Extra target goals and a retargeting hook aim it at eight
 * faction entity types, and it never shows a custom name. Unlike the vindicator, it has no gender
 * and stores no patrol group data.
 */
package com.renratec.villagerpatrols.entity;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.loot.LootTable;

public class HumanWitchEntity extends Witch {
    /**
     * Upper bound for both the spawn roll and setSkinIndex clamping.
     */
    private static final int SKINS = 10;
    private static final String TAG_INITIALIZED = "villagerpatrols_initialized";
    private static final String TAG_SKIN = "villagerpatrols_skin";

    private static final ResourceKey<LootTable> DEFAULT_LOOT_TABLE = ResourceKey.create(
            Registries.LOOT_TABLE,
            ResourceLocation.withDefaultNamespace("entities/witch")
    );

    /**
     * Synced so clients render the chosen skin; it stays 1 until finalizeSpawn or loading sets it.
     */
    private static final EntityDataAccessor<Integer> DATA_SKIN = SynchedEntityData.defineId(HumanWitchEntity.class, EntityDataSerializers.INT);

    public HumanWitchEntity(EntityType<? extends Witch> entityType, Level level) {
        super(entityType, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Witch.createAttributes();
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Priorities run from 3 to 10 in the same order as the vindicator's, with lower numbers
        // winning; each goal requires line of sight.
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
        // Called before the parent's AI step on each server tick, with a predicate that matches
        // the same eight target types.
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
    }

    public void setSkinIndex(int index) {
        // Clamps into 1..10, so 0 becomes 1 and 15 becomes 10, then writes the result to both
        // synced and persistent data.
        int resolved = Math.max(1, Math.min(index, SKINS));
        entityData.set(DATA_SKIN, resolved);
        getPersistentData().putInt(TAG_SKIN, resolved);
    }

    public int getSkinIndex() {
        return entityData.get(DATA_SKIN);
    }

    public ResourceLocation getSkinTexture() {
        // For example, skin 7 gives textures/entity/human_witch/skin_07.png; %02d pads single
        // digits, and 10 stays skin_10.
        return ResourceLocation.fromNamespaceAndPath(
                "villagerpatrols",
                "textures/entity/human_witch/skin_" + String.format("%02d", getSkinIndex()) + ".png"
        );
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                        @Nullable SpawnGroupData groupData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, groupData);
        CompoundTag tag = getPersistentData();

        // nextInt(10)+1 gives 1 to 10 on first spawn. Once the entity is flagged, a later call
        // reapplies the stored skin, or keeps the current one if none was stored.
        if (!tag.getBoolean(TAG_INITIALIZED)) {
            setSkinIndex(getRandom().nextInt(SKINS) + 1);
            tag.putBoolean(TAG_INITIALIZED, true);
        } else if (tag.contains(TAG_SKIN)) {
            setSkinIndex(tag.getInt(TAG_SKIN));
        }

        setCustomName(null);
        setCustomNameVisible(false);
        return data;
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // setSkinIndex restores the synced value and rewrites persistent data, so loaded values
        // are clamped too.
        if (tag.contains(TAG_SKIN)) {
            setSkinIndex(tag.getInt(TAG_SKIN));
        }
        if (tag.contains(TAG_INITIALIZED)) {
            getPersistentData().putBoolean(TAG_INITIALIZED, tag.getBoolean(TAG_INITIALIZED));
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt(TAG_SKIN, getSkinIndex());
        // Writes false when the flag was never set, since getBoolean returns false for a missing
        // key.
        tag.putBoolean(TAG_INITIALIZED, getPersistentData().getBoolean(TAG_INITIALIZED));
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
        // Always returns the type description, so a name given by a name tag is never shown.
        return getType().getDescription();
    }

    @Override
    protected ResourceKey<LootTable> getDefaultLootTable() {
        return DEFAULT_LOOT_TABLE;
    }
}
