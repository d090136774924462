// Stand-in for the slimpatch companion mod's entry point (mod id slimpatch), written for this project; not that mod's code.
package com.renratec.slimpatch;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.renratec.slimpatch.client.FamilyVillagerRenderer;
import com.renratec.slimpatch.entity.FamilyVillager;
import com.renratec.slimpatch.entity.VillagerCommandState;
import java.util.Comparator;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Loaded by the launcher with --slimpatch: lists the mod, registers its two villager types (and, on the client, their renderer)
 * and the command /slimpatch follow|stay, by which the player gives the nearest of its villagers that order.
 */
public final class SlimPatch {
    public static final String MOD_ID = "slimpatch";
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, MOD_ID);
    public static final DeferredHolder<EntityType<?>, EntityType<FamilyVillager>> MALE_VILLAGER = ENTITY_TYPES.register("male_villager",
            () -> EntityType.Builder.<FamilyVillager>of((type, level) -> new FamilyVillager(type, level, false), MobCategory.CREATURE)
                    .sized(0.6F, 1.95F).clientTrackingRange(10).build("male_villager"));
    public static final DeferredHolder<EntityType<?>, EntityType<FamilyVillager>> FEMALE_VILLAGER = ENTITY_TYPES.register("female_villager",
            () -> EntityType.Builder.<FamilyVillager>of((type, level) -> new FamilyVillager(type, level, true), MobCategory.CREATURE)
                    .sized(0.6F, 1.95F).clientTrackingRange(10).build("female_villager"));

    private SlimPatch() {
    }

    /** Creates the mod's container (so ModList lists it) and hooks its registrations onto its mod bus. */
    public static ModContainer load(IEventBus modBus) {
        ModContainer container = new ModContainer(MOD_ID, modBus);
        ENTITY_TYPES.register(modBus);
        modBus.addListener(EntityAttributeCreationEvent.class, event -> {
            // Its villagers can fight (VillagerCombatMode), so they carry an attack damage.
            event.put(MALE_VILLAGER.get(), Villager.createAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).build());
            event.put(FEMALE_VILLAGER.get(), Villager.createAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).build());
        });
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> event.getDispatcher().register(Commands.literal(MOD_ID)
                .then(Commands.literal("follow").executes(context -> order(context.getSource(), VillagerCommandState.FOLLOW)))
                .then(Commands.literal("stay").executes(context -> order(context.getSource(), VillagerCommandState.STAY)))));
        if (FMLEnvironment.dist.isClient()) {
            FamilyVillagerRenderer.register(modBus);
        }
        return container;
    }

    /** The nearest of its villagers within 128 blocks of the player takes the order, with the player as owner. */
    private static int order(CommandSourceStack source, VillagerCommandState state) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        FamilyVillager villager = player.level().getEntitiesOfClass(FamilyVillager.class, player.getBoundingBox().inflate(128.0)).stream()
                .min(Comparator.comparingDouble(player::distanceToSqr)).orElse(null);
        if (villager == null) {
            source.sendFailure(Component.literal("No slimpatch villager within 128 blocks"));
            return 0;
        }
        villager.setCommandState(state, player.getUUID(), null);
        source.sendSuccess(() -> Component.literal("Villager #" + villager.getId() + ": " + state), false);
        return 1;
    }
}
