// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.attributes.DefaultAttributes, written for this project; not the game's code.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.horse.AbstractChestedHorse;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

/** Attribute suppliers per living entity type: vanilla ones registered by EntityType, the mod's from EntityAttributeCreationEvent. */
public class DefaultAttributes {
    /**
     * The game's table is fixed when the class loads and covers every vanilla living entity type.
     * This stub's table is a mutable HashMap. It holds only the twenty types below plus whatever
     * put adds.
     */
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        put(EntityType.CAMEL, Camel.createAttributes().build());
        put(EntityType.CREEPER, Creeper.createAttributes().build());
        put(EntityType.DONKEY, AbstractChestedHorse.createBaseChestedHorseAttributes().build());
        put(EntityType.EVOKER, Evoker.createAttributes().build());
        put(EntityType.HORSE, Horse.createAttributes().build());
        put(EntityType.IRON_GOLEM, IronGolem.createAttributes().build());
        put(EntityType.PHANTOM, Monster.createMonsterAttributes().build());
        put(EntityType.PIG, Pig.createAttributes().build());
        put(EntityType.PILLAGER, Pillager.createAttributes().build());
        put(EntityType.PLAYER, Player.createAttributes().build());
        put(EntityType.RAVAGER, Ravager.createAttributes().build());
        put(EntityType.SHEEP, Sheep.createAttributes().build());
        put(EntityType.SKELETON, AbstractSkeleton.createAttributes().build());
        put(EntityType.SPIDER, Spider.createAttributes().build());
        put(EntityType.VILLAGER, Villager.createAttributes().build());
        put(EntityType.VINDICATOR, Vindicator.createAttributes().build());
        put(EntityType.WANDERING_TRADER, Mob.createMobAttributes().build());
        put(EntityType.WITCH, Witch.createAttributes().build());
        put(EntityType.WOLF, Wolf.createAttributes().build());
        put(EntityType.ZOMBIE, Zombie.createAttributes().build());
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null) {
            throw new IllegalStateException("No attribute supplier registered for entity type " + EntityType.getKey(type));
        }
        return supplier;
    }

    public static boolean hasSupplier(EntityType<?> type) {
        return SUPPLIERS.containsKey(type);
    }

    /** Host side: what the real game keeps in its own table and NeoForge fills from EntityAttributeCreationEvent. */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
