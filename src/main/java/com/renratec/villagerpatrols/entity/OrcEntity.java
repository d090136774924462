/*
 * Hostile knight-type mob that dual-wields one war axe type and is allied only with other orcs.
 * Its target goals rank villagers, knights, guards, human illager types, elves, dwarves, common
 * monsters, players and animals. finalizeSpawn chooses the weapon, and every server AI tick checks
 * both hands against it and replaces any mismatch. CombatRetargeting may switch it away from a
 * player onto any type accepted by canRetargetFromPlayerTo. Skins come from the "orc" folder with
 * five per gender, there is no shield, and a biased gender roll gives a 0.30 female chance.
 */
package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;

public class OrcEntity extends AbstractKnightEntity {
    /**
     * Used for both the male and female skin counts.
     */
    private static final int SKINS = 5;

    public OrcEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 7;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Monster base attributes with 25 health, 2.5 attack damage, 0.28 speed and a 24-block
        // follow range.
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 25.0D)
            .add(Attributes.ATTACK_DAMAGE, 2.5D)
            .add(Attributes.MOVEMENT_SPEED, 0.28D)
            .add(Attributes.FOLLOW_RANGE, 24.0D);
    }

    public static boolean checkOrcSpawnRules(EntityType<? extends Monster> type, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Same rule as the instance checkSpawnRules below: blocked on peaceful, otherwise the
        // standard mob spawn checks apply.
        return level.getDifficulty() != Difficulty.PEACEFUL && Mob.checkMobSpawnRules(type, level, spawnType, pos, random);
    }

    @Override
    protected void registerGoals() {
        // super.registerGoals is not called, so this method adds only the goals listed here.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Speed modifier 0.95; false means it gives up on a target it cannot see.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 0.95D, false));
        this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 0.6D));
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));

        // Retaliation has priority 1, ahead of every listed target type.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Lower numbers win, so villagers are preferred over everything else in this list, players
        // sit at 21 and animals come last at 22; every goal requires line of sight.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Villager.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, KnightEntity.class, true));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, KnightShieldEntity.class, true));
        this.targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, KnightLeaderEntity.class, true));
        this.targetSelector.addGoal(6, new NearestAttackableTargetGoal<>(this, VillageGuardEntity.class, true));
        this.targetSelector.addGoal(7, new NearestAttackableTargetGoal<>(this, VillageGuardLeaderEntity.class, true));
        this.targetSelector.addGoal(8, new NearestAttackableTargetGoal<>(this, EvilKnightEntity.class, true));
        this.targetSelector.addGoal(9, new NearestAttackableTargetGoal<>(this, EvilKnightShieldEntity.class, true));
        this.targetSelector.addGoal(10, new NearestAttackableTargetGoal<>(this, EvilKnightLeaderEntity.class, true));
        this.targetSelector.addGoal(11, new NearestAttackableTargetGoal<>(this, HumanPillagerEntity.class, true));
        this.targetSelector.addGoal(12, new NearestAttackableTargetGoal<>(this, HumanVindicatorEntity.class, true));
        this.targetSelector.addGoal(13, new NearestAttackableTargetGoal<>(this, HumanEvokerEntity.class, true));
        this.targetSelector.addGoal(14, new NearestAttackableTargetGoal<>(this, HumanWitchEntity.class, true));
        this.targetSelector.addGoal(15, new NearestAttackableTargetGoal<>(this, ElfEntity.class, true));
        this.targetSelector.addGoal(16, new NearestAttackableTargetGoal<>(this, DwarfEntity.class, true));
        this.targetSelector.addGoal(17, new NearestAttackableTargetGoal<>(this, Zombie.class, true));
        this.targetSelector.addGoal(18, new NearestAttackableTargetGoal<>(this, Skeleton.class, true));
        this.targetSelector.addGoal(19, new NearestAttackableTargetGoal<>(this, Spider.class, true));
        this.targetSelector.addGoal(20, new NearestAttackableTargetGoal<>(this, Creeper.class, true));
        this.targetSelector.addGoal(21, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.targetSelector.addGoal(22, new NearestAttackableTargetGoal<>(this, Animal.class, true));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The predicate lets CombatRetargeting move off a player only to one of the non-player
        // types this orc hunts.
        CombatRetargeting.retargetFromPlayerIfNeeded(this, this::canRetargetFromPlayerTo);
        ItemStack mainHand = this.getItemBySlot(EquipmentSlot.MAINHAND);
        // Keeps the held weapon if it is a war axe or heavy war axe; for anything else, including
        // an empty hand, it rolls a new one (70% war axe).
        Item weapon = resolveWeapon(mainHand);
        if (weapon == null) {
            weapon = randomMainHandItem();
        }
        // The main hand is replaced only when it held an invalid item, since a valid weapon is the
        // main hand's own item.
        if (mainHand.isEmpty() || !mainHand.is(weapon)) {
            this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(weapon));
        }
        ItemStack offHand = this.getItemBySlot(EquipmentSlot.OFFHAND);
        // The off hand is forced to match the main hand. For example, a heavy war axe in the main
        // hand and a war axe in the off hand leaves the off hand holding a new heavy war axe.
        if (offHand.isEmpty() || !offHand.is(weapon)) {
            this.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(weapon));
        }
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData spawnData) {
        SpawnGroupData groupData = super.finalizeSpawn(level, difficulty, reason, spawnData);
        // An axe already set by super.finalizeSpawn is kept; both hands then get fresh stacks of
        // it unconditionally.
        Item weapon = resolveWeapon(this.getItemBySlot(EquipmentSlot.MAINHAND));
        if (weapon == null) {
            weapon = randomMainHandItem();
        }
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(weapon));
        this.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(weapon));
        return groupData;
    }

    @Override
    public boolean isAlliedTo(Entity entity) {
        // Orcs are allied with each other, and canAttackType below also rules out the orc type, so
        // orcs do not fight each other.
        if (entity instanceof OrcEntity) {
            return true;
        }
        return super.isAlliedTo(entity);
    }

    @Override
    public boolean canAttackType(EntityType<?> type) {
        if (type == ModEntities.ORC.get()) {
            return false;
        }
        return super.canAttackType(type);
    }

    @Override
    protected boolean canRetargetFromPlayerTo(LivingEntity candidate) {
        // Mirrors the target goal list minus Player, so a retarget never lands on another player.
        return candidate instanceof Villager
            || candidate instanceof KnightEntity
            || candidate instanceof KnightShieldEntity
            || candidate instanceof KnightLeaderEntity
            || candidate instanceof VillageGuardEntity
            || candidate instanceof VillageGuardLeaderEntity
            || candidate instanceof EvilKnightEntity
            || candidate instanceof EvilKnightShieldEntity
            || candidate instanceof EvilKnightLeaderEntity
            || candidate instanceof HumanPillagerEntity
            || candidate instanceof HumanVindicatorEntity
            || candidate instanceof HumanEvokerEntity
            || candidate instanceof HumanWitchEntity
            || candidate instanceof ElfEntity
            || candidate instanceof DwarfEntity
            || candidate instanceof Zombie
            || candidate instanceof Skeleton
            || candidate instanceof Spider
            || candidate instanceof Creeper
            || candidate instanceof Animal;
    }

    @Override
    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnReason) {
        // Same rule as checkOrcSpawnRules, but it uses this entity's own type, position and random
        // source.
        EntityType<? extends Mob> type = (EntityType<? extends Mob>) this.getType();
        return level.getDifficulty() != Difficulty.PEACEFUL
            && Mob.checkMobSpawnRules(type, level, spawnReason, this.blockPosition(), this.getRandom());
    }

    @Override
    protected String getTextureFolder() {
        return "orc";
    }

    @Override
    protected boolean usesShield() {
        return false;
    }

    @Override
    protected boolean isFriendlyKnight() {
        return false;
    }

    @Override
    protected int getMaleSkinCount() {
        return SKINS;
    }

    @Override
    protected int getFemaleSkinCount() {
        return SKINS;
    }

    @Override
    protected Item getDefaultMainHandItem() {
        return ModItems.WAR_AXE.get();
    }

    private Item randomMainHandItem() {
        // nextFloat below 0.7 gives a war axe, so 70% war axe and 30% heavy war axe.
        return this.getRandom().nextFloat() < 0.7F ? ModItems.WAR_AXE.get() : ModItems.HEAVY_WAR_AXE.get();
    }

    private Item resolveWeapon(ItemStack stack) {
        Item item = stack.getItem();
        // Returns null for every other item, including an empty stack's item, which tells the
        // callers to roll a new weapon.
        return item == ModItems.WAR_AXE.get() || item == ModItems.HEAVY_WAR_AXE.get() ? item : null;
    }

    @Override
    protected boolean useBiasedGenderRoll() {
        return true;
    }

    @Override
    protected float getBiasedFemaleChance() {
        // The female chance used when useBiasedGenderRoll is true: 0.30.
        return 0.30F;
    }
}
