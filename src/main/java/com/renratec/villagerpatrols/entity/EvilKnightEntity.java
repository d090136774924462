/*
 * Defines the non-friendly sword knight, which can gather a patrol of evil knights around itself
 * when it spawns naturally. After the base finalizeSpawn, a naturally spawned knight with no group
 * and no prior companions starts a patrol, unless a ward banner blocks the spot or another evil
 * knight patrol is nearby. The companions share one new group id and are finalized as summoned
 * spawns, which the natural-spawn check here does not act on. The remaining overrides set its
 * texture, no shield and a 10% female chance.
 */
package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.ward.WardBannerManager;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class EvilKnightEntity extends AbstractKnightEntity {
    public EvilKnightEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 8;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createSwordKnightAttributes();
    }

    @Override
    public SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            MobSpawnType reason,
            SpawnGroupData spawnData
    ) {
        SpawnGroupData groupData = super.finalizeSpawn(level, difficulty, reason, spawnData);
        // Only natural spawns qualify. The group and companion checks stop a knight that already
        // belongs to a patrol from starting another.
        if (reason == MobSpawnType.NATURAL && !this.hasGroupId() && !this.hasSpawnedCompanions()) {
            spawnEvilKnightPatrol();
        }
        return groupData;
    }

    @Override
    protected String getTextureFolder() {
        return "evil_knight";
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

    private void spawnEvilKnightPatrol() {
        ServerLevel serverLevel = this.getServerLevel();
        if (serverLevel == null) {
            return;
        }
        if (com.renratec.villagerpatrols.ward.WardBannerManager.isBlocked(serverLevel, this.blockPosition())) {
            // The companion flag is set even when the patrol is blocked or crowded out, so the
            // hasSpawnedCompanions check will not let this knight try again.
            this.setSpawnedCompanions(true);
            return;
        }
        if (this.hasNearbyPatrolOfType("evil_knight_patrol", 48.0D)) {
            this.setSpawnedCompanions(true);
            return;
        }

        UUID groupId = UUID.randomUUID();
        this.setGroupData(groupId, "evil_knight_patrol", "soldier");
        this.setSpawnedCompanions(true);

        // The total counts this knight. nextInt(7) gives 0 to 6, so a patrol has 4 to 10 members
        // and 3 to 9 companions; a roll of 2 gives 6 members and 5 companions.
        int totalMembers = 4 + this.getRandom().nextInt(7);
        boolean includeLeader = this.getRandom().nextFloat() < 0.30F;
        int companionsToSpawn = totalMembers - 1;
        boolean leaderSpawned = false;

        for (int i = 0; i < companionsToSpawn; i++) {
            AbstractKnightEntity companion;
            String role;

            // There is at most one leader, and when included it is always the first companion.
            // Each other slot is a 50/50 pick between a shield knight and a sword knight.
            if (includeLeader && !leaderSpawned) {
                companion = ModEntities.EVIL_KNIGHT_LEADER.get().create(serverLevel);
                role = "leader";
                leaderSpawned = true;
            } else if (this.getRandom().nextBoolean()) {
                companion = ModEntities.EVIL_KNIGHT_SHIELD.get().create(serverLevel);
                role = "shield";
            } else {
                companion = ModEntities.EVIL_KNIGHT.get().create(serverLevel);
                role = "soldier";
            }

            // A failed create or a missing spawn position skips that slot with no retry, so the
            // patrol can end up smaller than rolled.
            if (companion == null) {
                continue;
            }

            BlockPos spawnPos = findCompanionSpawnPos(companion);
            if (spawnPos == null) {
                continue;
            }

            // The position is set before finalizeSpawn, so the difficulty and spawn setup use the
            // companion's real location. Group data is set afterwards so it overrides whatever
            // finalizeSpawn left, and the entity is added to the level last, once it is fully set
            // up.
            companion.moveTo(spawnPos.getX() + 0.5D, spawnPos.getY(), spawnPos.getZ() + 0.5D, this.getYRot(), this.getXRot());
            companion.finalizeSpawn(serverLevel, serverLevel.getCurrentDifficultyAt(spawnPos), MobSpawnType.MOB_SUMMONED, null);
            companion.setGroupData(groupId, "evil_knight_patrol", role);
            companion.setSpawnedCompanions(true);
            serverLevel.addFreshEntity(companion);
        }
    }
}
