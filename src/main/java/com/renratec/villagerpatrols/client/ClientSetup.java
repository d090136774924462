/*
 * Registers the mod's client-side rendering pieces: entity and block-entity renderers, model layer
 * definitions and particle sprite providers, each in its own handler. When the slimpatch mod is
 * loaded, it also attaches two extra render layers, vampire eyes and wizard casting glow, to that
 * mod's male and female villager renderers once those renderers exist. Each attachment resolves
 * the entity type from its id and then fetches the built renderer. It quietly does nothing when
 * the type is not registered or the renderer is not a living renderer with a humanoid model.
 * Whether a layer draws for a given entity is decided by a predicate that is checked per entity at
 * render time, not when the layer is added.
 */
package com.renratec.villagerpatrols.client;

import com.renratec.villagerpatrols.ModBlockEntities;
import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.ModParticles;
import com.renratec.villagerpatrols.client.model.CustomVillagerModelMale;
import com.renratec.villagerpatrols.client.model.ElfModelFemale;
import com.renratec.villagerpatrols.client.model.ElfModelMale;
import com.renratec.villagerpatrols.client.model.EvilWizardModelFemale;
import com.renratec.villagerpatrols.client.model.EvilWizardModelMale;
import com.renratec.villagerpatrols.client.model.FemaleVillagerModel;
import com.renratec.villagerpatrols.client.model.HumanEvokerModelFemale;
import com.renratec.villagerpatrols.client.model.HumanEvokerModelMale;
import com.renratec.villagerpatrols.client.model.HumanPillagerModelFemale;
import com.renratec.villagerpatrols.client.model.HumanPillagerModelMale;
import com.renratec.villagerpatrols.client.model.HumanVindicatorModelFemale;
import com.renratec.villagerpatrols.client.model.HumanVindicatorModelMale;
import com.renratec.villagerpatrols.client.particle.VampirePortalParticle;
import com.renratec.villagerpatrols.client.particle.WizardMagicParticle;
import com.renratec.villagerpatrols.client.renderer.BanditRenderer;
import com.renratec.villagerpatrols.client.renderer.CampingSeatRenderer;
import com.renratec.villagerpatrols.client.renderer.DwarfRenderer;
import com.renratec.villagerpatrols.client.renderer.ElfRenderer;
import com.renratec.villagerpatrols.client.renderer.EvilWizardRenderer;
import com.renratec.villagerpatrols.client.renderer.FemaleVampireVillagerRenderer;
import com.renratec.villagerpatrols.client.renderer.FemaleVillagerRenderer;
import com.renratec.villagerpatrols.client.renderer.FemaleWizardRenderer;
import com.renratec.villagerpatrols.client.renderer.HumanArcherRenderer;
import com.renratec.villagerpatrols.client.renderer.HumanEvokerRenderer;
import com.renratec.villagerpatrols.client.renderer.HumanHorsemanRenderer;
import com.renratec.villagerpatrols.client.renderer.HumanPillagerRenderer;
import com.renratec.villagerpatrols.client.renderer.HumanRavagerRiderRenderer;
import com.renratec.villagerpatrols.client.renderer.HumanSwordsmanRenderer;
import com.renratec.villagerpatrols.client.renderer.HumanVindicatorRenderer;
import com.renratec.villagerpatrols.client.renderer.HumanWitchRenderer;
import com.renratec.villagerpatrols.client.renderer.KnightRenderer;
import com.renratec.villagerpatrols.client.renderer.MaleVampireVillagerRenderer;
import com.renratec.villagerpatrols.client.renderer.MaleVillagerRenderer;
import com.renratec.villagerpatrols.client.renderer.MaleWizardRenderer;
import com.renratec.villagerpatrols.client.renderer.OrcRenderer;
import com.renratec.villagerpatrols.client.renderer.ShadowRenderer;
import com.renratec.villagerpatrols.client.renderer.VampireEyesLayer;
import com.renratec.villagerpatrols.client.renderer.VampireRenderer;
import com.renratec.villagerpatrols.client.renderer.WardBannerBlockEntityRenderer;
import com.renratec.villagerpatrols.client.renderer.WizardCastingGlowLayer;
import com.renratec.villagerpatrols.client.renderer.WizardMagicProjectileRenderer;
import com.renratec.villagerpatrols.compat.SlimPatchCompat;
import com.renratec.villagerpatrols.entity.VampireEntitySupport;
import com.renratec.villagerpatrols.entity.WizardEntitySupport;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Dist.CLIENT means this class is only subscribed on the physical client, and Bus.MOD routes the
 * mod lifecycle events below (renderer, layer and particle registration) to its static handlers.
 */
@EventBusSubscriber(modid = "villagerpatrols", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ClientSetup {
    /**
     * Every member is a static event handler or helper, so the class has no instances.
     */
    private ClientSetup() {
    }

    /**
     * Each call pairs an entity type with a renderer factory; the factory runs later, when the
     * game builds its renderers, not during this event.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The ward banner is a block entity, so it goes through the block-entity variant; every
        // other entry here is a regular entity renderer.
        event.registerBlockEntityRenderer(ModBlockEntities.WARD_BANNER.get(), WardBannerBlockEntityRenderer::new);
        event.registerEntityRenderer(ModEntities.HUMAN_PILLAGER.get(), HumanPillagerRenderer::new);
        event.registerEntityRenderer(ModEntities.HUMAN_VINDICATOR.get(), HumanVindicatorRenderer::new);
        event.registerEntityRenderer(ModEntities.HUMAN_EVOKER.get(), HumanEvokerRenderer::new);
        event.registerEntityRenderer(ModEntities.HUMAN_WITCH.get(), HumanWitchRenderer::new);
        event.registerEntityRenderer(ModEntities.HUMAN_SWORDSMAN.get(), HumanSwordsmanRenderer::new);
        event.registerEntityRenderer(ModEntities.HUMAN_ARCHER.get(), HumanArcherRenderer::new);
        event.registerEntityRenderer(ModEntities.HUMAN_HORSEMAN.get(), HumanHorsemanRenderer::new);
        event.registerEntityRenderer(ModEntities.HUMAN_RAVAGER_RIDER.get(), HumanRavagerRiderRenderer::new);
        event.registerEntityRenderer(ModEntities.MALE_VILLAGER.get(), MaleVillagerRenderer::new);
        event.registerEntityRenderer(ModEntities.FEMALE_VILLAGER.get(), FemaleVillagerRenderer::new);
        // Eight knight and guard types (plain, shield, evil, leader and village guard variants)
        // all share KnightRenderer, so any change to that renderer affects all eight.
        event.registerEntityRenderer(ModEntities.KNIGHT.get(), KnightRenderer::new);
        event.registerEntityRenderer(ModEntities.KNIGHT_SHIELD.get(), KnightRenderer::new);
        event.registerEntityRenderer(ModEntities.EVIL_KNIGHT.get(), KnightRenderer::new);
        event.registerEntityRenderer(ModEntities.EVIL_KNIGHT_SHIELD.get(), KnightRenderer::new);
        event.registerEntityRenderer(ModEntities.KNIGHT_LEADER.get(), KnightRenderer::new);
        event.registerEntityRenderer(ModEntities.EVIL_KNIGHT_LEADER.get(), KnightRenderer::new);
        event.registerEntityRenderer(ModEntities.VILLAGE_GUARD.get(), KnightRenderer::new);
        event.registerEntityRenderer(ModEntities.VILLAGE_GUARD_LEADER.get(), KnightRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC.get(), OrcRenderer::new);
        event.registerEntityRenderer(ModEntities.ELF.get(), ElfRenderer::new);
        event.registerEntityRenderer(ModEntities.DWARF.get(), DwarfRenderer::new);
        event.registerEntityRenderer(ModEntities.BANDIT.get(), BanditRenderer::new);
        // The shadow rider spawn reuses ShadowRenderer rather than having its own renderer.
        event.registerEntityRenderer(ModEntities.SHADOW.get(), ShadowRenderer::new);
        event.registerEntityRenderer(ModEntities.SHADOW_RIDER_SPAWN.get(), ShadowRenderer::new);
        event.registerEntityRenderer(ModEntities.EVIL_WIZARD.get(), EvilWizardRenderer::new);
        event.registerEntityRenderer(ModEntities.MALE_WIZARD.get(), MaleWizardRenderer::new);
        event.registerEntityRenderer(ModEntities.FEMALE_WIZARD.get(), FemaleWizardRenderer::new);
        // The male and female healers reuse the ordinary villager renderers of the matching
        // gender.
        event.registerEntityRenderer(ModEntities.MALE_HEALER.get(), MaleVillagerRenderer::new);
        event.registerEntityRenderer(ModEntities.FEMALE_HEALER.get(), FemaleVillagerRenderer::new);
        event.registerEntityRenderer(ModEntities.WIZARD_MAGIC_PROJECTILE.get(), WizardMagicProjectileRenderer::new);
        event.registerEntityRenderer(ModEntities.VAMPIRE.get(), VampireRenderer::new);
        event.registerEntityRenderer(ModEntities.MALE_VAMPIRE_VILLAGER.get(), MaleVampireVillagerRenderer::new);
        event.registerEntityRenderer(ModEntities.FEMALE_VAMPIRE_VILLAGER.get(), FemaleVampireVillagerRenderer::new);
        event.registerEntityRenderer(ModEntities.CAMPING_SEAT.get(), CampingSeatRenderer::new);
    }

    /**
     * Each LAYER_LOCATION key is bound to the static method that builds its mesh; code that bakes
     * a layer looks it up by the same key, and baking a key with no definition registered here
     * fails.
     */
    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(FemaleVillagerModel.LAYER_LOCATION, FemaleVillagerModel::createBodyLayer);
        event.registerLayerDefinition(CustomVillagerModelMale.LAYER_LOCATION, CustomVillagerModelMale::createBodyLayer);
        // The elf layers are also baked at render time by FantasyVillagerClientState when it swaps
        // a slimpatch villager's model, so they must stay registered even if no renderer here used
        // them.
        event.registerLayerDefinition(ElfModelMale.LAYER_LOCATION, ElfModelMale::createBodyLayer);
        event.registerLayerDefinition(ElfModelFemale.LAYER_LOCATION, ElfModelFemale::createBodyLayer);
        event.registerLayerDefinition(HumanPillagerModelMale.LAYER_LOCATION, HumanPillagerModelMale::createBodyLayer);
        event.registerLayerDefinition(HumanPillagerModelFemale.LAYER_LOCATION, HumanPillagerModelFemale::createBodyLayer);
        event.registerLayerDefinition(HumanVindicatorModelMale.LAYER_LOCATION, HumanVindicatorModelMale::createBodyLayer);
        event.registerLayerDefinition(HumanVindicatorModelFemale.LAYER_LOCATION, HumanVindicatorModelFemale::createBodyLayer);
        event.registerLayerDefinition(HumanEvokerModelMale.LAYER_LOCATION, HumanEvokerModelMale::createBodyLayer);
        event.registerLayerDefinition(HumanEvokerModelFemale.LAYER_LOCATION, HumanEvokerModelFemale::createBodyLayer);
        event.registerLayerDefinition(EvilWizardModelMale.LAYER_LOCATION, EvilWizardModelMale::createBodyLayer);
        event.registerLayerDefinition(EvilWizardModelFemale.LAYER_LOCATION, EvilWizardModelFemale::createBodyLayer);
    }

    /**
     * registerSpriteSet hands each provider factory the sprite set loaded for its particle type,
     * so the provider can choose textures from it when particles spawn.
     */
    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.VAMPIRE_PORTAL.get(), VampirePortalParticle.Provider::new);
        event.registerSpriteSet(ModParticles.WIZARD_MAGIC.get(), WizardMagicParticle.Provider::new);
    }

    /**
     * AddLayers fires after the renderers have been built, which is why the helpers can fetch and
     * modify existing renderers here. Without slimpatch the handler returns early; even without
     * that check, getOptional would find no slimpatch entity types and nothing would be added.
     */
    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        if (!SlimPatchCompat.isLoaded()) {
            return;
        }

        // Each slimpatch villager renderer receives both layers, eyes first and then casting glow;
        // layers draw in the order they are added, so the glow is drawn over the eyes when both
        // apply.
        addSlimPatchVampireEyes(event, ResourceLocation.fromNamespaceAndPath("slimpatch", "male_villager"));
        addSlimPatchVampireEyes(event, ResourceLocation.fromNamespaceAndPath("slimpatch", "female_villager"));
        addSlimPatchWizardCastingGlow(event, ResourceLocation.fromNamespaceAndPath("slimpatch", "male_villager"));
        addSlimPatchWizardCastingGlow(event, ResourceLocation.fromNamespaceAndPath("slimpatch", "female_villager"));
    }

    /**
     * This overload only turns the id into an entity type; the lambda calls the EntityType
     * overload below, and an id that is not registered leaves the renderer unchanged.
     */
    private static void addSlimPatchVampireEyes(EntityRenderersEvent.AddLayers event, ResourceLocation entityKey) {
        BuiltInRegistries.ENTITY_TYPE.getOptional(entityKey)
                .ifPresent(entityType -> addSlimPatchVampireEyes(event, entityType));
    }

    /**
     * Same lookup pattern as the vampire-eyes overload, forwarding to the EntityType version of
     * the casting-glow helper.
     */
    private static void addSlimPatchWizardCastingGlow(EntityRenderersEvent.AddLayers event, ResourceLocation entityKey) {
        BuiltInRegistries.ENTITY_TYPE.getOptional(entityKey)
                .ifPresent(entityType -> addSlimPatchWizardCastingGlow(event, entityType));
    }

    /**
     * getRenderer may return null or a non-living renderer for a type. The instanceof pattern
     * rejects both, because instanceof on null is false.
     */
    private static void addSlimPatchVampireEyes(EntityRenderersEvent.AddLayers event, EntityType<?> entityType) {
        EntityRenderer<?> renderer = event.getRenderer(entityType);
        if (!(renderer instanceof LivingEntityRenderer<?, ?> livingRenderer)) {
            return;
        }
        // Only renderers whose current model is a HumanoidModel receive the layer; any other model
        // leaves the renderer untouched.
        if (!(livingRenderer.getModel() instanceof HumanoidModel<?>)) {
            return;
        }
        // The layer is added for every entity of this type, but its predicate only accepts a Mob
        // that VampireEntitySupport reports as a visual external vampire villager; anything else,
        // including non-Mob entities, is rejected.
        livingRenderer.addLayer(new VampireEyesLayer<>(livingRenderer,
                entity -> entity instanceof Mob mob && VampireEntitySupport.isVisualExternalVampireVillager(mob)));
    }

    private static void addSlimPatchWizardCastingGlow(EntityRenderersEvent.AddLayers event, EntityType<?> entityType) {
        EntityRenderer<?> renderer = event.getRenderer(entityType);
        if (!(renderer instanceof LivingEntityRenderer<?, ?> livingRenderer)) {
            return;
        }
        if (!(livingRenderer.getModel() instanceof HumanoidModel<?>)) {
            return;
        }
        // All three conditions must hold for the glow predicate: the entity is a Mob,
        // WizardEntitySupport marks it as a visual external wizard villager, and
        // WizardCastingClientState reports it as casting at that moment.
        livingRenderer.addLayer(new WizardCastingGlowLayer<>(livingRenderer,
                entity -> entity instanceof Mob mob
                        && WizardEntitySupport.isVisualExternalWizardVillager(mob)
                        && WizardCastingClientState.isCasting(entity)));
    }
}
