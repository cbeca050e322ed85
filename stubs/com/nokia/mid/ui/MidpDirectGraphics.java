/*
 * Part of the Nokia UI API stand-in: the DirectGraphics that DirectUtils hands out, drawing
 * through MIDP 2.0 Graphics (drawRGB for pixels and translucent fills). Manipulation (flips) is
 * not done: the game always passes 0.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

class MidpDirectGraphics implements DirectGraphics {
    private final Graphics g;

    MidpDirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format) {
        int[] rgb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = pixels[offset + row * scanlength + col] & 0xffff;
                // Any format other than 4444 ARGB is read here as 4-bit RGB, unlike the Nokia
                // class, which decodes each format by its own layout, such as 5-6-5 for
                // TYPE_USHORT_565_RGB.
                int a = format == TYPE_USHORT_4444_ARGB ? (p >> 12) & 15 : 15;
                if (!transparency) a = 15;
                rgb[row * width + col] = (a * 17) << 24 | ((p >> 8) & 15) * 17 << 16 | ((p >> 4) & 15) * 17 << 8
                        | (p & 15) * 17;
            }
        }
        g.drawRGB(rgb, 0, width, x, y, width, height, transparency);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
        fillPolygon(new int[] {x1, x2, x3}, 0, new int[] {y1, y2, y3}, 0, 3, argbColor);
    }

    public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
        // The alpha byte is dropped, so the outline is drawn opaque, unlike Nokia's drawTriangle,
        // which blends with the given ARGB alpha.
        g.setColor(argbColor & 0xffffff);
        g.drawLine(x1, y1, x2, y2);
        g.drawLine(x2, y2, x3, y3);
        g.drawLine(x3, y3, x1, y1);
    }

    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
            minX = Math.min(minX, xPoints[xOffset + i]);
            maxX = Math.max(maxX, xPoints[xOffset + i]);
            minY = Math.min(minY, yPoints[yOffset + i]);
            maxY = Math.max(maxY, yPoints[yOffset + i]);
        }
        int w = maxX - minX + 1, h = maxY - minY + 1;
        if (nPoints < 3 || w <= 0 || h <= 0) return;
        int[] rgb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (inside(xPoints, xOffset, yPoints, yOffset, nPoints, minX + x, minY + y)) rgb[y * w + x] = argbColor;
            }
        }
        g.drawRGB(rgb, 0, w, minX, minY, w, h, true);
    }

    /* Even-odd test at the pixel centre, with the polygon's edges counted as inside. */
    private static boolean inside(int[] xs, int xo, int[] ys, int yo, int n, int px, int py) {
        boolean in = false;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            int xi = xs[xo + i], yi = ys[yo + i], xj = xs[xo + j], yj = ys[yo + j];
            if ((px - xi) * (yj - yi) == (py - yi) * (xj - xi) && Math.min(xi, xj) <= px && px <= Math.max(xi, xj)
                    && Math.min(yi, yj) <= py && py <= Math.max(yi, yj)) return true;
            if ((yi > py) != (yj > py) && px < xi + (double) (py - yi) * (xj - xi) / (yj - yi)) in = !in;
        }
        return in;
    }
}
