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

    public static RenderType entitySolid(ResourceLocation location) {
        return of("entity_solid", location);
    }

    public static RenderType entityCutout(ResourceLocation location) {
        return of("entity_cutout", location);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation location, boolean outline) {
        return of(outline ? "entity_cutout_no_cull" : "entity_cutout_no_cull_no_outline", location);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation location) {
        return entityCutoutNoCull(location, true);
    }

    public static RenderType entityTranslucent(ResourceLocation location, boolean outline) {
        return of(outline ? "entity_translucent" : "entity_translucent_no_outline", location);
    }

    public static RenderType entityTranslucent(ResourceLocation location) {
        return entityTranslucent(location, true);
    }

    public static RenderType entityTranslucentCull(ResourceLocation location) {
        return of("entity_translucent_cull", location);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation location) {
        return of("entity_translucent_emissive", location);
    }

    public static RenderType eyes(ResourceLocation location) {
        return of("eyes", location);
    }

    public static RenderType energySwirl(ResourceLocation location, float u, float v) {
        return of("energy_swirl", location);
    }

    public static RenderType itemEntityTranslucentCull(ResourceLocation location) {
        return of("item_entity_translucent_cull", location);
    }

    public String name() {
        return name;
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
