import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import com.jalrorel.sdk.android.Graphics;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardDrawTest
{
  private Bitmap screen;
  private Canvas canvas;

  private GameMenuScreen start()
  {
    GameMenuScreen game = GameScreens.screen();
    screen = Bitmap.createBitmap(GameMenuScreen.screenWidth, GameMenuScreen.screenHeight, Bitmap.Config.ARGB_8888);
    canvas = new Canvas(screen);
    return game;
  }

  // the colour of an image's pixel x, y
  private static int art(String name, int x, int y) throws Exception
  {
    return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(name + ".png")).getPixel(x, y);
  }

  @Test
  public void dealMovesCardsFromTheDeckToTheirPlaces() throws Exception
  {
    Thread.sleep(1600); // an earlier test's move sound is over 1.5 s ago
    int tones = ShadowToneGenerator.getPlayedTones().size();
    GameMenuScreen game = start();
    assertEquals(tones + 1, ShadowToneGenerator.getPlayedTones().size()); // 52 moves, one sound
    // the game's own size, below the action bar, and a deck that shows at its bottom
    assertEquals(game.getWidth(), GameMenuScreen.screenWidth);
    assertEquals(game.getHeight(), GameMenuScreen.screenHeight);
    CardSprite card = (CardSprite)CardSprite.sprites.get(0);
    int deckY = card.posY;
    assertTrue(card.posX >= 0 && card.posX + CardMetrics.rotationFrameWidth <= game.getWidth());
    assertTrue(deckY >= 0 && deckY + CardMetrics.rotationFrameHeight <= game.getHeight());
    game.draw(canvas);
    assertTrue(card.posY < deckY);
    // while moving: rotation frame 1, band 0 (a red suit)
    assertEquals(art("rotation0", 24 + 12, 17), screen.getPixel(card.posX + 12, card.posY + 17));
    for (int i = 0; i < 200 && !CardSprite.sprites.isEmpty(); i++) game.draw(canvas);
    assertTrue(CardSprite.sprites.isEmpty());
    assertEquals(0, card.posX);
    assertEquals(8, card.posY);
    assertEquals(art("card", 12, 17), screen.getPixel(12, 25));
  }

  // the face and the four corner tiles of a card drawn at x, y
  private void assertCard(int x, int y, String face, int rankBand, int suitBand, int col, int row) throws Exception
  {
    assertEquals(art(face, 12, 17), screen.getPixel(x + 12, y + 17));
    assertEquals(art("nominal", row * 8 + 4, rankBand * 10 + 5), screen.getPixel(x + 6, y + 7));
    assertEquals(art("masti", col * 8 + 4, suitBand * 8 + 4), screen.getPixel(x + 14, y + 6));
    assertEquals(art("masti", col * 8 + 4, suitBand * 8 + 12), screen.getPixel(x + 10, y + 28));
    assertEquals(art("nominal", row * 8 + 4, rankBand * 10 + 15), screen.getPixel(x + 18, y + 27));
  }

  @Test
  public void drawsFacesWithCornerTilesAndResetsTheClip() throws Exception
  {
    start();
    Graphics graphics = new Graphics(canvas);
    CardSprite card = new CardSprite();
    card.setCell(1, 5, 0);
    card.faceUp = true;
    card.setPosition(10, 10);
    card.draw(graphics);
    assertCard(10, 10, "card", 2, 0, 1, 5);
    card.setCell(2, 12, 0);
    card.faceUp = true;
    card.selected = true;
    card.dragged = true;
    card.setPosition(50, 10);
    card.draw(graphics);
    assertCard(52, 4, "card_d", 4, 2, 2, 12);
    card.faceUp = false;
    card.setPosition(90, 10);
    card.draw(graphics);
    assertEquals(art("card_back0", 12, 17), screen.getPixel(102, 27));
  }

  @Test
  public void variantLoadsItsBackAndRotationSheet() throws Exception
  {
    start();
    Graphics graphics = new Graphics(canvas);
    CardSprite.setVariant(3);
    CardSprite.setVariant(7);
    CardSprite.setVariant(-1);
    CardSprite.drawCardBack(graphics, 0, 0);
    assertEquals(art("card_back0", 12, 17), screen.getPixel(12, 17));
    CardSprite.loadImages();
    CardSprite.drawCardBack(graphics, 0, 0);
    assertEquals(art("card_back3", 12, 17), screen.getPixel(12, 17));
    CardSprite card = (CardSprite)CardSprite.sprites.get(0);
    card.draw(graphics);
    assertEquals(art("rotation3", 12, 17), screen.getPixel(card.posX + 12, card.posY + 17));
    CardSprite.releaseImages();
    assertThrows(NullPointerException.class, () -> CardSprite.drawCardBack(graphics, 0, 0));
    CardSprite.setVariant(0);
    CardSprite.loadImages();
  }
}
