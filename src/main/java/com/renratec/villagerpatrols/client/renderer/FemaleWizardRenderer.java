package com.renratec.villagerpatrols.client.renderer;

import com.renratec.villagerpatrols.client.WizardCastingClientState;
import com.renratec.villagerpatrols.client.model.WizardCastingHumanoidModel;
import com.renratec.villagerpatrols.entity.FemaleWizardEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

/**
 * Draws female wizards as female villagers, with raised arms and a glow while they cast.
 */
public class FemaleWizardRenderer extends FemaleVillagerRenderer<FemaleWizardEntity> {

    private final HumanoidModel<FemaleWizardEntity> castingModel;

    public FemaleWizardRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Wraps the plain model, which is still this.model here.
        castingModel = new WizardCastingHumanoidModel<>(this.model);
        // Added after the inherited item layer, so the glow draws over held items.
        addLayer(new WizardCastingGlowLayer<>(this, WizardCastingClientState::isCasting));
    }

    @Override
    protected HumanoidModel<FemaleWizardEntity> chooseModel(FemaleWizardEntity entity) {
        return WizardCastingClientState.isCasting(entity) ? castingModel : super.chooseModel(entity);
    }
}
