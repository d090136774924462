/*
 * Picks a random texture for villager-like mobs from named skin pools and hands it to the mob by
 * reflection. The gender comes from the mob's class or a persistent-data tag. The pool is then
 * scanned for the numbered skin files that exist on the classpath for that gender, one is chosen
 * with the mob's random source, and its full resource path is passed to the mob's own setters.
 * Each public apply method is a thin entry into applySkinPool, and the skirmish pool serves the
 * illager, bandit and orc callers alike.
 */
package com.renratec.villagerpatrols.entity;

import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

public final class EventVillagerSkins {
    /**
     * Each pool names a base folder, an optional subfolder and the highest skin number tried.
     * Skins are numbered from 1.
     */
    private static final SkinPool DEFAULT_POOL = new SkinPool("textures/entity/custom_villager", null, 50);
    private static final SkinPool FISHER_POOL = new SkinPool("textures/entity/custom_villager", "fisher", 6);
    private static final SkinPool SHEPHERD_POOL = new SkinPool("textures/entity/custom_villager", "shepherd", 6);
    private static final SkinPool DESERT_TRAVELER_POOL = new SkinPool("textures/entity/custom_villager", "desert_traveler", 6);
    private static final SkinPool ICE_TRAVELER_POOL = new SkinPool("textures/entity/custom_villager", "ice_traveler", 6);
    private static final SkinPool MINER_POOL = new SkinPool("textures/entity/custom_villager", "miner", 6);
    private static final SkinPool SKIRMISH_VILLAGER_POOL = new SkinPool("textures/entity/custom_villager", "skirmish_villager", 21);
    private static final SkinPool BARD_POOL = new SkinPool("textures/entity", "bard", 6);
    private static final SkinPool ARMED_TRAVELER_POOL = new SkinPool("textures/entity", "armed_traveler", 15);

    private EventVillagerSkins() {
    }

    public static void applyFishingVillagerSkin(Mob mob) {
        applySkinPool(mob, FISHER_POOL);
    }

    public static void applyShepherdSkin(Mob mob) {
        applySkinPool(mob, SHEPHERD_POOL);
    }

    public static void applyDesertTravelerSkin(Mob mob) {
        applySkinPool(mob, DESERT_TRAVELER_POOL);
    }

    public static void applyIceTravelerSkin(Mob mob) {
        applySkinPool(mob, ICE_TRAVELER_POOL);
    }

    public static void applyMinerSkin(Mob mob) {
        applySkinPool(mob, MINER_POOL);
    }

    public static void applyBardSkin(Mob mob) {
        applySkinPool(mob, BARD_POOL);
    }

    public static void applyArmedTravelerSkin(Mob mob) {
        applySkinPool(mob, ARMED_TRAVELER_POOL);
    }

    public static void applyIllagerSkirmishSkin(Mob mob) {
        applySkinPool(mob, SKIRMISH_VILLAGER_POOL);
    }

    public static void applyBanditSkirmishSkin(Mob mob) {
        applySkinPool(mob, SKIRMISH_VILLAGER_POOL);
    }

    public static void applyOrcSkirmishSkin(Mob mob) {
        applySkinPool(mob, SKIRMISH_VILLAGER_POOL);
    }

    public static void applyDefaultStandaloneVillagerSkin(Mob mob) {
        applySkinPool(mob, DEFAULT_POOL);
    }

    /**
     * True only when a gender can be resolved, which applySkinPool also requires.
     */
    public static boolean canApplyTo(Mob mob) {
        return resolveGender(mob) != null;
    }

    private static void applySkinPool(Mob mob, SkinPool skinPool) {
        // Returns quietly on a null mob, an empty pool, an unknown gender or a pool with no
        // existing files, leaving the mob's skin unchanged.
        if (mob == null || skinPool.maxIndex() <= 0) {
            return;
        }

        String gender = resolveGender(mob);
        if (gender == null) {
            return;
        }

        int[] validIndices = resolveValidIndices(skinPool, gender);
        if (validIndices.length == 0) {
            return;
        }

        // Chooses uniformly among the skins that exist, so gaps in the numbering are skipped
        // rather than leading to a missing texture.
        int skinIndex = validIndices[mob.getRandom().nextInt(validIndices.length)];
        ResourceLocation skinPath = skinPool.path(gender, skinIndex);
        applySkin(mob, skinIndex, skinPath.toString());
    }

    private static void applySkin(Mob mob, int skinIndex, String skinPath) {
        try {
            // All three methods are looked up before any is invoked, so a mob class that lacks any
            // of them as a public method is left untouched. The failure is swallowed.
            Method setSkinIndexMethod = mob.getClass().getMethod("setSkinIndex", int.class);
            Method setSavedSkinInputMethod = mob.getClass().getMethod("setSavedSkinInput", String.class);
            Method setCustomSkinPathMethod = mob.getClass().getMethod("setCustomSkinPath", String.class);
            setSkinIndexMethod.invoke(mob, skinIndex);
            setSavedSkinInputMethod.invoke(mob, "");
            setCustomSkinPathMethod.invoke(mob, skinPath);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static int[] resolveValidIndices(SkinPool pool, String gender) {
        // Scans 1 through maxIndex on every call, with no caching. The temporary array is sized
        // for the worst case and then trimmed to count.
        int[] valid = new int[pool.maxIndex()];
        int count = 0;

        for (int i = 1; i <= pool.maxIndex(); i++) {
            if (resourceExists(pool.path(gender, i))) {
                valid[count++] = i;
            }
        }

        int[] result = new int[count];
        System.arraycopy(valid, 0, result, 0, count);
        return result;
    }

    private static String resolveGender(Mob mob) {
        if (mob instanceof MaleVillagerEntity) {
            return "male";
        }
        if (mob instanceof FemaleVillagerEntity) {
            return "female";
        }

        // Mobs of other classes need this tag set to exactly "male" or "female". Any other value,
        // or a missing tag, gives null.
        String gender = mob.getPersistentData().getString("slimpatch_gender");
        if ("male".equals(gender) || "female".equals(gender)) {
            return gender;
        }
        return null;
    }

    private static boolean resourceExists(ResourceLocation location) {
        // The file is looked up as a classpath resource under assets/<namespace>/<path>, so only
        // textures bundled on the mod's classpath count.
        return EventVillagerSkins.class.getClassLoader()
                .getResource("assets/" + location.getNamespace() + "/" + location.getPath()) != null;
    }

    private record SkinPool(String basePath, String folder, int maxIndex) {
        private ResourceLocation path(String gender, int index) {
            // With a null folder the subfolder is left out. For the fisher pool, female, index 3,
            // the path is textures/entity/custom_villager/fisher/female/skin_3.png in the
            // villagerpatrols namespace.
            String path = folder == null
                    ? basePath + "/" + gender + "/skin_" + index + ".png"
                    : basePath + "/" + folder + "/" + gender + "/skin_" + index + ".png";
            return ResourceLocation.fromNamespaceAndPath("villagerpatrols", path);
        }
    }
}
