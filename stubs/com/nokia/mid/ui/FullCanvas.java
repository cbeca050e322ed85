/*
 * Stand-in for the Nokia UI API class com.nokia.mid.ui.FullCanvas, which no registry serves:
 * a MIDP 2.0 Canvas that covers the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    /**
     * Unlike Nokia's FullCanvas, which throws on addCommand, this stub accepts commands.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
