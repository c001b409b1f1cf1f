import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.jalrorel.sdk.android.Graphics;
import com.jalrorel.sdk.android.Image;

import java.io.IOException;
import java.io.InputStream;

/**
 * The game's view and start: deals the deck from the bottom of the view into four rows of
 * thirteen, and draws a frame every FRAME_MS until no card moves.
 */
public class GameMenuScreen extends View
{
  private static final int FRAME_MS = 40;
  public static int screenWidth;
  public static int screenHeight;
  // nothing sets it
  public static boolean featureEnabled;
  public SoundController soundController;
  private CardSprite[] cards = new CardSprite[52];

  public GameMenuScreen(Context context)
  {
    super(context);
    soundController = new SoundController(context);
    CardSprite.game = this;
    CardSprite.loadImages();
    CardSprite.sprites.clear();
  }

  // The deal starts once the view is laid out, from a deck at the bottom of the view.
  @Override
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
  {
    screenWidth = width;
    screenHeight = height;
    int w = CardMetrics.rotationFrameWidth;
    int h = CardMetrics.cardHeight;
    for (int i = 0; i < cards.length; i++) {
      CardSprite card = new CardSprite();
      card.setCell(i / 13, i % 13, i);
      card.faceUp = true;
      card.setPosition((screenWidth - w) / 2, screenHeight - h - 8);
      // one card leaves the deck each frame
      card.moveToWithDelay((screenWidth - w) * (i % 13) / 12, 8 + (i / 13) * (h + 8), i);
      cards[i] = card;
    }
  }

  public static Image loadImage(String name)
  {
    try (InputStream in = CardSprite.game.getContext().getAssets().open(name + ".png")) {
      return new Image(BitmapFactory.decodeStream(in));
    } catch (IOException e) {
      throw new IllegalStateException(name, e);
    }
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    canvas.drawColor(0xFF0B6623);
    boolean moving = CardSprite.removeFinished();
    Graphics graphics = new Graphics(canvas);
    // cards that have arrived leave CardSprite's table: the game draws them at rest
    for (CardSprite card : cards) {
      if (!CardSprite.sprites.contains(card)) card.draw(graphics);
    }
    CardSprite.drawAll(graphics);
    if (moving) postInvalidateDelayed(FRAME_MS);
  }
}
