// Stand-in for Minecraft 1.21.1's net.minecraft.world.damagesource.DamageTypes, written for this project; not the game's code.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Only these sixteen keys exist here, and tag membership comes from the fixed TAG_MEMBERS table.
 * The game loads its tags from data, and they hold more types.
 */
public interface DamageTypes {
    ResourceKey<DamageType> IN_FIRE = create("in_fire");
    ResourceKey<DamageType> ON_FIRE = create("on_fire");
    ResourceKey<DamageType> LAVA = create("lava");
    ResourceKey<DamageType> FALL = create("fall");
    ResourceKey<DamageType> DROWN = create("drown");
    ResourceKey<DamageType> GENERIC = create("generic");
    ResourceKey<DamageType> GENERIC_KILL = create("generic_kill");
    ResourceKey<DamageType> MAGIC = create("magic");
    ResourceKey<DamageType> INDIRECT_MAGIC = create("indirect_magic");
    ResourceKey<DamageType> WITHER = create("wither");
    ResourceKey<DamageType> MOB_ATTACK = create("mob_attack");
    ResourceKey<DamageType> PLAYER_ATTACK = create("player_attack");
    ResourceKey<DamageType> ARROW = create("arrow");
    ResourceKey<DamageType> THROWN = create("thrown");
    ResourceKey<DamageType> MOB_PROJECTILE = create("mob_projectile");
    ResourceKey<DamageType> FIREBALL = create("fireball");

    /** Members of the damage-type tags the project reads (by tag path). */
    Map<String, Set<ResourceKey<DamageType>>> TAG_MEMBERS = Map.of(
            "is_fire", Set.of(IN_FIRE, ON_FIRE, LAVA, FIREBALL),
            "is_projectile", Set.of(ARROW, THROWN, MOB_PROJECTILE, FIREBALL),
            "bypasses_armor", Set.of(ON_FIRE, IN_FIRE, FALL, DROWN, GENERIC_KILL, MAGIC, INDIRECT_MAGIC, WITHER));

    private static ResourceKey<DamageType> create(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }
}
