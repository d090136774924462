/*
 * A male villager variant that gets its healer behaviour from HealerEntitySupport. The helper is
 * applied at construction, after spawn setup and after loading, and it is ticked after the
 * parent's server AI step. The entity rolls its own skin once from a pool of 12, guarded by its
 * own initialized flag, and resolves its texture through the same helper.
 */
package com.renratec.villagerpatrols.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class MaleHealerEntity extends MaleVillagerEntity {
    private static final String TAG_HEALER_INITIALIZED = "villagerpatrols_healer_initialized";

    public MaleHealerEntity(EntityType<? extends Villager> entityType, Level level) {
        super(entityType, level);
        // Called with a final argument of false here and after loading, and with true only in
        // finalizeSpawn.
        HealerEntitySupport.applyHealerCompatibility(this, false, getSkinIndex(), false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Adds a max health of 36 on top of the parent's attribute builder.
        return MaleVillagerEntity.createAttributes().add(Attributes.MAX_HEALTH, 36.0D);
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                        @Nullable SpawnGroupData groupData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, groupData);
        CompoundTag tag = getPersistentData();
        // This flag is separate from the parent's, so the roll of 1 to 12 via nextInt(12)+1 runs
        // once even when the parent has already chosen a skin.
        if (!tag.getBoolean(TAG_HEALER_INITIALIZED)) {
            setSkinIndex(getRandom().nextInt(12) + 1);
            tag.putBoolean(TAG_HEALER_INITIALIZED, true);
        }
        HealerEntitySupport.applyHealerCompatibility(this, false, getSkinIndex(), true);
        setCustomNameVisible(false);
        return data;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The healer tick runs after the parent's AI step, unlike the retargeting calls in the
        // combat entities, which run before it.
        HealerEntitySupport.tickHealerVillager(this);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        HealerEntitySupport.applyHealerCompatibility(this, false, getSkinIndex(), false);
    }

    @Override
    public ResourceLocation getSkinTexture() {
        return HealerEntitySupport.getTexture(false, getSkinIndex());
    }
}
