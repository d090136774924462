// Stand-in for FML's net.neoforged.fml.loading.FMLEnvironment (NeoForge 21.1), written for this project; not FML's code.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The side the game runs as; set by the launcher before any mod class loads. */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
