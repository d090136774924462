/*
 * Extends the vanilla villager with a female skin index, an optional custom skin path and a saved
 * skin input, each held in synced entity data so clients can render it and mirrored into the
 * platform's persistent data and the save tag. finalizeSpawn performs one-time setup of skin, name
 * and natural traveler weapon behind an initialized flag, while readAdditionalSaveData and
 * addAdditionalSaveData copy the same keys between the save tag and persistent data. Added goals
 * drive traveler-group leading and following plus skirmish fights gated by
 * VillagerIllagerSkirmishEquipment checks, and each server tick re-checks weapons and the bard
 * lute.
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

public class FemaleVillagerEntity extends Villager {
    /**
     * Upper bound of the skin index: setSkinIndex clamps to 1..50 and a first spawn picks
     * uniformly from that range.
     */
    private static final int SKINS = 50;
    /**
     * Guards the one-time spawn setup; it lives in persistent data and is copied to and from the
     * save tag.
     */
    private static final String TAG_INITIALIZED = "villagerpatrols_initialized";
    private static final String TAG_SKIN = "villagerpatrols_skin";
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";
    private static final String TAG_PRISONER_RESTRAINED = "villagerpatrols_prisoner_restrained";
    private static final String TAG_CUSTOM_SKIN_PATH = "CustomSkinPath";
    private static final String TAG_SAVED_SKIN_INPUT = "SavedSkinInput";
    private static final String TAG_SLIMPATCH_GENDER = "slimpatch_gender";
    private static final String TAG_SLIMPATCH_SKIP_NATURAL_FAMILY_SPAWN = "slimpatch_skip_natural_family_spawn";
    /**
     * Thirty names; one is picked uniformly on first spawn and set as the custom name.
     */
    private static final String[] NAMES = new String[]{
        "Abigail", "Alice", "Amelia", "Anna", "Audrey", "Ava", "Bella", "Caroline", "Charlotte", "Chloe",
        "Clara", "Daisy", "Eleanor", "Eliza", "Ella", "Emily", "Emma", "Evelyn", "Fiona", "Grace",
        "Hazel", "Isabella", "Julia", "Lily", "Lucy", "Mia", "Nora", "Olivia", "Sophia", "Violet"
    };
    /**
     * Synced from server to clients; of these five, all but the miner-mining flag are also written
     * on save, so that flag reads false again after a reload.
     */
    private static final EntityDataAccessor<Integer> DATA_SKIN = SynchedEntityData.defineId(FemaleVillagerEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<String> DATA_CUSTOM_SKIN_PATH = SynchedEntityData.defineId(FemaleVillagerEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> DATA_SAVED_SKIN_INPUT = SynchedEntityData.defineId(FemaleVillagerEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Boolean> DATA_MINER_MINING = SynchedEntityData.defineId(FemaleVillagerEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_PRISONER_RESTRAINED = SynchedEntityData.defineId(FemaleVillagerEntity.class, EntityDataSerializers.BOOLEAN);

    public FemaleVillagerEntity(EntityType<? extends Villager> entityType, Level level) {
        super(entityType, level);
        // Applied in the constructor so the SlimPatch keys are already present before any spawn or
        // load step runs.
        this.applyCompatibilityData();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Villager's own attributes carry no attack damage, so this gives the melee goal's hits a
        // base of 1.
        return Villager.createAttributes()
            .add(Attributes.ATTACK_DAMAGE, 1.0D);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Lower numbers win in the goal selector, so the conditional melee goal at priority 1
        // outranks leading at 3 and following at 4.
        this.goalSelector.addGoal(3, new TravelerGroupLeaderGoal(this, 0.4D));
        this.goalSelector.addGoal(4, new TravelerGroupFollowLeaderGoal(this, 0.5D));
        // Melee starts only while isSkirmishFighter holds; the same supplier gates the first five
        // target goals.
        this.goalSelector.addGoal(1, new ConditionalMeleeAttackGoal(this, 0.5D, false, this::isSkirmishFighter));
        this.targetSelector.addGoal(1, new ConditionalNearestAttackableTargetGoal<>(this, HumanPillagerEntity.class, true, this::isSkirmishFighter));
        this.targetSelector.addGoal(2, new ConditionalNearestAttackableTargetGoal<>(this, HumanVindicatorEntity.class, true, this::isSkirmishFighter));
        this.targetSelector.addGoal(3, new ConditionalNearestAttackableTargetGoal<>(this, HumanEvokerEntity.class, true, this::isSkirmishFighter));
        this.targetSelector.addGoal(4, new ConditionalNearestAttackableTargetGoal<>(this, OrcEntity.class, true, this::isSkirmishFighter));
        this.targetSelector.addGoal(5, new ConditionalNearestAttackableTargetGoal<>(this, BanditEntity.class, true, this::isSkirmishFighter));
        // Zombies and spiders are gated by separate skirmish checks, each with its own key.
        this.targetSelector.addGoal(6, new ConditionalNearestAttackableTargetGoal<>(this, Zombie.class, true, this::isZombieSkirmishFighter));
        this.targetSelector.addGoal(7, new ConditionalNearestAttackableTargetGoal<>(this, Spider.class, true, this::isSpiderSkirmishFighter));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The skin starts at 1 and both skin strings start empty, which getSkinTexture and the
        // save code treat as having no custom value.
        builder.define(DATA_SKIN, 1);
        builder.define(DATA_CUSTOM_SKIN_PATH, "");
        builder.define(DATA_SAVED_SKIN_INPUT, "");
        builder.define(DATA_MINER_MINING, false);
        builder.define(DATA_PRISONER_RESTRAINED, false);
    }

    public void setSkinIndex(int index) {
        // Clamps to 1..SKINS, so 0 becomes 1, 75 becomes 50 and 12 stays 12; the result goes to
        // both synced data and persistent data.
        int resolved = Math.max(1, Math.min(index, SKINS));
        this.entityData.set(DATA_SKIN, resolved);
        this.getPersistentData().putInt(TAG_SKIN, resolved);
    }

    public int getSkinIndex() {
        // Reads the synced value, so it also holds on the client.
        return this.entityData.get(DATA_SKIN);
    }

    public String getCustomSkinPath() {
        return this.entityData.get(DATA_CUSTOM_SKIN_PATH);
    }

    public void setCustomSkinPath(String path) {
        // Null is treated as empty, and an empty value removes the persistent key rather than
        // storing it.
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

    /**
     * Same null and empty handling as setCustomSkinPath.
     */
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
        this.entityData.set(DATA_MINER_MINING, mining);
    }

    public boolean isMinerMining() {
        return this.entityData.get(DATA_MINER_MINING);
    }

    public ResourceLocation getSkinTexture() {
        // A custom path is used only if it parses, has a non-empty path and exists among the
        // bundled assets; anything else falls back to the indexed skin.
        ResourceLocation customSkin = ResourceLocation.tryParse(this.getCustomSkinPath());
        if (customSkin != null && !customSkin.getPath().isEmpty() && skinResourceExists(customSkin)) {
            return customSkin;
        }
        return this.resolveDefaultSkinTexture();
    }

    private ResourceLocation resolveDefaultSkinTexture() {
        // Index 7 gives textures/entity/custom_villager/female/skin_7.png; if that file is not
        // bundled, skin_1 is returned without any further check.
        ResourceLocation indexedSkin = ResourceLocation.fromNamespaceAndPath(
            "villagerpatrols",
            "textures/entity/custom_villager/female/skin_" + this.getSkinIndex() + ".png"
        );
        if (skinResourceExists(indexedSkin)) {
            return indexedSkin;
        }
        return ResourceLocation.fromNamespaceAndPath(
            "villagerpatrols",
            "textures/entity/custom_villager/female/skin_1.png"
        );
    }

    // Looks the texture up among the assets bundled on the classpath.
    private static boolean skinResourceExists(ResourceLocation location) {
        // A texture supplied only by a resource pack is therefore not found here and falls back.
        return FemaleVillagerEntity.class.getClassLoader().getResource("assets/" + location.getNamespace() + "/" + location.getPath()) != null;
    }

    protected SoundEvent getAmbientSound() {
        return ModEntitySounds.ambient("villager", true);
    }

    public int getAmbientSoundInterval() {
        return ModEntitySounds.ambientInterval(this);
    }

    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return ModEntitySounds.hurt("villager", true);
    }

    protected SoundEvent getDeathSound() {
        return ModEntitySounds.death("villager", true);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level,
                                        DifficultyInstance difficulty,
                                        MobSpawnType reason,
                                        SpawnGroupData spawnData) {
        SpawnGroupData groupData = super.finalizeSpawn(level, difficulty, reason, spawnData);
        CompoundTag data = this.getPersistentData();
        this.applyCompatibilityData();
        if (!data.getBoolean(TAG_INITIALIZED)) {
            // nextInt(50) gives 0..49, so the stored index is 1..50.
            this.setSkinIndex(this.getRandom().nextInt(SKINS) + 1);
            // The standalone default skin is applied only when SlimPatch is absent and no custom
            // skin path has been set.
            if (!SlimPatchCompat.isLoaded() && this.getCustomSkinPath().isEmpty()) {
                EventVillagerSkins.applyDefaultStandaloneVillagerSkin(this);
            }
            // On first setup this replaces any custom name already present.
            this.setCustomName(Component.literal(NAMES[this.getRandom().nextInt(NAMES.length)]));
            data.putBoolean(TAG_INITIALIZED, true);
            // Receives the spawn reason and runs only inside the one-time branch, after the flag
            // has been set.
            NaturalTravelerEquipment.tryEquipNaturalTravelerWeapon(this, reason);
        } else if (data.contains(TAG_SKIN)) {
            this.setSkinIndex(data.getInt(TAG_SKIN));
        }
        // Name tags are hidden whichever branch ran.
        this.setCustomNameVisible(false);
        return groupData;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Both weapon checks run on every server tick; the bard lute is reapplied only when it
        // should be kept and is not already stable.
        NaturalTravelerEquipment.ensureNaturalTravelerWeapon(this);
        VillagerIllagerSkirmishEquipment.ensureSkirmishWeapon(this);
        if (BardWorldEvent.shouldMaintainBardLute(this) && !BardWorldEvent.hasStableBardLute(this)) {
            BardWorldEvent.applyBardCompatibility(this);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Reapplied after super.readAdditionalSaveData so the compatibility keys are present
        // whatever persistent data the load restored.
        this.applyCompatibilityData();
        // A loaded index also passes the clamp; a tag without the key leaves the current skin,
        // which is 1 on a freshly constructed entity.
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
            // Without the key the restrained flag keeps its current value, which is false on a
            // fresh entity.
            this.setPrisonerRestrained(tag.getBoolean(TAG_PRISONER_RESTRAINED));
        }
        // A missing key becomes an empty string, which also removes any matching persistent key.
        this.setCustomSkinPath(tag.contains(TAG_CUSTOM_SKIN_PATH) ? tag.getString(TAG_CUSTOM_SKIN_PATH) : "");
        this.setSavedSkinInput(tag.contains(TAG_SAVED_SKIN_INPUT) ? tag.getString(TAG_SAVED_SKIN_INPUT) : "");
        this.setCustomNameVisible(false);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Written on every save, whatever persistent data holds.
        tag.putString(TAG_SLIMPATCH_GENDER, "female");
        tag.putInt(TAG_SKIN, this.getSkinIndex());
        // getBoolean on a missing key yields false, so an entity that was never set up saves
        // false.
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
        tag.putBoolean(TAG_PRISONER_RESTRAINED, this.isPrisonerRestrained());
        // Empty strings are not written, and on load a missing key becomes empty again, so the
        // round trip matches.
        if (!this.getCustomSkinPath().isEmpty()) {
            tag.putString(TAG_CUSTOM_SKIN_PATH, this.getCustomSkinPath());
        }
        if (!this.getSavedSkinInput().isEmpty()) {
            tag.putString(TAG_SAVED_SKIN_INPUT, this.getSavedSkinInput());
        }
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        net.minecraft.world.item.ItemStack itemStack = player.getItemInHand(hand);
        // An item that consumes the action, such as a name tag, takes precedence over the sound
        // and the villager handling.
        InteractionResult itemResult = itemStack.interactLivingEntity(player, this, hand);
        if (itemResult.consumesAction()) {
            return itemResult;
        }
        // The sound plays only on the server and for the main hand, so a click passed to both
        // hands plays it at most once.
        if (!this.level().isClientSide && hand == InteractionHand.MAIN_HAND) {
            ModEntitySounds.playInteract(this, "villager", true);
        }
        // Villager's own interaction, including trading, still runs after the sound.
        return super.mobInteract(player, hand);
    }

    public void setGroupData(String groupId, String groupType, String groupRole) {
        // All three keys are overwritten together; addAdditionalSaveData copies each one into the
        // save tag.
        CompoundTag data = this.getPersistentData();
        data.putString(TAG_GROUP_ID, groupId);
        data.putString(TAG_GROUP_TYPE, groupType);
        data.putString(TAG_GROUP_ROLE, groupRole);
    }

    public void setPrisonerRestrained(boolean restrained) {
        // Written to synced data for clients and to persistent data for saving.
        this.entityData.set(DATA_PRISONER_RESTRAINED, restrained);
        this.getPersistentData().putBoolean(TAG_PRISONER_RESTRAINED, restrained);
    }

    public boolean isPrisonerRestrained() {
        return this.entityData.get(DATA_PRISONER_RESTRAINED);
    }

    private boolean isSkirmishFighter() {
        // Passed as the condition of the melee goal and the first five target goals.
        return VillagerIllagerSkirmishEquipment.isSkirmishFighter(this);
    }

    private boolean isZombieSkirmishFighter() {
        return VillagerIllagerSkirmishEquipment.isSkirmishFighter(this, "villager_zombie_skirmish");
    }

    private boolean isSpiderSkirmishFighter() {
        return VillagerIllagerSkirmishEquipment.isSkirmishFighter(this, "villager_spider_skirmish");
    }

    // Marks this villager as female for SlimPatch and keeps it out of natural family spawning.
    private void applyCompatibilityData() {
        CompoundTag data = this.getPersistentData();
        // Written on construction, spawn and load; the same gender value also goes into every save
        // tag.
        data.putString(TAG_SLIMPATCH_GENDER, "female");
        data.remove("slimpatch_forced");
        data.putBoolean(TAG_SLIMPATCH_SKIP_NATURAL_FAMILY_SPAWN, true);
    }
}
