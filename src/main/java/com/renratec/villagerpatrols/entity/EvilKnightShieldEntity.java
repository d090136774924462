/*
 * Defines the shield-bearing evil knight. It has the same sword attributes, texture folder and
 * main-hand stack as the plain evil knight, but its own sound folder, a shield and a higher
 * experience reward. It does not override finalizeSpawn, so it adds no patrol logic of its own.
 */
package com.renratec.villagerpatrols.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class EvilKnightShieldEntity extends AbstractKnightEntity {
    public EvilKnightShieldEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 9;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createSwordKnightAttributes();
    }

    @Override
    protected String getTextureFolder() {
        return "evil_knight";
    }

    @Override
    protected String getSoundFolder() {
        return "evil_knight_shield";
    }

    @Override
    protected boolean usesShield() {
        return true;
    }

    @Override
    protected boolean isFriendlyKnight() {
        return false;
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
    protected net.minecraft.world.item.ItemStack createDefaultMainHandItemStack() {
        return createEvilKnightMainHandItemStack();
    }
}
