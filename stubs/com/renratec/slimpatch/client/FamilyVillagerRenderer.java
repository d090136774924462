// Stand-in for the slimpatch companion mod's com.renratec.slimpatch.client villager renderer, written for this project; not that mod's code.
package com.renratec.slimpatch.client;

import com.renratec.slimpatch.SlimPatch;
import com.renratec.slimpatch.entity.FamilyVillager;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Draws both villager types with a humanoid model; the texture is the custom skin path, else the skin index. */
public class FamilyVillagerRenderer extends MobRenderer<FamilyVillager, HumanoidModel<FamilyVillager>> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath(SlimPatch.MOD_ID, "villager"), "main");

    public FamilyVillagerRenderer(EntityRendererProvider.Context context) {
        super(context, new HumanoidModel<>(context.bakeLayer(LAYER)), 0.5F);
        addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
    }

    @Override
    public ResourceLocation getTextureLocation(FamilyVillager entity) {
        String custom = entity.getCustomSkinPath();
        if (custom != null && !custom.isEmpty()) {
            ResourceLocation parsed = ResourceLocation.tryParse(custom);
            if (parsed != null) {
                return parsed;
            }
        }
        return ResourceLocation.fromNamespaceAndPath(SlimPatch.MOD_ID,
                "textures/entity/villager/" + (entity.isFemale() ? "female" : "male") + "/skin_" + entity.getSkinIndex() + ".png");
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(EntityRenderersEvent.RegisterLayerDefinitions.class, event -> event.registerLayerDefinition(LAYER,
                () -> LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64)));
        modBus.addListener(EntityRenderersEvent.RegisterRenderers.class, event -> {
            event.registerEntityRenderer(SlimPatch.MALE_VILLAGER.get(), FamilyVillagerRenderer::new);
            event.registerEntityRenderer(SlimPatch.FEMALE_VILLAGER.get(), FamilyVillagerRenderer::new);
        });
    }
}
