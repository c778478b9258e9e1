package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API, which no registry reached here serves: hands out a
 * DirectGraphics that draws through MIDP's drawRegion.
 */
public class DirectUtils {

    /** MIDP transform for a counter-clockwise rotation of 0, 90, 180 and 270 degrees. */
    private static final int[] ROTATED = {0, 6, 3, 5};

    /** The same rotations followed by a horizontal flip. */
    private static final int[] ROTATED_FLIPPED = {2, 7, 1, 4};

    /**
     * Nokia's DirectUtils also creates images; this stub offers only getDirectGraphics, whose
     * graphics only draw images.
     */
    public static DirectGraphics getDirectGraphics(final Graphics graphics) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                int quarter = (manipulation & 0x1FFF) / 90;
                boolean flipped = (manipulation & 0x2000) != 0;
                // A vertical flip is a half turn followed by a horizontal flip.
                if ((manipulation & 0x4000) != 0) {
                    quarter += 2;
                    flipped = !flipped;
                }
                int transform = flipped ? ROTATED_FLIPPED[quarter % 4] : ROTATED[quarter % 4];
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
                        anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }
        };
    }
}
