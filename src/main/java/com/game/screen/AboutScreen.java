package com.game.screen;

import com.GameMIDlet;
import com.game.GameCanvas;

/**
 * The MIDlet's name, vendor and version, read from its jar attributes.
 */
public final class AboutScreen extends CreditsScreen
{
  public AboutScreen(GameCanvas canvas)
  {
    // A missing attribute shows as "null"; the three values stand on three lines.
    super(canvas, "Об игре", GameMIDlet.instance.getAppProperty("MIDlet-Name") + "\n"
        + GameMIDlet.instance.getAppProperty("MIDlet-Vendor") + "\n"
        + "Версия: " + GameMIDlet.instance.getAppProperty("MIDlet-Version"), 50, 10);
  }
}
