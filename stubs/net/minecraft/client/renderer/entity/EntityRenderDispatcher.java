// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.entity.EntityRenderDispatcher, written for this project; not the game's code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.client.Camera;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.slf4j.Logger;

/**
 * Holds the renderer built for each entity type (built once by the host) and draws entities with them.
 * Host side: {@link #renderNearby} draws every entity near the camera into a vertex-counting buffer and logs
 * the renderer and texture used.
 */
public class EntityRenderDispatcher {
    private static final Logger LOGGER = LogUtils.getLogger();
    private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
    @Nullable
    private EntityRendererProvider.Context context;
    public Camera camera;
    private Quaternionf cameraOrientation = new Quaternionf();
    @Nullable
    public Entity crosshairPickEntity;
    @Nullable
    private Level level;

    /** Host side: builds every registered renderer once, with this context. */
    public void createRenderers(EntityRendererProvider.Context context) {
        this.context = context;
        this.renderers = new LinkedHashMap<>(EntityRenderers.createEntityRenderers(context));
    }

    public Map<EntityType<?>, EntityRenderer<?>> getRenderers() {
        return renderers;
    }

    public void prepare(Level level, Camera camera, @Nullable Entity crosshairPickEntity) {
        this.level = level;
        this.camera = camera;
        this.cameraOrientation = camera.rotation();
        this.crosshairPickEntity = crosshairPickEntity;
    }

    public Quaternionf cameraOrientation() {
        return cameraOrientation;
    }

    /**
     * A mod entity type without a renderer fails, as in the game. Vanilla types get a NoopRenderer: their
     * renderers are not part of this stand-in.
     */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        EntityRenderer<?> renderer = renderers.get(entity.getType());
        if (renderer == null) {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
            if (id != null && "minecraft".equals(id.getNamespace()) && context != null) {
                renderer = new NoopRenderer<>(context);
                renderers.put(entity.getType(), renderer);
            } else {
                throw new IllegalStateException("No entity renderer registered for " + id);
            }
        }
        return (EntityRenderer<? super T>) renderer;
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTicks,
                                          PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        Vec3 offset = renderer.getRenderOffset(entity, partialTicks);
        poseStack.pushPose();
        poseStack.translate(x + offset.x, y + offset.y, z + offset.z);
        try {
            // Only the renderer's own draw runs here, and only RuntimeExceptions are rewrapped;
            // the game also draws the shadow, fire and debug hit boxes and turns any throwable
            // into a crash report.
            renderer.render(entity, rotationYaw, partialTicks, poseStack, buffer, packedLight);
        } catch (RuntimeException exception) {
            throw new IllegalStateException("Rendering entity in world: " + BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()), exception);
        }
        poseStack.popPose();
    }

    public double distanceToSqr(Entity entity) {
        return camera.getPosition().distanceToSqr(entity.position());
    }

    /** Host side: called by EntityRenderer when it draws a name tag. */
    void nameTagDrawn(Entity entity, String name) {
        LOGGER.info("[client]   name tag #{} \"{}\"", entity.getId(), name);
    }

    /**
     * Host side: draws each entity within {@code radius} of the camera (but the camera entity itself) and
     * logs type, renderer, texture and vertex count. Returns how many were drawn.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public int renderNearby(Iterable<Entity> entities, double radius, float partialTick) {
        Vec3 cam = camera.getPosition();
        Frustum frustum = new Frustum(new Matrix4f(), new Matrix4f());
        frustum.prepare(cam.x, cam.y, cam.z);
        int drawn = 0;
        for (Entity entity : entities) {
            if (entity == camera.getEntity() || entity.isRemoved() || distanceToSqr(entity) > radius * radius) {
                continue;
            }
            EntityRenderer renderer = getRenderer(entity);
            if (!renderer.shouldRender(entity, frustum, cam.x, cam.y, cam.z)) {
                LOGGER.info("[client] skip #{} {} ({} shouldRender=false)", entity.getId(),
                        BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()), renderer.getClass().getSimpleName());
                continue;
            }
            MultiBufferSource.BufferSource buffer = new MultiBufferSource.BufferSource();
            PoseStack poseStack = new PoseStack();
            double x = entity.xo + (entity.getX() - entity.xo) * partialTick;
            double y = entity.yo + (entity.getY() - entity.yo) * partialTick;
            double z = entity.zo + (entity.getZ() - entity.zo) * partialTick;
            float yaw = entity.yRotO + (entity.getYRot() - entity.yRotO) * partialTick;
            int light = renderer.getPackedLightCoords(entity, partialTick);
            render(entity, x - cam.x, y - cam.y, z - cam.z, yaw, partialTick, poseStack, buffer, light);
            buffer.endBatch();
            if (!poseStack.clear()) {
                throw new IllegalStateException("Pose stack not empty after rendering " + BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
            }
            EntityModel<?> model = renderer instanceof LivingEntityRenderer<?, ?> living ? living.drawnModel : null;
            LOGGER.info("[client] render #{} {} renderer={} model={}{} texture={} vertices={} buffers={}", entity.getId(),
                    BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()), renderer.getClass().getSimpleName(),
                    model != null ? model.getClass().getSimpleName() : "-",
                    model instanceof HumanoidModel<?> humanoid ? " arms=" + Math.round(Math.toDegrees(humanoid.rightArm.xRot)) + "/" + Math.round(Math.toDegrees(humanoid.leftArm.xRot)) : "",
                    renderer.getTextureLocation(entity), buffer.vertexCount(), buffer.vertexCounts());
            drawn++;
        }
        return drawn;
    }
}
