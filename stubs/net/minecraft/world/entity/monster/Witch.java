// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.Witch, written for this project; not the game's code.
package net.minecraft.world.entity.monster;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;

public class Witch extends Raider implements RangedAttackMob {
    private int usingTime;

    public Witch(EntityType<? extends Witch> entityType, Level level) {
        super(entityType, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 26.0).add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new RangedAttackGoal(this, 1.0, 60, 10.0F));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(3, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, Raider.class));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public boolean isDrinkingPotion() {
        return usingTime > 0;
    }

    /** A hurt witch drinks a healing potion from its main hand (32 ticks), then heals. */
    @Override
    public void aiStep() {
        if (!this.level().isClientSide && this.isAlive()) {
            if (usingTime > 0) {
                if (--usingTime == 0) {
                    ItemStack drink = this.getMainHandItem();
                    this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
                    PotionContents contents = drink.get(net.minecraft.core.component.DataComponents.POTION_CONTENTS);
                    if (contents != null) {
                        for (MobEffectInstance effect : contents.getAllEffects()) {
                            this.addEffect(new MobEffectInstance(effect));
                        }
                    }
                }
            } else if (this.getHealth() < this.getMaxHealth() && this.getRandom().nextFloat() < 0.05F) {
                // Vanilla can also drink water breathing, fire resistance or swiftness, and slows
                // itself while drinking; this stub only drinks healing and keeps its full speed.
                this.setItemSlot(EquipmentSlot.MAINHAND, PotionContents.createItemStack(Items.POTION, Potions.HEALING));
                usingTime = 32;
            }
        }
        super.aiStep();
    }

    /** Throws a splash potion of harming at the target, aimed a little above it. */
    @Override
    public void performRangedAttack(LivingEntity target, float velocity) {
        if (this.isDrinkingPotion()) {
            return;
        }
        double dx = target.getX() - this.getX();
        double dy = target.getEyeY() - 1.1 - this.getY();
        double dz = target.getZ() - this.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        ThrownPotion potion = new ThrownPotion(this.level(), this);
        // Vanilla picks the potion by target and range: healing or regeneration for a raider,
        // slowness, poison or weakness in some cases, harming otherwise; this always throws
        // harming.
        potion.setItem(PotionContents.createItemStack(Items.SPLASH_POTION, Potions.HARMING));
        potion.shoot(dx, dy + horizontal * 0.2, dz, 0.75F, 8.0F);
        this.level().addFreshEntity(potion);
    }
}
