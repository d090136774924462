package com.renratec.villagerpatrols.client.renderer;

import com.renratec.villagerpatrols.client.WizardCastingClientState;
import com.renratec.villagerpatrols.client.model.WizardCastingHumanoidModel;
import com.renratec.villagerpatrols.entity.MaleWizardEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

/**
 * Draws male wizards as male villagers, with raised arms and a glow while they cast.
 */
public class MaleWizardRenderer extends MaleVillagerRenderer<MaleWizardEntity> {

    private final HumanoidModel<MaleWizardEntity> castingModel;

    public MaleWizardRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Wraps the plain model, which is still this.model here.
        castingModel = new WizardCastingHumanoidModel<>(this.model);
        // Added after the inherited item layer, so the glow draws over held items.
        addLayer(new WizardCastingGlowLayer<>(this, WizardCastingClientState::isCasting));
    }

    @Override
    protected HumanoidModel<MaleWizardEntity> chooseModel(MaleWizardEntity entity) {
        return WizardCastingClientState.isCasting(entity) ? castingModel : super.chooseModel(entity);
    }
}
