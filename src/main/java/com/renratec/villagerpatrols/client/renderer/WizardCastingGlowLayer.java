package com.renratec.villagerpatrols.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Predicate;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * The glow of a casting wizard, drawn at full brightness over the body for the entities the
 * predicate accepts.
 */
public class WizardCastingGlowLayer<T extends Entity, M extends EntityModel<T>> extends EyesLayer<T, M> {

    private static final RenderType WIZARD_GLOW = RenderType.eyes(
            ResourceLocation.fromNamespaceAndPath("villagerpatrols", "textures/entity/wizard/wizard_casting_glow.png"));

    private final Predicate<T> shouldRender;

    /**
     * The parent is taken with wildcards so a layer can be built for a renderer known only as
     * LivingEntityRenderer<?, ?>; its entity and model types are those of this layer.
     */
    @SuppressWarnings("unchecked")
    public WizardCastingGlowLayer(RenderLayerParent<?, ?> renderer, Predicate<T> shouldRender) {
        super((RenderLayerParent<T, M>) renderer);
        this.shouldRender = shouldRender;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (shouldRender.test(entity)) {
            super.render(poseStack, buffer, packedLight, entity, limbSwing, limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch);
        }
    }

    @Override
    public RenderType renderType() {
        return WIZARD_GLOW;
    }
}
