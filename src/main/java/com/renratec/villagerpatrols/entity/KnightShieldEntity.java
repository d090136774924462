/*
 * The shield-bearing patrol knight, which KnightEntity's patrol spawns in the "shield" role. It
 * reuses the sword knight's attributes, the "knight" texture folder, the friendly main-hand item
 * and the 0.10 female chance. It turns the shield on, uses the "knight_shield" sound folder and
 * gives 9 experience instead of 8. It has no finalizeSpawn override, so it never starts a patrol
 * of its own.
 */
package com.renratec.villagerpatrols.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class KnightShieldEntity extends AbstractKnightEntity {
    public KnightShieldEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 9;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createSwordKnightAttributes();
    }

    @Override
    protected String getTextureFolder() {
        return "knight";
    }

    @Override
    protected String getSoundFolder() {
        return "knight_shield";
    }

    @Override
    protected boolean usesShield() {
        return true;
    }

    @Override
    protected boolean isFriendlyKnight() {
        return true;
    }

    @Override
    protected boolean useBiasedGenderRoll() {
        return true;
    }

    @Override
    protected float getBiasedFemaleChance() {
        return 0.10F;
    }

    @Override
    protected ItemStack createDefaultMainHandItemStack() {
        return createFriendlyKnightMainHandItemStack();
    }
}
