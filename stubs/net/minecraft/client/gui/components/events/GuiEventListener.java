// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.events.GuiEventListener, written for this project; not the game's code.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean isMouseOver(double mouseX, double mouseY) {
        return false;
    }
}
