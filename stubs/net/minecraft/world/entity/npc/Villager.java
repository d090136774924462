// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.npc.Villager, written for this project; not the game's code.
package net.minecraft.world.entity.npc;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A villager with VillagerData (type, profession, level) and trade XP. It wanders and looks at players; a click
 * from a player starts trading when it has offers (the stand-in writes no trade tables: offers stay empty unless
 * something adds them), otherwise it refuses with its "no" sound.
 */
public class Villager extends AbstractVillager {
    private VillagerData villagerData = new VillagerData(VillagerType.PLAINS, VillagerProfession.NONE, 1);
    private int villagerXp;

    public Villager(EntityType<? extends Villager> entityType, Level level) {
        super(entityType, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.5).add(Attributes.FOLLOW_RANGE, 48.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(8, new WaterAvoidingRandomStrollGoal(this, 0.5));
        this.goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(10, new RandomLookAroundGoal(this));
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    public void setVillagerData(VillagerData data) {
        if (data.getProfession() != villagerData.getProfession()) {
            this.offers = null;
        }
        this.villagerData = data;
    }

    public int getVillagerXp() {
        return villagerXp;
    }

    public void setVillagerXp(int xp) {
        this.villagerXp = xp;
    }

    @Override
    protected void updateTrades() {
    }

    /** The stand-in villager runs on goals, not a brain: there are no brain activities to rebuild. */
    public void refreshBrain(ServerLevel level) {
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!this.isAlive() || this.isTrading() || this.isSleeping() || this.isBaby()) {
            // Vanilla deals with a baby itself, shaking its head and returning success; here a
            // baby goes on to the parent class's handling.
            return super.mobInteract(player, hand);
        }
        if (!this.level().isClientSide) {
            if (hand == InteractionHand.MAIN_HAND && this.getOffers().isEmpty()) {
                this.playSound(SoundEvents.VILLAGER_NO, 1.0F, 1.0F);
            } else if (!this.getOffers().isEmpty()) {
                this.setTradingPlayer(player);
                this.playSound(SoundEvents.VILLAGER_TRADE, 1.0F, 1.0F);
            }
        }
        return InteractionResult.sidedSuccess(this.level().isClientSide);
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false; // villagers never despawn by distance
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Vanilla gives no ambient sound while sleeping and the trade sound while trading; this
        // always returns the ambient sound.
        return SoundEvents.VILLAGER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.VILLAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.VILLAGER_DEATH;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        CompoundTag data = new CompoundTag();
        data.putString("type", "minecraft:" + villagerData.getType());
        data.putString("profession", "minecraft:" + villagerData.getProfession().name());
        data.putInt("level", villagerData.getLevel());
        tag.put("VillagerData", data);
        tag.putInt("Xp", villagerXp);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("VillagerData")) {
            CompoundTag data = tag.getCompound("VillagerData");
            // Unlike vanilla, the saved type is ignored and the villager keeps its current type,
            // which is plains unless something set it before loading.
            villagerData = new VillagerData(villagerData.getType(),
                    VillagerProfession.byName(data.getString("profession")), data.getInt("level"));
        }
        if (tag.contains("Xp")) {
            villagerXp = tag.getInt("Xp");
        }
    }
}
