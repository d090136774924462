// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.Component, written for this project; not the game's code.
package net.minecraft.network.chat;

public interface Component {
    /** The text as shown: translations looked up in the loaded language, arguments filled in. */
    String getString();

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
