// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.LivingEntity, written for this project; not the game's code.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Holds health, attributes, effects and combat memory for living entities, with much reduced
 * behaviour: movement has no block collision, damage ignores armour, and several NeoForge events
 * that the game posts are absent.
 */
public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public int hurtTime;
    public int deathTime;
    public boolean swinging;
    public InteractionHand swingingArm;
    protected boolean dead;
    protected int noActionTime;
    protected float lastHurt;
    @Nullable
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    private float speed;
    private float absorptionAmount;
    private Optional<BlockPos> sleepingPos = Optional.empty();
    private final net.minecraft.world.entity.ai.Brain<?> brain = new net.minecraft.world.entity.ai.Brain<>();

    protected LivingEntity(EntityType<? extends LivingEntity> entityType, Level level) {
        super(entityType, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(entityType));
        this.setHealth(this.getMaxHealth());
        this.blocksBuilding = true;
        this.refreshDimensions();
        this.yBodyRot = this.getYRot();
        this.yHeadRot = this.getYRot();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.MAX_ABSORPTION)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.SCALE)
                .add(Attributes.GRAVITY)
                .add(Attributes.JUMP_STRENGTH);
    }

    // ---- attributes and health ----

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public float getHealth() {
        return entityData.get(DATA_HEALTH_ID);
    }

    public void setHealth(float health) {
        entityData.set(DATA_HEALTH_ID, Mth.clamp(health, 0.0F, getMaxHealth()));
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        // The game first posts LivingHealEvent through NeoForge and, unless it is cancelled, heals
        // by the event's amount; this stub skips the event.
        float health = getHealth();
        if (health > 0.0F) {
            setHealth(health + amount);
        }
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        absorptionAmount = Mth.clamp(amount, 0.0F, getMaxAbsorption());
    }

    public final float getMaxAbsorption() {
        return (float) getAttributeValue(Attributes.MAX_ABSORPTION);
    }

    public final float getScale() {
        AttributeInstance scale = attributes.hasAttribute(Attributes.SCALE) ? getAttribute(Attributes.SCALE) : null;
        return scale == null ? 1.0F : (float) scale.getValue();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // The game returns a fixed sleeping size for the SLEEPING pose; this stub has no sleeping
        // special case.
        return super.getDimensions(pose).scale(getScale());
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public net.minecraft.world.entity.ai.Brain<?> getBrain() {
        return brain;
    }

    protected net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> getDefaultLootTable() {
        return getType().getDefaultLootTable();
    }

    public boolean isBaby() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    // ---- equipment ----

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

    public abstract HumanoidArm getMainArm();

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public boolean isHolding(Item item) {
        return isHolding(stack -> stack.is(item));
    }

    public boolean isHolding(Predicate<ItemStack> predicate) {
        return predicate.test(getMainHandItem()) || predicate.test(getOffhandItem());
    }

    public void swing(InteractionHand hand) {
        // Only flags are set here, and tick clears them the same tick; the game also starts a
        // swing-time counter and broadcasts the animation from the server.
        swinging = true;
        swingingArm = hand;
    }

    /** Moves item attribute modifiers over when a slot's stack changed since the last tick. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack previous = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack current = getItemBySlot(slot);
            // Unlike the game, this posts no LivingEquipmentChangeEvent and sends no equipment
            // packet.
            if (!ItemStack.matches(previous, current)) {
                if (!previous.isEmpty()) {
                    previous.forEachModifier(slot, (attribute, modifier) -> {
                        AttributeInstance instance = attributes.getInstance(attribute);
                        if (instance != null) {
                            instance.removeModifier(modifier.id());
                        }
                    });
                }
                if (!current.isEmpty()) {
                    current.forEachModifier(slot, (attribute, modifier) -> {
                        AttributeInstance instance = attributes.getInstance(attribute);
                        if (instance != null) {
                            instance.addOrUpdateTransientModifier(modifier);
                        }
                    });
                }
                lastEquipment.put(slot, current.copy());
            }
        }
        if (getHealth() > getMaxHealth()) {
            setHealth(getMaxHealth());
        }
    }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        // Unlike NeoForge, this posts no MobEffectEvent.Applicable or MobEffectEvent.Added.
        if (!canBeAffected(effect)) {
            return false;
        }
        if (effect.getEffect().value().isInstantenous()) {
            effect.getEffect().value().applyInstantenousEffect(this, effect.getAmplifier());
            return true;
        }
        MobEffectInstance current = activeEffects.get(effect.getEffect());
        if (current == null) {
            activeEffects.put(effect.getEffect(), effect);
            effect.getEffect().value().addAttributeModifiers(attributes, effect.getAmplifier());
            return true;
        }
        if (current.update(effect)) {
            current.getEffect().value().removeAttributeModifiers(attributes);
            current.getEffect().value().addAttributeModifiers(attributes, current.getAmplifier());
            return true;
        }
        return false;
    }

    public void forceAddEffect(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectInstance previous = activeEffects.put(effect.getEffect(), effect);
        if (previous != null) {
            previous.getEffect().value().removeAttributeModifiers(attributes);
        }
        effect.getEffect().value().addAttributeModifiers(attributes, effect.getAmplifier());
    }

    public boolean canBeAffected(MobEffectInstance effect) {
        // The game refuses some effects according to entity-type tags; this stub accepts every
        // effect.
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        // Removal here posts no cancellable MobEffectEvent.Remove.
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed != null) {
            removed.getEffect().value().removeAttributeModifiers(attributes);
            return true;
        }
        return false;
    }

    protected void tickEffects() {
        Iterator<Map.Entry<Holder<MobEffect>, MobEffectInstance>> it = activeEffects.entrySet().iterator();
        List<MobEffectInstance> ended = new ArrayList<>();
        while (it.hasNext()) {
            MobEffectInstance instance = it.next().getValue();
            if (!instance.tick(this, () -> { })) {
                ended.add(instance);
            }
        }
        for (MobEffectInstance instance : ended) {
            // Expired effects post no MobEffectEvent.Expired in this stub.
            if (activeEffects.get(instance.getEffect()) == instance) {
                removeEffect(instance.getEffect());
            }
        }
        setInvisible(hasEffect(MobEffects.INVISIBILITY));
    }

    // ---- combat memory ----

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(@Nullable LivingEntity entity) {
        lastHurtByMob = entity;
        lastHurtByMobTimestamp = tickCount;
    }

    @Nullable
    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }

    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) {
            lastHurtMob = living;
        } else {
            lastHurtMob = null;
        }
        lastHurtMobTimestamp = tickCount;
    }

    @Nullable
    public LivingEntity getKillCredit() {
        if (lastHurtByPlayer != null) {
            return lastHurtByPlayer;
        }
        return lastHurtByMob;
    }

    public boolean canAttack(LivingEntity target) {
        return (!(target instanceof Player) || level().getDifficulty() != Difficulty.PEACEFUL) && target.canBeSeenAsEnemy();
    }

    public boolean canAttackType(EntityType<?> entityType) {
        return true;
    }

    public boolean canBeSeenAsEnemy() {
        return !isInvulnerable() && canBeSeenByAnyone();
    }

    public boolean canBeSeenByAnyone() {
        return !isSpectator() && isAlive();
    }

    /** Line of sight: no motion-blocking block on the straight line between the eyes (sampled every quarter block). */
    public boolean hasLineOfSight(Entity entity) {
        if (entity.level() != level()) {
            return false;
        }
        Vec3 from = getEyePosition();
        Vec3 to = entity.getEyePosition();
        double length = from.distanceTo(to);
        if (length > 128.0D) {
            return false;
        }
        // The game clips one ray against block collision shapes. Sampling every quarter block with
        // blocksMotion can miss corners, and it treats partial blocks as wholly full or empty.
        int steps = Math.max(1, (int) Math.ceil(length * 4.0D));
        BlockPos last = null;
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            Vec3 p = new Vec3(from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t, from.z + (to.z - from.z) * t);
            BlockPos pos = BlockPos.containing(p.x, p.y, p.z);
            if (!pos.equals(last)) {
                last = pos;
                if (level().getBlockState(pos).blocksMotion()) {
                    return false;
                }
            }
        }
        return true;
    }

    // ---- damage and death ----

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide() || isDeadOrDying()) {
            return false;
        }
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) {
            return false;
        }
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, new DamageContainer(source, amount)));
        if (event.isCanceled()) {
            return false;
        }
        amount = event.getAmount();
        noActionTime = 0;
        if (amount < 0.0F) {
            amount = 0.0F;
        }
        // The game skips this cooldown for sources tagged to bypass it; this stub applies it to
        // every source.
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtTime = 10;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity livingAttacker && attacker != this) {
            setLastHurtByMob(livingAttacker);
            if (attacker instanceof Player player) {
                lastHurtByPlayerTime = 100;
                lastHurtByPlayer = player;
            }
        }
        // Unlike the game, no knockback, shield blocking or totem check happens here.
        markHurt();
        if (isDeadOrDying()) {
            playDeathSound();
            die(source);
        } else {
            playHurtSound(source);
        }
        return amount > 0.0F;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) {
            return;
        }
        // The game applies armour, Resistance and enchantment reduction and posts
        // LivingDamageEvent before absorption; none of these happen here.
        float absorbed = Math.min(getAbsorptionAmount(), amount);
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        float remaining = amount - absorbed;
        if (remaining > 0.0F) {
            setHealth(getHealth() - remaining);
        }
    }

    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        if (isRemoved() || dead) {
            return;
        }
        Entity killer = source.getEntity();
        LivingEntity credit = getKillCredit();
        dead = true;
        // The game calls the killer's killedEntity, broadcasts the death entity event and sets the
        // DYING pose. This stub only records the victim as the killer's last hurt mob.
        if (level() instanceof ServerLevel serverLevel) {
            if (killer instanceof LivingEntity livingKiller && livingKiller != this) {
                livingKiller.setLastHurtMob(this);
            }
            dropAllDeathLoot(serverLevel, source);
        }
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        boolean recentlyHit = lastHurtByPlayerTime > 0;
        captureDrops(new ArrayList<>());
        // The game also requires the doMobLoot game rule here and in dropExperience; this stub
        // ignores game rules.
        if (shouldDropLoot()) {
            dropFromLootTable(source, recentlyHit);
            dropCustomDeathLoot(level, source, recentlyHit);
        }
        dropEquipment();
        dropExperience(source.getEntity());
        Collection<ItemEntity> drops = captureDrops(null);
        LivingDropsEvent event = NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, recentlyHit));
        if (!event.isCanceled()) {
            for (ItemEntity drop : event.getDrops()) {
                level.addFreshEntity(drop);
            }
        }
    }

    protected boolean shouldDropLoot() {
        return true;
    }

    /** No loot-table data is loaded in the stand-in: nothing drops from tables. */
    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    protected void dropEquipment() {
    }

    protected void dropExperience(@Nullable Entity attacker) {
        if (level() instanceof ServerLevel serverLevel && (isAlwaysExperienceDropper() || lastHurtByPlayerTime > 0 && shouldDropExperience())) {
            int reward = getExperienceReward(serverLevel, attacker);
            LivingExperienceDropEvent event = NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(this, lastHurtByPlayer, reward));
            if (!event.isCanceled() && event.getDroppedExperience() > 0) {
                droppedExperience = event.getDroppedExperience();
            }
        }
    }

    /** Experience handed out at death (after LivingExperienceDropEvent); the stand-in keeps it as a number, no orbs. */
    public int droppedExperience;

    public final int getExperienceReward(ServerLevel level, @Nullable Entity killer) {
        // The game lets enchantments change this reward; here it is always the base value.
        return getBaseExperienceReward();
    }

    protected int getBaseExperienceReward() {
        return 0;
    }

    protected boolean isAlwaysExperienceDropper() {
        return false;
    }

    public boolean shouldDropExperience() {
        return !isBaby();
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide() && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    // ---- sounds ----

    @Nullable
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return null;
    }

    @Nullable
    protected SoundEvent getDeathSound() {
        return null;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    public float getVoicePitch() {
        return isBaby() ? (random.nextFloat() - random.nextFloat()) * 0.2F + 1.5F : (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F;
    }

    protected void playHurtSound(DamageSource source) {
        SoundEvent sound = getHurtSound(source);
        if (sound != null) {
            playSound(sound, getSoundVolume(), getVoicePitch());
        }
    }

    protected void playDeathSound() {
        SoundEvent sound = getDeathSound();
        if (sound != null) {
            playSound(sound, getSoundVolume(), getVoicePitch());
        }
    }

    // ---- sleeping ----

    public boolean isSleeping() {
        return sleepingPos.isPresent();
    }

    public void startSleeping(BlockPos pos) {
        // Unlike the game, no bed is marked occupied and no SLEEPING pose is set.
        sleepingPos = Optional.of(pos);
        setPos(pos.getX() + 0.5D, pos.getY() + 0.6875D, pos.getZ() + 0.5D);
        setDeltaMovement(Vec3.ZERO);
    }

    public void stopSleeping() {
        // The game also frees the bed, restores the standing pose and moves the entity off the
        // bed; this stub only forgets the position.
        sleepingPos = Optional.empty();
    }

    // ---- ticking ----

    @Override
    public void baseTick() {
        super.baseTick();
        if (isAlive() && !level().isClientSide()) {
            tickEffects();
        }
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (isDeadOrDying() && level() instanceof ServerLevel) {
            tickDeath();
        }
        if (lastHurtByPlayerTime > 0) {
            lastHurtByPlayerTime--;
        } else {
            lastHurtByPlayer = null;
        }
        if (lastHurtMob != null && !lastHurtMob.isAlive()) {
            lastHurtMob = null;
        }
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) {
            setLastHurtByMob(null);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            detectEquipmentUpdates();
        }
        aiStep();
        swinging = false;
    }

    public void aiStep() {
        if (isDeadOrDying()) {
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        if (isEffectiveAi()) {
            serverAiStep();
        }
        if (!isPassenger()) {
            travel(getDeltaMovement());
        }
    }

    public boolean isEffectiveAi() {
        return !level().isClientSide();
    }

    protected void serverAiStep() {
    }

    /** Plain movement: position += movement; stands on the first solid block at or below the feet (stepping up at most one block), else falls. */
    public void travel(Vec3 movement) {
        Vec3 next = position().add(movement);
        double dy = movement.y;
        boolean grounded = false;
        if (!isNoGravity() && !noPhysics) {
            double ground = groundBelow(level(), next.x, Math.max(next.y, getY()), next.z);
            if (next.y <= ground || (getY() >= ground - 0.5D && next.y < ground + 0.01D && dy <= 0.0D)) {
                next = new Vec3(next.x, ground, next.z);
                dy = 0.0D;
                grounded = true;
            } else {
                dy = (dy - getAttributeValue(Attributes.GRAVITY)) * 0.98D;
            }
        }
        if (!next.equals(position())) {
            setPos(next.x, next.y, next.z);
        }
        setOnGround(grounded);
        // Sideways speed halves every tick whatever the block underneath, unlike the game's
        // per-block friction.
        setDeltaMovement(movement.x * 0.5D, dy, movement.z * 0.5D);
    }

    /** Top of the highest motion-blocking block whose top is at most one block above y (searching 64 blocks down). */
    static double groundBelow(Level level, double x, double y, double z) {
        int bx = Mth.floor(x);
        int bz = Mth.floor(z);
        int top = Mth.floor(y + 0.99D);
        for (int by = top; by > top - 64; by--) {
            if (level.getBlockState(new BlockPos(bx, by, bz)).blocksMotion()) {
                return by + 1;
            }
        }
        return level.getMinBuildHeight();
    }

    // ---- save and load ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
        ListTag attributeList = new ListTag();
        for (AttributeInstance instance : attributes.getInstances()) {
            instance.getAttribute().unwrapKey().ifPresent(key -> {
                CompoundTag a = new CompoundTag();
                // Only the id and base value are saved; the game also writes each attribute's
                // permanent modifiers.
                a.putString("id", key.location().toString());
                a.putDouble("base", instance.getBaseValue());
                attributeList.add(a);
            });
        }
        tag.put("attributes", attributeList);
        if (!activeEffects.isEmpty()) {
            ListTag effects = new ListTag();
            for (MobEffectInstance instance : activeEffects.values()) {
                effects.add(instance.save());
            }
            tag.put("active_effects", effects);
        }
        sleepingPos.ifPresent(pos -> {
            tag.putInt("SleepingX", pos.getX());
            tag.putInt("SleepingY", pos.getY());
            tag.putInt("SleepingZ", pos.getZ());
        });
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        ListTag attributeList = tag.getList("attributes", Tag.TAG_COMPOUND);
        for (int i = 0; i < attributeList.size(); i++) {
            CompoundTag a = attributeList.getCompound(i);
            net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.tryParse(a.getString("id"));
            if (id != null) {
                net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE.getHolder(id).ifPresent(holder -> {
                    AttributeInstance instance = getAttribute(holder);
                    if (instance != null) {
                        instance.setBaseValue(a.getDouble("base"));
                    }
                });
            }
        }
        ListTag effects = tag.getList("active_effects", Tag.TAG_COMPOUND);
        for (int i = 0; i < effects.size(); i++) {
            MobEffectInstance instance = MobEffectInstance.load(effects.getCompound(i));
            if (instance != null) {
                forceAddEffect(instance, null);
            }
        }
        if (tag.contains("Health", Tag.TAG_ANY_NUMERIC)) {
            setHealth(tag.getFloat("Health"));
        }
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
        if (tag.contains("SleepingX", Tag.TAG_ANY_NUMERIC)) {
            // The game also sets the SLEEPING pose when it restores the sleeping position.
            sleepingPos = Optional.of(new BlockPos(tag.getInt("SleepingX"), tag.getInt("SleepingY"), tag.getInt("SleepingZ")));
        }
    }
}
