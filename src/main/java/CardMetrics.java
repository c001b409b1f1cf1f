/**
 * Card layout in pixels, matched to the placeholder images: a card is 24 x 34, a rank tile of
 * nominal 8 x 10 and a suit tile of masti 8 x 8; rotation frames are card sized.
 */
public class CardMetrics
{
  public static final int cardHeight = 34;
  // top corner: rank tile, then suit tile to its right
  public static final int cornerOffsetX = 2;
  public static final int cornerOffsetY = 2;
  // bottom corner: suit tile, then rank tile, ending cardHeight - bottomCornerInset down
  public static final int bottomCornerOffsetX = 6;
  public static final int bottomCornerInset = 2;
  // a dragged card is drawn lifted by this much
  public static final int dragOffsetX = 2;
  public static final int dragOffsetY = -6;
  public static final int rotationFrameWidth = 24;
  public static final int rotationFrameHeight = 34;
}
