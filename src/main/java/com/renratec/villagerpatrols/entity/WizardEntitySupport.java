/*
 * Static helpers that turn any mob into a staff-carrying wizard villager and drive its combat from
 * server ticks. All per-mob state lives in the mob's persistent data: skin, gender flag, casting
 * flag, cast end time, next-spell time, cast target UUID and last melee time. tickWizardVillager
 * reapplies looks and stats, resolves a combat mode, validates or acquires a target, then tries a
 * spell through tickWizardSpellAttack before falling back to melee. tickStandaloneWizard runs only
 * the spell path. A spell takes two ticks-apart phases: one tick starts the cast and records its
 * end time, and a later tick fires the projectile and sets the cooldown. Companion-mod members are
 * reached by reflection, with persistent tags as the fallback.
 */
package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.ModItems;
import com.renratec.villagerpatrols.compat.SlimPatchCompat;
import com.renratec.villagerpatrols.network.WizardCastingNetworking;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class WizardEntitySupport {
    public static final String SOUND_FOLDER = "wizard";
    /**
     * Skin indexes run from 1 to this count and map to skin_N.png files, so raising a count needs
     * matching textures.
     */
    public static final int MALE_SKINS = 5;
    public static final int FEMALE_SKINS = 5;
    public static final double MAX_HEALTH = 60.0D;
    public static final double ATTACK_DAMAGE = 3.0D;
    /**
     * Speed multiplier passed to navigation while chasing a target in tickWizardVillager.
     */
    public static final double VILLAGER_CHASE_SPEED = 0.55D;

    public static final float SPELL_CLOUD_RADIUS = 2.25F;
    /**
     * Lifetime in ticks of a breath cloud; with the shrink rate set in spawnWizardBreathCloud the
     * radius falls from 2.25 to about 0.5 over this span.
     */
    public static final int SPELL_CLOUD_DURATION = 45;
    /**
     * Damage dealt to each valid entity inside a breath cloud on every hit interval.
     */
    public static final float SPELL_DAMAGE = 4.0F;
    public static final float SPELL_DIRECT_DAMAGE = 5.0F;
    /**
     * Ticks between a fired spell and the earliest next cast.
     */
    public static final int SPELL_COOLDOWN = 100;

    /**
     * Compared against the companion enum's toString or the persisted tag; any other string counts
     * as aggressive.
     */
    private static final String COMBAT_MODE_PASSIVE = "PASSIVE";
    private static final String COMBAT_MODE_DEFENSIVE = "DEFENSIVE";
    private static final String COMBAT_MODE_AGGRESSIVE = "AGGRESSIVE";
    /**
     * Both the minimum gap between melee hits and the period of the staggered nearest-monster
     * scan.
     */
    private static final int ATTACK_INTERVAL = 20;
    /**
     * Ticks between starting a cast and firing the projectile.
     */
    private static final int SPELL_WARMUP = 20;
    /**
     * Short cooldown applied when a cast is abandoned because its target became invalid.
     */
    private static final int SPELL_CANCEL_COOLDOWN = 20;
    /**
     * Compared in squared form, so the limit is 196 squared blocks.
     */
    private static final double SPELL_RANGE = 14.0D;
    /**
     * Ticks between damage passes of one breath cloud, counted on the cloud's own tickCount.
     */
    private static final int SPELL_CLOUD_HIT_INTERVAL = 10;

    /**
     * Keys in the mob's persistent data; renaming any of them loses the stored state of mobs
     * already saved.
     */
    private static final String TAG_CUSTOM_SKIN_PATH = "CustomSkinPath";
    private static final String TAG_SAVED_SKIN_INPUT = "SavedSkinInput";
    private static final String TAG_PERSISTENT_MAIN_HAND = "PersistentMainHand";
    private static final String TAG_SLIMPATCH_SKIP_NATURAL_FAMILY_SPAWN = "slimpatch_skip_natural_family_spawn";
    private static final String TAG_SLIMPATCH_COMBAT_MODE = "SlimPatchCombatMode";
    private static final String TAG_WIZARD_VILLAGER = "villagerpatrols_wizard_villager";
    private static final String TAG_WIZARD_FEMALE = "villagerpatrols_wizard_female";
    private static final String TAG_WIZARD_NEXT_AMBIENT = "villagerpatrols_wizard_next_ambient";
    private static final String TAG_WIZARD_LAST_ATTACK = "villagerpatrols_wizard_last_attack";
    private static final String TAG_WIZARD_CASTING = "villagerpatrols_wizard_casting";
    private static final String TAG_WIZARD_CAST_END = "villagerpatrols_wizard_cast_end";
    private static final String TAG_WIZARD_NEXT_SPELL = "villagerpatrols_wizard_next_spell";
    private static final String TAG_WIZARD_CAST_TARGET = "villagerpatrols_wizard_cast_target";
    private static final String TAG_WIZARD_BREATH_CLOUD = "villagerpatrols_wizard_breath_cloud";
    private static final String TAG_WIZARD_BREATH_LAST_HIT = "villagerpatrols_wizard_breath_last_hit";
    private static final String TAG_SLIMPATCH_COMMAND = "SlimPatchCommand";
    private static final String TAG_SLIMPATCH_COMMAND_TARGET = "SlimPatchCommandTarget";
    private static final String TAG_SLIMPATCH_COMMAND_OWNER_UUID = "SlimPatchCommandOwnerUuid";

    private WizardEntitySupport() {}

    /**
     * Example: female true, index 3 gives
     * villagerpatrols:textures/entity/wizard/female/skin_3.png; hasWizardSkinPath matches on the
     * "wizard" folder, so it depends on SOUND_FOLDER.
     */
    public static ResourceLocation getTexture(boolean female, int skinIndex) {
        return ResourceLocation.fromNamespaceAndPath(
                "villagerpatrols",
                "textures/entity/" + SOUND_FOLDER + "/" + (female ? "female" : "male") + "/skin_" + skinIndex + ".png"
        );
    }

    /**
     * Runs on spawn and on every tick of tickWizardVillager with resetHealth false, so each write
     * here must be safe to repeat; the main hand is replaced by a fresh staff every call.
     */
    public static void applyWizardCompatibility(Mob mob, boolean female, int skinIndex, boolean resetHealth) {
        ResourceLocation texture = getTexture(female, skinIndex);
        mob.getPersistentData().putBoolean(TAG_WIZARD_VILLAGER, true);
        mob.getPersistentData().putBoolean(TAG_WIZARD_FEMALE, female);
        mob.getPersistentData().putInt("villagerpatrols_skin", skinIndex);
        mob.getPersistentData().putString(TAG_CUSTOM_SKIN_PATH, texture.toString());
        // Clears the saved skin input in data and on the entity, leaving the wizard texture path
        // as the skin set here.
        mob.getPersistentData().remove(TAG_SAVED_SKIN_INPUT);

        if (mob instanceof MaleVillagerEntity male) {
            male.setCustomSkinPath(texture.toString());
            male.setSavedSkinInput("");
        } else if (mob instanceof FemaleVillagerEntity femaleVillager) {
            femaleVillager.setCustomSkinPath(texture.toString());
            femaleVillager.setSavedSkinInput("");
        } else {
            // Mobs of other classes get the skin through reflection; if they lack the setters,
            // nothing changes and no error escapes.
            trySetSkinData(mob, texture.toString());
        }

        ItemStack hand = new ItemStack(ModItems.WIZARD_STAFF.get());
        // Separate copies keep the equipped stack and the serialized stack from sharing one
        // instance.
        mob.setItemSlot(EquipmentSlot.MAINHAND, hand.copy());
        mob.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        // Zero drop chance keeps the staff and offhand from dropping on death.
        mob.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        mob.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
        mob.getPersistentData().put(TAG_PERSISTENT_MAIN_HAND, hand.copy().save(mob.registryAccess()));
        mob.getPersistentData().putBoolean(TAG_SLIMPATCH_SKIP_NATURAL_FAMILY_SPAWN, true);
        SlimPatchCompat.trySetPersistentMainHand(mob, hand);

        ensureDefaultCombatMode(mob);

        // The reflective setter covers mobs that track their own base health; the attribute is
        // then set directly as well.
        trySetBaseMaxHealth(mob, MAX_HEALTH);
        AttributeInstance maxHealth = mob.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            maxHealth.setBaseValue(MAX_HEALTH);
        }
        AttributeInstance attackDamage = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackDamage != null) {
            attackDamage.setBaseValue(ATTACK_DAMAGE);
        }

        // Fresh spawns fill to max; otherwise health is only clamped down, e.g. 80 health with a
        // 60 max becomes 60.
        if (resetHealth) {
            mob.setHealth(mob.getMaxHealth());
        } else if (mob.getHealth() > mob.getMaxHealth()) {
            mob.setHealth(mob.getMaxHealth());
        }
    }

    public static boolean isWizardVillager(Mob mob) {
        return mob.getPersistentData().getBoolean(TAG_WIZARD_VILLAGER);
    }

    /**
     * External means flagged as a wizard but not one of this mod's own wizard entity classes.
     */
    public static boolean isExternalWizardVillager(Mob mob) {
        return isWizardVillager(mob) && !(mob instanceof MaleWizardEntity) && !(mob instanceof FemaleWizardEntity);
    }

    /**
     * Also counts mobs whose skin path points into the wizard texture folder, even without the
     * flag.
     */
    public static boolean isVisualWizardVillager(Mob mob) {
        return isWizardVillager(mob) || hasWizardSkinPath(mob);
    }

    public static boolean isVisualExternalWizardVillager(Mob mob) {
        return isVisualWizardVillager(mob) && !(mob instanceof MaleWizardEntity) && !(mob instanceof FemaleWizardEntity);
    }

    /**
     * Class wins first, then the stored wizard gender flag, then the companion gender string;
     * anything else is male.
     */
    public static boolean isFemale(Mob mob) {
        if (mob instanceof FemaleVillagerEntity) {
            return true;
        }
        if (mob instanceof MaleVillagerEntity) {
            return false;
        }
        if (mob.getPersistentData().contains(TAG_WIZARD_FEMALE)) {
            return mob.getPersistentData().getBoolean(TAG_WIZARD_FEMALE);
        }
        return "female".equals(mob.getPersistentData().getString("slimpatch_gender"));
    }

    /**
     * Creepers are never valid targets, and knights only when not friendly; every other entity
     * passes, so callers pair this with a Monster check.
     */
    public static boolean isDefensiveTarget(LivingEntity target) {
        if (target instanceof Creeper) {
            return false;
        }
        return !(target instanceof AbstractKnightEntity knight) || !knight.isFriendlyKnight();
    }

    /**
     * With the companion mod loaded its villager type is used instead of this mod's wizard
     * entities.
     */
    public static EntityType<? extends Mob> resolveFriendlyType(Level level, boolean female) {
        if (SlimPatchCompat.isLoaded()) {
            return SlimPatchCompat.resolveVillagerType(female);
        }
        return female ? ModEntities.FEMALE_WIZARD.get() : ModEntities.MALE_WIZARD.get();
    }

    public static void initializeFriendlySpawn(Mob mob, boolean female, boolean resetHealth) {
        int skinCount = female ? FEMALE_SKINS : MALE_SKINS;
        // nextInt returns 0 to count-1, so with 5 skins the index lands in 1 to 5.
        int skinIndex = mob.getRandom().nextInt(skinCount) + 1;
        mob.getPersistentData().putInt("villagerpatrols_skin", skinIndex);
        applyWizardCompatibility(mob, female, skinIndex, resetHealth);
    }

    public static void prepareSpawnedEntity(Entity entity, boolean female, boolean resetHealth) {
        // Entities that are not mobs are left untouched.
        if (entity instanceof Mob living) {
            initializeFriendlySpawn(living, female, resetHealth);
        }
    }

    public static void tickWizardVillager(Mob mob) {
        // Regeneration is refreshed before the passive check, so passive wizards still heal.
        applySelfRegeneration(mob);

        boolean female = isFemale(mob);
        int skinIndex = resolveSkinIndex(mob, female);
        applyWizardCompatibility(mob, female, skinIndex, false);

        String combatMode = resolveCombatModeName(mob);
        // Passive mode clears movement, target and any cast, and skips ambient sounds and all
        // combat below.
        if (isPassiveCombatMode(combatMode)) {
            mob.getNavigation().stop();
            mob.setTarget(null);
            stopCasting(mob);
            return;
        }

        // A missing tag reads as 0, so the first tick plays an ambient sound at once and then
        // schedules the next one.
        if (mob.level().getGameTime() >= mob.getPersistentData().getLong(TAG_WIZARD_NEXT_AMBIENT)) {
            playAmbient(mob);
            mob.getPersistentData().putLong(
                    TAG_WIZARD_NEXT_AMBIENT,
                    mob.level().getGameTime() + ModEntitySounds.ambientInterval(mob)
            );
        }

        LivingEntity target = mob.getTarget();
        // A player stays a target only while it is the last mob that hurt this wizard; a player
        // set as target by other code is dropped otherwise.
        if (target != null && (!target.isAlive() || target.isRemoved() || target instanceof Player && mob.getLastHurtByMob() != target)) {
            mob.setTarget(null);
            target = null;
        }
        // Defensive mode keeps only targets that hurt the wizard or are currently targeting it.
        if (target != null && isDefensiveCombatMode(combatMode) && !isDefensiveThreat(mob, target)) {
            mob.setTarget(null);
            target = null;
        }
        // Retaliation runs in defensive and aggressive modes: the last attacker is taken if it is
        // a player or a monster that passes isDefensiveTarget.
        if (target == null) {
            LivingEntity hurtBy = mob.getLastHurtByMob();
            if (hurtBy != null && hurtBy.isAlive() && !hurtBy.isRemoved()
                    && (hurtBy instanceof Player || hurtBy instanceof Monster aggressor && isDefensiveTarget(aggressor))) {
                target = hurtBy;
                mob.setTarget(target);
            }
        }
        // The scan runs once per 20 ticks with a per-mob phase; e.g. id 47 scans when tickCount
        // mod 20 is 7, spreading the cost across wizards.
        if (target == null && isAggressiveCombatMode(combatMode) && mob.tickCount % ATTACK_INTERVAL == mob.getId() % ATTACK_INTERVAL) {
            target = mob.level().getNearestEntity(
                    mob.level().getEntitiesOfClass(
                            Monster.class,
                            mob.getBoundingBox().inflate(12.0D, 8.0D, 12.0D),
                            WizardEntitySupport::isDefensiveTarget
                    ),
                    TargetingConditions.forCombat().range(12.0D),
                    mob,
                    mob.getX(),
                    mob.getY(),
                    mob.getZ()
            );
            if (target != null) {
                mob.setTarget(target);
            }
        }
        // With no target the tick ends, unless a cast is in progress, which continues so
        // resolveCastingTarget can recover the stored target by UUID.
        if (target == null && !mob.getPersistentData().getBoolean(TAG_WIZARD_CASTING)) {
            stopCasting(mob);
            return;
        }

        if (target != null) {
            mob.getNavigation().moveTo(target, VILLAGER_CHASE_SPEED);
            mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        }
        // True means the spell logic used this tick (casting, cancelled or started), so melee is
        // skipped.
        if (tickWizardSpellAttack(mob, target)) {
            return;
        }
        // A missing last-attack tag reads as 0, so the first melee is never blocked by this gate.
        if (mob.level().getGameTime() - mob.getPersistentData().getLong(TAG_WIZARD_LAST_ATTACK) < ATTACK_INTERVAL) {
            return;
        }
        // Target is non-null here, because a null target only passes the earlier check while
        // casting, and the casting path always returns true; e.g. widths 0.6 give 1.2*1.2 + 0.6 =
        // 2.04, compared with squared distance plus 1.
        double attackRange = mob.getBbWidth() * 2.0F * mob.getBbWidth() * 2.0F + target.getBbWidth();
        if (mob.distanceToSqr(target) > attackRange + 1.0D) {
            return;
        }
        // The attack time is stored only on a landed hit, so a failed hit retries on the next
        // tick.
        if (mob.doHurtTarget(target)) {
            mob.swing(InteractionHand.MAIN_HAND);
            mob.getPersistentData().putLong(TAG_WIZARD_LAST_ATTACK, mob.level().getGameTime());
        }
    }

    /**
     * No combat modes, target acquisition, movement or melee here; invalid targets are dropped and
     * only the spell path runs.
     */
    public static void tickStandaloneWizard(Mob mob) {
        applySelfRegeneration(mob);

        LivingEntity target = mob.getTarget();
        if (target != null && (!target.isAlive() || target.isRemoved() || target instanceof Player && mob.getLastHurtByMob() != target)) {
            mob.setTarget(null);
            target = null;
        }
        if (target == null && !mob.getPersistentData().getBoolean(TAG_WIZARD_CASTING)) {
            stopCasting(mob);
            return;
        }
        if (target != null) {
            mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        }
        tickWizardSpellAttack(mob, target);
    }

    /**
     * Only clouds tagged by spawnWizardBreathCloud are handled; other area effect clouds return at
     * once.
     */
    public static void tickWizardBreathCloud(AreaEffectCloud cloud) {
        if (!cloud.getPersistentData().getBoolean(TAG_WIZARD_BREATH_CLOUD) || cloud.tickCount < cloud.getWaitTime()) {
            return;
        }
        // The missing last-hit tag reads as 0, so the first damage pass comes at tickCount 10 and
        // then every 10 ticks.
        if (cloud.tickCount - cloud.getPersistentData().getInt(TAG_WIZARD_BREATH_LAST_HIT) < SPELL_CLOUD_HIT_INTERVAL) {
            return;
        }
        // The hit time is stored before the radius check, so the interval advances even when the
        // cloud has shrunk to nothing.
        cloud.getPersistentData().putInt(TAG_WIZARD_BREATH_LAST_HIT, cloud.tickCount);
        LivingEntity owner = cloud.getOwner();
        float radius = cloud.getRadius();
        if (radius <= 0.0F) {
            return;
        }
        for (LivingEntity living : cloud.level().getEntitiesOfClass(
                LivingEntity.class,
                cloud.getBoundingBox().inflate(radius, 1.0D, radius))) {
            if (!canWizardBreathHit(owner, living)) {
                continue;
            }
            double dx = living.getX() - cloud.getX();
            double dz = living.getZ() - cloud.getZ();
            // The entity query uses a square box; this trims it to a horizontal circle of the
            // current radius.
            if (dx * dx + dz * dz > radius * radius) {
                continue;
            }
            // Magic damage uses the cloud as the direct source and the owner as the cause.
            living.hurt(cloud.level().damageSources().indirectMagic(cloud, owner), SPELL_DAMAGE);
        }
    }

    public static void applySelfRegeneration(Mob mob) {
        if (mob.level().isClientSide || !mob.isAlive()) {
            return;
        }
        MobEffectInstance effect = mob.getEffect(MobEffects.REGENERATION);
        // A level-0 regeneration with more than 20 ticks left is kept; at 20 or fewer it is
        // replaced by a fresh 100-tick effect with no particles or icon.
        if (effect != null && effect.getAmplifier() == 0 && effect.getDuration() > 20) {
            return;
        }
        mob.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 0, false, false, false), mob);
    }

    public static void spawnWizardBreathCloud(ServerLevel level, LivingEntity owner, Vec3 pos) {
        AreaEffectCloud cloud = new AreaEffectCloud(level, pos.x, pos.y, pos.z);
        cloud.setOwner(owner);
        cloud.setParticle(ParticleTypes.DRAGON_BREATH);
        cloud.setRadius(SPELL_CLOUD_RADIUS);
        cloud.setDuration(SPELL_CLOUD_DURATION);
        cloud.setWaitTime(0);
        // Shrink per tick: 45 ticks take 1.75 off the 2.25 radius, ending near 0.5.
        cloud.setRadiusPerTick(-0.03888889F);
        cloud.getPersistentData().putBoolean(TAG_WIZARD_BREATH_CLOUD, true);
        level.addFreshEntity(cloud);
    }

    public static void playAmbient(Mob mob) {
        playSound(mob, ModEntitySounds.ambient(SOUND_FOLDER, isFemale(mob)));
    }

    public static void playHurt(Mob mob) {
        playSound(mob, ModEntitySounds.hurt(SOUND_FOLDER, isFemale(mob)));
    }

    public static void playDeath(Mob mob) {
        playSound(mob, ModEntitySounds.death(SOUND_FOLDER, isFemale(mob)));
    }

    public static void playInteract(Mob mob) {
        playSound(mob, ModEntitySounds.getInteract(SOUND_FOLDER, isFemale(mob)));
    }

    /**
     * Client-side calls do nothing; server pitch varies from 0.95 to 1.05.
     */
    private static void playSound(Mob mob, SoundEvent sound) {
        if (mob.level().isClientSide) {
            return;
        }
        mob.playSound(sound, 1.0F, 0.95F + mob.getRandom().nextFloat() * 0.1F);
    }

    /**
     * Two-phase spell state machine shared by both tick methods; example: a cast starting at game
     * time 1000 fires at 1020 or later, and the next cast may start at 1120.
     */
    private static boolean tickWizardSpellAttack(Mob mob, LivingEntity target) {
        if (mob.getPersistentData().getBoolean(TAG_WIZARD_CASTING)) {
            LivingEntity attackTarget = resolveCastingTarget(mob, target);
            // An invalid or lost target ends the cast with the short cancel cooldown, not the full
            // spell cooldown.
            if (!canUseSpellTarget(mob, attackTarget)) {
                cancelCasting(mob);
                return true;
            }
            // The wizard stands still for the whole warmup.
            mob.getNavigation().stop();
            mob.getLookControl().setLookAt(attackTarget, 30.0F, 30.0F);
            if (mob.level().getGameTime() < mob.getPersistentData().getLong(TAG_WIZARD_CAST_END)) {
                return true;
            }
            fireSpellProjectile(mob, attackTarget);
            stopCasting(mob);
            mob.getPersistentData().putLong(TAG_WIZARD_NEXT_SPELL, mob.level().getGameTime() + SPELL_COOLDOWN);
            return true;
        }

        if (!canUseSpellTarget(mob, target)) {
            return false;
        }
        // Starting a cast needs line of sight, a distance within 14 blocks and an elapsed
        // cooldown; otherwise melee may run.
        if (!mob.hasLineOfSight(target)
                || mob.distanceToSqr(target) > SPELL_RANGE * SPELL_RANGE
                || mob.level().getGameTime() < mob.getPersistentData().getLong(TAG_WIZARD_NEXT_SPELL)) {
            return false;
        }

        mob.getNavigation().stop();
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        mob.getPersistentData().putBoolean(TAG_WIZARD_CASTING, true);
        mob.getPersistentData().putLong(TAG_WIZARD_CAST_END, mob.level().getGameTime() + SPELL_WARMUP);
        // The UUID lets the cast survive a tick where the live target reference is null.
        mob.getPersistentData().putUUID(TAG_WIZARD_CAST_TARGET, target.getUUID());
        // Casting state is sent to clients on start, and turned off again by stopCasting.
        WizardCastingNetworking.setCastingActive(mob, true);
        // Silent mobs start the cast without the level event or sound.
        if (!mob.isSilent()) {
            mob.level().levelEvent(null, 1017, mob.blockPosition(), 0);
            mob.playSound(SoundEvents.EVOKER_CAST_SPELL, 0.9F, 0.95F + mob.getRandom().nextFloat() * 0.1F);
        }
        return true;
    }

    private static void fireSpellProjectile(Mob mob, LivingEntity target) {
        if (!(mob.level() instanceof ServerLevel level)) {
            return;
        }
        // The projectile starts 0.6 blocks ahead of the eyes, aims at the target's eyes, and is
        // placed 0.15 lower.
        Vec3 origin = mob.getEyePosition().add(mob.getLookAngle().scale(0.6D));
        Vec3 motion = target.getEyePosition().subtract(origin).normalize();
        WizardMagicProjectileEntity projectile = new WizardMagicProjectileEntity(level, mob, motion);
        projectile.moveTo(origin.x, origin.y - 0.15D, origin.z, mob.getYRot(), mob.getXRot());
        level.addFreshEntity(projectile);
    }

    /**
     * The network update is sent only when the flag was set, so the repeated calls made on idle
     * ticks send nothing.
     */
    private static void stopCasting(Mob mob) {
        mob.getPersistentData().remove(TAG_WIZARD_CAST_END);
        mob.getPersistentData().remove(TAG_WIZARD_CAST_TARGET);
        if (mob.getPersistentData().getBoolean(TAG_WIZARD_CASTING)) {
            mob.getPersistentData().putBoolean(TAG_WIZARD_CASTING, false);
            WizardCastingNetworking.setCastingActive(mob, false);
        }
    }

    private static void cancelCasting(Mob mob) {
        stopCasting(mob);
        // Keeps the later of any existing cooldown and now plus 20, so cancelling never shortens a
        // running cooldown.
        long cooldownUntil = Math.max(
                mob.getPersistentData().getLong(TAG_WIZARD_NEXT_SPELL),
                mob.level().getGameTime() + SPELL_CANCEL_COOLDOWN
        );
        mob.getPersistentData().putLong(TAG_WIZARD_NEXT_SPELL, cooldownUntil);
    }

    /**
     * Players qualify only when they hurt this wizard or are its current target and are not
     * protected; monsters pass through isDefensiveTarget; other living entities never qualify.
     */
    private static boolean canUseSpellTarget(Mob mob, LivingEntity target) {
        if (target == null || !target.isAlive() || target.isRemoved() || target == mob || mob.isAlliedTo(target)) {
            return false;
        }
        if (target instanceof Player player) {
            return !isProtectedFollowPlayer(mob, player)
                    && (mob.getLastHurtByMob() == player || mob.getTarget() == player);
        }
        return target instanceof Monster monster && isDefensiveTarget(monster);
    }

    /**
     * Clouds owned by a mob use canSpellDamageTarget; clouds with no mob owner hit only monsters
     * that pass isDefensiveTarget.
     */
    private static boolean canWizardBreathHit(LivingEntity owner, LivingEntity target) {
        if (target == owner || !target.isAlive() || target.isRemoved()) {
            return false;
        }
        if (owner instanceof Mob mob) {
            return canSpellDamageTarget(mob, target);
        }
        return target instanceof Monster monster && isDefensiveTarget(monster);
    }

    /**
     * Looser than canUseSpellTarget: players need not have attacked, they only must not be
     * protected followers.
     */
    public static boolean canSpellDamageTarget(Mob mob, LivingEntity target) {
        if (target == null || !target.isAlive() || target.isRemoved() || target == mob || mob.isAlliedTo(target)) {
            return false;
        }
        if (target instanceof Player player) {
            return !isProtectedFollowPlayer(mob, player);
        }
        return target instanceof Monster monster && isDefensiveTarget(monster);
    }

    /**
     * A live fallback wins and overwrites the stored UUID; otherwise the stored UUID is looked up,
     * which may return a dead entity that canUseSpellTarget then rejects.
     */
    private static LivingEntity resolveCastingTarget(Mob mob, LivingEntity fallback) {
        if (fallback != null && fallback.isAlive() && !fallback.isRemoved()) {
            mob.getPersistentData().putUUID(TAG_WIZARD_CAST_TARGET, fallback.getUUID());
            return fallback;
        }
        if (!mob.getPersistentData().hasUUID(TAG_WIZARD_CAST_TARGET)
                || !(mob.level() instanceof ServerLevel level)) {
            return null;
        }
        Entity resolved = level.getEntity(mob.getPersistentData().getUUID(TAG_WIZARD_CAST_TARGET));
        return resolved instanceof LivingEntity living ? living : null;
    }

    /**
     * Applies only with the companion mod loaded and only to external wizard villagers in FOLLOW
     * state; the owner or the command target is then spared.
     */
    private static boolean isProtectedFollowPlayer(Mob mob, Player player) {
        if (!SlimPatchCompat.isLoaded() || !isExternalWizardVillager(mob)) {
            return false;
        }
        String commandState = resolveSlimPatchCommandState(mob);
        if (!"FOLLOW".equals(commandState)) {
            return false;
        }
        UUID playerId = player.getUUID();
        UUID owner = resolveSlimPatchOwnerUuid(mob);
        if (owner != null && owner.equals(playerId)) {
            return true;
        }
        UUID commandTarget = resolveSlimPatchCommandTargetUuid(mob);
        return commandTarget != null && commandTarget.equals(playerId);
    }

    private static String resolveSlimPatchCommandState(Mob mob) {
        try {
            Method getCommandStateMethod = mob.getClass().getMethod("getCommandState");
            Object result = getCommandStateMethod.invoke(mob);
            // A null state becomes "NONE"; without the getter the tag is read, which yields an
            // empty string when absent.
            return result == null ? "NONE" : result.toString();
        } catch (ReflectiveOperationException ignored) {
            return mob.getPersistentData().getString(TAG_SLIMPATCH_COMMAND);
        }
    }

    private static UUID resolveSlimPatchOwnerUuid(Mob mob) {
        try {
            Method getCommandOwnerUuidMethod = mob.getClass().getMethod("getCommandOwnerUuid");
            Object result = getCommandOwnerUuidMethod.invoke(mob);
            return result instanceof UUID uuid ? uuid : null;
        } catch (ReflectiveOperationException ignored) {
            // Without the getter the UUID is read from persistent data, null when absent.
            return readUuidTag(mob.getPersistentData(), TAG_SLIMPATCH_COMMAND_OWNER_UUID);
        }
    }

    private static UUID resolveSlimPatchCommandTargetUuid(Mob mob) {
        try {
            Method getCommandTargetUuidMethod = mob.getClass().getMethod("getCommandTargetUuid");
            Object result = getCommandTargetUuidMethod.invoke(mob);
            return result instanceof UUID uuid ? uuid : null;
        } catch (ReflectiveOperationException ignored) {
            return readUuidTag(mob.getPersistentData(), TAG_SLIMPATCH_COMMAND_TARGET);
        }
    }

    private static UUID readUuidTag(CompoundTag tag, String key) {
        // Any exception while reading yields null, so a malformed tag is treated as absent.
        try {
            if (!tag.hasUUID(key)) {
                return null;
            }
            return tag.getUUID(key);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static int resolveSkinIndex(Mob mob, boolean female) {
        // Villager entity classes report their own index; other mobs use the stored tag.
        if (mob instanceof MaleVillagerEntity male) {
            return male.getSkinIndex();
        }
        if (mob instanceof FemaleVillagerEntity femaleMob) {
            return femaleMob.getSkinIndex();
        }

        int maxSkins = female ? FEMALE_SKINS : MALE_SKINS;
        int skinIndex = mob.getPersistentData().getInt("villagerpatrols_skin");
        // A missing tag reads as 0 and is out of range, so a random index is picked and stored,
        // keeping it stable on later ticks.
        if (skinIndex < 1 || skinIndex > maxSkins) {
            skinIndex = mob.getRandom().nextInt(maxSkins) + 1;
            mob.getPersistentData().putInt("villagerpatrols_skin", skinIndex);
        }
        return skinIndex;
    }

    private static void trySetSkinData(Mob mob, String texturePath) {
        try {
            // Both methods are looked up before either call, so a mob lacking one gets neither;
            // exceptions thrown inside the setters are swallowed too.
            Method clearSavedInput = mob.getClass().getMethod("setSavedSkinInput", String.class);
            Method setCustomSkinPath = mob.getClass().getMethod("setCustomSkinPath", String.class);
            clearSavedInput.invoke(mob, "");
            setCustomSkinPath.invoke(mob, texturePath);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static boolean hasWizardSkinPath(Mob mob) {
        try {
            Method getCustomSkinPath = mob.getClass().getMethod("getCustomSkinPath");
            String path = (String) getCustomSkinPath.invoke(mob);
            // Any skin path under the wizard texture folder counts, regardless of gender or index.
            return path != null && path.contains("textures/entity/wizard/");
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    private static void trySetBaseMaxHealth(Mob mob, double value) {
        try {
            Method setBaseMaxHealth = mob.getClass().getMethod("setBaseMaxHealth", double.class);
            setBaseMaxHealth.invoke(mob, value);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static void trySetCombatMode(Mob mob, String modeName) {
        try {
            // Fails with a reflective exception when the companion enum class is absent, which is
            // ignored.
            Class<?> combatModeClass = Class.forName("com.renratec.slimpatch.entity.VillagerCombatMode");
            Object combatMode = Enum.valueOf(combatModeClass.asSubclass(Enum.class), modeName);
            Method setCombatMode = mob.getClass().getMethod("setCombatMode", combatModeClass);
            setCombatMode.invoke(mob, combatMode);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static void ensureDefaultCombatMode(Mob mob) {
        // The default is written only once, so a mode later set on the entity is not overwritten
        // by later ticks.
        if (mob.getPersistentData().contains(TAG_SLIMPATCH_COMBAT_MODE)) {
            return;
        }

        mob.getPersistentData().putString(TAG_SLIMPATCH_COMBAT_MODE, COMBAT_MODE_AGGRESSIVE);
        trySetCombatMode(mob, COMBAT_MODE_AGGRESSIVE);
    }

    private static String resolveCombatModeName(Mob mob) {
        try {
            // The live getter wins over the tag; a null result or missing getter falls back to the
            // stored tag, and an empty tag means aggressive.
            Method getCombatMode = mob.getClass().getMethod("getCombatMode");
            Object combatMode = getCombatMode.invoke(mob);
            if (combatMode != null) {
                return combatMode.toString();
            }
        } catch (ReflectiveOperationException ignored) {
        }

        String persistedMode = mob.getPersistentData().getString(TAG_SLIMPATCH_COMBAT_MODE);
        return persistedMode.isEmpty() ? COMBAT_MODE_AGGRESSIVE : persistedMode;
    }

    private static boolean isPassiveCombatMode(String combatModeName) {
        return COMBAT_MODE_PASSIVE.equals(combatModeName);
    }

    private static boolean isDefensiveCombatMode(String combatModeName) {
        return COMBAT_MODE_DEFENSIVE.equals(combatModeName);
    }

    /**
     * Any unrecognised mode name is treated as aggressive.
     */
    private static boolean isAggressiveCombatMode(String combatModeName) {
        return !isPassiveCombatMode(combatModeName) && !isDefensiveCombatMode(combatModeName);
    }

    /**
     * A target counts as a threat if it was the last mob to hurt this wizard, or if it is a mob
     * currently targeting it.
     */
    private static boolean isDefensiveThreat(Mob mob, LivingEntity target) {
        if (target == null || !target.isAlive() || target.isRemoved()) {
            return false;
        }
        if (mob.getLastHurtByMob() == target) {
            return true;
        }
        return target instanceof Mob hostile && hostile.getTarget() == mob;
    }
}
