// Stand-in for Minecraft 1.21.1's net.minecraft.world.damagesource.DamageSource, written for this project; not the game's code.
package net.minecraft.world.damagesource;

import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final ResourceKey<DamageType> typeKey;
    private final DamageType type;
    @Nullable
    private final Entity causingEntity;
    @Nullable
    private final Entity directEntity;

    DamageSource(ResourceKey<DamageType> typeKey, @Nullable Entity directEntity, @Nullable Entity causingEntity, @Nullable Vec3 position) {
        this.typeKey = typeKey;
        // The game reads this type from its registry, with msgIds like inFire and exhaustion set
        // per type. Here the msgId is the key's path and exhaustion is always 0.1.
        this.type = new DamageType(typeKey.location().getPath(), 0.1F);
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    @Nullable
    public Entity getDirectEntity() {
        return directEntity;
    }

    @Nullable
    public Entity getEntity() {
        return causingEntity;
    }

    public DamageType type() {
        return type;
    }

    public boolean is(ResourceKey<DamageType> key) {
        return typeKey.equals(key);
    }

    public boolean is(TagKey<DamageType> tag) {
        Set<ResourceKey<DamageType>> members = DamageTypes.TAG_MEMBERS.get(tag.location().getPath());
        return members != null && members.contains(typeKey);
    }

    @Override
    public String toString() {
        return "DamageSource (" + type.msgId() + ")";
    }
}
