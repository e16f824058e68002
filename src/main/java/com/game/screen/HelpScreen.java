package com.game.screen;

import javax.microedition.lcdui.Image;

import com.game.GameCanvas;

/**
 * How to play, and the keys. The menu background is loaded again, as the other menu screens do.
 */
public final class HelpScreen extends CreditsScreen
{
  /**
   * Each "\n" starts a line and long lines wrap; the " " line leaves a gap between the rules and
   * the keys.
   */
  private static final String TEXT = "Соединяйте две одинаковые фишки линией не более чем из трёх прямых отрезков через пустые клетки. Очистите поле, пока не вышло время.\n"
      + " \n"
      + "Стрелки: курсор, центр: выбор\n"
      + "1: подсказка, 3: перемешать\n"
      + "7: время, 9: автоход\n"
      + "Левая софт-клавиша: меню\n"
      + "Правая софт-клавиша: назад";

  public HelpScreen(GameCanvas canvas, Image background)
  {
    super(canvas, "Помощь", TEXT, 50, 10);
  }
}
