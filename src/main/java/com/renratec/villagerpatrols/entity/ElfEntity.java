/*
 * Elf mob on the friendly knight-like base: it carries the elven sword and no shield, gives 5
 * experience and takes its skins from the elf texture folder. Spawning is refused on peaceful
 * difficulty, in both the static rule check and the per-mob check, and otherwise follows the
 * vanilla mob rules. A player's interaction first tries the elf conversion, and the normal knight
 * interaction runs only when that attempt does not consume the action.
 */
package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Elf mob with the elven sword, no shield and an unbiased gender roll. Players can convert it by
 * interacting.
 */
public class ElfEntity extends AbstractCivilizedHumanoidEntity {
    public ElfEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 5;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createSwordKnightAttributes();
    }

    public static boolean checkElfSpawnRules(
            EntityType<? extends Monster> type,
            ServerLevelAccessor level,
            MobSpawnType spawnType,
            BlockPos pos,
            RandomSource random
    ) {
        // The difficulty test comes first, so on peaceful the vanilla rules are never consulted.
        return level.getDifficulty() != Difficulty.PEACEFUL && Mob.checkMobSpawnRules(type, level, spawnType, pos, random);
    }

    @Override
    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnReason) {
        // The cast lets this entity's own type, position and random go through the same vanilla
        // check as the static rule.
        EntityType<? extends Mob> type = (EntityType<? extends Mob>) this.getType();
        return level.getDifficulty() != Difficulty.PEACEFUL
                && Mob.checkMobSpawnRules(type, level, spawnReason, this.blockPosition(), this.getRandom());
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        InteractionResult result = FantasyVillagerSupport.tryConvertElf(this, player, hand);
        // A pass or fail from the conversion falls through to the inherited interaction.
        return result.consumesAction() ? result : super.mobInteract(player, hand);
    }

    @Override
    protected String getTextureFolder() {
        return "elf";
    }

    @Override
    protected boolean usesShield() {
        return false;
    }

    @Override
    protected Item getDefaultMainHandItem() {
        return ModItems.ELVEN_SWORD.get();
    }
}
