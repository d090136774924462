/*
 * Defines a hostile humanoid on top of AbstractKnightEntity. It supplies attributes, spawn checks,
 * AI goals and a random weapon loadout. The static spawn check rejects peaceful difficulty and
 * failed general mob rules, and in daylight under open sky lets only a quarter of attempts
 * through. finalizeSpawn arms each new bandit from a weighted weapon table. The target goals and
 * canRetargetFromPlayerTo cover the same set of non-player classes. isAlliedTo groups bandits with
 * the evil faction. The remaining overrides feed the base class its texture folder, skin counts,
 * shield and gender settings.
 */
package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.ModItems;
import com.renratec.villagerpatrols.entity.goal.StayNearGroupGoal;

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
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;

public class BanditEntity extends AbstractKnightEntity {
    /**
     * Returned for both the male and female skin counts, so each gender draws from 16 skins.
     */
    private static final int SKINS = 16;
    /**
     * Daytime open-sky pass rate used only by the static spawn check.
     */
    private static final float DAY_BANDIT_SPAWN_CHANCE = 0.25F;

    public BanditEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Experience dropped on death.
        this.xpReward = 5;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 22.0D)
                .add(Attributes.ATTACK_DAMAGE, 1.5D)
                .add(Attributes.MOVEMENT_SPEED, 0.28D)
                .add(Attributes.FOLLOW_RANGE, 24.0D);
    }

    /**
     * Placement check with three outcomes. Peaceful or failed mob rules gives false. Daylight with
     * sky access gives a 25% chance, so a roll of 0.30 in an open field fails. At night, or under
     * a roof, the result is true whenever the earlier checks pass.
     */
    public static boolean checkBanditSpawnRules(
            EntityType<? extends Monster> type,
            ServerLevelAccessor level,
            MobSpawnType spawnType,
            BlockPos pos,
            RandomSource random
    ) {
        if (level.getDifficulty() == Difficulty.PEACEFUL || !Mob.checkMobSpawnRules(type, level, spawnType, pos, random)) {
            return false;
        }

        if (level.getLevel().isDay() && level.canSeeSky(pos)) {
            return random.nextFloat() < DAY_BANDIT_SPAWN_CHANCE;
        }

        return true;
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win. Melee at 2 pre-empts group cohesion at 4 and wandering at 5, while
        // floating at 0 stays active in water. The false argument stops the melee goal from
        // chasing a target it can no longer see.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 0.95D, false));
        this.goalSelector.addGoal(4, new StayNearGroupGoal(this, 0.60D, 24.0D, 12.0D));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.60D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // Retaliation comes first, then players, then villagers, knights, guards and the other
        // races in listed order. Each goal requires line of sight.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Villager.class, true));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, MaleVillagerEntity.class, true));
        this.targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, FemaleVillagerEntity.class, true));
        this.targetSelector.addGoal(6, new NearestAttackableTargetGoal<>(this, KnightEntity.class, true));
        this.targetSelector.addGoal(7, new NearestAttackableTargetGoal<>(this, KnightShieldEntity.class, true));
        this.targetSelector.addGoal(8, new NearestAttackableTargetGoal<>(this, KnightLeaderEntity.class, true));
        this.targetSelector.addGoal(9, new NearestAttackableTargetGoal<>(this, VillageGuardEntity.class, true));
        this.targetSelector.addGoal(10, new NearestAttackableTargetGoal<>(this, VillageGuardLeaderEntity.class, true));
        this.targetSelector.addGoal(11, new NearestAttackableTargetGoal<>(this, OrcEntity.class, true));
        this.targetSelector.addGoal(12, new NearestAttackableTargetGoal<>(this, ElfEntity.class, true));
        this.targetSelector.addGoal(13, new NearestAttackableTargetGoal<>(this, DwarfEntity.class, true));
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData spawnData) {
        // super runs first so the base setup happens, then both hands are overwritten, replacing
        // any main-hand item the base class placed.
        SpawnGroupData groupData = super.finalizeSpawn(level, difficulty, reason, spawnData);
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(randomMainHandItem()));
        // The offhand gets a second weapon 35% of the time from a separate roll, so it can differ
        // from the main hand.
        setItemSlot(EquipmentSlot.OFFHAND, getRandom().nextFloat() < 0.35F
                ? new ItemStack(randomMainHandItem())
                : ItemStack.EMPTY);
        return groupData;
    }

    @Override
    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnReason) {
        // Instance-level check used for this entity. It applies only the peaceful and general mob
        // rules, without the daylight reduction of the static check.
        EntityType<? extends Mob> type = (EntityType<? extends Mob>) getType();
        return level.getDifficulty() != Difficulty.PEACEFUL && Mob.checkMobSpawnRules(type, level, spawnReason, blockPosition(), getRandom());
    }

    /**
     * Draws below 0.60 give the dagger. The rest are rescaled to 0..1, so 0.70 becomes 0.25 and
     * gives iron. Overall odds are dagger 60%, diamond 3.2%, iron 8.8%, gold 12% and stone 16%.
     */
    private Item randomMainHandItem() {
        float roll = getRandom().nextFloat();
        if (roll < 0.60F) {
            return ModItems.BANDIT_DAGGER.get();
        }

        roll = (roll - 0.60F) / 0.40F;
        if (roll < 0.08F) {
            return Items.DIAMOND_SWORD;
        }
        if (roll < 0.30F) {
            return Items.IRON_SWORD;
        }
        if (roll < 0.60F) {
            return Items.GOLDEN_SWORD;
        }
        return Items.STONE_SWORD;
    }

    @Override
    protected boolean canRetargetFromPlayerTo(LivingEntity candidate) {
        // Accepts exactly the non-player classes listed in the target goals.
        return candidate instanceof MaleVillagerEntity
                || candidate instanceof FemaleVillagerEntity
                || candidate instanceof Villager
                || candidate instanceof KnightEntity
                || candidate instanceof KnightShieldEntity
                || candidate instanceof KnightLeaderEntity
                || candidate instanceof VillageGuardEntity
                || candidate instanceof VillageGuardLeaderEntity
                || candidate instanceof OrcEntity
                || candidate instanceof ElfEntity
                || candidate instanceof DwarfEntity;
    }

    @Override
    public boolean isAlliedTo(Entity entity) {
        // Bandits and the four evil classes count as allies; anything else falls back to the base
        // rule.
        if (entity instanceof BanditEntity
                || entity instanceof EvilWizardEntity
                || entity instanceof EvilKnightEntity
                || entity instanceof EvilKnightShieldEntity
                || entity instanceof EvilKnightLeaderEntity) {
            return true;
        }
        return super.isAlliedTo(entity);
    }

    @Override
    protected String getTextureFolder() {
        return "bandit";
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
        return ModItems.BANDIT_DAGGER.get();
    }

    @Override
    protected boolean useBiasedGenderRoll() {
        return false;
    }

}
