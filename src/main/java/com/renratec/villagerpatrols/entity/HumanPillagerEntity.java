/*
 * A pillager mob that gets a random gender and skin, and can raise a mixed illager patrol around
 * itself. Gender and skin live in synced entity data, so clients can pick the texture and the
 * sounds; they are mirrored into persistent data and the save tag. A natural spawn that has no
 * group yet gets a fresh group UUID and spawns vindicators, an optional evoker and pillager
 * variants nearby, all carrying the same group id and type. Each member is flagged as having
 * spawned companions, so no member starts a second patrol.
 */
package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.Config;
import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.entity.goal.StayNearGroupGoal;
import com.renratec.villagerpatrols.spawn.SpawnSurfaceValidator;
import com.renratec.villagerpatrols.ward.WardBannerManager;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.loot.LootTable;

public class HumanPillagerEntity extends Pillager {
    /**
     * Variant roll thresholds: below 0.55 gives a plain pillager, 0.55 up to 0.80 gives a
     * swordsman, and the remaining 0.20 gives an archer, each subject to its config switch.
     */
    private static final float PILLAGER_VARIANT_PILLAGER_CHANCE = 0.55f;
    private static final float PILLAGER_VARIANT_SWORDSMAN_CHANCE = 0.25f;
    /**
     * These counts bound the skin index to 1..8 for each gender.
     */
    private static final int MALE_SKINS = 8;
    private static final int FEMALE_SKINS = 8;

    /**
     * Each key is used both in the entity's persistent data and in the save tag, so both places
     * stay in step.
     */
    private static final String TAG_INITIALIZED = "villagerpatrols_initialized";
    private static final String TAG_GENDER = "villagerpatrols_gender";
    private static final String TAG_SKIN = "villagerpatrols_skin";
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";
    private static final String TAG_GROUP_SPAWNED_COMPANIONS = "villagerpatrols_group_spawned_companions";
    private static final ResourceKey<LootTable> DEFAULT_LOOT_TABLE = ResourceKey.create(
        Registries.LOOT_TABLE, ResourceLocation.withDefaultNamespace("entities/pillager"));

    /**
     * Synced to clients so that texture and sound choice there see the server's gender and skin.
     */
    private static final EntityDataAccessor<Integer> DATA_SKIN = SynchedEntityData.defineId(HumanPillagerEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<String> DATA_GENDER = SynchedEntityData.defineId(HumanPillagerEntity.class, EntityDataSerializers.STRING);

    public HumanPillagerEntity(EntityType<? extends Pillager> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Pillager.createAttributes();
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Keeps the mob near its group at goal priority 4, alongside the inherited pillager goals.
        this.goalSelector.addGoal(4, new StayNearGroupGoal(this, 0.60D, 24.0D, 12.0D));
        // Lower priority numbers win, so orcs are preferred over knights, and so on down to
        // dwarves; the true argument requires line of sight before a target is picked.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, OrcEntity.class, true));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, KnightEntity.class, true));
        this.targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, KnightShieldEntity.class, true));
        this.targetSelector.addGoal(6, new NearestAttackableTargetGoal<>(this, KnightLeaderEntity.class, true));
        this.targetSelector.addGoal(7, new NearestAttackableTargetGoal<>(this, VillageGuardEntity.class, true));
        this.targetSelector.addGoal(8, new NearestAttackableTargetGoal<>(this, VillageGuardLeaderEntity.class, true));
        this.targetSelector.addGoal(9, new NearestAttackableTargetGoal<>(this, ElfEntity.class, true));
        this.targetSelector.addGoal(10, new NearestAttackableTargetGoal<>(this, DwarfEntity.class, true));
    }

    @Override
    protected void customServerAiStep() {
        // Runs before the vanilla AI step, passing a predicate that accepts the same eight classes
        // the target goals hunt.
        CombatRetargeting.retargetFromPlayerIfNeeded(this, candidate ->
            candidate instanceof OrcEntity || candidate instanceof KnightEntity || candidate instanceof KnightShieldEntity
                || candidate instanceof KnightLeaderEntity || candidate instanceof VillageGuardEntity
                || candidate instanceof VillageGuardLeaderEntity || candidate instanceof ElfEntity
                || candidate instanceof DwarfEntity);
        super.customServerAiStep();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Placeholder values until finalizeSpawn or a save load sets the real ones.
        builder.define(DATA_SKIN, 1);
        builder.define(DATA_GENDER, "male");
    }

    public boolean isFemale() {
        return "female".equalsIgnoreCase(this.entityData.get(DATA_GENDER));
    }

    public void setGender(String gender) {
        // Any value other than a case-insensitive "female", including null, is stored as "male".
        String normalized = "female".equalsIgnoreCase(gender) ? "female" : "male";
        this.entityData.set(DATA_GENDER, normalized);
        this.getPersistentData().putString(TAG_GENDER, normalized);
    }

    public String getGender() {
        return this.entityData.get(DATA_GENDER);
    }

    public void setSkinIndex(int index) {
        // The clamp depends on the current gender, so gender must be set before the skin; for
        // example, 0 becomes 1 and 12 becomes 8.
        int max = isFemale() ? FEMALE_SKINS : MALE_SKINS;
        int resolved = Math.max(1, Math.min(index, max));
        this.entityData.set(DATA_SKIN, resolved);
        this.getPersistentData().putInt(TAG_SKIN, resolved);
    }

    public int getSkinIndex() {
        return this.entityData.get(DATA_SKIN);
    }

    /**
     * For example, female with skin 5 resolves to
     * villagerpatrols:textures/entity/human_pillager/female/skin_05.png; %02d adds the zero
     * padding.
     */
    public ResourceLocation getSkinTexture() {
        return ResourceLocation.fromNamespaceAndPath(
            "villagerpatrols",
            "textures/entity/human_pillager/" + getGender() + "/skin_" + String.format("%02d", getSkinIndex()) + ".png");
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModEntitySounds.ambient("human_pillager", isFemale());
    }

    @Override
    public int getAmbientSoundInterval() {
        return ModEntitySounds.ambientInterval(this);
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getHurtSound(DamageSource damageSource) {
        return ModEntitySounds.hurt("human_pillager", isFemale());
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getDeathSound() {
        return ModEntitySounds.death("human_pillager", isFemale());
    }

    @Override
    public SpawnGroupData finalizeSpawn(
        ServerLevelAccessor level,
        DifficultyInstance difficulty,
        MobSpawnType reason,
        SpawnGroupData spawnData
    ) {
        // Vanilla finalization runs first, and its group data is passed back unchanged.
        SpawnGroupData groupData = super.finalizeSpawn(level, difficulty, reason, spawnData);

        CompoundTag data = this.getPersistentData();
        // The first call rolls gender, then a skin in range for that gender. Later calls reapply
        // the stored values instead of rerolling.
        if (!data.getBoolean(TAG_INITIALIZED)) {
            boolean female = this.getRandom().nextBoolean();
            setGender(female ? "female" : "male");
            setSkinIndex(this.getRandom().nextInt(female ? FEMALE_SKINS : MALE_SKINS) + 1);
            data.putBoolean(TAG_INITIALIZED, true);
        } else {
            if (data.contains(TAG_GENDER)) {
                setGender(data.getString(TAG_GENDER));
            }
            if (data.contains(TAG_SKIN)) {
                setSkinIndex(data.getInt(TAG_SKIN));
            }
        }

        // Clears any name, which matches the overrides below that hide names.
        this.setCustomName(null);
        this.setCustomNameVisible(false);

        // Only natural spawns that have no group and have not yet spawned companions start a
        // patrol. Companions are finalized as MOB_SUMMONED, so they can never re-enter this path.
        if (reason == MobSpawnType.NATURAL && !hasGroupId() && !hasSpawnedCompanions()) {
            spawnIllagerPatrol();
        }

        return groupData;
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Gender is restored before the skin so the skin clamp uses the loaded gender. The group
        // keys below are copied back into persistent data, where the group helpers read them.
        if (tag.contains(TAG_GENDER)) {
            setGender(tag.getString(TAG_GENDER));
        }
        if (tag.contains(TAG_SKIN)) {
            setSkinIndex(tag.getInt(TAG_SKIN));
        }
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
        // Gender, skin and the initialized flag are always written; group keys are written only if
        // present, so ungrouped mobs save none.
        tag.putString(TAG_GENDER, getGender());
        tag.putInt(TAG_SKIN, getSkinIndex());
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
        // Together with the next two overrides, this keeps the mob nameless: getName ignores any
        // custom name and returns the entity type's description.
        return false;
    }

    @Override
    public boolean isCustomNameVisible() {
        return false;
    }

    @Override
    public Component getName() {
        return this.getType().getDescription();
    }

    public void setGroupData(UUID groupId, String groupType, String groupRole) {
        setGroupData(groupId.toString(), groupType, groupRole);
    }

    /**
     * Overwrites any earlier group id, type and role in persistent data.
     */
    public void setGroupData(String groupId, String groupType, String groupRole) {
        CompoundTag data = this.getPersistentData();
        data.putString(TAG_GROUP_ID, groupId);
        data.putString(TAG_GROUP_TYPE, groupType);
        data.putString(TAG_GROUP_ROLE, groupRole);
    }

    private boolean hasGroupId() {
        return this.getPersistentData().contains(TAG_GROUP_ID);
    }

    private boolean hasSpawnedCompanions() {
        // getBoolean yields false when the key is absent, so a new mob counts as not having
        // spawned companions.
        return this.getPersistentData().getBoolean(TAG_GROUP_SPAWNED_COMPANIONS);
    }

    public void setSpawnedCompanions(boolean value) {
        this.getPersistentData().putBoolean(TAG_GROUP_SPAWNED_COMPANIONS, value);
    }

    private ServerLevel getServerLevel() {
        return this.level() instanceof ServerLevel serverLevel ? serverLevel : null;
    }

    /**
     * Called only from finalizeSpawn. Gives up quietly off the server side.
     */
    private void spawnIllagerPatrol() {
        ServerLevel serverLevel = getServerLevel();
        if (serverLevel == null) {
            return;
        }
        // If a ward blocks this spot or a patrol is already near, the mob is flagged so it never
        // retries, and it stays as a lone pillager without group data.
        if (WardBannerManager.isBlocked(serverLevel, this.blockPosition())) {
            setSpawnedCompanions(true);
            return;
        }
        // Looks 48 blocks around this mob's bounding box for any other entity tagged as an illager
        // patrol.
        if (hasNearbyPatrolOfType("illager_patrol", 48.0D)) {
            setSpawnedCompanions(true);
            return;
        }

        // The spawning mob joins the new group with the role "pillager" and is flagged before any
        // companion is created.
        UUID groupId = UUID.randomUUID();
        setGroupData(groupId, "illager_patrol", "pillager");
        setSpawnedCompanions(true);

        // The group has 4..8 members including this one, so 3..7 companions, with 1..2 vindicators
        // and a 30% evoker chance. For example, total 6 with 2 vindicators and an evoker gives
        // five companions: leader, vindicator, evoker and two pillager variants.
        int totalMembers = 4 + this.getRandom().nextInt(5);
        int targetVindicators = 1 + this.getRandom().nextInt(2);
        boolean includeEvoker = this.getRandom().nextFloat() < 0.30f;
        int companionsToSpawn = totalMembers - 1;
        int spawnedVindicators = 0;
        boolean spawnedEvoker = false;

        for (int i = 0; i < companionsToSpawn; i++) {
            Mob companion;
            String role;
            // Vindicators fill the first slots, then the evoker, then pillager variants.
            if (spawnedVindicators < targetVindicators) {
                companion = ModEntities.HUMAN_VINDICATOR.get().create(serverLevel);
                // The first vindicator created is the patrol leader.
                role = spawnedVindicators == 0 ? "leader" : "vindicator";
                spawnedVindicators++;
            } else if (includeEvoker && !spawnedEvoker) {
                companion = ModEntities.HUMAN_EVOKER.get().create(serverLevel);
                role = "evoker";
                spawnedEvoker = true;
            } else {
                companion = createPillagerVariant(serverLevel);
                role = "pillager";
            }
            // A failed creation, or no spawn spot found, drops that slot without retry. Counters
            // were already advanced, so the patrol ends up smaller and may lack its leader or
            // evoker.
            if (companion == null) {
                continue;
            }

            BlockPos spawnPos = findCompanionSpawnPos(companion);
            if (spawnPos == null) {
                continue;
            }

            // Moved before finalizeSpawn so the companion is at its final spot when finalized.
            companion.moveTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5, this.getYRot(), this.getXRot());
            if (companion instanceof Pillager pillager) {
                // Finalized as MOB_SUMMONED before its group tags are set, which keeps it from
                // spawning its own patrol.
                pillager.finalizeSpawn(serverLevel, serverLevel.getCurrentDifficultyAt(spawnPos), MobSpawnType.MOB_SUMMONED, null);
                if (companion instanceof HumanPillagerEntity humanPillager) {
                    humanPillager.setGroupData(groupId, "illager_patrol", role);
                    humanPillager.setSpawnedCompanions(true);
                } else if (companion instanceof HumanVindicatorEntity humanVindicator) {
                    humanVindicator.setGroupData(groupId, "illager_patrol", role);
                    humanVindicator.setSpawnedCompanions(true);
                } else if (companion instanceof HumanEvokerEntity humanEvoker) {
                    humanEvoker.setGroupData(groupId, "illager_patrol", role);
                    humanEvoker.setSpawnedCompanions(true);
                }
                serverLevel.addFreshEntity(pillager);
            } else if (companion instanceof AbstractIllager illager) {
                illager.finalizeSpawn(serverLevel, serverLevel.getCurrentDifficultyAt(spawnPos), MobSpawnType.MOB_SUMMONED, null);
                if (illager instanceof HumanVindicatorEntity humanVindicator) {
                    humanVindicator.setGroupData(groupId, "illager_patrol", role);
                    humanVindicator.setSpawnedCompanions(true);
                } else if (illager instanceof HumanEvokerEntity humanEvoker) {
                    humanEvoker.setGroupData(groupId, "illager_patrol", role);
                    humanEvoker.setSpawnedCompanions(true);
                }
                serverLevel.addFreshEntity(illager);
            }
        }
    }

    /**
     * Makes up to 12 random tries in the 9x9 column area centred on this mob, offsets -4..4. Each
     * try needs a motion-blocking block under the heightmap surface (leaves ignored), validator
     * approval, no fluid at feet or head height, and no collision. As a side effect, the entity is
     * moved to each candidate. Returns null when all tries fail.
     */
    private BlockPos findCompanionSpawnPos(Mob entity) {
        Level level = this.level();
        if (!(level instanceof ServerLevel serverLevel)) {
            return null;
        }
        BlockPos origin = this.blockPosition();
        for (int attempt = 0; attempt < 12; attempt++) {
            int offsetX = this.getRandom().nextInt(9) - 4;
            int offsetZ = this.getRandom().nextInt(9) - 4;
            BlockPos candidate = origin.offset(offsetX, 0, offsetZ);
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, candidate);
            BlockPos below = surface.below();
            if (!level.getBlockState(below).blocksMotion()) {
                continue;
            }
            if (!SpawnSurfaceValidator.hasValidSpawnSupport(serverLevel, surface)) {
                continue;
            }
            if (!level.getFluidState(surface).isEmpty() || !level.getFluidState(surface.above()).isEmpty()) {
                continue;
            }
            entity.moveTo(surface.getX() + 0.5, surface.getY(), surface.getZ() + 0.5, this.getYRot(), this.getXRot());
            if (!level.noCollision(entity)) {
                continue;
            }
            return surface;
        }
        return null;
    }

    /**
     * One roll picks the variant, using the cumulative thresholds above; a disabled variant falls
     * back to a plain pillager rather than rerolling.
     */
    private net.minecraft.world.entity.Mob createPillagerVariant(ServerLevel serverLevel) {
        float roll = this.getRandom().nextFloat();
        if (roll < PILLAGER_VARIANT_PILLAGER_CHANCE) {
            return ModEntities.HUMAN_PILLAGER.get().create(serverLevel);
        }
        if (roll < PILLAGER_VARIANT_PILLAGER_CHANCE + PILLAGER_VARIANT_SWORDSMAN_CHANCE) {
            if (Config.ENABLE_ILLAGER_SWORDSMAN_VARIANTS.get()) {
                return ModEntities.HUMAN_SWORDSMAN.get().create(serverLevel);
            }
            return ModEntities.HUMAN_PILLAGER.get().create(serverLevel);
        }
        if (Config.ENABLE_ILLAGER_ARCHER_VARIANTS.get()) {
            return ModEntities.HUMAN_ARCHER.get().create(serverLevel);
        }
        return ModEntities.HUMAN_PILLAGER.get().create(serverLevel);
    }

    /**
     * Matches any entity class, so any mob carrying the patrol tag counts, not just this one.
     */
    private boolean hasNearbyPatrolOfType(String groupType, double radius) {
        return !this.level()
            .getEntitiesOfClass(Entity.class, this.getBoundingBox().inflate(radius),
                entity -> entity != this
                    && entity.getPersistentData().contains(TAG_GROUP_TYPE)
                    && groupType.equals(entity.getPersistentData().getString(TAG_GROUP_TYPE)))
            .isEmpty();
    }

    /**
     * Drops use the vanilla pillager loot table.
     */
    @Override
    protected net.minecraft.resources.ResourceKey<LootTable> getDefaultLootTable() {
        return DEFAULT_LOOT_TABLE;
    }
}
