/*
 * Makes a phantom into a mount for a shadow rider and flies that mount in combat. Spawning creates
 * the phantom, marks it with a persistent flag and doubled scale, then spawns a shadow and seats
 * it, discarding both if any step fails. Each tick, tickPhantomMount picks a target and advances a
 * three-state cycle: circle above the target, dive at a leading aim point, then climb away. The
 * state, countdowns, cooldown, goal point and orbit angle all live in the phantom's persistent
 * data, so they are saved with the entity. alertMountTarget forces an immediate dive at an
 * attacker, and tickMountedShadow keeps the rider's yaw matched to the phantom's body.
 */
package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.ModEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class ShadowRiderMountSupport {

    /**
     * This key holds the mount flag; the keys after it hold the combat state, its countdown, the
     * attack cooldown, the stored goal coordinates and the orbit angle.
     */
    private static final String TAG_SHADOW_RIDER_MOUNT = "villagerpatrols_shadow_rider_mount";
    private static final String TAG_SHADOW_RIDER_TARGET_STATE = "villagerpatrols_shadow_rider_target_state";
    private static final String TAG_SHADOW_RIDER_STATE_TICKS = "villagerpatrols_shadow_rider_state_ticks";
    private static final String TAG_SHADOW_RIDER_ATTACK_COOLDOWN = "villagerpatrols_shadow_rider_attack_cooldown";
    private static final String TAG_SHADOW_RIDER_GOAL_X = "villagerpatrols_shadow_rider_goal_x";
    private static final String TAG_SHADOW_RIDER_GOAL_Y = "villagerpatrols_shadow_rider_goal_y";
    private static final String TAG_SHADOW_RIDER_GOAL_Z = "villagerpatrols_shadow_rider_goal_z";
    private static final String TAG_SHADOW_RIDER_ORBIT_ANGLE = "villagerpatrols_shadow_rider_orbit_angle";

    /**
     * Doubles the phantom's size and also works as a second marker, because isShadowRiderMount
     * accepts any phantom at roughly this scale.
     */
    private static final float SHADOW_RIDER_MOUNT_SCALE = 2.0f;
    private static final Vec3 SHADOW_RIDER_ATTACHMENT = new Vec3(0.0, 0.95, 0.0);

    /**
     * APPROACH is 0, so a state key that is missing, which reads back as 0, behaves as approach.
     */
    private static final int STATE_APPROACH = 0;
    private static final int STATE_DIVE = 1;
    private static final int STATE_ESCAPE = 2;

    /**
     * Durations are in ticks; the approach length is rolled anew each time, from 25 to 40
     * inclusive.
     */
    private static final int APPROACH_MIN_TICKS = 25;
    private static final int APPROACH_MAX_TICKS = 40;
    private static final int DIVE_TICKS = 22;
    private static final int ESCAPE_TICKS = 55;
    private static final int ATTACK_COOLDOWN_TICKS = 20;

    /**
     * Distances are in blocks and speeds in blocks per tick, as used by steerToward.
     */
    private static final double APPROACH_RADIUS = 10.0;
    private static final double APPROACH_HEIGHT = 7.0;
    private static final double APPROACH_SPEED = 0.45;
    private static final double DIVE_SPEED = 0.95;
    private static final double ESCAPE_SPEED = 0.70;
    private static final double ESCAPE_DISTANCE = 16.0;
    private static final double ESCAPE_HEIGHT = 10.0;
    /**
     * Scales the target's velocity into the dive aim point; a target moving 0.2 blocks per tick
     * along x is aimed 0.4 blocks ahead.
     */
    private static final double DIVE_LEAD = 2.0;
    private static final double ATTACK_RANGE_BUFFER = 1.0;

    private ShadowRiderMountSupport() {
    }

    /**
     * The scale is set only when the phantom has the attribute, so the persistent flag is the
     * marker that is always written.
     */
    public static void markMount(Phantom phantom) {
        phantom.getPersistentData().putBoolean(TAG_SHADOW_RIDER_MOUNT, true);
        if (phantom.getAttribute(Attributes.SCALE) != null) {
            phantom.getAttribute(Attributes.SCALE).setBaseValue(SHADOW_RIDER_MOUNT_SCALE);
        }
    }

    /**
     * A phantom counts as a mount if it carries the flag or has a scale of at least 1.99, which
     * allows for float rounding near 2.0.
     */
    public static boolean isShadowRiderMount(@Nullable Entity entity) {
        return entity instanceof Phantom phantom
                && (phantom.getPersistentData().getBoolean(TAG_SHADOW_RIDER_MOUNT)
                || phantom.getScale() >= SHADOW_RIDER_MOUNT_SCALE - 0.01f);
    }

    public static Vec3 shadowVehicleAttachmentPoint(Entity vehicle, Vec3 fallback) {
        return isShadowRiderMount(vehicle) ? SHADOW_RIDER_ATTACHMENT : fallback;
    }

    @Nullable
    public static Phantom spawnMountedShadowRider(ServerLevel level, double x, double y, double z, float yRot, float xRot, MobSpawnType spawnType) {
        // Spawns at the block that contains the coordinates, then moves the phantom to the exact
        // position and facing, with head and body turned to match.
        Phantom phantom = spawnMountedShadowRider(level, null, null, BlockPos.containing(x, y, z), spawnType, false, false);
        if (phantom != null) {
            phantom.moveTo(x, y, z, yRot, xRot);
            phantom.setYHeadRot(yRot);
            phantom.setYBodyRot(yRot);
        }
        return phantom;
    }

    @Nullable
    public static Phantom spawnMountedShadowRider(ServerLevel level, @Nullable ItemStack itemStack, @Nullable Player player, BlockPos pos,
                                                  MobSpawnType spawnType, boolean shouldOffsetY, boolean shouldOffsetYMore) {
        // If the phantom can't be created, nothing else is spawned.
        Phantom phantom = EntityType.PHANTOM.spawn(level, itemStack, player, pos, spawnType, shouldOffsetY, shouldOffsetYMore);
        if (phantom == null) {
            return null;
        }

        markMount(phantom);

        // The shadow spawns at the same block, with no item stack, so a failed spawn here must
        // remove the phantom to avoid leaving an empty mount.
        ShadowEntity shadow = ModEntities.SHADOW.get().spawn(level, null, player, pos, spawnType, shouldOffsetY, shouldOffsetYMore);
        if (shadow == null) {
            phantom.discard();
            return null;
        }

        // Moves the shadow onto the phantom's position and yaw, keeping the shadow's own pitch,
        // before riding begins.
        shadow.moveTo(phantom.getX(), phantom.getY(), phantom.getZ(), phantom.getYRot(), shadow.getXRot());

        // Riding is forced; if it is still refused, both entities are discarded so neither is left
        // without the other.
        if (!shadow.startRiding(phantom, true)) {
            shadow.discard();
            phantom.discard();
            return null;
        }

        return phantom;
    }

    /**
     * The per-tick driver for a mount; ordinary phantoms return at once. The cooldown counts down
     * every tick, even when there is no target. Losing the target clears the state keys, so the
     * next target starts a fresh approach.
     */
    public static void tickPhantomMount(Phantom phantom) {
        if (!isShadowRiderMount(phantom)) {
            return;
        }

        tickAttackCooldown(phantom);

        LivingEntity target = resolvePreferredTarget(phantom);
        if (target == null) {
            clearAttackState(phantom);
            return;
        }

        if (phantom.getTarget() != target) {
            phantom.setTarget(target);
        }

        // A missing countdown key means a new engagement, so approach begins whatever state value
        // was stored; unknown state values also fall to approach.
        int state = phantom.getPersistentData().getInt(TAG_SHADOW_RIDER_TARGET_STATE);
        if (!phantom.getPersistentData().contains(TAG_SHADOW_RIDER_STATE_TICKS)) {
            beginApproach(phantom, target);
            state = STATE_APPROACH;
        }

        switch (state) {
            case STATE_DIVE -> tickDive(phantom, target);
            case STATE_ESCAPE -> tickEscape(phantom, target);
            default -> tickApproach(phantom, target);
        }
    }

    /**
     * Works whether it is called on the mount or on a shadow riding one; a valid attacker becomes
     * the target and cuts off the current state with a dive.
     */
    public static void alertMountTarget(Entity entity, @Nullable LivingEntity attacker) {
        if (!isValidPhantomTarget(attacker)) {
            return;
        }
        if (entity instanceof Phantom phantom && isShadowRiderMount(phantom)) {
            phantom.setTarget(attacker);
            beginDive(phantom, attacker);
            return;
        }
        if (entity instanceof ShadowEntity shadow
                && shadow.getVehicle() instanceof Phantom phantom
                && isShadowRiderMount(phantom)) {
            phantom.setTarget(attacker);
            beginDive(phantom, attacker);
        }
    }

    public static void tickMountedShadow(ShadowEntity shadow) {
        if (!(shadow.getVehicle() instanceof Phantom phantom) || !isShadowRiderMount(phantom)) {
            return;
        }

        // The previous-tick yaw values are set as well, so the rider shows no turn that lags
        // behind the phantom.
        float bodyYaw = phantom.yBodyRot;
        shadow.setYRot(bodyYaw);
        shadow.yRotO = bodyYaw;
        shadow.setYBodyRot(bodyYaw);
        shadow.yBodyRotO = bodyYaw;
    }

    @Nullable
    private static LivingEntity resolvePreferredTarget(Phantom phantom) {
        if (phantom.getTarget() instanceof LivingEntity target && isValidPhantomTarget(target)) {
            return target;
        }

        if (phantom.getFirstPassenger() instanceof ShadowEntity shadow) {
            LivingEntity shadowTarget = shadow.getTarget();
            if (isValidPhantomTarget(shadowTarget)) {
                return shadowTarget;
            }

            LivingEntity shadowAttacker = shadow.getLastHurtByMob();
            if (isValidPhantomTarget(shadowAttacker)) {
                return shadowAttacker;
            }
        }

        LivingEntity phantomAttacker = phantom.getLastHurtByMob();
        return isValidPhantomTarget(phantomAttacker) ? phantomAttacker : null;
    }

    /**
     * Rejects null, dead, creative and spectator targets; any other living entity is accepted.
     */
    private static boolean isValidPhantomTarget(@Nullable LivingEntity target) {
        return target != null
                && target.isAlive()
                && (!(target instanceof Player player) || (!player.isCreative() && !player.isSpectator()));
    }

    /**
     * Counts down to zero and stops there.
     */
    private static void tickAttackCooldown(Phantom phantom) {
        int cooldown = phantom.getPersistentData().getInt(TAG_SHADOW_RIDER_ATTACK_COOLDOWN);
        if (cooldown > 0) {
            phantom.getPersistentData().putInt(TAG_SHADOW_RIDER_ATTACK_COOLDOWN, cooldown - 1);
        }
    }

    /**
     * The orbit angle grows by 8 degrees a tick, one lap every 45 ticks; at angle 0 the goal is 10
     * blocks along +x from the target and 7 blocks above it. When the countdown reaches zero, a
     * dive begins.
     */
    private static void tickApproach(Phantom phantom, LivingEntity target) {
        int ticks = phantom.getPersistentData().getInt(TAG_SHADOW_RIDER_STATE_TICKS) - 1;
        phantom.getPersistentData().putInt(TAG_SHADOW_RIDER_STATE_TICKS, ticks);

        float angle = phantom.getPersistentData().getFloat(TAG_SHADOW_RIDER_ORBIT_ANGLE) + 8.0f;
        phantom.getPersistentData().putFloat(TAG_SHADOW_RIDER_ORBIT_ANGLE, angle);

        double radians = Math.toRadians(angle);
        Vec3 goal = new Vec3(
                target.getX() + Math.cos(radians) * APPROACH_RADIUS,
                target.getY() + APPROACH_HEIGHT,
                target.getZ() + Math.sin(radians) * APPROACH_RADIUS);

        steerToward(phantom, goal, APPROACH_SPEED, 0.18);

        if (ticks <= 0) {
            beginDive(phantom, target);
        }
    }

    /**
     * The dive goal is fixed when the dive starts and does not track the target. The dive ends on
     * a landed hit, when 22 ticks run out, or when the phantom is within 2 blocks, since the
     * squared distance is compared to 4.
     */
    private static void tickDive(Phantom phantom, LivingEntity target) {
        int ticks = phantom.getPersistentData().getInt(TAG_SHADOW_RIDER_STATE_TICKS) - 1;
        phantom.getPersistentData().putInt(TAG_SHADOW_RIDER_STATE_TICKS, ticks);

        Vec3 goal = readGoal(phantom);
        steerToward(phantom, goal, DIVE_SPEED, 0.28);

        if (tryAttack(phantom, target) || ticks <= 0 || phantom.distanceToSqr(target) < 4.0) {
            beginEscape(phantom, target);
        }
    }

    /**
     * Climbs toward the goal set by beginEscape; after 55 ticks it returns to approach with a
     * newly rolled duration.
     */
    private static void tickEscape(Phantom phantom, LivingEntity target) {
        int ticks = phantom.getPersistentData().getInt(TAG_SHADOW_RIDER_STATE_TICKS) - 1;
        phantom.getPersistentData().putInt(TAG_SHADOW_RIDER_STATE_TICKS, ticks);

        steerToward(phantom, readGoal(phantom), ESCAPE_SPEED, 0.16);

        if (ticks <= 0) {
            beginApproach(phantom, target);
        }
    }

    private static void beginApproach(Phantom phantom, LivingEntity target) {
        phantom.getPersistentData().putInt(TAG_SHADOW_RIDER_TARGET_STATE, STATE_APPROACH);
        // nextInt(16) yields 0 to 15, giving 25 to 40 ticks.
        phantom.getPersistentData().putInt(TAG_SHADOW_RIDER_STATE_TICKS,
                APPROACH_MIN_TICKS + phantom.getRandom().nextInt(APPROACH_MAX_TICKS - APPROACH_MIN_TICKS + 1));

        // The angle is seeded only once, and clearAttackState keeps it, so later engagements go on
        // from the last angle. The seed is the phantom's bearing from the target; a phantom due +z
        // of the target starts at 90 degrees.
        if (!phantom.getPersistentData().contains(TAG_SHADOW_RIDER_ORBIT_ANGLE)) {
            Vec3 offset = phantom.position().subtract(target.position());
            float angle = (float) Math.toDegrees(Math.atan2(offset.z, offset.x));
            phantom.getPersistentData().putFloat(TAG_SHADOW_RIDER_ORBIT_ANGLE, angle);
        }
    }

    private static void beginDive(Phantom phantom, LivingEntity target) {
        phantom.getPersistentData().putInt(TAG_SHADOW_RIDER_TARGET_STATE, STATE_DIVE);
        phantom.getPersistentData().putInt(TAG_SHADOW_RIDER_STATE_TICKS, DIVE_TICKS);

        // Only the horizontal lead is used. The aim height is 55% of the target's height, capped
        // at 0.9; a 1.8-block target gives 0.99, so it is capped to 0.9.
        Vec3 lead = target.getDeltaMovement().scale(DIVE_LEAD);
        storeGoal(phantom, new Vec3(
                target.getX() + lead.x,
                target.getY() + Math.min(target.getBbHeight() * 0.55, 0.9),
                target.getZ() + lead.z));
    }

    private static void beginEscape(Phantom phantom, LivingEntity target) {
        phantom.getPersistentData().putInt(TAG_SHADOW_RIDER_TARGET_STATE, STATE_ESCAPE);
        phantom.getPersistentData().putInt(TAG_SHADOW_RIDER_STATE_TICKS, ESCAPE_TICKS);

        // The escape direction is flattened to horizontal. If the phantom is almost straight above
        // the target, the flattened view direction is used, and then +x as a last fallback, so
        // normalize never gets a zero vector.
        Vec3 away = phantom.position().subtract(target.position());
        away = new Vec3(away.x, 0.0, away.z);
        if (away.lengthSqr() < 1.0e-4) {
            away = phantom.getViewVector(1.0f);
            away = new Vec3(away.x, 0.0, away.z);
        }
        if (away.lengthSqr() < 1.0e-4) {
            away = new Vec3(1.0, 0.0, 0.0);
        }

        // The goal is 16 blocks out and 10 blocks up from the phantom's current position.
        storeGoal(phantom, phantom.position().add(away.normalize().scale(ESCAPE_DISTANCE))
                .add(0.0, ESCAPE_HEIGHT, 0.0));
    }

    private static boolean tryAttack(Phantom phantom, LivingEntity target) {
        // While the cooldown runs, no hit is tried; the cooldown is set only when a hit lands.
        if (phantom.getPersistentData().getInt(TAG_SHADOW_RIDER_ATTACK_COOLDOWN) > 0) {
            return false;
        }

        // Reach is half of each width plus 1; widths 1.8 and 0.6 give 0.9 + 0.3 + 1 = 2.2 blocks,
        // compared in squared form.
        double attackRange = phantom.getBbWidth() * 0.5 + target.getBbWidth() * 0.5 + ATTACK_RANGE_BUFFER;
        if (phantom.distanceToSqr(target) > attackRange * attackRange) {
            return false;
        }

        if (phantom.doHurtTarget(target)) {
            phantom.getPersistentData().putInt(TAG_SHADOW_RIDER_ATTACK_COOLDOWN, ATTACK_COOLDOWN_TICKS);
            return true;
        }
        return false;
    }

    private static void steerToward(Phantom phantom, Vec3 goal, double speed, double blend) {
        Vec3 delta = goal.subtract(phantom.position());
        // Within 0.001 blocks of the goal, nothing changes, so the phantom keeps its current
        // motion and facing.
        if (delta.lengthSqr() < 1.0e-6) {
            return;
        }

        Vec3 desired = delta.normalize().scale(speed);
        Vec3 current = phantom.getDeltaMovement();
        // Blends the velocity: with blend 0.28 from rest toward a 0.95 dive speed, the first tick
        // gives 0.266 blocks per tick, closing the gap a little each tick.
        Vec3 next = current.scale(1.0 - blend).add(desired.scale(blend));

        phantom.setDeltaMovement(next);
        phantom.hasImpulse = true;

        double horizontal = Math.sqrt(next.x * next.x + next.z * next.z);
        if (horizontal > 1.0e-5) {
            // Subtracting 90 turns a math angle into Minecraft yaw, where 0 faces +z; motion along
            // +z gives 90 - 90 = 0. With almost no horizontal motion, yaw is left as it was.
            float yaw = (float) (Math.atan2(next.z, next.x) * 180.0 / Math.PI) - 90.0f;
            phantom.setYRot(yaw);
            phantom.yRotO = yaw;
            phantom.setYBodyRot(yaw);
            phantom.yBodyRotO = yaw;
        }

        // The sign is negated because Minecraft pitch is positive when looking down, so climbing
        // gives negative pitch; the floor on horizontal speed keeps atan2 defined for vertical
        // motion.
        float pitch = (float) -(Math.atan2(next.y, Math.max(horizontal, 1.0e-5)) * 180.0 / Math.PI);
        phantom.setXRot(pitch);
        phantom.xRotO = pitch;
    }

    /**
     * The cooldown and orbit angle are kept on purpose by omission, so they carry over to the next
     * target.
     */
    private static void clearAttackState(Phantom phantom) {
        phantom.getPersistentData().remove(TAG_SHADOW_RIDER_TARGET_STATE);
        phantom.getPersistentData().remove(TAG_SHADOW_RIDER_STATE_TICKS);
        phantom.getPersistentData().remove(TAG_SHADOW_RIDER_GOAL_X);
        phantom.getPersistentData().remove(TAG_SHADOW_RIDER_GOAL_Y);
        phantom.getPersistentData().remove(TAG_SHADOW_RIDER_GOAL_Z);
        phantom.setTarget(null);
    }

    private static void storeGoal(Phantom phantom, Vec3 goal) {
        phantom.getPersistentData().putDouble(TAG_SHADOW_RIDER_GOAL_X, goal.x);
        phantom.getPersistentData().putDouble(TAG_SHADOW_RIDER_GOAL_Y, goal.y);
        phantom.getPersistentData().putDouble(TAG_SHADOW_RIDER_GOAL_Z, goal.z);
    }

    /**
     * Missing goal keys read back as 0, so this should only be called after storeGoal has run for
     * the current dive or escape.
     */
    private static Vec3 readGoal(Phantom phantom) {
        return new Vec3(
                phantom.getPersistentData().getDouble(TAG_SHADOW_RIDER_GOAL_X),
                phantom.getPersistentData().getDouble(TAG_SHADOW_RIDER_GOAL_Y),
                phantom.getPersistentData().getDouble(TAG_SHADOW_RIDER_GOAL_Z));
    }
}
