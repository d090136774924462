/*
 * Turns any Mob into a healer villager, mainly through applyHealerCompatibility, which runs at
 * spawn via initializeFriendlySpawn and again on every tick via tickHealerVillager. That call tags
 * persistent data, sets the skin path, clears the main hand, equips a healing potion in the
 * off-hand, fixes max health at 36 and hands villagers to the cleric profession setup. State is
 * kept in persistent-data tags and mirrored into the mob through instanceof casts for the mod's
 * own villager classes and through reflection or SlimPatchCompat for others. On the server, each
 * tick can also emit particles, play a chime, give Regeneration to nearby players, and throw a
 * splash healing potion at the weakest player on a cooldown.
 */
package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.compat.SlimPatchCompat;
import com.renratec.villagerpatrols.worldevent.EventVillagerProfessions;

import java.lang.reflect.Method;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;

public final class HealerEntitySupport {
    /**
     * Skin indexes run from 1 to these counts inclusive.
     */
    public static final int MALE_SKINS = 12;
    public static final int FEMALE_SKINS = 12;
    public static final double MAX_HEALTH = 36.0D;

    /**
     * These names are compared as strings against the mode read back in the tick, and
     * trySetCombatMode passes them to Enum.valueOf, so they must match the enum constant names
     * exactly.
     */
    private static final String COMBAT_MODE_PASSIVE = "PASSIVE";
    private static final String COMBAT_MODE_DEFENSIVE = "DEFENSIVE";
    private static final String COMBAT_MODE_AGGRESSIVE = "AGGRESSIVE";

    private static final String TAG_HEALER_VILLAGER = "villagerpatrols_healer_villager";
    private static final String TAG_HEALER_FEMALE = "villagerpatrols_healer_female";

    /**
     * Unprefixed keys that applyHealerCompatibility writes or removes on every call.
     */
    private static final String TAG_CUSTOM_SKIN_PATH = "CustomSkinPath";
    private static final String TAG_SAVED_SKIN_INPUT = "SavedSkinInput";
    private static final String TAG_PERSISTENT_OFF_HAND = "PersistentOffHand";
    private static final String TAG_SLIMPATCH_SKIP_NATURAL_FAMILY_SPAWN = "slimpatch_skip_natural_family_spawn";
    private static final String TAG_SLIMPATCH_COMBAT_MODE = "SlimPatchCombatMode";
    /**
     * Both store absolute game times in ticks; a missing tag reads as 0, which means no chime is
     * scheduled yet and a splash throw is ready at once.
     */
    private static final String TAG_NEXT_CHIME_TICK = "villagerpatrols_healer_next_chime_tick";
    private static final String TAG_NEXT_SPLASH_HEAL_TICK = "villagerpatrols_healer_next_splash_heal_tick";

    /**
     * Intervals and durations are in ticks, at 20 per second; for example, Regeneration is
     * refreshed every 2 seconds but lasts 5, so the effect never lapses while a player stays in
     * range.
     */
    private static final int PARTICLE_INTERVAL = 6;
    private static final int PARTICLE_COUNT = 2;
    private static final int REGEN_INTERVAL = 40;
    private static final double REGEN_RADIUS = 8.0D;
    private static final int REGEN_DURATION = 100;
    private static final int REGEN_AMPLIFIER = 0;
    private static final double SPLASH_HEAL_RADIUS = 10.0D;
    /**
     * A player qualifies for a splash heal at 6 health (three hearts) or less.
     */
    private static final float SPLASH_HEAL_THRESHOLD = 6.0F;
    /**
     * 1800 ticks is 90 seconds between throws; a chime follows every 7.5 to 15 seconds.
     */
    private static final int SPLASH_HEAL_COOLDOWN = 1800;
    private static final int CHIME_MIN_INTERVAL = 150;
    private static final int CHIME_MAX_INTERVAL = 300;

    private HealerEntitySupport() {
    }

    /**
     * For example, female with index 3 gives
     * villagerpatrols:textures/entity/healer/female/skin_3.png.
     */
    public static ResourceLocation getTexture(boolean female, int index) {
        return ResourceLocation.fromNamespaceAndPath(
                "villagerpatrols",
                "textures/entity/healer/" + (female ? "female" : "male") + "/skin_" + index + ".png");
    }

    public static EntityType<? extends Mob> resolveFriendlyType(Level level, boolean female) {
        // When SlimPatch is loaded, its villager type is used instead of the mod's own healer
        // types.
        if (SlimPatchCompat.isLoaded()) {
            return SlimPatchCompat.resolveVillagerType(female);
        }
        return female ? ModEntities.FEMALE_HEALER.get() : ModEntities.MALE_HEALER.get();
    }

    public static void initializeFriendlySpawn(Mob mob, boolean female, boolean healToFull) {
        int max = female ? FEMALE_SKINS : MALE_SKINS;
        // Rolls a skin from 1 to 12, stores it, and then applies the full healer state.
        int skinIndex = mob.getRandom().nextInt(max) + 1;
        mob.getPersistentData().putInt("villagerpatrols_skin", skinIndex);
        applyHealerCompatibility(mob, female, skinIndex, healToFull);
    }

    /**
     * Entities that are not a Mob are left untouched.
     */
    public static void prepareSpawnedEntity(Entity entity, boolean female, boolean healToFull) {
        if (entity instanceof Mob mob) {
            initializeFriendlySpawn(mob, female, healToFull);
        }
    }

    public static void tickHealerVillager(Mob mob) {
        boolean female = isFemale(mob);
        int skinIndex = resolveSkinIndex(mob, female);
        // Passes healToFull as false, so the per-tick call can only clamp health and never refills
        // it.
        applyHealerCompatibility(mob, female, skinIndex, false);

        String combatMode = resolveCombatModeName(mob);
        // Passive mode always clears the target; Defensive mode keeps it only if it is a threat;
        // Aggressive mode or any other name keeps it.
        if (isPassiveCombatMode(combatMode)
                || (isDefensiveCombatMode(combatMode) && !isDefensiveThreat(mob, mob.getTarget()))) {
            mob.setTarget(null);
        }

        // Target clearing also runs on the client, but the effects below need a server level.
        if (!(mob.level() instanceof ServerLevel level)) {
            return;
        }

        spawnAmbientParticles(level, mob);
        playAmbientChime(level, mob);
        applyRegenerationAura(level, mob);
        tryThrowHealingPotion(level, mob);
    }

    public static boolean isHealerVillager(Mob mob) {
        return mob.getPersistentData().getBoolean(TAG_HEALER_VILLAGER);
    }

    public static boolean isExternalHealerVillager(Mob mob) {
        // True for tagged mobs of other classes, such as villagers from another mod converted into
        // healers.
        return isHealerVillager(mob) && !(mob instanceof MaleHealerEntity) && !(mob instanceof FemaleHealerEntity);
    }

    /**
     * Resolution order is the mod's own female classes, then its male classes, then the stored
     * healer flag, then the slimpatch_gender tag, and a mob with none of these counts as male.
     */
    public static boolean isFemale(Mob mob) {
        if (mob instanceof FemaleHealerEntity || mob instanceof FemaleVillagerEntity) {
            return true;
        }
        if (mob instanceof MaleHealerEntity || mob instanceof MaleVillagerEntity) {
            return false;
        }
        if (mob.getPersistentData().contains(TAG_HEALER_FEMALE)) {
            return mob.getPersistentData().getBoolean(TAG_HEALER_FEMALE);
        }
        return "female".equals(mob.getPersistentData().getString("slimpatch_gender"));
    }

    public static void applyHealerCompatibility(Mob mob, boolean female, int skinIndex, boolean healToFull) {
        ResourceLocation texture = getTexture(female, skinIndex);
        // A fresh potion stack is built on every call and used both as the saved template and as
        // the equipped copy.
        ItemStack healingPotion = PotionContents.createItemStack(Items.POTION, Potions.HEALING);

        mob.getPersistentData().putBoolean(TAG_HEALER_VILLAGER, true);
        mob.getPersistentData().putBoolean(TAG_HEALER_FEMALE, female);
        mob.getPersistentData().putInt("villagerpatrols_skin", skinIndex);
        mob.getPersistentData().putString(TAG_CUSTOM_SKIN_PATH, texture.toString());
        mob.getPersistentData().remove(TAG_SAVED_SKIN_INPUT);
        // Saves the potion with the mob's registry access so it can be serialized with its
        // components.
        mob.getPersistentData().put(TAG_PERSISTENT_OFF_HAND, healingPotion.copy().save(mob.registryAccess()));
        mob.getPersistentData().putBoolean(TAG_SLIMPATCH_SKIP_NATURAL_FAMILY_SPAWN, true);

        if (mob instanceof MaleVillagerEntity maleVillager) {
            maleVillager.setCustomSkinPath(texture.toString());
            maleVillager.setSavedSkinInput("");
        } else if (mob instanceof FemaleVillagerEntity femaleVillager) {
            femaleVillager.setCustomSkinPath(texture.toString());
            femaleVillager.setSavedSkinInput("");
        } else {
            trySetSkinData(mob, texture.toString());
        }

        mob.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        // The off-hand is replaced only when it differs in item, count or components, so the
        // per-tick call leaves an equal potion in place.
        if (!ItemStack.matches(mob.getOffhandItem(), healingPotion)) {
            mob.setItemSlot(EquipmentSlot.OFFHAND, healingPotion.copy());
        }
        // A zero drop chance means neither hand ever drops its item.
        mob.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        mob.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
        SlimPatchCompat.trySetPersistentMainHand(mob, ItemStack.EMPTY);
        ensureDefaultCombatMode(mob);

        // Sets max health through an optional reflective setter and also directly on the
        // attribute, if the mob has one.
        trySetBaseMaxHealth(mob, MAX_HEALTH);

        AttributeInstance maxHealth = mob.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            maxHealth.setBaseValue(MAX_HEALTH);
        }

        // Without healToFull, health is only clamped: for example, 40 health on a 36 max becomes
        // 36.
        if (healToFull) {
            mob.setHealth(mob.getMaxHealth());
        } else if (mob.getHealth() > mob.getMaxHealth()) {
            mob.setHealth(mob.getMaxHealth());
        }

        // Runs on a server for villagers that are not clerics or that have zero trade XP, so a
        // cleric with 0 XP gets this call on every tick.
        if (mob.level() instanceof ServerLevel serverLevel
                && mob instanceof Villager villager
                && (villager.getVillagerData().getProfession() != VillagerProfession.CLERIC
                || villager.getVillagerXp() == 0)) {
            EventVillagerProfessions.apply(serverLevel, mob, VillagerProfession.CLERIC);
        }
    }

    /**
     * The mod's own classes supply their index unchecked, while other mobs have theirs checked
     * against 1 to max; a missing tag reads as 0 and is rerolled and stored.
     */
    private static int resolveSkinIndex(Mob mob, boolean female) {
        if (mob instanceof MaleVillagerEntity maleVillager) {
            return maleVillager.getSkinIndex();
        }
        if (mob instanceof FemaleVillagerEntity femaleVillager) {
            return femaleVillager.getSkinIndex();
        }

        int max = female ? FEMALE_SKINS : MALE_SKINS;
        int index = mob.getPersistentData().getInt("villagerpatrols_skin");
        if (index < 1 || index > max) {
            index = mob.getRandom().nextInt(max) + 1;
            mob.getPersistentData().putInt("villagerpatrols_skin", index);
        }
        return index;
    }

    private static void trySetSkinData(Mob mob, String path) {
        try {
            // getMethod finds only public methods; if either method is missing, neither is called.
            Method setSavedSkinInputMethod = mob.getClass().getMethod("setSavedSkinInput", String.class);
            Method setCustomSkinPathMethod = mob.getClass().getMethod("setCustomSkinPath", String.class);
            setSavedSkinInputMethod.invoke(mob, "");
            setCustomSkinPathMethod.invoke(mob, path);
        } catch (ReflectiveOperationException ignored) {
            // Optional cross-mod hook. If another project exposes it, we use it.
        }
    }

    private static void trySetBaseMaxHealth(Mob mob, double baseMaxHealth) {
        try {
            Method setBaseMaxHealthMethod = mob.getClass().getMethod("setBaseMaxHealth", double.class);
            setBaseMaxHealthMethod.invoke(mob, baseMaxHealth);
        } catch (ReflectiveOperationException ignored) {
            // Optional SlimPatch hook.
        }
    }

    private static void trySetCombatMode(Mob mob, String modeName) {
        try {
            // Looks up the enum reflectively so there is no compile-time dependency on SlimPatch.
            Class<?> combatModeClass = Class.forName("com.renratec.slimpatch.entity.VillagerCombatMode");
            Object mode = java.lang.Enum.valueOf(combatModeClass.asSubclass(Enum.class), modeName);
            Method setCombatModeMethod = mob.getClass().getMethod("setCombatMode", combatModeClass);
            setCombatModeMethod.invoke(mob, mode);
        } catch (ReflectiveOperationException ignored) {
            // Optional SlimPatch hook.
        }
    }

    private static void ensureDefaultCombatMode(Mob mob) {
        // Sets the default only when no mode is stored, so a mode chosen later survives the
        // per-tick calls.
        if (mob.getPersistentData().contains(TAG_SLIMPATCH_COMBAT_MODE)) {
            return;
        }

        mob.getPersistentData().putString(TAG_SLIMPATCH_COMBAT_MODE, COMBAT_MODE_AGGRESSIVE);
        trySetCombatMode(mob, COMBAT_MODE_AGGRESSIVE);
    }

    private static String resolveCombatModeName(Mob mob) {
        try {
            // Prefers the mob's live mode, whose toString on an enum is the constant name;
            // otherwise it falls back to the stored tag and then to Aggressive.
            Method getCombatModeMethod = mob.getClass().getMethod("getCombatMode");
            Object mode = getCombatModeMethod.invoke(mob);
            if (mode != null) {
                return mode.toString();
            }
        } catch (ReflectiveOperationException ignored) {
            // Optional SlimPatch hook.
        }

        String persistentMode = mob.getPersistentData().getString(TAG_SLIMPATCH_COMBAT_MODE);
        return persistentMode.isEmpty() ? COMBAT_MODE_AGGRESSIVE : persistentMode;
    }

    private static boolean isPassiveCombatMode(String combatMode) {
        return COMBAT_MODE_PASSIVE.equals(combatMode);
    }

    private static boolean isDefensiveCombatMode(String combatMode) {
        return COMBAT_MODE_DEFENSIVE.equals(combatMode);
    }

    private static boolean isDefensiveThreat(Mob mob, Entity target) {
        // A target that is not a mob, or one that is dead or removed, counts as a threat only if
        // it last hurt this healer; a living mob also counts if it is targeting the healer.
        if (!(target instanceof Mob hostileMob) || !target.isAlive() || target.isRemoved()) {
            return mob.getLastHurtByMob() == target;
        }

        return mob.getLastHurtByMob() == target
                || hostileMob.getTarget() == mob;
    }

    private static void spawnAmbientParticles(ServerLevel level, Mob mob) {
        // Staggers by entity ID: a mob with ID 14 fires on ticks where tickCount % 6 is 2, so
        // nearby healers do not all emit on the same tick.
        if (mob.tickCount % PARTICLE_INTERVAL != mob.getId() % PARTICLE_INTERVAL) {
            return;
        }

        level.sendParticles(ParticleTypes.END_ROD,
                mob.getX(), mob.getY() + 1.0D, mob.getZ(),
                PARTICLE_COUNT, 0.25D, 0.35D, 0.25D, 0.005D);
    }

    private static void playAmbientChime(ServerLevel level, Mob mob) {
        long gameTime = level.getGameTime();
        long nextChimeTick = mob.getPersistentData().getLong(TAG_NEXT_CHIME_TICK);
        // The first call only schedules a chime and plays nothing.
        if (nextChimeTick == 0L) {
            mob.getPersistentData().putLong(TAG_NEXT_CHIME_TICK,
                    gameTime + randomBetween(mob, CHIME_MIN_INTERVAL, CHIME_MAX_INTERVAL));
            return;
        }

        if (gameTime < nextChimeTick) {
            return;
        }

        level.playSound(null, mob.getX(), mob.getY(), mob.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL,
                1.2F, 0.9F + mob.getRandom().nextFloat() * 0.2F);
        mob.getPersistentData().putLong(TAG_NEXT_CHIME_TICK,
                gameTime + randomBetween(mob, CHIME_MIN_INTERVAL, CHIME_MAX_INTERVAL));
    }

    private static void applyRegenerationAura(ServerLevel level, Mob mob) {
        // Uses the same ID stagger as the particles, every 40 ticks.
        if (mob.tickCount % REGEN_INTERVAL != mob.getId() % REGEN_INTERVAL) {
            return;
        }

        // Searches 8 blocks out horizontally and 4 vertically around the bounding box, skipping
        // dead, spectator and creative players.
        for (Player player : level.getEntitiesOfClass(Player.class,
                mob.getBoundingBox().inflate(REGEN_RADIUS, 4.0D, REGEN_RADIUS),
                HealerEntitySupport::isValidSupportTarget)) {
            // Amplifier 0 gives Regeneration I; the two true flags make it ambient with visible
            // particles, and the healer is recorded as its source.
            player.addEffect(new MobEffectInstance(
                    MobEffects.REGENERATION,
                    REGEN_DURATION,
                    REGEN_AMPLIFIER,
                    true,
                    true),
                    mob);
        }
    }

    private static void tryThrowHealingPotion(ServerLevel level, Mob mob) {
        long gameTime = level.getGameTime();
        if (gameTime < mob.getPersistentData().getLong(TAG_NEXT_SPLASH_HEAL_TICK)) {
            return;
        }

        Player target = findHealingTarget(level, mob);
        // The cooldown does not advance without a target, so the search repeats each tick until a
        // player qualifies.
        if (target == null) {
            return;
        }

        // Aims at a point 1.1 blocks below the target's eyes.
        Vec3Like delta = new Vec3Like(
                target.getX() - mob.getX(),
                target.getEyeY() - 1.1D - mob.getY(),
                target.getZ() - mob.getZ());
        double horizontalDistance = Math.sqrt(delta.x * delta.x + delta.z * delta.z);

        ThrownPotion thrownPotion = new ThrownPotion(level, mob);
        thrownPotion.setItem(PotionContents.createItemStack(Items.SPLASH_POTION, Potions.HEALING));
        thrownPotion.setXRot(thrownPotion.getXRot() + 20.0F);
        // Adds 0.2 lift per block of horizontal distance, so a target 10 blocks away gets +2 on
        // the vertical component; the speed is 0.75 and the inaccuracy 8.
        thrownPotion.shoot(delta.x, delta.y + horizontalDistance * 0.2D, delta.z, 0.75F, 8.0F);
        level.addFreshEntity(thrownPotion);

        level.playSound(null, mob.getX(), mob.getY(), mob.getZ(),
                SoundEvents.WITCH_THROW, SoundSource.NEUTRAL,
                0.6F, 1.0F + mob.getRandom().nextFloat() * 0.1F);
        // The cooldown starts only after a potion is actually thrown.
        mob.getPersistentData().putLong(TAG_NEXT_SPLASH_HEAL_TICK, gameTime + SPLASH_HEAL_COOLDOWN);
    }

    /**
     * Chooses the lowest health among qualifying players, breaking ties by squared distance; for
     * example, two players at 4 health, 9 and 4 blocks² away, resolve to the second.
     */
    private static Player findHealingTarget(ServerLevel level, Mob mob) {
        Player bestTarget = null;
        double bestDistance = Double.MAX_VALUE;
        float bestHealth = Float.MAX_VALUE;

        for (Player player : level.getEntitiesOfClass(Player.class,
                mob.getBoundingBox().inflate(SPLASH_HEAL_RADIUS, 4.0D, SPLASH_HEAL_RADIUS),
                HealerEntitySupport::isValidSupportTarget)) {
            // The threshold is inclusive, so exactly 6.0 health still qualifies.
            if (player.getHealth() > SPLASH_HEAL_THRESHOLD) {
                continue;
            }

            float health = player.getHealth();
            double distance = mob.distanceToSqr(player);
            if (bestTarget == null
                    || health < bestHealth
                    || (health == bestHealth && distance < bestDistance)) {
                bestTarget = player;
                bestHealth = health;
                bestDistance = distance;
            }
        }

        return bestTarget;
    }

    private static boolean isValidSupportTarget(Player player) {
        return player.isAlive() && !player.isSpectator() && !player.isCreative();
    }

    /**
     * Inclusive on both ends: 150 to 300 calls nextInt(151), and a range that is empty or reversed
     * returns the minimum.
     */
    private static int randomBetween(Mob mob, int minInclusive, int maxInclusive) {
        if (maxInclusive <= minInclusive) {
            return minInclusive;
        }

        return minInclusive + mob.getRandom().nextInt(maxInclusive - minInclusive + 1);
    }

    /**
     * Holds the aim offset from the healer to the target.
     */
    private record Vec3Like(double x, double y, double z) {
    }
}
