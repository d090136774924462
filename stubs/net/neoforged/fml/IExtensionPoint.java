// Stand-in for FML's net.neoforged.fml.IExtensionPoint (NeoForge 21.1), written for this project; not FML's code.
package net.neoforged.fml;

/** Marker for what a mod may hand to its container with registerExtensionPoint. */
public interface IExtensionPoint {
}
