// Stand-in for the slimpatch companion mod's com.renratec.slimpatch.entity.FamilyVillager, written for this project; not that mod's code.
package com.renratec.slimpatch.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The companion mod's villager (male or female type): family links, skin, combat mode and commands, each kept as given. */
public class FamilyVillager extends Villager {
    private final boolean female;
    @Nullable
    private UUID spouseVillagerUuid;
    private String spouseVillagerName = "";
    private VillagerRelationshipStage relationshipStage = VillagerRelationshipStage.NONE;
    @Nullable
    private UUID parentVillagerUuid;
    private String parentVillagerName = "";
    @Nullable
    private UUID parentVillager2Uuid;
    private String parentVillager2Name = "";
    private boolean bornFromFamilySystem;
    private boolean naturalFamilyMember;
    private VillagerAgeStage ageStage = VillagerAgeStage.ADULT;
    private long ageStageStartTime;
    private ItemStack persistentMainHandItem = ItemStack.EMPTY;
    @Nullable
    private VillagerPersonality personality;
    private VillagerCommandState commandState = VillagerCommandState.NONE;
    @Nullable
    private UUID commandOwnerUuid;
    @Nullable
    private UUID commandTargetUuid;
    private int skinIndex = 1;
    private String savedSkinInput = "";
    private String customSkinPath = "";
    private VillagerCombatMode combatMode = VillagerCombatMode.DEFENSIVE;
    private int visualHeight = 100;
    private int visualWidth = 100;

    public FamilyVillager(EntityType<? extends Villager> entityType, Level level, boolean female) {
        super(entityType, level);
        this.female = female;
        getPersistentData().putString("slimpatch_gender", female ? "female" : "male");
    }

    public boolean isFemale() {
        return female;
    }

    public void setSpouseVillagerUuid(@Nullable UUID uuid) { spouseVillagerUuid = uuid; }
    @Nullable public UUID getSpouseVillagerUuid() { return spouseVillagerUuid; }
    public void setSpouseVillagerName(String name) { spouseVillagerName = name; }
    public void setRelationshipStage(VillagerRelationshipStage stage) { relationshipStage = stage; }
    public void setParentVillagerUuid(@Nullable UUID uuid) { parentVillagerUuid = uuid; }
    @Nullable public UUID getParentVillagerUuid() { return parentVillagerUuid; }
    public void setParentVillagerName(String name) { parentVillagerName = name; }
    public void setParentVillager2Uuid(@Nullable UUID uuid) { parentVillager2Uuid = uuid; }
    @Nullable public UUID getParentVillager2Uuid() { return parentVillager2Uuid; }
    public void setParentVillager2Name(String name) { parentVillager2Name = name; }
    public void setBornFromFamilySystem(boolean value) { bornFromFamilySystem = value; }
    public void setNaturalFamilyMember(boolean value) { naturalFamilyMember = value; }

    /** A stage before ADULT makes the villager a baby. */
    public void setAgeStage(VillagerAgeStage stage) {
        ageStage = stage;
        setBaby(stage != VillagerAgeStage.ADULT);
    }

    public void setAgeStageStartTime(long gameTime) { ageStageStartTime = gameTime; }

    public void setPersistentMainHandItem(ItemStack stack) { persistentMainHandItem = stack; }

    /** Puts the kept main-hand item into the hand. */
    public void syncPersistentMainHand() {
        setItemSlot(EquipmentSlot.MAINHAND, persistentMainHandItem.copy());
    }

    public void setPersonality(VillagerPersonality value) { personality = value; }

    /** Given by a player: FOLLOW or STAY with that player as owner, NONE to release. */
    public void setCommandState(VillagerCommandState state, @Nullable UUID owner, @Nullable UUID target) {
        commandState = state;
        commandOwnerUuid = owner;
        commandTargetUuid = target;
    }

    public VillagerCommandState getCommandState() { return commandState; }
    @Nullable public UUID getCommandOwnerUuid() { return commandOwnerUuid; }
    @Nullable public UUID getCommandTargetUuid() { return commandTargetUuid; }
    public void setSkinIndex(int index) { skinIndex = index; }
    public int getSkinIndex() { return skinIndex; }
    public void setSavedSkinInput(String input) { savedSkinInput = input; }
    public void setCustomSkinPath(String path) { customSkinPath = path; }
    public String getCustomSkinPath() { return customSkinPath; }

    /** Sets the base of the max-health attribute; health above the new maximum comes down to it. */
    public void setBaseMaxHealth(double value) {
        AttributeInstance maxHealth = getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            maxHealth.setBaseValue(value);
            setHealth(Math.min(getHealth(), getMaxHealth()));
        }
    }

    public void setCombatMode(VillagerCombatMode mode) { combatMode = mode; }
    public VillagerCombatMode getCombatMode() { return combatMode; }
    public void setVisualHeight(int percent) { visualHeight = percent; }
    public void setVisualWidth(int percent) { visualWidth = percent; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("SkinIndex", skinIndex);
        tag.putString("SavedSkinInput", savedSkinInput);
        tag.putString("CustomSkinPath", customSkinPath);
        tag.putString("CombatMode", combatMode.name());
        tag.putString("CommandState", commandState.name());
        tag.putString("RelationshipStage", relationshipStage.name());
        tag.putString("AgeStage", ageStage.name());
        tag.putInt("VisualHeight", visualHeight);
        tag.putInt("VisualWidth", visualWidth);
        if (spouseVillagerUuid != null) {
            tag.putUUID("Spouse", spouseVillagerUuid);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        skinIndex = tag.getInt("SkinIndex");
        savedSkinInput = tag.getString("SavedSkinInput");
        customSkinPath = tag.getString("CustomSkinPath");
        combatMode = tag.contains("CombatMode") ? VillagerCombatMode.valueOf(tag.getString("CombatMode")) : combatMode;
        commandState = tag.contains("CommandState") ? VillagerCommandState.valueOf(tag.getString("CommandState")) : commandState;
        relationshipStage = tag.contains("RelationshipStage") ? VillagerRelationshipStage.valueOf(tag.getString("RelationshipStage")) : relationshipStage;
        ageStage = tag.contains("AgeStage") ? VillagerAgeStage.valueOf(tag.getString("AgeStage")) : ageStage;
        visualHeight = tag.contains("VisualHeight") ? tag.getInt("VisualHeight") : visualHeight;
        visualWidth = tag.contains("VisualWidth") ? tag.getInt("VisualWidth") : visualWidth;
        spouseVillagerUuid = tag.hasUUID("Spouse") ? tag.getUUID("Spouse") : null;
    }
}
