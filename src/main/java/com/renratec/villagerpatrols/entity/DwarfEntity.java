/*
 * Defines a monster-type dwarf that spawns outside peaceful difficulty and equips itself at spawn
 * with a randomly chosen axe or pickaxe, and sometimes an off-hand pickaxe. Player interaction
 * first tries a conversion before the normal interaction applies. Appearance uses the shared
 * humanoid base with twelve skins per gender and an unbiased gender roll.
 */
package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;

public class DwarfEntity extends AbstractCivilizedHumanoidEntity {
    /**
     * Shared by both gender skin counts.
     */
    private static final int SKINS = 12;

    public DwarfEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 5;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 35.0D)
                .add(Attributes.ATTACK_DAMAGE, 2.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.24D)
                .add(Attributes.FOLLOW_RANGE, 22.0D);
    }

    /**
     * Static form of the spawn check, which takes the type and position as arguments. It and
     * checkSpawnRules both reject peaceful difficulty before applying the standard mob spawn
     * rules.
     */
    public static boolean checkDwarfSpawnRules(
            EntityType<? extends Monster> type,
            ServerLevelAccessor level,
            MobSpawnType spawnType,
            BlockPos pos,
            RandomSource random
    ) {
        return level.getDifficulty() != Difficulty.PEACEFUL && Mob.checkMobSpawnRules(type, level, spawnType, pos, random);
    }

    @Override
    public SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            MobSpawnType reason,
            SpawnGroupData spawnData
    ) {
        SpawnGroupData groupData = super.finalizeSpawn(level, difficulty, reason, spawnData);
        // Runs after super.finalizeSpawn, so the items chosen here replace any equipment the base
        // class set. The off hand gets a pickaxe 55% of the time and is otherwise explicitly
        // emptied.
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(this.randomMainHandItem()));
        this.setItemSlot(EquipmentSlot.OFFHAND, this.getRandom().nextFloat() < 0.55F
                ? new ItemStack(this.randomOffHandItem())
                : ItemStack.EMPTY);
        return groupData;
    }

    @Override
    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnReason) {
        // Unchecked cast of the entity's own type so it fits the signature of
        // Mob.checkMobSpawnRules.
        EntityType<? extends Mob> type = (EntityType<? extends Mob>) this.getType();
        return level.getDifficulty() != Difficulty.PEACEFUL
                && Mob.checkMobSpawnRules(type, level, spawnReason, this.blockPosition(), this.getRandom());
    }

    private Item randomMainHandItem() {
        // One roll is split into bands: below 0.20 gives the axe, 0.20–0.45 the stone pickaxe,
        // 0.45–0.65 the iron pickaxe, and the rest the axe again. The axe totals 55%, the stone
        // pickaxe 25% and the iron pickaxe 20%.
        float roll = this.getRandom().nextFloat();
        if (roll < 0.20F) {
            return ModItems.DWARF_AXE.get();
        }
        if (roll < 0.45F) {
            return Items.STONE_PICKAXE;
        }
        if (roll < 0.65F) {
            return Items.IRON_PICKAXE;
        }
        return ModItems.DWARF_AXE.get();
    }

    private Item randomOffHandItem() {
        return this.getRandom().nextBoolean() ? Items.STONE_PICKAXE : Items.IRON_PICKAXE;
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Conversion is tried first; the base interaction runs only when the conversion does not
        // consume the action.
        InteractionResult result = FantasyVillagerSupport.tryConvertDwarf(this, player, hand);
        return result.consumesAction() ? result : super.mobInteract(player, hand);
    }

    @Override
    protected String getTextureFolder() {
        return "dwarf";
    }

    @Override
    protected boolean usesShield() {
        return false;
    }

    @Override
    protected int getMaleSkinCount() {
        return SKINS;
    }

    @Override
    protected int getFemaleSkinCount() {
        return SKINS;
    }

    @Override
    protected net.minecraft.world.item.Item getDefaultMainHandItem() {
        return ModItems.DWARF_AXE.get();
    }

    @Override
    protected boolean useBiasedGenderRoll() {
        return false;
    }
}
