// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.entity.LivingEntityRenderer, written for this project; not the game's code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();
    /** Host side: the model the last render drew with (a RenderLivingEvent.Pre handler may swap one in, and Post put it back). */
    @Nullable
    EntityModel<?> drawnModel;

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTicks, poseStack, buffer, packedLight)).isCanceled()) {
            return;
        }
        drawnModel = model;
        poseStack.pushPose();
        model.attackTime = getAttackAnim(entity, partialTicks);
        model.riding = entity.isPassenger();
        model.young = entity.isBaby();
        // Uses the current body yaw without blending from the previous tick, unlike the game,
        // which interpolates yBodyRotO and yBodyRot by partialTicks.
        float bodyRot = entity.yBodyRot;
        float netHeadYaw = wrapDegrees(entity.yHeadRot - bodyRot);
        float headPitch = entity.xRotO + (entity.getXRot() - entity.xRotO) * partialTicks;
        float scale = entity.getScale();
        poseStack.scale(scale, scale, scale);
        float bob = getBob(entity, partialTicks);
        setupRotations(entity, poseStack, bob, bodyRot, partialTicks, scale);
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        this.scale(entity, poseStack, partialTicks);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        float limbSwingAmount = 0.0F;
        float limbSwing = 0.0F;
        // The game reads limb swing from the entity's walkAnimation state instead of estimating it
        // from this movement.
        if (!entity.isPassenger() && entity.isAlive()) {
            // Walk cycle from the horizontal distance moved in the last tick.
            double dx = entity.getX() - entity.xo;
            double dz = entity.getZ() - entity.zo;
            limbSwingAmount = (float) Math.min(Math.sqrt(dx * dx + dz * dz) * 4.0, 1.0);
            limbSwing = (entity.tickCount + partialTicks) * limbSwingAmount;
        }
        model.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTicks);
        model.setupAnim(entity, limbSwing, limbSwingAmount, bob, netHeadYaw, headPitch);
        boolean bodyVisible = isBodyVisible(entity);
        // Translucent and glowing are always passed as false here, so no see-through or outline
        // render type is chosen.
        RenderType renderType = getRenderType(entity, bodyVisible, false, false);
        if (renderType != null) {
            VertexConsumer consumer = buffer.getBuffer(renderType);
            int overlay = getOverlayCoords(entity, getWhiteOverlayProgress(entity, partialTicks));
            model.renderToBuffer(poseStack, consumer, packedLight, overlay, -1);
        }
        if (!entity.isSpectator()) {
            for (RenderLayer<T, M> layer : layers) {
                layer.render(poseStack, buffer, packedLight, entity, limbSwing, limbSwingAmount, partialTicks, bob, netHeadYaw, headPitch);
            }
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTicks, poseStack, buffer, packedLight));
    }

    private static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    @Nullable
    protected RenderType getRenderType(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        if (translucent) {
            return RenderType.itemEntityTranslucentCull(getTextureLocation(entity));
        }
        return bodyVisible ? model.renderType(getTextureLocation(entity)) : null;
    }

    public static int getOverlayCoords(LivingEntity entity, float whiteOverlayProgress) {
        return OverlayTexture.pack(OverlayTexture.u(whiteOverlayProgress), OverlayTexture.v(entity.hurtTime > 0 || entity.deathTime > 0));
    }

    protected boolean isBodyVisible(T entity) {
        return !entity.isInvisible();
    }

    protected void setupRotations(T entity, PoseStack poseStack, float bob, float yBodyRot, float partialTick, float scale) {
        // Sleeping, spin-attack and upside-down name poses are not applied here as they are in the
        // game.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - yBodyRot));
        if (entity.deathTime > 0) {
            // Tip over sideways while dying.
            float fall = Math.min(1.0F, (float) Math.sqrt((entity.deathTime + partialTick - 1.0F) / 20.0F * 1.6F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(fall * 90.0F));
        }
    }

    /**
     * The game returns the entity's interpolated swing progress, not a fixed 0.5.
     */
    protected float getAttackAnim(T entity, float partialTick) {
        // Mid-swing while the entity swings its arm.
        return entity.swinging ? 0.5F : 0.0F;
    }

    protected float getBob(T entity, float partialTick) {
        return entity.tickCount + partialTick;
    }

    protected float getWhiteOverlayProgress(T entity, float partialTick) {
        return 0.0F;
    }

    protected void scale(T entity, PoseStack poseStack, float partialTick) {
    }

    @Override
    protected boolean shouldShowName(T entity) {
        // The game's version also weighs team name-tag visibility and the local player.
        return super.shouldShowName(entity) && !entity.isInvisible();
    }
}
