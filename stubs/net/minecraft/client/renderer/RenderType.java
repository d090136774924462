// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.RenderType, written for this project; not the game's code.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

/** A named drawing state; here only its name and texture, which the counting buffers report. */
public class RenderType {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();
    private final String name;
    @Nullable
    private final ResourceLocation texture;

    protected RenderType(String name, @Nullable ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    private static RenderType of(String name, @Nullable ResourceLocation texture) {
        return CACHE.computeIfAbsent(name + "[" + texture + "]", key -> new RenderType(name, texture));
    }

    public static RenderType entityCutout(ResourceLocation location) {
        return of("entity_cutout", location);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation location, boolean outline) {
        // With outline false this stub names the type entity_cutout_no_cull_no_outline, a separate
        // cached entry; the game keeps the name entity_cutout_no_cull and differs only in its
        // outline flag.
        return of(outline ? "entity_cutout_no_cull" : "entity_cutout_no_cull_no_outline", location);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation location) {
        return entityCutoutNoCull(location, true);
    }

    public static RenderType eyes(ResourceLocation location) {
        return of("eyes", location);
    }

    public static RenderType itemEntityTranslucentCull(ResourceLocation location) {
        return of("item_entity_translucent_cull", location);
    }

    @Nullable
    public ResourceLocation texture() {
        return texture;
    }

    @Override
    public String toString() {
        return name + "[" + Objects.toString(texture, "none") + "]";
    }
}
