package com.renratec.villagerpatrols.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.level.Level;

/**
 * Mounted variant of the human pillager that keeps itself on a linked ravager.
 */
public class HumanRavagerRiderEntity extends HumanPillagerEntity {
    private static final String TAG_MOUNT_CREATED = "villagerpatrols_ravager_rider_mount_created";
    private static final String TAG_RAVAGER_UUID = "villagerpatrols_ravager_rider_ravager_uuid";
    private static final String TAG_RIDER_UUID = "villagerpatrols_ravager_rider_rider_uuid";

    public HumanRavagerRiderEntity(EntityType<? extends Pillager> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return HumanPillagerEntity.createAttributes();
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        this.ensureMountedRavager();
    }

    public void setupExternalMount(Ravager ravager) {
        // Records the link in both directions and marks the mount as created, so
        // ensureMountedRavager remounts this ravager rather than spawning another.
        this.getPersistentData().putBoolean(TAG_MOUNT_CREATED, true);
        this.getPersistentData().putUUID(TAG_RAVAGER_UUID, ravager.getUUID());
        ravager.getPersistentData().putUUID(TAG_RIDER_UUID, this.getUUID());
    }

    // Remounts the linked ravager, or spawns one once if none was ever created.
    private void ensureMountedRavager() {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (this.isPassenger()) {
            this.getPersistentData().putBoolean(TAG_MOUNT_CREATED, true);
            return;
        }
        // A dead or missing linked ravager is never replaced.
        if (this.getPersistentData().hasUUID(TAG_RAVAGER_UUID)) {
            Entity existing = serverLevel.getEntity(this.getPersistentData().getUUID(TAG_RAVAGER_UUID));
            if (existing instanceof Ravager ravager && ravager.isAlive()) {
                this.startRiding(ravager, true);
            }
            return;
        }
        if (this.getPersistentData().getBoolean(TAG_MOUNT_CREATED)) {
            return;
        }

        Ravager ravager = EntityType.RAVAGER.create(serverLevel);
        if (ravager == null) {
            return;
        }
        ravager.moveTo(this.getX(), this.getY(), this.getZ(), this.getYRot(), this.getXRot());
        ravager.finalizeSpawn(serverLevel, serverLevel.getCurrentDifficultyAt(this.blockPosition()),
                MobSpawnType.MOB_SUMMONED, null);
        ravager.setPersistenceRequired();
        // Added first, so a failed add records nothing and is retried on a later tick.
        if (!serverLevel.addFreshEntity(ravager)) {
            return;
        }
        this.setupExternalMount(ravager);
        this.startRiding(ravager, true);
    }
}
