// Stand-in for NeoForge 21.1's net.neoforged.api.distmarker.Dist, written for this project; not NeoForge's code.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
