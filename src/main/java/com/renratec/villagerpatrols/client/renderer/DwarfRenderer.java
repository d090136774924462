/*
 * Draws dwarves with a male or female villager body picked per draw from the entity's gender flag,
 * and with the skin the entity names. Each draw pushes the pose stack, lowers horse riders,
 * shrinks the body by gender and then by a shared short-and-broad scale, and pops after the parent
 * render so nothing carries into later draws. The scales multiply: a male ends at 0.95 wide, 0.65
 * tall and about 0.945 deep; a female at about 0.839 wide and deep and 0.6175 tall.
 */
package com.renratec.villagerpatrols.client.renderer;

import com.renratec.villagerpatrols.client.model.CustomVillagerModelMale;
import com.renratec.villagerpatrols.client.model.FemaleVillagerModel;
import com.renratec.villagerpatrols.entity.DwarfEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.horse.Horse;

/**
 * Dwarves use the knight models and sizing, then are drawn short and broad.
 */
public class DwarfRenderer extends MobRenderer<DwarfEntity, HumanoidModel<DwarfEntity>> {

    private final HumanoidModel<DwarfEntity> maleModel;
    private final HumanoidModel<DwarfEntity> femaleModel;

    public DwarfRenderer(EntityRendererProvider.Context context) {
        // The model given to the parent is this.model only until the first render replaces it; 0.5
        // is the shadow radius.
        super(context, new CustomVillagerModelMale<>(context.bakeLayer(CustomVillagerModelMale.LAYER_LOCATION)), 0.5f);
        maleModel   = new CustomVillagerModelMale<>(context.bakeLayer(CustomVillagerModelMale.LAYER_LOCATION));
        femaleModel = new FemaleVillagerModel<>(context.bakeLayer(FemaleVillagerModel.LAYER_LOCATION));
        this.addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
    }

    @Override
    public ResourceLocation getTextureLocation(DwarfEntity entity) {
        return entity.getSkinTexture();
    }

    @Override
    public void render(DwarfEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int light) {
        // Read once so the model, the horse drop and the scale all follow the same gender within a
        // draw.
        boolean female = entity.isFemale();
        this.model = female ? femaleModel : maleModel;

        poseStack.pushPose();
        // Applied before any scale, so the drop is in unscaled blocks.
        if (entity.getVehicle() instanceof Horse) {
            poseStack.translate(0, female ? -0.4f : -0.42f, 0);
        }
        if (female) {
            // Slightly smaller and slimmer.
            poseStack.scale(0.95f, 0.95f, 0.95f);
            poseStack.scale(0.93f, 1.0f, 0.93f);
        } else {
            poseStack.scale(1.0f, 1.0f, 0.995f); // Male slightly thinner in depth
        }
        // About two thirds of a villager's height at almost full width.
        poseStack.scale(0.95f, 0.65f, 0.95f);
        super.render(entity, yaw, partialTick, poseStack, buffer, light);
        poseStack.popPose();
    }
}
