/*
 * Stand-in for the Nokia UI API interface com.nokia.mid.ui.DirectGraphics, which no registry
 * serves: only the members the game calls. Colours are ARGB; pixel formats 4444 (ARGB) and 444
 * (RGB) hold one pixel in a short.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {
    int TYPE_USHORT_4444_ARGB = 4444;
    int TYPE_USHORT_444_RGB = 444;

    void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format);

    void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);

    void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);

    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
