/*
 * Paints the in-race overlay and runs the drift routine, all through static state shared with
 * PlayerState, RacingGameCanvas and RodScene. loadImages fills the three small digit sets and a
 * few UI images. drawHud draws the health, nitro and speed bars, a vertical progress track with
 * one marker per car, and a blinking turn arrow driven by the road tile 150 ahead. While
 * PlayerState.drifting is set, drawHud then hands each frame to updateDrift, which moves speed and
 * distance, scores the sway game and ends the drift through finishDrift. The four digit helpers
 * share digitBuffer and digitCount, and sin and cos return degree-based values scaled by 256.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hud {
    public static int stage = 0;
    public static int scrollY = 0;
    public static Image backgroundImage;
    public static Image boostBarImage;
    public static Image healthBarImage;
    public static Image gaugeTickImage;
    public static Image gaugeFrameImage;
    public static Image sideMarkerImage;
    public static Image[] laneEdgeImages = new Image[2];
    /**
     * topY is the screen y of the far end of the progress track and baseOffset the track's length
     * in pixels, so a car at progress 0 sits at topY + baseOffset.
     */
    public static int baseOffset = 0;
    public static int topY = 80;
    public static Image[] sideEdgeImages = new Image[2];
    public static Image downArrowImage;
    public static Image[] trafficImages = new Image[5];
    public static Image[] digitImagesSetA = new Image[11]; // digit set A
    public static Image[] digitImagesSetB = new Image[12]; // digit set B
    public static Image[] digitImagesSetC = new Image[11]; // digit set C
    public static Image[] sparkImages = new Image[4];
    public static Image[] marksImages = new Image[5];
    public static Image[] bigDigitImages = new Image[5]; // digit set D
    public static Image[] indicatorImages = new Image[5];
    public static Image[] carImages = new Image[5];
    public static Image[] truckImages = new Image[5];
    public static Image[] effectImages = new Image[5];
    public static Graphics screenGraphics;
    public static Image companionImage;
    public static Image speedometerImage;
    public static Image rpmImage;
    public static Image brakeImage;
    public static Image smallLockImage;
    public static Image bigLockImage;
    public static Image[] mapImages;
    public static Image finishImage;
    public static Image[][] frameImageSets;
    public static Image roadImage;
    public static Image grassImage;
    public static Image playerCarImage;
    public static Image playerWheelImage;
    public static Image[] steerEffectImages = new Image[2];
    public static Image[] cloudImages = new Image[8];
    public static Image[] companionPortraitImages = new Image[3];
    public static Image digitSpriteImage;
    public static Image gzhuImage;
    public static Image[][] cornerFrameImages;
    public static Image worldMapImage;
    public static int stageIndex = 0;
    public static int attractMode = 0;
    public static final int[][][] trackCurvePoints = {{{180, 297}, {131, 314}},
            {{180, 296}, {135, 306}}, {{185, 293}, {142, 304}},
            {{181, 296}, {132, 301}}};
    public static final int[][] pointOffsets = {{171, 310}, {170, 307}, {176, 304}, {181, 309}};
    public static final int[] laneWidths = {33, 29, 30, 35};
    /**
     * maxRepeats is how many flashes a turn warning shows, repeatsLeft how many remain,
     * toggleInterval the frames between on and off switches, and blinkState whether the arrow is
     * visible this frame.
     */
    public static int maxRepeats = 2;
    public static int repeatsLeft = 0;
    public static int toggleInterval = 6;
    public static int blinkState = 0;
    /**
     * decreasingFlag records that the look-ahead level dropped since the last warning, lastLevel
     * holds the level seen last frame, and curveDirection the chosen arrow: ±1 for level 15, ±2
     * for level 28, with the sign taken from the tile byte.
     */
    public static int decreasingFlag = 0;
    public static int curveDirection = 0;
    public static int lastLevel = 1;
    /**
     * Counts updateDrift calls; the first 20 are an intro that only flickers the car.
     */
    public static int frameCount = 0;
    /**
     * Set to 20 by a failed drift and counted down once per drawHud call while not drifting.
     */
    public static int fadeTimer = 0;
    public static int unusedCounter = 0;
    /**
     * swayStep is the per-frame change to swayOffset, the wheel's horizontal offset from centre;
     * driftPoints grows while that offset stays small.
     */
    public static int swayStep = 1;
    public static int driftPoints = 0;
    public static int swayOffset = 0;
    /**
     * Places the car a third of centerY above the centre line, e.g. centerY 160 gives 160 - 53 =
     * 107.
     */
    public static int carBaseY = GameUtil.centerY - GameUtil.centerY / 3;
    /**
     * Scratch space shared by all four digit helpers, so each call overwrites the last one's
     * digits; ten slots hold every digit of any positive int, whose largest value has ten digits.
     */
    public static int digitCount = 0;
    public static int[] digitBuffer = new int[10];
    // sine of 0..90 degrees, scaled by 256
    private static final short[] sineTable = {0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87,
            91, 95, 100, 104, 108, 112, 116, 120, 124, 127, 131, 135, 139, 143, 146, 150, 154, 157, 161, 164, 167, 171,
            174, 177, 181, 184, 187, 190, 193, 196, 198, 201, 204, 207, 209, 212, 214, 217, 219, 221, 223, 226, 228,
            230, 232, 233, 235, 237, 238, 240, 242, 243, 244, 246, 247, 248, 249, 250, 251, 252, 252, 253, 254, 254,
            255, 255, 255, 255, 255, 256};

    /**
     * Builds each digit path as prefix + name + index + ".png"; with the empty prefix, index 3 of
     * set B becomes /Num_1_3.png. Each loop bound must match its array size: 11, 12 and 11.
     */
    public static final void loadImages() {
        String emptyPath = "";
        String numFolder = "/Num";
        String numPrefix = "";

        for (int index = 0; index < 11; index++) {
            digitImagesSetA[index] = GameUtil.loadImage(new StringBuffer().append(numPrefix).append("/Num_0_")
                    .append(index).append(".png").toString());
        }
        for (int index = 0; index < 12; index++) {
            digitImagesSetB[index] = GameUtil.loadImage(new StringBuffer().append(numPrefix).append("/Num_1_")
                    .append(index).append(".png").toString());
        }
        for (int index = 0; index < 11; index++) {
            digitImagesSetC[index] = GameUtil.loadImage(new StringBuffer().append(numPrefix).append("/Num_2_")
                    .append(index).append(".png").toString());
        }
        String racUiFolder = "/RAC_UI_";
        digitSpriteImage = GameUtil.loadImage(
                new StringBuffer().append(emptyPath).append("/Ui_SaiDaok_9.png").toString());
        String uiFolder = "/Ui";
        String uiPrefix = "";
        smallLockImage =
                GameUtil.loadImage(new StringBuffer().append(uiPrefix).append("/Ui_XiaoSuo.png").toString());
        bigLockImage =
                GameUtil.loadImage(new StringBuffer().append(uiPrefix).append("/Ui_DaSuo.png").toString());
        downArrowImage =
                GameUtil.loadImage(new StringBuffer().append(uiPrefix).append("/Ui_XiaJianTou.png").toString());
        System.out.println("基本信息读取");
    }

    /**
     * Draws in painter's order: background, then bars, gauge, track markers and finally the turn
     * arrow on top.
     */
    public static final void drawHud() {
        // Anchor 36 is BOTTOM|LEFT, so the panel hangs from the bottom-left corner of the screen.
        screenGraphics.drawImage(backgroundImage, 0, GameUtil.screenHeight, 36);
        // Bar widths scale to 74 px. A health of 50 out of 100 gives a 37 px crop of
        // healthBarImage; maxHealth and nitroCapacity must be nonzero.
        GameUtil.drawClippedImage(41, GameUtil.screenHeight - 57 + 21,
                PlayerState.health * 74 / PlayerState.maxHealth, 6, 0, 0, healthBarImage, screenGraphics);
        GameUtil.drawClippedImage(41, GameUtil.screenHeight - 57 + 38,
                PlayerState.nitro * 74 / PlayerState.nitroCapacity, 6, 0, 0, boostBarImage, screenGraphics);
        GameUtil.drawNumber(PlayerState.speed, screenGraphics, 185, 280, 25, 24, gaugeFrameImage);
        // Maps speed onto 30 ticks, e.g. speed 150 of a topSpeed of 200 lights 22 ticks.
        int barHeight = PlayerState.speed * 30 / PlayerState.topSpeed;
        for (int i = 0; i < barHeight; i++) {
            // The first 16 ticks are 8 px tall, and each later tick grows one pixel upward. Tick
            // 20 is drawn at y 299 with height 13 and source y 9, keeping its bottom at 312 like
            // the rest; its x is 124 + 3 * 20.
            if (i < 16) {
                GameUtil.drawClippedImage(124 + i * 3, 304, 2, 8, i * 2, 14, gaugeTickImage, screenGraphics);
            } else {
                GameUtil.drawClippedImage(124 + i * 3, 304 - (i - 16 + 1), 2, 8 + (i - 16 + 1), i * 2,
                        14 - (i - 16 + 1), gaugeTickImage, screenGraphics);
            }
        }
        // Resets the clip to the whole screen so the full-image draws below are not limited by a
        // clip left from the cropped draws.
        screenGraphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        if (!RacingGameCanvas.attractMode) {
            if (!RacingGameCanvas.raceMode) {
                screenGraphics.drawImage(sideEdgeImages[0], 0, GameUtil.screenHeight, 36);
            }
            // Anchor 40 is BOTTOM|RIGHT, mirroring the left edge; the left edge is skipped in race
            // mode.
            screenGraphics.drawImage(sideEdgeImages[1], GameUtil.screenWidth, GameUtil.screenHeight, 40);
        }
        // Anchor 24 is TOP|RIGHT, placing the track strip 10 px above topY at the right border.
        screenGraphics.drawImage(sideMarkerImage, GameUtil.screenWidth, topY - 10, 24);
        if (!RacingGameCanvas.attractMode) {
            // Rows whose first column is not 9 are drawn first, so the rows marked 9, drawn in the
            // next loop with carImages, land on top. A marker's y runs from topY + baseOffset at
            // progress 0 up to topY at mapSpan. With baseOffset 100 and mapSpan 1000, progress 250
            // gives topY + 75; anything past mapSpan is pinned at topY.
            for (int i = 0; i < 4; i++) {
                if (RacingGameCanvas.carTable[i][0] != 9) {
                    if (RacingGameCanvas.carTable[i][1] <= RodScene.mapSpan) {
                        screenGraphics.drawImage(truckImages[i + 1], GameUtil.screenWidth - 10, topY + baseOffset
                                - baseOffset * RacingGameCanvas.carTable[i][1] / RodScene.mapSpan, 10);
                    } else {
                        screenGraphics.drawImage(truckImages[i + 1], GameUtil.screenWidth - 10, topY, 10);
                    }
                }
            }
            for (int i = 0; i < 4; i++) {
                if (RacingGameCanvas.carTable[i][0] == 9) {
                    if (RacingGameCanvas.carTable[i][1] <= RodScene.mapSpan) {
                        screenGraphics.drawImage(carImages[i + 1], GameUtil.screenWidth - 10, topY + baseOffset
                                - baseOffset * RacingGameCanvas.carTable[i][1] / RodScene.mapSpan, 10);
                    } else {
                        screenGraphics.drawImage(carImages[i + 1], GameUtil.screenWidth - 10, topY, 10);
                    }
                }
            }
        } else if ((PlayerState.lapCount - 1) * RodScene.mapLength + PlayerState.distance <= RodScene.mapLength) {
            // In attract mode only row 0's marker is drawn, scaled by mapLength rather than
            // mapSpan. It is pinned at topY once the lap-adjusted distance exceeds one map length.
            screenGraphics.drawImage(carImages[1], GameUtil.screenWidth - 10, topY + baseOffset - baseOffset
                    * RacingGameCanvas.carTable[0][1] / RodScene.mapLength, 10);
        } else {
            screenGraphics.drawImage(carImages[1], GameUtil.screenWidth - 10, topY, 10);
        }
        // Reads the tile 150 ahead of the player, so distance + 150 must stay inside mapTiles. The
        // absolute value is the curve level and the sign gives its side.
        byte byteValue = RodScene.mapTiles[PlayerState.distance + 150];
        int level = RacingGameCanvas.absoluteValue(byteValue);
        // A warning fires once per curve. A drop in level arms decreasingFlag and clears
        // lastLevel, rises then track the new level, and the first frame the level holds at a
        // nonzero value starts the blinks. For example, after a drop the levels 15, 15 first set
        // lastLevel to 15, and the repeated 15 then triggers with curveDirection ±1.
        if (level > lastLevel) {
            lastLevel = level;
        } else if (level < lastLevel) {
            decreasingFlag = 1;
            lastLevel = 0;
        } else if (level == lastLevel && decreasingFlag == 1 && level != 0) {
            decreasingFlag = 0;
            repeatsLeft = maxRepeats;
            if (byteValue > 0) {
                // Levels other than 15 and 28 leave curveDirection at its previous value.
                if (level == 15) {
                    curveDirection = 1;
                }
                if (level == 28) {
                    curveDirection = 2;
                }
            } else {
                if (level == 15) {
                    curveDirection = -1;
                }
                if (level == 28) {
                    curveDirection = -2;
                }
            }
        }
        // Every toggleInterval-th frame flips blinkState, and only the off switch uses up a
        // repeat, so maxRepeats 2 gives two visible six-frame flashes. While the pause menu is
        // open the state freezes, but a visible arrow keeps drawing.
        if (repeatsLeft > 0 && !RacingGameCanvas.raceFinished) {
            if (RacingGameCanvas.frameCounter % toggleInterval == 0 && !RacingGameCanvas.pauseMenuOpen) {
                if (blinkState == 0) {
                    blinkState = 1;
                } else {
                    blinkState = 0;
                    repeatsLeft--;
                }
            }
            if (blinkState == 1) {
                // Negative directions draw the stored images directly, and positive ones reuse the
                // same two images through drawRegionTo. Anchor 3 is HCENTER|VCENTER, centring the
                // arrow on (centerX, 150).
                switch (curveDirection) {
                    case -2:
                        screenGraphics.drawImage(steerEffectImages[1], GameUtil.centerX, 150, 3);
                        break;
                    case -1:
                        screenGraphics.drawImage(steerEffectImages[0], GameUtil.centerX, 150, 3);
                        break;
                    case 1:
                        RacingGameCanvas.drawRegionTo(steerEffectImages[0], 58, 53, 2, GameUtil.centerX, 150, 3);
                        break;
                    case 2:
                        RacingGameCanvas.drawRegionTo(steerEffectImages[1], 57, 57, 2, GameUtil.centerX, 150, 3);
                }
            }
        }
        // fadeTimer only counts down on frames without a drift.
        if (PlayerState.drifting) {
            updateDrift();
        } else if (fadeTimer > 0) {
            fadeTimer--;
        }
    }

    /**
     * Ends a drift. tiltStep collapses to ±1 and keeps its sign, with 0 becoming -1. tiltAngle is
     * that step in 8-bit fixed point (±256). driftPoints >> 3 is added to driftScore, e.g. 40
     * points add 5.
     */
    public static void finishDrift() {
        PlayerState.drifting = false;
        if (PlayerState.tiltStep > 0) {
            PlayerState.tiltStep = 1;
        } else {
            PlayerState.tiltStep = -1;
        }
        PlayerState.tiltAngle = PlayerState.tiltStep << 8;
        // The reward effect, type 3 placed 20 px above the car, is only spawned when something was
        // scored.
        if (driftPoints > 0) {
            Effects.spawnEffect(GameUtil.centerX, carBaseY - 20, 3);
        }
        PlayerState.driftScore += driftPoints >> 3;
        RacingGameCanvas.key5 = 0;
        RacingGameCanvas.fireKey = 0;
    }

    /**
     * speedQuarters holds four times the speed, so 400 quarters show as speed 100. Here it climbs
     * by acceleration while below top speed and loses one per frame while above topSpeed << 1.
     */
    public static void updateDrift() {
        if (PlayerState.speed < PlayerState.topSpeed) {
            PlayerState.speedQuarters += PlayerState.acceleration;
        }
        if (PlayerState.speedQuarters > PlayerState.topSpeed << 1) {
            PlayerState.speedQuarters--;
        }
        PlayerState.speed = PlayerState.speedQuarters >> 2;
        frameCount++;
        // During the first 20 frames the car is only shown, skipping frames 5, 10 and 15 to make
        // it flicker; no sway or scoring happens yet.
        if (frameCount < 20) {
            if (frameCount % 5 != 0) {
                screenGraphics.drawImage(playerCarImage, GameUtil.centerX, carBaseY, 10);
                RacingGameCanvas.drawRegionTo(playerCarImage, 69, 16, 2, GameUtil.centerX, carBaseY, 6);
                screenGraphics.drawImage(playerWheelImage, GameUtil.centerX + swayOffset, carBaseY, 3);
            }
        } else {
            // The wheel drifts by swayStep each frame. On every eighth frame while it is within 15
            // px of centre, the step reverses to a random magnitude from randomInt with bounds 4
            // and 6, pushing it back out.
            swayOffset += swayStep;
            if (RacingGameCanvas.absoluteValue(swayOffset) < 15 && frameCount % 8 == 0) {
                if (swayStep > 0) {
                    swayStep = GameUtil.randomInt(-6, -4);
                } else {
                    swayStep = GameUtil.randomInt(4, 6);
                }
            }
            // Passing 55 px fails the drift: points are dropped and fadeTimer starts at 20. After
            // finishDrift normalises tiltStep to ±1, it is flipped to the opposite ±3, giving a
            // tiltAngle of ∓768.
            if (RacingGameCanvas.absoluteValue(swayOffset) > 55) {
                driftPoints = 0;
                fadeTimer = 20;
                finishDrift();
                if (PlayerState.tiltStep > 0) {
                    PlayerState.tiltStep = -3;
                } else {
                    PlayerState.tiltStep = 3;
                }
                PlayerState.tiltAngle = PlayerState.tiltStep << 8;
            } else {
                // Subtraction binds tighter than the shift, so this adds (55 - |swayOffset|) >> 5.
                // That is one point per frame while the offset is 23 px or less (55 - 23 = 32),
                // and none from 24 to 55.
                driftPoints += 55 - RacingGameCanvas.absoluteValue(swayOffset) >> 5;
            }
            // Left and right push the wheel 8 px against the sway; down cancels the drift with no
            // points.
            if (RacingGameCanvas.leftKey > 0) {
                swayOffset -= 8;
            } else if (RacingGameCanvas.rightKey > 0) {
                swayOffset += 8;
            } else if (RacingGameCanvas.downKey > 0) {
                RacingGameCanvas.fireKey = 0;
                driftPoints = 0;
                finishDrift();
            }
            screenGraphics.drawImage(playerCarImage, GameUtil.centerX, carBaseY, 10);
            RacingGameCanvas.drawRegionTo(playerCarImage, 69, 16, 2, GameUtil.centerX, carBaseY, 6);
            screenGraphics.drawImage(playerWheelImage, GameUtil.centerX + swayOffset, carBaseY, 3);
            // Flag 2 centres the running point total horizontally, 20 px above the car.
            Hud.drawImageDigits(driftPoints, GameUtil.centerX, carBaseY - 20, 2);
        }
        PlayerState.updateBoost();
        // Every fourth frame, a full tilt of ±4 spawns two effects at mirrored offsets beside the
        // hero.
        if (RacingGameCanvas.frameCounter % 4 == 0) {
            switch (PlayerState.tiltStep) {
                case -4:
                    Effects.spawnEffect(PlayerState.heroX + 5, PlayerState.heroY + 11, 0);
                    Effects.spawnEffect(PlayerState.heroX + 28, PlayerState.heroY + 9, 0);
                    break;
                case 4:
                    Effects.spawnEffect(PlayerState.heroX - 5, PlayerState.heroY + 11, 0);
                    Effects.spawnEffect(PlayerState.heroX - 28, PlayerState.heroY + 9, 0);
            }
        }
        if (PlayerState.speed < PlayerState.topSpeed) {
            PlayerState.speedQuarters += PlayerState.acceleration;
        }
        // distanceFraction counts in 1/64 tiles, so at speed 128 the player advances two tiles per
        // frame.
        PlayerState.distanceFraction += PlayerState.speed;
        PlayerState.distance = PlayerState.distanceFraction >> 6;
        // A zero tile ends the drift with a reward. recoverTimer gets (frameCount - 30) >> 1, e.g.
        // 90 frames give 30. A 20-frame boost starts unless one is running, and the notice clears
        // the flag it checks, so it is not shown again while that flag stays false. Nonzero tiles
        // set a full tilt whose sign follows the tile.
        if (RodScene.tileValue == 0) {
            PlayerState.recoverTimer = frameCount - 30 >> 1;
            if (!PlayerState.boosting) {
                PlayerState.boostTimer = 20;
                PlayerState.startBoost();
            }
            if ((GameUtil.randomInt(1, 2) != 1 || RacingGameCanvas.attractMode) && RacingGameCanvas.unusedFlag) {
                RacingGameCanvas.unusedFlag = false;
                RacingGameCanvas.showRaceNotice("精彩的漂移！", 35);
            }
            finishDrift();
        } else if (RodScene.tileValue > 0) {
            PlayerState.tiltStep = 4;
        } else if (RodScene.tileValue < 0) {
            PlayerState.tiltStep = -4;
        }
    }

    /**
     * Splits the value into decimal digits, least significant first, with 0 giving a single digit;
     * the value must be non-negative. Flag 0 draws left to right from x, flag 1 draws right to
     * left ending at x, and other flags draw nothing. Cells are 6x9 px cut from uiImages[10] at
     * source x digit * 6 on a 7 px pitch. The return is the width: 305 draws 3, 0, 5 and returns
     * 21.
     */
    public static final int drawUiDigits(int i, int x, int y, int flag) {
        digitCount = 0;
        for (; i != 0; i /= 10) {
            digitBuffer[digitCount] = i % 10;
            digitCount++;
        }
        if (digitCount == 0) {
            digitCount = 1;
            digitBuffer[0] = 0;
        }
        for (int index = 0; index < digitCount; index++) {
            switch (flag) {
                case 0:
                    GameUtil.drawClippedImage(x + index * 7, y, 6, 9, digitBuffer[digitCount - index - 1] * 6,
                            0, RacingGameCanvas.uiImages[10], screenGraphics);
                    break;
                case 1:
                    GameUtil.drawClippedImage(x - index * 7, y, 6, 9, digitBuffer[index] * 6, 0,
                            RacingGameCanvas.uiImages[10], screenGraphics);
            }
        }
        return digitCount * 7;
    }

    /**
     * Uses the same split as drawUiDigits, but with 7x10 cells from digitSpriteImage on a 6 px
     * pitch, so neighbours overlap by one pixel. Flag 2 first moves x left by half the total width
     * to centre the number, e.g. three digits shift by 9.
     */
    public static final int drawSpriteDigits(int value, int x, int y, int flag) {
        digitCount = 0;
        for (; value != 0; value /= 10) {
            digitBuffer[digitCount] = value % 10;
            digitCount++;
        }
        if (digitCount == 0) {
            digitCount = 1;
            digitBuffer[0] = 0;
        }
        if (flag == 2) {
            x -= digitCount * 6 >> 1;
        }
        for (int index = 0; index < digitCount; index++) {
            switch (flag) {
                case 0:
                    GameUtil.drawClippedImage(x + index * 6, y, 7, 10, 7 * digitBuffer[digitCount - index - 1],
                            0, digitSpriteImage, screenGraphics);
                    break;
                case 1:
                    GameUtil.drawClippedImage(x - index * 6, y, 7, 10, 7 * digitBuffer[index], 0,
                            digitSpriteImage, screenGraphics);
                    break;
                case 2:
                    GameUtil.drawClippedImage(x + index * 6, y, 7, 10, 7 * digitBuffer[digitCount - index - 1],
                            0, digitSpriteImage, screenGraphics);
            }
        }
        return digitCount * 6;
    }

    /**
     * Draws whole frames from digitImagesSetC on a 6 px pitch. Left-aligned and centred output use
     * anchor 6 (VCENTER|LEFT), and right-aligned output uses anchor 10 (VCENTER|RIGHT).
     */
    public static final int drawImageDigits(int i, int x, int y, int flag) {
        digitCount = 0;
        for (; i != 0; i /= 10) {
            digitBuffer[digitCount] = i % 10;
            digitCount++;
        }
        if (digitCount == 0) {
            digitCount = 1;
            digitBuffer[0] = 0;
        }
        if (flag == 2) {
            x -= digitCount * 6 >> 1;
        }
        for (int index = 0; index < digitCount; index++) {
            switch (flag) {
                case 0:
                    screenGraphics.drawImage(digitImagesSetC[digitBuffer[digitCount - index - 1]], x + index * 6,
                            y, 6);
                    break;
                case 1:
                    screenGraphics.drawImage(digitImagesSetC[digitBuffer[index]], x - index * 6, y, 10);
                    break;
                case 2:
                    screenGraphics.drawImage(digitImagesSetC[digitBuffer[digitCount - index - 1]], x + index * 6,
                            y, 6);
            }
        }
        return digitCount * 6;
    }

    /**
     * The large variant has a 12 px pitch, the same three alignment flags and no return value;
     * bigDigitImages is indexed directly by digit value.
     */
    public static final void drawBigDigits(int i, int x, int y, int flag) {
        digitCount = 0;
        for (; i != 0; i /= 10) {
            digitBuffer[digitCount] = i % 10;
            digitCount++;
        }
        if (digitCount == 0) {
            digitCount = 1;
            digitBuffer[0] = 0;
        }
        if (flag == 2) {
            x -= digitCount * 12 >> 1;
        }
        for (int index = 0; index < digitCount; index++) {
            switch (flag) {
                case 0:
                    screenGraphics.drawImage(bigDigitImages[digitBuffer[digitCount - index - 1]], x + index * 12,
                            y, 6);
                    break;
                case 1:
                    screenGraphics.drawImage(bigDigitImages[digitBuffer[index]], x - index * 12, y, 10);
                    break;
                case 2:
                    screenGraphics.drawImage(bigDigitImages[digitBuffer[digitCount - index - 1]], x + index * 12,
                            y, 6);
            }
        }
    }

    /**
     * Folds the absolute angle in degrees into 0 to 90, reads the table and returns the sine times
     * 256. sin(150) reads entry 30 and gives 127. For negative angles the sign is applied after
     * folding, so sin(-30) is -127.
     */
    public static final int sin(int i) {
        int sign = i < 0 ? -1 : 1;
        int abs = Math.abs(i % 360);
        if (abs <= 90) {
            return sineTable[abs] * sign;
        }
        if (abs <= 180) {
            return sineTable[180 - abs] * sign;
        }
        if (abs <= 270) {
            return -sineTable[abs - 180] * sign;
        }
        return -sineTable[360 - abs] * sign;
    }

    /**
     * Shifts the angle by 90 degrees, so cos(0) returns 256 and cos(90) returns sin(180), which is
     * 0.
     */
    public static final int cos(int i) {
        return sin(i + 90);
    }
}
