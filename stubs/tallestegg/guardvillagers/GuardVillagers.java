// Stand-in for the Guard Villagers mod's entry point (mod id guardvillagers), written for this project; not that mod's code.
package tallestegg.guardvillagers;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Monster;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import tallestegg.guardvillagers.common.entities.Guard;

/** Loaded by the launcher with --guardvillagers: lists the mod and registers its guard type (drawn by nothing on the client). */
public final class GuardVillagers {
    public static final String MOD_ID = "guardvillagers";
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, MOD_ID);
    public static final DeferredHolder<EntityType<?>, EntityType<Guard>> GUARD = ENTITY_TYPES.register("guard",
            () -> EntityType.Builder.<Guard>of(Guard::new, MobCategory.MISC).sized(0.6F, 1.95F).build("guard"));

    private GuardVillagers() {
    }

    public static ModContainer load(IEventBus modBus) {
        ModContainer container = new ModContainer(MOD_ID, modBus);
        ENTITY_TYPES.register(modBus);
        modBus.addListener(EntityAttributeCreationEvent.class, event -> event.put(GUARD.get(), Monster.createMonsterAttributes().build()));
        if (FMLEnvironment.dist.isClient()) {
            modBus.addListener(EntityRenderersEvent.RegisterRenderers.class, event -> event.registerEntityRenderer(GUARD.get(), NoopRenderer::new));
        }
        return container;
    }
}
