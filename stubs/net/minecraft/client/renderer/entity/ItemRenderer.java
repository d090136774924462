// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.entity.ItemRenderer, written for this project; not the game's code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import javax.annotation.Nullable;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Draws an item as one flat textured quad (its item texture); no baked item models here. */
public class ItemRenderer {
    public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int packedLight, int packedOverlay,
                             PoseStack poseStack, MultiBufferSource buffer, @Nullable Level level, int seed) {
        renderStatic(null, stack, displayContext, false, poseStack, buffer, level, packedLight, packedOverlay, seed);
    }

    public void renderStatic(@Nullable LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext, boolean leftHand,
                             PoseStack poseStack, MultiBufferSource buffer, @Nullable Level level, int packedLight,
                             int packedOverlay, int seed) {
        if (stack.isEmpty()) {
            return;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/item/" + id.getPath() + ".png");
        // Display context, hand, entity, level and seed are ignored here, whereas the game picks
        // the model's display transform by context and hand.
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutout(texture));
        PoseStack.Pose pose = poseStack.last();
        float[][] corners = {{-0.5F, -0.5F, 0, 1}, {0.5F, -0.5F, 1, 1}, {0.5F, 0.5F, 1, 0}, {-0.5F, 0.5F, 0, 0}};
        for (float[] corner : corners) {
            consumer.addVertex(pose, corner[0], corner[1], 0.0F).setColor(-1).setUv(corner[2], corner[3])
                    .setOverlay(packedOverlay).setLight(packedLight).setNormal(pose, 0.0F, 0.0F, 1.0F);
        }
    }
}
