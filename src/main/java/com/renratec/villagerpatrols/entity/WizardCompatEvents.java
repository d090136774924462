/*
 * Hooks Forge game events so that mobs accepted by WizardEntitySupport, HealerEntitySupport and
 * VampireEntitySupport get their per-tick behaviour, hurt, death and interaction sounds, and so
 * that villager voice sounds they would make are replaced. The tick, hurt, death and interaction
 * handlers test each mob with the support classes' isExternal checks and forward the mob to them.
 * The two sound handlers cancel matching villager sounds and, for reaction sounds, play a wizard
 * or vampire replacement from ModEntitySounds. In both sound handlers the vampire check runs first
 * and returns, so a mob that passes both checks is voiced as a vampire.
 */
package com.renratec.villagerpatrols.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villagerpatrols", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WizardCompatEvents {
    private WizardCompatEvents() {
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs once per level per tick: the END filter drops the START call, and the client-side
        // and ServerLevel checks keep the role ticks on the server.
        if (event.phase != TickEvent.Phase.END || event.side.isClient() || !(event.level instanceof ServerLevel serverLevel)) {
            return;
        }

        // The three role checks are separate ifs, so a mob that several support classes accept is
        // ticked by each of them; breath clouds are recognised by a boolean persistent-data tag,
        // not by their type.
        for (Entity entity : serverLevel.m_8583_()) {
            if (entity instanceof Mob mob && WizardEntitySupport.isExternalWizardVillager(mob)) {
                WizardEntitySupport.tickWizardVillager(mob);
            }
            if (entity instanceof Mob mob && HealerEntitySupport.isExternalHealerVillager(mob)) {
                HealerEntitySupport.tickHealerVillager(mob);
            }
            if (entity instanceof Mob mob && VampireEntitySupport.isExternalVampireVillager(mob)) {
                VampireEntitySupport.tickVampireVillager(mob);
            }
            if (entity instanceof AreaEffectCloud cloud && cloud.getPersistentData().m_128471_("villagerpatrols_wizard_breath_cloud")) {
                WizardEntitySupport.tickWizardBreathCloud(cloud);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Zero or negative damage produces no sound and no fire adjustment.
        if (event.getAmount() <= 0.0F || !(event.getEntity() instanceof Mob mob)) {
            return;
        }
        // Returns for levels with f_46443_ set; the death and interaction handlers use the same
        // guard.
        if (mob.m_9236_().f_46443_) {
            return;
        }

        if (WizardEntitySupport.isExternalWizardVillager(mob) && mob.m_6084_()) {
            WizardEntitySupport.playHurt(mob);
        }
        if (VampireEntitySupport.isExternalVampireVillager(mob) && mob.m_6084_()) {
            // The amount is replaced with applyFireWeakness's result before the hurt sound plays,
            // so the damage dealt and any later listeners see the adjusted value; wizards keep the
            // original amount.
            event.setAmount(VampireEntitySupport.applyFireWeakness(event.getSource(), event.getAmount()));
            VampireEntitySupport.playHurt(mob);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }
        if (mob.m_9236_().f_46443_) {
            return;
        }
        // Both checks run, so a mob that matches both roles plays both death sounds.
        if (WizardEntitySupport.isExternalWizardVillager(mob)) {
            WizardEntitySupport.playDeath(mob);
        }
        if (VampireEntitySupport.isExternalVampireVillager(mob)) {
            VampireEntitySupport.playDeath(mob);
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Forge fires this interaction once per hand, so keeping only MAIN_HAND stops the sound
        // from playing twice for one click.
        if (event.getLevel().f_46443_ || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (event.getTarget() instanceof Mob mob && WizardEntitySupport.isExternalWizardVillager(mob)) {
            WizardEntitySupport.playInteract(mob);
        }
        if (event.getTarget() instanceof Mob mob && VampireEntitySupport.isExternalVampireVillager(mob)) {
            VampireEntitySupport.playInteract(mob);
        }
    }

    @SubscribeEvent
    public static void onPlayLevelSoundAtEntity(PlayLevelSoundEvent.AtEntity event) {
        if (!(event.getEntity() instanceof Mob mob) || event.getSound() == null) {
            return;
        }

        // The sound's registry key decides the match; a sound with no key is left alone.
        ResourceLocation soundKey = BuiltInRegistries.f_256894_.m_7981_(event.getSound().m_203334_());
        if (soundKey == null) {
            return;
        }

        String namespace = soundKey.m_135827_();
        String path = soundKey.m_135815_();
        // Matches only the listed slimpatch villager voice paths and four vanilla villager paths;
        // sounds from any other namespace never match.
        boolean isVamp = ("slimpatch".equals(namespace) && isSlimPatchVillagerSound(path))
                || ("minecraft".equals(namespace) && isVanillaVillagerSound(path));
        if (isVamp && isVampireCandidate(mob)) {
            // Every matched path is muted, but only slimpatch reaction paths get a replacement, so
            // vanilla villager sounds and slimpatch click, hurt and death sounds are simply
            // silenced; the replacement plays at the mob's position, in the original source, at
            // volume and pitch 1.
            event.setCanceled(true);
            if (!mob.m_9236_().f_46443_ && "slimpatch".equals(namespace) && isReactionSound(path)) {
                SoundEvent replacement = reactionToVampireSound(path);
                mob.m_9236_().m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), replacement, event.getSource(), 1.0F, 1.0F);
            }
            // Returning here means a mob that is both a vampire and a wizard candidate never
            // reaches the wizard branch.
            return;
        }

        if (!isWizardCandidate(mob)) {
            return;
        }

        // Same test as isVamp, so a mob that failed only the vampire-candidate check arrives here
        // with the same result.
        boolean isWiz = ("slimpatch".equals(namespace) && isSlimPatchVillagerSound(path))
                || ("minecraft".equals(namespace) && isVanillaVillagerSound(path));
        if (isWiz) {
            event.setCanceled(true);
            if (!mob.m_9236_().f_46443_ && "slimpatch".equals(namespace) && isReactionSound(path)) {
                SoundEvent replacement = reactionToWizardSound(path);
                mob.m_9236_().m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), replacement, event.getSource(), 1.0F, 1.0F);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayLevelSoundAtPosition(PlayLevelSoundEvent.AtPosition event) {
        if (event.getSound() == null) {
            return;
        }

        ResourceLocation soundKey = BuiltInRegistries.f_256894_.m_7981_(event.getSound().m_203334_());
        if (soundKey == null) {
            return;
        }

        String namespace = soundKey.m_135827_();
        String path = soundKey.m_135815_();
        // A positioned sound carries no entity, so the emitter is found by searching for a
        // matching mob near the sound's position.
        if (!"slimpatch".equals(namespace) && !"minecraft".equals(namespace)) {
            return;
        }

        boolean isVample = ("slimpatch".equals(namespace) && isSlimPatchVillagerSound(path))
                || ("minecraft".equals(namespace) && isVanillaVillagerSound(path));
        if (!isVample) {
            return;
        }

        // The box starts as a point and grows by 1 in each axis, giving a 2-block cube centred on
        // the sound, filtered by isVampireCandidate; findFirst keeps whichever candidate the level
        // lists first.
        Mob vampireMob = event.getLevel().m_6443_(
                Mob.class,
                new AABB(event.getPosition(), event.getPosition()).m_82377_(1.0D, 1.0D, 1.0D),
                WizardCompatEvents::isVampireCandidate
        ).stream().findFirst().orElse(null);
        if (vampireMob != null) {
            event.setCanceled(true);
            if (!event.getLevel().m_5776_() && "slimpatch".equals(namespace) && isReactionSound(path)) {
                SoundEvent replacement = reactionToVampireSound(path);
                event.getLevel().m_6263_(
                        null,
                        event.getPosition().f_82479_,
                        event.getPosition().f_82480_,
                        event.getPosition().f_82481_,
                        replacement,
                        event.getSource(),
                        1.0F,
                        1.0F
                );
            }
            return;
        }

        // Reached only when no vampire candidate is inside the box, which keeps the entity
        // handler's vampire-first order.
        Mob wizardMob = event.getLevel().m_6443_(
                Mob.class,
                new AABB(event.getPosition(), event.getPosition()).m_82377_(1.0D, 1.0D, 1.0D),
                WizardCompatEvents::isWizardCandidate
        ).stream().findFirst().orElse(null);
        if (wizardMob == null) {
            return;
        }

        event.setCanceled(true);
        if (!event.getLevel().m_5776_() && "slimpatch".equals(namespace) && isReactionSound(path)) {
            SoundEvent replacement = reactionToWizardSound(path);
            event.getLevel().m_6263_(
                    null,
                    event.getPosition().f_82479_,
                    event.getPosition().f_82480_,
                    event.getPosition().f_82481_,
                    replacement,
                    event.getSource(),
                    1.0F,
                    1.0F
            );
        }
    }

    /**
     * A mob that isExternalWizardVillager accepts always qualifies; when the mob's level has
     * f_46443_ set, a mob that only isVisualExternalWizardVillager accepts also qualifies.
     */
    private static boolean isWizardCandidate(Mob mob) {
        if (WizardEntitySupport.isExternalWizardVillager(mob)) {
            return true;
        }
        return mob.m_9236_().f_46443_ && WizardEntitySupport.isVisualExternalWizardVillager(mob);
    }

    /**
     * Same two-step rule as isWizardCandidate, using the vampire checks.
     */
    private static boolean isVampireCandidate(Mob mob) {
        if (VampireEntitySupport.isExternalVampireVillager(mob)) {
            return true;
        }
        return mob.m_9236_().f_46443_ && VampireEntitySupport.isVisualExternalVampireVillager(mob);
    }

    /**
     * Uses exact path matches only, so a path with an extra prefix or suffix is not treated as a
     * villager voice.
     */
    private static boolean isSlimPatchVillagerSound(String path) {
        return switch (path) {
            case "male_click", "female_click", "male_hurt", "female_hurt", "male_death", "female_death",
                    "villager.male.reaction.positive", "villager.female.reaction.positive",
                    "villager.male.reaction.negative", "villager.female.reaction.negative" -> true;
            default -> false;
        };
    }

    private static boolean isVanillaVillagerSound(String path) {
        return "entity.villager.ambient".equals(path)
                || "entity.villager.hurt".equals(path)
                || "entity.villager.death".equals(path)
                || "entity.villager.trade".equals(path);
    }

    /**
     * A substring test: "villager.male.reaction.positive" and "villager.female.reaction.negative"
     * both count, while click, hurt and death paths do not.
     */
    private static boolean isReactionSound(String path) {
        return path.contains("positive") || path.contains("negative");
    }

    private static SoundEvent reactionToWizardSound(String path) {
        // "female" is tested because "male" is a substring of it; for example,
        // "villager.female.reaction.positive" gives positive("wizard", true), and
        // "villager.male.reaction.negative" gives negative("wizard", false).
        boolean female = path.contains("female");
        if (path.contains("positive")) {
            return ModEntitySounds.positive("wizard", female);
        }
        return ModEntitySounds.negative("wizard", female);
    }

    private static SoundEvent reactionToVampireSound(String path) {
        // Same mapping as reactionToWizardSound, with the "vampire" key.
        boolean female = path.contains("female");
        if (path.contains("positive")) {
            return ModEntitySounds.positive("vampire", female);
        }
        return ModEntitySounds.negative("vampire", female);
    }
}
