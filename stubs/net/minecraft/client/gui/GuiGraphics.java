// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.GuiGraphics, written for this project; not the game's code.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;

/** No window: records the text drawn and counts filled rectangles. */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final List<String> drawnText = new ArrayList<>();
    private int fills;
    private boolean blurred;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        fills++;
    }

    /** Host side: the world behind a screen is blurred once a frame; the game throws on a second blur. */
    public void blurBackground() {
        if (blurred) {
            throw new IllegalStateException("Can only blur once per frame");
        }
        blurred = true;
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drawnText.add(text);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    /** Host side: the text drawn so far, in order. */
    public List<String> getDrawnText() {
        return drawnText;
    }
}
