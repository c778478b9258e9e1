/*
 * Runs a whole racing game for a MIDP phone on one background thread. run() loops on the state
 * number in currentBattle and calls one blocking screen method per state, and each screen hands
 * control on by writing the next state before it returns. Screens read the static key flags that
 * keyPressed and keyReleased set, draw into the off-screen image through backBuffer, and call
 * presentFrame to repaint and hold each frame to at least 60 ms. A race is a second state machine
 * in runGameLoop, driven by phase: load, set up, count down, race, show results, clean up. Images
 * and game tables live in static fields of Hud, PlayerState, ItemTable, UpgradeLevel,
 * SeasonProgress and ShopItem, which these methods load, read and null out as screens change.
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game canvas that owns the UI flow, gameplay loop, and most rendering
 * helpers for the racing game.
 */
public final class RacingGameCanvas extends FullCanvas
implements Runnable {

    /**
     * Thread that executes run(). startThread builds a new one only while this is null, and quit
     * sets it back to null.
     */
    public static Thread gameRunning;
    /**
     * Time stamp taken at the end of each presentFrame; the next call measures the frame's work
     * from it.
     */
    private long startTime;
    /**
     * Milliseconds spent since the last presentFrame, used only to work out how long that call
     * sleeps.
     */
    private long timeElapsed;
    /**
     * Graphics of backImage. Every screen draws here and never straight to the display, and the
     * constructor gives this same object to PlayerState, RodScene, Hud, LoadingCanvas and
     * Animation, so all of them paint into one shared buffer.
     */
    public static Graphics backBuffer;
    /**
     * Off-screen image the size of the screen. paint copies it to the display, shifted by a random
     * offset while a shake is running.
     */
    public static Image backImage;

	//输入状态
    static public int upKey=0;
    /**
     * Each key flag such as this one is 1 while its key is down and 0 otherwise. keyPressed and
     * keyReleased set them from input events, and the screen loops on the game thread set a flag
     * back to 0 as soon as they act on it, so one press triggers one action even if the key stays
     * down.
     */
    static public int downKey=0;
    static public int leftKey=0;
    static public int rightKey=0;
    static public int fireKey=0;
    static public int rightSoftKey=0;
    static public int leftSoftKey=0;
    static public int starKey=0;
    static public int hashKey=0;
    static public int key0=0;
    static public int key1=0;
    static public int key2=0;
    static public int key3=0;
    static public int key4=0;
    static public int key5=0;
    static public int key6=0;
    static public int key7=0;
    static public int key8=0;
    static public int key9=0;

    /**
     * Set to 1 by any key press and to 0 by any key release, whichever key it is. The message
     * boxes also set it to 1 themselves when their tick count runs out, which is what ends their
     * wait loops.
     */
    static public int anyKeyHeld=0;

    /**
     * Counts race frames; runRaceLoop wraps it to 0 after 9999 and the result tally wraps it after
     * 99999.
     */
    public static int frameCounter=0;
    /**
     * run() keeps dispatching states while this is true. Choosing exit on the title menu or
     * leaving the purchase screen sets it false, which ends the thread and quits the MIDlet.
     */
    public boolean running=true;

    /**
     * Screens redraw their static parts only while this is set and clear it right after drawing,
     * so a key handler sets it to ask for one full repaint on the next pass.
     */
    public static boolean needRedraw=true;
    /**
     * Six opponent slots. Slots 0 to 2 race and are ranked by sortRacers; setupRace places 3 and 4
     * further down the track with active set false. cleanupRace nulls slots 0 to 4, so initRace
     * builds fresh objects each race.
     */
    public static Enemy[] racers=new Enemy[6];
    /**
     * Three Rival objects, created anew in initRace and nulled in cleanupRace.
     */
    public static Rival[] rivals=new Rival[3];

    public static int[][] spareTable=new int[4][2];

    /**
     * State that run() dispatches on: 0 title menu, 1 mode menu, 2 load record, 3 quick-race car
     * pick, 6 region map, 7 track list, 8 garage, 9 companion pick, 10 tuning, 11 race, 13 prepare
     * the mode menu. It starts at 5, which passes through idleStep to the title menu.
     */
    static public int currentBattle=5;
    /**
     * Tells the garage where it was entered from: showTuningMenu leaves 10 here so the garage
     * keeps the car being tuned in selectedCar, and the garage sets 6 when it closes.
     */
    static public int currentMenu=5;

	/**
	 * Menu artwork animation, built once in showMainMenu while menuBackground is still null.
	 */
	public Animation basicUi;
    /**
     * Dialog-box animation; each dialog picks its layout with currentAction and its highlighted
     * button with currentFrame.
     */
    public Animation menuBox;
    /**
     * In-race overlay animation, created in initRace and released in cleanupRace; its actions hold
     * the countdown, results and pause menu.
     */
    public Animation runUi;

    /**
     * Companion sprite position on the menu screens. It is drawn with anchor 33, which is
     * Graphics.BOTTOM | Graphics.HCENTER, so the point is the bottom centre of the picture.
     */
    public int spriteX = (GameUtil.screenWidth+65);
    public int spriteY = 295;
    /**
     * Where moveSpriteTowardTarget slides spriteX to; each screen sets it before its slide-in
     * loop.
     */
    public int targetSpriteX = 0;
    /**
     * Car picture position on the menu screens; drawCar draws the image 60 px left and 30 px above
     * this point.
     */
    public int carX = (GameUtil.screenWidth+55);
    public int carY = 240;
    /**
     * Where moveCarTowardTarget slides carX to; setting it off screen, such as -100 or 350, slides
     * the car away.
     */
    public int targetCarX = 0;
    /**
     * Highlighted row of the mode menu, 0 to 2, kept between visits so the menu reopens on the
     * last choice.
     */
    public int menuIndex = 0;
    /**
     * Prefix for every image path, which is built as resourcePath plus a file name. At each load
     * in this class it holds the empty string, so the files resolve from the resource root.
     */
    public String resourcePath = "";

    /**
     * The single music player. Every place that starts new music first stops and releases the old
     * player and sets this to null, so only one player is held at a time.
     */
    public static MusicPlayer bgmPlayer;
    /**
     * Explosion animation for the race, loaded in initRace and dropped in cleanupRace.
     */
    public static AnimatedSprite explosionEffect;

    /**
     * Makes the music question in showSoundPrompt appear only once for the lifetime of this
     * canvas.
     */
    public boolean hasPlayedSound = false;
    /**
     * True for a quick race started from the car pick, false for career play. When true, drawCar
     * shows no locks, records are neither updated nor saved, the stage-0 opponents get larger
     * offsets, and cleanup returns to the title menu.
     */
    public static boolean inRace = false;

    /**
     * Main-menu entry 0 to 5 that is in the highlighted slot; left and right wrap it around.
     */
    public int menuSelection;
    /**
     * Slide-in offset of the main-menu icons, growing by 5 each frame from 0 up to a cap of 34.
     */
    public int menuCursor;
    /**
     * Frame index for the highlighted main-menu icon: 1 while the icons slide, 0 once menuCursor
     * has settled at 34.
     */
    public int frameToggle = 1;
    /**
     * Main-menu icons, six entries with two frames each, loaded in showMainMenu and freed again in
     * prepareMainMenu.
     */
    private Image[][] menuIcons;
    private static Image menuBackground;
    /**
     * Offset of the two volume arrows on the settings screen; it counts 0 to 8 and wraps, so the
     * arrows drift apart and jump back.
     */
    private int index2;

    /**
     * Settings row in focus: 0 for sound on, 1 for sound off. It is static, so the settings screen
     * opens on the current music state.
     */
    public static int option;
    /**
     * Volume step 0 to 3, shown as four bars; left and right clamp it rather than wrap.
     */
    public static int voice;

	/**
	 * Purchase screen used only inside runLoadingTask, then set back to null.
	 */
	public PurchaseCanvas purchaseCanvas;
    public GameAssets asset = new GameAssets();
	/**
	 * Canvas put on the display while assets load; showLoadingScreen and hideLoadingScreen swap
	 * between it and the game canvas.
	 */
	public static LoadingCanvas loadCanvas=new LoadingCanvas();
	/**
	 * Lines of the random loading tip, wrapped to the screen width less two glyph widths.
	 */
	public static String[] tip_st_array;
    /**
     * Shared line buffer for help pages, message boxes and race notices. Each of those calls
     * replaces it, and drawRaceHud reads it together with messageLineCount.
     */
    public static String[] wrappedLines;
	public String pageStr_Show="";

	/**
	 * Car index 0 to 5 shown on the garage and tuning screens. drawCar, drawCarPrice, sumStat,
	 * getCarSellValue and the part dialogs all read it, so it must be set before any of them runs.
	 */
	public int selectedCar = 0;
	public String statNames[]={"极限速度", "加速性能", "转向性能", "氮气容量"};
    /**
     * Sway offset 0 to 4 of the garage's left and right arrows, advanced once per frame.
     */
    public int arrowStep;
    public static boolean isOpen=false;
    public static Image[] uiImages;
    /**
     * Blinking menu pointer, created in prepareMainMenu and dropped in initRace.
     */
    public AnimatedSprite arrowSprite;
    public static Image gzhuImage;
    public static Image carNameImage;
    /**
     * Region 0 to 2 chosen on the world map; the track list multiplies it by 3 to find stage
     * numbers.
     */
    public static int regionIndex = 0;
    /**
     * Row on the track list. Regions 0 and 1 have three rows and region 2 has two, so the stage
     * index regionIndex * 3 + trackIndex runs from 0 to 7.
     */
    public static int trackIndex = 0;
    /**
     * Part category 0 to 6 on the tuning screen; sumStat swaps in the highlighted part for this
     * category.
     */
    public int partType=0;
    /**
     * Highlighted slot 0 to 3 within partType; it starts on the slot that is equipped.
     */
    public int posNum=0;
	/**
	 * Tab arrow image, loaded the first time drawPartTabs runs.
	 */
	public Image arrowImg;

    public final int sprite_track=0;
    public final int sprite_car=1;
    public final int car_guide=2;
    public final int car_boom=3;
    public final int car_damage=4;
    public final int car_repair=5;

    /**
     * Countdown pictures playgo_0 to playgo_4, loaded in initRace; runCountdown chooses among them
     * by countdownFrame / 5.
     */
    public static Image[] countdownImages;
    /**
     * runGameLoop keeps going while this is true; cleanupRace clears it, and showRaceOptions sets
     * it again before a race.
     */
    public static boolean isPlay=true;
    /**
     * Ends runRaceLoop when true; setupRace clears it, and the pause menu sets it to restart or
     * quit.
     */
    public static boolean raceFinished=false;
    /**
     * When true, initRace loads theme 8 instead of the stage theme and leaves the opponent car
     * types alone, and no times, places or save are written. prepareMainMenu resets it to false.
     */
    public static boolean hacker=false;
    /**
     * Step of the race state machine in runGameLoop: 0 load, 1 set up, 2 count down, 3 race, 4 and
     * 5 results, 6 clean up. The pause menu writes 1 or 6 to restart or quit.
     */
    public static int phase=0;
	public static boolean isLoaded=false;

    /**
     * Countdown step. Every five steps show one picture, and it holds at 19 during the final
     * bounce.
     */
    public int countdownFrame;
    /**
     * Horizontal slide of the countdown picture: it grows by 15 each frame and then holds at 140.
     */
    public int countdownOffset;
    /**
     * Vertical jiggle of the last countdown pictures, moving by 5 in alternating directions.
     */
    public int finishBounce;
    /**
     * Frames spent bouncing after step 19; after 21 of them the countdown ends.
     */
    public int finishFrames;
    /**
     * Direction of the next finishBounce step; it flips each frame to make the jiggle.
     */
    public boolean bounceDown;

    /**
     * Number of entries in messageQueue that queueMessage and flushMessages scan.
     */
    public int messageSlots = 5;
    /**
     * Pending messages shown later by flushMessages; an empty string marks a free slot.
     */
    public String[] messageQueue = {"", "", "", "", ""};
    /**
     * True while the in-race pause menu or the countdown runs; this class only sets it and clears
     * it.
     */
    public static boolean pauseMenuOpen = false;
    public static boolean attractMode = false;
    public static boolean raceMode = false;
    public static boolean unusedFlag = false;
    public static boolean pauseRequested = false;
    /**
     * Set to last place, 4, by setupRace; nothing else in this class reads it.
     */
    public int finalPlace = 4;
    /**
     * Nitro capacity at the start of the race, copied from PlayerState.nitroCapacity in setupRace.
     */
    public int startingNitro = 0;

    public static int messageStart = 0;
    public static int messageActive = 0;
    /**
     * Half of the notice's line count, rounded up when the count is odd and above 2; set by
     * showRaceNotice.
     */
    public static int messageScrollMax = 0;
    /**
     * Frames left for the current race notice; drawRaceHud lowers it by one each call and hides
     * the notice when it reaches 0.
     */
    public static int messageTimer = 0;
    /**
     * Number of lines in wrappedLines that drawRaceHud draws for the notice.
     */
    public static int messageLineCount = 0;
    /**
     * drawRaceHud draws the notice box only while this is true; the result screen clears it.
     */
    public static boolean messageVisible = false;

    /**
     * Rows of {id, covered distance} for the three opponents and the player, where id 9 is the
     * player. sortRacers rebuilds and sorts it every race frame, and setupRace seeds it with the
     * starting grid.
     */
    public static int[][] carTable=new int[4][2];
    /**
     * Screen shake style read by paint: 0 none, 1 vertical plus or minus 10 px, 2 horizontal plus
     * or minus 10 px, 3 horizontal plus or minus 4 px, 4 horizontal plus or minus 2 px.
     */
    public static int shakeType = 0;
    /**
     * Repaints left in the current shake; paint lowers it and resets shakeType to 0 when it
     * reaches 0.
     */
    public static int shakeFrames = 0;
    /**
     * One DirectGraphics manipulation value for each direction code 0 to 7 that drawTransformed
     * accepts; it passes the entry for its code to the draw call.
     */
    public static int[] transformFlags = {0, 16384, 8192, 180, 8462, 270, 90, 8282};

    /**
     * Initializes the canvas and starts the game thread.
     */
    public RacingGameCanvas() {
        //开启全屏
        setFullScreenMode(true);
        // The back buffer must exist before any helper class gets its Graphics, so it is created
        // first.
        backImage = Image.createImage(GameUtil.screenWidth, GameUtil.screenHeight);
        backBuffer = backImage.getGraphics();
        // Static draw hooks of the other classes are pointed at this buffer here, so they must be
        // set before the thread starts and any of them draws.
        PlayerState.canvasGraphics=backBuffer;
        RodScene.graphics = backBuffer;
        Hud.screenGraphics=backBuffer;
        LoadingCanvas.loadingGraphics=backBuffer;
        backBuffer.setFont(GameUtil.smallFont);
        // Animations need the Graphics set before Hud.loadImages and before any menu builds an
        // Animation.
        Animation.setGraphics(backBuffer);
        Hud.loadImages();

        // Game tables are reset before the thread starts, because the first states read them. The
        // same five calls appear again wherever a new game begins.
        PlayerState.reset();
        UpgradeLevel.initLevels();
        ItemTable.initTable();
        ShopItem.initItems();
        SeasonProgress.init();
        //开启游戏循环
        startThread();
    }

    /**
     * Drops the thread reference and requests garbage collection.
     */
    public final void quit() {
        // Only the reference is dropped; the running thread is not stopped here, it ends when
        // run() leaves its loop.
        gameRunning = null;
        System.gc();
    }

    /**
     * Clears the soft key state when the canvas is hidden.
     */
    public void hideNotify() {
        // Only the leftSoftKey flag is cleared; every other key flag keeps its value while the
        // canvas is hidden.
        leftSoftKey = 0;
    }

    /**
     * Hook for resume events (not used).
     */
    public void showNotify() {}

    /**
     * Starts the background game thread.
     */
    public void startThread() {
        // A Thread object can be started only once, so a second call with this field still set
        // would try to start the same thread again.
        if (gameRunning == null) {
        	gameRunning = new Thread(this);
        }
        gameRunning.start();
    }

    /**
     * Main loop that routes to the current state handler.
     */
    public final void run() {
        // Any exception from a screen ends the loop, prints its trace, and falls through to quit
        // the MIDlet.
        try {
            while (running) {
                // Each case blocks inside its screen method until that screen writes the next
                // state into currentBattle.
                switch (currentBattle) {
                    case 0:
                    	//主菜单
                        showMainMenu();
                        break;

                    case 1:
                    	//功能选择
                        showModeSelect();
                        break;

                    // Career start: a tip is chosen, the save is read behind the loading screen,
                    // and the game goes on to state 13.
                    case 2:
                    	//加载
                    	loadTips();
                    	showLoadingScreen(0);
                    	SaveStore.loadRecord();
                        hideLoadingScreen();
                        currentBattle = 13;
                        break;

                    case 3:
                    	//快速比赛选车
                    	inRace = true;
                        showCarSelection();
                        break;

                    // Start state: it passes once through idleStep and then opens the title menu.
                    case 5:
                        idleStep();
                        currentBattle = 0;
                        break;

                    case 6:
                    	//地区选择
                        showRouteChoice();
                        break;

                    case 7:
                    	//赛道选择
                        showRaceOptions();
                        break;

                    case 8:
                    	//车库界面
                        showGarage();
                        break;

                    case 9:
                    	//美女选择界面
                        showTrackSelect();
                        break;

                    case 10:
                    	//改装界面
                        showTuningMenu();
                        break;

                    case 11:
                    	//比赛
                        runGameLoop();
                        break;

                    case 13:
                    	//进入游戏前的准备
                    	prepareMainMenu();
                    	break;

                    default:
                        break;
                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        // Reached when running turns false or a screen throws; either way the MIDlet shuts down.
        MainMIDlet.instance.quit();
    }

    /**
     * Has no visible effect; state 5 runs it only on the way to the title menu.
     */
    public final void idleStep() {
        int n;
        n = 0;
    }

    /**
     * Asks once whether music should be turned on.
     */
    public final void showSoundPrompt() {
		// The question is asked once per canvas; later visits to the title menu keep the earlier
		// answer.
		if (hasPlayedSound) {
			return;
		}
		hasPlayedSound = true;
		boolean b = false;
		resourcePath = "";
		needRedraw = true;
		// Redraws the question every frame until one of the two soft-key flags is seen; no other
		// key ends it.
		while (!b) {
			backBuffer.setColor(0);
			backBuffer.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
			backBuffer.setColor(16777215);
			backBuffer.drawString("是否开启音乐？", 118, 158, Graphics.BASELINE | Graphics.HCENTER);
			backBuffer.drawString("是", 0, GameUtil.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			backBuffer.drawString("否", GameUtil.screenWidth, GameUtil.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			if (leftSoftKey > 0) {
				b = true;
				leftSoftKey = 0;
				//关闭音乐
				MusicPlayer.musicEnabled = false;
			}
			if (rightSoftKey > 0) {
				b = true;
				rightSoftKey = 0;
				//开启音乐
				MusicPlayer.musicEnabled = true;
			}
			// presentFrame both shows the prompt and paces this busy loop at about 60 ms per pass.
			presentFrame();
		}
    }

    /**
     * Draws a filled triangle as h / 2 + 1 vertical lines starting at column x. dir 0 points
     * right: with h 10, column 0 spans y to y + 10 and column 5 is the single point y + 5. dir 1
     * points left: column i spans y - i to y + i, so the tip is at (x, y). Any other dir draws
     * nothing.
     */
    private void drawArrow(Graphics g, int x, int y, int h, int dir) {
        switch (dir) {
            case 0:
                // Column i runs from y + i to y + h - i, so the column shrinks by 2 px per step
                // and ends in a point at the middle.
                for (int i = 0; i < h / 2 + 1; i++) {
                	g.drawLine(x + i, y + i, x + i, y + h  - i * 2 + i);
                }
                break;

            case 1:
                // Column i runs from y - i to y + i, growing by 2 px per step away from the tip.
                for (int i = 0; i < h / 2 + 1; i++) {
                	g.drawLine(x + i, y - i, x + i, y + i);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shows the settings screen where sound toggle is chosen.
     */
    public void showSettings() {
        // The focus starts on the row that matches the current music state, so confirming at once
        // changes nothing.
        boolean finished = false;
        if (MusicPlayer.musicEnabled) {
            option = 0;
        } else {
            option = 1;
        }
        while (!finished) {
            // The whole screen is redrawn every frame, because the arrows move by index2.
            GameUtil.fillBackground(backBuffer, 6901568);
            backBuffer.setColor(16777215);
            backBuffer.setFont(GameUtil.boldFont);
            backBuffer.drawString("游戏设置", GameUtil.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
            backBuffer.setFont(GameUtil.smallFont);
            backBuffer.drawString("确定", 0, GameUtil.screenHeight, Graphics.BASELINE | Graphics.LEFT);
            backBuffer.drawString("返回", GameUtil.screenWidth, GameUtil.screenHeight, Graphics.BASELINE | Graphics.RIGHT);
            backBuffer.drawString("声音开启", GameUtil.centerX, 80, Graphics.TOP | Graphics.HCENTER);
            backBuffer.drawString("声音关闭", GameUtil.centerX, 180, Graphics.TOP | Graphics.HCENTER);
            // The arrow's y is 80 + paddedGlyphWidth / 2 - 5, plus 100 per row, which puts it
            // beside the text at y 80 for option 0 or y 180 for option 1.
            drawArrow(backBuffer, 60, (80 + GameUtil.paddedGlyphWidth / 2) - 5 + option * 100, 10, 0);
            // The volume bars are shown only while sound-on is in focus.
            if (option == 0) {
                //音量条
                int i;
                // Four bars, 10 px apart, each 5 px taller and starting 5 px higher than the last.
                // Bar i is green when i is at most voice, so voice 0 lights one bar and voice 3
                // lights all four.
                for (i = 0; i < 4; i++) {
                    if (i <= voice) {
                        backBuffer.setColor(65280);
                    } else {
                        backBuffer.setColor(0);
                    }
                    backBuffer.fillRect(GameUtil.screenWidth / 2 + -20 + i * 10, 140 - i * 5, 5, 10 + i * 5);
                }
                backBuffer.setColor(16777215);
                // The right arrow moves right and the left arrow moves left by index2, and index2
                // wraps after 8, so both arrows pulse outward.
                drawArrow(backBuffer, GameUtil.screenWidth - 40 + index2, 140, 10, 0);
                drawArrow(backBuffer, 40 - index2, 145, 10, 1);
                index2++;
                if (index2 > 8) {
                    index2 = 0;
                }
            }
            presentFrame();
            // Up and down wrap between the two rows.
            if (upKey > 0) {
                upKey = 0;
                option--;
                if (option < 0) {
                    option = 1;
                }
            }
            if (downKey > 0) {
                downKey = 0;
                option++;
                if (option > 1) {
                    option = 0;
                }
            }
            // Left and right change the volume step, clamped to 0 through 3.
            if (leftKey > 0) {
                leftKey = 0;
                voice--;
                if (voice < 0) {
                    voice = 0;
                }
            }
            if (rightKey > 0) {
                rightKey = 0;
                voice++;
                if (voice > 3) {
                    voice = 3;
                }
            }
            // Confirming applies the row in focus and starts or stops bgmPlayer. The title menu
            // and the race both create that player before this screen can open.
            if (rightSoftKey > 0 || fireKey > 0) {
                rightSoftKey = 0;
                fireKey = 0;
                if (option == 0) {
                	//开启音乐
                    MusicPlayer.musicEnabled = true;
                    bgmPlayer.play();
                } else {
                	//关闭音乐
                    MusicPlayer.musicEnabled = false;
                    bgmPlayer.stop();
                }
                finished = true;
            }
            // The leftSoftKey flag leaves without touching the music state; option keeps its new
            // value.
            if (leftSoftKey > 0) {
                leftSoftKey = 0;
                finished = true;
            }
        }
    }

    /**
     * A stored record means no purchase is needed, so the method returns at once. Otherwise it
     * shows a PurchaseCanvas and polls it every 200 ms until its state leaves STATE_NONE.
     * STATE_EXIT ends the game; any other result loads the assets.
     */
    public final void runLoadingTask() {
        if (RecordStorage.loadRecord() != null) {
            return;
        }
        purchaseCanvas = new PurchaseCanvas(backBuffer, this, 2);
        // Polling blocks the game thread, and the purchase screen is expected to change its own
        // state from outside this loop.
        while (purchaseCanvas.state == PurchaseCanvas.STATE_NONE) {
            sleepMillis(200L);
        }
        if (purchaseCanvas.state == PurchaseCanvas.STATE_EXIT) {
            System.out.println("shibai");
            running = false;
        } else {
            asset.load();
            System.out.println("chenggong");
        }
        purchaseCanvas = null;
        PurchaseCanvas.backgroundImage = null;
        // The purchase screen may have left a narrower clip on the shared buffer, so the
        // full-screen clip is restored.
        backBuffer.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
    }

    /**
     * Displays the title menu and handles entering the game or exiting.
     */
    public final void showMainMenu() {
        boolean exit;

        // The loading screen covers the image loads below and is removed by hideLoadingScreen
        // before the menu loop.
        showLoadingScreen(0);
        // Any music from a race or an earlier screen is released before the title music is
        // created.
        if (bgmPlayer != null) {
            bgmPlayer.stop();
            bgmPlayer.release();
            bgmPlayer = null;
        }
        resourcePath = "/RAC_UI_";
        resourcePath = "";
        // Menu assets are loaded only while menuBackground is null; prepareMainMenu frees them, so
        // each return to the title reloads them.
        if (menuBackground == null) {
            resourcePath = "/mainmenu";
            resourcePath = "";
            menuBackground = GameUtil.loadImage(resourcePath + "/menu_back.png");
            menuIcons = (Image[][]) null;
            menuIcons = new Image[6][2];
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 2; j++) {
                    // Icon files are named by entry and frame, such as 3-1.png for entry 3 frame
                    // 1.
                    menuIcons[i][j] = GameUtil.loadImage(resourcePath + "/" + i + "-" + j + ".png");
                }
            }
            basicUi = new Animation("RAC_Ui_Basic");
            menuBox = new Animation("RAC_Ui_MenuBox");
        }
        if (bgmPlayer == null) {
            bgmPlayer = MusicPlayer.createPlayer("/m.mid", "audio/midi", -1);
        }
        hideLoadingScreen();
        // The prompt comes after the loading screen is gone, so it is drawn on the game canvas.
        showSoundPrompt();
        if (MusicPlayer.musicEnabled) {
            bgmPlayer.play();
        }
        exit = false;
        needRedraw = true;
        // Clears any key still set from the screen before, so it cannot pick a menu entry on the
        // first frame.
        clearKeys();
        while (!exit) {
            if (needRedraw) {
                needRedraw = false;
                backBuffer.drawImage(menuBackground, 0, 0, 0);
            }
            backBuffer.drawImage(menuBackground, 0, 0, 0);
            // The icons slide in by 5 px a frame and stop at 34 px, which takes 7 frames: 5, 10,
            // 15, 20, 25, 30 and then 35 capped to 34.
            menuCursor += 5;
            if (menuCursor > 34) {
                menuCursor = 34;
            }
            if (menuCursor == 34) {
                frameToggle = 0;
            }
            // Four icons are drawn on a diagonal, 35 px apart across and 15 px apart down. The
            // second slot holds the current entry in its frameToggle frame; the first shows the
            // next entry and the third and fourth the two before it, all wrapping over six
            // entries. With menuSelection 0 the slots show entries 1, 0, 5 and 4.
            switch (menuSelection) {
                case 0:
                    backBuffer.drawImage(menuIcons[1][1], 240 - menuCursor, 230, 0);
                    backBuffer.drawImage(menuIcons[0][frameToggle], (240 - menuCursor) - 35, 245, 0);
                    backBuffer.drawImage(menuIcons[5][1], (240 - menuCursor) - 70, 260, 0);
                    backBuffer.drawImage(menuIcons[4][1], (240 - menuCursor) - 105, 275, 0);
                    break;

                case 1:
                    backBuffer.drawImage(menuIcons[2][1], 240 - menuCursor, 230, 0);
                    backBuffer.drawImage(menuIcons[1][frameToggle], (240 - menuCursor) - 35, 245, 0);
                    backBuffer.drawImage(menuIcons[0][1], (240 - menuCursor) - 70, 260, 0);
                    backBuffer.drawImage(menuIcons[5][1], (240 - menuCursor) - 105, 275, 0);
                    break;

                case 2:
                    backBuffer.drawImage(menuIcons[3][1], 240 - menuCursor, 230, 0);
                    backBuffer.drawImage(menuIcons[2][frameToggle], (240 - menuCursor) - 35, 245, 0);
                    backBuffer.drawImage(menuIcons[1][1], (240 - menuCursor) - 70, 260, 0);
                    backBuffer.drawImage(menuIcons[0][1], (240 - menuCursor) - 105, 275, 0);
                    break;

                case 3:
                    backBuffer.drawImage(menuIcons[4][1], 240 - menuCursor, 230, 0);
                    backBuffer.drawImage(menuIcons[3][frameToggle], (240 - menuCursor) - 35, 245, 0);
                    backBuffer.drawImage(menuIcons[2][1], (240 - menuCursor) - 70, 260, 0);
                    backBuffer.drawImage(menuIcons[1][1], (240 - menuCursor) - 105, 275, 0);
                    break;

                case 4:
                    backBuffer.drawImage(menuIcons[5][1], 240 - menuCursor, 230, 0);
                    backBuffer.drawImage(menuIcons[4][frameToggle], (240 - menuCursor) - 35, 245, 0);
                    backBuffer.drawImage(menuIcons[3][1], (240 - menuCursor) - 70, 260, 0);
                    backBuffer.drawImage(menuIcons[2][1], (240 - menuCursor) - 105, 275, 0);
                    break;

                case 5:
                    backBuffer.drawImage(menuIcons[0][1], 240 - menuCursor, 230, 0);
                    backBuffer.drawImage(menuIcons[5][frameToggle], (240 - menuCursor) - 35, 245, 0);
                    backBuffer.drawImage(menuIcons[4][1], (240 - menuCursor) - 70, 260, 0);
                    backBuffer.drawImage(menuIcons[3][1], (240 - menuCursor) - 105, 275, 0);
                    break;

                default:
                    break;
            }
            presentFrame();
            // Changing the entry wraps over 0 to 5 and restarts the slide, with frameToggle back
            // at 1.
            if (leftKey > 0) {
                leftKey = 0;
                menuSelection--;
                if (menuSelection < 0) {
                    menuSelection = 5;
                }
                menuCursor = 0;
                frameToggle = 1;
            }
            if (rightKey > 0) {
                rightKey = 0;
                menuSelection++;
                if (menuSelection > 5) {
                    menuSelection = 0;
                }
                menuCursor = 0;
                frameToggle = 1;
            }
            if (fireKey > 0) {
                fireKey = 0;
                // Entries: 0 career, 1 quick race, 2 settings, 3 help, 4 about, 5 exit. The
                // continue in each case skips the rest of the pass, and the loop ends once exit is
                // set.
                switch (menuSelection) {
                    case 0:
                        // Career start resets every table and sets state 13; runLoadingTask then
                        // runs, and if the purchase step fails it clears running.
                        loadTips();
                        PlayerState.reset();
                        UpgradeLevel.initLevels();
                        ItemTable.initTable();
                        ShopItem.initItems();
                        SeasonProgress.init();
                        exit = true;
                        inRace = false;
                        currentBattle = 13;
                        runLoadingTask();
                        needRedraw = true;
                        continue;

                    case 1:
                        // prepareMainMenu sets currentBattle to 1, so the quick race overrides it
                        // with 3 afterwards.
                        PlayerState.reset();
                        UpgradeLevel.initLevels();
                        ItemTable.initTable();
                        ShopItem.initItems();
                        SeasonProgress.init();
                        exit = true;
                        inRace = true;
                        prepareMainMenu();
                        currentBattle = 3;
                        continue;

                    case 2:
                    	showSettings();
                    	continue;

                    case 3:
                        Hud.rpmImage = null;
                        Hud.rpmImage = GameUtil.loadImage("/game_help.png");
                        showHelpText("游戏帮助\n\n不断挑战世界各期的赛道，获得冠军，解锁新的美女、赛车和装备，成为竞速之王！\n左方向键/4键：左拐弯；\n右方向键/6键：右拐弯；\n上方向键/2键：氮气加速\n下方向键/8键：减速/刹车\n确定键/5键：漂移/确认；\n右软键：系统菜单");
                        needRedraw = true;
                        continue;

                    case 4:
                        Hud.rpmImage = null;
                        Hud.rpmImage = GameUtil.loadImage("/game_about.png");
                        showHelpText("游戏关于\n\n版本：V1.0.0\n\n感谢您的使用！");
                        needRedraw = true;
                        continue;

                    case 5:
                        // Clearing running ends run()'s loop, and the MIDlet then quits.
                        exit = true;
                        running = false;
                        continue;

                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Yes-or-no dialog drawn with menuBox action h; frame 0 highlights the first button and frame
     * 1 the second. Focus starts on frame 1, left and right toggle it, and confirming returns true
     * only with frame 0 in focus. The leftSoftKey flag returns false.
     */
    public final boolean confirmDialog(int h) {
        int i = 1;
        boolean exit = false;
        backBuffer.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        menuBox.currentAction = h;
        menuBox.currentFrame = 0;
        needRedraw = true;
        clearKeys();
        // The box is drawn over whatever the buffer already holds and is repainted only when the
        // focus changes.
        while (!exit) {
            if (needRedraw) {
                needRedraw = false;
                menuBox.currentFrame = i;
                menuBox.draw(GameUtil.centerX, GameUtil.centerY);
            }
            presentFrame();
            if (leftKey > 0) {
                leftKey = 0;
                if (i == 0) {
                    i = 1;
                } else {
                    i = 0;
                }
                needRedraw = true;
                continue;
            }
            if (rightKey > 0) {
                rightKey = 0;
                if (i == 0) {
                    i = 1;
                } else {
                    i = 0;
                }
                needRedraw = true;
                continue;
            }
            if (leftSoftKey > 0) {
                leftSoftKey = 0;
                return false;
            }
            // With neither confirm key set, the loop waits for the next frame.
            if (fireKey <= 0 && rightSoftKey <= 0) {
                continue;
            }
            fireKey = 0;
            rightSoftKey = 0;
            if (i == 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Starts the loading animation overlay.
     */
    public final void showLoadingScreen(int type) {
    	// Draws the loading picture into the buffer and presents it before switching the display,
    	// so the screen does not flash empty. The type argument is not read.
    	LoadingCanvas.drawLoadingScreen(backBuffer);
        presentFrame();
        MainMIDlet.display.setCurrent(loadCanvas);
        loadCanvas.startAnimation();
        System.out.println("加载中");
    }

    /**
     * Stops the loading animation overlay.
     */
	private final void hideLoadingScreen() {
		// Puts the game canvas back on the display before stopping the loading animation; every
		// call to showLoadingScreen is paired with this.
		MainMIDlet.display.setCurrent(MainMIDlet.gameCanvas);
        loadCanvas.stopAnimation();
        System.out.println("加载完毕");
	}

	 /**
     * Picks a random loading tip and wraps it to screen width.
     */
    public final void loadTips() {
        // randomInt is called with 0 and tips.length - 1, so the result is used as an index into
        // the tip list.
        tip_st_array = null;
        //从提示列表里随机选择一条，按屏幕宽度做自动换行
        tip_st_array = GameUtil.wrapText(GameUtil.tips[GameUtil.randomInt(0, GameUtil.tips.length - 1)], GameUtil.screenWidth - GameUtil.glyphWidth * 2);
    }

    /**
     * Displays help text pages and lets the user page through them.
     */
    public final void showHelpText(String text) {
        // Wraps the text to the screen width less two glyphs and pages through the lines. Up goes
        // back a page and down or the rightSoftKey flag goes forward, both wrapping around; the
        // leftSoftKey flag closes the pages.
        wrappedLines = null;
        wrappedLines = GameUtil.wrapText(text, GameUtil.screenWidth - GameUtil.glyphWidth * 2);
        int pageIndex = 1;
        int lineCount = wrappedLines.length;
        // Rows per page leave four line heights plus 24 px of margin. With a 320 px screen and 16
        // px lines that is (320 - 64 - 24) / 16 = 14 rows.
        int showMaxRow = ((GameUtil.screenHeight - GameUtil.paddedGlyphWidth * 4) - 24) / GameUtil.paddedGlyphWidth;
        int maxPages = (lineCount / showMaxRow) + 1;
        int startY = 60;
        needRedraw = true;
        boolean exitLoop = false;
        backBuffer.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        backBuffer.setColor(16777215);
        while (!exitLoop) {
            if (upKey > 0) {
                upKey = 0;
                pageIndex--;
                if (pageIndex < 1) {
                    pageIndex = maxPages;
                }
                needRedraw = true;
            } else if (rightSoftKey > 0 || downKey > 0) {
                downKey = 0;
                rightSoftKey = 0;
                needRedraw = true;
                pageIndex++;
                if (pageIndex > maxPages) {
                    pageIndex = 1;
                }
            }
            if (needRedraw) {
                backBuffer.setColor(6901568);
                backBuffer.fillRect(0, 0, 240, 320);
                int readIndexStart = (pageIndex - 1) * showMaxRow;
                // The last page stops at lineCount, so a short final page never reads past the
                // array.
                int readIndexEnd = readIndexStart + showMaxRow <= lineCount ? readIndexStart + showMaxRow : lineCount;
                for (int i = readIndexStart; i < readIndexEnd; i++) {
                    // Lines start at y 60 and are one padded glyph height apart; the outlined draw
                    // is shifted 2 px up and left.
                    GameUtil.drawOutlinedString(backBuffer, wrappedLines[i], GameUtil.glyphWidth - 2, (startY + ((i - readIndexStart) * GameUtil.paddedGlyphWidth)) - 2, 16777215, 0, 20);
                }
                // Page number as current/total, such as 2/3, drawn centred above the bottom edge.
                pageStr_Show = new StringBuffer().append(pageIndex).append("/").append(maxPages).toString();
                backBuffer.drawString(pageStr_Show, GameUtil.centerX, (GameUtil.screenHeight - GameUtil.paddedGlyphWidth) - 30, 17);
            }
            if (leftSoftKey > 0) {
                leftSoftKey = 0;
                exitLoop = true;
            }
            presentFrame();
        }
    }

    /**
     * Garage screen where players choose cars and may buy, sell or tune them.
     */
    public final void showGarage() {
        // Coming back from tuning, with currentMenu at 10, keeps the car that was being tuned;
        // otherwise the garage opens on the active car.
        if (currentMenu != 10) {
            selectedCar = PlayerState.activeCar;
        }

        resourcePath = "/topic";
        resourcePath = "";
        Hud.rpmImage = null;
        Hud.rpmImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/topic_2.png").toString());

        resourcePath = "/dijiao";
        resourcePath = "";
        Hud.roadImage = null;
        Hud.roadImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/dijiao_2.png").toString());

        //车标
        resourcePath = "/Brand";
        resourcePath = "";
        // Six brand badges, one per car, indexed by selectedCar and freed when the garage closes.
        for (int i = 0; i < 6; i++) {
            Hud.cloudImages[i] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Brand_").append(i).append(".png").toString());
        }

        Hud.gzhuImage = null;
        Hud.gzhuImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/icon_bj.png").toString());
        resourcePath = "/RAC_UI_";
        resourcePath = "";
        //左右选择箭头
        Image pointerImg = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Ui_Biao.png").toString());

        resourcePath = "/car";
        resourcePath = "";
        Hud.speedometerImage = null;
        // The car picture always matches selectedCar and is reloaded whenever the selection
        // changes.
        Hud.speedometerImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/ui_car_").append(selectedCar).append(".png").toString());

        basicUi.currentAction = 0;
        basicUi.currentFrame = 2;
        basicUi.draw(0, 0);
        backBuffer.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        backBuffer.drawImage(Hud.rpmImage, 35, 0, 0);
        backBuffer.drawImage(Hud.roadImage, 240, 18, 24);
        drawStatusBar();

        boolean jumpSecond = false;
        // Slide-in targets: the companion moves to x 55 and the car to x 173.
        targetSpriteX = 55;
        targetCarX = 173;

        basicUi.currentAction = 0;
        basicUi.currentFrame = 2;
        // Intro: the companion moves first, and the car starts moving only once the companion is
        // within 60 px of its target. The loop ends when the car lands exactly on its target,
        // which moveCarTowardTarget always reaches without overshoot.
        while (!jumpSecond) {
            moveSpriteTowardTarget();
            backBuffer.drawImage(gzhuImage, 0, 40, 0);
            if (absoluteValue(spriteX - targetSpriteX) < 60) {
	            moveCarTowardTarget();
	            if ((carX - targetCarX) == 0) {
	                jumpSecond = true;
	            }
            }
            basicUi.draw(0, 0);
            drawCar(carX, carY, true);
            backBuffer.drawImage(Hud.companionImage, spriteX, spriteY, 33);
            presentFrame();
        }
        backBuffer.drawImage(Hud.gzhuImage, 56, 98, 3);
        // Shows one of two hints at random; randomInt(1, 2) is expected to return 1 or 2.
        switch (GameUtil.randomInt(1, 2)) {
            case 1:
                showCenteredMessage("改装到了极限，就换一辆吧！", 20);
                break;
            case 2:
            	showCenteredMessage("别忘了改装你的赛车！", 20);
            	break;
            default:
                break;
        }
        boolean flag = false;
        int targtSate = 0;
        needRedraw = true;
        // Main garage loop. Left and right change the car, wrapping over six, and start the swap
        // animation; confirm acts on the car; the leftSoftKey flag leaves to the mode menu.
        while (!flag) {
			if (leftKey > 0) {
				// State 2 starts the leftward swap: 2 goes to 1, which loads the new picture and
				// goes to 5, where the car drives in and the state returns to 0.
				targtSate = 2;
				leftKey = 0;
                selectedCar--;
                if (selectedCar < 0) {
                   selectedCar = 5;
                }
            } else if (rightKey > 0) {
            	// State 4 starts the rightward swap: 4 goes to 3 and then to 5, the same as the
            	// left path.
            	targtSate = 4;
            	rightKey = 0;
            	selectedCar++;
                if (selectedCar > 5) {
                	selectedCar = 0;
                }
            } else if (rightSoftKey <= 0 && fireKey <= 0) {
                if (leftSoftKey > 0) {
                    flag = true;
                    leftSoftKey = 0;
                    currentBattle = 1;
                    // Leaving without choosing drops the browsed car, so selectedCar goes back to
                    // the active one.
                    if (PlayerState.activeCar != selectedCar) {
                        selectedCar = PlayerState.activeCar;
                        System.out.println(new StringBuffer().append("car_index=").append(selectedCar).toString());
                    }
                }
            } else {
            	fireKey = 0;
            	rightSoftKey = 0;
            	//切换动画进行中不响应确认
            	if (targtSate == 0) {
	            	// unlocked marks a car earned by race results; owned marks it bought. A
	            	// car must be earned before it can be bought or driven.
	            	if (!UpgradeLevel.levels[selectedCar].unlocked) {
						showCenteredMessage("这辆车还没解锁哦！", 20);
					} else if (UpgradeLevel.levels[selectedCar].owned) {
						// selectCarAction returns 0 drive, 1 sell, 2 tune, or 3 for close or
						// cancel; 3 falls to the default and does nothing.
						switch (selectCarAction()) {
		                    case 0:
		                        PlayerState.activeCar = selectedCar;
		                        currentBattle = 1;
		                        flag = true;
		                        break;
		                    case 1:
		                        // The last owned car cannot be sold, which keeps at least one
		                        // owned car to drive.
		                        if (countOwnedCars() == 1) {
		                        	showCenteredMessage("只剩一辆车时，是不能卖的！", 20);
		                        	break;
		                        }
		                        // drawCarPrice runs again after the sale so a price tag reappears
		                        // if the car is no longer owned.
		                        confirmSellCar();
		                        drawCarPrice();
		                        break;
		                    case 2:
		                        currentBattle = 10;
		                        flag = true;
		                        break;
		                    default:
		                        break;
		                }
					} else if (confirmBuy()) {
						if (PlayerState.money >= UpgradeLevel.levels[selectedCar].price) {
							PlayerState.money -= UpgradeLevel.levels[selectedCar].price;
							UpgradeLevel.levels[selectedCar].owned = true;
							showCenteredMessage("恭喜你购得辆新车！", 15);
							SaveStore.saveRecord();
						} else {
							showCenteredMessage("我们的钱好像不够哦！", 20);
							needRedraw = true;
						}
					}
            	}
            	needRedraw = true;
            }
	        // Per-frame swap and idle states. Only state 0 waits for input; every other state
	        // advances on its own each frame.
	        switch (targtSate) {
	            case 0:
	            	// Idle: the full screen is redrawn only when needRedraw is set, then the frame
	            	// is presented.
	            	if (needRedraw) {
						needRedraw = false;
						drawStatusBar();
						backBuffer.drawImage(gzhuImage, 0, 40, 0);
						//停在最后一帧
						basicUi.currentAction = 2;
						// Holds action 2 on its last frame as a still background.
						basicUi.currentFrame = basicUi.getActionLength() - 1;
						basicUi.draw(0, 30);
						backBuffer.drawImage(Hud.gzhuImage, 56, 98, 3);
						drawCar(carX, carY, true);
						backBuffer.drawImage(Hud.companionImage, spriteX, spriteY, 33);
						backBuffer.drawImage(Hud.cloudImages[selectedCar], 56, 96, 3);
						//画车价格
						drawCarPrice();
						drawSpeedStats();
					}
					presentFrame();
					break;

	            case 1:
					// The car restarts at x 320 so that state 5 can drive it in to 173.
					carX = 320;
	            	targtSate = 5;
	            	backBuffer.setClip(0, 0, 240, 320);
	                basicUi.drawAction(5, 0, 0);
	                backBuffer.drawImage(Hud.companionImage, spriteX, spriteY, 33);
	                resourcePath = "/car";
	                resourcePath = "";
	                Hud.speedometerImage = null;
	                Hud.speedometerImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/ui_car_").append(selectedCar).append(".png").toString());
	                presentFrame();
	                break;

	            case 2:
	            	//左移
					targtSate = 1;
					basicUi.drawAction(4, 0, 0);
					basicUi.drawAction(6, 0, 0);
					backBuffer.drawImage(Hud.cloudImages[selectedCar], 56, 96, 3);
					drawCarPrice();
					drawSpeedStats();
	            	presentFrame();
	                break;

	            case 3:
					carX = 320;
	            	targtSate = 5;
	            	backBuffer.setClip(0, 0, 240, 320);
	                basicUi.drawAction(7, 0, 0);
	                Hud.speedometerImage = null;
	                Hud.speedometerImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/ui_car_").append(selectedCar).append(".png").toString());
	                presentFrame();
	                presentFrame();
	                break;

	            case 4:
	            	//右移
	                targtSate = 3;
	                backBuffer.setClip(0, 0, 240, 320);
	                basicUi.drawAction(4, 0, 0);
	                basicUi.drawAction(8, 0, 0);
	            	backBuffer.drawImage(Hud.cloudImages[selectedCar], 56, 96, 3);
	            	drawCarPrice();
	            	drawSpeedStats();
	            	presentFrame();
	                break;

	            // Drive-in: the clip is narrowed to the car area so only that part is redrawn; the
	            // state returns to 0 once the car has arrived.
	            case 5:
	            	//车开入
	            	moveCarTowardTarget();
            		if (carX - targetCarX == 0) {
            			targtSate = 0;
            		}
            		backBuffer.setClip(100, 160, 160, 135);
            		backBuffer.drawImage(gzhuImage, 0, 40, 0);
            		basicUi.drawAction(3, 0, 0);
            		drawCar(carX, carY, true);
            		backBuffer.drawImage(Hud.companionImage, spriteX, spriteY, 33);
            		presentFrame();
            		backBuffer.setClip(0, 0, 240, 320);
                    break;

	            default:
	                break;
	        }

	        //左右箭头的晃动动画
	        backBuffer.setClip(101, 90, 15, 13);
	        backBuffer.drawImage(gzhuImage, 0, 40, Graphics.TOP | Graphics.LEFT);
	        backBuffer.drawImage(pointerImg, 99 + arrowStep, 90, Graphics.TOP | Graphics.LEFT);

	        backBuffer.setClip(0, 90, 15, 13);
	        backBuffer.drawImage(gzhuImage, 0, 40, Graphics.TOP | Graphics.LEFT);
	        drawRotatedAt(pointerImg, 4 - arrowStep, 90, 3, 0);
	        backBuffer.setClip(0, 0, 240, 320);
	        arrowStep++;
	        if (arrowStep > 4) {
	        	arrowStep = 0;
	        }
        }
        // The badges are freed and currentMenu becomes 6, so the next visit starts on the active
        // car unless tuning sets 10 again.
        backBuffer.setClip(0, 0, 240, 120);
        for (int i = 0; i < 6; i++) {
            Hud.cloudImages[i] = null;
        }
        currentMenu = 6;
    }

    /**
     * Quick-race car pick. All six cars can be chosen, because inRace hides the locks; confirm
     * starts a race on stage 0 with the chosen car, and the leftSoftKey flag returns to the title
     * menu.
     */
    public final void showCarSelection() {
        boolean touchable = false;
        showLoadingScreen(0);
        resourcePath = "/car";
        resourcePath = "";
        Hud.speedometerImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/ui_car_").append(PlayerState.activeCar).append(".png").toString());
        Hud.companionImage = null;
        resourcePath = "/Mn";
        resourcePath = "";
        Hud.companionImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Mn_0.png").toString());
        resourcePath = "/topic";
        resourcePath = "";
        Hud.rpmImage = null;
        Hud.rpmImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/topic_4.png").toString());
        resourcePath = "/dijiao";
        resourcePath = "";
        Hud.roadImage = null;
        Hud.roadImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/dijiao_2.png").toString());
        resourcePath = "/Brand";
        resourcePath = "";
        for (int i = 0; i < 6; i++) {
            Hud.cloudImages[i] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Brand_").append(i).append(".png").toString());
        }
        Hud.gzhuImage = null;
        resourcePath = "/Mn";
        resourcePath = "";
        Hud.gzhuImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Mn_bj.png").toString());
        hideLoadingScreen();
        backBuffer.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        drawStatusBar();
        presentFrame();
        backBuffer.drawImage(Hud.gzhuImage, 56, 98, 3);
        for (; !touchable; touchable = true) {
        }
        backBuffer.drawImage(Hud.cloudImages[PlayerState.activeCar], 56, 96, 3);
        touchable = false;
        // The companion starts off the left edge at -55 and the car off the right edge, and both
        // slide to their targets as in the garage.
        spriteX = -55;
        targetSpriteX = 55;

        carX = (GameUtil.screenWidth + 70);
        targetCarX = 173;

        while (!touchable) {
        	moveSpriteTowardTarget();
            if (absoluteValue(spriteX - targetSpriteX) < 60) {
            	moveCarTowardTarget();
            	 if (carX - targetCarX == 0) {
                     touchable = true;
                 }
            }
            backBuffer.drawImage(gzhuImage, 0, 40, 0);
            drawCar(carX, carY, true);
            backBuffer.drawImage(Hud.companionImage, spriteX, spriteY, 33);
            presentFrame();
        }
        boolean done = false;
        int state = 0;
        needRedraw = true;
        // The choice starts from car 0 whatever was active before, and each change writes both
        // PlayerState.activeCar and selectedCar.
        PlayerState.activeCar = 0;
        while (!done) {
            if (leftKey > 0) {
                state = 2;
                leftKey = 0;
                PlayerState.activeCar--;
                if (PlayerState.activeCar < 0) {
                    PlayerState.activeCar = 5;
                }
                selectedCar = PlayerState.activeCar;
                needRedraw = true;
            } else if (rightKey > 0) {
                state = 4;
                rightKey = 0;
                PlayerState.activeCar++;
                if (PlayerState.activeCar > 5) {
                    PlayerState.activeCar = 0;
                }
                selectedCar = PlayerState.activeCar;
                needRedraw = true;
            } else if (leftSoftKey > 0) {
                leftSoftKey = 0;
                done = true;
                currentBattle = 0;
            } else if (rightSoftKey > 0 || fireKey > 0) {
                fireKey = 0;
                rightSoftKey = 0;
                done = true;
                phase = 0;
                currentBattle = 11;
                PlayerState.stageIndex = 0;
            }
            // Same swap states as the garage: 2 goes to 1 to 5 to 0 for the left key, and 4 goes
            // to 3 to 5 to 0 for the right key.
            switch (state) {
                case 0:
                    if (needRedraw) {
                        needRedraw = false;
                        drawStatusBar();
                        basicUi.currentAction = 2;
                        basicUi.currentFrame = basicUi.getActionLength() - 1;
                        basicUi.draw(0, 30);
                        drawCar(carX, carY, true);
                        backBuffer.drawImage(Hud.companionImage, spriteX, spriteY, 33);
                        backBuffer.drawImage(Hud.gzhuImage, 56, 98, 3);
                        backBuffer.drawImage(Hud.cloudImages[PlayerState.activeCar], 56, 96, 3);
                        drawSpeedStats();
                    }
                    presentFrame();
                    break;
                case 1:
                    carX = 320;
                    state = 5;
                    backBuffer.setClip(0, 0, 240, 320);
                    basicUi.drawAction(5, 0, 0);
                    resourcePath = "/car";
                    resourcePath = "";
                    Hud.speedometerImage = null;
                    Hud.speedometerImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/ui_car_").append(selectedCar).append(".png").toString());
                    presentFrame();
                    break;
                case 2:
                    state = 1;
                    backBuffer.setClip(0, 0, 240, 120);
                    basicUi.drawAction(4, 0, 0);
                    basicUi.drawAction(6, 0, 0);
                    backBuffer.drawImage(Hud.cloudImages[PlayerState.activeCar], 56, 96, 3);
                    drawSpeedStats();
                    presentFrame();
                    break;
                case 3:
                    carX = 320;
                    state = 5;
                    backBuffer.setClip(0, 0, 240, 320);
                    basicUi.drawAction(7, 0, 0);
                    resourcePath = "/car";
                    resourcePath = "";
                    Hud.speedometerImage = null;
                    Hud.speedometerImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/ui_car_").append(selectedCar).append(".png").toString());
                    presentFrame();
                    break;
                case 4:
                    state = 3;
                    backBuffer.setClip(0, 0, 240, 320);
                    basicUi.drawAction(4, 0, 0);
                    basicUi.drawAction(8, 0, 0);
                    backBuffer.drawImage(Hud.cloudImages[PlayerState.activeCar], 56, 96, 3);
                    drawSpeedStats();
                    presentFrame();
                    break;
                case 5:
                	moveCarTowardTarget();
            		if (carX - targetCarX == 0) {
            			state = 0;
            		}
                    backBuffer.setClip(0, 160, 240, 160);
                    basicUi.drawAction(3, 0, 0);
                    backBuffer.drawImage(gzhuImage, 0, 40, 0);
                    drawCar(carX, carY, true);
                    backBuffer.setClip(0, 0, 240, 320);
                    backBuffer.drawImage(Hud.companionImage, spriteX, spriteY, 33);
                    presentFrame();
                    break;
                default:
                    break;
            }
        }
        for (int i = 0; i < 6; i++) {
            Hud.companionImage = null;
        }
        Hud.rpmImage = null;
        for (int i = 0; i < 6; i++) {
            Hud.cloudImages[i] = null;
        }
        // Only when a race follows does a tip get chosen and the loading screen go up; initRace
        // later removes it.
        if (currentBattle == 11) {
            loadTips();
            showLoadingScreen(0);
        }
    }

    /**
     * Repaints just the price box: it clips to that area, redraws the background there, and adds
     * the price tag only for a car not owned yet.
     */
    public final void drawCarPrice() {
        backBuffer.setClip(109, 147, 129, 29);
        basicUi.drawAction(3, 0, 0);
        backBuffer.drawImage(gzhuImage, 0, 40, 0);
        if (!UpgradeLevel.levels[selectedCar].owned) {
        	menuBox.drawAction(11, 150, 155);
        	Hud.drawUiDigits(UpgradeLevel.levels[selectedCar].price, 171, 150, 0);
        }
        backBuffer.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
    }

    /**
     * Shows four stats of selectedCar, 17 px apart: top speed, acceleration, handling and nitro,
     * with stat indexes 0, 1, 2 and 4. Passing true counts only parts actually equipped.
     */
    public final void drawSpeedStats() {
        backBuffer.setClip(200, 70, 20, 65);
        backBuffer.drawImage(gzhuImage, 0, 40, 0);
        System.out.println("speed:" + sumStat(0, true));
        Hud.drawSpriteDigits(sumStat(0, true), 210, 74, 1);
        Hud.drawSpriteDigits(sumStat(1, true), 210, 91, 1);
        Hud.drawSpriteDigits(sumStat(2, true), 210, 108, 1);
        Hud.drawSpriteDigits(sumStat(4, true), 210, 125, 1);
        backBuffer.setClip(0, 0, 240, 320);
    }

    /**
     * Four-entry car menu; up and down wrap over 0 to 3. Confirm returns the row in focus, and the
     * leftSoftKey flag returns 3, the same value as the last row.
     */
    public final int selectCarAction() {
        int i = 0;
        boolean finished = false;
        backBuffer.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        menuBox.currentAction = 2;
        menuBox.currentFrame = 0;
        needRedraw = true;
        clearKeys();
        while (!finished) {
            if (needRedraw) {
                needRedraw = false;
                menuBox.currentFrame = i;
                menuBox.draw(GameUtil.centerX, GameUtil.centerY);
            }
            presentFrame();
            if (upKey > 0) {
                upKey = 0;
                i--;
                if (i < 0) {
                    i = 3;
                }
                needRedraw = true;
            } else if (downKey > 0) {
                downKey = 0;
                i++;
                if (i > 3) {
                    i = 0;
                }
                needRedraw = true;
            } else if (leftSoftKey > 0) {
                leftSoftKey = 0;
                return 3;
            } else if (fireKey > 0 || rightSoftKey > 0) {
                fireKey = 0;
                rightSoftKey = 0;
                return i;
            }
        }
        return i;
    }

    /**
     * Two-button buy dialog; up and down toggle the focus, which starts on frame 0. It returns
     * true only when frame 0 is confirmed, and the leftSoftKey flag returns false.
     */
    public final boolean confirmBuy() {
        int i = 0;
        boolean finished = false;
        backBuffer.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        menuBox.currentAction = 1;
        menuBox.currentFrame = 0;
        needRedraw = true;
        clearKeys();
        while (!finished) {
            if (needRedraw) {
                needRedraw = false;
                menuBox.currentFrame = i;
                menuBox.draw(GameUtil.centerX, GameUtil.centerY);
            }
            presentFrame();
            if (upKey > 0) {
                upKey = 0;
                if (i == 0) {
                    i = 1;
                } else {
                    i = 0;
                }
                needRedraw = true;
                continue;
            }
            if (downKey > 0) {
                downKey = 0;
                if (i == 0) {
                    i = 1;
                } else {
                    i = 0;
                }
                needRedraw = true;
                continue;
            }
            if (leftSoftKey > 0) {
                leftSoftKey = 0;
                return false;
            }
            if (fireKey <= 0 && rightSoftKey <= 0) {
                continue;
            }
            fireKey = 0;
            rightSoftKey = 0;
            if (i == 0) {
                return true;
            }
            return false;
        }
        return false;
    }

	/**
	 * Eases carX toward targetCarX in steps set by the gap: 40 above 80 px, 20 above 60, 10 above
	 * 30, 5 above 10, 2 above 2, else 1. Each step is smaller than the gap, so it lands exactly on
	 * the target, which the slide loops test with ==. From 320 to 173 the gap goes 147, 107, 67,
	 * 47, 37, 27, 22, 17, 12, 7, 5, 3, 1, 0, which takes 13 calls.
	 */
	public final void moveCarTowardTarget() {
		if (carX > targetCarX) {
            if ((carX - targetCarX) > 80) {
                carX -= 40;
            } else if ((carX - targetCarX) > 60) {
                carX -= 20;
            } else if ((carX - targetCarX) > 30) {
                carX -= 10;
            } else if ((carX - targetCarX) > 10) {
                carX -= 5;
            } else if ((carX - targetCarX) > 2) {
                carX -= 2;
            } else if ((carX - targetCarX) > 0) {
                carX--;
            }
        } else if (carX < targetCarX) {
            if ((targetCarX - carX) > 80) {
                carX += 40;
            } else if ((targetCarX - carX) > 60) {
                carX += 20;
            } else if ((targetCarX - carX) > 30) {
                carX += 10;
            } else if ((targetCarX - carX) > 10) {
                carX += 5;
            } else if ((targetCarX - carX) > 2) {
                carX += 2;
            } else if ((targetCarX - carX) > 0) {
                carX++;
            }
        }
	}

	/**
	 * Eases spriteX the same way with smaller steps: 20 above 80 px, 10 above 30, 5 above 10, 2
	 * above 2, else 1. None of them overshoots, so callers can wait for an exact match.
	 */
	public final void moveSpriteTowardTarget() {
		if (spriteX > targetSpriteX) {
            if ((spriteX - targetSpriteX) > 80) {
                spriteX -= 20;
            } else if ((spriteX - targetSpriteX) > 30) {
                spriteX -= 10;
            } else if ((spriteX - targetSpriteX) > 10) {
                spriteX -= 5;
            } else if ((spriteX - targetSpriteX) > 2) {
                spriteX -= 2;
            } else if ((spriteX - targetSpriteX) > 0) {
                spriteX--;
            }
        } else if (spriteX < targetSpriteX) {
            if ((targetSpriteX - spriteX) > 80) {
                spriteX += 20;
            } else if ((targetSpriteX - spriteX) > 30) {
                spriteX += 10;
            } else if ((targetSpriteX - spriteX) > 10) {
                spriteX += 5;
            } else if ((targetSpriteX - spriteX) > 2) {
                spriteX += 2;
            } else if ((targetSpriteX - spriteX) > 0) {
                spriteX++;
            }
        }
	}

    /**
     * Frees the title menu art, then behind the loading screen reads the save, loads the shared
     * menu images once, loads the companion picture and pointer, restarts the music, and sets
     * state 1.
     */
    public final void prepareMainMenu() {
        menuBackground = null;
        if (menuIcons != null) {
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 2; j++) {
                    menuIcons[i][j] = null;
                }
            }
        }
        menuIcons = (Image[][]) null;
        showLoadingScreen(0);
        // The save is read before the companion picture is chosen, so the picture follows the
        // stored PlayerState.companion.
        SaveStore.loadRecord();
        resourcePath = "/RAC_UI_";
        resourcePath = "";
        // UI images and the background stay loaded between menus and are freed only by initRace.
        if (uiImages == null) {
            uiImages = GameUtil.loadImages(new StringBuffer().append(resourcePath).append("/RAC_UI_").toString(), 13);
        }
        if (gzhuImage == null) {
            gzhuImage = GameUtil.loadImage("/ui_beijing.png");
        }
        System.out.println("gameState= ");
        hacker = false;
        Hud.companionImage = null;
        resourcePath = "/Mn";
        resourcePath = "";
        // The companion image follows the selected companion.
        Hud.companionImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Mn_").append(PlayerState.companion).append(".png").toString());
        arrowSprite = new AnimatedSprite("11");
        arrowSprite.setAction(0);
        resourcePath = "/Ui";
        resourcePath = "";
        // The title's player is released first, or it would keep playing beside the new one.
        if (bgmPlayer != null) {
            bgmPlayer.stop();
            bgmPlayer.release();
        }
        bgmPlayer = null;
        bgmPlayer = MusicPlayer.createPlayer("/m.mid", "audio/midi", -1);
        if (MusicPlayer.musicEnabled) {
            bgmPlayer.play();
        }
        hideLoadingScreen();
        currentBattle = 1;
    }

    /**
     * Mode menu reached after career loading or a sub-screen. It slides the car to x 90 and the
     * companion to x 205, shows any queued unlock messages, and lets the player pick region map,
     * garage or companion. The leftSoftKey flag opens a small menu to restart the career or go
     * back to the title.
     */
    public final void showModeSelect() {
        boolean transitionFinished = false;
        selectedCar = PlayerState.activeCar;
        resourcePath = "/car";
        resourcePath = "";
        Hud.speedometerImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/ui_car_").append(PlayerState.activeCar).append(".png").toString());
        resourcePath = "/topic";
        resourcePath = "";
        Hud.rpmImage = null;
        Hud.rpmImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/topic_4.png").toString());
        resourcePath = "/dijiao";
        resourcePath = "";
        Hud.roadImage = null;
        Hud.roadImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/dijiao_2.png").toString());
        backBuffer.setClip(0, 0, 240, 320);

        drawStatusBar();

		targetCarX = 90;
		targetSpriteX = 205;

        while (!transitionFinished) {
        	moveCarTowardTarget();
            backBuffer.drawImage(gzhuImage, 0, 40, 0);
            // The companion starts moving once the car is within 40 px of its target; the loop
            // ends when the companion arrives.
            if (absoluteValue(carX - targetCarX) < 40) {
            	moveSpriteTowardTarget();
            }
            if (spriteX - targetSpriteX == 0) {
            	transitionFinished = true;
            }
            drawCar(carX, carY, true);
            backBuffer.drawImage(Hud.companionImage, spriteX, spriteY, 33);
            presentFrame();
        }
        // Unlock messages queued after a race are shown here, one box at a time.
        flushMessages();
        backBuffer.drawImage(gzhuImage, 0, 40, 0);
        drawCar(carX, carY, true);
        backBuffer.drawImage(Hud.companionImage, spriteX, spriteY, 33);
        int index = 0;
        boolean flag = false;
        while (!flag) {
            backBuffer.setClip(0, 55, 120, 125);
            backBuffer.drawImage(gzhuImage, 0, 40, 0);
            // Three rows 30 px apart. The row in focus uses images 4 and 5, the others 6 and 7,
            // and each label is cut from a strip at row i * 12.
            for (int i = 0; i < 3; i++) {
                Image selected;
                Image unSelected;
                if (i == menuIndex) {
                	selected = uiImages[4];
                    unSelected = uiImages[5];
                } else {
                	selected = uiImages[6];
                    unSelected = uiImages[7];
                }
                backBuffer.drawImage(selected, 10, 62 + (i * 30), 0);
                GameUtil.drawClippedImage(50, 67 + (i * 30), 50, 12, 0, i * 12, unSelected, backBuffer);
            }
            arrowSprite.draw(backBuffer, 60, 72 + (menuIndex * 30), 0);
            arrowSprite.advanceFrame();
            presentFrame();
            backBuffer.setClip(0, 0, 240, 320);
            index++;
            if (index > 2) {
                index = 0;
            }
            // Up and down are clamped to 0 through 2 rather than wrapped.
            if (upKey > 0) {
                upKey = 0;
                menuIndex--;
                if (menuIndex < 0) {
                    menuIndex = 0;
                }
            } else if (downKey > 0) {
                downKey = 0;
                menuIndex++;
                if (menuIndex > 2) {
                    menuIndex = 2;
                }
            } else if (leftSoftKey > 0) {
                leftSoftKey = 0;
                switch (pickMenuOption()) {
                    // Restart: every table is reset and saved at once, the rank is recomputed and
                    // the companion picture reloaded, and the menu stays open.
                    case 0:
                        PlayerState.reset();
                        UpgradeLevel.initLevels();
                        ItemTable.initTable();
                        ShopItem.initItems();
                        SeasonProgress.init();
                        SaveStore.saveRecord();
                        computeTotalRank();
                        backBuffer.setClip(0, 0, 240, 320);
                        Hud.companionImage = null;
                        resourcePath = "/Mn";
                        resourcePath = "";
                        Hud.companionImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Mn_").append(PlayerState.companion).append(".png").toString());
                        break;
                    case 1:
                        flag = true;
                        currentBattle = 0;
                        break;
                    default:
                        break;
                }
                needRedraw = true;
            } else if (fireKey > 0 || rightSoftKey > 0) {
                fireKey = 0;
                rightSoftKey = 0;
                // Confirm opens the region map for row 0, the garage for row 1 and the companion
                // pick for row 2.
                switch (menuIndex) {
                    case 0:
                        flag = true;
                        currentBattle = 6;
                        break;
                    case 1:
                        flag = true;
                        currentBattle = 8;
                        break;
                    case 2:
                        flag = true;
                        currentBattle = 9;
                        break;
                    case 3:
                        flag = true;
                        currentBattle = 14;
                        break;
                    default:
                    	break;
                }
            }
            if (needRedraw) {
                needRedraw = false;
                backBuffer.setClip(0, 0, 240, 320);
                drawStatusBar();
                backBuffer.drawImage(gzhuImage, 0, 40, 0);
                drawCar(carX, carY, false);
                backBuffer.drawImage(Hud.companionImage, spriteX, spriteY, 33);
            }
        }
    }

    /**
     * Three-entry menu: up and down wrap over 0 to 2. Row 0 returns 0 and row 1 returns 1 only
     * after confirmDialog agrees, using layouts 7 and 5. Row 2 and the leftSoftKey flag return 2.
     * A refused dialog keeps this menu open.
     */
    public final int pickMenuOption() {
        int i = 0;
        boolean finished = false;
        menuBox.currentAction = 8;
        menuBox.currentFrame = 0;
        backBuffer.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        needRedraw = true;
        while (!finished) {
            if (needRedraw) {
                needRedraw = false;
                needRedraw = false;
                backBuffer.setClip(0, 0, 240, 320);
        		drawCar(carX, carY, true);
                backBuffer.drawImage(Hud.companionImage, spriteX, spriteY, 33);
                backBuffer.setClip(0, 0, 25, 160);
                backBuffer.setClip(0, 0, 240, 320);
                menuBox.currentAction = 8;
                menuBox.currentFrame = i;
                menuBox.draw(GameUtil.centerX, GameUtil.centerY);
            }
            presentFrame();
            if (upKey > 0) {
                upKey = 0;
                i--;
                if (i < 0) {
                    i = 2;
                }
                needRedraw = true;
            } else if (downKey > 0) {
                downKey = 0;
                i++;
                if (i > 2) {
                    i = 0;
                }
                needRedraw = true;
            } else if (leftSoftKey > 0) {
                leftSoftKey = 0;
                return 2;
            } else if (fireKey > 0 || rightSoftKey > 0) {
                fireKey = 0;
                rightSoftKey = 0;
                switch (i) {
                    case 0:
                        if (confirmDialog(7)) {
                            return 0;
                        }
                        break;

                    case 1:
                        if (confirmDialog(5)) {
                            return 1;
                        }
                        break;

                    case 2:
                        return 2;

                    default:
                        break;
                }
                needRedraw = true;
            }
        }
        return i;
    }

    /**
     * Draws the selected car; on the garage screen the car name is drawn too,
     * and cars that are not yet available get a lock icon.
     */
    public final void drawCar(int x, int y, boolean flag) {
        // The car-name strip is loaded once and kept.
        if (carNameImage == null) {
            resourcePath = "/Brand";
            resourcePath = "";
            carNameImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/car_name.png").toString());
        }
        // Only in the garage state (8) is the name drawn, a 91 by 14 strip cell at row selectedCar
        // * 14.
        if (currentBattle == 8) {
            GameUtil.drawClippedImage(x - 30, y - 60, 91, 14, 0, 14 * selectedCar, carNameImage, backBuffer);
        }
        backBuffer.drawImage(Hud.speedometerImage, x - 60, y - 30, 0);
        // Quick races pass over locks, because there every car may be driven.
        if (!UpgradeLevel.levels[selectedCar].unlocked && !inRace) {
            backBuffer.drawImage(Hud.bigLockImage, x, y, 3);
        }
    }

    /**
     * Companion pick. Left and right cycle PlayerState.companion over 0 to 2, a companion not
     * owned shows a lock overlay, and confirm returns to the mode menu only with an owned
     * companion.
     */
    public final void showTrackSelect() {
        resourcePath = "/topic";
        resourcePath = "";
        Hud.rpmImage = null;
        Hud.rpmImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/topic_3.png").toString());
        resourcePath = "/dijiao";
        resourcePath = "";
        Hud.roadImage = null;
        Hud.roadImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/dijiao_4.png").toString());
        resourcePath = "/Mn";
        resourcePath = "";
        for (int i = 0; i < 3; i++) {
            Hud.companionPortraitImages[i] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Mn_Tou_").append(i).append(".png").toString());
        }
        Image portraitFrame = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Mn_bj.png").toString());
        Image beijing = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/dasuo.png").toString());
        basicUi.currentAction = 0;
        basicUi.currentFrame = 2;
        basicUi.draw(0, 0);
        backBuffer.drawImage(Hud.rpmImage, 35, 0, 0);
        backBuffer.drawImage(Hud.roadImage, 240, 18, 24);
        presentFrame();
        boolean selectDone = false;
        // The companion slides to x 120 while the car leaves to the left; the loop ends when the
        // companion arrives.
        targetSpriteX = 120;
        targetCarX = -100;
        backBuffer.setClip(0, 33, 240, 320);
        while (!selectDone) {
        	moveSpriteTowardTarget();
        	moveCarTowardTarget();
            if (spriteX - targetSpriteX == 0) {
                selectDone = true;
            }
            backBuffer.drawImage(gzhuImage, 0, 40, 0);
            basicUi.drawAction(3, 0, 0);
        	drawCar(carX, carY, true);
            backBuffer.drawImage(Hud.companionImage, spriteX, spriteY, 33);
            if (!ShopItem.items[PlayerState.companion].owned) {
                backBuffer.drawImage(beijing, GameUtil.centerX, 250, 17);
            }
            presentFrame();
        }
        carX = GameUtil.screenWidth + 85;
        backBuffer.drawImage(portraitFrame, 60, 100, 3);
        backBuffer.drawImage(Hud.companionPortraitImages[PlayerState.companion], 60, 100, 3);
        backBuffer.setClip(0, 0, 240, 320);
        basicUi.drawAction(133, 0, 20);
        backBuffer.setClip(115, 50, 240, 45);
        backBuffer.setColor(16776960);
        backBuffer.drawString(ShopItem.tipTable[PlayerState.companion][0], 115, 50, 20);
        backBuffer.setClip(0, 0, 240, 320);
        boolean flag = false;
        int targtSate = 0;
        //滚动文字的偏移
        int textOffset = -100;
        while (!flag) {
            if (leftKey > 0) {
                targtSate = 2;
                leftKey = 0;
                PlayerState.companion--;
                if (PlayerState.companion < 0) {
                    PlayerState.companion = 2;
                }
            } else if (rightKey > 0) {
                targtSate = 4;
                rightKey = 0;
                PlayerState.companion++;
                if (PlayerState.companion > 2) {
                    PlayerState.companion = 0;
                }
            } else if (leftSoftKey > 0) {
                leftSoftKey = 0;
                flag = true;
                currentBattle = 1;
            } else if (rightSoftKey > 0 || fireKey > 0) {
                fireKey = 0;
                rightSoftKey = 0;
                // Confirm keeps the choice only for an owned companion; otherwise a message box
                // shows and the screen stays.
                if (ShopItem.items[PlayerState.companion].owned) {
                    flag = true;
                    currentBattle = 1;
                } else {
                    showMessage("美女未解锁", 15);
                    needRedraw = true;
                }
            }
            switch (targtSate) {
                case 0:
                    // Idle state: the description scrolls left 3 px per frame inside a 110 by 30
                    // clip, and restarts from -100 after moving past its length times glyphWidth.
                    textOffset += 3;
                    backBuffer.setColor(16777215);
                    backBuffer.setClip(115, 85, 110, 30);
                    basicUi.drawAction(133, 0, 20);
                    backBuffer.drawString(ShopItem.tipTable[PlayerState.companion][1], 115 - textOffset, 85, 20);
                    backBuffer.setClip(0, 0, 240, 320);
                    if (textOffset > ShopItem.tipTable[PlayerState.companion][1].length() * GameUtil.glyphWidth) {
                        textOffset = -100;
                    }
                    if (needRedraw) {
                        needRedraw = false;
                        basicUi.drawAction(3, 0, 0);
                        backBuffer.drawImage(gzhuImage, 0, 40, 0);
                        backBuffer.drawImage(portraitFrame, 60, 100, 3);
            			backBuffer.drawImage(Hud.companionPortraitImages[PlayerState.companion], 60, 100, 3);
                        backBuffer.drawImage(Hud.companionImage, spriteX, spriteY, 33);
                        if (!ShopItem.items[PlayerState.companion].owned) {
                            backBuffer.drawImage(beijing, GameUtil.centerX, 250, 17);
                        }
                    }
                    presentFrame();
                    break;
                case 1:
                    // States 2 and 4 draw the swap-out frame, 1 and 3 reload the full companion
                    // picture, and 5 redraws the panel and title and goes back to 0.
                    targtSate = 5;
                    basicUi.drawAction(48, 0, 0);
                    presentFrame();
                    resourcePath = "/Mn";
                    resourcePath = "";
                    Hud.companionImage = null;
                    Hud.companionImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Mn_").append(PlayerState.companion).append(".png").toString());
                    break;
                case 2:
                    targtSate = 1;
                    basicUi.drawAction(47, 0, 0);
                    basicUi.drawAction(49, 0, 0);
                    backBuffer.drawImage(portraitFrame, 60, 100, 3);
                    backBuffer.drawImage(Hud.companionPortraitImages[PlayerState.companion], 60, 100, 3);
                    presentFrame();
                    break;
                case 3:
                    targtSate = 5;
                    basicUi.drawAction(50, 0, 0);
                    presentFrame();
                    resourcePath = "/Mn";
                    resourcePath = "";
                    Hud.companionImage = null;
                    Hud.companionImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Mn_").append(PlayerState.companion).append(".png").toString());
                    break;
                case 4:
                    targtSate = 3;
                    basicUi.drawAction(51, 0, 0);
                    backBuffer.drawImage(portraitFrame, 60, 100, 3);
                    backBuffer.drawImage(Hud.companionPortraitImages[PlayerState.companion], 60, 100, 3);
                    presentFrame();
                    break;
                case 5:
                    textOffset = -100;
					targtSate = 0;
                    backBuffer.setClip(0, 140, 240, 156);
                    basicUi.drawAction(3, 0, 0);
                    backBuffer.drawImage(gzhuImage, 0, 40, 0);
                    backBuffer.drawImage(Hud.companionImage, spriteX, spriteY, 33);
                    if (!ShopItem.items[PlayerState.companion].owned) {
                        backBuffer.drawImage(beijing, GameUtil.centerX, 250, 17);
                    }
                    basicUi.drawAction(133, 0, 20);
                    basicUi.drawAction(3, 0, 0);
                    backBuffer.setClip(115, 50, 240, 45);
                    basicUi.drawAction(133, 0, 0);
                    backBuffer.drawString(ShopItem.tipTable[PlayerState.companion][0], 115, 50, 20);
                    backBuffer.setClip(0, 0, 240, 320);
                    presentFrame();
                    break;
                default:
                    break;
            }
        }
        // Any way of leaving with a companion not owned resets the choice to companion 0, so a
        // locked companion is never kept.
        if (!ShopItem.items[PlayerState.companion].owned) {
            PlayerState.companion = 0;
            Hud.companionImage = null;
            resourcePath = "/Mn";
            resourcePath = "";
            Hud.companionImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Mn_").append(PlayerState.companion).append(".png").toString());
        }
        backBuffer.setClip(0, 112, 240, 188);
        basicUi.drawAction(3, 0, 0);
        backBuffer.drawImage(gzhuImage, 0, 40, 0);
        backBuffer.drawImage(Hud.companionImage, spriteX, spriteY, 33);
        backBuffer.setClip(0, 0, 240, 113);
        for (int i = 0; i < 3; i++) {
            Hud.companionPortraitImages[i] = null;
        }
    }

    /**
     * World map screen where one of the three regions is chosen.
     */
    public final void showRouteChoice() {
        // World map. Left or up raises regionIndex and right or down lowers it, both wrapping over
        // 0 to 2; confirm opens the track list with trackIndex 0, and the leftSoftKey flag returns
        // to the mode menu.
        wrappedLines = null;
        // One of three lines is chosen at random and wrapped at 135 px into wrappedLines.
        switch (GameUtil.randomInt(1, 3)) {
            case 1:
                wrappedLines = GameUtil.wrapText("想去挑战哪里的比赛呢？", 135);
                break;
            case 2:
                wrappedLines = GameUtil.wrapText("我会陪你到世界的每个角落", 135);
                break;
            case 3:
                wrappedLines = GameUtil.wrapText("征服全世界吧，我的英雄！", 135);
                break;
            default:
                break;
        }
        resourcePath = "/topic";
        resourcePath = "";
        Hud.rpmImage = null;
        Hud.rpmImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/topic_0.png").toString());
        resourcePath = "/dijiao";
        resourcePath = "";
        Hud.roadImage = null;
        Hud.roadImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/dijiao_0.png").toString());
        Hud.worldMapImage = GameUtil.loadImage("/ditu.png");
        resourcePath = "/Ui";
        resourcePath = "";
        AnimatedSprite marker = new AnimatedSprite("41");
        marker.setAction(0);
        regionIndex = 0;
        backBuffer.drawImage(Hud.rpmImage, 35, 0, 0);
        backBuffer.drawImage(Hud.roadImage, 240, 18, 24);
        boolean arrived = false;
        // The companion moves to x 180 and the car leaves to -100; the map is drawn when the
        // companion arrives.
        targetSpriteX = 180;
        targetCarX = -100;
        while (!arrived) {
            backBuffer.drawImage(gzhuImage, 0, 40, 0);
            moveSpriteTowardTarget();
            moveCarTowardTarget();
            if (spriteX - targetSpriteX == 0) {
                arrived = true;
                backBuffer.drawImage(Hud.worldMapImage, 10, 60, 0);
            }
            drawCar(carX, carY, true);
            backBuffer.drawImage(Hud.companionImage, spriteX, spriteY, 33);
            presentFrame();
        }
        carX = GameUtil.screenWidth + 85;
        boolean done = false;
        backBuffer.setColor(16777215);
        boolean animating = true;
        while (!done) {
            if (leftKey <= 0 && upKey <= 0) {
                if (rightKey <= 0 && downKey <= 0) {
                    if (leftSoftKey > 0) {
                        leftSoftKey = 0;
                        done = true;
                        currentBattle = 1;
                    } else if (rightSoftKey > 0 || fireKey > 0) {
                        trackIndex = 0;
                        fireKey = 0;
                        rightSoftKey = 0;
                        done = true;
                        currentBattle = 7;
                    }
                } else {
                    downKey = 0;
                    rightKey = 0;
                    regionIndex--;
                    if (regionIndex < 0) {
                        regionIndex = 2;
                    }
                    marker.setAction(regionIndex);
                    animating = true;
                }
            } else {
                upKey = 0;
                leftKey = 0;
                regionIndex++;
                if (regionIndex > 2) {
                    regionIndex = 0;
                }
                marker.setAction(regionIndex);
                animating = true;
            }
            // After a region change the marker animation plays through once and then holds on its
            // last frame.
            if (animating) {
                marker.advanceFrame();
                if (marker.isLastFrame()) {
                    animating = false;
                }
            }
            // Only the map area is clipped and redrawn, and the marker is placed per region: (180,
            // 100), (110, 120) or (45, 95).
            backBuffer.setClip(40, 60, 155, 75);
            switch (regionIndex) {
                case 0:
                    backBuffer.drawImage(Hud.worldMapImage, 10, 60, 0);
                    marker.draw(backBuffer, 180, 100, 0);
                    break;
                case 1:
                    backBuffer.drawImage(Hud.worldMapImage, 10, 60, 0);
                    marker.draw(backBuffer, 110, 120, 0);
                    break;
                case 2:
                    backBuffer.drawImage(Hud.worldMapImage, 10, 60, 0);
                    marker.draw(backBuffer, 45, 95, 0);
                    break;
                default:
                    break;
            }
            backBuffer.setClip(0, 0, 240, 320);
            presentFrame();
        }
        Hud.worldMapImage = null;
    }

    /**
     * Track list of the chosen region.
     */
    public final void showRaceOptions() {
        // Track list of the chosen region. It shows each track's picture, lock, best place and
        // score, and starts a race only on an unlocked track.
        boolean selectDone = false;
        resourcePath = "/topic";
        resourcePath = "";
        Hud.rpmImage = null;
        Hud.rpmImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/topic_1.png").toString());
        resourcePath = "/dijiao";
        resourcePath = "";
        Hud.roadImage = null;
        Hud.roadImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/dijiao_1.png").toString());
        resourcePath = "/RAC_UI_";
        resourcePath = "";
        Image bbtu = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Ui_SaiDaozi_0.png").toString());
        Image bbfu = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Ui_SaiDaozi_1.png").toString());
        resourcePath = "";
        Image images[] = new Image[3];
        resourcePath = "/RAC_UI_";
        resourcePath = "";
        Image cihang[] = GameUtil.loadImages(new StringBuffer().append(resourcePath).append("/Ui_SaiDaok_").toString(), 9);
        // Region 2 has only two tracks, so images[2] stays null there; trackIndex never reaches 2
        // in that region.
        switch (regionIndex) {
            case 0:
                images[0] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Ui_SaiDao_0.png").toString());
                images[1] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Ui_SaiDao_1.png").toString());
                images[2] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Ui_SaiDao_2.png").toString());
                break;
            case 1:
                images[0] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Ui_SaiDao_3.png").toString());
                images[1] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Ui_SaiDao_4.png").toString());
                images[2] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Ui_SaiDao_5.png").toString());
                break;
            case 2:
                images[0] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Ui_SaiDao_6.png").toString());
                images[1] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Ui_SaiDao_7.png").toString());
                break;
            default:
                break;
        }
        backBuffer.setClip(0, 0, 240, 320);
        backBuffer.drawImage(Hud.rpmImage, 35, 0, 0);
        backBuffer.drawImage(Hud.roadImage, 240, 18, 24);
        targetSpriteX = 185;
        targetCarX = 350;
        while (!selectDone) {
        	moveSpriteTowardTarget();
        	moveCarTowardTarget();
            if ((spriteX - targetSpriteX) == 0) {
                selectDone = true;
            }
            backBuffer.drawImage(gzhuImage, 0, 40, 0);
            drawCar(carX, carY, true);
            backBuffer.drawImage(Hud.companionImage, spriteX, spriteY, 33);
            presentFrame();
        }

        carX = GameUtil.screenWidth + 85;
        selectDone = false;
        // This loop runs exactly once, drawing the companion and one frame.
        while (!selectDone) {
            backBuffer.drawImage(Hud.companionImage, spriteX, spriteY, 33);
            presentFrame();
            selectDone = true;
        }
        for (int i = 0; i < 3; i++) {
            // An unlockedTracks value of 1 means locked and 0 means open. The third row is skipped
            // in region 2, which has no third track.
            if ((i != 2 || regionIndex != 2) && SeasonProgress.unlockedTracks[(regionIndex * 3) + i] == 1) {
                backBuffer.drawImage(Hud.smallLockImage, 192, 75 + (i * 30), 3);
            }
        }
        backBuffer.setClip(0, 0, 240, 320);
        backBuffer.setColor(16777215);
        int blink = 0;
        boolean finished = false;
        needRedraw = true;
        trackIndex = 0;
        // Stage number is regionIndex * 3 + trackIndex; region 1 row 2 is stage 5, and region 2
        // holds stages 6 and 7.
        PlayerState.stageIndex = (regionIndex * 3) + trackIndex;
        while (!finished) {
            blink++;
            if (blink > 2) {
                blink = 0;
            }
            // Up and down wrap over three rows in regions 0 and 1 and over two in region 2. Each
            // change recomputes the stage and picks one of its two dialogue lines at random.
            if (upKey > 0) {
                upKey = 0;
                trackIndex--;
                if (trackIndex < 0) {
                    if (regionIndex < 2) {
                        trackIndex = 2;
                    } else {
                        trackIndex = 1;
                    }
                }
                PlayerState.stageIndex = (regionIndex * 3) + trackIndex;
                wrappedLines = null;
                wrappedLines = GameUtil.wrapText(GameUtil.dialogTexts[PlayerState.stageIndex][GameUtil.randomInt(0, 1)], 135);
                needRedraw = true;
            } else if (downKey > 0) {
                downKey = 0;
                trackIndex++;
                if (regionIndex < 2) {
                    if (trackIndex > 2) {
                        trackIndex = 0;
                    }
                } else if (trackIndex > 1) {
                    trackIndex = 0;
                }
                PlayerState.stageIndex = (regionIndex * 3) + trackIndex;
                wrappedLines = null;
                wrappedLines = GameUtil.wrapText(GameUtil.dialogTexts[PlayerState.stageIndex][GameUtil.randomInt(0, 1)], 135);
                needRedraw = true;
            } else if (leftSoftKey > 0) {
                finished = true;
                carX = -100;
                leftSoftKey = 0;
                System.out.println("STATE_SELECT_SAICHANG");
                currentBattle = 6;
                needRedraw = true;
            } else if (rightSoftKey > 0 || fireKey > 0) {
                fireKey = 0;
                rightSoftKey = 0;
                // Only an open track starts the race; a locked one shows a message and stays on
                // the list.
                if (SeasonProgress.unlockedTracks[PlayerState.stageIndex] == 0) {
                    finished = true;
                    currentBattle = 11;
                    needRedraw = true;
                } else {
                    showMessage("该赛道未解锁", 10);
                    needRedraw = true;
                }
            }
            //每个地区的赛道数
            int rows = 0;
            switch (regionIndex) {
                case 0:
                case 1:
                    rows = 3;
                    break;
                case 2:
                    rows = 2;
                    break;
                default:
                    break;
            }
            if (needRedraw) {
                needRedraw = false;
                backBuffer.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                backBuffer.setClip(0, 58, 240, 236);
                backBuffer.drawImage(gzhuImage, 0, 40, 0);
                for (int i = 0; i < rows; i++) {
                    Image frame;
                    Image label;
                    if (i == trackIndex) {
                    	frame = uiImages[4];
                        label = bbtu;
                    } else {
						frame = uiImages[6];
                        label = bbfu;
                    }
                    backBuffer.drawImage(frame, 130, 60 + (i * 30), 0);
                    // Track names come from a label strip, 12 px per stage, so row i of region r
                    // uses strip row (r * 3 + i) * 12.
                    GameUtil.drawClippedImage(170, 65 + (i * 30), 50, 12, 0, ((regionIndex * 3) + i) * 12, label, backBuffer);
                }
                backBuffer.setClip(0, 0, 240, 320);
                backBuffer.drawImage(cihang[0], 10, 57, 0);
                backBuffer.drawImage(cihang[1], 92, 57, 0);
                backBuffer.drawImage(cihang[6], 10, 78, 0);
                backBuffer.drawImage(cihang[5], 10, 160, 0);
                backBuffer.drawImage(cihang[4], 30, 176, 0);
                backBuffer.drawImage(cihang[2], 122, 101, 0);
                backBuffer.drawImage(cihang[3], 125, 160, 24);
                backBuffer.drawImage(images[trackIndex], 67, 126, 3);
                backBuffer.setClip(140, 0, 140, 120);
                backBuffer.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                backBuffer.drawImage(Hud.companionImage, spriteX, spriteY, 33);
                for (int i = 0; i < 3; i++) {
                    if ((i != 2 || regionIndex != 2) && SeasonProgress.unlockedTracks[(regionIndex * 3) + i] == 1) {
                        backBuffer.drawImage(Hud.smallLockImage, 192, 75 + (i * 29), 3);
                    }
                }
                // The best-place medal is cut from a two-column grid of 22 by 17 cells: place p
                // uses column (p - 1) % 2 and row (p - 1) / 2, so third place is the cell at (0,
                // 17).
                GameUtil.drawClippedImage(98, 81, 22, 17, ((SeasonProgress.bestPlaces[PlayerState.stageIndex] - 1) % 2) * 22, ((SeasonProgress.bestPlaces[PlayerState.stageIndex] - 1) / 2) * 17, cihang[7], backBuffer);
                backBuffer.drawImage(cihang[8], 40, 68, 6);
                PlayerState.drawStageScore();
            }
            // The pointer animates every frame even when the list itself is not redrawn.
            arrowSprite.draw(backBuffer, 180, 70 + (trackIndex * 30), 0);
            arrowSprite.advanceFrame();
            presentFrame();
        }
        images[0] = null;
        images[1] = null;
        images[2] = null;
        // isPlay must be true before state 11, or runGameLoop would return at once.
        isPlay = true;
        if (currentBattle == 11) {
            loadTips();
        }
    }

    /**
     * Tuning screen for selectedCar. Left and right pick one of seven part categories, up and down
     * one of four slots, and confirm equips an owned part, offers to buy an unlocked one, or
     * reports a locked one. The leftSoftKey flag returns to the garage.
     */
    public final void showTuningMenu() {
        boolean selectDone = false;
        resourcePath = "/RAC_UI_";
        resourcePath = "";
        // The part-list images are loaded only when missing and stay until initRace frees them.
        if (Hud.mapImages == null) {
            Hud.mapImages = GameUtil.loadImages(new StringBuffer().append(resourcePath).append("/Ui_TaoJan_").toString(), 2);
        }
        if (Hud.finishImage == null) {
            Hud.finishImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Ui_TaoJank.png").toString());
        }
		if (Hud.cornerFrameImages == null) {
			Hud.cornerFrameImages = new Image[7][2];
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 2; j++) {
                    Hud.cornerFrameImages[i][j] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/gaizhuang_").append(i).append("_").append(j).append(".png").toString());
                }
            }
		}

		Image bbtu = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Ui_Biao.png").toString());
		Image bfu = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Ui_E.png").toString());
		resourcePath = "/djiao";
		resourcePath = "";
		Hud.roadImage = null;
		Hud.roadImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/dijiao_3.png").toString());
        drawStatusBar();
        // The highlight starts on the slot that is equipped in the current category; if none is
        // equipped, posNum keeps its old value.
        for (int i = 0; i < 4; i++) {
            if (ItemTable.grid[selectedCar][partType][i].equipped) {
               posNum = i;
            }
        }
        resourcePath = "/RAC_UI_";
		resourcePath = "";
		if (Hud.mapImages == null) {
			Hud.mapImages = GameUtil.loadImages(new StringBuffer().append(resourcePath).append("/Ui_TaoJan_").toString(), 2);
		}
		if (Hud.finishImage == null) {
			Hud.finishImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Ui_TaoJank.png").toString());
		}
		if (Hud.cornerFrameImages == null) {
			Hud.cornerFrameImages = new Image[7][2];
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 2; j++) {
                    Hud.cornerFrameImages[i][j] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/gaizhuang_").append(i).append("_").append(j).append(".png").toString());
                }
            }
		}
		// The companion leaves to the left while the car slides to x 120; the loop ends when the
		// car arrives.
		targetSpriteX = -100;
        targetCarX = 120;

        while (!selectDone) {
            moveCarTowardTarget();
            moveSpriteTowardTarget();
            if (carX - targetCarX == 0) {
                selectDone = true;
            }
            backBuffer.drawImage(gzhuImage, 0, 40, 0);
            drawCar(carX, carY, false);
            backBuffer.drawImage(Hud.companionImage, spriteX, spriteY, 33);
            presentFrame();
        }
        backBuffer.setClip(0, 0, 240, 150);
        needRedraw = true;
        boolean flag = false;
        while (!flag) {
            // Up and down wrap the slot over 0 to 3.
            if (upKey > 0) {
                posNum--;
                if (posNum < 0) {
                    posNum = 3;
                }
                upKey = 0;
                needRedraw = true;
            } else if (downKey > 0) {
            	posNum++;
            	if (posNum > 3) {
                    posNum = 0;
                }
            	downKey = 0;
                needRedraw = true;
            } else if (leftKey > 0) {
            	partType--;
                if (partType < 0) {
                	partType = 6;
                }
                for (int i = 0; i < 4; i++) {
                    if (ItemTable.grid[selectedCar][partType][i].equipped) {
                        posNum = i;
                    }
                }
                leftKey = 0;
                needRedraw = true;
            } else if (rightKey > 0) {
            	partType++;
                if (partType > 6) {
                	partType = 0;
                }
                for (int i = 0; i < 4; i++) {
                    if (ItemTable.grid[selectedCar][partType][i].equipped) {
                        posNum = i;
                    }
                }
                rightKey = 0;
                needRedraw = true;
            } else if (rightSoftKey <= 0 && fireKey <= 0) {
                // Leaving sets posNum back to the equipped slot, so the next visit does not open
                // on a part that was only being browsed.
                if (leftSoftKey > 0) {
                    leftSoftKey = 0;
                    flag = true;
                    currentBattle = 8;
                    for (int i = 0; i < 4; i++) {
                        if (ItemTable.grid[selectedCar][partType][i].equipped) {
                            posNum = i;
                        }
                    }
                    needRedraw = true;
                }
            } else {
            	//装备或购买配件
                fireKey = 0;
                rightSoftKey = 0;
                // Equipping clears the flag on all four slots first, so exactly one slot stays
                // equipped.
                if (ItemTable.grid[selectedCar][partType][posNum].owned) {
                	ItemTable.grid[selectedCar][partType][0].equipped = false;
                    ItemTable.grid[selectedCar][partType][1].equipped = false;
                    ItemTable.grid[selectedCar][partType][2].equipped = false;
                    ItemTable.grid[selectedCar][partType][3].equipped = false;
                    ItemTable.grid[selectedCar][partType][posNum].equipped = true;
                    if (partType == 0) {
                        // Category 0's equipped slot is also copied into PlayerState.activePart.
                        PlayerState.activePart = posNum;
                    }
                    showMessage("装备成功", 5);
                    SaveStore.saveRecord();
                } else if (ItemTable.grid[selectedCar][partType][posNum].unlocked) {
                    // confirmPartPurchase shows the price, takes the money, and equips the part
                    // when the player says yes.
                    confirmPartPurchase();
                } else {
                    showMessage("配件未解锁", 15);
                }
                needRedraw = true;
            }
            if (needRedraw) {
            	needRedraw = false;
            	backBuffer.drawImage(gzhuImage, 0, 40, 0);
            	backBuffer.drawImage(Hud.finishImage, 20, 52, 0);
				// Four part rows 17 px apart. The name comes from the owned or the not-owned
				// strip, a lock is drawn when the part is not unlocked, and a mark is drawn when
				// it is equipped.
				for (int i = 0; i < 4; i++) {
					if (ItemTable.grid[selectedCar][partType][i].owned) {
						GameUtil.drawClippedImage(40, 66 + (i * 17), 49, 13, 0, 13 * i, Hud.mapImages[1], backBuffer);
					} else {
						GameUtil.drawClippedImage(40, 66 + (i * 17), 49, 13, 0, 13 * i, Hud.mapImages[0], backBuffer);
					}
					if (!ItemTable.grid[selectedCar][partType][i].unlocked) {
					    backBuffer.drawImage(Hud.smallLockImage, 94, 67 + (i * 17), 0);
					}
                    if (ItemTable.grid[selectedCar][partType][i].equipped) {
                    	backBuffer.drawImage(bfu, 94, 67 + (i * 17), 0);
                    }
                }
                backBuffer.drawImage(bbtu, 28, 67 + (posNum * 17), 0);
                // Only stats the highlighted part actually raises get a row, filled from the top.
                // Each shows the car total with that part swapped in, from sumStat with
                // equippedOnly false.
                int row = 0;
                if (ItemTable.grid[selectedCar][partType][posNum].topSpeed > 0) {
                    basicUi.drawAction(114, 120, 75 + (row * 17));
                    Hud.drawSpriteDigits(sumStat(0, false), 204, 70 + (row * 17), 1);
                    row++;
                }
                if (ItemTable.grid[selectedCar][partType][posNum].acceleration > 0) {
                    basicUi.drawAction(115, 120, 75 + (row * 17));
                    Hud.drawSpriteDigits(sumStat(1, false), 204, 70 + (row * 17), 1);
                    row++;
                }
                if (ItemTable.grid[selectedCar][partType][posNum].handling > 0) {
                    basicUi.drawAction(116, 120, 75 + (row * 17));
                    Hud.drawSpriteDigits(sumStat(2, false), 204, 70 + (row * 17), 1);
                    row++;
                }
                if (ItemTable.grid[selectedCar][partType][posNum].reward > 0) {
                    basicUi.drawAction(117, 120, 75 + (row * 17));
                    Hud.drawSpriteDigits(sumStat(3, false), 204, 70 + (row * 17), 1);
                    row++;
                }
                if (ItemTable.grid[selectedCar][partType][posNum].nitroCapacity > 0) {
                    basicUi.drawAction(118, 120, 75 + (row * 17));
                    Hud.drawSpriteDigits(sumStat(4, false), 204, 70 + (row * 17), 1);
                    row++;
                }
                //价格固定在第四行
                int priceRow = 3;
                // The price of a part not owned goes on the fourth row at y 75 + 3 * 17, whatever
                // rows the stats took.
                if (!ItemTable.grid[selectedCar][partType][posNum].owned) {
                    basicUi.drawAction(119, 120, 75 + (priceRow * 17));
                    Hud.drawSpriteDigits(ItemTable.grid[selectedCar][partType][posNum].price, 204, 70 + (priceRow * 17), 1);
                }
                drawPartTabs(partType);
                drawCar(carX, carY, false);
			}
            presentFrame();
        }
        selectDone = false;
        while (!selectDone) {
            selectDone = true;
            drawCar(carX, carY, false);
            presentFrame();
        }
        // currentMenu 10 tells the garage to keep selectedCar on return.
        currentMenu = 10;
    }

    /**
     * Redraws the title, money and rank frame of the menu screens. Rank is recomputed first so it
     * reflects the latest purchases and results.
     */
    public final void drawStatusBar() {
        backBuffer.setClip(0, 0, 240, 320);
        try {
            computeTotalRank();
			backBuffer.drawImage(Hud.rpmImage, 35, 0, 0);
			Hud.drawUiDigits(PlayerState.money, 40, 275, 0);
			// The corner pieces use anchors 36 and 40, which are Graphics.BOTTOM with LEFT or with
			// RIGHT, to hang from the bottom screen corners.
			backBuffer.drawImage(uiImages[11], 0, 0, 0);
			backBuffer.drawImage(uiImages[0], 141, 0, 0);
			backBuffer.drawImage(Hud.roadImage, 240, 18, 24);
			backBuffer.drawImage(uiImages[1], 0, 296, 0);
			// The same footer piece is drawn again at x 120 with transform 2, which is a
			// horizontal mirror in MIDP's Sprite constants, to close the bar on the right.
			drawRotatedAt(uiImages[1], 120, 296, 2, 0);
			backBuffer.drawImage(uiImages[12], 0, 320, 36);
			backBuffer.drawImage(uiImages[3], 240, 320, 40);
			//钱
            backBuffer.drawImage(uiImages[8], 40, 301, 0);
            Hud.drawUiDigits(PlayerState.money, 80, 302, 0);
            backBuffer.drawImage(uiImages[9], 130, 301, 0);
			backBuffer.drawImage(gzhuImage, 0, 40, 0);
			// A suffix glyph is cut from uiImages[10] and placed at 190 plus the value
			// Hud.drawUiDigits returns for the rank digits.
			GameUtil.drawClippedImage(Hud.drawUiDigits(PlayerState.rank, 190, 303, 0) + 190, 303, 6, 9, 60, 0, uiImages[10], backBuffer);
        } catch (Exception ex) {
            System.out.println(Hud.rpmImage);
        }
    }

    /**
     * Draws the seven category tabs, 28 px apart. Unselected tabs start at x 20, and the selected
     * tab is drawn at 14 + type * 28 with its own image and an arrow half on each side. With type
     * 2 the tab is at x 70 and the arrows at 65 and 103.
     */
    public final void drawPartTabs(int type) {
        resourcePath = "/RAC_UI_";
		resourcePath = "";
		if (arrowImg == null) {
			arrowImg = GameUtil.loadImage(new StringBuffer()
					.append(resourcePath).append("/gzhjiantou.png").toString());
		}
		backBuffer.setClip(9, 160, 238, 45);
        backBuffer.drawImage(gzhuImage, 0, 40, 0);
        for (int i = 0; i < 7; i++) {
            if (type != i) {
            	backBuffer.drawImage(Hud.cornerFrameImages[i][0], 20 + (i * 28), 160, 0);
            }
        }
        backBuffer.drawImage(Hud.cornerFrameImages[type][1], 14 + (type * 28), 160, 0);
        // arrowImg holds two 7 by 14 arrows side by side: x 0 to 7 for the left arrow and x 7 to
        // 14 for the right.
        GameUtil.drawClippedImage(9 + type * 28, 167, 7, 14, 0, 0, arrowImg, backBuffer);
        GameUtil.drawClippedImage(9 + type * 28 + 38, 167, 7, 14, 7, 0, arrowImg, backBuffer);
		backBuffer.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
    }

    /**
     * Sums a car stat with its equipped parts; unless only equipped parts are
     * asked for, the highlighted part replaces the equipped one of its type.
     */
    public final int sumStat(int stat, boolean equippedOnly) {
        // Adds the car's base value and one part per category. Stat indexes: 0 top speed, 1
        // acceleration, 2 handling, 3 the car's rank with the parts' reward, 4 nitro capacity, 5
        // price. For example, a car with top speed 100 and an equipped +10 part in category 0
        // gives 110 when equippedOnly is true; previewing a +20 part in that category gives 120.
        int total = 0;
        switch (stat) {
            case 0:
                total = UpgradeLevel.levels[selectedCar].topSpeed;
                break;
            case 1:
                total = UpgradeLevel.levels[selectedCar].acceleration;
                break;
            case 2:
                total = UpgradeLevel.levels[selectedCar].handling;
                break;
            case 3:
                total = UpgradeLevel.levels[selectedCar].rank;
                break;
            case 4:
                total = UpgradeLevel.levels[selectedCar].nitroCapacity;
                break;
            case 5:
                total = UpgradeLevel.levels[selectedCar].price;
                break;
            default:
                break;
        }
        // Categories without an equipped part add nothing.
        for (int type = 0; type < 7; type++) {
            for (int slot = 0; slot < 4; slot++) {
                // With equippedOnly false, the highlighted part (posNum) replaces whatever is
                // equipped in type partType. This is how the tuning screen previews stats before
                // buying; the break stops after one part per type.
                if (partType == type && !equippedOnly) {
                    switch (stat) {
                        case 0:
                            total += ItemTable.grid[selectedCar][type][posNum].topSpeed;
                            break;
                        case 1:
                            total += ItemTable.grid[selectedCar][type][posNum].acceleration;
                            break;
                        case 2:
                            total += ItemTable.grid[selectedCar][type][posNum].handling;
                            break;
                        case 3:
                            total += ItemTable.grid[selectedCar][type][posNum].reward;
                            break;
                        case 4:
                            total += ItemTable.grid[selectedCar][type][posNum].nitroCapacity;
                            break;
                        case 5:
                            total += ItemTable.grid[selectedCar][type][posNum].price;
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // Only one equipped slot per type is added; the break leaves the slot
                // loop at the first match.
                if (ItemTable.grid[selectedCar][type][slot].equipped) {
                    switch (stat) {
                        case 0:
                            total += ItemTable.grid[selectedCar][type][slot].topSpeed;
                            break;
                        case 1:
                            total += ItemTable.grid[selectedCar][type][slot].acceleration;
                            break;
                        case 2:
                            total += ItemTable.grid[selectedCar][type][slot].handling;
                            break;
                        case 3:
                            total += ItemTable.grid[selectedCar][type][slot].reward;
                            break;
                        case 4:
                            total += ItemTable.grid[selectedCar][type][slot].nitroCapacity;
                            break;
                        case 5:
                            total += ItemTable.grid[selectedCar][type][slot].price;
                            break;
                        default:
                            break;
                    }
                    break;
                }
            }
        }
        return total;
    }

    /**
     * Shows a one-line message box until a key is pressed or the ticks run out.
     */
    public final void showMessage(String text, int ticks) {
        // Draws the box once, then waits until a key press sets anyKeyHeld or the count passes
        // ticks. ticks 15 lasts 16 frames, so at least about 0.96 s at 60 ms per frame.
        backBuffer.setColor(16777215);
        backBuffer.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        menuBox.drawAction(8, GameUtil.centerX, GameUtil.centerY);
        backBuffer.drawString(text, GameUtil.centerX, GameUtil.centerY + GameUtil.paddedGlyphWidth / 3, Graphics.BASELINE | Graphics.HCENTER);
        // Keys are cleared before the wait so an earlier press cannot skip the box at once, and
        // again after so the closing key does not reach the caller.
        clearKeys();
        int count = 0;
        while (anyKeyHeld == 0) {
            count++;
            if (count > ticks) {
                anyKeyHeld = 1;
            }
            presentFrame();
        }
        clearKeys();
    }

    /**
     * Same wait as showMessage, but the text is wrapped at 140 px and centred on y 104 at x 88.
     * Two 16 px lines start at 104 - 16 = 88 and 104.
     */
    public final void showCenteredMessage(String text, int ticks) {
        wrappedLines = null;
        wrappedLines = GameUtil.wrapText(text, 140);
        backBuffer.setColor(16777215);
        backBuffer.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        basicUi.drawAction(134, 0, 0);
        for (int i = 0; i < wrappedLines.length; i++) {
            backBuffer.drawString(wrappedLines[i], 88, 104 - wrappedLines.length * GameUtil.paddedGlyphWidth / 2 + i * GameUtil.paddedGlyphWidth, 20);
        }
        clearKeys();
        int count = 0;
        while (anyKeyHeld == 0) {
            count++;
            if (count > ticks) {
                anyKeyHeld = 1;
            }
            presentFrame();
        }
        clearKeys();
    }

    /**
     * Same as showCenteredMessage, but the box is drawn with basicUi action 123 and the lines are
     * centred on y 222 at x 17.
     */
    public final void showSideMessage(String text, int ticks) {
        wrappedLines = null;
        wrappedLines = GameUtil.wrapText(text, 140);
        backBuffer.setColor(16777215);
        backBuffer.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        basicUi.drawAction(123, 0, 0);
        for (int i = 0; i < wrappedLines.length; i++) {
            backBuffer.drawString(wrappedLines[i], 17, 222 - wrappedLines.length * GameUtil.paddedGlyphWidth / 2 + i * GameUtil.paddedGlyphWidth, 20);
        }
        clearKeys();
        int count = 0;
        while (anyKeyHeld == 0) {
            count++;
            if (count > ticks) {
                anyKeyHeld = 1;
            }
            presentFrame();
        }
        clearKeys();
    }

    /**
     * Buy dialog for the highlighted part. Focus starts on frame 1, left and right toggle it, and
     * the leftSoftKey flag cancels. Confirm on frame 0 with enough money marks the part owned,
     * takes the price, equips it alone in its category and saves. With too little money nothing is
     * bought and the dialog still closes.
     */
    public final void confirmPartPurchase() {
        int i = 1;
        boolean selectDone = false;
        backBuffer.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        menuBox.currentAction = 0;
        menuBox.currentFrame = 1;
        needRedraw = true;
        while (!selectDone) {
            if (needRedraw) {
                needRedraw = false;
                menuBox.currentFrame = i;
                menuBox.draw(GameUtil.centerX, GameUtil.centerY);
                // The price is drawn over the box each time it is redrawn.
                Hud.drawSpriteDigits(ItemTable.grid[selectedCar][partType][posNum].price, 120, 160, 2);
            }
            presentFrame();
            if (leftKey > 0) {
                leftKey = 0;
                if (i == 0) {
                    i = 1;
                } else {
                    i = 0;
                }
                needRedraw = true;
                continue;
            }
            if (rightKey > 0) {
                rightKey = 0;
                if (i == 0) {
                    i = 1;
                } else {
                    i = 0;
                }
                needRedraw = true;
                continue;
            }
            if (leftSoftKey > 0) {
                leftSoftKey = 0;
                selectDone = true;
                continue;
            }
            if (fireKey <= 0 && rightSoftKey <= 0) {
                continue;
            }
            fireKey = 0;
            rightSoftKey = 0;
            if (i == 0) {
                if (PlayerState.money >= ItemTable.grid[selectedCar][partType][posNum].price) {
                    ItemTable.grid[selectedCar][partType][posNum].owned = true;
                    PlayerState.money -= ItemTable.grid[selectedCar][partType][posNum].price;
                    ItemTable.grid[selectedCar][partType][0].equipped = false;
                    ItemTable.grid[selectedCar][partType][1].equipped = false;
                    ItemTable.grid[selectedCar][partType][2].equipped = false;
                    ItemTable.grid[selectedCar][partType][3].equipped = false;
                    ItemTable.grid[selectedCar][partType][posNum].equipped = true;
                    if (partType == 0) {
                        PlayerState.activePart = posNum;
                    }
                    showMessage("购买成功", 5);
                    SaveStore.saveRecord();
                } else {
                    needRedraw = true;
                }
            }
            selectDone = true;
        }
    }

    /**
     * Sell dialog. Focus starts on frame 1 and left and right toggle it. Confirm on frame 0 clears
     * owned, pays getCarSellValue and saves. The trailing clearKeys also clears the leftSoftKey
     * flag, which the cancel branch leaves set.
     */
    public final void confirmSellCar() {
        int i = 1;
        boolean selectDone = false;
        backBuffer.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        menuBox.currentAction = 3;
        menuBox.currentFrame = 1;
        needRedraw = true;
        while (!selectDone) {
            if (needRedraw) {
                needRedraw = false;
                menuBox.currentFrame = i;
                menuBox.draw(GameUtil.centerX, GameUtil.centerY);
                Hud.drawSpriteDigits(getCarSellValue(), 120, 160, 2);
            }
            presentFrame();
            if (leftKey > 0) {
                leftKey = 0;
                if (i == 0) {
                    i = 1;
                } else {
                    i = 0;
                }
                needRedraw = true;
                continue;
            }
            if (rightKey > 0) {
                rightKey = 0;
                if (i == 0) {
                    i = 1;
                } else {
                    i = 0;
                }
                needRedraw = true;
                continue;
            }
            if (leftSoftKey > 0) {
                selectDone = true;
                continue;
            }
            if (fireKey <= 0 && rightSoftKey <= 0) {
                continue;
            }
            fireKey = 0;
            rightSoftKey = 0;
            if (i == 0) {
                UpgradeLevel.levels[selectedCar].owned = false;
                // The value is read after owned is cleared; getCarSellValue reads only the price
                // and the part ownership, so the amount is the same.
                PlayerState.money += getCarSellValue();
                showCenteredMessage("旧的不去新的不来嘛！", 15);
                // If the sold car was the active one, the first car still owned becomes active.
                // The garage refuses to sell the last car, so one is always found.
                if (selectedCar == PlayerState.activeCar) {
                    for (int car = 0; car < 7; car++) {
                        if (UpgradeLevel.levels[car].owned) {
                            PlayerState.activeCar = car;
                            break;
                        }
                    }
                }
                SaveStore.saveRecord();
            }
            selectDone = true;
        }
        clearKeys();
    }

    /**
     * Half of the car price plus all bought parts.
     */
    public final int getCarSellValue() {
        // Sums the car price and the prices of its owned parts, then halves the total with a right
        // shift, rounding down. A 20000 car with 3000 and 1000 parts sells for (20000 + 4000) >> 1
        // = 12000.
        int i = UpgradeLevel.levels[selectedCar].price;
        for (int type = 0; type < 7; type++) {
            for (int slot = 0; slot < 4; slot++) {
                // Only owned parts count toward resale; parts that are unlocked but not
                // bought add nothing.
                if (ItemTable.grid[selectedCar][type][slot].owned) {
                    i += ItemTable.grid[selectedCar][type][slot].price;
                }
            }
        }
        return (i >> 1);
    }

    /**
     * Counts owned cars among the six; the garage refuses to sell when this returns 1.
     */
    public final int countOwnedCars() {
        int i = 0;
        for (int car = 0; car < 6; car++) {
            if (UpgradeLevel.levels[car].owned) {
                i++;
            }
        }
        return i;
    }

    /**
     * Frees the menu art, switches to the countdown music, and behind the loading screen loads
     * everything the race needs: opponents, rivals, player car, track theme, HUD pictures and
     * countdown pictures.
     */
    public final void initRace() {
        arrowSprite = null;
        ResourceCache.clear();
        ResourceCache.clear();
        Hud.rpmImage = null;
        Hud.roadImage = null;
        gzhuImage = null;
        if (uiImages != null) {
            for (int i = 0; i < uiImages.length; i++) {
                uiImages[i] = null;
            }
        }
        uiImages = null;
        gzhuImage = null;
        if (bgmPlayer != null) {
            bgmPlayer.stop();
            bgmPlayer.release();
            bgmPlayer = null;
        }
        // The countdown track is created with 1 as its last argument where the menus pass -1; it
        // is played in runCountdown and replaced when the countdown ends.
        bgmPlayer = MusicPlayer.createPlayer("/p321.mid", "audio/midi", 1);
        showLoadingScreen(0);
        Hud.companionImage = null;
        resourcePath = "/Mn";
        resourcePath = "";
        // The race HUD uses the small companion portrait (Mn_Tou_), which drawRaceHud clips into
        // the top-left panel.
        Hud.companionImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Mn_Tou_").append(PlayerState.companion).append(".png").toString());
        if (Hud.mapImages != null) {
            for (int i = 0; i < 2; i++) {
                Hud.mapImages[i] = null;
            }
        }
        Hud.mapImages = null;
        if (Hud.cornerFrameImages != null) {
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 2; j++) {
                    Hud.cornerFrameImages[i][j] = null;
                }
            }
        }
		Hud.cornerFrameImages = (Image[][]) null;
        Hud.finishImage = null;
        // Opponents are created only when slot 0 is empty; cleanupRace nulls them, so each race
        // gets new ones.
        if (racers[0] == null) {
            for (int i = 0; i < 6; i++) {
                racers[i] = new Enemy();
            }
        }
        for (int i = 0; i < 3; i++) {
            rivals[i] = new Rival();
        }
        PlayerState.loadHero(PlayerState.activeCar);
        if (!hacker) {
            RodScene.loadTheme(PlayerState.stageIndex);
        } else {
            RodScene.loadTheme(8);
        }
        Hud.speedometerImage = null;
        carNameImage = null;
        Effects.init();
        if (!hacker) {
            // Opponents 0 to 3 get consecutive car types from a random start, wrapping after 5,
            // and slot 4 repeats slot 3's type. A start of 4 gives 4, 5, 0, 1 and 1.
            int i = GameUtil.randomInt(0, 5);
            racers[0].setCarType(i);
            if (++i > 5) {
                i = 0;
            }
            racers[1].setCarType(i);
            if (++i > 5) {
                i = 0;
            }
            racers[2].setCarType(i);
            if (++i > 5) {
                i = 0;
            }
            racers[3].setCarType(i);
            racers[4].setCarType(i);
        }
        Rival.init();
        runUi = new Animation("RAC_RunUi");
        // The equipped slot of part category 2 on the active car becomes PlayerState.effectFrame.
        for (int i = 0; i < 4; i++) {
            if (ItemTable.grid[PlayerState.activeCar][2][i].equipped) {
                PlayerState.effectFrame = i;
            }
        }
        resourcePath = "/Meter";
        resourcePath = "";
        Hud.backgroundImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Meter_BL.png").toString());
        Hud.boostBarImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Meter_BN.png").toString());
        Hud.healthBarImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Meter_life.png").toString());
        Hud.gaugeTickImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Meter_Speed.png").toString());
        Hud.gaugeFrameImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Metre_SpeedNum.png").toString());
        resourcePath = "/RAC_UI_";
        resourcePath = "";
        Hud.steerEffectImages[0] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Ui_ZhuanXiang_0.png").toString());
        Hud.steerEffectImages[1] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Ui_ZhuanXiang_1.png").toString());
        Hud.sideMarkerImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Ui_BiaoChi.png").toString());
        // The marker's height less 16 px is stored as Hud.baseOffset, so the marker image must
        // load before this line.
        Hud.baseOffset = (Hud.sideMarkerImage.getHeight() - 16);
        Hud.sideEdgeImages[0] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/icon_L.png").toString());
        Hud.sideEdgeImages[1] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/icon_R.png").toString());
        resourcePath = "/lap";
        resourcePath = "";
        Hud.sparkImages[0] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/lap_0.png").toString());
        Hud.sparkImages[1] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/lap_1.png").toString());
        Hud.sparkImages[2] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/lap_2.png").toString());
        Hud.sparkImages[3] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/lap_3.png").toString());
        resourcePath = "/play";
        resourcePath = "";
        Hud.playerCarImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Ui_PiaoYi_0.png").toString());
        Hud.playerWheelImage = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Ui_PiaoYi_1.png").toString());
        resourcePath = "/Num";
        resourcePath = "";
        // These HUD arrays are filled from index 1 to 4 only; index 0 stays unset.
        for (int i = 1; i < 5; i++) {
            Hud.marksImages[i] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Num_4_").append(i).append(".png").toString());
            Hud.bigDigitImages[i] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Num_5_").append(i).append(".png").toString());
            Hud.indicatorImages[i] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Num_6_").append(i).append(".png").toString());
            Hud.carImages[i] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Num_7_").append(i).append(".png").toString());
            Hud.truckImages[i] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/Num_8_").append(i).append(".png").toString());
        }
        resourcePath = "/mingci";
        resourcePath = "";
        for (int i = 0; i < 5; i++) {
            Hud.effectImages[i] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/mingci_").append(i).append(".png").toString());
        }
        resourcePath = "/play";
        resourcePath = "";
        countdownImages = null;
        countdownImages = new Image[5];
        for (int i = 0; i < 5; i++) {
            countdownImages[i] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/playgo_").append(i).append(".png").toString());
        }
        explosionEffect = new AnimatedSprite("baozha");
        hideLoadingScreen();
    }

    /**
     * Drives the race phases until cleanupRace clears isPlay or the game stops. Phase 0 loads and
     * goes to 1, 1 sets up, 2 counts down, 3 races, 4 passes to 5, 5 shows results and 6 cleans
     * up.
     */
    public final void runGameLoop() {
        isPlay = true;
        while (running && isPlay) {
            switch (phase) {
                case 0:
                    phase = 1;
                    initRace();
                    break;

                case 1:
                    setupRace();
                    phase = 2;
                    break;

                case 2:
                    runCountdown();
                    phase = 3;
                    break;

                case 3:
                    runRaceLoop();
                    // The pause menu may have set phase 1 to restart without reloading, or 6 to
                    // quit without results; only a race that ends another way goes on to the
                    // results.
                    if (phase != 1 && phase != 6) {
                        phase = 4;
                    }
                    break;

                case 4:
                    phase = 5;
                    break;

                case 5:
                    showRaceResult();
                    phase = 6;
                    break;

                case 6:
                    cleanupRace();
                    break;

                default:
                    break;
            }
        }
    }

    public final void setupRace() {
        // Resets the race: three opponents on the grid, two inactive ones further down the track,
        // the player in last place, stats built from the equipped parts and companion, and the
        // roadside scenery placed.
        raceFinished = false;
        Hud.stageIndex = 0;
        Hud.attractMode = 0;
        // The opponents start at distances 80, 65 and 50 with places 1 to 3, and carTable gets the
        // same values so the first ranking matches the grid.
        carTable[0][0] = 0;
        carTable[0][1] = 80;
        racers[0].setStartPosition(80);
        racers[0].startX = 75;
        racers[0].speed = 15;
		racers[0].lap = 1;
		racers[0].mode = 0;
		racers[0].active = true;
		racers[0].place = 1;
		carTable[1][0] = 1;
		carTable[1][1] = 65;
		racers[1].setStartPosition(65);
        racers[1].startX = 145;
        racers[1].speed = 10;
		racers[1].lap = 1;
		racers[1].mode = 0;
		racers[1].active = true;
		racers[1].place = 2;
        carTable[2][0] = 2;
        carTable[2][1] = 50;
        racers[2].setStartPosition(50);
        racers[2].startX = 75;
        racers[2].speed = 5;
		racers[2].lap = 1;
		racers[2].mode = 0;
		racers[2].active = true;
		racers[2].place = 3;
        // Slots 3 and 4 start at half and two thirds of the track length, inactive, with base
        // offset 100.
        racers[3].setStartPosition(RodScene.mapLength / 2);
        racers[3].startX = 150;
        racers[3].speed = 2;
		racers[3].mode = 0;
		racers[3].baseOffset = 100;
		racers[3].active = false;
        racers[4].setStartPosition(RodScene.mapLength - RodScene.mapLength / 3);
        racers[4].startX = 75;
        racers[4].speed = 2;
		racers[4].mode = 0;
		racers[4].baseOffset = 100;
		racers[4].active = false;
		racers[5].active = true;
        //9代表玩家
        carTable[3][0] = 9;
        carTable[3][1] = 0;
        // Opponent base offsets grow with the stage index, from 135/125/110 on stage 0 to
        // 230/210/190 on stage 7. A quick race on stage 0 uses the higher 190/170/150.
        switch (PlayerState.stageIndex) {
            case 0:
                if (inRace) {
                    racers[0].baseOffset = 190;
                    racers[1].baseOffset = 170;
                    racers[2].baseOffset = 150;
                    break;
                }
                racers[0].baseOffset = 135;
                racers[1].baseOffset = 125;
                racers[2].baseOffset = 110;
                break;

            case 1:
                racers[0].baseOffset = 145;
                racers[1].baseOffset = 135;
                racers[2].baseOffset = 110;
                break;

            case 2:
                racers[0].baseOffset = 150;
                racers[1].baseOffset = 145;
                racers[2].baseOffset = 120;
                break;

            case 3:
                racers[0].baseOffset = 170;
                racers[1].baseOffset = 155;
                racers[2].baseOffset = 130;
                break;

            case 4:
                racers[0].baseOffset = 180;
                racers[1].baseOffset = 165;
                racers[2].baseOffset = 140;
                break;

            case 5:
                racers[0].baseOffset = 190;
                racers[1].baseOffset = 175;
                racers[2].baseOffset = 170;
                break;

            case 6:
                racers[0].baseOffset = 210;
                racers[1].baseOffset = 185;
                racers[2].baseOffset = 160;
                break;

            case 7:
                racers[0].baseOffset = 230;
                racers[1].baseOffset = 210;
                racers[2].baseOffset = 190;
                break;

            default:
                break;
        }
        // The player starts in place 4 until sortRacers runs in the first race frame.
        PlayerState.place = 4;
        finalPlace = 4;
        PlayerState.brakeForce = 0;
        PlayerState.tiltAngle = 0;
        PlayerState.heroX = 145;
        PlayerState.minutes = 0;
        PlayerState.seconds = 0;
        PlayerState.milliseconds = 0;
        PlayerState.lapCount = 1;
        PlayerState.speed = 0;
        PlayerState.speedQuarters = 0;
        // Top speed and acceleration add the companion's bonuses to the equipped-parts totals.
        PlayerState.topSpeed = sumStat(0, true) + ShopItem.items[PlayerState.companion].speedBonus;
        PlayerState.acceleration = sumStat(1, true) + ShopItem.items[PlayerState.companion].accelBonus;
        PlayerState.handling = sumStat(2, true);
        // The companion's turn bonus is added only while handling is below 200.
        if (PlayerState.handling < 200) {
            PlayerState.handling += ShopItem.items[PlayerState.companion].turnBonus;
        }
        PlayerState.extraStat = sumStat(3, true);
        PlayerState.nitroCapacity = sumStat(4, true);
        startingNitro = PlayerState.nitroCapacity;
        PlayerState.nitro = PlayerState.nitroCapacity;
        // The nitro threshold is half of the maximum, taken after the maximum is set from the
        // equipped parts.
        PlayerState.nitroThreshold = PlayerState.nitroCapacity / 2;
        PlayerState.setDistance(0);
        // paused is set when slot 0 of part category 5 is not equipped, and cleared when it is.
        if (!ItemTable.grid[PlayerState.activeCar][5][0].equipped) {
            PlayerState.paused = true;
        } else {
            PlayerState.paused = false;
        }
        for (int i = 0; i < 3; i++) {
            rivals[i].state = 0;
            // Each rival gets a random offset from randomInt(50, 180) and a target distance of 120
            // plus randomInt(1, 150).
            rivals[i].offset = GameUtil.randomInt(50, 180);
            rivals[i].setTargetDistance(120 + GameUtil.randomInt(1, 150));
        }
        // Scenery is cleared and spawned again at distances 0, 960 and 2240.
        RodScene.clearSprites();
        RodScene.spawnSpriteAt(0, 0, 0);
        RodScene.spawnSpriteAt(0, 1, 0);
        RodScene.spawnSprite(2, 0);
        RodScene.spawnSpriteAt(0, 0, 960);
        RodScene.spawnSpriteAt(0, 1, 960);
        RodScene.spawnSpriteAt(2, 0, 960);
        RodScene.spawnSpriteAt(0, 0, 2240);
        RodScene.spawnSpriteAt(0, 1, 2240);
        RodScene.spawnSpriteAt(2, 0, 2240);
        RodScene.spawnSpriteAt(1, 0, 0);
        backBuffer.setClip(0, 0, 240, 320);
    }

    /**
     * Shows a random start line, plays the countdown music, and animates the countdown over the
     * frozen scene. It then swaps to the race music.
     */
    public final void runCountdown() {
        runUi.currentAction = 1;
        runUi.currentFrame = 0;
        for (int i = 0; i < 3; i++) {
            racers[i].update();
        }
        if (GameUtil.randomInt(1, 2) == 1) {
        	showRaceNotice("嘿！车手，赢了这场跟我去约会吧！", 35);
        } else {
        	showRaceNotice("祝你好运！我在领奖台等你！", 35);
        }
        boolean finished = false;
        if (MusicPlayer.musicEnabled) {
            bgmPlayer.play();
        }
        while (!finished) {
            RodScene.render();
            for (int i = 0; i < 3; i++) {
                racers[i].render();
            }
            PlayerState.render();
            Hud.drawHud();
            drawRaceHud();
            // The picture slides 15 px a frame; after 10 frames the offset passes 140, the step
            // advances and the picture holds at 140. Every fifth step resets the offset to 0 so
            // the next picture slides in, so each picture takes 10 sliding frames and 4 held
            // frames.
            countdownOffset += 15;
            if (countdownOffset > 140) {
                countdownFrame++;
                if (countdownFrame % 5 == 0) {
                    countdownOffset = 0;
                } else {
                    countdownOffset = 140;
                }
                // Past step 19 the last pictures bounce by 5 px in alternating directions; after
                // 21 bounce frames all counters return to 0 for the next race, the race music
                // starts, and the loop ends.
                if (countdownFrame > 19) {
                    finishFrames++;
                    countdownOffset = 140;
                    countdownFrame = 19;
                    if (bounceDown) {
                        finishBounce += 5;
                    } else {
						finishBounce -= 5;
					}
					bounceDown = !bounceDown;
					if (finishFrames > 20) {
						finishBounce = 0;
						countdownFrame = 0;
						countdownOffset = 0;
						finishFrames = 0;
						bgmPlayer.stop();
            			bgmPlayer.release();
            			bgmPlayer = null;
            			bgmPlayer = MusicPlayer.createPlayer("/r.mid", "audio/midi", -1);
						if (MusicPlayer.musicEnabled) {
							bgmPlayer.play();
						}
						finished = true;
					}
				}
			}
			// countdownFrame / 5 picks the picture: step group 0 shows picture 2, group 1 picture
			// 1, group 2 picture 0, and group 3 shows pictures 4 and 3 sliding in from opposite
			// sides.
			switch (countdownFrame / 5) {
			case 0:
				backBuffer.drawImage(countdownImages[2], 240 - countdownOffset, 120, 0);
				break;
			case 1:
				backBuffer.drawImage(countdownImages[1], 240 - countdownOffset, 120, 0);
				break;
			case 2:
				backBuffer.drawImage(countdownImages[0], 240 - countdownOffset, 120, 0);
				break;
			case 3:
				backBuffer.drawImage(countdownImages[4], countdownOffset - 10, 120 + finishBounce, 0);
				backBuffer.drawImage(countdownImages[3], 240 - countdownOffset - 10, 120 + finishBounce, 0);
				break;
			default:
				break;
			}
			presentFrame();
		}
		pauseMenuOpen = false;
	}

	/**
	 * Core gameplay loop that updates physics, renders, and resolves race
	 * completion.
	 */
	public final void runRaceLoop() {
		// One race frame in order: move and draw the road, update rivals, player physics, fall
		// unless drifting, collisions, update and draw opponents 0 to 4, draw the player and
		// effects, rank the cars, draw the HUD, present.
		while (running && !raceFinished) {
			frameCounter++;
			if (frameCounter > 9999) {
				frameCounter = 0;
			}
			RodScene.updateScene();
			RodScene.render();
			for (int i = 0; i < 3; i++) {
				rivals[i].update();
			}
			PlayerState.updatePhysics();
			if (!PlayerState.drifting) {
				PlayerState.updateFall();
			}
			CombatUpdater.updateCombat();
			for (int i = 0; i < 5; i++) {
				racers[i].update();
				racers[i].render();
			}
			PlayerState.render();
			Effects.update();
			sortRacers();
			Hud.drawHud();
			drawRaceHud();
			presentFrame();
			// The leftSoftKey flag opens the pause menu, which blocks until closed; shaking stops
			// first so the menu is drawn steady.
			if (leftSoftKey > 0) {
				leftSoftKey = 0;
				shakeType = 0;
				runTitleMenu();
			}
		}
		// Best times, best places and unlocks are recorded only for career races that reach the
		// finish, not quick races (inRace), the hacker track, or a race the pause menu restarts
		// (phase 1) or quits (phase 6).
		if (!hacker && !inRace && phase != 1 && phase != 6) {
			// The record takes the race's whole time only when it is faster, compared from the
			// most significant part down.
			if (PlayerState.minutes < SeasonProgress.bestTimes[PlayerState.stageIndex][0]
					|| PlayerState.minutes == SeasonProgress.bestTimes[PlayerState.stageIndex][0]
					&& (PlayerState.seconds < SeasonProgress.bestTimes[PlayerState.stageIndex][1]
					|| PlayerState.seconds == SeasonProgress.bestTimes[PlayerState.stageIndex][1]
					&& PlayerState.milliseconds < SeasonProgress.bestTimes[PlayerState.stageIndex][2])) {
				SeasonProgress.bestTimes[PlayerState.stageIndex][0] = PlayerState.minutes;
				SeasonProgress.bestTimes[PlayerState.stageIndex][1] = PlayerState.seconds;
				SeasonProgress.bestTimes[PlayerState.stageIndex][2] = PlayerState.milliseconds;
			}
			// place holds the finishing place, 1 to 4; a lower number is a better result.
			if (PlayerState.place < SeasonProgress.bestPlaces[PlayerState.stageIndex]) {
				SeasonProgress.bestPlaces[PlayerState.stageIndex] = PlayerState.place;
			}
			unlockNewContent();
		}
		// Shaking is stopped, and any drift or boost still running is ended so it does not carry
		// into the results.
		shakeType = 0;
		if (PlayerState.drifting) {
			Hud.finishDrift();
		}
		if (PlayerState.boosting) {
			PlayerState.endBoost();
		}
	}

	/**
	 * Unlocks tracks, cars and parts depending on the finishing place.
	 */
    public final void unlockNewContent() {
        // Each stage has place thresholds: the next track opens for top 3 on stage 0 and top 2 on
        // stages 1 to 6; first place on stages 1 to 6 unlocks cars 1 to 5; parts unlock at set
        // places. Each unlock happens once, and its message is queued for flushMessages.
        switch (PlayerState.stageIndex) {
            case 0:
                if (PlayerState.place <= 3 && SeasonProgress.unlockedTracks[1] == 1) {
                    SeasonProgress.unlockedTracks[1] = 0;
                    queueMessage("日本赛道已解锁");
                }
                // Car 0's entry serves as the marker for whether a part is already unlocked, since
                // unlockPart unlocks it for all six cars at once.
                if (PlayerState.place <= 1 && !ItemTable.grid[0][1][1].unlocked) {
                    unlockPart(1, 1);
                    queueMessage("氮气街头套件被解锁");
                }
                if (PlayerState.place <= 2 && !ItemTable.grid[0][2][1].unlocked) {
                    unlockPart(2, 1);
                    queueMessage("仪表街头套件被解锁");
                }
                if (PlayerState.place <= 3 && !ItemTable.grid[0][0][1].unlocked) {
                    unlockPart(0, 1);
                    queueMessage("底灯街头套件被解锁");
                }
                break;

            case 1:
                if (PlayerState.place <= 2 && SeasonProgress.unlockedTracks[2] == 1) {
                    SeasonProgress.unlockedTracks[2] = 0;
                    queueMessage("伊朗赛道已解锁");
                }
                if (PlayerState.place <= 1 && !UpgradeLevel.levels[1].unlocked) {
                    UpgradeLevel.levels[1].unlocked = true;
                    queueMessage("GTR赛车被解锁");
                }
                if (PlayerState.place <= 2 && !ItemTable.grid[0][3][1].unlocked) {
                    unlockPart(3, 1);
                    queueMessage("悬挂街头套件被解锁");
                }
                if (PlayerState.place <= 3 && !ItemTable.grid[0][4][1].unlocked) {
                    unlockPart(4, 1);
                    queueMessage("刹车街头套件被解锁");
                }
                break;

            case 2:
                if (PlayerState.place <= 2 && SeasonProgress.unlockedTracks[3] == 1) {
                    SeasonProgress.unlockedTracks[3] = 0;
                    queueMessage("英国赛道已解锁");
                }
                if (PlayerState.place <= 1 && !UpgradeLevel.levels[2].unlocked) {
                    UpgradeLevel.levels[2].unlocked = true;
                	queueMessage("三菱赛车被解锁");
                }
                if (PlayerState.place <= 2 && !ItemTable.grid[0][5][1].unlocked) {
                    unlockPart(5, 1);
                    queueMessage("尾翼街头套件被解锁");
                }
                if (PlayerState.place <= 3 && !ItemTable.grid[0][6][1].unlocked) {
                    unlockPart(6, 1);
                    queueMessage("引擎街头套件被解锁");
                }
                break;

            case 3:
                if (PlayerState.place <= 2 && SeasonProgress.unlockedTracks[4] == 1) {
                    SeasonProgress.unlockedTracks[4] = 0;
                    queueMessage("法国赛道已解锁");
                }
                if (PlayerState.place <= 1 && !ItemTable.grid[0][1][2].unlocked) {
                    unlockPart(1, 2);
                    queueMessage("氮气运动套件被解锁");
                }
                if (PlayerState.place <= 2 && !ItemTable.grid[0][2][2].unlocked) {
                    unlockPart(2, 2);
                    queueMessage("仪表运动套件被解锁");
                }
                if (PlayerState.place <= 3 && !ItemTable.grid[0][0][2].unlocked) {
                    unlockPart(0, 2);
                    queueMessage("底灯运动套件被解锁");
                }
                break;

            case 4:
                if (PlayerState.place <= 2 && SeasonProgress.unlockedTracks[5] == 1) {
                    SeasonProgress.unlockedTracks[5] = 0;
                    queueMessage("罗马赛道已解锁");
                }
                if (PlayerState.place <= 1 && !UpgradeLevel.levels[3].unlocked) {
                    UpgradeLevel.levels[3].unlocked = true;
                    queueMessage("蝰蛇赛车被解锁");
                }
                if (PlayerState.place <= 2 && !ItemTable.grid[0][3][2].unlocked) {
                    unlockPart(3, 2);
                    queueMessage("悬挂运动套件被解锁");
                }
                if (PlayerState.place <= 3 && !ItemTable.grid[0][4][2].unlocked) {
                    unlockPart(4, 2);
                    queueMessage("刹车运动套件被解锁");
                }
                break;

            case 5:
                if (PlayerState.place <= 2 && SeasonProgress.unlockedTracks[6] == 1) {
                    SeasonProgress.unlockedTracks[6] = 0;
                    queueMessage("美国赛道已解锁");
                }
                if (PlayerState.place <= 1 && !UpgradeLevel.levels[4].unlocked) {
                    UpgradeLevel.levels[4].unlocked = true;
                    queueMessage("宝马赛车被解锁");
                }
                if (PlayerState.place <= 2 && !ItemTable.grid[0][5][2].unlocked) {
                    unlockPart(5, 2);
                    queueMessage("尾翼运动套件被解锁");
                }
                if (PlayerState.place <= 3 && !ItemTable.grid[0][6][2].unlocked) {
                    unlockPart(6, 2);
                    queueMessage("引擎运动套件被解锁");
                }
                break;

            case 6:
                if (PlayerState.place <= 2 && SeasonProgress.unlockedTracks[7] == 1) {
                    SeasonProgress.unlockedTracks[7] = 0;
					queueMessage("巴西赛道已解锁");
				}
                if (PlayerState.place <= 1 && !UpgradeLevel.levels[5].unlocked) {
                    UpgradeLevel.levels[5].unlocked = true;
                    queueMessage("兰博基尼赛车被解锁");
                }
                if (PlayerState.place <= 2 && !ItemTable.grid[0][3][3].unlocked) {
                    unlockPart(3, 3);
                    queueMessage("悬挂世界套件被解锁");
                }
                if (PlayerState.place <= 3 && !ItemTable.grid[0][4][3].unlocked) {
                    unlockPart(4, 3);
                    queueMessage("刹车世界套件被解锁");
                }
                if (PlayerState.place <= 4 && !ItemTable.grid[0][0][3].unlocked) {
                    unlockPart(0, 3);
                    queueMessage("底灯世界套件被解锁");
                }
                break;

            case 7:
                if (PlayerState.place <= 1 && !ItemTable.grid[0][2][3].unlocked) {
                    unlockPart(2, 3);
                    queueMessage("仪表世界套件被解锁");
                }
                if (PlayerState.place <= 2 && !ItemTable.grid[0][5][3].unlocked) {
                    unlockPart(5, 3);
                    queueMessage("尾翼世界套件被解锁");
                }
                if (PlayerState.place <= 3 && !ItemTable.grid[0][6][3].unlocked) {
                    unlockPart(6, 3);
                    queueMessage("引擎世界套件被解锁");
                }
                if (PlayerState.place <= 4 && !ItemTable.grid[0][1][3].unlocked) {
                    unlockPart(1, 3);
                    queueMessage("氮气世界套件被解锁");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Unlocks one part slot for all six cars together.
     */
    public final void unlockPart(int type, int slot) {
        for (int car = 0; car < 6; car++) {
            ItemTable.grid[car][type][slot].unlocked = true;
        }
    }

    /**
     * Rank is half the owned parts in slots 1 to 3 over all cars, plus 4 minus the best place on
     * each of the eight tracks, plus one for each of cars 1 to 4, two for car 5, and one for each
     * of companions 1 and 2. With 5 such parts, two wins and one second place, and car 1 owned: 2
     * + 3 + 3 + 2 + 1 = 11.
     */
    public final void computeTotalRank() {
        int i = 0;
        for (int car = 0; car < 6; car++) {
            for (int type = 0; type < 7; type++) {
                for (int slot = 1; slot < 4; slot++) {
                    if (ItemTable.grid[car][type][slot].owned) {
                        i++;
                    }
                }
            }
        }
        int rank = i / 2;
        for (int track = 0; track < 8; track++) {
            rank += 4 - SeasonProgress.bestPlaces[track];
        }
        if (UpgradeLevel.levels[1].owned) {
            rank++;
        }
        if (UpgradeLevel.levels[2].owned) {
            rank++;
        }
        if (UpgradeLevel.levels[3].owned) {
            rank++;
        }
        if (UpgradeLevel.levels[4].owned) {
            rank++;
        }
        if (UpgradeLevel.levels[5].owned) {
            rank += 2;
        }
        if (ShopItem.items[1].owned) {
            rank++;
        }
        if (ShopItem.items[2].owned) {
            rank++;
        }
        PlayerState.rank = rank;
    }

    /**
     * Stores a message in the first free slot; it is shown later by flushMessages.
     */
    public final void queueMessage(String str) {
        // Takes the first free slot; with all five slots full the message is dropped.
        for (int i = 0; i < messageSlots; i++) {
            if (messageQueue[i].equals("")) {
                messageQueue[i] = str;
                return;
            }
        }
    }

    /**
     * Shows each waiting message in slot order in its own box and frees its slot.
     */
    public final void flushMessages() {
        for (int i = 0; i < messageSlots; i++) {
            if (!messageQueue[i].equals("")) {
                showSideMessage(messageQueue[i], 15);
                messageQueue[i] = "";
            }
        }
    }

    /**
     * Shows a line for the finishing place, plays the finish animation while the car drives
     * itself, and adds the prize money. It then shows the tally until a key is pressed and plays
     * the closing animation.
     */
    public final void showRaceResult() {
        switch (PlayerState.place) {
            case 1:
                showRaceNotice("你是最棒的，接下来想带我去哪？", 60);
                break;

            case 2:
            	showRaceNotice("觉得不够劲，就再来一圈冠军吧！", 60);
                break;

            case 3:
            	showRaceNotice("恭喜你获得季军，虽然只有4辆车！", 60);
                break;

            case 4:
            	showRaceNotice("没有比这更差的了，重新来吧！", 60);
                break;

            default:
                break;
        }
        boolean finished = false;
        runUi.currentAction = 2;
        runUi.currentFrame = 0;
        while (!finished) {
            RodScene.updateScene();
            RodScene.render();
            PlayerState.autoDrive();
            PlayerState.render();
            PlayerState.updatePhysics();
            drawRaceHud();
            // After the race the speed falls by 10 a frame until it is at or below 140.
            if (PlayerState.speedQuarters > 140) {
                PlayerState.speedQuarters -= 10;
            }
			for (int i = 0; i < 3; i++) {
			    racers[i].update();
			    racers[i].render();
			}
            Hud.drawHud();
            runUi.draw(GameUtil.centerX, GameUtil.centerY);
            presentFrame();
            runUi.advanceFrame();
            if (runUi.isLastFrame()) {
                finished = true;
            }
        }
        boolean tallied = false;
        int numX = 162;
        int numY = 74;
        // Prize is the nitro, pickup and drift scores plus a place bonus: 1500 + 150 * stage for
        // first, 800 + 100 * stage for second, 500 + 50 * stage for third, nothing for fourth.
        // Second place on stage 3 with scores of 200 earns 800 + 300 + 200 = 1300.
        int reward = PlayerState.nitroScore + PlayerState.pickupCount + PlayerState.driftScore;
        switch (PlayerState.place) {
            case 1:
                reward += PlayerState.stageIndex * 150 + 1500;
                break;

            case 2:
                reward += PlayerState.stageIndex * 100 + 800;
                break;

            case 3:
                reward += PlayerState.stageIndex * 50 + 500;
                break;

            default:
                break;
        }
        // A negative total is raised to 0, and money is capped at 9999999.
        if (reward < 0) {
            reward = 0;
        }
        PlayerState.money += reward;
        if (PlayerState.money > 9999999) {
            PlayerState.money = 9999999;
        }
        // A key still held from the race does not close the tally.
        clearKeys();
        while (!tallied) {
            frameCounter++;
            if (frameCounter > 99999) {
                frameCounter = 0;
            }
            needRedraw = false;
            RodScene.updateScene();
            RodScene.render();
            PlayerState.autoDrive();
            PlayerState.render();
            PlayerState.updatePhysics();
            drawRaceHud();
			for (int i = 0; i < 3; i++) {
			    racers[i].update();
			    racers[i].render();
			}
            if (PlayerState.speedQuarters > 140) {
                PlayerState.speedQuarters -= 10;
            }
            Hud.drawHud();
            runUi.draw(GameUtil.centerX, GameUtil.centerY);
            Hud.drawBigDigits(PlayerState.place, numX, numY, 1);
            Hud.drawImageDigits(PlayerState.driftScore, numX, numY + 19, 1);
            Hud.drawImageDigits(PlayerState.nitroScore, numX, numY + 38, 1);
            // Anchor 10 is Graphics.VCENTER | Graphics.RIGHT. The sign glyph sits just left of the
            // penalty digits, using the width that drawImageDigits returns.
            backBuffer.drawImage(Hud.digitImagesSetC[10], numX - Hud.drawImageDigits(PlayerState.crashPenalty, numX, numY + 57, 1), numY + 57, 10);
            Hud.drawImageDigits(PlayerState.pickupCount, numX, numY + 76, 1);
            Hud.drawImageDigits(reward, numX, numY + 95, 1);
            presentFrame();
            // Any key press ends the tally; anyKeyHeld is reset so the press does not carry on.
            if (anyKeyHeld > 0) {
            	anyKeyHeld = 0;
				tallied = true;
            }
        }
        messageVisible = false;
        boolean flag = false;
        runUi.currentAction = 3;
        runUi.currentFrame = 0;
        // Plays runUi action 3 to its last frame; the loop also stops if isPlay is cleared.
        while (isPlay && !flag) {
            RodScene.updateScene();
            RodScene.render();
            PlayerState.autoDrive();
            PlayerState.render();
            PlayerState.updatePhysics();
			for (int i = 0; i < 3; i++) {
			    racers[i].update();
			    racers[i].render();
		    }
            if (PlayerState.speedQuarters > 140) {
                PlayerState.speedQuarters -= 10;
            }
            Hud.drawHud();
            runUi.draw(GameUtil.centerX, GameUtil.centerY);
            if (runUi.isLastFrame()) {
                flag = true;
            }
            presentFrame();
            runUi.advanceFrame();
        }
    }

    /**
     * Behind the loading screen: saves career progress, drops the music, opponents, rivals, player
     * car, track and HUD pictures, and sets the next state. Quick races go back to the title (0)
     * and career races to state 13, which rebuilds the mode menu.
     */
    public final void cleanupRace() {
        loadTips();
        showLoadingScreen(0);
        // Quick races and the hacker track do not save.
        if (!inRace && !hacker) {
            SaveStore.saveRecord();
        }
        Hud.companionImage = null;
        bgmPlayer.stop();
        bgmPlayer.release();
        bgmPlayer = null;
        ResourceCache.clear();
        explosionEffect = null;
        // Clearing isPlay ends runGameLoop after this phase, and phase 0 makes the next race start
        // with initRace.
        isPlay = false;
        if (inRace) {
            phase = 0;
            currentBattle = 0;
        } else {
            phase = 0;
            currentBattle = 13;
        }
        racers[0].reset();
        racers[1].reset();
        racers[2].reset();
        racers[3].reset();
        racers[4].reset();
        if (countdownImages != null) {
            for (int i = 0; i < 5; i++) {
                countdownImages[i] = GameUtil.loadImage(new StringBuffer().append(resourcePath).append("/playgo_").append(i).append(".png").toString());
            }
        }
        countdownImages = null;
        Rival.release();
        for (int i = 0; i < 5; i++) {
            racers[i] = null;
        }
        for (int i = 0; i < 3; i++) {
            rivals[i] = null;
        }
        PlayerState.unloadHero();
        RodScene.releaseResources();
        Effects.release();
        runUi.release();
        runUi = null;
        Hud.backgroundImage = null;
        Hud.boostBarImage = null;
        Hud.healthBarImage = null;
        Hud.gaugeTickImage = null;
        Hud.gaugeFrameImage = null;
        Hud.steerEffectImages[0] = null;
        Hud.steerEffectImages[1] = null;
        Hud.playerCarImage = null;
        Hud.playerWheelImage = null;
        Hud.sideMarkerImage = null;
        Hud.digitImagesSetA[0] = null;
        Hud.digitImagesSetA[1] = null;
        Hud.sideEdgeImages[0] = null;
        Hud.sideEdgeImages[1] = null;
        Hud.sparkImages[0] = null;
        Hud.sparkImages[1] = null;
        Hud.sparkImages[2] = null;
        Hud.sparkImages[3] = null;
        for (int i = 1; i < 5; i++) {
            Hud.marksImages[i] = null;
            Hud.bigDigitImages[i] = null;
            Hud.indicatorImages[i] = null;
            Hud.carImages[i] = null;
            Hud.truckImages[i] = null;
        }
        for (int i = 0; i < 5; i++) {
            Hud.effectImages[i] = null;
        }
        hideLoadingScreen();
    }

    /**
     * In-race pause menu: continue, help, settings, restart, quit.
     */
    public final void runTitleMenu() {
        // Pause menu over the frozen race. Five rows clamped to 0 through 4: resume, help,
        // settings, restart, quit. Restart and quit ask first, then set raceFinished and phase 1
        // or 6. The leftSoftKey flag resumes.
        pauseMenuOpen = true;
        int i = 0;
        boolean done = false;
        needRedraw = true;
        runUi.currentAction = 0;
        runUi.currentFrame = 0;
        while (!done) {
            // The scene is only redrawn, not updated, so the race stays frozen while the menu is
            // open.
            if (needRedraw) {
                needRedraw = false;
                RodScene.render();
				for (int racer = 0; racer < 3; racer++) {
					racers[racer].render();
				}
                PlayerState.render();
                Hud.drawHud();
                // The menu background uses action 0 when music is on and action 1 when it is off.
                if (MusicPlayer.musicEnabled) {
                    runUi.drawAction(0, GameUtil.centerX, GameUtil.centerY);
                } else {
                    runUi.drawAction(1, GameUtil.centerX, GameUtil.centerY);
                }
                runUi.currentFrame = i;
                runUi.draw(GameUtil.centerX, GameUtil.centerY);
            }
            presentFrame();
            if (upKey > 0) {
                upKey = 0;
                i--;
                needRedraw = true;
                if (i < 0) {
                    i = 0;
                }
                continue;
            }
            if (downKey > 0) {
                downKey = 0;
                i++;
                needRedraw = true;
                if (i > 4) {
                    i = 4;
                }
                continue;
            }
            if (leftSoftKey > 0) {
                leftSoftKey = 0;
                done = true;
                needRedraw = true;
                continue;
            }
            if (rightSoftKey <= 0 && fireKey <= 0) {
                continue;
            }
            fireKey = 0;
            rightSoftKey = 0;
            switch (i) {
                case 0:
                    done = true;
                    break;
                case 1:
                    Hud.rpmImage = null;
                    Hud.rpmImage = GameUtil.loadImage("/game_help.png");
                    showHelpText("游戏帮助\n\n不断挑战世界各期的赛道，获得冠军，解锁新的美女、赛车和装备，成为竞速之王！\n左方向键/4键：左拐弯；\n右方向键/6键：右拐弯；\n上方向键/2键：氮气加速\n下方向键/8键：减速/刹车\n确定键/5键：漂移/确认；\n右软键：系统菜单");
                    needRedraw = true;
                    break;
                case 2:
                    showSettings();
                    break;
                case 3:
                    if (confirmDialog(9)) {
                        raceFinished = true;
                        done = true;
                        phase = 1;
                    }
                    break;
                case 4:
                    if (confirmDialog(6)) {
                        raceFinished = true;
                        done = true;
                        phase = 6;
                    }
                    break;
                default:
                    break;
            }
            needRedraw = true;
        }
        pauseMenuOpen = false;
    }

    /**
     * Draws the race overlay: companion portrait, and during phase 3 the lap, place and clock,
     * plus the notice box while it is visible.
     */
    public final void drawRaceHud() {
    	runUi.drawAction(59, 0, 0);
    	backBuffer.setClip(0, 0, 120, 47);
		backBuffer.drawImage(Hud.companionImage, 33, 26, 3);
    	backBuffer.setClip(0, 0, 240, 320);
		//圈数和名次
		if (phase == 3) {
			// Lap pictures exist for laps 1 to 3; from lap 4 on no lap number is drawn.
			if (PlayerState.lapCount < 4) {
				backBuffer.drawImage(Hud.sparkImages[0], 68, 5, Graphics.TOP | Graphics.LEFT);
				backBuffer.drawImage(Hud.sparkImages[PlayerState.lapCount], 98, 9, Graphics.TOP | Graphics.LEFT);
			}
			backBuffer.drawImage(Hud.effectImages[PlayerState.place], 179, 10, Graphics.TOP | Graphics.RIGHT);
			backBuffer.drawImage(Hud.effectImages[4], 235, 10, Graphics.TOP | Graphics.RIGHT);
			backBuffer.drawImage(Hud.effectImages[0], 209, 10, Graphics.TOP | Graphics.RIGHT);
			PlayerState.drawClock();
	    }
		//显示文字
		if (messageVisible) {
        	backBuffer.setColor(16777215);
        	// The timer falls by one each call; the notice is hidden once it reaches 0.
        	messageTimer--;
        	if (messageTimer == 0) {
        		messageVisible = false;
        	}
			runUi.drawAction(60, 0, 0);
			for (int j = 0; j < messageLineCount; j++) {
		        // Notice lines start one line height above y 30 and are one padded glyph height
		        // apart.
		        backBuffer.drawString(wrappedLines[j], 73, 30 + j * GameUtil.paddedGlyphWidth - GameUtil.paddedGlyphWidth, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

    /**
     * Static, so other classes can post a notice. The text wraps at 160 px and stays for ticks
     * calls of drawRaceHud. messageScrollMax becomes half the line count, rounded up for odd
     * counts above 2: 3 lines give 2 and 1 line gives 0.
     */
    public static final void showRaceNotice(String string, int ticks) {
		wrappedLines = null;
        messageVisible = true;
        messageTimer = ticks;
        wrappedLines = GameUtil.wrapText(string, 160);
        messageLineCount = wrappedLines.length;
        messageActive = 1;
        messageScrollMax = wrappedLines.length / 2;
        if (wrappedLines.length % 2 == 1 && wrappedLines.length > 2) {
            messageScrollMax++;
        }
    }

    /**
     * Orders the three rivals and the player by covered distance and stores
     * the resulting places.
     */
    public final void sortRacers() {
        // Ranks by covered distance, (lap - 1) * mapLength + progress; the player gets 25 added to
        // its distance. Id 9 marks the player's row.
        int bestIndex = 0;
        carTable[3][0] = 9;
        carTable[3][1] = (PlayerState.lapCount - 1) * RodScene.mapLength + PlayerState.distance + 25;
        for (int i = 0; i < 3; i++) {
            carTable[i][0] = i;
            carTable[i][1] = (racers[i].lap - 1) * RodScene.mapLength + racers[i].progress;
        }
        // Selection sort, largest first: for rows 0 to 2 it finds the row with the largest
        // distance from i on and swaps it up, which leaves the smallest in row 3.
        for (int i = 0; i < 3; i++) {
            int bestValue = 0;
            for (int j = i; j < 4; j++) {
                if (carTable[j][1] > bestValue) {
                    bestIndex = j;
                    bestValue = carTable[j][1];
                }
            }
            int swapId = carTable[i][0];
            int swapValue = carTable[i][1];
            carTable[i][0] = carTable[bestIndex][0];
            carTable[i][1] = carTable[bestIndex][1];
            carTable[bestIndex][0] = swapId;
            carTable[bestIndex][1] = swapValue;
        }
        // Places run from 1 to 4 in row order. Id 9 marks the player, whose place goes into
        // PlayerState.place; any other id indexes racers.
        for (int i = 0; i < 4; i++) {
            if (carTable[i][0] == 9) {
                PlayerState.place = i + 1;
            } else {
                racers[carTable[i][0]].place = i + 1;
            }
        }
    }

    /**
     * repaint plus serviceRepaints makes paint copy the buffer before this returns. The sleep then
     * holds each frame to at least 60 ms: work of 25 ms sleeps 35 ms, and work over 60 ms does not
     * sleep.
     */
    private final void presentFrame() {
    	//刷新屏幕并把帧间隔限制在60毫秒
        repaint();
        serviceRepaints();
        timeElapsed = System.currentTimeMillis() - startTime;
        if (timeElapsed < 60L) {
        	sleepMillis(60L - timeElapsed);
        }
        startTime = System.currentTimeMillis();
    }

    /**
     * An interruption ends the sleep early and is ignored.
     */
    public static final void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException interruptedexception) {
        }
    }

    /**
     * Shakes the next 3 repaints in the given style; paint lowers the count and turns shaking off.
     */
    public static void triggerShake(int type) {
    	shakeFrames = 3;
        shakeType = type;
    }

    /**
     * Negates negative values. -2147483648 has no positive int counterpart, so it comes back
     * unchanged.
     */
    public static final int absoluteValue(int value) {
        if (value < 0) {
            value *= -1;
        }
        return value;
    }

    /**
     * Copies the back buffer with anchor 20, which is Graphics.TOP | Graphics.LEFT. During a shake
     * each repaint draws it at a new random offset and counts the shake down; an unknown shakeType
     * draws nothing.
     */
    public final void paint(Graphics g) {
    	switch (shakeType) {
    	case 0:
    		g.drawImage(backImage, 0, 0, 20);
    		break;

    	case 1:
    		shakeFrames--;
            if (shakeFrames == 0) {
            	shakeType = 0;
            }
    		g.drawImage(backImage, 0, GameUtil.randomInt(-10, 10), 20);
    		break;

    	case 2:
    		shakeFrames--;
    		if (shakeFrames == 0) {
    			shakeType = 0;
    		}
    		g.drawImage(backImage, GameUtil.randomInt(-10, 10), 0, 20);
    		break;

    	case 3:
    		shakeFrames--;
    		if (shakeFrames == 0) {
    			shakeType = 0;
    		}
    		g.drawImage(backImage, GameUtil.randomInt(-4, 4), 0, 20);
    		break;

    	case 4:
    		shakeFrames--;
    		if (shakeFrames == 0) {
    			shakeType = 0;
    		}
    		g.drawImage(backImage, GameUtil.randomInt(-2, 2), 0, 20);
    		break;

    	default:
    		break;
    	}
    }

    /**
     * Marks the key down and sets anyKeyHeld. Digit codes 53, 54, 52, 56 and 50 (the keys 5, 6, 4,
     * 8, 2) fall through to fire, right, left, down and up, so the keypad steers just like the
     * direction keys.
     */
    public final void keyPressed(int keyCode) {
    	anyKeyHeld = 1;
		switch (keyCode) {
		case -7:
			leftSoftKey = 1;
			break;
		case -6:
			rightSoftKey = 1;
			break;
		//数字键同时触发对应的方向键
		case 53:
			key5 = 1;
		case -5:
			fireKey = 1;
			break;
		case 54:
			key6 = 1;
		case -4:
			rightKey = 1;
			break;
		case 52:
			key4 = 1;
		case -3:
			leftKey = 1;
			break;
		case 56:
			key8 = 1;
		case -2:
			downKey = 1;
			break;
		case 50:
			key2 = 1;
		case -1:
			upKey = 1;
			break;
		case 35:
			hashKey = 1;
			break;
		case 42:
			starKey = 1;
			break;
		case 48:
			key0 = 1;
			break;
		case 49:
			key1 = 1;
			break;
		case 51:
			key3 = 1;
			break;
		case 55:
			key7 = 1;
			break;
		case 57:
			key9 = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the key's flag; anyKeyHeld turns 0 on any release, even while another key is still
	 * down. Digits fall through the same way as in keyPressed.
	 */
	public final void keyReleased(int keyCode) {
		anyKeyHeld = 0;
		switch (keyCode) {
		case -7:
			leftSoftKey = 0;
			break;
		case -6:
			rightSoftKey = 0;
			break;
		case 53:
			key5 = 0;
		case -5:
			fireKey = 0;
			break;
		case 54:
			key6 = 0;
		case -4:
			rightKey = 0;
			break;
		case 52:
			key4 = 0;
		case -3:
			leftKey = 0;
			break;
		case 56:
			key8 = 0;
		case -2:
			downKey = 0;
			break;
		case 50:
			key2 = 0;
		case -1:
			upKey = 0;
			break;
		case 35:
			hashKey = 0;
			break;
		case 42:
			starKey = 0;
			break;
		case 48:
			key0 = 0;
			break;
		case 49:
			key1 = 0;
			break;
		case 51:
			key3 = 0;
			break;
		case 55:
			key7 = 0;
			break;
		case 57:
			key9 = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Clears every key flag and anyKeyHeld. Screens call it before a wait so a key pressed earlier
	 * does not act at once.
	 */
	public final void clearKeys() {
		upKey = 0;
		downKey = 0;
		leftKey = 0;
		rightKey = 0;
		fireKey = 0;
		rightSoftKey = 0;
		leftSoftKey = 0;
		starKey = 0;
		hashKey = 0;
		key0 = 0;
		key1 = 0;
		key2 = 0;
		key3 = 0;
		key4 = 0;
		key5 = 0;
		key6 = 0;
		key7 = 0;
		key8 = 0;
		key9 = 0;
		anyKeyHeld = 0;
	}

	/**
	 * Draws the whole image to the back buffer with a MIDP transform at (x, y).
	 */
	public static final void drawRotatedAt(Image img, int x, int y,
			int transform, int anchor) {
		drawRegionTo(img, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}

	/**
	 * Draws the top-left width by height region of the image to the back buffer; the Graphics
	 * argument of other helpers is not used here.
	 */
	public static final void drawRegionTo(Image image, int width, int height,
			int transform, int x, int y, int anchor) {
		backBuffer.drawRegion(image, 0, 0, width, height, transform, x, y,
				anchor);
	}

    /**
     * Draws a transformed region of an image with the Nokia DirectGraphics API,
     * clipping to the destination rectangle.
     */
    public static void drawTransformed(Graphics graphics, Image img, int srcX, int srcY,
			int width, int height, int directionT, int x0, int y0, int anchor) {
		// The clip is saved before it is narrowed to the output rectangle, and restored after the
		// draw.
		int sx0 = graphics.getClipX();
		int sy0 = graphics.getClipY();
		int swidth = graphics.getClipWidth();
		int sheight = graphics.getClipHeight();
        // Direction codes above 7 fall back to 0, which draws the region unchanged.
        if (directionT > 7) {
            directionT = 0;
        }
        int offX = srcX;
        int offY = srcY;
        int wout = x0;
        int hout = y0;
        int dx1 = width;
        int dy1 = height;
        // Finds where the source region lands inside the whole transformed image. Codes 4 to 7
        // swap width and height. For a mirror (2) of a 100 px wide image with srcX 10 and width
        // 20, the region lands at 100 - 10 - 20 = 70.
        switch (directionT) {
        case 0:
            break;

        case 1:
            offY = img.getHeight() - srcY - height;
            break;

        case 2:
            offX = img.getWidth() - srcX - width;
            break;

        case 3:
            offY = img.getHeight() - srcY - height;
            offX = img.getWidth() - srcX - width;
            break;

        case 4:
            dx1 = height;
            dy1 = width;
            offX = srcY;
            offY = srcX;
            break;

        case 5:
            dx1 = height;
            dy1 = width;
            offX = img.getHeight() - srcY - height;
            offY = srcX;
            break;

        case 6:
            dx1 = height;
            dy1 = width;
            offX = srcY;
            offY = img.getWidth() - srcX - width;
            break;

        case 7:
            dx1 = height;
            dy1 = width;
            offX = img.getHeight() - srcY - height;
            offY = img.getWidth() - srcX - width;
            break;

        default:
            break;
        }
        // Anchor 33, Graphics.BOTTOM | Graphics.HCENTER, moves the output so (x0, y0) is its
        // bottom centre; any other anchor uses it as the top-left corner.
        switch (anchor) {
        case 33:
            wout -= dx1 / 2;
            hout -= dy1;
            break;
        default:
            break;
        }
		graphics.setClip(wout, hout, dx1, dy1);
    	// The whole image is drawn shifted by the region's offset, and the clip shows only the
    	// region; transformFlags turns the direction code into the DirectGraphics value.
    	DirectUtils.getDirectGraphics(graphics).drawImage(img, wout - offX, hout - offY, 0, transformFlags[directionT]);
		graphics.setClip(sx0, sy0, swidth, sheight);
	}

}
