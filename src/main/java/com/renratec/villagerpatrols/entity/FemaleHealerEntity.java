/*
 * A female villager with healer behaviour added on top of FemaleVillagerEntity.
 * HealerEntitySupport.applyHealerCompatibility runs in the constructor, after loading saved data
 * and at spawn; only the spawn call passes true as the last argument. A persistent flag keeps the
 * random skin chosen at the first finalizeSpawn, so later spawn calls keep the same skin. Each
 * server AI step also ticks the healer logic, and the texture comes from HealerEntitySupport by
 * skin index.
 */
package com.renratec.villagerpatrols.entity;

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

public class FemaleHealerEntity extends FemaleVillagerEntity {

    private static final String TAG_HEALER_INITIALIZED =
            "villagerpatrols_healer_initialized";

    public FemaleHealerEntity(
            EntityType<? extends Villager> type,
            Level level
    ) {
        super(type, level);

        // The constructor runs before any saved data is loaded, so readAdditionalSaveData applies
        // this again with the loaded skin index.
        HealerEntitySupport.applyHealerCompatibility(this, true, getSkinIndex(), false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Takes the parent's attributes and sets max health to 36.
        return FemaleVillagerEntity.createAttributes()
                .add(Attributes.MAX_HEALTH, 36.0);
    }

    @Override
    public SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            MobSpawnType spawnType,
            SpawnGroupData spawnGroupData
    ) {
        SpawnGroupData data = super.finalizeSpawn(
                level,
                difficulty,
                spawnType,
                spawnGroupData
        );

        CompoundTag tag = getPersistentData();

        // Chosen only once per entity: nextInt(12) gives 0..11, so the skin index falls in 1..12.
        if (!tag.getBoolean(TAG_HEALER_INITIALIZED)) {
            setSkinIndex(1 + this.getRandom().nextInt(12));
            tag.putBoolean(TAG_HEALER_INITIALIZED, true);
        }

        // Runs on every finalizeSpawn, and the name stays hidden even if one was set.
        HealerEntitySupport.applyHealerCompatibility(this, true, getSkinIndex(), true);
        setCustomNameVisible(false);

        return data;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        HealerEntitySupport.tickHealerVillager(this);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        HealerEntitySupport.applyHealerCompatibility(this, true, getSkinIndex(), false);
    }

    @Override
    public ResourceLocation getSkinTexture() {
        return HealerEntitySupport.getTexture(true, getSkinIndex());
    }

}
