// Stand-in for FML's net.neoforged.fml.event.IModBusEvent (NeoForge 21.1), written for this project; not FML's code.
package net.neoforged.fml.event;

/** Marker for events posted on a mod's own bus. */
public interface IModBusEvent {
}
