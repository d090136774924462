/*
 * Turns elf and dwarf knights into villagers of the SlimPatch villager type when a player uses the
 * race's trigger item on them, then identifies, voices and ticks those converted villagers. The
 * tryConvert methods gate the click, convertToFantasyVillager builds and spawns the replacement,
 * and applyFantasyCompatibility copies race flags, skin, equipment and attributes into it.
 * Converted villagers are recognised through persistent-data booleans or a custom skin path, and
 * the sound and tick helpers read these to pick an elf or dwarf sound folder. SlimPatch setters
 * are reached by reflection, so a missing method skips only that step.
 */
package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.compat.SlimPatchCompat;

import java.lang.reflect.Method;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class FantasyVillagerSupport {

    private static final String TAG_CUSTOM_SKIN_PATH = "CustomSkinPath";
    private static final String TAG_SAVED_SKIN_INPUT = "SavedSkinInput";
    private static final String TAG_PERSISTENT_MAIN_HAND = "PersistentMainHand";
    /**
     * Written as true on each replacement in applyFantasyCompatibility.
     */
    private static final String TAG_SLIMPATCH_SKIP_NATURAL_FAMILY_SPAWN = "slimpatch_skip_natural_family_spawn";
    /**
     * ensureDefaultCombatMode writes PASSIVE under this key only when the key is absent.
     */
    private static final String TAG_SLIMPATCH_COMBAT_MODE = "SlimPatchCombatMode";
    private static final String COMBAT_MODE_PASSIVE = "PASSIVE";

    private static final String TAG_ELF_VILLAGER = "villagerpatrols_elf_villager";
    private static final String TAG_ELF_FEMALE = "villagerpatrols_elf_female";
    private static final String TAG_DWARF_VILLAGER = "villagerpatrols_dwarf_villager";
    private static final String TAG_DWARF_FEMALE = "villagerpatrols_dwarf_female";

    /**
     * Absolute game time from which tickFantasyVillager plays the next ambient sound. A missing
     * key reads as 0, so the first tick plays a sound at once.
     */
    private static final String TAG_NEXT_AMBIENT = "villagerpatrols_fantasy_next_ambient";
    /**
     * Holds the mob's tickCount at markPendingInteractSound, so consumePendingInteractSound can
     * tell whether the mark was set in the current tick.
     */
    private static final String TAG_PENDING_INTERACT_SOUND_TICK = "villagerpatrols_fantasy_pending_interact_sound_tick";

    /**
     * Passed unchanged to the replacement's setVisualHeight and setVisualWidth through
     * trySetVisualScale.
     */
    private static final int ELF_VISUAL_HEIGHT = 106;
    private static final int ELF_VISUAL_WIDTH = 94;
    private static final int DWARF_VISUAL_HEIGHT = 65;
    private static final int DWARF_VISUAL_WIDTH = 95;

    /**
     * Bundles each race's persistent-data keys and visual sizes, so the conversion path takes one
     * parameter for whatever differs between elf and dwarf.
     */
    private enum Race {
        ELF(
                TAG_ELF_VILLAGER,
                TAG_ELF_FEMALE,
                ELF_VISUAL_HEIGHT,
                ELF_VISUAL_WIDTH
        ),
        DWARF(
                TAG_DWARF_VILLAGER,
                TAG_DWARF_FEMALE,
                DWARF_VISUAL_HEIGHT,
                DWARF_VISUAL_WIDTH
        );

        private final String villagerTag;
        private final String femaleTag;
        private final int visualHeight;
        private final int visualWidth;

        Race(String villagerTag, String femaleTag, int visualHeight, int visualWidth) {
            this.villagerTag = villagerTag;
            this.femaleTag = femaleTag;
            this.visualHeight = visualHeight;
            this.visualWidth = visualWidth;
        }

        private String villagerTag() {
            return villagerTag;
        }

        private String femaleTag() {
            return femaleTag;
        }

        private int visualHeight() {
            return visualHeight;
        }

        private int visualWidth() {
            return visualWidth;
        }
    }

    private FantasyVillagerSupport() {
    }

    /**
     * Elves convert with an emerald; tryConvert holds the other conditions.
     */
    public static InteractionResult tryConvertElf(
            ElfEntity elf,
            Player player,
            InteractionHand hand
    ) {
        return tryConvert(elf, player, hand, Race.ELF, Items.EMERALD);
    }

    /**
     * Dwarves convert with an iron ingot; tryConvert holds the other conditions.
     */
    public static InteractionResult tryConvertDwarf(
            DwarfEntity dwarf,
            Player player,
            InteractionHand hand
    ) {
        return tryConvert(dwarf, player, hand, Race.DWARF, Items.IRON_INGOT);
    }

    /**
     * Every unmet condition returns PASS, which lets other handling of the click go ahead: an
     * off-hand click, SlimPatch not loaded, a removed or dead knight, a knight with a target, or
     * the wrong item. CONSUME is returned only after the knight has really been replaced.
     */
    private static InteractionResult tryConvert(
            AbstractKnightEntity entity,
            Player player,
            InteractionHand hand,
            Race race,
            Item triggerItem
    ) {
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        if (!SlimPatchCompat.isLoaded()) {
            return InteractionResult.PASS;
        }

        if (entity.isRemoved() || !entity.isAlive()) {
            return InteractionResult.PASS;
        }

        // A knight that is currently targeting something cannot be converted.
        if (entity.getTarget() != null) {
            return InteractionResult.PASS;
        }

        ItemStack heldItem = player.getItemInHand(hand);
        if (!heldItem.is(triggerItem)) {
            return InteractionResult.PASS;
        }

        // On the client a matching click reports SUCCESS without changing anything, and the server
        // performs the actual conversion.
        if (entity.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        if (!(entity.level() instanceof ServerLevel serverLevel)) {
            return InteractionResult.PASS;
        }

        return convertToFantasyVillager(serverLevel, entity, player, heldItem, race)
                ? InteractionResult.CONSUME
                : InteractionResult.PASS;
    }

    /**
     * The order matters. The replacement is placed before finalizeSpawn, so the difficulty is read
     * at the knight's block. It is configured after finalizeSpawn, so the copied values overwrite
     * anything finalizeSpawn set. The item is taken and the knight discarded only after
     * addFreshEntity succeeds, so a failed spawn leaves the knight and the item untouched.
     */
    private static boolean convertToFantasyVillager(
            ServerLevel level,
            AbstractKnightEntity original,
            Player player,
            ItemStack heldItem,
            Race race
    ) {
        boolean female = original.isFemale();
        int skinIndex = original.getSkinIndex();

        // The villager type depends on sex. create may return null, and then the conversion fails
        // with nothing spawned.
        EntityType<? extends Mob> type = SlimPatchCompat.resolveVillagerType(female);
        Mob replacement = type.create(level);
        if (replacement == null) {
            return false;
        }

        float maxHealth = original.getMaxHealth();
        // Health is carried as a fraction because max health is replaced later: 15 of 30 gives
        // 0.5. A max health of zero falls back to full health (1.0).
        float healthRatio = maxHealth > 0.0f ? original.getHealth() / maxHealth : 1.0f;

        replacement.moveTo(
                original.getX(),
                original.getY(),
                original.getZ(),
                original.getYRot(),
                original.getXRot()
        );
        replacement.setYHeadRot(original.getYHeadRot());
        replacement.setYBodyRot(original.yBodyRot);
        replacement.setDeltaMovement(original.getDeltaMovement());

        replacement.finalizeSpawn(
                level,
                level.getCurrentDifficultyAt(replacement.blockPosition()),
                MobSpawnType.CONVERSION,
                null
        );

        applyFantasyCompatibility(replacement, original, race, female, skinIndex, healthRatio);
        SlimPatchCompat.assignRandomPersonalityIfAvailable(replacement);

        // A player-given name keeps its visibility; otherwise a random race name is set and
        // hidden.
        if (original.hasCustomName()) {
            replacement.setCustomName(original.getCustomName());
            replacement.setCustomNameVisible(original.isCustomNameVisible());
        } else {
            replacement.setCustomName(randomFantasyName(original, race, female));
            replacement.setCustomNameVisible(false);
        }

        if (!level.addFreshEntity(replacement)) {
            return false;
        }

        spawnConversionParticles(level, replacement);

        // Creative-mode players keep the trigger item.
        if (!player.getAbilities().instabuild) {
            heldItem.shrink(1);
        }

        // The knight is removed last, only once the replacement is in the world.
        original.discard();
        return true;
    }

    private static void applyFantasyCompatibility(
            Mob replacement,
            AbstractKnightEntity original,
            Race race,
            boolean female,
            int skinIndex,
            float healthRatio
    ) {
        // The race flags come first because isElfVillager, isDwarfVillager and the female checks
        // read only these keys.
        replacement.getPersistentData().putBoolean(race.villagerTag(), true);
        replacement.getPersistentData().putBoolean(race.femaleTag(), female);
        replacement.getPersistentData().putInt("villagerpatrols_skin", skinIndex);

        replacement.getPersistentData().putBoolean(TAG_SLIMPATCH_SKIP_NATURAL_FAMILY_SPAWN, true);

        trySetVisualScale(replacement, race.visualHeight(), race.visualWidth());

        // The knight's skin path is stored in persistent data and also pushed through the
        // reflective setters, and the saved skin input is cleared both in the data and through the
        // setter.
        String skinPath = original.getSkinTexture().toString();
        replacement.getPersistentData().putString(TAG_CUSTOM_SKIN_PATH, skinPath);
        replacement.getPersistentData().remove(TAG_SAVED_SKIN_INPUT);
        trySetSkinData(replacement, skinPath);

        // Each hand is copied from the knight once and then copied again for each use, so the
        // slot, the saved tag and the compat call each get their own stack, separate from the
        // knight's.
        ItemStack mainHand = original.getMainHandItem().copy();
        ItemStack offhand = original.getOffhandItem().copy();

        replacement.setItemSlot(EquipmentSlot.MAINHAND, mainHand.copy());
        replacement.setItemSlot(EquipmentSlot.OFFHAND, offhand.copy());
        // With a drop chance of zero, the replacement does not drop the copied hand items on
        // death.
        replacement.setDropChance(EquipmentSlot.MAINHAND, 0.0f);
        replacement.setDropChance(EquipmentSlot.OFFHAND, 0.0f);

        // The main-hand stack is also saved as NBT through the replacement's registry access.
        // saveOptional accepts an empty stack, so an empty hand is recorded as well.
        replacement.getPersistentData().put(
                TAG_PERSISTENT_MAIN_HAND,
                mainHand.copy().saveOptional(replacement.registryAccess())
        );
        SlimPatchCompat.trySetPersistentMainHand(replacement, mainHand);

        ensureDefaultCombatMode(replacement);

        // Only MAX_HEALTH passes true, which also pushes the copied base into SlimPatch's base max
        // health.
        copyAttributeBase(original, replacement, Attributes.MAX_HEALTH, true);
        copyAttributeBase(original, replacement, Attributes.ATTACK_DAMAGE, false);
        copyAttributeBase(original, replacement, Attributes.MOVEMENT_SPEED, false);
        copyAttributeBase(original, replacement, Attributes.FOLLOW_RANGE, false);

        // Health is set after max health has been copied. The ratio is clamped to 0..1 and the
        // result is at least 1, so the villager never spawns dead: 0.5 of 40 gives 20, and 0.01 of
        // 40 gives 0.4, which is raised to 1.
        if (replacement.getAttribute(Attributes.MAX_HEALTH) != null) {
            float resolvedHealthRatio = Math.max(0.0f, Math.min(1.0f, healthRatio));
            replacement.setHealth(Math.max(1.0f, replacement.getMaxHealth() * resolvedHealthRatio));
        }
    }

    /**
     * Copies only the base value, not modifiers, and does nothing if either mob lacks the
     * attribute.
     */
    private static void copyAttributeBase(
            AbstractKnightEntity original,
            Mob replacement,
            Holder<Attribute> attribute,
            boolean updateSlimPatchBaseHealth
    ) {
        AttributeInstance source = original.getAttribute(attribute);
        AttributeInstance target = replacement.getAttribute(attribute);

        if (source == null || target == null) {
            return;
        }

        double baseValue = source.getBaseValue();
        target.setBaseValue(baseValue);

        if (updateSlimPatchBaseHealth && attribute == Attributes.MAX_HEALTH) {
            trySetBaseMaxHealth(replacement, baseValue);
        }
    }

    /**
     * Picks uniformly from the 24-name list for the race and sex, using the knight's random
     * source.
     */
    private static Component randomFantasyName(Mob mob, Race race, boolean female) {
        String[] names = race == Race.ELF
                ? (female ? ELF_FEMALE_NAMES : ELF_MALE_NAMES)
                : (female ? DWARF_FEMALE_NAMES : DWARF_MALE_NAMES);

        return Component.literal(names[mob.getRandom().nextInt(names.length)]);
    }

    /**
     * A missing key reads as false, so unconverted mobs and entities that are not a Mob are false.
     */
    public static boolean isElfVillager(Entity entity) {
        return entity instanceof Mob mob && mob.getPersistentData().getBoolean(TAG_ELF_VILLAGER);
    }

    public static boolean isDwarfVillager(Entity entity) {
        return entity instanceof Mob mob && mob.getPersistentData().getBoolean(TAG_DWARF_VILLAGER);
    }

    public static boolean isFantasyVillager(Entity entity) {
        return isElfVillager(entity) || isDwarfVillager(entity);
    }

    /**
     * The elf flag is checked before the dwarf flag, and the female flag of the first matching
     * race is returned. A mob with neither flag is false.
     */
    public static boolean isFemaleFantasyVillager(Entity entity) {
        if (!(entity instanceof Mob mob)) {
            return false;
        }

        if (mob.getPersistentData().getBoolean(TAG_ELF_VILLAGER)) {
            return mob.getPersistentData().getBoolean(TAG_ELF_FEMALE);
        }

        if (mob.getPersistentData().getBoolean(TAG_DWARF_VILLAGER)) {
            return mob.getPersistentData().getBoolean(TAG_DWARF_FEMALE);
        }

        return false;
    }

    /**
     * The visual checks also accept a SlimPatch custom skin path that contains the race's texture
     * folder, so a villager wearing such a skin counts even without the conversion flag.
     */
    public static boolean isVisualElfVillager(Mob mob) {
        return hasCustomSkinSegment(mob, "textures/entity/elf/")
                || mob.getPersistentData().getBoolean(TAG_ELF_VILLAGER);
    }

    public static boolean isVisualDwarfVillager(Mob mob) {
        return hasCustomSkinSegment(mob, "textures/entity/dwarf/")
                || mob.getPersistentData().getBoolean(TAG_DWARF_VILLAGER);
    }

    public static boolean isVisualFantasyVillager(Mob mob) {
        return isVisualElfVillager(mob) || isVisualDwarfVillager(mob);
    }

    /**
     * Anything not recognised as an elf gets the dwarf folder, including a mob that is neither.
     */
    public static String getSoundFolderForVillager(Mob mob) {
        return isElfVillager(mob) || isVisualElfVillager(mob) ? "elf" : "dwarf";
    }

    /**
     * The schedule is stored as absolute game time in the mob's persistent data, so it is saved
     * with the mob. The next sound is due after ModEntitySounds.ambientInterval ticks.
     */
    public static void tickFantasyVillager(Mob mob) {
        long gameTime = mob.level().getGameTime();
        if (gameTime >= mob.getPersistentData().getLong(TAG_NEXT_AMBIENT)) {
            playAmbient(mob);

            mob.getPersistentData().putLong(
                    TAG_NEXT_AMBIENT,
                    gameTime + ModEntitySounds.ambientInterval(mob)
            );
        }
    }

    /**
     * Each play helper picks the race folder and the sex from the tags, then goes through
     * playSound, which plays only on the server.
     */
    public static void playAmbient(Mob mob) {
        playSound(
                mob,
                ModEntitySounds.ambient(
                        getSoundFolderForVillager(mob),
                        isFemaleFantasyVillager(mob)
                )
        );
    }

    public static void playHurt(Mob mob) {
        playSound(
                mob,
                ModEntitySounds.hurt(
                        getSoundFolderForVillager(mob),
                        isFemaleFantasyVillager(mob)
                )
        );
    }

    public static void playDeath(Mob mob) {
        playSound(
                mob,
                ModEntitySounds.death(
                        getSoundFolderForVillager(mob),
                        isFemaleFantasyVillager(mob)
                )
        );
    }

    public static void playInteract(Mob mob) {
        playSound(
                mob,
                ModEntitySounds.getInteract(
                        getSoundFolderForVillager(mob),
                        isFemaleFantasyVillager(mob)
                )
        );
    }

    /**
     * Unlike the play helpers, the caller supplies the sex here instead of it being read from the
     * tags.
     */
    public static SoundEvent getPositiveSound(Mob mob, boolean female) {
        return ModEntitySounds.positive(getSoundFolderForVillager(mob), female);
    }

    public static SoundEvent getNegativeSound(Mob mob, boolean female) {
        return ModEntitySounds.negative(getSoundFolderForVillager(mob), female);
    }

    public static void markPendingInteractSound(Mob mob) {
        mob.getPersistentData().putInt(
                TAG_PENDING_INTERACT_SOUND_TICK,
                mob.tickCount
        );
    }

    // True only if the interact sound was marked during the current tick; clears the mark.
    public static boolean consumePendingInteractSound(Mob mob) {
        int markedTick = mob.getPersistentData().getInt(
                TAG_PENDING_INTERACT_SOUND_TICK
        );

        // A mark from an earlier tick fails this test and stays stored until the next mark
        // overwrites it.
        if (markedTick != mob.tickCount) {
            return false;
        }

        mob.getPersistentData().remove(TAG_PENDING_INTERACT_SOUND_TICK);
        return true;
    }

    private static void ensureDefaultCombatMode(Mob mob) {
        // A mode that is already stored is kept, so only villagers without a mode default to
        // PASSIVE.
        if (mob.getPersistentData().contains(TAG_SLIMPATCH_COMBAT_MODE)) {
            return;
        }

        mob.getPersistentData().putString(
                TAG_SLIMPATCH_COMBAT_MODE,
                COMBAT_MODE_PASSIVE
        );

        trySetCombatMode(mob, COMBAT_MODE_PASSIVE);
    }

    // SlimPatch villager methods are looked up reflectively; missing methods are silently skipped.
    private static void trySetSkinData(Mob mob, String path) {
        // Both methods are resolved before either is invoked, so if one is missing, neither setter
        // runs.
        try {
            Method setSavedSkinInputMethod = mob.getClass().getMethod(
                    "setSavedSkinInput",
                    String.class
            );

            Method setCustomSkinPathMethod = mob.getClass().getMethod(
                    "setCustomSkinPath",
                    String.class
            );

            // The saved skin input is cleared to empty before the custom path is set.
            setSavedSkinInputMethod.invoke(mob, "");
            setCustomSkinPathMethod.invoke(mob, path);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static void trySetCombatMode(Mob mob, String modeName) {
        try {
            // If the enum class is absent, ClassNotFoundException is caught here, and the mode is
            // kept only in persistent data.
            Class<?> combatModeClass = Class.forName(
                    "com.renratec.slimpatch.entity.VillagerCombatMode"
            );

            Object mode = Enum.valueOf(
                    combatModeClass.asSubclass(Enum.class),
                    modeName
            );

            Method setCombatModeMethod = mob.getClass().getMethod(
                    "setCombatMode",
                    combatModeClass
            );

            setCombatModeMethod.invoke(mob, mode);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static void trySetBaseMaxHealth(Mob mob, double baseMaxHealth) {
        // Sets SlimPatch's own base max health to the copied attribute base; skipped if the method
        // is absent.
        try {
            Method setBaseMaxHealthMethod = mob.getClass().getMethod(
                    "setBaseMaxHealth",
                    double.class
            );

            setBaseMaxHealthMethod.invoke(mob, baseMaxHealth);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static void trySetVisualScale(Mob mob, int height, int width) {
        // Both methods are resolved before either is invoked, so the height is never set without
        // the width.
        try {
            Method setVisualHeightMethod = mob.getClass().getMethod(
                    "setVisualHeight",
                    int.class
            );

            Method setVisualWidthMethod = mob.getClass().getMethod(
                    "setVisualWidth",
                    int.class
            );

            setVisualHeightMethod.invoke(mob, height);
            setVisualWidthMethod.invoke(mob, width);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static boolean hasCustomSkinSegment(Mob mob, String segment) {
        // A reflection failure counts as no match, so the visual checks fall back to the
        // persistent flags.
        try {
            Method getCustomSkinPathMethod = mob.getClass().getMethod("getCustomSkinPath");
            String path = (String) getCustomSkinPathMethod.invoke(mob);
            return path != null && path.contains(segment);
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    private static void playSound(Mob mob, SoundEvent sound) {
        // Plays only on the server, at full volume, with a random pitch from 0.95 up to just under
        // 1.05.
        if (!mob.level().isClientSide) {
            mob.playSound(
                    sound,
                    1.0f,
                    0.95f + mob.getRandom().nextFloat() * 0.10f
            );
        }
    }

    private static void spawnConversionParticles(ServerLevel level, Mob replacement) {
        // Sends 12 happy-villager particles through the server level at 60% of the replacement's
        // box height, spread 0.35, 0.40 and 0.35 on the three axes, with speed 0.02.
        level.sendParticles(
                ParticleTypes.HAPPY_VILLAGER,
                replacement.getX(),
                replacement.getY() + replacement.getBbHeight() * 0.6,
                replacement.getZ(),
                12,
                0.35,
                0.40,
                0.35,
                0.02
        );
    }

    /**
     * Name pools used by randomFantasyName, 24 names each.
     */
    private static final String[] ELF_MALE_NAMES = {
            "Aelar", "Faelar", "Thalion", "Eryndor", "Caelith", "Aerendil",
            "Lorien", "Sylvar", "Vaelis", "Elion", "Theron", "Caladrel",
            "Arannis", "Fenrel", "Ilyon", "Saelar", "Myrion", "Galenor",
            "Rhovan", "Talies", "Althir", "Serelis", "Nymeril", "Daerion"
    };

    private static final String[] ELF_FEMALE_NAMES = {
            "Aelira", "Sylwen", "Lythia", "Vaelora", "Elaria", "Faewyn",
            "Thalira", "Ilyrana", "Sereniel", "Caelyra", "Myrielle", "Althaea",
            "Naivara", "Elowen", "Lirael", "Saelira", "Virelya", "Calithra",
            "Aeris", "Nymera", "Loriel", "Aralyn", "Selith", "Theryn"
    };

    private static final String[] DWARF_MALE_NAMES = {
            "Brokk", "Dain", "Thrain", "Bofrik", "Kardin", "Thorin", "Durik",
            "Barend", "Orsik", "Rurik", "Balgrim", "Harbek", "Gundar", "Kargan",
            "Morgran", "Dorrim", "Baelin", "Thordek", "Kazrik", "Bromar",
            "Fargrim", "Hadrik", "Vondal", "Drengar"
    };

    private static final String[] DWARF_FEMALE_NAMES = {
            "Brynja", "Dagna", "Hlin", "Sigrid", "Torbera", "Helja", "Katra",
            "Vistra", "Audhild", "Bardryn", "Elda", "Frida", "Gunnloda", "Ingra",
            "Riswynn", "Sannl", "Torgga", "Yurgunn", "Dorrika", "Baldris",
            "Karna", "Hvedra", "Mardra", "Oriffa"
    };
}
