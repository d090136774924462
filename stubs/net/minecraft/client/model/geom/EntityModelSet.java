// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.geom.EntityModelSet, written for this project; not the game's code.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/** The baked-layer source: only layers registered (RegisterLayerDefinitions) can be baked. */
public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new LinkedHashMap<>();

    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition definition = roots.get(location);
        if (definition == null) {
            throw new IllegalArgumentException("No model for layer " + location);
        }
        return definition.bakeRoot();
    }

    /** Host side: sets the layer definitions collected from RegisterLayerDefinitions. */
    public void setRoots(Map<ModelLayerLocation, LayerDefinition> definitions) {
        roots.clear();
        roots.putAll(definitions);
    }

    public int size() {
        return roots.size();
    }
}
