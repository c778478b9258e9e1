package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API, which no registry reached here serves: only the image drawing
 * with a manipulation that the game calls. A manipulation is a sum of FLIP_HORIZONTAL 0x2000,
 * FLIP_VERTICAL 0x4000 and a counter-clockwise rotation of 0, 90, 180 or 270 degrees.
 */
public interface DirectGraphics {

    /**
     * Nokia's interface also declares constants such as FLIP_HORIZONTAL and ROTATE_90; this stub
     * defines none.
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
