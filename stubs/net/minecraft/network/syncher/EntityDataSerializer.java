// Stand-in for Minecraft 1.21.1's net.minecraft.network.syncher.EntityDataSerializer, written for this project; not the game's code.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default EntityDataAccessor<T> createAccessor(int id) {
        return new EntityDataAccessor<>(id, this);
    }

    static <T> EntityDataSerializer<T> simple() {
        return new EntityDataSerializer<T>() { };
    }
}
