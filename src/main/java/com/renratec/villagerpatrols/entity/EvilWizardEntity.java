/*
 * A hostile mob built on the witch that gives itself a random gender and a numbered skin on first
 * spawn, syncs these and a fang-casting flag to clients, and stores them in both the save tag and
 * the entity's persistent data. Its AI puts a fang-spell goal ahead of the inherited witch goals
 * and targets players, villagers and a set of other mod entities. Each server tick it may hand its
 * target off a player and renews a hidden fire resistance. The fang goal raises the casting flag,
 * waits out a 20-tick warmup facing the target, then spawns evoker fangs in rings when close or in
 * a line when far. Texture path and sounds are chosen from gender and skin index.
 */
package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.ModItems;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class EvilWizardEntity extends Witch implements GenderedTextureEntity {
    /**
     * Skin indices per gender run from 1 up to this bound: finalizeSpawn draws within it and
     * setSkinIndex clamps to it.
     */
    private static final int MALE_SKINS = 10;
    private static final int FEMALE_SKINS = 10;

    /**
     * These keys are shared by the persistent-data compound and the save tag, so both hold the
     * same values.
     */
    private static final String TAG_INITIALIZED = "villagerpatrols_initialized";
    private static final String TAG_GENDER = "villagerpatrols_gender";
    private static final String TAG_SKIN = "villagerpatrols_skin";

    /**
     * Synced so client-side code can read skin, gender and casting state; defineSynchedData
     * registers their defaults.
     */
    private static final EntityDataAccessor<Integer> DATA_SKIN =
            SynchedEntityData.defineId(EvilWizardEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<String> DATA_GENDER =
            SynchedEntityData.defineId(EvilWizardEntity.class, EntityDataSerializers.STRING);
    /**
     * Raised by the fang goal while a cast is under way; canUse refuses to start a new cast while
     * it is true.
     */
    private static final EntityDataAccessor<Boolean> DATA_CASTING_FANGS =
            SynchedEntityData.defineId(EvilWizardEntity.class, EntityDataSerializers.BOOLEAN);

    public EvilWizardEntity(EntityType<? extends Witch> type, Level level) {
        super(type, level);
        this.xpReward = 10;
    }

    /**
     * Starts from the witch attribute set and replaces its health, speed and follow range with
     * these values.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Witch.createAttributes()
                .add(Attributes.MAX_HEALTH, 60.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.26D)
                .add(Attributes.FOLLOW_RANGE, 28.0D);
    }

    /**
     * Spawn predicate for natural spawning: refuses Peaceful, then applies the generic mob light
     * and position rules.
     */
    public static boolean checkEvilWizardSpawnRules(EntityType<? extends Witch> type, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        return level.getDifficulty() != Difficulty.PEACEFUL && Mob.checkMobSpawnRules(type, level, spawnType, pos, random);
    }

    @Override
    protected void registerGoals() {
        // Inherited witch goals are registered first; the fang goal at priority 1 outranks them,
        // and target goals 2 to 15 make players the preferred target, then villagers, then the
        // listed mod entities in order.
        super.registerGoals();
        this.goalSelector.addGoal(1, new FangAttackGoal());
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
        this.targetSelector.addGoal(14, new NearestAttackableTargetGoal<>(this, MaleWizardEntity.class, true));
        this.targetSelector.addGoal(15, new NearestAttackableTargetGoal<>(this, FemaleWizardEntity.class, true));
    }

    @Override
    protected void customServerAiStep() {
        // Runs before the witch AI step so any switched target is in place for this tick's goals.
        CombatRetargeting.retargetFromPlayerIfNeeded(this, this::canRetargetFromPlayerTo);

        MobEffectInstance current = this.getEffect(MobEffects.FIRE_RESISTANCE);
        // Reapplies when the effect is missing, has another amplifier, or has 20 ticks or fewer
        // left; each refresh gives 100 ticks with no particles or icon, so a duration that drops
        // to 20 jumps back to 100 and the effect never lapses while the step runs every tick.
        if (current == null || current.getAmplifier() != 0 || current.getDuration() <= 20) {
            this.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 100, 0, false, false, false), this);
        }

        super.customServerAiStep();
    }

    public boolean isCastingFangs() {
        return this.entityData.get(DATA_CASTING_FANGS);
    }

    private void setCastingFangs(boolean castingFangs) {
        this.entityData.set(DATA_CASTING_FANGS, castingFangs);
    }

    /**
     * Predicate passed to CombatRetargeting; it accepts the same entity types the target goals
     * list, minus Player.
     */
    private boolean canRetargetFromPlayerTo(LivingEntity candidate) {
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
                || candidate instanceof DwarfEntity
                || candidate instanceof MaleWizardEntity
                || candidate instanceof FemaleWizardEntity;
    }

    @Override
    public boolean isAlliedTo(Entity entity) {
        // Treats itself, bandits and the three evil knight types as allies, and falls back to the
        // witch's team logic for anything else.
        if (entity instanceof EvilWizardEntity || entity instanceof BanditEntity
                || entity instanceof EvilKnightEntity || entity instanceof EvilKnightShieldEntity
                || entity instanceof EvilKnightLeaderEntity) {
            return true;
        }
        return super.isAlliedTo(entity);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults hold only until finalizeSpawn or readAdditionalSaveData writes real values.
        builder.define(DATA_SKIN, 1);
        builder.define(DATA_GENDER, "male");
        builder.define(DATA_CASTING_FANGS, false);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData spawnData) {
        SpawnGroupData groupData = super.finalizeSpawn(level, difficulty, reason, spawnData);
        CompoundTag data = this.getPersistentData();

        // The initialised flag stops a reroll: a first spawn picks fresh values, while an entity
        // whose persistent data already has the flag restores gender and skin from it.
        if (!data.getBoolean(TAG_INITIALIZED)) {
            boolean female = this.getRandom().nextBoolean();
            // Gender must be set before the skin, because setSkinIndex reads isFemale to choose
            // its upper bound.
            this.setGender(female ? "female" : "male");
            // nextInt(10) gives 0 to 9, so the stored index is 1 to 10.
            this.setSkinIndex(this.getRandom().nextInt(female ? FEMALE_SKINS : MALE_SKINS) + 1);
            data.putBoolean(TAG_INITIALIZED, true);
        } else {
            if (data.contains(TAG_GENDER)) {
                this.setGender(data.getString(TAG_GENDER));
            }
            if (data.contains(TAG_SKIN)) {
                this.setSkinIndex(data.getInt(TAG_SKIN));
            }
        }

        // Main hand is emptied and the staff goes in the off hand, so the main hand stays free for
        // the potion check in the fang goal.
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        this.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(ModItems.WIZARD_STAFF.get()));
        // Any custom name is cleared; shouldShowName and isCustomNameVisible also always return
        // false.
        this.setCustomName(null);
        this.setCustomNameVisible(false);
        return groupData;
    }

    /**
     * Instance form of the spawn rules, using this entity's own position and random source; the
     * cast lets its type be passed to Mob.checkMobSpawnRules.
     */
    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnReason) {
        EntityType<? extends Mob> type = (EntityType<? extends Mob>) this.getType();
        return level.getDifficulty() != Difficulty.PEACEFUL
                && Mob.checkMobSpawnRules(type, level, spawnReason, this.blockPosition(), this.getRandom());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Gender is loaded before the skin so the clamp in setSkinIndex uses the loaded gender's
        // bound.
        if (tag.contains(TAG_GENDER)) {
            this.setGender(tag.getString(TAG_GENDER));
        }
        if (tag.contains(TAG_SKIN)) {
            this.setSkinIndex(tag.getInt(TAG_SKIN));
        }
        // Copying the flag back into persistent data keeps a later finalizeSpawn from rerolling a
        // loaded entity.
        if (tag.contains(TAG_INITIALIZED)) {
            this.getPersistentData().putBoolean(TAG_INITIALIZED, tag.getBoolean(TAG_INITIALIZED));
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Values are written from the synced data, which setGender and setSkinIndex keep in step
        // with persistent data.
        tag.putString(TAG_GENDER, this.getGender());
        tag.putInt(TAG_SKIN, this.getSkinIndex());
        tag.putBoolean(TAG_INITIALIZED, this.getPersistentData().getBoolean(TAG_INITIALIZED));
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
        // Always the entity type's name, ignoring any custom name.
        return this.getType().getDescription();
    }

    @Override
    public boolean isFemale() {
        // The comparison ignores case, so any stored value other than "female" in some case counts
        // as male.
        return "female".equalsIgnoreCase(this.entityData.get(DATA_GENDER));
    }

    public void setGender(String gender) {
        // Any string but "female", ignoring case, and also null, is stored as "male", so gender
        // only ever holds those two values.
        String normalized = "female".equalsIgnoreCase(gender) ? "female" : "male";
        this.entityData.set(DATA_GENDER, normalized);
        this.getPersistentData().putString(TAG_GENDER, normalized);
    }

    public String getGender() {
        return this.entityData.get(DATA_GENDER);
    }

    public void setSkinIndex(int index) {
        int max = this.isFemale() ? FEMALE_SKINS : MALE_SKINS;
        // Clamps into 1..max: an index of 0 becomes 1 and 15 becomes 10.
        int resolved = Math.max(1, Math.min(index, max));
        this.entityData.set(DATA_SKIN, resolved);
        this.getPersistentData().putInt(TAG_SKIN, resolved);
    }

    public int getSkinIndex() {
        return this.entityData.get(DATA_SKIN);
    }

    @Override
    public ResourceLocation getSkinTexture() {
        // Two-digit padded index, so a female with skin 3 uses
        // textures/entity/evil_wizard/female/skin_03.png.
        return ResourceLocation.fromNamespaceAndPath(
                "villagerpatrols",
                "textures/entity/evil_wizard/" + this.getGender() + "/skin_" + String.format("%02d", this.getSkinIndex()) + ".png"
        );
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Sound lookups pass the "evil_wizard" key and the gender to ModEntitySounds.
        return ModEntitySounds.ambient("evil_wizard", this.isFemale());
    }

    @Override
    public int getAmbientSoundInterval() {
        return ModEntitySounds.ambientInterval(this);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return ModEntitySounds.hurt("evil_wizard", this.isFemale());
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModEntitySounds.death("evil_wizard", this.isFemale());
    }

    /**
     * Goal that halts the wizard, faces the target for a 20-tick warmup, then summons evoker fangs
     * once and ends.
     */
    private final class FangAttackGoal extends Goal {
        /**
         * Counts down from 20 in tick; canContinueToUse ends the goal when it reaches 0.
         */
        private int attackWarmupDelay;
        /**
         * Earliest tick a new cast may start; start sets it 90 ticks past the current tick.
         */
        private int nextAttackTickCount;

        private FangAttackGoal() {
            // MOVE and LOOK flags keep other goals needing movement or looking from running during
            // a cast.
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = EvilWizardEntity.this.getTarget();
            // Needs a living target, no potion drinking or potion in the main hand, no cast
            // already under way, and the cooldown past.
            return target != null
                    && target.isAlive()
                    && !EvilWizardEntity.this.isDrinkingPotion()
                    && EvilWizardEntity.this.getMainHandItem().getItem() != Items.POTION
                    && !EvilWizardEntity.this.isCastingFangs()
                    && EvilWizardEntity.this.tickCount >= this.nextAttackTickCount;
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = EvilWizardEntity.this.getTarget();
            // Ends the goal once the warmup hits zero or the target is gone or dead; stop then
            // clears the casting flag.
            return target != null && target.isAlive() && this.attackWarmupDelay > 0;
        }

        @Override
        public void start() {
            this.attackWarmupDelay = 20;
            this.nextAttackTickCount = EvilWizardEntity.this.tickCount + 90;
            EvilWizardEntity.this.setCastingFangs(true);
        }

        @Override
        public void stop() {
            EvilWizardEntity.this.setCastingFangs(false);
        }

        @Override
        public void tick() {
            LivingEntity target = EvilWizardEntity.this.getTarget();
            // Without a target the flag is cleared here; canContinueToUse then fails and stop
            // runs.
            if (target == null) {
                EvilWizardEntity.this.setCastingFangs(false);
                return;
            }

            // Navigation is stopped every tick so the wizard stays still for the whole warmup.
            EvilWizardEntity.this.getNavigation().stop();
            EvilWizardEntity.this.getLookControl().setLookAt(target,
                    EvilWizardEntity.this.getMaxHeadYRot(),
                    EvilWizardEntity.this.getMaxHeadXRot());

            this.attackWarmupDelay--;
            // Fangs fire only on the exact tick the countdown reaches 0; if canAttack fails then,
            // the goal still ends with no fangs cast.
            if (this.attackWarmupDelay == 0 && EvilWizardEntity.this.canAttack(target)) {
                this.performSpellCasting(target);
                EvilWizardEntity.this.setCastingFangs(false);
            }
        }

        private void performSpellCasting(LivingEntity target) {
            // Fang placement is searched from one block above the higher of the two feet heights
            // down to the lower one.
            double minY = Math.min(target.getY(), EvilWizardEntity.this.getY());
            double maxY = Math.max(target.getY(), EvilWizardEntity.this.getY()) + 1.0D;
            // Angle in radians from wizard to target in the horizontal plane; atan2 takes the Z
            // difference first.
            float angle = (float) Mth.atan2(target.getZ() - EvilWizardEntity.this.getZ(),
                    target.getX() - EvilWizardEntity.this.getX());

            // A squared distance under 9 means the target is within 3 blocks, which picks the
            // defensive rings.
            if (EvilWizardEntity.this.distanceToSqr(target) < 9.0D) {
                for (int i = 0; i < 5; i++) {
                    // Five fangs at radius 1.5, each 0.4π radians (72 degrees) apart, with no
                    // delay.
                    float ringAngle = angle + i * (float) Math.PI * 0.4F;
                    this.createSpellEntity(
                            EvilWizardEntity.this.getX() + Mth.cos(ringAngle) * 1.5D,
                            EvilWizardEntity.this.getZ() + Mth.sin(ringAngle) * 1.5D,
                            minY, maxY, ringAngle, 0);
                }

                for (int i = 0; i < 8; i++) {
                    // Eight fangs at radius 2.5, 45 degrees apart, turned by 1.2566371 radians
                    // (0.4π), all with a 3-tick delay.
                    float ringAngle = angle + i * (float) Math.PI * 2.0F / 8.0F + 1.2566371F;
                    this.createSpellEntity(
                            EvilWizardEntity.this.getX() + Mth.cos(ringAngle) * 2.5D,
                            EvilWizardEntity.this.getZ() + Mth.sin(ringAngle) * 2.5D,
                            minY, maxY, ringAngle, 3);
                }
            } else {
                // Sixteen fangs along the line to the target, 1.25 to 20 blocks out, each delayed
                // i ticks so the line spreads outward.
                for (int i = 0; i < 16; i++) {
                    double distance = 1.25D * (i + 1);
                    this.createSpellEntity(
                            EvilWizardEntity.this.getX() + Mth.cos(angle) * distance,
                            EvilWizardEntity.this.getZ() + Mth.sin(angle) * distance,
                            minY, maxY, angle, i);
                }
            }
        }

        private void createSpellEntity(double x, double z, double minY, double maxY, float yRot, int warmupDelay) {
            // Searches down one block at a time, starting at the column's maxY block.
            BlockPos blockPos = BlockPos.containing(x, maxY, z);
            boolean placed = false;
            double collisionOffset = 0.0D;

            do {
                BlockPos belowPos = blockPos.below();
                BlockState belowState = EvilWizardEntity.this.level().getBlockState(belowPos);
                // Accepts the first position whose block below has a sturdy top face; a non-empty
                // block there with a collision shape lifts the fang to that shape's top, e.g. 0.5
                // for a bottom slab.
                if (belowState.isFaceSturdy(EvilWizardEntity.this.level(), belowPos, Direction.UP)) {
                    if (!EvilWizardEntity.this.level().isEmptyBlock(blockPos)) {
                        BlockState state = EvilWizardEntity.this.level().getBlockState(blockPos);
                        VoxelShape shape = state.getCollisionShape(EvilWizardEntity.this.level(), blockPos);
                        if (!shape.isEmpty()) {
                            collisionOffset = shape.max(Direction.Axis.Y);
                        }
                    }
                    placed = true;
                    break;
                }
                blockPos = blockPos.below();
            } while (blockPos.getY() >= Mth.floor(minY) - 1);

            // Fangs spawn only on a server level, and an entity-place game event is sent from the
            // same spot with the wizard as source.
            if (placed && EvilWizardEntity.this.level() instanceof ServerLevel serverLevel) {
                serverLevel.addFreshEntity(new EvokerFangs(serverLevel, x,
                        blockPos.getY() + collisionOffset, z, yRot, warmupDelay, EvilWizardEntity.this));
                serverLevel.gameEvent(GameEvent.ENTITY_PLACE,
                        new Vec3(x, blockPos.getY() + collisionOffset, z),
                        GameEvent.Context.of(EvilWizardEntity.this));
            }
        }
    }
}
