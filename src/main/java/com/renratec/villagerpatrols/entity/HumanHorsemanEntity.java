/*
 * A mounted sword fighter built on HumanPillagerEntity: it registers only its own melee goals,
 * never fires projectile weapons, carries nothing but a sword, and keeps itself on a horse. After
 * each server AI step, ensureMountedHorse either notes that it is riding, remounts the horse whose
 * UUID is stored in persistent data, or creates one saddled horse and links the two both ways.
 * setupExternalMount records a horse created elsewhere in the same way, so no second horse is
 * spawned. The constructor, finalizeSpawn and readAdditionalSaveData each set the slimpatch flag.
 */
package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.entity.goal.StayNearGroupGoal;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.loot.LootTable;

public class HumanHorsemanEntity extends HumanPillagerEntity {
    /**
     * Set to true in the constructor, after spawn and after load; nothing in this class reads it.
     */
    private static final String TAG_SLIMPATCH_REPLACED = "slimpatch_replaced";
    /**
     * Once set, ensureMountedHorse never spawns a horse, even if the linked one is gone.
     */
    private static final String TAG_HORSEMAN_MOUNT_CREATED = "villagerpatrols_horseman_mount_created";
    /**
     * Horse UUID lives on the rider and rider UUID on the horse; this class writes the rider key
     * but never reads it.
     */
    private static final String TAG_HORSE_UUID = "villagerpatrols_horseman_horse_uuid";
    private static final String TAG_RIDER_UUID = "villagerpatrols_horseman_rider_uuid";
    /**
     * Drops come from the vanilla vindicator loot table rather than the pillager one.
     */
    private static final ResourceKey<LootTable> DEFAULT_LOOT_TABLE = ResourceKey.create(
            Registries.LOOT_TABLE,
            ResourceLocation.withDefaultNamespace("entities/vindicator")
    );

    public HumanHorsemanEntity(EntityType<? extends net.minecraft.world.entity.monster.Pillager> type, Level level) {
        super(type, level);
        // Set here as well, so entities that skip both finalizeSpawn and loading still carry the
        // flag.
        this.markSlimPatchReplacementHandled();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Uses the swordsman's attributes rather than the pillager's.
        return HumanSwordsmanEntity.createAttributes();
    }

    @Override
    protected void registerGoals() {
        // super is not called, so none of the inherited pillager or raider goals are registered;
        // only these melee goals drive it.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new Raider.HoldGroundAttackGoal(this, 10f));
        this.goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.0D, false));
        this.goalSelector.addGoal(4, new StayNearGroupGoal(this, 0.6D, 24D, 12D));
        this.goalSelector.addGoal(8, new RandomStrollGoal(this, 0.6D));
        this.goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 15.0F, 1.0F));
        this.goalSelector.addGoal(10, new LookAtPlayerGoal(this, Mob.class, 15.0F));

        // Strikes back at attackers except raiders and alerts others; villagers are targeted
        // without line of sight, and villagers and golems share priority 3.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, Raider.class).setAlertOthers());
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, false));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, OrcEntity.class, true));
        this.targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, KnightEntity.class, true));
        this.targetSelector.addGoal(6, new NearestAttackableTargetGoal<>(this, KnightShieldEntity.class, true));
        this.targetSelector.addGoal(7, new NearestAttackableTargetGoal<>(this, KnightLeaderEntity.class, true));
        this.targetSelector.addGoal(8, new NearestAttackableTargetGoal<>(this, VillageGuardEntity.class, true));
        this.targetSelector.addGoal(9, new NearestAttackableTargetGoal<>(this, VillageGuardLeaderEntity.class, true));
        this.targetSelector.addGoal(10, new NearestAttackableTargetGoal<>(this, ElfEntity.class, true));
        this.targetSelector.addGoal(11, new NearestAttackableTargetGoal<>(this, DwarfEntity.class, true));
    }

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        // A coin flip picks an iron or stone sword; every other slot is emptied, so any armour or
        // offhand item is removed.
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(random.nextBoolean() ? Items.IRON_SWORD : Items.STONE_SWORD));
        this.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        this.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        this.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        this.setItemSlot(EquipmentSlot.LEGS, ItemStack.EMPTY);
        this.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            SpawnGroupData spawnData) {
        // super runs first, then the equipment is set again, overriding whatever the pillager
        // spawn chain equipped.
        SpawnGroupData groupData = super.finalizeSpawn(level, difficulty, reason, spawnData);
        this.markSlimPatchReplacementHandled();
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(this.getRandom().nextBoolean() ? Items.IRON_SWORD : Items.STONE_SWORD));
        this.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        this.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        this.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        this.setItemSlot(EquipmentSlot.LEGS, ItemStack.EMPTY);
        this.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        return groupData;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Runs after super every server tick, so a dismounted horseman tries to remount on the
        // next step.
        this.ensureMountedHorse();
    }

    @Override
    public boolean canFireProjectileWeapon(ProjectileWeaponItem projectileWeapon) {
        // Always false, so it never uses a bow or crossbow even if it holds one.
        return false;
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Re-sets the flag after load, whatever value the save held.
        this.markSlimPatchReplacementHandled();
    }

    @Override
    protected ResourceKey<LootTable> getDefaultLootTable() {
        return DEFAULT_LOOT_TABLE;
    }

    public void setupExternalMount(Horse horse) {
        // Marks the mount as created and links both ways but does not mount; ensureMountedHorse
        // mounts on the next AI step if this entity is not already riding.
        this.getPersistentData().putBoolean(TAG_HORSEMAN_MOUNT_CREATED, true);
        this.getPersistentData().putUUID(TAG_HORSE_UUID, horse.getUUID());
        horse.getPersistentData().putUUID(TAG_RIDER_UUID, this.getUUID());
    }

    // Remounts the linked horse, or spawns a saddled horse once if none was ever created.
    private void ensureMountedHorse() {
        // Horse lookup and spawning need a ServerLevel; on the client this does nothing.
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Riding any vehicle counts as mounted and blocks a new horse from ever being spawned.
        if (this.isPassenger()) {
            this.getPersistentData().putBoolean(TAG_HORSEMAN_MOUNT_CREATED, true);
            return;
        }
        // A linked horse that is unloaded or dead is not replaced; the rider stays on foot until
        // that UUID resolves to a living horse.
        if (this.getPersistentData().hasUUID(TAG_HORSE_UUID)) {
            Entity existing = serverLevel.getEntity(this.getPersistentData().getUUID(TAG_HORSE_UUID));
            if (existing instanceof Horse horse && horse.isAlive()) {
                this.startRiding(horse, true);
            }
            return;
        }
        // The flag without a UUID, for example after riding some other vehicle, still blocks
        // spawning.
        if (this.getPersistentData().getBoolean(TAG_HORSEMAN_MOUNT_CREATED)) {
            return;
        }

        // create can return null; in that case nothing is stored, so the next step tries again.
        Horse horse = EntityType.HORSE.create(serverLevel);
        if (horse == null) {
            return;
        }
        // Placed on the rider with its rotation before finalizeSpawn, so spawn setup sees the
        // final position.
        horse.moveTo(this.getX(), this.getY(), this.getZ(), this.getYRot(), this.getXRot());
        horse.finalizeSpawn(serverLevel, serverLevel.getCurrentDifficultyAt(this.blockPosition()),
                MobSpawnType.MOB_SUMMONED, null);
        // Tamed, saddled and marked persistent so it is not despawned, and linked back to this
        // rider.
        horse.setTamed(true);
        horse.equipSaddle(new ItemStack(Items.SADDLE), null);
        horse.setPersistenceRequired();
        horse.getPersistentData().putUUID(TAG_RIDER_UUID, this.getUUID());
        // If the level rejects the horse, no flags are stored and a new horse is tried on the next
        // step.
        if (!serverLevel.addFreshEntity(horse)) {
            return;
        }
        // Links are stored only after the horse is in the world, then the rider mounts it with
        // force set to true.
        this.getPersistentData().putBoolean(TAG_HORSEMAN_MOUNT_CREATED, true);
        this.getPersistentData().putUUID(TAG_HORSE_UUID, horse.getUUID());
        this.startRiding(horse, true);
    }

    private void markSlimPatchReplacementHandled() {
        this.getPersistentData().putBoolean(TAG_SLIMPATCH_REPLACED, true);
    }
}
