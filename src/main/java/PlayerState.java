/*
 * Holds the player's progress and race state in static fields shared with the rest of the game,
 * and runs the car each frame. updatePhysics reads the canvas key fields, changes speedQuarters,
 * tilt, heroX and distance, and counts laps. It also calls updateBoost, which spends nitro and
 * adjusts topSpeed and acceleration. render then draws the shadow, car and boost effect and wears
 * down health, and drawClock advances and draws the race timer. loadHero must run before render or
 * startBoost, since both use the sprites it creates. autoDrive rewrites the key fields so the same
 * update code steers the car after the finish.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Player state and hero logic.
public class PlayerState {

  public static int companion = 0;
  public static int activeCar = 0;
  public static int activePart = 0;
  public static int money = 1000;
  public static int rank = 0;
  /**
   * topSpeed is in the units of speed, which is speedQuarters >> 2. acceleration and brakeForce
   * are added to or taken from speedQuarters each frame, so acceleration 8 adds 2 to speed.
   */
  public static int topSpeed = 400;
  public static int acceleration = 8;
  /**
   * Added to tiltAngle for each frame of steering; maxTilt bounds tiltStep on either side.
   */
  public static int handling = 80;
  public static int maxTilt = 4;
  public static int brakeForce = 4;
  /**
   * While positive, each frame with stepPhase 0 refills one unit of nitro up to nitroCapacity and
   * counts down by one.
   */
  public static int recoverTimer = 0;
  public static int nitro = 100;
  public static int nitroCapacity = 100;
  /**
   * Nitro above this level selects the stronger boost effect actions in render.
   */
  public static int nitroThreshold = 100;
  public static int boostTimer = -1;
  public static boolean infiniteNitro = false;
  public static int boostFlash = 0;
  public static boolean boosting = false;
  public static boolean paused = false;
  public static boolean drifting = false;
  public static boolean braking = false;
  public static boolean visible = true;
  public static int effectFrame = 0;
  public static int lapCount = 1;
  public static int place = 4;
  public static int driftScore = 0;
  public static int nitroScore = 0;
  public static int crashPenalty = 0;
  public static int pickupCount = 0;
  public static int stageIndex = 0;
  public static int speed = 0;
  public static int speedQuarters = 0;
  /**
   * tiltAngle holds 256 units per tiltStep; tiltStep sets the sideways movement, the pose and the
   * sprite frame.
   */
  public static int tiltAngle = 0;
  public static int tiltStep = 0;
  public static int distanceFraction = 0;
  public static int distance = 0;
  public static int totalDistance = 0;
  /**
   * Kept between 15 and 215 by updatePhysics; 120, 240 is also the position restored after a
   * crash.
   */
  public static int heroX = 120;
  public static int heroY = 240;
  /**
   * Added to every draw position; offsetY bobs between -1 and 0 while boosting.
   */
  public static int offsetX = 0;
  public static int offsetY = 0;
  public static int poseFrame = 0;
  /**
   * Flips on each drawn frame while moving; the steering slowdown and the nitro refill act only on
   * phase 0, i.e. every other frame.
   */
  public static int stepPhase = 0;
  public static int minutes = 0;
  public static int seconds = 0;
  public static int milliseconds = 0;

  public static Image shadowImage;
  public static AnimatedSprite heroSprite;
  public static AnimatedSprite effectSprite;
  public static AnimatedSprite shadowSprite;
  public static Graphics canvasGraphics;

  // Player state timers
  public static int health;
  public static int maxHealth;
  /**
   * 0 while the boost start-up effect plays; any other value loops the sustained effect.
   */
  public static int effectState;

  /**
   * Running x position of the next glyph in drawClock and drawStageScore.
   */
  public static int cursorX = 0;
  public static int extraStat = 0;

  /**
   * money is set to 5000 here while its declared default is 1000.
   */
  public static final void reset() {
    companion = 0;
    activeCar = 0;
    money = 5000;
    rank = 0;
    paused = false;
    activePart = 0;
    health = 200;
    maxHealth = 200;
  }

  /**
   * The parameter is not read. activePart becomes the first of four slots at index 0 of the active
   * car's ItemTable entry that is equipped, and stays unchanged if none is. The hero sprite name
   * follows the car, so activeCar 2 loads "hero_2".
   */
  public static void loadHero(int unused) {
    // Select first equipped part
    for (int i = 0; i < 4; i++) {
      if (ItemTable.grid[activeCar][0][i].equipped) {
        activePart = i;
        break;
      }
    }

    shadowSprite = null;
    shadowSprite = new AnimatedSprite("shadow");
    shadowImage = GameUtil.loadImage("/CheHen.png");

    heroSprite = null;
    heroSprite = new AnimatedSprite("hero_" + activeCar);

    effectSprite = null;
    effectSprite = new AnimatedSprite("effect_0");
  }

  /**
   * After this, loadHero must run again before render or startBoost.
   */
  public static void unloadHero() {
    ResourceCache.clear();
    heroSprite = null;
    shadowSprite = null;
    effectSprite = null;
    shadowImage = null;
  }

  /**
   * speedQuarters is kept in quarter units; speed is speedQuarters >> 2, so 400 gives speed
   * 100.
   */
  public static void updatePhysics() {
    // Speed and steering logic
    braking = false;

    // No brake held, so the car accelerates toward topSpeed. Near either edge, the drain of
    // acceleration+8 outweighs the gain of acceleration, so above speed 30 and below topSpeed the
    // car loses 8 quarters, or 2 speed, per frame there.
    if (RacingGameCanvas.downKey == 0) {
      // Slow down near the left/right edges
      if (heroX < 40) {
        // Near the track edges speed is drained by acceleration+8 while speed exceeds 30, opposing
        // the normal acceleration.
        if (speed > 30) speedQuarters -= (acceleration + 8);
      } else if (heroX > 190) {
        if (speed > 30) speedQuarters -= (acceleration + 8);
      }
      if (speed < topSpeed) speedQuarters += acceleration;
      // topSpeed << 2 is the speed ceiling in quarter units; with the default 400 that is
      // 1600.
      if (speedQuarters > (topSpeed << 2)) speedQuarters -= (acceleration + 8);
    } else if (RacingGameCanvas.downKey > 0) {
      // With brakeForce 4, speed falls by 1 per frame, floored at 0.
      braking = true;
      speedQuarters -= brakeForce;
      if (speedQuarters < 0) speedQuarters = 0;
    }

    // Fire in the middle of the road at speed starts a drift, which Hud.updateDrift then runs.
    if (!drifting && heroX > 40 && heroX < 190 && speed > 100) {
      if (RacingGameCanvas.fireKey > 0) {
        drifting = true;
        Hud.frameCount = 0;
        Hud.swayOffset = 0;
        Hud.swayStep = 1;
        Hud.driftPoints = 0;
      }
    }

    // Runs after this frame's acceleration, so a boost's changes to topSpeed and acceleration
    // apply from the next call.
    updateBoost();

    speed = speedQuarters >> 2;

    // At speed 0 nothing below runs: no steering, movement, distance or lap counting.
    if (speed > 0) {
      // Horizontal control
      if (RacingGameCanvas.leftKey == 0 && RacingGameCanvas.rightKey == 0) {
        // Releasing both keys recentres by handling/2 per frame without overshooting; handling 80
        // moves tiltAngle 40 toward 0.
        if (tiltAngle > 0) {
          tiltAngle -= handling >> 1;
          if (tiltAngle < 0) tiltAngle = 0;
        } else if (tiltAngle < 0) {
          tiltAngle += handling >> 1;
          if (tiltAngle > 0) tiltAngle = 0;
        }
      }

    // Steering above speed 120 also costs acceleration+2 quarters, but only on stepPhase 0 frames.
    if (RacingGameCanvas.leftKey > 0) {
      tiltAngle -= handling;
      if (speed > 120 && stepPhase == 0) speedQuarters -= (acceleration + 2);
    } else if (RacingGameCanvas.rightKey > 0) {
      tiltAngle += handling;
      if (speed > 120 && stepPhase == 0) speedQuarters -= (acceleration + 2);
    }

      speed = speedQuarters >> 2;
      // The shift floors toward negative, so one is added for positive angles to keep the steps
      // symmetric: tiltAngle 80 gives 1 and -80 gives -1. Past the limit, the angle is snapped
      // back; with maxTilt 4, an angle of 1100 gives 5, which is clamped to 4 with angle 1024.
      tiltStep = tiltAngle >> 8;
      if (tiltAngle > 0) tiltStep++;
      if (tiltStep < -maxTilt) {
        tiltStep = -maxTilt;
        tiltAngle = tiltStep << 8;
      } else if (tiltStep > maxTilt) {
        tiltStep = maxTilt;
        tiltAngle = tiltStep << 8;
      }
      // Steps outside -4..4, possible only if maxTilt exceeds 4, leave poseFrame unchanged.
      switch (tiltStep) {
        case -1:
        case 0:
        case 1:
          poseFrame = 17;
          break;
        case -2:
        case 2:
          poseFrame = 19;
          break;
        case -3:
        case 3:
          poseFrame = 21;
          break;
        case -4:
        case 4:
          poseFrame = 31;
          break;
      }
      // The car moves sideways by twice its tilt step each frame, e.g. 6 pixels at step 3.
      heroX += tiltStep + tiltStep;
      if (heroX < 15) heroX = 15;
      if (heroX > 215) heroX = 215;
      distanceFraction += speed;
      // distanceFraction holds 64 units per distance unit, so speed 128 adds 2 distance per
      // frame.
      distance = distanceFraction >> 6;
      // Sum of the completed laps and the current lap's distance.
      totalDistance = (RodScene.mapLength * (lapCount - 1)) + distance;
      // A lap ends 75 units before the map end. With mapLength 1000 it rolls over at distance 926,
      // restarts distance, spawns RodScene sprite 1 and sets RodScene.visible.
      if (distance > RodScene.mapLength - 75) {
        lapCount++;
        distance = 0;
        distanceFraction = 0;
        RodScene.spawnSprite(1, 0);
        RodScene.visible = true;
      }
      // The track value pushes the car sideways, positive values to the left. Integer division
      // makes the push weak at low speed: tileValue 2 at speed 144 gives 2*4/18 = 0, and at speed
      // 324 gives 2*9/18 = 1 pixel.
      if (RodScene.tileValue > 0) {
        heroX -= (RodScene.tileValue * (speed / 36)) / 18;
      } else if (RodScene.tileValue < 0) {
        heroX -= (RodScene.tileValue * (speed / 36)) / 18;
      }
    }
  }

  /**
   * After the finish the car drives itself: no key of the player's reaches updatePhysics, and it
   * steers back to the middle of the road.
   */
  public static final void autoDrive() {
    RacingGameCanvas.upKey = 0;
    RacingGameCanvas.downKey = 0;
    RacingGameCanvas.fireKey = 0;
    // Left is held right of 130 and right is held left of 110; between them neither key is set, so
    // the tilt recentres.
    RacingGameCanvas.leftKey = heroX > 130 ? 1 : 0;
    RacingGameCanvas.rightKey = heroX < 110 ? 1 : 0;
  }

  /**
   * Keeps the car moving without player steering: it accelerates toward topSpeed, recentres the
   * tilt and advances distance, but does not move heroX, clamp the tilt or count laps.
   */
  public static void updateFall() {
    if (speed < topSpeed) speedQuarters += acceleration;
    if (speedQuarters > (topSpeed << 2)) speedQuarters -= 4;
    speed = speedQuarters >> 2;
    if (RacingGameCanvas.leftKey == 0 && RacingGameCanvas.rightKey == 0) {
      if (tiltAngle > 0) {
        tiltAngle -= handling >> 1;
        if (tiltAngle < 0) tiltAngle = 0;
      } else if (tiltAngle < 0) {
        tiltAngle += handling >> 1;
        if (tiltAngle > 0) tiltAngle = 0;
      }
    }
    tiltStep = tiltAngle >> 8;
    distanceFraction += speed;
    distance = distanceFraction >> 6;
  }

  /**
   * Keeps distanceFraction consistent so the next update does not undo the change; value 10 sets
   * it to 640.
   */
  public static final void setDistance(int value) {
    distance = value;
    distanceFraction = distance << 6;
  }

  public static void updateBoost() {
    // While the pause menu is open, no nitro is refilled or spent and no boost starts.
    if (RacingGameCanvas.pauseMenuOpen) return;

    if (stepPhase == 0 && recoverTimer > 0) {
      if (nitro < nitroCapacity) nitro++;
      recoverTimer--;
    }

    // Boost starts on up, only while not drifting and with nitro left; it raises topSpeed
    // by 25 and acceleration by 8, and endBoost must undo exactly that.
    if (RacingGameCanvas.upKey > 0) {
      if (!boosting && !drifting && nitro > 0) {
        startBoost();
      }
    }

    if (boosting) {
      // Shakes the screen on every boosting frame.
      RacingGameCanvas.triggerShake(4);
      // A positive boostTimer counts down without spending nitro; -1 means an untimed boost paid
      // for with nitro.
      if (boostTimer > 0) {
        boostTimer--;
      } else {
        nitro--;
      }
      if (infiniteNitro) nitro = nitroCapacity;
      // An untimed boost earns one nitroScore on every third value of the frame counter.
      if (RacingGameCanvas.frameCounter % 3 == 0) {
        if (boostTimer == -1) nitroScore++;
      }
      // endBoost resets boostTimer to -1, so the timer check below cannot end the same boost a
      // second time.
      if (nitro <= 0) {
        nitro = 0;
        endBoost();
      }
      if (boostTimer == 0) endBoost();
    }
  }

  /**
   * Restarts the effect sprite from its first frame so the start-up effect plays before the loop;
   * effectSprite must already be loaded.
   */
  public static void startBoost() {
    boostFlash = -3;
    offsetX = 0;
    topSpeed += 25;
    acceleration += 8;
    boosting = true;
    effectState = 0;
    effectSprite.currentFrame = 0;
  }

  /**
   * Must run once for each startBoost to return topSpeed and acceleration to their pre-boost
   * values.
   */
  public static void endBoost() {
    offsetX = 0;
    offsetY = 0;
    topSpeed -= 25;
    acceleration -= 8;
    boosting = false;
    boostTimer = -1;
  }

  /**
   * Draws in this order: step phase, extra shadow at full tilt, car or crash, then the shadow
   * sprite at the car position.
   */
  public static void render() {
    if (speed > 0 && !RacingGameCanvas.pauseMenuOpen) {
      // stepPhase toggles each moving frame and selects the alternate pose in the hero frame.
      if (stepPhase == 0) stepPhase = 1; else stepPhase = 0;
    }

    // The shadow image appears only at full tilt. At -4, the whole image is drawn centred (anchor
    // 3) 28 pixels right of the car; at 4, it goes through RacingGameCanvas.drawRegionTo 28 pixels
    // left.
    switch (tiltStep) {
      case -4:
        canvasGraphics.drawImage(shadowImage, offsetX + heroX + 28, offsetY + heroY + 19, 3);
        break;
      case 4:
        RacingGameCanvas.drawRegionTo(shadowImage, 49, 14, 2, (offsetX + heroX) - 28, (offsetY + heroY) + 19, 3);
        break;
    }

    if (health > 0) {
      heroSprite.setAction(0);
      heroSprite.draw(canvasGraphics, offsetX + heroX, offsetY + heroY, 0);
      // The hero frame follows tilt and phase: tiltStep -2 with stepPhase 1 gives 8-4+1 = 5, and
      // tilts -4..4 span frames 0..17.
      heroSprite.currentFrame = 8 + (tiltStep << 1) + stepPhase;

      // Hit detection
      if (RacingGameCanvas.frameCounter % 3 == 0 && (heroX < 40 || heroX > 190 || (tiltStep < -2 && speed > 120) || (tiltStep > 2 && speed > 120))) {
        health--;
        switch (tiltStep) {
          case 0:
            if (heroX > 190) Effects.spawnEffect(heroX + 15, heroY + 10, 0);
            if (heroX < 40) Effects.spawnEffect(heroX - 15, heroY + 10, 0);
            break;
          case -4:
          case -3:
            Effects.spawnEffect(heroX + 5, heroY + 11, 0);
            Effects.spawnEffect(heroX + 28, heroY + 9, 0);
            break;
          case 3:
          case 4:
            Effects.spawnEffect(heroX - 5, heroY + 11, 0);
            Effects.spawnEffect(heroX - 28, heroY + 9, 0);
            break;
        }
      }

      if (boosting) {
        // The start-up action plays once. After that, nitro above nitroThreshold selects action 2
        // or 4 and lower nitro selects 1 or 3, the higher of each pair for activeCar 3 and above.
        switch (effectState) {
          case 0:
            effectSprite.setAction(0);
            if (effectSprite.isLastFrame()) effectState++;
            break;
          default:
            if (nitro > nitroThreshold) {
              if (activeCar < 3) effectSprite.setAction(2); else effectSprite.setAction(4);
            } else {
              if (activeCar < 3) effectSprite.setAction(1); else effectSprite.setAction(3);
            }
            break;
        }
        if (!RacingGameCanvas.pauseMenuOpen) {
          if (stepPhase == 0) offsetY = -1; else offsetY = 0;
        }
        effectSprite.draw(canvasGraphics, offsetX + heroX, offsetY + heroY, 0);
        if (!RacingGameCanvas.pauseMenuOpen) effectSprite.advanceFrame();
      }
    } else {
      // Health is gone: the crash action plays to its end, then four explosions are drawn 10
      // pixels apart leftward until the explosion's last frame restores position and health.
      heroSprite.setAction(2);
      if (heroSprite.isLastFrame()) {
        for (int i = 0; i < 4; i++) {
          heroSprite.draw(canvasGraphics, offsetX + heroX, offsetY + heroY, 0);
          RacingGameCanvas.explosionEffect.draw(canvasGraphics, offsetX + heroX - (i * 10), offsetY + heroY + 5, 0);
        }
        RacingGameCanvas.explosionEffect.advanceFrame();
        if (RacingGameCanvas.explosionEffect.isLastFrame()) {
          heroX = 120;
          heroY = 240;
          health = maxHealth;
        }
      } else {
        heroSprite.advanceFrame();
        heroSprite.draw(canvasGraphics, offsetX + heroX, offsetY + heroY, 0);
      }
    }

    // Uses the same frame formula as the hero, so the shadow matches its tilt and phase.
    shadowSprite.currentFrame = 8 + (tiltStep << 1) + stepPhase;
    shadowSprite.draw(canvasGraphics, offsetX + heroX, offsetY + heroY, 0);
  }

  /**
   * The timer stops after the finish or while paused, but is still drawn at y 65 as minutes,
   * separator, seconds, separator, milliseconds.
   */
  public static final void drawClock() {
    // Race timer
    if (!RacingGameCanvas.raceFinished && !RacingGameCanvas.pauseMenuOpen) {
      // Each call adds 63 milliseconds, carrying past 1000 into seconds and at 60 into minutes.
      milliseconds += 63;
      // Example: 945 + 63 = 1008, which carries to 8 and one more second.
      if (milliseconds > 1000) {
        milliseconds -= 1000;
        seconds++;
      }
      if (seconds == 60) {
        seconds = 0;
        minutes++;
      }
    }

    cursorX = 5;

    // drawSpriteDigits returns the width it drew, so each field starts where the last one ended.
    // The separator is the 7x10 glyph at x 70 of the digit strip, and the pen then advances by 6.
    cursorX += Hud.drawSpriteDigits(minutes, cursorX, 65, 0);
    GameUtil.drawClippedImage(cursorX, 65, 7, 10, 70, 0, Hud.digitSpriteImage, canvasGraphics);
    cursorX += 6;

    cursorX += Hud.drawSpriteDigits(seconds, cursorX, 65, 0);
    GameUtil.drawClippedImage(cursorX, 65, 7, 10, 70, 0, Hud.digitSpriteImage, canvasGraphics);
    cursorX += 6;

    // Milliseconds
    Hud.drawSpriteDigits(milliseconds, cursorX, 65, 0);
  }

  /**
   * A stored minutes value of 9999 marks a stage with no best time. In that case the loop draws
   * eight placeholder glyphs, separators at i 3 and 6 and the glyph at x 77 elsewhere, giving two
   * glyphs, separator, two, separator, two.
   */
  public static final void drawStageScore() {
    // Draw best time for current stage
    cursorX = 55;
    if (SeasonProgress.bestTimes[stageIndex][0] == 9999) {
      for (int i = 1; i < 9; i++) {
        if (i % 3 == 0) {
          GameUtil.drawClippedImage(cursorX, 65, 7, 10, 70, 0, Hud.digitSpriteImage, canvasGraphics);
        } else {
          GameUtil.drawClippedImage(cursorX, 65, 7, 10, 77, 0, Hud.digitSpriteImage, canvasGraphics);
        }
        cursorX += 6;
      }
    } else {
      cursorX += Hud.drawSpriteDigits(SeasonProgress.bestTimes[stageIndex][0], cursorX, 65, 0);
      GameUtil.drawClippedImage(cursorX, 65, 7, 10, 70, 0, Hud.digitSpriteImage, canvasGraphics);
      cursorX += 6;
      cursorX += Hud.drawSpriteDigits(SeasonProgress.bestTimes[stageIndex][1], cursorX, 65, 0);
      GameUtil.drawClippedImage(cursorX, 65, 7, 10, 70, 0, Hud.digitSpriteImage, canvasGraphics);
      cursorX += 6;
      Hud.drawSpriteDigits(SeasonProgress.bestTimes[stageIndex][2], cursorX, 65, 0);
    }
  }
}
