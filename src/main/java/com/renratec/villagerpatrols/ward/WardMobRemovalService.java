/*
 * Finds and discards mod-owned mobs near a point, together with tagged riders and mounts.
 * removeMobs picks root mobs by the entity registry namespace plus the six removable villager
 * subclasses, skipping protected ones, then walks passengers and vehicles to gather associates
 * into one ordered set before discarding anything. isProtected is applied at each step, so
 * players, named entities other than those six types, guard classes, leashed mobs, mobs following
 * or staying per SlimPatchCompat and ordinary villagers survive even when attached to a removed
 * mob.
 */
package com.renratec.villagerpatrols.ward;

import com.renratec.villagerpatrols.compat.SlimPatchCompat;
import com.renratec.villagerpatrols.entity.FantasyVillagerSupport;
import com.renratec.villagerpatrols.entity.FemaleHealerEntity;
import com.renratec.villagerpatrols.entity.FemaleVampireVillagerEntity;
import com.renratec.villagerpatrols.entity.FemaleWizardEntity;
import com.renratec.villagerpatrols.entity.HealerEntitySupport;
import com.renratec.villagerpatrols.entity.MaleHealerEntity;
import com.renratec.villagerpatrols.entity.MaleVampireVillagerEntity;
import com.renratec.villagerpatrols.entity.MaleVillagerEntity;
import com.renratec.villagerpatrols.entity.MaleWizardEntity;
import com.renratec.villagerpatrols.entity.VampireEntitySupport;
import com.renratec.villagerpatrols.entity.VillageGuardEntity;
import com.renratec.villagerpatrols.entity.VillageGuardLeaderEntity;
import com.renratec.villagerpatrols.entity.WizardEntitySupport;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public final class WardMobRemovalService {
    private static final String TAG_EVENT_ENTITY = "villagerpatrols_event_entity";
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";

    private WardMobRemovalService() {
    }

    public static int removeMobs(ServerLevel level, BlockPos center, int radius) {
        // new AABB(center) spans the single block, and inflating by radius on every side gives a
        // cube 2 * radius + 1 blocks wide, not a sphere: radius 16 covers 33 blocks per axis.
        AABB area = new AABB(center).inflate(radius, radius, radius);
        // All targets are gathered before any discard; the LinkedHashSet keeps discovery order and
        // holds each entity once when roots share a vehicle or ride each other.
        Set<Entity> toRemove = new LinkedHashSet<>();
        List<Mob> roots = level.getEntitiesOfClass(Mob.class, area, WardMobRemovalService::shouldRemoveRootMob);

        for (Mob mob : roots) {
            collectEntityAndAssociates(mob, toRemove);
        }

        int removed = 0;

        for (Entity entity : toRemove) {
            // An entity may have been removed since it was gathered; such an entity is skipped and
            // not counted.
            if (!entity.isRemoved()) {
                entity.discard();
                removed++;
            }
        }

        return removed;
    }

    private static boolean shouldRemoveRootMob(Mob mob) {
        return isDirectVillagerPatrolsMob(mob) && !isProtected(mob);
    }

    private static void collectEntityAndAssociates(Entity entity, Set<Entity> toRemove) {
        // A false from add means the entity was already visited, which ends recursion through
        // rider and vehicle loops and repeated paths.
        if (entity == null || entity.isRemoved() || !toRemove.add(entity)) {
            return;
        }

        for (Entity passenger : entity.getPassengers()) {
            if (shouldRemoveAssociated(passenger, entity)) {
                collectEntityAndAssociates(passenger, toRemove);
            }
        }

        Entity vehicle = entity.getVehicle();

        if (shouldRemoveAssociated(vehicle, entity)) {
            collectEntityAndAssociates(vehicle, toRemove);
        }
    }

    private static boolean shouldRemoveAssociated(Entity candidate, Entity source) {
        // A tagged candidate is followed from any source; an untagged horse, camel or ravager only
        // when the source itself carries the mod tags, so an untagged root does not pull its
        // untagged mount.
        if (candidate == null || candidate.isRemoved() || isProtected(candidate)) {
            return false;
        }

        if (hasVillagerPatrolsTags(candidate)) {
            return true;
        }

        return (candidate instanceof AbstractHorse || candidate instanceof Camel || candidate instanceof Ravager)
                && hasVillagerPatrolsTags(source);
    }

    /**
     * Players and named entities are never removed, even as mounts, except the six removable
     * villager types, which all get a name on spawn. The associates of a protected entity are not
     * followed from it.
     */
    private static boolean isProtected(Entity entity) {
        // && binds before ||, so this reads: any player, or a named entity that is not one of the
        // six removable villager types.
        if (entity instanceof Player || entity.hasCustomName() && !isRemovableVillagerPatrolsVillager(entity)) {
            return true;
        }

        if (!(entity instanceof Mob mob)) {
            return false;
        }

        if (mob instanceof VillageGuardEntity
                || mob instanceof VillageGuardLeaderEntity
                || mob.isLeashed()
                || SlimPatchCompat.isFollowingOrStaying(mob)
                || FantasyVillagerSupport.isFantasyVillager(mob)
                || WizardEntitySupport.isExternalWizardVillager(mob)
                || HealerEntitySupport.isExternalHealerVillager(mob)
                || VampireEntitySupport.isExternalVampireVillager(mob)) {
            return true;
        }

        // A vanilla villager or a MaleVillagerEntity is protected unless it is one of the six
        // removable types, whether or not it has a name.
        return (mob instanceof MaleVillagerEntity || mob instanceof Villager)
                && !(mob instanceof MaleWizardEntity
                || mob instanceof FemaleWizardEntity
                || mob instanceof MaleHealerEntity
                || mob instanceof FemaleHealerEntity
                || mob instanceof MaleVampireVillagerEntity
                || mob instanceof FemaleVampireVillagerEntity);
    }

    private static boolean isDirectVillagerPatrolsMob(Entity entity) {
        // The namespace test covers each entity type registered under villagerpatrols, but one
        // extending Villager counts only when it is one of the six removable classes.
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return (key != null && "villagerpatrols".equals(key.getNamespace())
                && !(entity instanceof Villager))
                || isRemovableVillagerPatrolsVillager(entity);
    }

    private static boolean isRemovableVillagerPatrolsVillager(Entity entity) {
        return entity instanceof MaleWizardEntity
                || entity instanceof FemaleWizardEntity
                || entity instanceof MaleHealerEntity
                || entity instanceof FemaleHealerEntity
                || entity instanceof MaleVampireVillagerEntity
                || entity instanceof FemaleVampireVillagerEntity;
    }

    private static boolean hasVillagerPatrolsTags(Entity entity) {
        // The event flag must be stored as true, while the group id and type count by mere
        // presence, whatever their value.
        return entity.getPersistentData().getBoolean(TAG_EVENT_ENTITY)
                || entity.getPersistentData().contains(TAG_GROUP_ID)
                || entity.getPersistentData().contains(TAG_GROUP_TYPE);
    }
}
