package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.ModItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Evil knight leader with the evil leader sword and no shield. It leads evil knight patrols,
 * skirmish sides and the prisoner escort, but never starts a patrol of its own.
 */
public class EvilKnightLeaderEntity extends AbstractKnightEntity {
    public EvilKnightLeaderEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 10;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createLeaderAttributes();
    }

    @Override
    protected String getTextureFolder() {
        return "evil_knight_leader";
    }

    @Override
    protected boolean usesShield() {
        return false;
    }

    @Override
    protected boolean isFriendlyKnight() {
        return false;
    }

    @Override
    protected Item getDefaultMainHandItem() {
        return ModItems.EVIL_KNIGHT_LEADER_SWORD.get();
    }
}
