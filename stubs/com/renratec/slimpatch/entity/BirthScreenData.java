// Stand-in for the slimpatch companion mod's com.renratec.slimpatch.entity.BirthScreenData, written for this project; not that mod's code.
package com.renratec.slimpatch.entity;

import java.util.Locale;
import net.minecraft.util.RandomSource;

/** The skin choices offered for a newborn villager: a skin type ("modern" or "classic") and an id per gender. */
public final class BirthScreenData {
    public static final int SKINS_PER_TYPE = 20;

    private BirthScreenData() {
    }

    public static String normalizeSkinType(String skinType) {
        String type = skinType == null ? "" : skinType.trim().toLowerCase(Locale.ROOT);
        return type.equals("classic") ? "classic" : "modern";
    }

    public static int getRandomSkinId(String gender, String skinType, RandomSource random) {
        return 1 + random.nextInt(SKINS_PER_TYPE);
    }

    public static String getCuratedSkinResourcePath(String gender, String skinType, int skinId) {
        return "slimpatch:textures/entity/villager/" + normalizeSkinType(skinType) + "/" + gender + "/skin_" + skinId + ".png";
    }
}
