/*
 * Shows a paged text prompt on a full-screen canvas, then hands control back to a stored screen
 * once the user leaves it. The constructor stores the target Graphics and the return Displayable.
 * It then calls show(), which makes this canvas current and starts a thread that runs run(). run()
 * wraps infoText with wrapText, draws one page at a time under a scrolling tiled image, and paces
 * frames through limitFrameRate. keyPressed and keyReleased set static key flags that the run loop
 * reads and clears. On exit, run sets state to STATE_PLAY or STATE_EXIT and restores
 * returnDisplayable.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The activation prompt screen */
public class PurchaseCanvas extends Canvas implements Runnable {
    //the game state constns and the current state
    public static int STATE_NONE      = 0;
    public static int STATE_PLAY      = 1;
    public static int STATE_EXIT      = 2;
    /**
     * state stays STATE_NONE until run finishes, so it tells whether the prompt has closed and
     * which soft key flag closed it.
     */
    public        int state           = STATE_NONE;
    public        int pendingAction   = STATE_NONE;
    public Thread splash;
    /**
     * lastFrameTime starts at 0, so the first measured frameDuration is huge and the first frame
     * never sleeps.
     */
    private long lastFrameTime;
    private long frameDuration;
    public String title = "";
    public Displayable returnDisplayable;
    public String infoText = ""; // 提示信息文本
    
    public Graphics screenGraphics;
    public static Image backgroundImage;
    /**
     * Layout uses these fixed 240 by 320 sizes, not the canvas's reported size.
     */
    public static int screenWidth = 240, screenHeight = 320;
    private static final Random random = new Random();
    /**
     * The key flags are static and written by keyPressed/keyReleased on the event thread; the run
     * loop reads them and clears the ones it consumes.
     */
    public static int keyUp       = 0;
    public static int keyDown     = 0;
    public static int keyLeft     = 0;
    public static int keyRight    = 0;
    public static int keySelect = 0;
    public static int keySoftLeft = 0;
    public static int keySoftRight = 0;
    public static int keyStar = 0, keyHash = 0;
    public static int key0 = 0, key1 = 0, key2 = 0, key3 = 0, key4 = 0, key5 = 0, key6 = 0, key7 = 0, key8 = 0, key9 = 0;
    public static int anyKeyHeld = 0;
    public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * The width of one wide glyph serves as the left text margin; doubled, it is taken off the
     * wrap width.
     */
    public static final int glyphWidth = font.charWidth('\u54c8');
    public static final int lineHeight = font.getHeight();
    public static final int centerX = screenWidth /2;
    public static final int centerY = screenHeight /2;
    public static final String[] promoTexts = new String[] {
        "仅需6元即可激活完整游戏,开启全部关卡,欣赏超清游戏动画。",
        "武器不够好？商城可购买高级散弹枪,机关枪,火箭炮,变身僵尸终结者,享受全屏秒杀快感!",
        "最火爆恐怖生存射击游戏!重火力武器压制,火箭筒横扫一切,体验完美次时代射击!",
        "全球顶尖关卡设计,使用原地复活反复挑战过足瘾!"
};

    /**
     * Constructing the canvas shows it at once: show() at the end starts run on a new thread, so
     * graphics and nextDisplayable must be usable before construction.
     */
    public PurchaseCanvas(Graphics graphics, Displayable nextDisplayable, int infoType) {
        setFullScreenMode(true);
        this.screenGraphics = graphics;
        this.returnDisplayable = nextDisplayable;
        
        infoText = "激活完整游戏功能仅需5元，一次激活永久使用。点击确定联网激活，资费5元，激活过程中的联网提示请全部选择确定，以保证正常激活。您将收到成功购买宠物精魂道具(500点)的提示短信";


// ===============================
// 启动
// ===============================
        show();
    }

    public void show()
    {
        MainMIDlet.display.setCurrent(this);//显示本画面
        if (splash == null)
        {
            splash = new Thread(this);
        }
        splash.start();//运行线程
    }
   // ===============================
    public void paint(Graphics g) {
        // paint only copies RacingGameCanvas.backImage; run draws the prompt through
        // screenGraphics, the Graphics passed to the constructor.
        g.drawImage(RacingGameCanvas.backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    //===============================

// 运行
// ===============================
    public void run()
    {
        int start = 0, turn = 0, end = 0;
        System.gc();//清理垃圾

        // If loading fails, loadImage returns a 2 by 2 placeholder, so bgWid and infoStartY still
        // get usable values.
        backgroundImage = loadImage("/til.png");

        int bgShift = 0;//背景x位移
        int bgWid = backgroundImage.getWidth();//背景图宽度
        // Text starts 10 pixels below the scrolling image, which is redrawn at y 0 every frame and
        // would otherwise cover the first line.
        int infoStartY = backgroundImage.getHeight() + 10; // 文本起始 y 坐标

        boolean exitFlag = false;//锁死循环标记
        boolean redraw = true;//重画标记
        
        // 将文本根据屏幕宽度换行
        String[] wrappedLines = wrapText(infoText, font, screenWidth - glyphWidth * 2);
        int currentPage = 1;
        int totalLines = wrappedLines.length;
        // 每页可容纳行数（起始位置为 infoStartY）
        int linesPerPage = (screenHeight - lineHeight * 2 - infoStartY) / lineHeight;
        // totalPages decides whether the page-turn label is drawn and where paging wraps; for
        // example, 20 lines at 14 per page give 20 / 14 + 1 = 2 pages.
        int totalPages = totalLines / linesPerPage + 1;

        int Sstart = 0, Send = 0;
        int currentTextY = infoStartY; // 当前绘制文本的 y 坐标
        screenGraphics.setColor(0x000000);
        screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
        screenGraphics.setColor(0xFFFFFF);
        // The three labels sit in the bottom strip and are drawn once, before the clip is set.
        screenGraphics.drawString("确认", 0, screenHeight  - lineHeight - 2, Graphics.TOP | Graphics.LEFT);
        if(totalPages > 1) screenGraphics.drawString("翻页", centerX, screenHeight - lineHeight - 2, Graphics.TOP | Graphics.HCENTER);
        screenGraphics.drawString("退出", screenWidth, screenHeight - lineHeight - 2, Graphics.TOP | Graphics.RIGHT);
        // Clipping off the bottom strip lets each page clear below leave the labels intact; the
        // clip is reset to the full screen before run returns.
        screenGraphics.setClip(0, 0, screenWidth, screenHeight - lineHeight - 2);


        while (exitFlag == false) {
            // 如果需要重绘文本（比如翻页后），可以在这里清除背景并重绘文本
            if (redraw == true) {
                // On page 2 at 14 lines per page, this shows indices 14 to 27, with endIndex
                // capped at totalLines on the last page.
                int startIndex = (currentPage - 1) * linesPerPage;
                int endIndex = (startIndex + linesPerPage <= totalLines) ? (startIndex + linesPerPage) : totalLines;
                
                // 清除背景
                screenGraphics.setColor(0x000000);
                screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
                screenGraphics.setColor(0xFFFFFF);
                // 逐行绘制本页文本
                for (int i = startIndex; i < endIndex; i++) {
                    // x 坐标为 glyphWidth（左边距），纵坐标按行高累加
                    screenGraphics.drawString(wrappedLines[i], glyphWidth, currentTextY + (i - startIndex) * lineHeight, Graphics.TOP | Graphics.LEFT);
                }
            }

            // The image moves 3 pixels per frame, and two copies are drawn one width apart. With
            // bgWid 240, the offset runs 0, 3, ... 237, then resets to 0 with no gap.
            bgShift = bgShift + 3;
            // 当右半背景图完全出界，就swap
            if (bgShift >= bgWid)
            {
                bgShift = 0;
            }
            //绘制背景平铺
            screenGraphics.drawImage(backgroundImage, bgShift, 0, Graphics.TOP | Graphics.LEFT);
            screenGraphics.drawImage(backgroundImage, bgShift - bgWid, 0, Graphics.TOP | Graphics.LEFT);
            // repaint and serviceRepaints inside it push the frame out, and the frames stay at
            // least 60 ms apart.
            limitFrameRate();//限制帧间隔
            if (keySelect > 0 || keyUp > 0 || keyDown > 0) {
                // Clearing the flags consumes the press, so a held key turns one page rather than
                // one per frame; past the last page it wraps to page 1.
                keySelect = keyUp = keyDown = 0;
                redraw = true;
                currentPage++;
                if (currentPage > totalPages){
                    currentPage = 1;// 超过最后一页则回到第一页
                }
            } else {
                // The left soft flag closes the prompt and lets state become STATE_PLAY below; the
                // right soft flag closes it with STATE_EXIT.
                if (keySoftLeft > 0) {
                    keySoftLeft = 0;
                    //重设标记
                    exitFlag = true;//退出
                }else if (keySoftRight > 0) {
                    keySoftRight = 0;
                    exitFlag = true;//退出
                    state = STATE_EXIT;
                }
            }
        }

        if (state != STATE_EXIT) {
            state = STATE_PLAY;
        }

        // Dropping the static image lets it be collected once the prompt closes; a later run loads
        // it again.
        backgroundImage = null;

        screenGraphics.setClip(0, 0, screenWidth, screenHeight);          // 把整个画面都设置为可编辑
        MainMIDlet.display.setCurrent(returnDisplayable);//返回之前的画面
    }

// ===============================
// 限制每帧至少60毫秒
// ===============================
    private final void limitFrameRate()
    {
        // Example: if this frame took 25 ms since lastFrameTime, the sleep adds 35 ms; a frame
        // already past 60 ms gets no sleep.
        repaint();//立刻重绘
        serviceRepaints();//一直重画到完成
        // 一帧的最终时间
        frameDuration = System.currentTimeMillis() - lastFrameTime;
        // 一帧不足60毫秒，强制等待
        if (frameDuration < 60L)
        {
            // 补足60毫秒
            sleep(60L - frameDuration);
        }
        // 重新记录一帧时间
        lastFrameTime = System.currentTimeMillis();
    }

    /**
     * An interrupt ends the wait early and is ignored, so the caller may resume before the full
     * delay.
     */
    public static final void sleep(long value)
    {
        try
        {
            Thread.sleep(value);//延时value毫秒
        }
        catch (InterruptedException ex)
        {
        }
    }

    /**
     * Never returns null: on any failure it shows an Alert titled with the path, logs the error,
     * and returns a blank 2 by 2 image.
     */
    public static final Image loadImage(String path)
    {
        Image i = null;
        try
        {
            i = Image.createImage(path);//读入图片
        }
        catch (Exception e)
        {
            Alert alert = new Alert(path);
            Display.getDisplay(MainMIDlet.instance).setCurrent(alert);//提示加载失败的文件
            System.out.println("Image " + path + " Load Error" + e);
            i = Image.createImage(2, 2); //防止程序崩溃
        }
        return i;
    }


/**
 * 将输入的字符串文本根据字体和最大宽度进行换行处理
 */
public static String[] wrapText(String text, Font font, int maxWidth) {

    // For non-null text the result always has at least one entry, because the remainder is
    // appended after the loop; empty input gives one empty line.
    if (null == text) return null;
    // A width below one wide glyph is raised to that width, so each line can hold at least one
    // such glyph.
    if ( maxWidth < font.charWidth('\u54c8') ) {
        maxWidth = font.charWidth('\u54c8');
    }

	// 当前字符位置
    int currCharIndex = 0;   
	// 当前宽度
	int currLineWidth = 0;
	// 装载换行后的数据
    Vector lines = new Vector();

	int tap = 0x20;
	final char TAB_TAG = '\t';// 过滤
	final char NEWLINE_TAG = '\n';// 换行

	// 遍历所有字符
    while(text.length() > currCharIndex){
        
		// currCharIndex counts within the current remainder: each emitted line is cut off the
		// front of text, and the index restarts at 0.
		char c = text.charAt(currCharIndex);
       
		switch(c){
            // The tab becomes two copies of the escaped character, and the index is not advanced,
            // so the next passes measure them as ordinary characters.
            case TAB_TAG: // 过滤，替换为两个全角空格
				
				StringBuffer szBuffer = new StringBuffer(text);
				
				szBuffer.deleteCharAt(currCharIndex);
				
				szBuffer.insert(currCharIndex, '\u3000');
				szBuffer.insert(currCharIndex+1, '\u3000');
				
				text = szBuffer.toString();
				break;
			
            // A newline ends the line without being measured and is dropped, so a trailing newline
            // leaves an empty last line.
            case NEWLINE_TAG: // 换行
				 
                // 装载要换行的字符串 
                String s = text.substring(0,currCharIndex);
                lines.addElement(s); // 保存此次换行的字符串
                
				// 偏移到下一个字符的位置
                text = text.substring(currCharIndex+1);
                currCharIndex = 0;
			    currLineWidth = 0;
                break;
			
			// Example: with maxWidth 30 and 12-pixel characters, ABCD reaches width 24 after B,
			// and C would make 36. So AB is emitted, and C is measured again as the first
			// character of CD.
			default:
                // 如果不是换行,则累加宽度
                int charWidth = font.charWidth(c);//返回指定字符用指定字体显示的宽度
            	
				// 判断是否需要换行
                if (currLineWidth + charWidth > maxWidth) {
               
				    String sss = text.substring(0,currCharIndex);
				    lines.addElement(sss); // 保存此次换行的字符串

					// 从当前字符开始新的一行
					text = text.substring(currCharIndex);
				    currCharIndex = 0;
				    currLineWidth = 0;
                }else{
				
                    currLineWidth += font.charWidth(c);
				    ++currCharIndex;
        
                }
				break;
        }
	}
    
	lines.addElement(text); // 把剩余的字符串加入
    
	String resultLines[] = new String[lines.size()];
    lines.copyInto(resultLines); // 赋值
		
    return resultLines;
}
    




// ===============================
// 处理按键事件keyPressed
// ===============================
    public final void keyPressed(int i)
    {
        // anyKeyHeld turns on for any key, including codes the switch ignores.
        anyKeyHeld = 1;//有按键被按下
        switch (i)
        {
            //手机键盘数字键及*和#响应
            case Canvas.KEY_NUM0:
                key0 = 1;
                break;

            case Canvas.KEY_NUM1:
                key1 = 1;
                break;

            // NUM2, NUM4, NUM5, NUM6 and NUM8 have no break and fall into the next case, so each
            // also sets that case's flag. For example, NUM5 sets key5 and keySelect, which turns a
            // page in run.
            case Canvas.KEY_NUM2:
                key2 = 1;
            case -1:
                keyUp = 1;
                break;

            case Canvas.KEY_NUM3:
                key3 = 1;
                break;

            case Canvas.KEY_NUM4:
                key4 = 1;
            case -3:
                keyLeft = 1;
                break;

            case Canvas.KEY_NUM5:
                key5 = 1;
            case -5:
                keySelect = 1;
                break;

            case Canvas.KEY_NUM6:
                key6 = 1;
            case -4:
                keyRight = 1;
                break;

            case Canvas.KEY_NUM7:
                key7 = 1;
                break;

            case Canvas.KEY_NUM8:
                key8 = 1;
            case -2:
                keyDown = 1;
                break;

            case Canvas.KEY_NUM9:
                key9 = 1;
                break;

            // -6 and -7 feed the soft flags that close the prompt in run.
            case -6:
                keySoftLeft = 1;
                break;
            case -7:
                keySoftRight = 1;
                break;

            case Canvas.KEY_POUND:
                keyHash = 1;
                break;
            case Canvas.KEY_STAR:
                keyStar = 1;
                break;
        }
    }

// ===============================
// 处理按键事件keyReleased
// ===============================
    public final void keyReleased(int i)
    {
        // Any release clears anyKeyHeld, even while another key is still down.
        anyKeyHeld = 0;//任何键都松开了
        switch (i)
        {
            case Canvas.KEY_NUM0:
                key0 = 0;
                break;

            case Canvas.KEY_NUM1:
                key1 = 0;
                break;

            // The same fall-through as in keyPressed applies, so releasing NUM2 also clears keyUp.
            case Canvas.KEY_NUM2:
                key2 = 0;
            case -1:
                keyUp = 0;
                break;

            case Canvas.KEY_NUM3:
                key3 = 0;
                break;

            case Canvas.KEY_NUM4:
                key4 = 0;
            case -3:
                keyLeft = 0;
                break;

            case Canvas.KEY_NUM5:
                key5 = 0;
            case -5:
                keySelect = 0;
                break;

            case Canvas.KEY_NUM6:
                key6 = 0;
            case -4:
                keyRight = 0;
                break;

            case Canvas.KEY_NUM7:
                key7 = 0;
                break;

            case Canvas.KEY_NUM8:
                key8 = 0;
            case -2:
                keyDown = 0;
                break;

            case Canvas.KEY_NUM9:
                key9 = 0;
                break;

            case -6:
                keySoftLeft = 0;
                break;
            case -7:
                keySoftRight = 0;
                break;

            case Canvas.KEY_POUND:
                keyHash = 0;
                break;
            case Canvas.KEY_STAR:
                keyStar = 0;
                break;
        }
    }
    
}
