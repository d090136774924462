/*
 * Declares the block entity type for the ward banner block, deferring its construction until the
 * block entity type registry is filled.
 */
package com.renratec.villagerpatrols;

import com.renratec.villagerpatrols.block.entity.WardBannerBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "villagerpatrols");

    /**
     * The supplier reads ModBlocks.WARD_BANNER, so it only works once blocks are registered;
     * build(null) supplies no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WardBannerBlockEntity>> WARD_BANNER =
            BLOCK_ENTITY_TYPES.register("ward_banner",
                    () -> BlockEntityType.Builder.of(WardBannerBlockEntity::new, ModBlocks.WARD_BANNER.get()).build(null));

    private ModBlockEntities() {
    }
}
