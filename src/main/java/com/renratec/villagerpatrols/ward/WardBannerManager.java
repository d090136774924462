/*
 * Thin static entry point to the per-level ward banner store. register and unregister record or
 * drop a banner position, and isBlocked answers whether a position lies inside an active ward,
 * returning false at once when ward banners are off in Config. Each call fetches the level's own
 * WardBannerSavedData through getData, so banners in different dimensions are tracked apart.
 */
package com.renratec.villagerpatrols.ward;

import com.renratec.villagerpatrols.Config;
import com.renratec.villagerpatrols.ModBlocks;
import com.renratec.villagerpatrols.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class WardBannerManager {
    private WardBannerManager() {
    }

    public static void register(ServerLevel level, BlockPos pos, WardBannerType type) {
        getData(level).register(pos, type);
    }

    public static void unregister(ServerLevel level, BlockPos pos) {
        getData(level).unregister(pos);
    }

    public static boolean isBlocked(ServerLevel level, BlockPos center) {
        if (!Config.ENABLE_WARD_BANNERS.get()) {
            return false;
        }

        return getData(level).isBlocked(level, center, Config.wardBannerRadius());
    }

    /**
     * True for exactly thirteen mod entity types; it reads no Config value and no banner, so a
     * caller must pair it with isBlocked to decide on a spawn.
     */
    public static boolean blocksNaturalSpawn(EntityType<?> entityType) {
        return entityType == ModEntities.KNIGHT.get()
                || entityType == ModEntities.EVIL_KNIGHT.get()
                || entityType == ModEntities.ORC.get()
                || entityType == ModEntities.HUMAN_PILLAGER.get()
                || entityType == ModEntities.HUMAN_WITCH.get()
                || entityType == ModEntities.ELF.get()
                || entityType == ModEntities.DWARF.get()
                || entityType == ModEntities.BANDIT.get()
                || entityType == ModEntities.SHADOW.get()
                || entityType == ModEntities.SHADOW_RIDER_SPAWN.get()
                || entityType == ModEntities.EVIL_WIZARD.get()
                || entityType == ModEntities.MALE_WIZARD.get()
                || entityType == ModEntities.VAMPIRE.get();
    }

    /**
     * An unloaded position counts as valid, so its entry is kept rather than dropped over a block
     * that cannot be read yet; a loaded one must hold the ward banner block.
     */
    static boolean isValidWardBanner(ServerLevel level, BlockPos pos, WardBannerType type) {
        if (!level.isLoaded(pos)) {
            return true;
        }

        BlockState state = level.getBlockState(pos);
        return type == WardBannerType.WARD_BANNER && state.is((Block) ModBlocks.WARD_BANNER.get());
    }

    /**
     * computeIfAbsent loads the saved entries stored under dataName on first access, or creates an
     * empty store, and returns that same instance afterwards.
     */
    private static WardBannerSavedData getData(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                WardBannerSavedData.factory(),
                WardBannerSavedData.dataName()
        );
    }
}
