// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.projectile.ThrownPotion, written for this project; not the game's code.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/** A splash potion: on impact every living entity within 4 blocks gets the potion's effects, then it breaks. */
public class ThrownPotion extends ThrowableItemProjectile {
    public ThrownPotion(EntityType<? extends ThrownPotion> entityType, Level level) {
        super(entityType, level);
    }

    public ThrownPotion(Level level, LivingEntity shooter) {
        super(EntityType.POTION, shooter, level);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    @Override
    protected Item getDefaultItem() {
        return Items.SPLASH_POTION;
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (this.level().isClientSide) {
            return;
        }
        PotionContents contents = this.getItem().get(DataComponents.POTION_CONTENTS);
        if (contents != null) {
            for (LivingEntity target : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(4.0, 2.0, 4.0))) {
                if (this.distanceToSqr(target) < 16.0) {
                    for (MobEffectInstance effect : contents.getAllEffects()) {
                        // Every target within 4 blocks gets each effect at full duration, while
                        // the game shortens duration with distance and applies instant effects at
                        // once.
                        target.addEffect(new MobEffectInstance(effect), this.getOwner());
                    }
                }
            }
        }
        this.level().levelEvent(2002, this.blockPosition(), 0);
        this.discard();
    }
}
