/*
 * Lists the kinds of ward banner, each with the name used in saved data, while reading enabled
 * state and radius live from Config.
 */
package com.renratec.villagerpatrols.ward;

import com.renratec.villagerpatrols.Config;

public enum WardBannerType {
    WARD_BANNER("ward_banner");

    private final String serializedName;

    WardBannerType(String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return serializedName;
    }

    public boolean isEnabled() {
        return Config.ENABLE_WARD_BANNERS.get();
    }

    public int radius() {
        return Config.wardBannerRadius();
    }

    /**
     * Linear lookup over the constants; returns null rather than throwing when no name matches.
     */
    public static WardBannerType byName(String name) {
        for (WardBannerType type : values()) {
            if (type.serializedName.equals(name)) {
                return type;
            }
        }

        return null;
    }
}
