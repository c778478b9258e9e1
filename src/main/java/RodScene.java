/*
 * Builds and draws a perspective road scene: a sky, a striped band under the horizon, two wrapping
 * background layers, a 75-row road that bends with the map tile ahead, and up to 12 sprites on or
 * beside it. loadTheme fills the colours, images and map tiles for a theme, and releaseResources
 * drops them again; all state sits in static fields shared with PlayerState and RacingGameCanvas.
 * Each frame, updateScene turns PlayerState.speed into a spawn rhythm and stripe motion. render
 * then scrolls the layers, rebuilds the per-row tables columnX and columnHeights, draws the road
 * and sprites, and moves the sprites on. aheadOf, rowAt and screenX map track positions to road
 * rows and screen x; screenX reads the tables render last built.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RodScene {
   /**
    * One signed byte per map position, filled by loadTheme. render reads the entry 75 past
    * PlayerState.distance, and its sign and size set both the road's bend and the background
    * scroll.
    */
   public static byte[] mapTiles;
   public static int tileValue;
   /**
    * Screen x of the road centre for each row below the horizon, index 0 at the top and 74 at the
    * bottom. render rebuilds it each call, and the sprite drawing and screenX read it.
    */
   public static int[] columnX;
   /**
    * Road half-width per row, indexed like columnX. It runs from 28 at index 0 to 127 at index 74
    * and is rebuilt by render.
    */
   public static int[] columnHeights;
   public static short mapLength;
   public static int mapSpan;
   /**
    * Screen y of the horizon: the sky is filled above it, and the 75-row road band lies just below
    * it.
    */
   public static int horizonY;
   /**
    * render moves both layers by the road's bend and wraps each one when it passes a full screen
    * width either way.
    */
   public static int farScrollX;
   public static int nearScrollX;
   public static int skyColor;
   public static int borderColor;
   public static int stripeColorEven;
   public static int stripeColorOdd;
   public static int[] spriteOffset;
   /**
    * Per slot, how far the sprite has come down the road, in 64ths of a row. progress >> 6 is its
    * road row, and the slot is freed once that passes 74, which happens at progress 4800.
    */
   public static int[] spriteProgress;
   /**
    * Nonzero marks a slot in use. spawnSprite and spawnSpriteAt take the first slot holding 0, and
    * render resets it when the sprite leaves the bottom.
    */
   public static int[] spriteActive;
   /**
    * Chooses the drawing in render: 0, 3, 4 and 5 use rodFrames0 to rodFrames3 beside the road, 1
    * is a chequered bar on two posts spanning the road, and 2 is a growing mark centred on the
    * road.
    */
   public static int[] spriteType;
   /**
    * For the framed types, 0 draws to the left of the road and any other value draws to the right
    * through RacingGameCanvas.drawRegionTo. Types 1 and 2 do not read it.
    */
   public static int[] spriteSide;
   public static int[] scrollLimits;
   public static Image farImage;
   public static Image nearImage;
   /**
    * Each set holds five frames, picked by road row / 8, so a sprite changes frame every 8 rows.
    * The arrays have room for six, but only indexes 0 to 4 are loaded.
    */
   public static Image[] rodFrames0;
   public static Image[] rodFrames1;
   public static Image[] rodFrames2;
   public static Image[] rodFrames3;
   /**
    * Cached frame sizes, passed to RacingGameCanvas.drawRegionTo for right-side sprites.
    */
   public static int[] frameWidths0;
   public static int[] frameWidths1;
   public static int[] frameWidths2;
   public static int[] frameWidths3;
   public static int[] frameHeights0;
   public static int[] frameHeights1;
   public static int[] frameHeights2;
   public static int[] frameHeights3;
   /**
    * One image per road row, loaded once and kept across themes. render draws rodImages[i] on
    * columnX[74 - i], so index 0 is the bottom row.
    */
   public static Image[] rodImages;
   /**
    * render draws through this field and nothing shown assigns it, so it must be set before the
    * first render.
    */
   public static Graphics graphics;
   /**
    * Built up by updateScene from the speed. Once it passes 300, a batch of sprites spawns and it
    * restarts at 0.
    */
   public static int scrollAccumulator;
   public static int state;
   public static Random random;
   /**
    * Set per theme: the far layer's bottom edge is drawn this many pixels above the horizon.
    */
   public static int rodOffsetY;
   public static boolean visible;
   /**
    * Selects the sprite pair updateScene spawns, using cycleIndex % 4. It counts 0 to 20 and
    * restarts, so pattern 0 appears twice in a row across the wrap from 20 to 0.
    */
   public static int cycleIndex;
   /**
    * Vertical shift of the stripe band. updateScene keeps it between -2 * stripeHeight and 0.
    */
   public static int waveOffset;
   public static int stripeHeight;

   /**
    * Themes 1 and 3 share one setup, as do 4 and 6. A value outside 0 to 7 matches no case and
    * leaves the colours, layers, frames and rodOffsetY as they were, though the road images and
    * the map still load. Frames are loaded before the map, so a theme swap replaces every sprite
    * set in place.
    */
   public static final void loadTheme(int theme) {
	  
      String text = "";
      switch(theme) {
	   case 0:
         // Colours are packed 0xRRGGBB ints, the form Graphics.setColor takes.
         skyColor = 365546;
         borderColor = 3355443;
         stripeColorEven = 12592;
         stripeColorOdd = 16704;
         String bgName0 = "/Rod_Bg";
         String bgDir0 = "";
         farImage = GameUtil.loadImage(new StringBuffer().append(bgDir0).append("/far_0.png").toString());
         nearImage = GameUtil.loadImage(new StringBuffer().append(bgDir0).append("/near_0.png").toString());
         String frameName0 = "/Rod_LR";
         String frameDir0 = "";
         int frame0;
         // Each of the four loops fills one sprite set, frames 0 to 4, and caches every frame's
         // width and height for drawRegionTo.
         for(frame0 = 0; frame0 < 5; ++frame0) {
            rodFrames0[frame0] = GameUtil.loadImage(new StringBuffer().append(frameDir0).append("/Rod_LR_0_0_").append(frame0).append(".png").toString());
            frameWidths0[frame0] = rodFrames0[frame0].getWidth();
            frameHeights0[frame0] = rodFrames0[frame0].getHeight();
         }

         for(frame0 = 0; frame0 < 5; ++frame0) {
            rodFrames1[frame0] = GameUtil.loadImage(new StringBuffer().append(frameDir0).append("/Rod_LR_0_1_").append(frame0).append(".png").toString());
            frameWidths1[frame0] = rodFrames1[frame0].getWidth();
            frameHeights1[frame0] = rodFrames1[frame0].getHeight();
         }

         for(frame0 = 0; frame0 < 5; ++frame0) {
            rodFrames2[frame0] = GameUtil.loadImage(new StringBuffer().append(frameDir0).append("/Rod_LR_0_2_").append(frame0).append(".png").toString());
            frameWidths2[frame0] = rodFrames2[frame0].getWidth();
            frameHeights2[frame0] = rodFrames2[frame0].getHeight();
         }

         for(frame0 = 0; frame0 < 5; ++frame0) {
            rodFrames3[frame0] = GameUtil.loadImage(new StringBuffer().append(frameDir0).append("/Rod_LR_0_3_").append(frame0).append(".png").toString());
            frameWidths3[frame0] = rodFrames3[frame0].getWidth();
            frameHeights3[frame0] = rodFrames3[frame0].getHeight();
         }

         rodOffsetY = 56;
         break;
      case 1:
      case 3:
	  
         skyColor = 2896732;
         borderColor = 3355443;
         stripeColorEven = 1973790;
         stripeColorOdd = 2368548;
         String bgName1 = "/Rod_Bg";
         String bgDir1 = "";
         farImage = GameUtil.loadImage(new StringBuffer().append(bgDir1).append("/far_1.png").toString());
         nearImage = GameUtil.loadImage(new StringBuffer().append(bgDir1).append("/near_1.png").toString());
         String frameName1 = "/Rod_LR";
         String frameDir1 = "";
         int frame1;
         for(frame1 = 0; frame1 < 5; ++frame1) {
            rodFrames0[frame1] = GameUtil.loadImage(new StringBuffer().append(frameDir1).append("/Rod_LR_1_0_").append(frame1).append(".png").toString());
            frameWidths0[frame1] = rodFrames0[frame1].getWidth();
            frameHeights0[frame1] = rodFrames0[frame1].getHeight();
         }

         for(frame1 = 0; frame1 < 5; ++frame1) {
            rodFrames1[frame1] = GameUtil.loadImage(new StringBuffer().append(frameDir1).append("/Rod_LR_1_1_").append(frame1).append(".png").toString());
            frameWidths1[frame1] = rodFrames1[frame1].getWidth();
            frameHeights1[frame1] = rodFrames1[frame1].getHeight();
         }

         for(frame1 = 0; frame1 < 5; ++frame1) {
            rodFrames2[frame1] = GameUtil.loadImage(new StringBuffer().append(frameDir1).append("/Rod_LR_1_2_").append(frame1).append(".png").toString());
            frameWidths2[frame1] = rodFrames2[frame1].getWidth();
            frameHeights2[frame1] = rodFrames2[frame1].getHeight();
         }

         for(frame1 = 0; frame1 < 5; ++frame1) {
            rodFrames3[frame1] = GameUtil.loadImage(new StringBuffer().append(frameDir1).append("/Rod_LR_1_3_").append(frame1).append(".png").toString());
            frameWidths3[frame1] = rodFrames3[frame1].getWidth();
            frameHeights3[frame1] = rodFrames3[frame1].getHeight();
         }

         rodOffsetY = 22;
         break;
      case 2:
         skyColor = 101873;
         borderColor = 3355443;
         stripeColorEven = 11041341;
         stripeColorOdd = 12617800;
         String bgName2 = "/Rod_Bg";
         String bgDir2 = "";
         farImage = GameUtil.loadImage(new StringBuffer().append(bgDir2).append("/far_2.png").toString());
         nearImage = GameUtil.loadImage(new StringBuffer().append(bgDir2).append("/near_2.png").toString());
         String frameName2 = "/Rod_LR";
         String frameDir2 = "";
         int frame2;
         for(frame2 = 0; frame2 < 5; ++frame2) {
            rodFrames0[frame2] = GameUtil.loadImage(new StringBuffer().append(frameDir2).append("/Rod_LR_2_0_").append(frame2).append(".png").toString());
            frameWidths0[frame2] = rodFrames0[frame2].getWidth();
            frameHeights0[frame2] = rodFrames0[frame2].getHeight();
         }

         for(frame2 = 0; frame2 < 5; ++frame2) {
            rodFrames1[frame2] = GameUtil.loadImage(new StringBuffer().append(frameDir2).append("/Rod_LR_2_1_").append(frame2).append(".png").toString());
            frameWidths1[frame2] = rodFrames1[frame2].getWidth();
            frameHeights1[frame2] = rodFrames1[frame2].getHeight();
         }

         for(frame2 = 0; frame2 < 5; ++frame2) {
            rodFrames2[frame2] = GameUtil.loadImage(new StringBuffer().append(frameDir2).append("/Rod_LR_2_2_").append(frame2).append(".png").toString());
            frameWidths2[frame2] = rodFrames2[frame2].getWidth();
            frameHeights2[frame2] = rodFrames2[frame2].getHeight();
         }

         for(frame2 = 0; frame2 < 5; ++frame2) {
            rodFrames3[frame2] = GameUtil.loadImage(new StringBuffer().append(frameDir2).append("/Rod_LR_2_3_").append(frame2).append(".png").toString());
            frameWidths3[frame2] = rodFrames3[frame2].getWidth();
            frameHeights3[frame2] = rodFrames3[frame2].getHeight();
         }

         rodOffsetY = 60;
         break;
      case 4:
      case 6:
	  
         skyColor = 2836095;
         borderColor = 3355443;
         stripeColorEven = 5269576;
         stripeColorOdd = 6320208;
         String bgName4 = "/Rod_Bg";
         String bgDir4 = "";
         farImage = GameUtil.loadImage(new StringBuffer().append(bgDir4).append("/far_3.png").toString());
         nearImage = GameUtil.loadImage(new StringBuffer().append(bgDir4).append("/near_3.png").toString());
         String frameName4 = "/Rod_LR";
         String frameDir4 = "";
         int frame4;
         for(frame4 = 0; frame4 < 5; ++frame4) {
            rodFrames0[frame4] = GameUtil.loadImage(new StringBuffer().append(frameDir4).append("/Rod_LR_3_0_").append(frame4).append(".png").toString());
            frameWidths0[frame4] = rodFrames0[frame4].getWidth();
            frameHeights0[frame4] = rodFrames0[frame4].getHeight();
         }

         for(frame4 = 0; frame4 < 5; ++frame4) {
            rodFrames1[frame4] = GameUtil.loadImage(new StringBuffer().append(frameDir4).append("/Rod_LR_3_1_").append(frame4).append(".png").toString());
            frameWidths1[frame4] = rodFrames1[frame4].getWidth();
            frameHeights1[frame4] = rodFrames1[frame4].getHeight();
         }

         for(frame4 = 0; frame4 < 5; ++frame4) {
            rodFrames2[frame4] = GameUtil.loadImage(new StringBuffer().append(frameDir4).append("/Rod_LR_3_2_").append(frame4).append(".png").toString());
            frameWidths2[frame4] = rodFrames2[frame4].getWidth();
            frameHeights2[frame4] = rodFrames2[frame4].getHeight();
         }

         for(frame4 = 0; frame4 < 5; ++frame4) {
            rodFrames3[frame4] = GameUtil.loadImage(new StringBuffer().append(frameDir4).append("/Rod_LR_0_1_").append(frame4).append(".png").toString());
            frameWidths3[frame4] = rodFrames3[frame4].getWidth();
            frameHeights3[frame4] = rodFrames3[frame4].getHeight();
         }

         rodOffsetY = 67;
         break;
      case 5:
         skyColor = 8175068;
         borderColor = 3355443;
         stripeColorEven = 1978416;
         stripeColorOdd = 2637888;
         String bgName5 = "/Rod_Bg";
         String bgDir5 = "";
         farImage = GameUtil.loadImage(new StringBuffer().append(bgDir5).append("/far_4.png").toString());
         nearImage = GameUtil.loadImage(new StringBuffer().append(bgDir5).append("/near_4.png").toString());
         String frameName5 = "/Rod_LR";
         String frameDir5 = "";
         int frame5;
         for(frame5 = 0; frame5 < 5; ++frame5) {
            rodFrames0[frame5] = GameUtil.loadImage(new StringBuffer().append(frameDir5).append("/Rod_LR_0_2_").append(frame5).append(".png").toString());
            frameWidths0[frame5] = rodFrames0[frame5].getWidth();
            frameHeights0[frame5] = rodFrames0[frame5].getHeight();
         }

         for(frame5 = 0; frame5 < 5; ++frame5) {
            rodFrames1[frame5] = GameUtil.loadImage(new StringBuffer().append(frameDir5).append("/Rod_LR_4_1_").append(frame5).append(".png").toString());
            frameWidths1[frame5] = rodFrames1[frame5].getWidth();
            frameHeights1[frame5] = rodFrames1[frame5].getHeight();
         }

         for(frame5 = 0; frame5 < 5; ++frame5) {
            rodFrames2[frame5] = GameUtil.loadImage(new StringBuffer().append(frameDir5).append("/Rod_LR_2_1_").append(frame5).append(".png").toString());
            frameWidths2[frame5] = rodFrames2[frame5].getWidth();
            frameHeights2[frame5] = rodFrames2[frame5].getHeight();
         }

         for(frame5 = 0; frame5 < 5; ++frame5) {
            rodFrames3[frame5] = GameUtil.loadImage(new StringBuffer().append(frameDir5).append("/Rod_LR_3_1_").append(frame5).append(".png").toString());
            frameWidths3[frame5] = rodFrames3[frame5].getWidth();
            frameHeights3[frame5] = rodFrames3[frame5].getHeight();
         }

         rodOffsetY = 37;
         break;
      case 7:
         skyColor = 4031175;
         borderColor = 3355443;
         stripeColorEven = 8241;
         stripeColorOdd = 10817;
         String bgName7 = "/Rod_Bg";
         String bgDir7 = "";
         farImage = GameUtil.loadImage(new StringBuffer().append(bgDir7).append("/far_5.png").toString());
         nearImage = GameUtil.loadImage(new StringBuffer().append(bgDir7).append("/near_5.png").toString());
         String frameName7 = "/Rod_LR";
         String frameDir7 = "";
         int frame7;
         for(frame7 = 0; frame7 < 5; ++frame7) {
            rodFrames0[frame7] = GameUtil.loadImage(new StringBuffer().append(frameDir7).append("/Rod_LR_3_0_").append(frame7).append(".png").toString());
            frameWidths0[frame7] = rodFrames0[frame7].getWidth();
            frameHeights0[frame7] = rodFrames0[frame7].getHeight();
         }

         for(frame7 = 0; frame7 < 5; ++frame7) {
            rodFrames1[frame7] = GameUtil.loadImage(new StringBuffer().append(frameDir7).append("/Rod_LR_4_1_").append(frame7).append(".png").toString());
            frameWidths1[frame7] = rodFrames1[frame7].getWidth();
            frameHeights1[frame7] = rodFrames1[frame7].getHeight();
         }

         for(frame7 = 0; frame7 < 5; ++frame7) {
            rodFrames2[frame7] = GameUtil.loadImage(new StringBuffer().append(frameDir7).append("/Rod_LR_0_3_").append(frame7).append(".png").toString());
            frameWidths2[frame7] = rodFrames2[frame7].getWidth();
            frameHeights2[frame7] = rodFrames2[frame7].getHeight();
         }

         for(frame7 = 0; frame7 < 5; ++frame7) {
            rodFrames3[frame7] = GameUtil.loadImage(new StringBuffer().append(frameDir7).append("/Rod_LR_1_3_").append(frame7).append(".png").toString());
            frameWidths3[frame7] = rodFrames3[frame7].getWidth();
            frameHeights3[frame7] = rodFrames3[frame7].getHeight();
         }

         rodOffsetY = 18;
      
      }
	  
      String rodName = "/Rod";
      String rodDir = "";
      // The road images load only while slot 0 is empty, so they survive theme changes.
      // releaseResources nulls them, which makes the next loadTheme reload all 75.
      if(rodImages[0] == null) {
         for(int index = 0; index < 75; ++index) {
            rodImages[index] = GameUtil.loadImage(new StringBuffer().append(rodDir).append("/Rod_").append(index).append(".png").toString());
         }
      }
	  
      String mapName = "/Map";
      // The map resource is named after the theme number; for example, theme 2 reads /2.lpm from
      // the classpath root.
      InputStream mapStream = "a".getClass().getResourceAsStream(new StringBuffer().append("").append("/").append(theme).append(".lpm").toString());
      DataInputStream dataStream = new DataInputStream(mapStream);

      try {
         // The format is a big-endian short count followed by that many tile bytes. A count above
         // mapTiles' 10240 entries throws inside the loop and is caught below, and the tiles read
         // so far stay in place.
         mapLength = (short)dataStream.readShort();
         mapSpan = mapLength * 3;

         for(int tile = 0; tile < mapLength; ++tile) {
            mapTiles[tile] = dataStream.readByte();
         }

         dataStream.close();
      } catch (Exception ex) {
         System.out.println("地图读取出错");
         ex.printStackTrace();
      }

   }

   /**
    * Drops the background, sprite-frame and road images and zeroes the loaded map tiles. mapLength
    * and the cached frame sizes keep their values. Nulling rodImages[0] makes the next loadTheme
    * reload the road images.
    */
   public static final void releaseResources() {
      farImage = null;
      nearImage = null;

      int i;
      for(i = 0; i < 5; ++i) {
         rodFrames0[i] = null;
      }

      for(i = 0; i < 5; ++i) {
         rodFrames1[i] = null;
      }

      for(i = 0; i < 5; ++i) {
         rodFrames2[i] = null;
      }

      for(i = 0; i < 5; ++i) {
         rodFrames3[i] = null;
      }

      // Zero tiles give a bend and a scroll delta of 0 in render, so the road stays straight and
      // the layers still until a map is loaded.
      for(i = 0; i < mapLength; ++i) {
         mapTiles[i] = 0;
      }

      for(i = 0; i < 75; ++i) {
         rodImages[i] = null;
      }

   }

   /**
    * Advances scenery timing from the player's speed. The gain per speed point falls in
    * bands as speed rises, so scenery spawns at a rate that rises less than linearly.
    */
   public static final void updateScene() {
      // For example, speed 2 adds 10 per call, speed 15 adds 15 + 3 = 18, and speed 100 adds 25 +
      // 25 = 50. At speed 15 it takes 17 calls to reach 306 and spawn.
      if(PlayerState.speed < 4) {
         scrollAccumulator += PlayerState.speed * 5;
      } else if(PlayerState.speed < 7) {
         scrollAccumulator += PlayerState.speed * 4;
      } else if(PlayerState.speed < 10) {
         scrollAccumulator += PlayerState.speed + PlayerState.speed;
      } else if(PlayerState.speed < 20) {
         scrollAccumulator += PlayerState.speed + PlayerState.speed / 5;
      } else if(PlayerState.speed < 30) {
         scrollAccumulator += PlayerState.speed + PlayerState.speed / 10;
      } else if(PlayerState.speed < 40) {
         scrollAccumulator += PlayerState.speed - PlayerState.speed / 12;
      } else if(PlayerState.speed < 50) {
         scrollAccumulator += PlayerState.speed - PlayerState.speed / 6;
      } else if(PlayerState.speed < 60) {
         scrollAccumulator += PlayerState.speed - PlayerState.speed / 4;
      } else if(PlayerState.speed < 70) {
         scrollAccumulator += PlayerState.speed - PlayerState.speed / 3;
      } else if(PlayerState.speed < 80) {
         scrollAccumulator += PlayerState.speed - PlayerState.speed / 2;
      } else if(PlayerState.speed < 120) {
         scrollAccumulator += PlayerState.speed / 4 + PlayerState.speed / 4;
      } else if(PlayerState.speed < 130) {
         scrollAccumulator += PlayerState.speed / 4 + PlayerState.speed / 5;
      } else {
         scrollAccumulator += PlayerState.speed / 3;
      }

      // Any surplus over 300 is discarded rather than carried over. Each batch adds one framed
      // sprite per side, then a type 2 mark; spawnSprite drops any of these that find all 12 slots
      // busy.
      if(scrollAccumulator > 300) {
         scrollAccumulator = 0;
         switch(cycleIndex % 4) {
         case 0:
            spawnSprite(0, 0);
            spawnSprite(5, 1);
            break;
         case 1:
            spawnSprite(3, 0);
            spawnSprite(4, 1);
            break;
         case 2:
            spawnSprite(4, 0);
            spawnSprite(3, 1);
            break;
         case 3:
            spawnSprite(5, 0);
            spawnSprite(0, 1);
         }

         spawnSprite(2, 0);
         ++cycleIndex;
         if(cycleIndex > 20) {
            cycleIndex = 0;
         }
      }

      // speed / 15 is integer division, so below speed 15 the stripes stay put, and the first call
      // resets the initial 0 to -20. Resetting by two stripe heights keeps the colour phase,
      // because render colours stripes alternately by index.
      waveOffset += PlayerState.speed / 15;
      if(waveOffset >= 0) {
         waveOffset = -stripeHeight * 2;
      }

   }

   /**
    * Draws one frame and, while the pause menu is closed, also moves the layers and sprites. Scene
    * motion is therefore tied to how often render runs. It rebuilds columnX and columnHeights
    * before drawing sprites, since the sprites index both tables by their row.
    */
   public static final void render() {
      if(!RacingGameCanvas.pauseMenuOpen) {
         int offset = 0;
         // Reads the tile 75 entries ahead of the player, so the map must hold at least distance +
         // 76 entries. For example, speed 32 and tile 4 give 32 * 4 >> 6 = 2 units of near
         // scroll this frame.
         int scrollDelta = PlayerState.speed * mapTiles[PlayerState.distance + 75] >> 6;
         nearScrollX -= scrollDelta;
         // The far layer moves at a quarter of the near rate; a delta of 2 gives 2 >> 2 = 0, so it
         // stays still.
         farScrollX -= scrollDelta >> 2;
      }

      // The sky covers y 0 to horizonY - 1 across the 240-pixel width.
      graphics.setColor(skyColor);
      graphics.fillRect(0, 0, 240, horizonY);
      // With stripeHeight 10 this gives 7, and the loop draws 9 stripes downward from waveOffset
      // (between -20 and 0). The clip holds them within the 75 rows under the horizon.
      int stripeCount = 75 / stripeHeight;
      graphics.setClip(0, horizonY, 240, 75);

      for(int stripe = 0; stripe < stripeCount + 2; ++stripe) {
         if(stripe % 2 == 0) {
            graphics.setColor(stripeColorEven);
         } else {
            graphics.setColor(stripeColorOdd);
         }

         graphics.fillRect(0, horizonY + stripe * stripeHeight + waveOffset, 240, stripeHeight);
      }

      // The clip returns to the full 240 x 320 screen before the layers and the road are drawn.
      graphics.setClip(0, 0, 240, 320);
      // scroll positions are kept in 1/16 pixel units
      if(farScrollX >> 4 > 240) {
         // The wrap shifts by exactly one screen width (240 * 16 units), the same as the spacing
         // between the two copies drawn below, and keeps the whole-pixel offset within -240 to
         // 240.
         farScrollX -= 240 * 16;
      }

      if(farScrollX >> 4 < -240) {
         farScrollX += 240 * 16;
      }

      // A second copy fills the gap: one screen width to the right after a move left, and to the
      // left after a move right. The right-move test uses the raw value, so even a fraction of a
      // pixel draws the left copy. Anchor 36 is Graphics.LEFT | Graphics.BOTTOM.
      if(farScrollX >> 4 < 0) {
         graphics.drawImage(farImage, (farScrollX >> 4) + 240, horizonY - rodOffsetY, 36);
      } else if(farScrollX > 0) {
         graphics.drawImage(farImage, (farScrollX >> 4) - 240, horizonY - rodOffsetY, 36);
      }

      graphics.drawImage(farImage, farScrollX >> 4, horizonY - rodOffsetY, 36);
      if(nearScrollX >> 4 > 240) {
         nearScrollX -= 240 * 16;
      }

      if(nearScrollX >> 4 < -240) {
         nearScrollX += 240 * 16;
      }

      // The near layer wraps the same way, with its bottom edge on the horizon line.
      if(nearScrollX >> 4 < 0) {
         graphics.drawImage(nearImage, (nearScrollX >> 4) + 240, horizonY, 36);
      } else if(nearScrollX > 0) {
         graphics.drawImage(nearImage, (nearScrollX >> 4) - 240, horizonY, 36);
      }

      graphics.drawImage(nearImage, nearScrollX >> 4, horizonY, 36);
      tileValue = mapTiles[PlayerState.distance + 75];
      int halfWidth = 0;
      // The bend is a double sum: curve grows by curveStep each row, and curveSum adds up curve,
      // giving an offset in 1/65536 pixels that grows toward the horizon. Tile 0 keeps every
      // centre at x 120. A negative tile bends the other way, because the shifts keep the sign.
      int curveStep = tileValue << 5;
      int curve = curveStep;
      int curveSum = 0;

      // The loop runs from the bottom row up. It writes columnX from index 74 down to 0 and
      // columnHeights from index 0 up, so both tables end up indexed from the horizon down:
      // columnHeights[0] is 28 and columnHeights[74] is 127.
      for(int row = 0; row < 75; ++row) {
         curve += curveStep;
         // Past row 40, each step also grows curve by a sixteenth, so the bend steepens near the
         // horizon.
         if(row > 40) {
            curve += curve >> 4;
         }

         curveSum += curve;
         columnX[74 - row] = 120 + (curveSum >> 16);
         columnHeights[row] = 28 + halfWidth;
         // The half-width grows by 2, then 1, then 1 over each three rows: 28, 30, 31, 32, 34 and
         // so on.
         if(row % 3 == 0) {
            halfWidth += 2;
         } else {
            ++halfWidth;
         }

         // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so each row image is centred on its road
         // centre. y runs from horizonY + 75 for row 0 up to horizonY + 1 for row 74.
         graphics.drawImage(rodImages[row], columnX[74 - row], horizonY + 75 - row, 17);
      }

      // Type 2 marks set no colour of their own, so they fill with this white.
      graphics.setColor(16777215);

      // Slots are drawn in index order, so a later slot paints over an earlier one.
      for(int slot = 0; slot < 12; ++slot) {
         if(spriteActive[slot] > 0) {
            switch(spriteType[slot]) {
            case 0:
               // With road row = progress >> 6 and frame = row / 8, rows 40 to 74 give frame 5 or
               // more, which this check skips, so such sprites are not drawn until they leave.
               // Left sprites use anchor 40 (Graphics.RIGHT | Graphics.BOTTOM) and end 5 px
               // outside the left edge. Right sprites go through drawRegionTo 5 px past the right
               // edge.
               if((spriteProgress[slot] >> 6) / 8 < 5) {
                  if(spriteSide[slot] == 0) {
                     graphics.drawImage(rodFrames0[(spriteProgress[slot] >> 6) / 8], columnX[spriteProgress[slot] >> 6] - columnHeights[spriteProgress[slot] >> 6] - 5, horizonY + 5 + (spriteProgress[slot] >> 6), 40);
                  } else {
                     RacingGameCanvas.drawRegionTo(rodFrames0[(spriteProgress[slot] >> 6) / 8], frameWidths0[(spriteProgress[slot] >> 6) / 8], frameHeights0[(spriteProgress[slot] >> 6) / 8], 2, columnX[spriteProgress[slot] >> 6] + columnHeights[spriteProgress[slot] >> 6] + 5, horizonY + 5 + (spriteProgress[slot] >> 6), 36);
                  }
               }
               break;
            case 1:
               graphics.setColor(16777215);
               // The white bar spans the full road width at the sprite's row. It sits 20 +
               // (progress >> 5) pixels above the ground line and is 2 + (progress >> 7) tall, so
               // it grows as it comes closer.
               graphics.fillRect(columnX[spriteProgress[slot] >> 6] - columnHeights[spriteProgress[slot] >> 6], horizonY + 5 + (spriteProgress[slot] >> 6) - (spriteProgress[slot] >> 5) - 20, columnHeights[spriteProgress[slot] >> 6] * 2, 2 + (spriteProgress[slot] >> 7));
               graphics.setColor(0);
               int barX = columnX[spriteProgress[slot] >> 6] - columnHeights[spriteProgress[slot] >> 6];
               int barY = horizonY + 5 + (spriteProgress[slot] >> 6) - (spriteProgress[slot] >> 5) - 20;
               int barWidth = columnHeights[spriteProgress[slot] >> 6] << 1;
               int barHeight = 2 + (spriteProgress[slot] >> 7);

               // Ten black segments: even ones fill the bar's upper half and odd ones its lower
               // half, giving a two-row chequer. For example, barWidth 60 makes each segment 6 px
               // wide.
               for(int segment = 0; segment < 10; ++segment) {
                  if(segment % 2 == 0) {
                     graphics.fillRect(barX + segment * barWidth / 10, barY, barWidth / 10, barHeight >> 1);
                  }

                  if(segment % 2 == 1) {
                     graphics.fillRect(barX + segment * barWidth / 10, barY + (barHeight >> 1), barWidth / 10, (barHeight >> 1) + 1);
                  }
               }

               graphics.setColor(10066329);
               // Grey posts (progress >> 10) + 1 wide stand at both road edges. Each runs from the
               // bar's top down to exactly horizonY + 5 + row, the ground line.
               graphics.fillRect(columnX[spriteProgress[slot] >> 6] - columnHeights[spriteProgress[slot] >> 6], horizonY + 5 + (spriteProgress[slot] >> 6) - (spriteProgress[slot] >> 5) - 20, (spriteProgress[slot] >> 10) + 1, 20 + (spriteProgress[slot] >> 5));
               graphics.fillRect(columnX[spriteProgress[slot] >> 6] + columnHeights[spriteProgress[slot] >> 6], horizonY + 5 + (spriteProgress[slot] >> 6) - (spriteProgress[slot] >> 5) - 20, (spriteProgress[slot] >> 10) + 1, 20 + (spriteProgress[slot] >> 5));
               break;
            case 2:
               // The mark is centred on columnX and gets wider with progress. A further pixel row
               // is added below once row + i passes 5, 10, 15, 20, 30, 40, 50 and 60, and the < 75
               // checks keep the columnX indexes in range. At row 50 the mark covers rows 50 to
               // 58.
               graphics.fillRect(columnX[spriteProgress[slot] >> 6] - (spriteProgress[slot] >> 11), horizonY + (spriteProgress[slot] >> 6), (spriteProgress[slot] >> 10) + 1, 1);
               if((spriteProgress[slot] >> 6) + 1 < 75) {
                  graphics.fillRect(columnX[(spriteProgress[slot] >> 6) + 1] - (spriteProgress[slot] + 32 >> 11), horizonY + (spriteProgress[slot] >> 6) + 1, (spriteProgress[slot] + 32 >> 10) + 1, 1);
               }

               if((spriteProgress[slot] >> 6) + 2 < 75 && (spriteProgress[slot] >> 6) + 2 > 5) {
                  graphics.fillRect(columnX[(spriteProgress[slot] >> 6) + 2] - (spriteProgress[slot] + 64 >> 11), horizonY + (spriteProgress[slot] >> 6) + 2, (spriteProgress[slot] + 64 >> 10) + 1, 1);
               }

               if((spriteProgress[slot] >> 6) + 3 < 75 && (spriteProgress[slot] >> 6) + 3 > 10) {
                  graphics.fillRect(columnX[(spriteProgress[slot] >> 6) + 3] - (spriteProgress[slot] + 128 >> 11), horizonY + (spriteProgress[slot] >> 6) + 3, (spriteProgress[slot] + 128 >> 10) + 1, 1);
               }

               if((spriteProgress[slot] >> 6) + 4 < 75 && (spriteProgress[slot] >> 6) + 4 > 15) {
                  graphics.fillRect(columnX[(spriteProgress[slot] >> 6) + 4] - (spriteProgress[slot] + 256 >> 11), horizonY + (spriteProgress[slot] >> 6) + 4, (spriteProgress[slot] + 256 >> 10) + 1, 1);
               }

               if((spriteProgress[slot] >> 6) + 5 < 75 && (spriteProgress[slot] >> 6) + 5 > 20) {
                  graphics.fillRect(columnX[(spriteProgress[slot] >> 6) + 5] - (spriteProgress[slot] + 512 >> 11), horizonY + (spriteProgress[slot] >> 6) + 5, (spriteProgress[slot] + 512 >> 10) + 1, 1);
               }

               if((spriteProgress[slot] >> 6) + 6 < 75 && (spriteProgress[slot] >> 6) + 6 > 30) {
                  graphics.fillRect(columnX[(spriteProgress[slot] >> 6) + 6] - (spriteProgress[slot] + 1024 >> 11), horizonY + (spriteProgress[slot] >> 6) + 6, (spriteProgress[slot] + 1024 >> 10) + 1, 1);
               }

               if((spriteProgress[slot] >> 6) + 7 < 75 && (spriteProgress[slot] >> 6) + 7 > 40) {
                  graphics.fillRect(columnX[(spriteProgress[slot] >> 6) + 7] - (spriteProgress[slot] + 2048 >> 11), horizonY + (spriteProgress[slot] >> 6) + 7, (spriteProgress[slot] + 2048 >> 10) + 1, 1);
               }

               if((spriteProgress[slot] >> 6) + 8 < 75 && (spriteProgress[slot] >> 6) + 8 > 50) {
                  graphics.fillRect(columnX[(spriteProgress[slot] >> 6) + 8] - (spriteProgress[slot] + 3096 >> 11), horizonY + (spriteProgress[slot] >> 6) + 8, (spriteProgress[slot] + 3096 >> 10) + 1, 1);
               }

               if((spriteProgress[slot] >> 6) + 9 < 75 && (spriteProgress[slot] >> 6) + 9 > 60) {
                  graphics.fillRect(columnX[(spriteProgress[slot] >> 6) + 9] - (spriteProgress[slot] + 4096 >> 11), horizonY + (spriteProgress[slot] >> 6) + 9, (spriteProgress[slot] + 4096 >> 10) + 1, 1);
               }
               break;
            case 3:
               if((spriteProgress[slot] >> 6) / 8 < 5) {
                  if(spriteSide[slot] == 0) {
                     graphics.drawImage(rodFrames1[(spriteProgress[slot] >> 6) / 8], columnX[spriteProgress[slot] >> 6] - columnHeights[spriteProgress[slot] >> 6] - 5, horizonY + 5 + (spriteProgress[slot] >> 6), 40);
                  } else {
                     RacingGameCanvas.drawRegionTo(rodFrames1[(spriteProgress[slot] >> 6) / 8], frameWidths1[(spriteProgress[slot] >> 6) / 8], frameHeights1[(spriteProgress[slot] >> 6) / 8], 2, columnX[spriteProgress[slot] >> 6] + columnHeights[spriteProgress[slot] >> 6] + 5, horizonY + 5 + (spriteProgress[slot] >> 6), 36);
                  }
               }
               break;
            case 4:
               if((spriteProgress[slot] >> 6) / 8 < 5) {
                  if(spriteSide[slot] == 0) {
                     graphics.drawImage(rodFrames2[(spriteProgress[slot] >> 6) / 8], columnX[spriteProgress[slot] >> 6] - columnHeights[spriteProgress[slot] >> 6] - 5, horizonY + 5 + (spriteProgress[slot] >> 6), 40);
                  } else {
                     RacingGameCanvas.drawRegionTo(rodFrames2[(spriteProgress[slot] >> 6) / 8], frameWidths2[(spriteProgress[slot] >> 6) / 8], frameHeights2[(spriteProgress[slot] >> 6) / 8], 2, columnX[spriteProgress[slot] >> 6] + columnHeights[spriteProgress[slot] >> 6] + 5, horizonY + 5 + (spriteProgress[slot] >> 6), 36);
                  }
               }
               break;
            case 5:
               if((spriteProgress[slot] >> 6) / 8 < 5) {
                  if(spriteSide[slot] == 0) {
                     graphics.drawImage(rodFrames3[(spriteProgress[slot] >> 6) / 8], columnX[spriteProgress[slot] >> 6] - columnHeights[spriteProgress[slot] >> 6] - 5, horizonY + 5 + (spriteProgress[slot] >> 6), 40);
                  } else {
                     RacingGameCanvas.drawRegionTo(rodFrames3[(spriteProgress[slot] >> 6) / 8], frameWidths3[(spriteProgress[slot] >> 6) / 8], frameHeights3[(spriteProgress[slot] >> 6) / 8], 2, columnX[spriteProgress[slot] >> 6] + columnHeights[spriteProgress[slot] >> 6] + 5, horizonY + 5 + (spriteProgress[slot] >> 6), 36);
                  }
               }
            }

            // Sprites move here, after drawing, and only while the pause menu is closed.
            if(!RacingGameCanvas.pauseMenuOpen) {
               if(PlayerState.speed > 0) {
                  // The advance is two units per speed point, plus a tenth of the current
                  // progress. Sprites therefore accelerate as they come closer. At speed 0 they
                  // stay put.
                  spriteProgress[slot] += PlayerState.speed + PlayerState.speed + spriteProgress[slot] / 10;
               }

               // Progress starts at 6 from spawnSprite; at speed 10 it goes 6, 26, 48, 72 and
               // speeds up as the tenth-of-progress term grows. Row 75 means progress of at least
               // 4800, where the slot is freed.
               if(spriteProgress[slot] >> 6 > 74) {
                  spriteActive[slot] = 0;
                  // A type 1 sprite leaving the road ends the race when lapCount is 4 outside
                  // attract mode. It requests a pause when lapCount is 2, whatever the mode.
                  if(!RacingGameCanvas.attractMode && spriteType[slot] == 1 && PlayerState.lapCount == 4) {
                     RacingGameCanvas.raceFinished = true;
                  }

                  if(spriteType[slot] == 1 && PlayerState.lapCount == 2) {
                     RacingGameCanvas.pauseRequested = true;
                  }
               }
            }
         }
      }

   }

   /**
    * How far a track position (a distance, plus 64ths of one) lies ahead of the player, in 64ths.
    * A position more than half a lap away is counted on the neighbouring lap.
    */
   public static final int aheadOf(int distance, int fraction) {
      // Subtraction binds tighter than <<, so the whole distance difference is scaled to 64ths,
      // and the player's fraction is cut to its low 6 bits. For example, with mapLength 1000, half
      // a lap is 32000, and an ahead of 40000 becomes 40000 - 64000 = -24000.
      int ahead = (distance - PlayerState.distance << 6) + fraction - (PlayerState.distanceFraction & 63);
      if(ahead > mapLength << 5) {
         ahead -= mapLength << 6;
      } else if(ahead < -(mapLength << 5)) {
         ahead += mapLength << 6;
      }

      return ahead;
   }

   /**
    * The road row (0 at the horizon, 74 at the bottom) on which something that far ahead stands,
    * seen from 32 units behind the player, whose car is on the row of heroY; -1 off the road.
    */
   public static final int rowAt(int ahead) {
      if(ahead <= -2048) {
         return -1;
      }

      // Dividing by ahead + 2048 gives the perspective. With heroY - horizonY - 1 = 60, ahead 0
      // lands on row 60, ahead 2048 on row 30 and ahead 6144 on row 15. The early return keeps the
      // divisor positive.
      int row = (PlayerState.heroY - horizonY - 1) * 2048 / (ahead + 2048);
      return row > 0 && row < 75 ? row : -1;
   }

   /**
    * The screen x of a lateral position on heroX's scale, on a road row: 120 is the row's centre,
    * and the width shrinks with the row's half-width toward the horizon.
    */
   public static final int screenX(int row, int lateral) {
      // Scales the offset from 120 by this row's half-width over the half-width at the player's
      // row. For example, lateral 150 with half-widths 40 and 120 gives columnX[row] + 30 * 40 /
      // 120 = columnX[row] + 10. render must have filled both tables first; until then
      // columnHeights is all zero and the division throws.
      return columnX[row] + (lateral - 120) * columnHeights[row] / columnHeights[PlayerState.heroY - horizonY - 1];
   }

   /**
    * Puts a sprite in the first free slot at progress 6, which is road row 0. When all 12 slots
    * are busy, the request is dropped with no signal.
    */
   public static final void spawnSprite(int type, int side) {
      for(int slot = 0; slot < 12; ++slot) {
         if(spriteActive[slot] == 0) {
            spriteActive[slot] = 1;
            spriteProgress[slot] = 6;
            spriteType[slot] = type;
            spriteSide[slot] = side;
            return;
         }
      }

   }

   /**
    * Works like spawnSprite but starts at the given progress in 64ths of a row; for example, 1920
    * starts at row 30.
    */
   public static final void spawnSpriteAt(int type, int side, int progress) {
      for(int slot = 0; slot < 12; ++slot) {
         if(spriteActive[slot] == 0) {
            spriteActive[slot] = 1;
            spriteProgress[slot] = progress;
            spriteType[slot] = type;
            spriteSide[slot] = side;
            return;
         }
      }

   }

   /**
    * Only frees the slots. Progress, type and side stay behind until the next spawn into each slot
    * overwrites them.
    */
   public static final void clearSprites() {
      for(int slot = 0; slot < 12; ++slot) {
         spriteActive[slot] = 0;
      }

   }

   static {
      waveOffset = 0;
      // This capacity limits a loaded map to 10240 tiles.
      mapTiles = new byte[10240];
      tileValue = 0;
      columnX = new int[75];
      columnHeights = new int[75];
      mapLength = 0;
      mapSpan = 0;
      // With the 75-row band below it, the road reaches y 265 on the 240 x 320 screen.
      horizonY = 190;
      farScrollX = 0;
      nearScrollX = 0;
      skyColor = 0;
      borderColor = 0;
      stripeColorEven = 0;
      stripeColorOdd = 0;
      spriteOffset = new int[12];
      spriteProgress = new int[12];
      spriteActive = new int[12];
      spriteType = new int[12];
      spriteSide = new int[12];
      scrollLimits = new int[]{0, 896};
      rodFrames0 = new Image[6];
      rodFrames1 = new Image[6];
      rodFrames2 = new Image[6];
      rodFrames3 = new Image[6];
      frameWidths0 = new int[6];
      frameWidths1 = new int[6];
      frameWidths2 = new int[6];
      frameWidths3 = new int[6];
      frameHeights0 = new int[6];
      frameHeights1 = new int[6];
      frameHeights2 = new int[6];
      frameHeights3 = new int[6];
      rodImages = new Image[75];
      scrollAccumulator = 0;
      state = 2;
      random = new Random();
      visible = true;
      cycleIndex = 0;
      // Must stay nonzero, because render divides 75 by it; with 10 the band has 7 stripes plus 2
      // extra.
      stripeHeight = 10;
   }
}
