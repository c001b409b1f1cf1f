import com.jalrorel.sdk.android.Graphics;
import com.jalrorel.sdk.android.Image;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Animated playing card. Static state holds the shared images and the table of cards still
 * animating, keyed by id. Instance fields hold one card's position, target and per-frame step.
 */
public class CardSprite
{
  private static long lastSoundTime;
  public static GameMenuScreen game;
  private static Image[] images;
  /**
   * Index order matters because the code below picks images by position: 0 back, 1 and 2 faces, 3
   * and 4 tile sheets, 5 rotation sheet.
   */
  private static String[] imageNames = { "card_back", "card", "card_d", "masti", "nominal", "rotation" };
  private static int variant = 0;
  public static Hashtable sprites = new Hashtable();
  public static boolean persistent = true;
  private static boolean imagesDirty = false;
  private static int[] frameOrder = { 0, 1, 2, 3, 4, 5, 6, 7 };
  int targetX;
  int targetY;
  int delay;
  int stepX;
  int stepY;
  private int state;
  private int frameIndex;
  public boolean faceUp;
  public boolean selected;
  public boolean dragged;
  public int id;
  public int col;
  public int row;
  int posX;
  int posY;
  private boolean arrivedX;
  private boolean arrivedY;
  private static int cardW;
  private static int nominalW;
  private static int cardStackOffset;
  private static int nominalOffset;
  private static int nominalGap;
  private static int cardStripH;
  private static int nominalH;
  private static int rotationOffset;

  /**
   * Only variants 0 to 6 are accepted and others are silently ignored. The new images load on the
   * next loadImages call.
   */
  public static void setVariant(int newVariant)
  {
    if ((newVariant > -1) && (newVariant < 7)) {
      variant = newVariant;
      imagesDirty = true;
    }
  }

  public static void drawCardBack(Graphics graphics, int x, int y)
  {
    graphics.drawImage(images[0], x, y, 20);
  }

  /**
   * Reloads only when nothing is loaded or the variant changed. Tile sizes come from sheet sizes:
   * cardW is a quarter of images[3].getWidth() and nominalW a thirteenth of images[4].getWidth(),
   * so 520 gives 40.
   */
  public static void loadImages()
  {
    if ((images == null) || (imagesDirty)) {
      imagesDirty = false;
      int count = imageNames.length;
      images = new Image[count];
      for (int index = 0; index < count; index++) {
        String name = imageNames[index];
        // the card back and the rotation sheet exist once per variant
        if ((index == 5) || (index == 0)) name = name + variant;
        images[index] = GameMenuScreen.loadImage(name);
      }

      cardW = images[3].getWidth() / 4;
      nominalW = images[4].getWidth() / 13;
      cardStackOffset = images[3].getHeight() / 2;
      nominalOffset = images[4].getHeight() / 2;

      nominalGap = images[4].getHeight() / 4;
      cardStripH = images[3].getHeight() / 4;

      nominalH = images[4].getHeight() / 8;

      rotationOffset = images[5].getHeight() >> 1;
    }
  }

  public static void drawAll(Graphics graphics)
  {
    for (Enumeration keys = sprites.keys(); keys.hasMoreElements(); ) {
      Object key = keys.nextElement();
      CardSprite sprite = (CardSprite)sprites.get(key);
      sprite.draw(graphics);
    }
  }

  // Integer division that rounds the remainder half up.
  public static int divRound(int value, int divisor) {
    int result = value / divisor;
    // For divisor 2 the threshold is 0, so 5/2 gives 3. For divisor 3 it is 1, so 7/3 gives 2 and
    // 8/3 gives 3. A negative remainder never passes, so -5/2 gives -2.
    if (value % divisor > (divisor >> 1) - (divisor + 1) % 2) result++;
    return result;
  }

  // Splits a distance into steps and keeps halving the step until it is within the limit.
  private int reduceStep(int distance, int divisor, int limit) {
    int step = divRound(distance, divisor);
    while (Math.abs(step) > limit) step = divRound(step, 2);
    return step;
  }

  public static void releaseImages()
  {
    if (images != null) {
      int count = images.length;
      for (int index = 0; index < count; index++) {
        images[index] = null;
      }
      images = null;
      System.gc();
    }
  }

  /**
   * Steps every card one frame and drops those animate() reports done. Returns false only if the
   * table ends empty and either nothing was visited or persistent is set.
   */
  public static boolean removeFinished() {
    boolean finished = false;
    int visited = 0;
    for (Enumeration keys = sprites.keys(); keys.hasMoreElements(); ) {
      Object key = keys.nextElement();
      CardSprite sprite = (CardSprite)sprites.get(key);
      finished = sprite.animate();
      if (finished) sprites.remove(key);
      visited = 1;
    }

    if (((visited == 0) || (persistent)) && (sprites.size() <= 0)) {
      return false;
    }
    return true;
  }

  public void resetFlags() {
    this.faceUp = false;
    this.selected = false;

    // Both axes marked arrived makes draw show the resting card instead of a rotation frame.
    this.arrivedX = true;
    this.arrivedY = true;
  }

  public void setPosition(int x, int y) {
    this.posX = x;
    this.posY = y;
  }

  public void setCell(int newCol, int newRow, int newId) {
    this.col = newCol;
    this.row = newRow;
    this.id = newId;
    resetFlags();
  }

  public void draw(Graphics graphics) {
    int x;
    int y;
    int shift;
    int face;
    // While either axis is still moving, a rotation frame is drawn instead of the face.
    if ((this.arrivedX) && (this.arrivedY)) {
      if (this.faceUp)
      {
        int cardX = this.posX;
        y = this.posY;
        if (this.dragged) {
          cardX += CardMetrics.dragOffsetX;
          y += CardMetrics.dragOffsetY;
        }

        face = this.selected ? 1 : 0;
        Image faceImage = images[(face + 1)];
        graphics.drawImage(faceImage, cardX, y, 20);

        // Each corner sign is drawn by clipping to one tile and shifting the sprite sheet under it.
        x = cardX + CardMetrics.cornerOffsetX;
        y += CardMetrics.cornerOffsetY;
        graphics.setClip(x, y, nominalW, nominalH);
        shift = 0;
        if (this.selected) shift += nominalOffset;
        int gap = 0;
        // Columns 0 and 1 read a band lower in the nominal sheet by nominalGap.
        if ((this.col == 0) || (this.col == 1)) gap += nominalGap;
        Image image = images[4];
        graphics.drawImage(image, x - nominalW * this.row, y - shift - gap, 20);

        x = x + nominalW;
        shift = 0;
        if (this.selected) shift += cardStackOffset;
        graphics.setClip(x, y, cardW, cardStripH);
        image = images[3];
        graphics.drawImage(image, x - cardW * this.col, y - shift, 20);

        cardX = this.posX;
        y = this.posY;
        x = cardX + CardMetrics.bottomCornerOffsetX;
        y = y + CardMetrics.cardHeight - CardMetrics.bottomCornerInset;
        if (this.dragged) {
          x += CardMetrics.dragOffsetX;
          y += CardMetrics.dragOffsetY;
        }

        graphics.setClip(x, y - cardStripH, cardW, cardStripH);
        image = images[3];
        shift = this.selected ? cardStackOffset + cardStripH : cardStripH;
        graphics.drawImage(image, x - cardW * this.col, y - shift - cardStripH, 20);

        x = x + cardW;
        graphics.setClip(x, y - nominalH, nominalW, nominalH);
        image = images[4];
        shift = this.selected ? nominalOffset + nominalH : nominalH;
        if ((this.col == 0) || (this.col == 1)) shift += nominalGap;
        graphics.drawImage(image, x - nominalW * this.row, y - shift - nominalH, 20);

        // Resets the clip to the full screen so later drawing is not confined to the last tile.
        graphics.setClip(0, 0, GameMenuScreen.screenWidth, GameMenuScreen.screenHeight);
      }
      else
      {
        graphics.drawImage(images[0], this.posX, this.posY, 20);
      }
    }
    else {
      switch (this.state)
      {
      case 0:
        // frameOrder maps the animation step to a column of the rotation sheet.
        x = this.posX - frameOrder[this.frameIndex] * CardMetrics.rotationFrameWidth;
        int lift = 0;
        if ((this.col == 2) || (this.col == 3)) lift += rotationOffset;
        y = this.posY - lift;
        graphics.setClip(this.posX, this.posY, CardMetrics.rotationFrameWidth, CardMetrics.rotationFrameHeight);
        Image rotationImage = images[5];
        graphics.drawImage(rotationImage, x, y, 20);
      }

      graphics.setClip(0, 0, GameMenuScreen.screenWidth, GameMenuScreen.screenHeight);
    }
  }

  public void moveTo(int x, int y)
  {
    moveToWithDelay(x, y, 0);
  }

  public void moveToWithDelay(int x, int y, int delayFrames) {
    this.targetX = x;
    this.targetY = y;
    this.delay = delayFrames;
    // Without animation the card jumps to the target. It is still put in the table, and
    // removeFinished drops it on the next pass because animate() then returns true.
    if (!persistent) {
      this.posX = x;
      this.posY = y;
      this.arrivedX = true;
      this.arrivedY = true;
      sprites.put(new Integer(this.id), this);
    } else {
      this.state = 0;
      this.arrivedX = false;
      this.arrivedY = false;
      switch (this.state) {
      case 0:
        // play the move sound at most once every 1.5 seconds
        if (game.soundController.getPlaying() != 0) {
          if ((game.soundController.getPlaying() != 6) && (System.currentTimeMillis() - lastSoundTime > 1500L)) {
            if (!GameMenuScreen.featureEnabled)
              game.soundController.play(6, 1);
            lastSoundTime = System.currentTimeMillis();
          }
        }
        // For dx 400 this gives stepX 25, which is 16 steps. dy 160 then gives stepY 10.
        this.stepX = reduceStep(x - this.posX, 8, 40);
        if (this.stepX == 0) {
          this.arrivedX = true;
          this.posX = x;
        }
        // the vertical step is sized so that both axes arrive together
        if (this.stepX == 0)
          this.stepY = reduceStep(y - this.posY, 8, 40);
        else
          this.stepY = divRound(y - this.posY, divRound(x - this.posX, this.stepX));
        if (this.stepY == 0) {
          this.arrivedY = true;
          this.posY = y;
        }
        break;
      }
      this.frameIndex = 0;
      // Keyed by id, so moving a card again replaces its entry instead of adding a second one.
      sprites.put(new Integer(this.id), this);
    }
  }

  public void snapToCurrent() {
    moveToWithDelay(this.posX, this.posY, 0);
  }

  /**
   * Returns whether the card had arrived before this frame, so a card leaves the table one frame
   * after reaching its target. Delay frames return false without moving.
   */
  public boolean animate() {
    if (persistent) {
      if (this.delay > 0) {
        this.delay -= 1;
        return false;
      }
      boolean arrived = (this.arrivedX) && (this.arrivedY);
      switch (this.state) { case 0:
        if (!this.arrivedX)
          if (Math.abs(this.targetX - this.posX) <= Math.abs(this.stepX)) {
            // Snaps once the remaining distance fits in one step, so the last step never
            // overshoots.
            this.posX = this.targetX;
            this.arrivedX = true;
          } else {
            this.posX += this.stepX;
          }if (!this.arrivedY)
          if (Math.abs(this.targetY - this.posY) <= Math.abs(this.stepY)) {
            this.posY = this.targetY;
            this.arrivedY = true;
          } else {
            this.posY += this.stepY;
          }this.frameIndex += 1;
        if (this.frameIndex >= frameOrder.length) this.frameIndex = 0;
      }
      return arrived;
    }
    return true;
  }

  public boolean isMoving() {
    return (!this.arrivedX) || (!this.arrivedY);
  }
}
