/*
 * A sword-wielding friendly knight that may raise a patrol around itself when it spawns naturally.
 * finalizeSpawn hands off to spawnKnightPatrol only for natural spawns with no group yet. That
 * method tags this knight and each companion with a shared random group id, the "knight_patrol"
 * type and a role. Companions are spawned as summoned mobs, so their own finalizeSpawn never
 * starts another patrol. The remaining overrides choose the "knight" texture folder, no shield,
 * the friendly main-hand item and 0.10 as the biased female chance.
 */
package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.ward.WardBannerManager;

import java.util.UUID;

import javax.annotation.Nullable;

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

public class KnightEntity extends AbstractKnightEntity {
    public KnightEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 8;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createSwordKnightAttributes();
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                        @Nullable SpawnGroupData groupData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, groupData);
        // Only natural spawns qualify. The group and companion checks stop a knight that already
        // belongs to a group, or has already tried, from raising a second patrol.
        if (spawnType == MobSpawnType.NATURAL && !hasGroupId() && !hasSpawnedCompanions()) {
            spawnKnightPatrol();
        }
        return data;
    }

    @Override
    protected String getTextureFolder() {
        return "knight";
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
    protected boolean useBiasedGenderRoll() {
        return true;
    }

    @Override
    protected float getBiasedFemaleChance() {
        return 0.10F;
    }

    @Override
    protected ItemStack createDefaultMainHandItemStack() {
        return createFriendlyKnightMainHandItemStack();
    }

    private void spawnKnightPatrol() {
        ServerLevel level = getServerLevel();
        if (level == null) return;
        // Both early exits still set the companion flag, so this knight will not try again.
        if (WardBannerManager.isBlocked(level, blockPosition())) {
            setSpawnedCompanions(true);
            return;
        }
        if (hasNearbyPatrolOfType("knight_patrol", 48.0D)) {
            setSpawnedCompanions(true);
            return;
        }

        UUID groupId = UUID.randomUUID();
        setGroupData(groupId, "knight_patrol", "soldier");
        setSpawnedCompanions(true);

        // nextInt(7) gives 0 to 6, so the group has 4 to 10 members counting this knight; for
        // example, 2 gives 6 members and 5 companions.
        int groupSize = 4 + getRandom().nextInt(7); // 4-10 total members
        // With a 30% chance the first companion is a leader; the leaderSpawned flag allows at most
        // one.
        boolean spawnLeader = getRandom().nextFloat() < 0.30F;
        int companions = groupSize - 1;
        boolean leaderSpawned = false;

        for (int i = 0; i < companions; i++) {
            AbstractKnightEntity knight;
            String role;

            if (spawnLeader && !leaderSpawned) {
                knight = ModEntities.KNIGHT_LEADER.get().create(level);
                leaderSpawned = true;
                role = "leader";
            } else {
                // Non-leader slots are split evenly between shield knights and sword knights.
                if (getRandom().nextBoolean()) {
                    knight = ModEntities.KNIGHT_SHIELD.get().create(level);
                    role = "shield";
                } else {
                    knight = ModEntities.KNIGHT.get().create(level);
                    role = "soldier";
                }
            }

            // A failed creation, or no free position, skips that slot with no retry, so the patrol
            // can end up smaller than rolled.
            if (knight == null) continue;

            BlockPos spawnPos = findCompanionSpawnPos(knight);

            if (spawnPos == null) continue;

            // Centers the companion on its block and copies this knight's facing.
            knight.moveTo(spawnPos.getX() + 0.5D, spawnPos.getY(), spawnPos.getZ() + 0.5D, getYRot(), getXRot());
            // MOB_SUMMONED keeps the companion's own finalizeSpawn from starting a nested patrol.
            knight.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), MobSpawnType.MOB_SUMMONED, null);
            knight.setGroupData(groupId, "knight_patrol", role);
            knight.setSpawnedCompanions(true);
            level.addFreshEntity(knight);
        }
    }

}
