// Stand-in for GuiGraphicsExtractor (net.minecraft.client.gui): records the fills, text and blits of a GUI frame.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphicsExtractor {
    /** One drawn element: kind fill/text/blit, its box, its ARGB colour, and the text or texture. */
    public record Op(String kind, int x0, int y0, int x1, int y1, int color, String what) {}

    public final List<Op> ops = new ArrayList<>();
    private final int width, height;

    public GuiGraphicsExtractor(int width, int height) { this.width = width; this.height = height; }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }

    public void fill(int x0, int y0, int x1, int y1, int color) { ops.add(new Op("fill", x0, y0, x1, y1, color, null)); }

    public void text(Font font, String text, int x, int y, int color) { ops.add(new Op("text", x, y, x + font.width(text), y + 9, color, text)); }
    public void text(Font font, Component text, int x, int y, int color) { text(font, text.getString(), x, y, color); }
    public void text(Font font, FormattedCharSequence text, int x, int y, int color) { text(font, text.toString(), x, y, color); }
    public void centeredText(Font font, Component text, int x, int y, int color) {
        String s = text.getString();
        text(font, s, x - font.width(s) / 2, y, color);
    }

    /**
     * The UV and texture size arguments are ignored; only the box and the texture id are recorded,
     * where the game uses them to pick the drawn region.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h, int uw, int vh, int texW, int texH) {
        ops.add(new Op("blit", x, y, x + w, y + h, -1, texture.toString()));
    }
}
