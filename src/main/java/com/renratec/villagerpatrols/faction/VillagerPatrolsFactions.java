/*
 * Decides which side an entity is on using static checks: instanceof tests for this mod's own
 * types, support-class checks for converted mobs, a registry key for one external villager type,
 * and an exact class name for another. shouldPreventFriendlyTargeting builds on the other
 * predicates to decide whether an attack on a friendly should be blocked. Because
 * isFriendlyProtector includes every friendly, friendlies are also kept from targeting each other.
 */
package com.renratec.villagerpatrols.faction;

import com.renratec.villagerpatrols.entity.BanditEntity;
import com.renratec.villagerpatrols.entity.DwarfEntity;
import com.renratec.villagerpatrols.entity.ElfEntity;
import com.renratec.villagerpatrols.entity.EvilKnightEntity;
import com.renratec.villagerpatrols.entity.EvilKnightLeaderEntity;
import com.renratec.villagerpatrols.entity.EvilKnightShieldEntity;
import com.renratec.villagerpatrols.entity.EvilWizardEntity;
import com.renratec.villagerpatrols.entity.FantasyVillagerSupport;
import com.renratec.villagerpatrols.entity.FemaleHealerEntity;
import com.renratec.villagerpatrols.entity.FemaleVampireVillagerEntity;
import com.renratec.villagerpatrols.entity.FemaleWizardEntity;
import com.renratec.villagerpatrols.entity.HealerEntitySupport;
import com.renratec.villagerpatrols.entity.HumanArcherEntity;
import com.renratec.villagerpatrols.entity.HumanEvokerEntity;
import com.renratec.villagerpatrols.entity.HumanHorsemanEntity;
import com.renratec.villagerpatrols.entity.HumanPillagerEntity;
import com.renratec.villagerpatrols.entity.HumanRavagerRiderEntity;
import com.renratec.villagerpatrols.entity.HumanSwordsmanEntity;
import com.renratec.villagerpatrols.entity.HumanVindicatorEntity;
import com.renratec.villagerpatrols.entity.HumanWitchEntity;
import com.renratec.villagerpatrols.entity.KnightEntity;
import com.renratec.villagerpatrols.entity.KnightLeaderEntity;
import com.renratec.villagerpatrols.entity.KnightShieldEntity;
import com.renratec.villagerpatrols.entity.MaleHealerEntity;
import com.renratec.villagerpatrols.entity.MaleVampireVillagerEntity;
import com.renratec.villagerpatrols.entity.MaleWizardEntity;
import com.renratec.villagerpatrols.entity.OrcEntity;
import com.renratec.villagerpatrols.entity.ShadowEntity;
import com.renratec.villagerpatrols.entity.ShadowRiderSpawnEntity;
import com.renratec.villagerpatrols.entity.VampireEntity;
import com.renratec.villagerpatrols.entity.VampireEntitySupport;
import com.renratec.villagerpatrols.entity.VillageGuardEntity;
import com.renratec.villagerpatrols.entity.VillageGuardLeaderEntity;
import com.renratec.villagerpatrols.entity.WizardEntitySupport;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

/**
 * Faction identity rules for VillagerPatrols and supported external entities. These checks only
 * answer questions about the entity itself.
 */
public final class VillagerPatrolsFactions {
    /**
     * Registry namespace and paths that identify the external SlimPatch male and female villagers.
     */
    private static final String SLIMPATCH_NAMESPACE = "slimpatch";
    private static final String MALE_VILLAGER_PATH = "male_villager";
    private static final String FEMALE_VILLAGER_PATH = "female_villager";
    /**
     * Matched as a string, so the external class is never referenced directly.
     */
    private static final String GUARD_VILLAGERS_GUARD_CLASS = "tallestegg.guardvillagers.common.entities.Guard";

    /**
     * The private constructor leaves only the static methods for callers to use.
     */
    private VillagerPatrolsFactions() {
    }

    /** VillagerPatrols friendly entities, including converted mobs. */
    public static boolean isVillagerPatrolsFriendly(Entity entity) {
        // instanceof also accepts subclasses, and mobs of other types still count if the
        // converted-friendly check accepts them.
        return entity instanceof KnightEntity
                || entity instanceof KnightShieldEntity
                || entity instanceof KnightLeaderEntity
                || entity instanceof VillageGuardEntity
                || entity instanceof VillageGuardLeaderEntity
                || entity instanceof ElfEntity
                || entity instanceof DwarfEntity
                || entity instanceof MaleWizardEntity
                || entity instanceof FemaleWizardEntity
                || entity instanceof MaleHealerEntity
                || entity instanceof FemaleHealerEntity
                || entity instanceof MaleVampireVillagerEntity
                || entity instanceof FemaleVampireVillagerEntity
                || isVillagerPatrolsConvertedFriendly(entity);
    }

    /** VillagerPatrols-owned evil factions. External SlimPatch villagers are not included. */
    public static boolean isVillagerPatrolsHostile(Entity entity) {
        // Each test is a plain instanceof, so subclasses of these types are also treated as
        // hostile.
        return entity instanceof EvilKnightEntity
                || entity instanceof EvilKnightShieldEntity
                || entity instanceof EvilKnightLeaderEntity
                || entity instanceof HumanPillagerEntity
                || entity instanceof HumanVindicatorEntity
                || entity instanceof HumanEvokerEntity
                || entity instanceof HumanWitchEntity
                || entity instanceof HumanSwordsmanEntity
                || entity instanceof HumanArcherEntity
                || entity instanceof HumanHorsemanEntity
                || entity instanceof HumanRavagerRiderEntity
                || entity instanceof OrcEntity
                || entity instanceof BanditEntity
                || entity instanceof ShadowEntity
                || entity instanceof ShadowRiderSpawnEntity
                || entity instanceof EvilWizardEntity
                || entity instanceof VampireEntity;
    }

    /**
     * Compatible mobs converted into VillagerPatrols controlled units.
     */
    public static boolean isVillagerPatrolsConvertedFriendly(Entity entity) {
        // Only Mob instances can pass any of the four support checks.
        if (entity instanceof Mob mob) {
            return FantasyVillagerSupport.isFantasyVillager(mob)
                    || WizardEntitySupport.isWizardVillager(mob)
                    || HealerEntitySupport.isHealerVillager(mob)
                    || VampireEntitySupport.isVampireVillager(mob);
        }

        // Non-mob entities, such as players or items, are never converted friendlies.
        return false;
    }

    /**
     * Non-player allies that protect villagers, including iron golems and supported external mobs.
     * Guard Villagers gets an exact class-name bridge below.
     */
    public static boolean isFriendlyProtector(Entity entity) {
        // Players are ruled out before any other test, so they are never treated as protectors.
        if (entity instanceof Player) {
            return false;
        }

        // The cheap instanceof test runs first, and the class-name comparison runs last.
        return entity instanceof IronGolem
                || isVillagerPatrolsFriendly(entity)
                || isSlimPatchVillager(entity)
                || isGuardVillagersGuard(entity);
    }

    /**
     * True when a non-player friendly protector that is not a VillagerPatrols hostile would target
     * a VillagerPatrols friendly.
     */
    public static boolean shouldPreventFriendlyTargeting(LivingEntity attacker, LivingEntity target) {
        // Null arguments and player attackers are never blocked.
        if (attacker == null || target == null || attacker instanceof Player) {
            return false;
        }

        // Only attacks on friendlies are candidates for blocking.
        if (!isVillagerPatrolsFriendly(target)) {
            return false;
        }

        // The hostile test runs before the protector test, so an entity that matches both lists is
        // treated as hostile and its targeting is allowed.
        if (isVillagerPatrolsHostile(attacker)) {
            return false;
        }

        // An iron golem targeting a KnightEntity gives true, as does one KnightEntity targeting
        // another, while a zombie matches none of the protector checks and gives false.
        return isFriendlyProtector(attacker);
    }

    private static boolean isSlimPatchVillager(Entity entity) {
        // Only Villager instances are checked, so another mob type registered under the same
        // namespace is rejected.
        if (!(entity instanceof Villager)) {
            return false;
        }

        // A null key and any namespace other than slimpatch both reject the entity.
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        if (key == null || !SLIMPATCH_NAMESPACE.equals(key.getNamespace())) {
            return false;
        }

        String path = key.getPath();
        // Only the two exact paths match, so other slimpatch villager types are not protectors.
        return MALE_VILLAGER_PATH.equals(path) || FEMALE_VILLAGER_PATH.equals(path);
    }

    private static boolean isGuardVillagersGuard(Entity entity) {
        // Exact name equality means subclasses of the Guard class do not match.
        return entity != null
                && GUARD_VILLAGERS_GUARD_CLASS.equals(entity.getClass().getName());
    }
}
