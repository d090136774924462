package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.ModItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Friendly knight leader with the leader sword and no shield. It joins knight patrols and
 * skirmishes as the leader but never starts a patrol of its own.
 */
public class KnightLeaderEntity extends AbstractKnightEntity {
    public KnightLeaderEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 10;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createLeaderAttributes();
    }

    @Override
    protected String getTextureFolder() {
        return "knight_leader";
    }

    @Override
    protected boolean usesShield() {
        return false;
    }

    @Override
    protected boolean isFriendlyKnight() {
        return true;
    }

    @Override
    protected Item getDefaultMainHandItem() {
        return ModItems.KNIGHT_LEADER_SWORD.get();
    }
}
