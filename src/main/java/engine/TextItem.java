package engine;

/**
 * One piece of wrapped text; GraphicsHelper.wrapText makes one per line.
 */
public final class TextItem
{
  /**
   * Set once; wrapText may give an empty string, never null.
   */
  private final String text;

  public TextItem(String text)
  {
    this.text = text;
  }

  public String getText()
  {
    return this.text;
  }
}
