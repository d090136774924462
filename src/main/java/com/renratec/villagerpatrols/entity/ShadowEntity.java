/*
 * Defines a hostile knight variant that decides its own natural spawning by dimension, biome and
 * daylight, blinds players it hits, and sits at a fixed seat offset when its vehicle is a marked
 * phantom mount. The static checkShadowSpawnRules does all spawn gating, and checkSpawnRules feeds
 * it the entity's own type, position and random source. The remaining overrides return fixed
 * answers to the knight base class's hooks: texture folder, skin counts, weapon, shield, gender
 * roll and sun sensitivity.
 */
package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.Config;
import com.renratec.villagerpatrols.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.phys.Vec3;

public class ShadowEntity extends AbstractKnightEntity {
    /**
     * Both gender skin-count hooks return this value, so each gender's texture folder needs this
     * many skin files.
     */
    private static final int SKINS = 2;
    /**
     * Effect duration in ticks, so 30 ticks is one and a half seconds at 20 ticks per second.
     */
    private static final int BLINDNESS_DURATION = 30;
    /**
     * Each chance is compared against nextFloat() in [0,1), so 0.05 lets about 1 attempt in 20
     * through and 0.20 about 1 in 5.
     */
    private static final float DAY_SPAWN_CHANCE = 0.05f;
    private static final float NETHER_SPAWN_CHANCE = 0.20f;
    private static final float END_SPAWN_CHANCE = 0.05f;

    public ShadowEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 8;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.MOVEMENT_SPEED, 0.31)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    public static boolean checkShadowSpawnRules(
            EntityType<? extends Monster> type,
            ServerLevelAccessor level,
            MobSpawnType spawnType,
            BlockPos pos,
            RandomSource random
    ) {
        // These common gates reject first: a config switch for this entity type, peaceful
        // difficulty, or failing the base mob rules all end the check before any dimension test.
        if (!Config.isNaturalSpawnEnabled(ModEntities.SHADOW.get())
                || level.getDifficulty() == Difficulty.PEACEFUL
                || !Mob.checkMobSpawnRules(type, level, spawnType, pos, random)) {
            return false;
        }
        // In the Nether and the End, light level is ignored and a flat random roll limits how
        // often spawns succeed.
        if (level.getLevel().dimension() == Level.NETHER) {
            return Monster.checkAnyLightMonsterSpawnRules(type, level, spawnType, pos, random)
                    && random.nextFloat() < NETHER_SPAWN_CHANCE;
        }
        if (level.getLevel().dimension() == Level.END) {
            return Monster.checkAnyLightMonsterSpawnRules(type, level, spawnType, pos, random)
                    && random.nextFloat() < END_SPAWN_CHANCE;
        }
        // The deep dark uses ordinary monster light rules with no extra roll.
        boolean inDeepDark = level.getBiome(pos).is(Biomes.DEEP_DARK);
        if (inDeepDark) {
            return Monster.checkMonsterSpawnRules(type, level, spawnType, pos, random);
        }
        // In daylight under open sky, light is ignored, but only 5% of attempts pass; every other
        // overworld spot falls through to the plain monster rules below.
        if (level.getLevel().isDay() && level.canSeeSky(pos)) {
            return Monster.checkAnyLightMonsterSpawnRules(type, level, spawnType, pos, random)
                    && random.nextFloat() < DAY_SPAWN_CHANCE;
        }
        return Monster.checkMonsterSpawnRules(type, level, spawnType, pos, random);
    }

    @Override
    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnReason) {
        // The cast lets the runtime type reach the static rule check; a level accessor that is not
        // a ServerLevelAccessor fails the check outright.
        EntityType<? extends Monster> type = (EntityType<? extends Monster>) this.getType();
        return level instanceof ServerLevelAccessor serverLevelAccessor
                && checkShadowSpawnRules(type, serverLevelAccessor, spawnReason, blockPosition(), this.getRandom());
    }

    @Override
    public boolean doHurtTarget(Entity entity) {
        // Blindness is applied only after the base attack lands, only to players, and only on the
        // server; amplifier 0 gives the first effect level.
        boolean hit = super.doHurtTarget(entity);
        if (hit && entity instanceof Player player && !this.level().isClientSide) {
            player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, BLINDNESS_DURATION, 0), this);
        }
        return hit;
    }

    @Override
    public Vec3 getVehicleAttachmentPoint(Entity vehicle) {
        // A marked phantom vehicle gets the fixed seat offset from the mount helper; any other
        // vehicle keeps the position the superclass computed.
        return ShadowRiderMountSupport.shadowVehicleAttachmentPoint(vehicle, super.getVehicleAttachmentPoint(vehicle));
    }

    @Override
    public boolean isAlliedTo(Entity entity) {
        // These hostile types count as allies; any other entity is judged by the superclass's
        // alliance check.
        if (entity instanceof ShadowEntity
                || entity instanceof BanditEntity
                || entity instanceof EvilWizardEntity
                || entity instanceof EvilKnightEntity
                || entity instanceof EvilKnightShieldEntity
                || entity instanceof EvilKnightLeaderEntity
                || entity instanceof VampireEntity) {
            return true;
        }
        return super.isAlliedTo(entity);
    }

    @Override
    protected String getTextureFolder() {
        return "shadow";
    }

    @Override
    protected boolean usesShield() {
        return false;
    }

    @Override
    protected boolean isFriendlyKnight() {
        return false;
    }

    @Override
    protected int getMaleSkinCount() {
        return SKINS;
    }

    @Override
    protected int getFemaleSkinCount() {
        return SKINS;
    }

    @Override
    protected ItemStack createDefaultMainHandItemStack() {
        // Roughly 70% of rolls give an iron sword and 30% a golden one, while
        // getDefaultMainHandItem always reports iron.
        return new ItemStack(this.getRandom().nextFloat() < 0.7f ? Items.IRON_SWORD : Items.GOLDEN_SWORD);
    }

    @Override
    protected Item getDefaultMainHandItem() {
        return Items.IRON_SWORD;
    }

    @Override
    protected boolean useBiasedGenderRoll() {
        return false;
    }

    @Override
    protected boolean isSunSensitive() {
        return false;
    }

    @Override
    public ResourceLocation getSkinTexture() {
        // The path is built from gender and skin index; for example, gender G with index 1 gives
        // textures/entity/shadow/G/skin_1.png.
        return ResourceLocation.fromNamespaceAndPath(
                "villagerpatrols",
                "textures/entity/shadow/" + this.getGender() + "/skin_" + this.getSkinIndex() + ".png");
    }
}
