// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher, written for this project; not the game's code.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;

public class BlockEntityRenderDispatcher {
    private static final Logger LOGGER = LogUtils.getLogger();
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = Map.of();
    public Camera camera;
    @Nullable
    public Level level;

    /** Host side: builds every registered block entity renderer once. */
    public void createRenderers(BlockEntityRendererProvider.Context context) {
        this.renderers = BlockEntityRenderers.createEntityRenderers(context);
    }

    public void prepare(Level level, Camera camera) {
        this.level = level;
        this.camera = camera;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.getType());
    }

    public <E extends BlockEntity> void render(E blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource) {
        BlockEntityRenderer<E> renderer = getRenderer(blockEntity);
        // Only the renderer and its view distance are checked here; the game also skips a block
        // entity that has no level or whose type does not accept its block state.
        if (renderer == null || !renderer.shouldRender(blockEntity, camera.getPosition())) {
            return;
        }
        BlockPos pos = blockEntity.getBlockPos();
        Vec3 cam = camera.getPosition();
        int light = level == null ? LightTexture.FULL_BRIGHT
                : LightTexture.pack(level.getBrightness(LightLayer.BLOCK, pos), level.getBrightness(LightLayer.SKY, pos));
        poseStack.pushPose();
        poseStack.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
        // An exception from the renderer reaches the caller as thrown, whereas the game catches it
        // and raises a crash report naming the block entity.
        renderer.render(blockEntity, partialTick, poseStack, bufferSource, light, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }

    /** Host side: draws every block entity with a renderer within {@code radius} blocks of the camera; logs each. */
    public int renderNearby(int radius, float partialTick) {
        if (level == null) {
            return 0;
        }
        BlockPos center = BlockPos.containing(camera.getPosition());
        int drawn = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius / 2; dy <= radius / 2; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockEntity blockEntity = level.getBlockEntity(center.offset(dx, dy, dz));
                    if (blockEntity != null && getRenderer(blockEntity) != null) {
                        renderLogged(blockEntity, partialTick);
                        drawn++;
                    }
                }
            }
        }
        return drawn;
    }

    private void renderLogged(BlockEntity blockEntity, float partialTick) {
        BlockPos pos = blockEntity.getBlockPos();
        MultiBufferSource.BufferSource buffer = new MultiBufferSource.BufferSource();
        PoseStack poseStack = new PoseStack();
        render(blockEntity, partialTick, poseStack, buffer);
        if (!poseStack.clear()) {
            throw new IllegalStateException("Pose stack not empty after rendering block entity at " + pos);
        }
        LOGGER.info("[client] render block entity {} at {} {} {} renderer={} vertices={} buffers={}",
                BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(blockEntity.getType()), pos.getX(), pos.getY(), pos.getZ(),
                getRenderer(blockEntity).getClass().getSimpleName(), buffer.vertexCount(), buffer.vertexCounts());
    }
}
