// Stand-in for Minecraft 1.21.1's net.minecraft.world.damagesource.DamageSources, written for this project; not the game's code.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * The registry is ignored. The game's class looks each damage type up in it, while this stub
     * builds every source straight from its key.
     */
    public DamageSources(RegistryAccess registry) {
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(key, null, null, null);
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) {
        return new DamageSource(key, entity, entity, null);
    }

    /**
     * Each call makes a new source, whereas the game's class returns one built once.
     */
    public DamageSource inFire() {
        return source(DamageTypes.IN_FIRE);
    }

    public DamageSource onFire() {
        return source(DamageTypes.ON_FIRE);
    }

    public DamageSource lava() {
        return source(DamageTypes.LAVA);
    }

    public DamageSource fall() {
        return source(DamageTypes.FALL);
    }

    public DamageSource drown() {
        return source(DamageTypes.DROWN);
    }

    public DamageSource generic() {
        return source(DamageTypes.GENERIC);
    }

    public DamageSource magic() {
        return source(DamageTypes.MAGIC);
    }

    public DamageSource wither() {
        return source(DamageTypes.WITHER);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player);
    }

    public DamageSource thrown(Entity causingEntity, @Nullable Entity directEntity) {
        return new DamageSource(DamageTypes.THROWN, causingEntity, directEntity, null);
    }

    public DamageSource indirectMagic(Entity causingEntity, @Nullable Entity directEntity) {
        return new DamageSource(DamageTypes.INDIRECT_MAGIC, causingEntity, directEntity, null);
    }

    public DamageSource arrow(net.minecraft.world.entity.projectile.AbstractArrow arrow, @Nullable Entity owner) {
        return new DamageSource(DamageTypes.ARROW, arrow, owner, null);
    }
}
