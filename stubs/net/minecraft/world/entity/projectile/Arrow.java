// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.projectile.Arrow, written for this project; not the game's code.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    public Arrow(EntityType<? extends Arrow> entityType, Level level) {
        super(entityType, level);
    }

    public Arrow(Level level, LivingEntity owner, ItemStack pickupItemStack, @Nullable ItemStack firedFromWeapon) {
        super(EntityType.ARROW, owner, level, pickupItemStack, firedFromWeapon);
    }

    /** Stand-in helper for the vanilla archers: fires an arrow from {@code shooter} at {@code target}'s body, arced by distance. */
    public static void shootAt(Mob shooter, LivingEntity target, ItemStack weapon, float velocity) {
        Arrow arrow = new Arrow(shooter.level(), shooter, new ItemStack(Items.ARROW), weapon);
        double dx = target.getX() - shooter.getX();
        double dy = target.getY(1.0 / 3.0) - arrow.getY();
        double dz = target.getZ() - shooter.getZ();
        arrow.shoot(dx, dy + Math.sqrt(dx * dx + dz * dz) * 0.2, dz, velocity, 14 - shooter.level().getDifficulty().getId() * 4);
        shooter.playSound(SoundEvents.ARROW_SHOOT, 1.0F, 1.0F / (shooter.getRandom().nextFloat() * 0.4F + 0.8F));
        shooter.level().addFreshEntity(arrow);
    }
}
