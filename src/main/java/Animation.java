/*
 * Loads an animation from a ".ani" resource and then one PNG per image slice. The resource lists
 * actions as sequences of frame indices, and frames as lists of parts; each part names a slice, a
 * drawing transform and an x/y offset. The constructor must read the data before the images,
 * because sliceCount sizes the slice arrays. Playback is driven by currentAction and currentFrame,
 * which advanceFrame steps and wraps, while draw composes the selected frame's parts at a
 * position. All instances draw through one shared Graphics, which setGraphics must supply before
 * any drawing.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Animation {

    /**
     * Gates every console progress message printed while loading.
     */
    public static boolean debugLog = true;
    public static boolean collisionDebug = false;

    /**
     * Indexed by slice, not by frame: loadSlices fills it from each slice image's width, and draw
     * passes it to drawSlice as the full source region.
     */
    private int[] frameWidths;
    private int[] frameHeights;

    public short sliceCount = 0;
    public short frameCount = 0;
    public short actionCount = 0;

    /**
     * actionFrames[action][step] holds an index into frameParts, so several actions can reuse the
     * same frame.
     */
    private short[][] actionFrames;
    private short[] actionLengths;

    /**
     * frameParts[frame][part] is always four shorts: slice index, transform, and x and y offsets
     * relative to the draw position.
     */
    private short[][][] frameParts;
    private short[] partCounts;

    private short[][][] collisionBoxes;

    /**
     * currentFrame counts steps within currentAction; callers that change currentAction must keep
     * currentFrame below that action's length, or draw indexes past the row.
     */
    public int currentAction = 0;
    public int currentFrame = 0;

    private Image[] slices;
    /**
     * Static, so every Animation draws to whichever Graphics was set last.
     */
    private static Graphics graphics;

    /**
     * Scratch values overwritten for each part during draw and drawAction.
     */
    private int currentFrameIndex = 0;
    private int partSlice = 0;
    private int partTransform = 0;
    private int reservedA = 0;
    private int reservedB = 0;
    private int reservedC = 0;
    private int reservedD = 0;

    /**
     * Data must load first, because loadSlices sizes its arrays from the sliceCount read here.
     */
    public Animation(String name) {
        loadAnimationData(name);
        loadSlices(name);
    }

    public static final void setGraphics(Graphics g) {
        graphics = g;
    }

    /**
     * Reads big-endian shorts in this order: sliceCount, actionCount, then per action a frame
     * count and that many frame indices, then frameCount, then per frame a part count followed by
     * four shorts per part. Any read failure is printed and swallowed, leaving later arrays
     * unfilled; the returned sliceCount is whatever was read.
     */
    private final int loadAnimationData(String name) {
        System.gc();
        if (debugLog) System.out.println("**动画数据<" + name + ">开始载入**");

        String filePath = "/" + name + ".ani";
        // The path is resolved from the classpath root, so name "car" opens "/car.ani".
        InputStream resourceAsStream = "a".getClass().getResourceAsStream(filePath);
        DataInputStream stream = new DataInputStream(resourceAsStream);
        if (debugLog) System.out.println("动画数据文件<" + name + ".ani>打开成功!");

        try {
            // 读取切片数和动作数
            sliceCount = stream.readShort();
            actionCount = stream.readShort();

            // 读取动作-帧索引映射
            actionFrames = new short[actionCount][];
            actionLengths = new short[actionCount];

            // Example: an action stored as 3, 0, 1, 2 yields a three-step action showing frames 0,
            // 1 and 2.
            for (int i = 0; i < actionCount; i++) {
                short frameNum = stream.readShort();
                actionFrames[i] = new short[frameNum];
                actionLengths[i] = frameNum;

                for (int j = 0; j < frameNum; j++) {
                    actionFrames[i][j] = stream.readShort();
                }
            }
            if (debugLog) System.out.println("帧索引读取结束，动作总数：" + actionCount);

            // 读取帧数据
            frameCount = stream.readShort();
            frameParts = new short[frameCount][][];
            partCounts = new short[frameCount];
            if (debugLog) System.out.println("帧数据读取开始，帧总数：" + frameCount);

            for (int i = 0; i < frameCount; i++) {
                partCounts[i] = stream.readShort();
                frameParts[i] = new short[partCounts[i]][4];

                for (int j = 0; j < partCounts[i]; j++) {
                    frameParts[i][j][0] = stream.readShort(); // 切片索引
                    frameParts[i][j][1] = stream.readShort(); // 变换模式
                    frameParts[i][j][2] = stream.readShort(); // X坐标
                    frameParts[i][j][3] = stream.readShort(); // Y坐标
                }
            }
            if (debugLog) System.out.println("帧数据读取结束");

            if (collisionDebug && debugLog) System.out.println("碰撞块读取结束");

            stream.close();
            if (debugLog) System.out.println("**动画数据读取完毕**");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sliceCount;
    }

    /**
     * Slice i is loaded from "/" + name + "_" + i + ".png", so name "car" with three slices reads
     * /car_0.png to /car_2.png; each slice's width and height are recorded for transformed
     * drawing.
     */
    private final void loadSlices(String name) {
        String basePath = "/";

        slices = new Image[sliceCount];
        frameWidths = new int[sliceCount];
        frameHeights = new int[sliceCount];

        if (debugLog) System.out.println("切片图读取开始，切片数：" + sliceCount);

        for (int i = 0; i < sliceCount; ++i) {
            slices[i] = loadImage(basePath + name + "_" + i + ".png");
            frameWidths[i] = slices[i].getWidth();
            frameHeights[i] = slices[i].getHeight();
            RacingGameCanvas.sleepMillis(1);
        }

        if (debugLog) System.out.println("切片图读取结束。");
    }

    /**
     * On failure it shows an Alert titled with the path on the MIDlet's display and returns null.
     */
    private final Image loadImage(String path) {
        Image image = null;
        try {
            image = ResourceCache.getImage(path);
        } catch (Exception e) {
            Alert alert = new Alert(path);
            Display.getDisplay(MainMIDlet.instance).setCurrent(alert);
            System.out.println("切片读取失败！ " + path);
        }
        return image;
    }

    /**
     * Drops the references so the garbage collector can reclaim the images and tables; the object
     * cannot draw afterwards.
     */
    public final void release() {
        for (int i = 0; i < sliceCount; ++i) {
            slices[i] = null;
        }

        frameWidths = null;
        frameHeights = null;
        actionFrames = null;
        collisionBoxes = null;
        actionLengths = null;
        partCounts = null;
        frameParts = null;
        System.gc();
    }

    // 获取当前动作帧数
    public final int getActionLength() {
        return actionLengths[currentAction];
    }

    // 前进到下一帧
    public final void advanceFrame() {
        // Example: with a four-frame action, currentFrame runs 0, 1, 2, 3 and then back to 0.
        currentFrame++;
        if (currentFrame >= actionLengths[currentAction]) {
            currentFrame = 0;
        }
    }

    // 判断是否为最后一帧
    public final boolean isLastFrame() {
        // True only on the step before the wrap, e.g. currentFrame 3 in a four-frame action; it
        // never holds for an empty action.
        if (currentFrame == actionLengths[currentAction] - 1) {
            return true;
        }
        return false;
    }

    // 在指定坐标绘制当前帧
    public final void draw(int x, int y) {
        currentFrameIndex = actionFrames[currentAction][currentFrame];

        for (int i = 0; i < partCounts[currentFrameIndex]; i++) {
            partTransform = frameParts[currentFrameIndex][i][1];
            partSlice = frameParts[currentFrameIndex][i][0];

            // Transform 0 needs no region handling, so the slice is drawn directly; any other
            // value goes to drawRegion, which takes the MIDP Sprite transform constants.
            switch (partTransform) {
                case 0: // TRANS_NONE
                    graphics.drawImage(slices[partSlice], x + frameParts[currentFrameIndex][i][2],
                            y + frameParts[currentFrameIndex][i][3], Graphics.LEFT | Graphics.TOP);
                    break;
                default:
                    // 使用 drawRegion 实现变换
                    drawSlice(slices[partSlice], frameWidths[partSlice], frameHeights[partSlice],
                            partTransform, x + frameParts[currentFrameIndex][i][2],
                            y + frameParts[currentFrameIndex][i][3]);
                    break;
            }
        }
    }

    // 在指定坐标绘制指定帧
    public final void drawAction(int frameIndex, int x, int y) {
        // Takes a frame index into frameParts directly, bypassing actionFrames, and leaves
        // currentAction and currentFrame untouched.
        for (int i = 0; i < partCounts[frameIndex]; i++) {
            partTransform = frameParts[frameIndex][i][1];
            partSlice = frameParts[frameIndex][i][0];

            switch (partTransform) {
                case 0: // TRANS_NONE
                    graphics.drawImage(slices[partSlice], x + frameParts[frameIndex][i][2],
                            y + frameParts[frameIndex][i][3], Graphics.LEFT | Graphics.TOP);
                    break;
                default:
                    // 使用 drawRegion 实现变换
                    drawSlice(slices[partSlice], frameWidths[partSlice], frameHeights[partSlice],
                            partTransform, x + frameParts[frameIndex][i][2],
                            y + frameParts[frameIndex][i][3]);
                    break;
            }
        }
    }

    // 绘制切片，支持变换（旋转/镜像）
    public static final void drawSlice(Image image, int width, int height, int transform, int x, int y) {
        // Uses the whole image as the source region; with LEFT|TOP, the offset places the top-left
        // corner of the transformed result.
        graphics.drawRegion(image, 0, 0, width, height, transform, x, y, Graphics.LEFT | Graphics.TOP);
    }

}
