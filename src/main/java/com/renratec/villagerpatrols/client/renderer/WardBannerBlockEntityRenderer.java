/*
 * Draws an amethyst shard spinning and bobbing above a ward banner when the banner's crystal
 * setting is on. The motion comes from the level's game time plus the partial tick, so it moves
 * smoothly between ticks and is in the same phase for every banner at a given moment.
 */
package com.renratec.villagerpatrols.client.renderer;

import com.renratec.villagerpatrols.block.entity.WardBannerBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Draws the ward's crystal turning and bobbing above the banner, while the banner's crystal
 * setting is on.
 */
public class WardBannerBlockEntityRenderer implements BlockEntityRenderer<WardBannerBlockEntity> {
    private static final ItemStack CRYSTAL = new ItemStack(Items.AMETHYST_SHARD);

    private final ItemRenderer itemRenderer;

    public WardBannerBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(WardBannerBlockEntity banner, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
                       int packedLight, int packedOverlay) {
        // The level supplies the time and is passed to renderStatic, so nothing is drawn without
        // it.
        if (!banner.isShowCrystal() || banner.getLevel() == null) {
            return;
        }
        // One turn every 180 ticks, bobbing by 0.1 block.
        float time = banner.getLevel().getGameTime() + partialTick;
        poseStack.pushPose();
        // Centred on the block. The sine has a period of about 126 ticks (2π / 0.05), so the shard
        // moves between 1.3 and 1.5 blocks up.
        poseStack.translate(0.5D, 1.4D + Math.sin(time * 0.05D) * 0.1D, 0.5D);
        // Rotating after the translate spins the shard about its own centre rather than the block
        // corner; π/90 per tick gives a quarter turn after 45 ticks.
        poseStack.mulPose(new Quaternionf().rotationY(time * (float) (Math.PI / 90.0D)));
        this.itemRenderer.renderStatic(CRYSTAL, ItemDisplayContext.GROUND, packedLight, packedOverlay, poseStack, bufferSource,
                banner.getLevel(), 0);
        poseStack.popPose();
    }
}
