// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Mob, written for this project; not the game's code.
package net.minecraft.world.entity;

import java.util.Arrays;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/**
 * A simplified Mob holding the AI controls, goal selectors, target, synced flags, equipment, drop
 * chances, leash and save data. In this stub several methods skip work the game's Mob does; the
 * comments below mark those gaps.
 */
public abstract class Mob extends LivingEntity implements Targeting {
    private static final EntityDataAccessor<Byte> DATA_MOB_FLAGS_ID = SynchedEntityData.defineId(Mob.class, EntityDataSerializers.BYTE);
    private static final int MOB_FLAG_NO_AI = 1;
    private static final int MOB_FLAG_LEFTHANDED = 2;
    private static final int MOB_FLAG_AGGRESSIVE = 4;
    public static final float DEFAULT_EQUIPMENT_DROP_CHANCE = 0.085F;

    public int ambientSoundTime;
    protected int xpReward;
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    protected final GoalSelector goalSelector;
    protected final GoalSelector targetSelector;
    @Nullable
    private LivingEntity target;
    private final Sensing sensing;
    private final ItemStack[] handItems = {ItemStack.EMPTY, ItemStack.EMPTY};
    protected final float[] handDropChances = new float[2];
    private final ItemStack[] armorItems = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    protected final float[] armorDropChances = new float[4];
    private ItemStack bodyArmorItem = ItemStack.EMPTY;
    protected float bodyArmorDropChance;
    private boolean persistenceRequired;
    @Nullable
    private Entity leashHolder;
    @Nullable
    private UUID leashHolderUuid;
    private boolean spawnCancelled;

    protected Mob(EntityType<? extends Mob> entityType, Level level) {
        super(entityType, level);
        this.goalSelector = new GoalSelector();
        this.targetSelector = new GoalSelector();
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.navigation = this.createNavigation(level);
        this.sensing = new Sensing(this);
        Arrays.fill(this.armorDropChances, DEFAULT_EQUIPMENT_DROP_CHANCE);
        Arrays.fill(this.handDropChances, DEFAULT_EQUIPMENT_DROP_CHANCE);
        this.bodyArmorDropChance = DEFAULT_EQUIPMENT_DROP_CHANCE;
        if (level != null && !level.isClientSide()) {
            this.registerGoals();
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_MOB_FLAGS_ID, (byte) 0);
    }

    protected void registerGoals() {
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0D).add(Attributes.ATTACK_KNOCKBACK);
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public MoveControl getMoveControl() {
        return moveControl;
    }

    public JumpControl getJumpControl() {
        return jumpControl;
    }

    public Sensing getSensing() {
        return sensing;
    }

    public int getMaxHeadXRot() {
        return 40;
    }

    public int getMaxHeadYRot() {
        return 75;
    }

    public int getHeadRotSpeed() {
        return 10;
    }

    // ---- target ----

    @Nullable
    @Override
    public LivingEntity getTarget() {
        return target;
    }

    /** Posts LivingChangeTargetEvent; an uncancelled event's new target is used. */
    public void setTarget(@Nullable LivingEntity target) {
        LivingChangeTargetEvent event = NeoForge.EVENT_BUS.post(
                new LivingChangeTargetEvent(this, target, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET));
        if (!event.isCanceled()) {
            this.target = event.getNewAboutToBeSetTarget();
        }
    }

    @Override
    public boolean canAttackType(EntityType<?> type) {
        // Always true here, unlike the game's Mob, which refuses to attack the ghast entity type.
        return true;
    }

    public boolean canFireProjectileWeapon(ProjectileWeaponItem projectileWeapon) {
        return false;
    }

    public boolean isAggressive() {
        return (entityData.get(DATA_MOB_FLAGS_ID) & MOB_FLAG_AGGRESSIVE) != 0;
    }

    public void setAggressive(boolean aggressive) {
        setMobFlag(MOB_FLAG_AGGRESSIVE, aggressive);
    }

    public boolean isNoAi() {
        return (entityData.get(DATA_MOB_FLAGS_ID) & MOB_FLAG_NO_AI) != 0;
    }

    public void setNoAi(boolean noAi) {
        setMobFlag(MOB_FLAG_NO_AI, noAi);
    }

    public boolean isLeftHanded() {
        return (entityData.get(DATA_MOB_FLAGS_ID) & MOB_FLAG_LEFTHANDED) != 0;
    }

    public void setLeftHanded(boolean leftHanded) {
        setMobFlag(MOB_FLAG_LEFTHANDED, leftHanded);
    }

    private void setMobFlag(int flag, boolean set) {
        byte b = entityData.get(DATA_MOB_FLAGS_ID);
        entityData.set(DATA_MOB_FLAGS_ID, (byte) (set ? b | flag : b & ~flag));
    }

    @Override
    public HumanoidArm getMainArm() {
        return isLeftHanded() ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
    }

    // ---- combat ----

    public boolean doHurtTarget(Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        DamageSource source = damageSources().mobAttack(this);
        // Unlike the game, no enchantment damage bonus or post-attack enchantment effects are
        // applied. Knockback is added straight to the target's motion rather than through
        // LivingEntity.knockback.
        boolean hurt = target.hurt(source, damage);
        if (hurt) {
            float knockback = (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK);
            if (knockback > 0.0F && target instanceof LivingEntity) {
                double yaw = getYRot() * (Math.PI / 180.0D);
                target.addDeltaMovement(new net.minecraft.world.phys.Vec3(-Math.sin(yaw) * knockback * 0.5D, 0.1D, Math.cos(yaw) * knockback * 0.5D));
            }
            setLastHurtMob(target);
        }
        return hurt;
    }

    public boolean isWithinMeleeAttackRange(LivingEntity entity) {
        // The game tests whether the mob's attack bounding box intersects the target's hitbox;
        // this stub uses a squared-distance formula instead.
        double reach = getBbWidth() * 2.0F;
        // A rider reaches down along its mount: height measured from the mount's feet.
        double dx = getX() - entity.getX(), dz = getZ() - entity.getZ();
        double dy = (getVehicle() != null ? getVehicle().getY() : getY()) - entity.getY();
        return dx * dx + dy * dy + dz * dz <= reach * reach + entity.getBbWidth();
    }

    // ---- sounds ----

    public int getAmbientSoundInterval() {
        return 80;
    }

    @Nullable
    protected SoundEvent getAmbientSound() {
        return null;
    }

    public void playAmbientSound() {
        SoundEvent sound = getAmbientSound();
        if (sound != null) {
            playSound(sound, getSoundVolume(), getVoicePitch());
        }
    }

    private void resetAmbientSoundTime() {
        ambientSoundTime = -getAmbientSoundInterval();
    }

    @Override
    protected void playHurtSound(DamageSource source) {
        resetAmbientSoundTime();
        super.playHurtSound(source);
    }

    // ---- ticking ----

    @Override
    public void baseTick() {
        super.baseTick();
        if (isAlive() && random.nextInt(1000) < ambientSoundTime++) {
            resetAmbientSoundTime();
            playAmbientSound();
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            tickLeash();
        }
    }

    @Override
    protected final void serverAiStep() {
        noActionTime++;
        if (isNoAi()) {
            return;
        }
        sensing.tick();
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    protected void customServerAiStep() {
    }

    /** Despawning: Peaceful removes hostile mobs; otherwise far (128+) or, at random, idle mid-distance non-persistent mobs go. */
    public void checkDespawn() {
        if (level().getDifficulty() == Difficulty.PEACEFUL && shouldDespawnInPeaceful()) {
            discard();
            return;
        }
        if (isPersistenceRequired() || requiresCustomPersistence()) {
            noActionTime = 0;
            return;
        }
        Entity player = level().getNearestPlayer(this, -1.0D);
        if (player != null) {
            double distanceSqr = player.distanceToSqr(this);
            int despawn = getType().getCategory().getDespawnDistance();
            if (distanceSqr > (double) despawn * despawn && removeWhenFarAway(distanceSqr)) {
                discard();
                return;
            }
            int noDespawn = getType().getCategory().getNoDespawnDistance();
            if (noActionTime > 600 && random.nextInt(800) == 0 && distanceSqr > (double) noDespawn * noDespawn && removeWhenFarAway(distanceSqr)) {
                discard();
            } else if (distanceSqr < (double) noDespawn * noDespawn) {
                noActionTime = 0;
            }
        }
    }

    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    public boolean requiresCustomPersistence() {
        return isPassenger();
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    /** Reflected on by name (getDeclaredMethod on Mob): in daylight, under open sky, not in water, now and then. */
    protected boolean isSunBurnTick() {
        if (level().isDay() && !level().isClientSide()) {
            BlockPos eyes = BlockPos.containing(getX(), getEyeY(), getZ());
            // The game scales this chance by the light level at the mob and also requires that
            // light to be above 0.5. The fixed 1.2 here equals (1.0 - 0.4) * 2, that is, full
            // brightness.
            return !isInWaterRainOrBubble() && level().canSeeSky(eyes) && random.nextFloat() * 30.0F < 1.2F;
        }
        return false;
    }

    // ---- spawning ----

    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData) {
        RandomSource random = level.getRandom();
        // The game also adds a random spawn bonus to follow range here; this stub only rolls
        // left-handedness.
        setLeftHanded(random.nextFloat() < 0.05F);
        return spawnGroupData;
    }

    /** NeoForge's IMobExtension flag set when FinalizeSpawnEvent cancels the spawn: the mob is then not added. */
    public boolean isSpawnCancelled() {
        return spawnCancelled;
    }

    public void setSpawnCancelled(boolean cancel) {
        spawnCancelled = cancel;
    }

    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
    }

    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnReason) {
        return true;
    }

    public boolean checkSpawnObstruction(LevelReader level) {
        // The game checks the bounding box for any liquid and for unobstructed space among
        // entities. This stub only tests whether the blocks at the feet and head block motion.
        return !level.getBlockState(blockPosition()).blocksMotion() && !level.getBlockState(blockPosition().above()).blocksMotion();
    }

    public static boolean checkMobSpawnRules(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // The game asks the block below whether it is a valid spawn for this entity type; this
        // stub only requires that block to block motion.
        return MobSpawnType.isSpawner(spawnType) || level.getBlockState(pos.below()).blocksMotion();
    }

    // ---- interaction ----

    @Override
    public final InteractionResult interact(Player player, InteractionHand hand) {
        if (!isAlive()) {
            return InteractionResult.PASS;
        }
        // The game first handles leash removal, name tags, leads and spawn eggs before calling
        // mobInteract; this stub goes straight to mobInteract.
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // ---- equipment ----

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> handItems[slot.getIndex()];
            case HUMANOID_ARMOR -> armorItems[slot.getIndex()];
            case ANIMAL_ARMOR -> bodyArmorItem;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot.getType()) {
            // The game also validates the stack and plays the equip sound via onEquipItem; this
            // stub only stores the stack.
            case HAND -> handItems[slot.getIndex()] = stack;
            case HUMANOID_ARMOR -> armorItems[slot.getIndex()] = stack;
            case ANIMAL_ARMOR -> bodyArmorItem = stack;
        }
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        switch (slot.getType()) {
            case HAND -> handDropChances[slot.getIndex()] = chance;
            case HUMANOID_ARMOR -> armorDropChances[slot.getIndex()] = chance;
            case ANIMAL_ARMOR -> bodyArmorDropChance = chance;
        }
    }

    protected float getEquipmentDropChance(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> handDropChances[slot.getIndex()];
            case HUMANOID_ARMOR -> armorDropChances[slot.getIndex()];
            case ANIMAL_ARMOR -> bodyArmorDropChance;
        };
    }

    /** Each equipped item drops with its slot's chance (a chance above 1 always drops, even without a player hit). */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            float chance = getEquipmentDropChance(slot);
            boolean guaranteed = chance > 1.0F;
            // Unlike the game, items with an enchantment that prevents equipment drops, such as
            // Curse of Vanishing, are not skipped here.
            if (!stack.isEmpty() && (recentlyHit || guaranteed) && random.nextFloat() < chance) {
                if (!guaranteed && stack.isDamageableItem()) {
                    int max = stack.getMaxDamage();
                    stack.setDamageValue(max - random.nextInt(1 + random.nextInt(Math.max(max - 3, 1))));
                }
                spawnAtLocation(stack);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    @Override
    protected int getBaseExperienceReward() {
        if (xpReward > 0) {
            int reward = xpReward;
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (!getItemBySlot(slot).isEmpty() && getEquipmentDropChance(slot) <= 1.0F) {
                    reward += 1 + random.nextInt(3);
                }
            }
            return reward;
        }
        return xpReward;
    }

    // ---- leash ----

    public boolean isLeashed() {
        return leashHolder != null;
    }

    @Nullable
    public Entity getLeashHolder() {
        return leashHolder;
    }

    public void setLeashedTo(Entity holder, boolean broadcastPacket) {
        // broadcastPacket is ignored, so no leash packet is sent, unlike in the game.
        leashHolder = holder;
        leashHolderUuid = holder.getUUID();
    }

    public void dropLeash(boolean broadcastPacket, boolean dropItem) {
        // Both flags are ignored: no packet is sent and no lead item drops, whereas the game drops
        // a lead when dropItem is true.
        if (leashHolder != null) {
            leashHolder = null;
            leashHolderUuid = null;
        }
    }

    /** A leashed mob walks back toward its holder beyond 6 blocks; the leash breaks beyond 10 or when the holder is gone. */
    private void tickLeash() {
        if (leashHolder == null && leashHolderUuid != null && level() instanceof ServerLevel serverLevel) {
            leashHolder = serverLevel.getEntity(leashHolderUuid);
            if (leashHolder == null && tickCount > 100) {
                leashHolderUuid = null;
            }
        }
        if (leashHolder != null) {
            if (!leashHolder.isAlive() || leashHolder.level() != level()) {
                dropLeash(true, true);
                return;
            }
            float distance = distanceTo(leashHolder);
            if (distance > 10.0F) {
                dropLeash(true, true);
            } else if (distance > 6.0F) {
                navigation.moveTo(leashHolder.getX(), leashHolder.getY(), leashHolder.getZ(), 1.0D);
            }
        }
    }

    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
        if (reason.shouldDestroy()) {
            leashHolder = null;
        }
    }

    // ---- save and load ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("LeftHanded", isLeftHanded());
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        if (isNoAi()) {
            tag.putBoolean("NoAI", true);
        }
        ListTag hands = new ListTag();
        for (ItemStack stack : handItems) {
            hands.add(stack.isEmpty() ? new CompoundTag() : stack.save(registryAccess()));
        }
        tag.put("HandItems", hands);
        ListTag armor = new ListTag();
        for (ItemStack stack : armorItems) {
            armor.add(stack.isEmpty() ? new CompoundTag() : stack.save(registryAccess()));
        }
        tag.put("ArmorItems", armor);
        if (!bodyArmorItem.isEmpty()) {
            tag.put("body_armor_item", bodyArmorItem.save(registryAccess()));
        }
        tag.put("HandDropChances", floats(handDropChances));
        tag.put("ArmorDropChances", floats(armorDropChances));
        tag.putFloat("body_armor_drop_chance", bodyArmorDropChance);
        if (leashHolderUuid != null) {
            CompoundTag leash = new CompoundTag();
            leash.putUUID("UUID", leashHolderUuid);
            tag.put("leash", leash);
        }
    }

    private static ListTag floats(float[] values) {
        ListTag list = new ListTag();
        for (float v : values) {
            list.add(net.minecraft.nbt.FloatTag.valueOf(v));
        }
        return list;
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setLeftHanded(tag.getBoolean("LeftHanded"));
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        setNoAi(tag.getBoolean("NoAI"));
        ListTag hands = tag.getList("HandItems", Tag.TAG_COMPOUND);
        for (int i = 0; i < Math.min(hands.size(), handItems.length); i++) {
            handItems[i] = ItemStack.parseOptional(registryAccess(), hands.getCompound(i));
        }
        ListTag armor = tag.getList("ArmorItems", Tag.TAG_COMPOUND);
        for (int i = 0; i < Math.min(armor.size(), armorItems.length); i++) {
            armorItems[i] = ItemStack.parseOptional(registryAccess(), armor.getCompound(i));
        }
        if (tag.contains("body_armor_item", Tag.TAG_COMPOUND)) {
            bodyArmorItem = ItemStack.parseOptional(registryAccess(), tag.getCompound("body_armor_item"));
        }
        ListTag handChances = tag.getList("HandDropChances", Tag.TAG_FLOAT);
        for (int i = 0; i < Math.min(handChances.size(), handDropChances.length); i++) {
            handDropChances[i] = handChances.getFloat(i);
        }
        ListTag armorChances = tag.getList("ArmorDropChances", Tag.TAG_FLOAT);
        for (int i = 0; i < Math.min(armorChances.size(), armorDropChances.length); i++) {
            armorDropChances[i] = armorChances.getFloat(i);
        }
        if (tag.contains("body_armor_drop_chance", Tag.TAG_ANY_NUMERIC)) {
            bodyArmorDropChance = tag.getFloat("body_armor_drop_chance");
        }
        if (tag.contains("leash", Tag.TAG_COMPOUND) && tag.getCompound("leash").hasUUID("UUID")) {
            leashHolderUuid = tag.getCompound("leash").getUUID("UUID");
        }
    }
}
