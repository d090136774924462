// Stand-in for Minecraft 1.21.1's net.minecraft.core.Holder, written for this project; not the game's code.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.DataFiles;

public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    default boolean is(ResourceKey<T> key) {
        return unwrapKey().map(k -> k == key).orElse(false);
    }

    /** Tag membership from data/<namespace>/tags/<registry path>/*.json on the class path (added by helper B). */
    default boolean is(TagKey<T> tag) {
        // In the game, a Reference answers from the tags bound to it when data packs load. This
        // stub instead asks DataFiles on each call, passing the registry path, the tag id and the
        // entry's id. A Direct holder has no key and gives false in both.
        return unwrapKey().map(k -> DataFiles.contains(tag.registry().location().getPath(), tag.location(), k.location())).orElse(false);
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.empty();
        }
    }

    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T value() {
            // The value is fixed when the reference is built, so this never fails. In the game,
            // value() throws IllegalStateException on a reference that is not yet bound.
            return value;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
