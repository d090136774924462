// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.MultiBufferSource, written for this project; not the game's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /**
     * No GPU here: each buffer counts the vertices it is given, per render type. A render type's texture is looked
     * up among the packaged resources (assets/NS/PATH on the class path) and a missing one is logged once; the
     * game's own (minecraft) textures are not part of this stand-in and are taken as present.
     */
    class BufferSource implements MultiBufferSource {
        private static final Set<ResourceLocation> MISSING = ConcurrentHashMap.newKeySet();
        private final Map<RenderType, Counter> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            ResourceLocation texture = renderType.texture();
            if (texture != null && !"minecraft".equals(texture.getNamespace()) && BufferSource.class.getClassLoader()
                    .getResource("assets/" + texture.getNamespace() + "/" + texture.getPath()) == null && MISSING.add(texture)) {
                LogUtils.getLogger().warn("[client] missing texture {}", texture);
            }
            return buffers.computeIfAbsent(renderType, type -> new Counter());
        }

        public void endBatch() {
        }

        public int vertexCount() {
            int total = 0;
            for (Counter counter : buffers.values()) {
                total += counter.vertices;
            }
            return total;
        }

        public Map<RenderType, Integer> vertexCounts() {
            Map<RenderType, Integer> counts = new LinkedHashMap<>();
            buffers.forEach((type, counter) -> counts.put(type, counter.vertices));
            return counts;
        }
    }

    final class Counter implements VertexConsumer {
        int vertices;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            if (!Float.isFinite(x) || !Float.isFinite(y) || !Float.isFinite(z)) {
                throw new IllegalStateException("Vertex position is not finite: " + x + ", " + y + ", " + z);
            }
            vertices++;
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}
