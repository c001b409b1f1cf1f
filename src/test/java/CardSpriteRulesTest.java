import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardSpriteRulesTest
{
  @Test
  public void divRoundRoundsHalvesUpAndNegativesTowardZero()
  {
    assertEquals(3, CardSprite.divRound(5, 2));
    assertEquals(2, CardSprite.divRound(7, 3));
    assertEquals(3, CardSprite.divRound(8, 3));
    assertEquals(1, CardSprite.divRound(4, 8));
    assertEquals(0, CardSprite.divRound(3, 8));
    assertEquals(-2, CardSprite.divRound(-5, 2));
    assertEquals(-4, CardSprite.divRound(-37, 8));
  }

  // From 0, 0 after the delay: no overshoot, and both axes arrive in the last frame
  private static void assertArrivesTogether(int x, int y, int delay, int frames)
  {
    CardSprite card = new CardSprite();
    card.setCell(0, 0, 99);
    card.moveToWithDelay(x, y, delay);
    for (int i = 0; i < delay; i++) {
      assertFalse(card.animate());
      assertTrue(card.posX == 0 && card.posY == 0);
    }
    for (int i = 1; i <= frames; i++) {
      assertFalse(card.animate());
      assertTrue(card.posX <= x && card.posY <= y);
      assertEquals(i == frames, card.posX == x);
      assertEquals(i == frames, card.posY == y);
    }
    assertTrue(card.animate()); // done: leaves the table the frame after
  }

  @Test
  public void moveToStepsBothAxesToArriveTogether()
  {
    GameScreens.screen(); // plays the move sound
    assertArrivesTogether(400, 160, 0, 16); // steps 25 (50 halved to the limit) and 10
    assertArrivesTogether(100, 37, 3, 8); // steps 13 and 5: the last ones snap, not overshoot
  }
}
