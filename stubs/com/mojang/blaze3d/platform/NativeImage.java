// Stand-in for the game's NativeImage: an ARGB image in memory, read and written as PNG.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final int width, height;
    private int[] pixels;

    /** A clear image; useCalloc makes no difference here. */
    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Bad PNG");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight(), false);
        img.getRGB(0, 0, out.width, out.height, out.pixels, 0, out.width);
        return out;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getPixel(int x, int y) { return pixels[index(x, y)]; }

    public void setPixel(int x, int y, int argb) { pixels[index(x, y)] = argb; }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
        return y * width + x;
    }

    public void writeToFile(Path file) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, width, height, pixels, 0, width);
        ImageIO.write(img, "png", file.toFile());
    }

    /**
     * After close, pixel calls here fail with a NullPointerException, whereas the game's
     * NativeImage throws IllegalStateException.
     */
    @Override public void close() { pixels = null; }
}
