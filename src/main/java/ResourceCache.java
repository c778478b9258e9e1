import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Sprite images loaded once per path and shared: a rival driving the player's car draws with the
 * player's slices, and two rivals with one car share theirs.
 */
public class ResourceCache {

    private static final Hashtable images = new Hashtable();

    public static final Image getImage(String path) throws IOException {
        Image image = (Image) images.get(path);
        // Each path is loaded on first use only. A failed load throws and caches nothing, so the
        // next call tries again.
        if (image == null) {
            image = Image.createImage(path);
            images.put(path, image);
        }
        return image;
    }

    /**
     * Drops the shared images; sprites that still hold one keep it until they are released.
     */
    public static final void clear() {
        images.clear();
        System.gc();
    }
}
