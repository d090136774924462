// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.horse.AbstractHorse, written for this project; not the game's code.
package net.minecraft.world.entity.animal.horse;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * A rideable animal. Clicking it with a saddle saddles a tamed one; clicking with anything else mounts the player.
 * An untamed horse grows tame after its rider has stayed on for 100 ticks.
 */
public abstract class AbstractHorse extends Animal {
    private boolean tamed;
    private boolean saddled;
    private int riddenTicks;

    protected AbstractHorse(EntityType<? extends AbstractHorse> entityType, Level level) {
        super(entityType, level);
    }

    public static AttributeSupplier.Builder createBaseHorseAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.JUMP_STRENGTH, 0.7)
                .add(Attributes.MAX_HEALTH, 53.0)
                .add(Attributes.MOVEMENT_SPEED, 0.225);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    public void setTamed(boolean tamed) {
        this.tamed = tamed;
    }

    public boolean isSaddled() {
        return saddled;
    }

    /**
     * Both arguments are ignored and only the flag is set, whereas the game's horse stores the
     * given stack in its saddle slot.
     */
    public void equipSaddle(ItemStack stack, @Nullable SoundSource soundSource) {
        saddled = true;
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.is(Items.SADDLE) && tamed && !saddled) {
            if (!this.level().isClientSide) {
                saddled = true;
                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }
            }
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }
        if (!this.isVehicle()) {
            if (!this.level().isClientSide) {
                player.startRiding(this);
            }
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }
        return super.mobInteract(player, hand);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Taming is a fixed 100-tick ride here; the game's horse instead builds a random temper
        // while ridden and can throw the rider off.
        if (!tamed && this.getFirstPassenger() instanceof Player) {
            if (++riddenTicks >= 100) {
                tamed = true;
            }
        } else {
            riddenTicks = 0;
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Tame", tamed);
        tag.putBoolean("Saddle", saddled);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        tamed = tag.getBoolean("Tame");
        saddled = tag.getBoolean("Saddle");
    }
}
