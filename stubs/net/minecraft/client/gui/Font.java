// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.Font, written for this project; not the game's code.
package net.minecraft.client.gui;

/** A fixed-width font: 6 pixels per character, 9 per line. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }
}
