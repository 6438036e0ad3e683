/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. Only the call that
 * ImageUtils.drawClippedDirect makes is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    /** The manipulation that mirrors an image left to right. */
    int FLIP_HORIZONTAL = 8192;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
