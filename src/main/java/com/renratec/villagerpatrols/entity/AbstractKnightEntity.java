/*
 * Base class for the mod's humanoid mobs. Each mob gets a client-synced gender and a numbered
 * skin, rolled once on first spawn and kept in persistent data, which the save methods copy to and
 * from the save tag along with the patrol group strings. Subclasses pick a side through
 * isFriendlyKnight, and that flag drives the target goals, alliances, interaction sounds and
 * player retargeting. Helpers for group membership, nearby patrol detection and companion spawn
 * placement are offered to subclasses. Any banner worn on the head is stripped at spawn and on
 * every server AI step.
 */
package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.ModItems;
import com.renratec.villagerpatrols.entity.goal.StayNearGroupGoal;
import com.renratec.villagerpatrols.spawn.SpawnSurfaceValidator;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class AbstractKnightEntity extends Monster implements GenderedTextureEntity {

	/**
	 * Default number of skin textures per gender; rolled indexes run from 1 to this count and
	 * setSkinIndex clamps into that range, and subclasses can change it by overriding the count
	 * getters.
	 */
	private static final int DEFAULT_MALE_SKINS = 10;
	private static final int DEFAULT_FEMALE_SKINS = 10;

	/**
	 * Persistent-data keys, also reused as save-tag keys by the read and write methods; the group
	 * type, role and id keys are also read from other entities when checking prisoners and nearby
	 * patrols.
	 */
	private static final String TAG_INITIALIZED = "villagerpatrols_initialized";
	private static final String TAG_GENDER = "villagerpatrols_gender";
	private static final String TAG_SKIN = "villagerpatrols_skin";
	private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
	private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
	private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";
	private static final String TAG_GROUP_SPAWNED_COMPANIONS = "villagerpatrols_group_spawned_companions";

	/**
	 * Skin and gender are synced to clients so getSkinTexture can build the right path there;
	 * defineSynchedData starts them at 1 and "male" until spawn or load sets them.
	 */
	private static final EntityDataAccessor<Integer> DATA_SKIN =
			SynchedEntityData.defineId(AbstractKnightEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<String> DATA_GENDER =
			SynchedEntityData.defineId(AbstractKnightEntity.class, EntityDataSerializers.STRING);

	protected AbstractKnightEntity(EntityType<? extends Monster> type, Level level) {
		super(type, level);
	}

	public static AttributeSupplier.Builder createLeaderAttributes() {
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, 100.0D)
				.add(Attributes.ATTACK_DAMAGE, 5.0D)
				.add(Attributes.MOVEMENT_SPEED, 0.31D)
				.add(Attributes.FOLLOW_RANGE, 32.0D);
	}

	public static AttributeSupplier.Builder createSwordKnightAttributes() {
		return Monster.createMonsterAttributes()
				.add(Attributes.ATTACK_DAMAGE, 1.5D)
				.add(Attributes.MAX_HEALTH, 30.0D)
				.add(Attributes.MOVEMENT_SPEED, 0.3D)
				.add(Attributes.FOLLOW_RANGE, 32.0D);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_SKIN, 1);
		builder.define(DATA_GENDER, "male");
	}

	@Override
	public boolean isFemale() {
		// Any casing of "female" counts; every other stored value reads as male.
		return "female".equalsIgnoreCase(this.entityData.get(DATA_GENDER));
	}

	public void setGender(String gender) {
		// Every input other than some casing of "female", null included, is stored as "male", so
		// only the two lowercase values ever reach the texture path; the value goes to both the
		// synced field and persistent data.
		String normalized = "female".equalsIgnoreCase(gender) ? "female" : "male";
		this.entityData.set(DATA_GENDER, normalized);
		this.getPersistentData().putString(TAG_GENDER, normalized);
	}

	public String getGender() {
		return this.entityData.get(DATA_GENDER);
	}

	public void setSkinIndex(int index) {
		// The upper bound depends on the current gender, so setGender must run before this; with
		// 10 skins, 0 becomes 1 and 15 becomes 10.
		int max = this.isFemale() ? getFemaleSkinCount() : getMaleSkinCount();
		int resolved = Math.max(1, Math.min(index, max));
		this.entityData.set(DATA_SKIN, resolved);
		this.getPersistentData().putInt(TAG_SKIN, resolved);
	}


	public int getSkinIndex() {
		return this.entityData.get(DATA_SKIN);
	}

	@Override
	public ResourceLocation getSkinTexture() {
		// For folder "knight", female and skin 3 this gives
		// textures/entity/knight/female/skin_03.png, because %02d pads single digits with a zero.
		return ResourceLocation.fromNamespaceAndPath(
				"villagerpatrols",
				"textures/entity/" + getTextureFolder() + "/" + getGender() + "/skin_" + String.format("%02d", getSkinIndex()) + ".png"
		);
	}

	@Override
	protected SoundEvent getAmbientSound() {
		return ModEntitySounds.ambient(getSoundFolder(), this.isFemale());
	}

	@Override
	public int getAmbientSoundInterval() {
		return ModEntitySounds.ambientInterval(this);
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource damageSource) {
		return ModEntitySounds.hurt(getSoundFolder(), this.isFemale());
	}

	@Override
	protected SoundEvent getDeathSound() {
		return ModEntitySounds.death(getSoundFolder(), this.isFemale());
	}

	@Override
	public SpawnGroupData finalizeSpawn(
			ServerLevelAccessor level,
			DifficultyInstance difficulty,
			MobSpawnType reason,
			SpawnGroupData spawnData
	) {
		SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, spawnData);

		// Mobs placed from a spawn egg are marked persistent so they do not despawn.
		if (reason == MobSpawnType.SPAWN_EGG) {
			this.setPersistenceRequired();
		}

		CompoundTag data = this.getPersistentData();

		// The flag is set only after the first roll, so a later finalizeSpawn on the same mob
		// keeps its look and gear; the else branch just reapplies the stored values, which also
		// re-clamps the skin.
		if (!data.getBoolean(TAG_INITIALIZED)) {
			// With the bias enabled, a chance of 0.5 means a random float below 0.5 gives female;
			// otherwise a fair coin is used.
			boolean female = this.useBiasedGenderRoll()
					? this.getRandom().nextFloat() < this.getBiasedFemaleChance()
					: this.getRandom().nextBoolean();

			this.setGender(female ? "female" : "male");
			// nextInt(count) returns 0 to count-1, so adding 1 gives 1 to 10 for the default count
			// of 10.
			this.setSkinIndex(this.getRandom().nextInt(female ? this.getFemaleSkinCount() : this.getMaleSkinCount()) + 1);

			this.equipDefaultItems();
			data.putBoolean(TAG_INITIALIZED, true);
		} else {
			if (data.contains(TAG_GENDER)) {
				this.setGender(data.getString(TAG_GENDER));
			}

			if (data.contains(TAG_SKIN)) {
				this.setSkinIndex(data.getInt(TAG_SKIN));
			}
		}

		// Runs on every finalizeSpawn, first roll or not, so no spawned mob keeps a head banner or
		// a custom name.
		this.clearLeaderBanner();
		this.setCustomName(null);
		this.setCustomNameVisible(false);

		return result;
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		// Gender is loaded before skin so the skin clamp uses the loaded gender; keys missing from
		// the tag leave the current values untouched.
		super.readAdditionalSaveData(tag);

		if (tag.contains(TAG_GENDER)) {
			this.setGender(tag.getString(TAG_GENDER));
		}
		if (tag.contains(TAG_SKIN)) {
			this.setSkinIndex(tag.getInt(TAG_SKIN));
		}
		if (tag.contains(TAG_INITIALIZED)) {
			this.getPersistentData().putBoolean(TAG_INITIALIZED, tag.getBoolean(TAG_INITIALIZED));
		}

		if (tag.contains(TAG_GROUP_ID)) {
			this.getPersistentData().putString(TAG_GROUP_ID, tag.getString(TAG_GROUP_ID));
		}
		if (tag.contains(TAG_GROUP_TYPE)) {
			this.getPersistentData().putString(TAG_GROUP_TYPE, tag.getString(TAG_GROUP_TYPE));
		}
		if (tag.contains(TAG_GROUP_ROLE)) {
			this.getPersistentData().putString(TAG_GROUP_ROLE, tag.getString(TAG_GROUP_ROLE));
		}

		if (tag.contains(TAG_GROUP_SPAWNED_COMPANIONS)) {
			this.getPersistentData().putBoolean(TAG_GROUP_SPAWNED_COMPANIONS, tag.getBoolean(TAG_GROUP_SPAWNED_COMPANIONS));
		}
	}

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);

		// Gender, skin and the initialized flag are always written (the flag as false when unset),
		// while group keys are written only when present, matching the conditional reads above.
		tag.putString(TAG_GENDER, this.getGender());
		tag.putInt(TAG_SKIN, this.getSkinIndex());
		tag.putBoolean(TAG_INITIALIZED, this.getPersistentData().getBoolean(TAG_INITIALIZED));

		if (this.getPersistentData().contains(TAG_GROUP_ID)) {
			tag.putString(TAG_GROUP_ID, this.getPersistentData().getString(TAG_GROUP_ID));
		}
		if (this.getPersistentData().contains(TAG_GROUP_TYPE)) {
			tag.putString(TAG_GROUP_TYPE, this.getPersistentData().getString(TAG_GROUP_TYPE));
		}
		if (this.getPersistentData().contains(TAG_GROUP_ROLE)) {
			tag.putString(TAG_GROUP_ROLE, this.getPersistentData().getString(TAG_GROUP_ROLE));
		}

		if (this.getPersistentData().contains(TAG_GROUP_SPAWNED_COMPANIONS)) {
			tag.putBoolean(TAG_GROUP_SPAWNED_COMPANIONS, this.getPersistentData().getBoolean(TAG_GROUP_SPAWNED_COMPANIONS));
		}
	}

	@Override
	protected void registerGoals() {

		// Lower numbers win, so floating beats melee, and melee beats staying with the group,
		// wandering and looking around.
		this.goalSelector.addGoal(0, new FloatGoal(this));
		this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 0.95D, false));
		this.goalSelector.addGoal(4, new StayNearGroupGoal(this, 0.60D, 24.0D, 12.0D));
		this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.60D));
		this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
		this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));

		this.targetSelector.addGoal(1, new HurtByTargetGoal(this));

		// Friendly mobs target any Monster except creepers and other friendly knights, which makes
		// hostile knights valid targets; hostile mobs instead check the listed classes one by one
		// in priority order, from knights through players to villagers.
		if (this.isFriendlyKnight()) {
			this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
					this,
					Monster.class,
					true,
					target -> !(target instanceof Creeper)
							&& !(target instanceof AbstractKnightEntity knight && knight.isFriendlyKnight())
			));
		} else {
			this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, KnightEntity.class, true));
			this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, KnightShieldEntity.class, true));
			this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, KnightLeaderEntity.class, true));
			this.targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, HumanPillagerEntity.class, true));
			this.targetSelector.addGoal(6, new NearestAttackableTargetGoal<>(this, HumanVindicatorEntity.class, true));
			this.targetSelector.addGoal(7, new NearestAttackableTargetGoal<>(this, HumanEvokerEntity.class, true));
			this.targetSelector.addGoal(8, new NearestAttackableTargetGoal<>(this, OrcEntity.class, true));
			this.targetSelector.addGoal(9, new NearestAttackableTargetGoal<>(this, ElfEntity.class, true));
			this.targetSelector.addGoal(10, new NearestAttackableTargetGoal<>(this, DwarfEntity.class, true));
			this.targetSelector.addGoal(11, new NearestAttackableTargetGoal<>(this, Player.class, true));
			this.targetSelector.addGoal(12, new NearestAttackableTargetGoal<>(this, Villager.class, true));
			this.targetSelector.addGoal(13, new NearestAttackableTargetGoal<>(this, MaleVillagerEntity.class, true));
			this.targetSelector.addGoal(14, new NearestAttackableTargetGoal<>(this, FemaleVillagerEntity.class, true));
		}
	}

	/**
	 * The offhand is always set, either to a shield or explicitly to empty, so no earlier offhand
	 * item remains.
	 */
	private void equipDefaultItems() {
		this.setItemSlot(EquipmentSlot.MAINHAND, this.createDefaultMainHandItemStack());

		if (this.usesShield()) {
			this.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
		} else {
			this.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
		}
	}

	@Override
	protected void customServerAiStep() {
		// Banner removal runs every server AI step, so a head banner never lasts past the next
		// step.
		this.clearLeaderBanner();

		// Only hostile non-orc mobs run the player-retargeting check, using
		// canRetargetFromPlayerTo as the filter.
		if (!(this instanceof OrcEntity)) {
			if (!this.isFriendlyKnight()) {
				CombatRetargeting.retargetFromPlayerIfNeeded(this, this::canRetargetFromPlayerTo);
			}
		}

		super.customServerAiStep();
	}

	/**
	 * The knight, human raider, orc, elf and dwarf types are always accepted; villagers are
	 * accepted unless they are this mob's protected prisoners; anything else is rejected.
	 */
	protected boolean canRetargetFromPlayerTo(LivingEntity candidate) {
		if (candidate instanceof KnightEntity
				|| candidate instanceof KnightShieldEntity
				|| candidate instanceof KnightLeaderEntity) {
			return true;
		}

		if (candidate instanceof HumanPillagerEntity
				|| candidate instanceof HumanVindicatorEntity
				|| candidate instanceof HumanEvokerEntity) {
			return true;
		}

		if (candidate instanceof OrcEntity) {
			return true;
		}

		if (candidate instanceof ElfEntity
				|| candidate instanceof DwarfEntity) {
			return true;
		}

		if (candidate instanceof MaleVillagerEntity
				|| candidate instanceof FemaleVillagerEntity
				|| candidate instanceof Villager) {
			return !this.isProtectedPrisonerCandidate(candidate);
		}

		return false;
	}

	// A villager held as a prisoner by this knight's own prisoner-event group is not a valid target.
	private boolean isProtectedPrisonerCandidate(LivingEntity candidate) {
		// Only the mod's villager classes can be protected, so a vanilla Villager is never spared.
		// Both entities must carry the prisoner event group type, the candidate must hold the
		// prisoner role, and the two group ids must match.
		if (!(candidate instanceof MaleVillagerEntity) && !(candidate instanceof FemaleVillagerEntity)) {
			return false;
		}

		if (!"evil_knight_prisoners_world_event".equals(this.getPersistentData().getString(TAG_GROUP_TYPE))) {
			return false;
		}

		if (!"evil_knight_prisoners_world_event".equals(candidate.getPersistentData().getString(TAG_GROUP_TYPE))) {
			return false;
		}

		if (!"evil_knight_prisoner_prisoner".equals(candidate.getPersistentData().getString(TAG_GROUP_ROLE))) {
			return false;
		}

		return this.getPersistentData().getString(TAG_GROUP_ID)
				.equals(candidate.getPersistentData().getString(TAG_GROUP_ID));
	}

	private void clearLeaderBanner() {
		ItemStack head = this.getItemBySlot(EquipmentSlot.HEAD);

		// Only banner items are removed, and the drop chance is set to zero for that slot.
		if (!head.isEmpty() && head.getItem() instanceof BannerItem) {
			this.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
			this.setDropChance(EquipmentSlot.HEAD, 0.0F);
		}
	}

	protected abstract String getTextureFolder();
	protected abstract boolean usesShield();
	protected abstract boolean isFriendlyKnight();

	public void setGroupData(UUID groupId, String groupType, String groupRole) {
		// The UUID is stored in its string form, so both overloads write the same kind of data.
		this.setGroupData(groupId.toString(), groupType, groupRole);
	}

	public void setGroupData(String groupId, String groupType, String groupRole) {
		CompoundTag data = this.getPersistentData();
		data.putString(TAG_GROUP_ID, groupId);
		data.putString(TAG_GROUP_TYPE, groupType);
		data.putString(TAG_GROUP_ROLE, groupRole);
	}

	protected boolean hasGroupId() {
		return this.getPersistentData().contains(TAG_GROUP_ID);
	}

	protected boolean hasSpawnedCompanions() {
		// Reads as false when the key has never been set.
		return this.getPersistentData().getBoolean(TAG_GROUP_SPAWNED_COMPANIONS);
	}

	public void setSpawnedCompanions(boolean value) {
		this.getPersistentData().putBoolean(TAG_GROUP_SPAWNED_COMPANIONS, value);
	}

	protected ServerLevel getServerLevel() {
		// Returns null on the client side, so callers must check before using it.
		return this.level() instanceof ServerLevel serverLevel ? serverLevel : null;
	}

	@Override
	public InteractionResult mobInteract(Player player, InteractionHand hand) {
		// Mobs without an interact sound, which by default are the hostile ones, keep the default
		// behaviour; otherwise the held item gets the first chance to act, and the sound plays
		// only if the item did not use the interaction.
		if (!this.hasInteractSound()) {
			return super.mobInteract(player, hand);
		}

		InteractionResult itemResult = player.getItemInHand(hand).interactLivingEntity(player, this, hand);
		if (itemResult.consumesAction()) {
			return itemResult;
		}

		return ModEntitySounds.playInteract(this, this.getSoundFolder(), this.isFemale());
	}

	protected String getSoundFolder() {
		return this.getTextureFolder();
	}

	protected boolean hasInteractSound() {
		// Defaults to the friendliness flag, so only friendly mobs answer interaction with a sound
		// unless a subclass overrides this.
		return this.isFriendlyKnight();
	}

	protected boolean hasNearbyPatrolOfType(String groupType, double radius) {
		// Any entity other than this one inside the box grown by radius counts if its stored group
		// type equals groupType, including members of this mob's own group.
		return !this.level().getEntitiesOfClass(
				Entity.class,
				this.getBoundingBox().inflate(radius),
				entity -> entity != this
						&& entity.getPersistentData().contains(TAG_GROUP_TYPE)
						&& groupType.equals(entity.getPersistentData().getString(TAG_GROUP_TYPE))
		).isEmpty();
	}

	protected boolean isSunSensitive() {
		return false;
	}

	protected BlockPos findCompanionSpawnPos(AbstractKnightEntity entity) {
		Level level = this.level();
		if (!(level instanceof ServerLevel serverLevel)) {
			return null;
		}

		BlockPos origin = this.blockPosition();

		// Up to 12 tries, each offset by -4 to 4 blocks on X and Z, since nextInt(9) yields 0 to
		// 8. Each try takes the heightmap top while ignoring leaves, then requires a
		// motion-blocking block below it, a pass from the surface validator and no fluid at the
		// spot or the block above.
		for (int attempt = 0; attempt < 12; attempt++) {
			int offsetX = this.getRandom().nextInt(9) - 4;
			int offsetZ = this.getRandom().nextInt(9) - 4;
			BlockPos candidate = origin.offset(offsetX, 0, offsetZ);
			BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, candidate);
			BlockPos below = surface.below();

			if (!level.getBlockState(below).blocksMotion()) {
				continue;
			}

			if (!SpawnSurfaceValidator.hasValidSpawnSupport(serverLevel, surface)) {
				continue;
			}

			if (!level.getFluidState(surface).isEmpty() || !level.getFluidState(surface.above()).isEmpty()) {
				continue;
			}

			// The given entity is moved to the block centre with this mob's rotation so
			// noCollision tests its real hitbox; after a failed try it stays at the last tested
			// spot.
			entity.moveTo(
					surface.getX() + 0.5D,
					surface.getY(),
					surface.getZ() + 0.5D,
					this.getYRot(),
					this.getXRot()
			);

			if (level.noCollision(entity)) {
				return surface;
			}
		}

		// Reached after all 12 tries fail.
		return null;
	}

	protected int getMaleSkinCount() {
		return DEFAULT_MALE_SKINS;
	}

	protected int getFemaleSkinCount() {
		return DEFAULT_FEMALE_SKINS;
	}

	@Override
	public boolean canBeSeenAsEnemy() {
		return super.canBeSeenAsEnemy();
	}

	@Override
	public boolean isAlliedTo(Entity entity) {
		// Orcs are allied with each other; between an orc and a non-orc, only the inherited
		// alliance check applies.
		if (this instanceof OrcEntity || entity instanceof OrcEntity) {
			return this instanceof OrcEntity && entity instanceof OrcEntity
					|| super.isAlliedTo(entity);
		}

		if (entity instanceof AbstractKnightEntity otherKnight) {
			// Two mobs of this base class with the same friendliness are always allied, whatever
			// their subclass.
			if (this.isFriendlyKnight() == otherKnight.isFriendlyKnight()) {
				return true;
			}
			return super.isAlliedTo(entity);
		}

		// Friendly mobs also ally with iron golems and both vanilla and mod villagers.
		if (this.isFriendlyKnight() && (
				entity instanceof IronGolem
						|| entity instanceof MaleVillagerEntity
						|| entity instanceof FemaleVillagerEntity
						|| entity instanceof Villager
		)) {
			return true;
		}

		return super.isAlliedTo(entity);
	}

	protected ItemStack createDefaultMainHandItemStack() {
		return new ItemStack(this.getDefaultMainHandItem());
	}

	protected ItemStack createFriendlyKnightMainHandItemStack() {
		// A float below 0.70 gives the long sword, so about 70 percent get it and 30 percent get
		// the short sword.
		if (this.getRandom().nextFloat() < 0.70F) {
			return new ItemStack(ModItems.KNIGHT_SWORD.get());
		}

		return new ItemStack(ModItems.KNIGHT_SHORT_SWORD.get());
	}

	protected ItemStack createEvilKnightMainHandItemStack() {
		// The same 70/30 split between long and short sword, using the evil knight items.
		return this.getRandom().nextFloat() < 0.70F
				? new ItemStack(ModItems.EVIL_KNIGHT_SWORD.get())
				: new ItemStack(ModItems.EVIL_KNIGHT_SHORT_SWORD.get());
	}

	protected Item getDefaultMainHandItem() {
		return Items.IRON_SWORD;
	}

	/**
	 * When false, finalizeSpawn uses a fair coin and ignores getBiasedFemaleChance.
	 */
	protected boolean useBiasedGenderRoll() {
		return false;
	}

	protected float getBiasedFemaleChance() {
		return 0.50F;
	}
}
