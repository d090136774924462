// Stand-in for Mojang DataFixerUpper's com.mojang.datafixers.types.Type (as Minecraft 1.21.1 uses it), written for this project; not the library's code.
package com.mojang.datafixers.types;

/** Only a parameter type here: block entity types are built with {@code build(null)}. */
public abstract class Type<A> {
}
