/*
 * Provides static helpers shared by the hostile VampireEntity and by villager mobs turned into
 * vampire villagers: sunlight ignition, fire weakness, lifesteal, low-health Strength, skin lookup
 * and sounds. Villager mobs are marked with persistent NBT keys. Where their class exposes
 * matching public methods, they are also updated by reflection, so both this mod's villagers and
 * external ones can be served. tickVampireVillager is the per-tick driver for those villagers: it
 * reapplies tags and attributes, burns them in daylight, schedules ambient sounds and runs its own
 * targeting and melee. The spawn helpers choose between a hostile vampire and a friendly villager
 * type, then initialise the friendly one.
 */
package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.compat.SlimPatchCompat;

import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class VampireEntitySupport {
    public static final String SOUND_FOLDER = "vampire";
    public static final int MALE_SKINS = 6;
    public static final int FEMALE_SKINS = 6;
    public static final double MAX_HEALTH = 60.0D;
    /**
     * This value is also the base attack damage of VampireEntity.
     */
    public static final double ATTACK_DAMAGE = 5.0D;
    /**
     * Speed modifier passed to navigation while a vampire villager chases its target.
     */
    public static final double VILLAGER_CHASE_SPEED = 0.55D;

    /**
     * Serves as the melee cooldown in ticks and also staggers the monster scan, which a mob runs
     * when tickCount % 20 equals its id % 20.
     */
    private static final int ATTACK_INTERVAL = 20;
    private static final String TAG_SLIMPATCH_COMBAT_MODE = "SlimPatchCombatMode";
    private static final String TAG_SLIMPATCH_SKIP_NATURAL_FAMILY_SPAWN = "slimpatch_skip_natural_family_spawn";
    private static final String TAG_CUSTOM_SKIN_PATH = "CustomSkinPath";
    private static final String TAG_SAVED_SKIN_INPUT = "SavedSkinInput";
    private static final String TAG_VAMPIRE_VILLAGER = "villagerpatrols_vampire_villager";
    private static final String TAG_VAMPIRE_FEMALE = "villagerpatrols_vampire_female";
    /**
     * Holds the level game time at which the next ambient sound may play.
     */
    private static final String TAG_VAMPIRE_NEXT_AMBIENT = "villagerpatrols_vampire_next_ambient";
    /**
     * Holds the mob's tickCount at its last successful hit.
     */
    private static final String TAG_VAMPIRE_LAST_ATTACK = "villagerpatrols_vampire_last_attack";

    private static final String[] MALE_NAMES = {
            "Adam", "Adrian", "Alexander", "Arthur", "Benjamin", "Caleb", "Daniel", "David", "Elias", "Ethan",
            "Felix", "Gabriel", "Henry", "Isaac", "Jacob", "James", "Julian", "Liam", "Lucas", "Noah", "Oliver",
            "Owen", "Samuel", "Thomas", "William"
    };

    private static final String[] FEMALE_NAMES = {
            "Abigail", "Alice", "Amelia", "Anna", "Audrey", "Ava", "Bella", "Caroline", "Charlotte", "Chloe",
            "Clara", "Daisy", "Eleanor", "Eliza", "Ella", "Emily", "Emma", "Evelyn", "Fiona", "Grace", "Hazel",
            "Isabella", "Julia", "Lily", "Lucy", "Mia", "Nora", "Olivia", "Sophia", "Violet"
    };

    private VampireEntitySupport() {
    }

    /**
     * A helmet of any kind blocks ignition. Because this is called on every sun-burn tick, the
     * 8-second fire keeps being refreshed.
     */
    public static void igniteFromSunlight(Mob mob) {
        if (mob.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) {
            mob.igniteForSeconds(8.0F);
        }
    }

    public static float applyFireWeakness(DamageSource source, float amount) {
        // For example, 3 fire damage becomes 6; all other damage passes through unchanged.
        return source.is(DamageTypeTags.IS_FIRE) ? amount * 2.0F : amount;
    }

    public static float healthBeforeDamage(Entity target) {
        // Non-living targets report 0 here and in absorptionBeforeDamage, so lifesteal sees no
        // loss for them.
        return target instanceof LivingEntity living ? living.getHealth() : 0.0F;
    }

    public static float absorptionBeforeDamage(Entity target) {
        return target instanceof LivingEntity living ? living.getAbsorptionAmount() : 0.0F;
    }

    public static void applyLifesteal(Mob mob, Entity target, boolean dealt, float healthBefore, float absorptionBefore) {
        if (dealt && !mob.level().isClientSide && target instanceof LivingEntity living) {
            // The loss counts health and absorption together and is clamped at zero, so a target
            // that gained health during the hit drains nothing. The vampire heals half of it; for
            // example, 20 down to 14 heals 3.
            float damageApplied = Math.max(0.0F, healthBefore + absorptionBefore - living.getHealth() - living.getAbsorptionAmount());
            if (damageApplied > 0.0F) {
                mob.heal(damageApplied * 0.5F);
            }
        }
    }

    public static ResourceLocation getTexture(boolean female, int skinIndex) {
        String gender = female ? "female" : "male";
        // Lookup order is skin_N.png, then N.png, then a fixed fallback for the gender. Each
        // candidate is checked against the class path before it is used.
        ResourceLocation saved = ResourceLocation.fromNamespaceAndPath("villagerpatrols", "textures/entity/vampire/" + gender + "/skin_" + skinIndex + ".png");
        if (resourceExists(saved)) {
            return saved;
        }

        ResourceLocation direct = ResourceLocation.fromNamespaceAndPath("villagerpatrols", "textures/entity/vampire/" + gender + "/" + skinIndex + ".png");
        if (resourceExists(direct)) {
            return direct;
        }

        return ResourceLocation.fromNamespaceAndPath("villagerpatrols",
                female ? "textures/entity/vampire/female/1.png" : "textures/entity/vampire/male/skin_1.png");
    }

    public static net.minecraft.network.chat.Component randomName(Mob mob, boolean female) {
        String[] names = female ? FEMALE_NAMES : MALE_NAMES;
        // Picks a name uniformly from the gender's list.
        String value = names[mob.getRandom().nextInt(names.length)];
        return net.minecraft.network.chat.Component.literal(value);
    }

    public static void applyAggressiveVillagerCombatData(Mob mob) {
        // The NBT tag is written in every case. The reflective setter only takes effect when both
        // the combat-mode enum and the mob's setCombatMode method exist.
        mob.getPersistentData().putString(TAG_SLIMPATCH_COMBAT_MODE, "AGGRESSIVE");
        trySetCombatMode(mob, "AGGRESSIVE");
    }

    /**
     * tickVampireVillager calls this on every tick with fullHealth false, so every write here has
     * to be safe to repeat.
     */
    public static void applyVillagerCompatibility(Mob mob, boolean female, int skinIndex, boolean fullHealth) {
        ResourceLocation texture = getTexture(female, skinIndex);
        mob.getPersistentData().putBoolean(TAG_VAMPIRE_VILLAGER, true);
        mob.getPersistentData().putBoolean(TAG_VAMPIRE_FEMALE, female);
        mob.getPersistentData().putBoolean(TAG_SLIMPATCH_SKIP_NATURAL_FAMILY_SPAWN, true);
        mob.getPersistentData().putString(TAG_SLIMPATCH_COMBAT_MODE, "AGGRESSIVE");
        mob.getPersistentData().putString(TAG_CUSTOM_SKIN_PATH, texture.toString());
        // Saved skin input is cleared both in NBT and on the entity, leaving the vampire texture
        // path as the skin data written.
        mob.getPersistentData().remove(TAG_SAVED_SKIN_INPUT);

        // Known villager classes get direct setter calls; any other mob is tried by reflection.
        if (mob instanceof MaleVillagerEntity male) {
            male.setCustomSkinPath(texture.toString());
            male.setSavedSkinInput("");
        } else if (mob instanceof FemaleVillagerEntity femaleEntity) {
            femaleEntity.setCustomSkinPath(texture.toString());
            femaleEntity.setSavedSkinInput("");
        } else {
            trySetSkinData(mob, texture.toString());
        }
        applyVampireAttributes(mob, fullHealth);
    }

    public static void applyVampireAttributes(Mob mob, boolean fullHealth) {
        // Raising max health does not raise current health. With fullHealth the mob is filled;
        // otherwise its health is only clamped down. For example, a villager at 20/20 becomes
        // 20/60 unless fullHealth is set.
        trySetBaseMaxHealth(mob, 60.0D);

        AttributeInstance maxHealth = mob.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            maxHealth.setBaseValue(60.0D);
        }
        AttributeInstance attackDamage = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackDamage != null) {
            attackDamage.setBaseValue(5.0D);
        }

        if (fullHealth) {
            mob.setHealth(mob.getMaxHealth());
        } else if (mob.getHealth() > mob.getMaxHealth()) {
            mob.setHealth(mob.getMaxHealth());
        }
    }

    public static boolean isVampireVillager(Mob mob) {
        // A missing key reads as false.
        return mob.getPersistentData().getBoolean(TAG_VAMPIRE_VILLAGER);
    }

    /**
     * External means the mob is tagged but is not one of this mod's vampire villager classes.
     */
    public static boolean isExternalVampireVillager(Mob mob) {
        return isVampireVillager(mob)
                && !(mob instanceof MaleVampireVillagerEntity)
                && !(mob instanceof FemaleVampireVillagerEntity);
    }

    /**
     * Also counts any mob whose reflective getCustomSkinPath points into the vampire texture
     * folder, even without the tag.
     */
    public static boolean isVisualVampireVillager(Mob mob) {
        return isVampireVillager(mob) || hasVampireSkinPath(mob);
    }

    public static boolean isVisualExternalVampireVillager(Mob mob) {
        return isVisualVampireVillager(mob)
                && !(mob instanceof MaleVampireVillagerEntity)
                && !(mob instanceof FemaleVampireVillagerEntity);
    }

    /**
     * Resolution order is the entity class, then this mod's female tag, then the slimpatch_gender
     * string. Anything else counts as male.
     */
    public static boolean isFemale(Mob mob) {
        if (mob instanceof FemaleVillagerEntity) {
            return true;
        }
        if (mob instanceof MaleVillagerEntity) {
            return false;
        }
        if (mob.getPersistentData().contains(TAG_VAMPIRE_FEMALE)) {
            return mob.getPersistentData().getBoolean(TAG_VAMPIRE_FEMALE);
        }
        return "female".equals(mob.getPersistentData().getString("slimpatch_gender"));
    }

    public static EntityType<? extends Mob> resolveFriendlyType(Level level, boolean female) {
        // When SlimPatchCompat reports loaded, its villager type is used instead of this mod's
        // vampire villagers.
        if (SlimPatchCompat.isLoaded()) {
            return SlimPatchCompat.resolveVillagerType(female);
        }
        return female ? ModEntities.FEMALE_VAMPIRE_VILLAGER.get() : ModEntities.MALE_VAMPIRE_VILLAGER.get();
    }

    public static SpawnChoice chooseSpawn(Level level) {
        // Half of spawns are hostile vampires. The other half split evenly by gender, giving 25%
        // female and 25% male friendly villagers.
        if (level.getRandom().nextBoolean()) {
            return new SpawnChoice(ModEntities.VAMPIRE.get(), false, false);
        }
        return chooseFriendlySpawn(level);
    }

    public static SpawnChoice chooseFriendlySpawn(Level level) {
        boolean female = level.getRandom().nextBoolean();
        return new SpawnChoice(resolveFriendlyType(level, female), true, female);
    }

    public static void initializeFriendlySpawn(Mob mob, boolean female, boolean fullHealth) {
        int skinCount = female ? FEMALE_SKINS : MALE_SKINS;
        // nextInt(6) + 1 yields an index from 1 to 6 inclusive.
        int skinIndex = mob.getRandom().nextInt(skinCount) + 1;
        mob.getPersistentData().putInt("villagerpatrols_skin", skinIndex);
        applyVillagerCompatibility(mob, female, skinIndex, fullHealth);
    }

    public static void prepareSpawnedEntity(Entity entity, SpawnChoice choice, boolean fullHealth) {
        // Hostile choices and entities that are not a Mob are left untouched.
        if (!choice.friendly() || !(entity instanceof Mob mob)) {
            return;
        }
        initializeFriendlySpawn(mob, choice.female(), fullHealth);
    }

    public static void tickVampireVillager(Mob mob) {
        updateLowHealthStrength(mob);
        boolean female = isFemale(mob);
        int skinIndex = resolveSkinIndex(mob, female);
        applyVillagerCompatibility(mob, female, skinIndex, false);

        if (mob.isAlive() && shouldSunBurn(mob)) {
            igniteFromSunlight(mob);
        }

        long gameTime = mob.level().getGameTime();
        // A missing tag reads as 0, so the first tick plays a sound at once and then schedules the
        // next one.
        if (gameTime >= mob.getPersistentData().getLong(TAG_VAMPIRE_NEXT_AMBIENT)) {
            playAmbient(mob);
            mob.getPersistentData().putLong(TAG_VAMPIRE_NEXT_AMBIENT, gameTime + ModEntitySounds.ambientInterval(mob));
        }

        LivingEntity target = mob.getTarget();
        // A player target is dropped unless that player was the last to hurt this mob, so vampire
        // villagers fight players only in retaliation.
        if (target != null && (!target.isAlive() || target.isRemoved() || (target instanceof Player && mob.getLastHurtByMob() != target))) {
            mob.setTarget(null);
            target = null;
        }

        if (target == null) {
            // With no target, the mob falls back to whoever last hurt it, if that attacker is
            // still alive and present.
            LivingEntity attacker = mob.getLastHurtByMob();
            if (attacker != null && attacker.isAlive() && !attacker.isRemoved()) {
                mob.setTarget(attacker);
                target = attacker;
            }
        }

        // The staggered scan looks for the nearest monster within 12 blocks inside a 12×8×12 box
        // around the mob. For example, the mob with id 45 scans on ticks where tickCount % 20 is
        // 5.
        if (target == null && mob.tickCount % ATTACK_INTERVAL == mob.getId() % ATTACK_INTERVAL) {
            target = mob.level().getNearestEntity(
                    Monster.class,
                    TargetingConditions.forCombat().range(12.0D),
                    mob,
                    mob.getX(),
                    mob.getY(),
                    mob.getZ(),
                    mob.getBoundingBox().inflate(12.0D, 8.0D, 12.0D)
            );
            if (target != null) {
                mob.setTarget(target);
            }
        }

        if (target == null) {
            return;
        }

        // The path to the target is reissued on every tick while a target exists.
        mob.getNavigation().moveTo(target, VILLAGER_CHASE_SPEED);
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);

        int lastAttack = mob.getPersistentData().getInt(TAG_VAMPIRE_LAST_ATTACK);
        // With the last hit at tick 100, the mob waits through tick 119 and may strike at 120. A
        // stored value above tickCount counts as expired, since tickCount restarts while the tag
        // persists.
        if (lastAttack <= mob.tickCount && mob.tickCount - lastAttack < ATTACK_INTERVAL) {
            return;
        }

        // Reach is the squared doubled width plus the target width. For width 0.6 that is 1.44 +
        // 0.6 = 2.04, and adding 1 gives 3.04, about 1.74 blocks.
        double reach = (mob.getBbWidth() * 2.0F) * (mob.getBbWidth() * 2.0F) + target.getBbWidth();
        if (mob.distanceToSqr(target) <= reach + 1.0D) {
            float healthBefore = healthBeforeDamage(target);
            float absorptionBefore = absorptionBeforeDamage(target);
            if (mob.doHurtTarget(target)) {
                // The dealt flag is true because doHurtTarget has already succeeded. The cooldown
                // is stamped only after a successful hit.
                applyLifesteal(mob, target, true, healthBefore, absorptionBefore);
                mob.swing(InteractionHand.MAIN_HAND);
                mob.getPersistentData().putInt(TAG_VAMPIRE_LAST_ATTACK, mob.tickCount);
            }
        }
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

    private static void playSound(Mob mob, SoundEvent sound) {
        if (!mob.level().isClientSide) {
            // Pitch varies randomly between 0.95 and 1.05.
            mob.playSound(sound, 1.0F, 0.95F + mob.getRandom().nextFloat() * 0.1F);
        }
    }

    public static void updateLowHealthStrength(Mob mob) {
        if (mob.level().isClientSide || !mob.isAlive()) {
            return;
        }

        // With max health 60, the threshold is 18.
        double threshold = mob.getMaxHealth() * 0.3D;
        if (mob.getHealth() <= threshold) {
            MobEffectInstance current = mob.getEffect(MobEffects.DAMAGE_BOOST);
            if (current == null || current.getAmplifier() != 0 || current.getDuration() <= 20) {
                mob.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 40, 0, false, false, false), mob);
            }
        } else {
            MobEffectInstance current = mob.getEffect(MobEffects.DAMAGE_BOOST);
            if (current != null && current.getAmplifier() == 0 && current.getDuration() <= 40) {
                mob.removeEffect(MobEffects.DAMAGE_BOOST);
            }
        }
    }

    private static int resolveSkinIndex(Mob mob, boolean female) {
        // Villager classes supply their own index. Any other mob uses the stored tag, which is
        // rerolled and saved when it is missing (read as 0) or out of range.
        if (mob instanceof MaleVillagerEntity male) {
            return male.getSkinIndex();
        }
        if (mob instanceof FemaleVillagerEntity femaleEntity) {
            return femaleEntity.getSkinIndex();
        }

        int skinCount = female ? FEMALE_SKINS : MALE_SKINS;
        int skinIndex = mob.getPersistentData().getInt("villagerpatrols_skin");
        if (skinIndex < 1 || skinIndex > skinCount) {
            skinIndex = mob.getRandom().nextInt(skinCount) + 1;
            mob.getPersistentData().putInt("villagerpatrols_skin", skinIndex);
        }
        return skinIndex;
    }

    private static void trySetSkinData(Mob mob, String texturePath) {
        try {
            // Both methods are looked up before either is invoked, so a class with only one of
            // them gets neither call.
            Method inputMethod = mob.getClass().getMethod("setSavedSkinInput", String.class);
            Method pathMethod = mob.getClass().getMethod("setCustomSkinPath", String.class);
            inputMethod.invoke(mob, "");
            pathMethod.invoke(mob, texturePath);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static boolean hasVampireSkinPath(Mob mob) {
        try {
            Method pathMethod = mob.getClass().getMethod("getCustomSkinPath");
            String path = (String) pathMethod.invoke(mob);
            // Only a non-null path containing the vampire texture folder counts; any reflective
            // failure reads as false.
            return path != null && path.contains("textures/entity/vampire/");
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    private static void trySetBaseMaxHealth(Mob mob, double value) {
        try {
            Method method = mob.getClass().getMethod("setBaseMaxHealth", double.class);
            method.invoke(mob, value);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    @SuppressWarnings("unchecked")
    private static void trySetCombatMode(Mob mob, String modeName) {
        try {
            // The enum is resolved by name at runtime. Any reflective failure leaves the mob
            // unchanged.
            Class<?> modeClass = Class.forName("com.renratec.slimpatch.entity.VillagerCombatMode");
            Object mode = Enum.valueOf(modeClass.asSubclass(Enum.class), modeName);
            Method method = mob.getClass().getMethod("setCombatMode", modeClass);
            method.invoke(mob, mode);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static boolean shouldSunBurn(Mob mob) {
        try {
            // isSunBurnTick is protected on Mob, so it is called reflectively with access forced;
            // any failure means no sun burn.
            Method method = Mob.class.getDeclaredMethod("isSunBurnTick");
            method.setAccessible(true);
            return (boolean) method.invoke(mob);
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    private static boolean resourceExists(ResourceLocation resource) {
        // Checks the class path only, under assets/namespace/path.
        return VampireEntitySupport.class.getClassLoader().getResource("assets/" + resource.getNamespace() + "/" + resource.getPath()) != null;
    }

    /**
     * Holds the type to spawn, whether it gets friendly initialisation, and the gender used for
     * that initialisation.
     */
    public record SpawnChoice(EntityType<? extends Mob> type, boolean friendly, boolean female) {
    }
}
