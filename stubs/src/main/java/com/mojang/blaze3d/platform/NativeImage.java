// Stand-in for NativeImage (com.mojang.blaze3d.platform): an image whose ARGB pixels live in an int array.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class NativeImage {
    public enum Format { RGBA }

    private final int width, height;
    private final int[] pixels;

    /**
     * The clear flag is ignored and the Java array always starts zeroed, unlike Minecraft's
     * NativeImage, where false leaves native memory uncleared.
     */
    public NativeImage(Format format, int width, int height, boolean clear) {
        this.width = width; this.height = height; this.pixels = new int[width * height];
    }

    public NativeImage(int width, int height, boolean clear) { this(Format.RGBA, width, height, clear); }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage b = ImageIO.read(in);
        if (b == null) throw new IOException("not an image");
        NativeImage img = new NativeImage(b.getWidth(), b.getHeight(), false);
        b.getRGB(0, 0, img.width, img.height, img.pixels, 0, img.width);
        return img;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    /** ARGB. */
    public int getPixel(int x, int y) { return pixels[y * width + x]; }
    public void setPixel(int x, int y, int argb) { pixels[y * width + x] = argb; }
    public void setPixelABGR(int x, int y, int abgr) {
        setPixel(x, y, abgr & 0xFF00FF00 | (abgr & 0xFF) << 16 | (abgr >> 16) & 0xFF);
    }
    public void fillRect(int x, int y, int w, int h, int argb) {
        for (int j = y; j < y + h; j++) for (int i = x; i < x + w; i++) setPixel(i, j, argb);
    }
}
