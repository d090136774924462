/*
 * A custom male villager. Each first spawn gives it a random skin index from 1 to 50 and a name
 * from a fixed list. It joins traveler groups and attacks raiders, orcs, bandits, zombies and
 * spiders only while a skirmish condition holds. Skin index, custom skin path, saved skin input,
 * miner state and prisoner state live in synced entity data so the client can render them. All but
 * miner state are also mirrored into the entity's persistent data, and the save methods copy those
 * values and the group keys to and from the save tag. Each server tick re-checks the traveler
 * weapon, the skirmish weapon and the bard lute.
 */
package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.compat.SlimPatchCompat;
import com.renratec.villagerpatrols.entity.goal.ConditionalMeleeAttackGoal;
import com.renratec.villagerpatrols.entity.goal.ConditionalNearestAttackableTargetGoal;
import com.renratec.villagerpatrols.entity.goal.TravelerGroupFollowLeaderGoal;
import com.renratec.villagerpatrols.entity.goal.TravelerGroupLeaderGoal;
import com.renratec.villagerpatrols.worldevent.BardWorldEvent;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class MaleVillagerEntity extends Villager {
    /**
     * Upper bound for skin indexes; setSkinIndex clamps to 1 to SKINS, and first spawn draws
     * nextInt(SKINS) + 1.
     */
    private static final int SKINS = 50;
    private static final String TAG_INITIALIZED = "villagerpatrols_initialized";
    private static final String TAG_SKIN = "villagerpatrols_skin";
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";
    private static final String TAG_PRISONER_RESTRAINED = "villagerpatrols_prisoner_restrained";
    /**
     * Key shared by the persistent data and the save tag; the setters remove it when the value is
     * empty, so "absent" and "empty" mean the same.
     */
    private static final String TAG_CUSTOM_SKIN_PATH = "CustomSkinPath";
    private static final String TAG_SAVED_SKIN_INPUT = "SavedSkinInput";
    private static final String TAG_SLIMPATCH_GENDER = "slimpatch_gender";
    private static final String TAG_SLIMPATCH_SKIP_NATURAL_FAMILY_SPAWN = "slimpatch_skip_natural_family_spawn";

    private static final String[] NAMES = {
            "Adam", "Adrian", "Alexander", "Arthur", "Benjamin", "Caleb", "Daniel", "David",
            "Elias", "Ethan", "Felix", "Gabriel", "Henry", "Isaac", "Jacob", "James",
            "Julian", "Liam", "Lucas", "Noah", "Oliver", "Owen", "Samuel", "Thomas", "William"
    };

    /**
     * Synced fields are registered with their defaults in defineSynchedData; each needs a define
     * call there or get and set will fail for it.
     */
    private static final EntityDataAccessor<Integer> DATA_SKIN = SynchedEntityData.defineId(MaleVillagerEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<String> DATA_CUSTOM_SKIN_PATH = SynchedEntityData.defineId(MaleVillagerEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> DATA_SAVED_SKIN_INPUT = SynchedEntityData.defineId(MaleVillagerEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Boolean> DATA_MINER_MINING = SynchedEntityData.defineId(MaleVillagerEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_PRISONER_RESTRAINED = SynchedEntityData.defineId(MaleVillagerEntity.class, EntityDataSerializers.BOOLEAN);

    public MaleVillagerEntity(EntityType<? extends Villager> type, Level level) {
        super(type, level);
        // Compatibility keys are written at construction, so the entity carries them even if
        // neither spawn finalization nor loading runs.
        this.applyCompatibilityData();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Villager.createAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        this.goalSelector.addGoal(3, new TravelerGroupLeaderGoal(this, 0.4));
        this.goalSelector.addGoal(4, new TravelerGroupFollowLeaderGoal(this, 0.5));
        // Priority 1 puts skirmish melee ahead of group leading (3) and following (4), but it can
        // start only while isSkirmishFighter returns true.
        this.goalSelector.addGoal(1, new ConditionalMeleeAttackGoal(this, 0.5, false, this::isSkirmishFighter));
        // Targets are ranked: pillager, vindicator and evoker types first, then orcs and bandits,
        // all under the general skirmish check; zombies and spiders come last and use their own
        // checks.
        this.targetSelector.addGoal(1, new ConditionalNearestAttackableTargetGoal<>(this, HumanPillagerEntity.class, true, this::isSkirmishFighter));
        this.targetSelector.addGoal(2, new ConditionalNearestAttackableTargetGoal<>(this, HumanVindicatorEntity.class, true, this::isSkirmishFighter));
        this.targetSelector.addGoal(3, new ConditionalNearestAttackableTargetGoal<>(this, HumanEvokerEntity.class, true, this::isSkirmishFighter));
        this.targetSelector.addGoal(4, new ConditionalNearestAttackableTargetGoal<>(this, OrcEntity.class, true, this::isSkirmishFighter));
        this.targetSelector.addGoal(5, new ConditionalNearestAttackableTargetGoal<>(this, BanditEntity.class, true, this::isSkirmishFighter));
        this.targetSelector.addGoal(6, new ConditionalNearestAttackableTargetGoal<>(this, Zombie.class, true, this::isZombieSkirmishFighter));
        this.targetSelector.addGoal(7, new ConditionalNearestAttackableTargetGoal<>(this, Spider.class, true, this::isSpiderSkirmishFighter));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Default index 1 matches the skin_1 fallback texture used when no indexed texture is
        // found.
        builder.define(DATA_SKIN, 1);
        builder.define(DATA_CUSTOM_SKIN_PATH, "");
        builder.define(DATA_SAVED_SKIN_INPUT, "");
        builder.define(DATA_MINER_MINING, false);
        builder.define(DATA_PRISONER_RESTRAINED, false);
    }

    public void setSkinIndex(int index) {
        // Clamps to the valid range, e.g. 0 becomes 1 and 73 becomes 50. Both the synced value and
        // the persistent copy are written so the client and later saves agree.
        int resolved = Math.max(1, Math.min(index, SKINS));
        this.entityData.set(DATA_SKIN, resolved);
        this.getPersistentData().putInt(TAG_SKIN, resolved);
    }

    public int getSkinIndex() {
        return this.entityData.get(DATA_SKIN);
    }

    public String getCustomSkinPath() {
        return this.entityData.get(DATA_CUSTOM_SKIN_PATH);
    }

    public void setCustomSkinPath(String path) {
        // Null is treated as empty, and empty removes the persistent key rather than storing a
        // blank string.
        String resolved = path == null ? "" : path;
        this.entityData.set(DATA_CUSTOM_SKIN_PATH, resolved);
        if (resolved.isEmpty()) {
            this.getPersistentData().remove(TAG_CUSTOM_SKIN_PATH);
        } else {
            this.getPersistentData().putString(TAG_CUSTOM_SKIN_PATH, resolved);
        }
    }

    public String getSavedSkinInput() {
        return this.entityData.get(DATA_SAVED_SKIN_INPUT);
    }

    public void setSavedSkinInput(String input) {
        String resolved = input == null ? "" : input;
        this.entityData.set(DATA_SAVED_SKIN_INPUT, resolved);
        if (resolved.isEmpty()) {
            this.getPersistentData().remove(TAG_SAVED_SKIN_INPUT);
        } else {
            this.getPersistentData().putString(TAG_SAVED_SKIN_INPUT, resolved);
        }
    }

    public void setMinerMining(boolean mining) {
        // Only synced, never put in persistent data or the save tag, so after a reload it falls
        // back to the default false.
        this.entityData.set(DATA_MINER_MINING, mining);
    }

    public boolean isMinerMining() {
        return this.entityData.get(DATA_MINER_MINING);
    }

    public ResourceLocation getSkinTexture() {
        // The custom path wins only when it parses, has a non-empty path and the file is found;
        // otherwise, for example with an empty or malformed string, the indexed default is used.
        ResourceLocation customSkin = ResourceLocation.tryParse(this.getCustomSkinPath());
        if (customSkin != null && !customSkin.getPath().isEmpty() && skinResourceExists(customSkin)) {
            return customSkin;
        }
        return this.resolveDefaultSkinTexture();
    }

    private ResourceLocation resolveDefaultSkinTexture() {
        // Index 12, for example, gives textures/entity/custom_villager/male/skin_12.png; if that
        // file is not found, skin_1.png is returned without checking it.
        ResourceLocation indexedSkin = ResourceLocation.fromNamespaceAndPath(
                "villagerpatrols",
                "textures/entity/custom_villager/male/skin_" + this.getSkinIndex() + ".png"
        );
        if (skinResourceExists(indexedSkin)) {
            return indexedSkin;
        }

        return ResourceLocation.fromNamespaceAndPath(
                "villagerpatrols",
                "textures/entity/custom_villager/male/skin_1.png"
        );
    }

    private static boolean skinResourceExists(ResourceLocation location) {
        // Looks the file up under assets/ through this class's class loader, not through the
        // game's resource manager.
        return MaleVillagerEntity.class.getClassLoader().getResource("assets/" + location.getNamespace() + "/" + location.getPath()) != null;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModEntitySounds.ambient("villager", false);
    }

    @Override
    public int getAmbientSoundInterval() {
        return ModEntitySounds.ambientInterval(this);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return ModEntitySounds.hurt("villager", false);
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModEntitySounds.death("villager", false);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData spawnData) {
        SpawnGroupData groupData = super.finalizeSpawn(level, difficulty, reason, spawnData);

        CompoundTag data = this.getPersistentData();
        // Compatibility keys are rewritten on every spawn finalization, before the first-spawn
        // check.
        this.applyCompatibilityData();
        // First spawn only: the flag is saved, so later finalizations skip skin, name and weapon
        // setup.
        if (!data.getBoolean(TAG_INITIALIZED)) {
            this.setSkinIndex(this.getRandom().nextInt(SKINS) + 1);
            // The standalone default skin applies only when the SlimPatch compat layer is absent
            // and no custom skin path is set.
            if (!SlimPatchCompat.isLoaded() && this.getCustomSkinPath().isEmpty()) {
                EventVillagerSkins.applyDefaultStandaloneVillagerSkin(this);
            }
            // Replaces any custom name already present with a random one from NAMES.
            this.setCustomName(Component.literal(NAMES[this.getRandom().nextInt(NAMES.length)]));
            data.putBoolean(TAG_INITIALIZED, true);
            // Called after the initialized flag is set, and given the spawn reason so the
            // equipment helper can decide based on how the entity spawned.
            NaturalTravelerEquipment.tryEquipNaturalTravelerWeapon(this, reason);
        } else if (data.contains(TAG_SKIN)) {
            // Already initialized: the saved index goes back through setSkinIndex, which clamps it
            // and resyncs it to clients.
            this.setSkinIndex(data.getInt(TAG_SKIN));
        }

        // Hides the name tag on every spawn finalization, whether first or not.
        this.setCustomNameVisible(false);

        return groupData;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Runs on every server tick after the vanilla step: first the traveler weapon, then the
        // skirmish weapon.
        NaturalTravelerEquipment.ensureNaturalTravelerWeapon(this);
        VillagerIllagerSkirmishEquipment.ensureSkirmishWeapon(this);
        // The bard setup is reapplied only while the entity should keep a lute and the lute is not
        // stable.
        if (BardWorldEvent.shouldMaintainBardLute(this)
                && !BardWorldEvent.hasStableBardLute(this)) {
            BardWorldEvent.applyBardCompatibility(this);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.applyCompatibilityData();

        // Each key is copied only if present, so a save without it keeps whatever value persistent
        // data already holds.
        if (tag.contains(TAG_SKIN)) {
            this.setSkinIndex(tag.getInt(TAG_SKIN));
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
        if (tag.contains(TAG_PRISONER_RESTRAINED)) {
            this.setPrisonerRestrained(tag.getBoolean(TAG_PRISONER_RESTRAINED));
        }
        // Missing keys become empty strings, which makes the setters remove any earlier persistent
        // value.
        this.setCustomSkinPath(tag.contains(TAG_CUSTOM_SKIN_PATH) ? tag.getString(TAG_CUSTOM_SKIN_PATH) : "");
        this.setSavedSkinInput(tag.contains(TAG_SAVED_SKIN_INPUT) ? tag.getString(TAG_SAVED_SKIN_INPUT) : "");
        this.setCustomNameVisible(false);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Gender is written to the save tag as well as to persistent data, so it appears in every
        // saved record.
        tag.putString(TAG_SLIMPATCH_GENDER, "male");
        tag.putInt(TAG_SKIN, this.getSkinIndex());
        // The initialized flag is always written, false if never set, so a loaded entity is not
        // treated as new by mistake.
        tag.putBoolean(TAG_INITIALIZED, this.getPersistentData().getBoolean(TAG_INITIALIZED));
        // Group keys are written only when present, so ungrouped entities save no empty group
        // strings.
        if (this.getPersistentData().contains(TAG_GROUP_ID)) {
            tag.putString(TAG_GROUP_ID, this.getPersistentData().getString(TAG_GROUP_ID));
        }
        if (this.getPersistentData().contains(TAG_GROUP_TYPE)) {
            tag.putString(TAG_GROUP_TYPE, this.getPersistentData().getString(TAG_GROUP_TYPE));
        }
        if (this.getPersistentData().contains(TAG_GROUP_ROLE)) {
            tag.putString(TAG_GROUP_ROLE, this.getPersistentData().getString(TAG_GROUP_ROLE));
        }
        tag.putBoolean(TAG_PRISONER_RESTRAINED, this.isPrisonerRestrained());
        if (!this.getCustomSkinPath().isEmpty()) {
            tag.putString(TAG_CUSTOM_SKIN_PATH, this.getCustomSkinPath());
        }
        if (!this.getSavedSkinInput().isEmpty()) {
            tag.putString(TAG_SAVED_SKIN_INPUT, this.getSavedSkinInput());
        }
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack itemStack = player.getItemInHand(hand);
        InteractionResult itemResult = itemStack.interactLivingEntity(player, this, hand);
        if (itemResult.consumesAction()) {
            return itemResult;
        }

        // mobInteract can be called once per hand, so the main-hand check plays the interaction
        // sound once, and only on the server; super then handles the vanilla villager interaction.
        if (!this.level().isClientSide && hand == InteractionHand.MAIN_HAND) {
            ModEntitySounds.playInteract(this, "villager", false);
        }
        return super.mobInteract(player, hand);
    }

    /**
     * All three group keys are overwritten together and read back only from persistent data;
     * addAdditionalSaveData copies them to the save tag.
     */
    public void setGroupData(String groupId, String groupType, String groupRole) {
        CompoundTag data = this.getPersistentData();
        data.putString(TAG_GROUP_ID, groupId);
        data.putString(TAG_GROUP_TYPE, groupType);
        data.putString(TAG_GROUP_ROLE, groupRole);
    }

    public void setPrisonerRestrained(boolean restrained) {
        // Written to both the synced value and persistent data, like the skin setters.
        this.entityData.set(DATA_PRISONER_RESTRAINED, restrained);
        this.getPersistentData().putBoolean(TAG_PRISONER_RESTRAINED, restrained);
    }

    public boolean isPrisonerRestrained() {
        return this.entityData.get(DATA_PRISONER_RESTRAINED);
    }

    /**
     * Passed as the condition for the general skirmish goals; the zombie and spider checks below
     * name their own skirmish types.
     */
    private boolean isSkirmishFighter() {
        return VillagerIllagerSkirmishEquipment.isSkirmishFighter(this);
    }

    private boolean isZombieSkirmishFighter() {
        return VillagerIllagerSkirmishEquipment.isSkirmishFighter(this, "villager_zombie_skirmish");
    }

    private boolean isSpiderSkirmishFighter() {
        return VillagerIllagerSkirmishEquipment.isSkirmishFighter(this, "villager_spider_skirmish");
    }

    private void applyCompatibilityData() {
        CompoundTag data = this.getPersistentData();
        data.putString(TAG_SLIMPATCH_GENDER, "male");
        // Removes slimpatch_forced and sets the skip-family-spawn flag on every call, so these
        // keys come back even if other code changes them.
        data.remove("slimpatch_forced");
        data.putBoolean(TAG_SLIMPATCH_SKIP_NATURAL_FAMILY_SPAWN, true);
    }
}
