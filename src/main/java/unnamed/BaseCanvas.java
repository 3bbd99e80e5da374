/*
 * Provides the shared base for the game's full-screen canvases, which are fixed at 240×320. It
 * turns raw key codes into game actions and passes presses and releases to the GameMidlet. It also
 * tracks a dirty rectangle so that only changed areas are repainted. Callers mark areas through
 * setLabel, setClip, setClipRect or fillScreen, which grow the shared clip. paint then clips to
 * that area, clears the flag and calls the subclass render followed by game.paint. Static helpers
 * wrap text into pages and draw panels, bevels and bordered boxes.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas extends Canvas {
  /**
   * Two soft-key label slots indexed by setLabel's slot argument; a slot's area is marked for
   * repaint only when its text or flags change.
   */
  public String[] labels = new String[2];
  public int[] labelFlags = new int[2];
  
  public GameMidlet game;
  
  /**
   * Pending repaint area; while clipDirty is true, further marks are unioned into it, and paint
   * clears the flag once it has drawn.
   */
  public Rect clip = new Rect();
  public boolean clipDirty = false;
  
  private int[] softKeyCodes = new int[2];
  
  public BaseCanvas(GameMidlet game) {
    this.game = game;
    
    setFullScreenMode(true);
    
    // Raw codes -6 and -7 are matched as the two soft keys in getGameAction.
    softKeyCodes[0] = -6;
    softKeyCodes[1] = -7;
  }
  
  public final void hideNotify() {
    // Only the canvas the game is currently showing pauses it, so hiding a canvas that was already
    // replaced has no effect.
    if (this.game.current == this) {
      this.game.pauseApp();
    }
  }
  
  public final void showNotify() {
    this.game.startApp();
  }
  
  /**
   * The size is fixed regardless of the device, and setClipRect and fillScreen assume the same
   * 240×320 bounds.
   */
  public final int getWidth() {
    return 240;
  }
  
  public final int getHeight() {
    return 320;
  }
  
  /**
   * Maps key codes to game actions; digits, '#' and '*' pass through,
   * soft keys and FIRE map to -9996 / -9997.
   */
  public final int getGameAction(int keyCode) {
    if ((keyCode >= '0' && keyCode <= '9') ||
        keyCode == '#' || keyCode == '*') {
      return keyCode;
    }
    
    if (keyCode == softKeyCodes[0]) {
      return -9996;
    } else if (keyCode == softKeyCodes[1]) {
      return -9997;
    }
    
    int action = 0;
    // Exceptions from the platform mapping are swallowed, leaving action 0 for unknown codes.
    try {
      action = super.getGameAction(keyCode);
    } catch (Exception ignore) {}
    
    // FIRE gets the same value as the first soft key, so the game receives -9996 for either.
    if (action == Canvas.FIRE) {
      action = -9996;
    }
    
    return action;
  }
  
  public void setLabel(int slot, String label, Rect area, int flags) {
    // The same text and flags means nothing changes on screen, so the area is not marked dirty.
    if (labels[slot] != null && labels[slot].equals(label) && labelFlags[slot] == flags) {
      return;
    }
    
    labels[slot] = label;
    labelFlags[slot] = flags;
    // During a transition the area is not marked, since paint draws nothing while
    // game.transitioning is set.
    if (!game.transitioning) {
      setClip(area);
    }
  }
  
  public void fillScreen() {
    setClipRect(0, 0, 240, 320);
  }
  
  public void setClip(Rect area) {
    setClipRect(area.left, area.top, area.width, area.height);
  }
  
  public void setClipRect(int x, int y, int width, int height) {
    // Rectangles lying wholly outside the 240×320 screen are ignored; partly visible ones are
    // stored without being cut to the screen.
    if (((x + width) <= 0) || 
        ((y + height) <= 0) || 
        (x >= 240) || 
        (y >= 320)) {
      return;
    }
    
    // A first mark replaces the stale clip values; later marks made before the next paint grow it
    // with union.
    if (clipDirty) {
      clip.union(x, y, width, height);
    } else {
      clip.left = x;
      clip.top = y;
      clip.width = width;
      clip.height = height;
      clipDirty = true;
    }
  }
  
  /**
   * Presses and releases both go to game.keyPressed and are told apart by 0 and 1; repeats are
   * dropped.
   */
  public final void keyPressed(int keyCode) {
    game.keyPressed(getGameAction(keyCode), 0);
  }
  
  public final void keyReleased(int keyCode) {
    game.keyPressed(getGameAction(keyCode), 1);
  }
  
  public final void keyRepeated(int keyCode) {}

  /**
   * @see Canvas#paint(Graphics)
   */
  public final void paint(Graphics g) {
    // Nothing is drawn unless an area was marked. The flag stays set during a transition, so the
    // area is painted once the transition ends.
    if (clipDirty) {
      if (!game.transitioning) {
        clipDirty = false;
        g.setClip(clip.left, clip.top, clip.width, clip.height);
        // The subclass draws first and game.paint draws over it within the same clip.
        render(g);
        game.paint(g);
      }
    }
  }
  
  public void onFocusChanged(boolean hasFocus) {}
  public void onMenuSelect(int selIndex) {}
  public void onSelect(int key) {}
  public void onTick(long deltaTime) {}
  
  public abstract void render(Graphics g);
  
  /**
   * Convert RGB color to packed 32 bit integer.
   */
  public static final int rgb(int r, int g, int b) {
    // Components are expected in the range 0–255; for example, rgb(255,128,0) gives 0xFF8000.
    return ((r << 16) + (g << 8) + b);
  }

  
  /**
   * Returns pages: a Vector of Vectors of line strings, each page holding at most area.height /
   * lineHeight lines. For example, a 40-pixel area with 12-pixel lines gives 3 lines per page.
   */
  public static final Vector wrapText(String text, Rect area, BitmapFont font) {
    Vector lines = new Vector();
    Vector words = GameMidlet.split(text, "\n|");
    
    int lineHeight = font.getLineHeight();
    int height = area.height / lineHeight;
    
    Vector buffer = new Vector();
    
    // Each paragraph from the split is wrapped on its own, so it always begins a new line.
    for (int line = 0; line < words.size(); line++) {
      Enumeration tokens = GameMidlet.split((String)words.elementAt(line), " ").elements();
      String tmp = "";
      
      while (tokens.hasMoreElements()) {
        String word = (String)tokens.nextElement();
        if (word.equals("")) {
          continue;
        }
        
        // A word is kept on the line only while the trial line stays strictly narrower than the
        // area. Otherwise the line so far is pushed and the word starts the next one, so a single
        // word wider than the area still gets its own line.
        String test = (tmp == "") ? word : tmp + " " + word;
        int width = font.getStringWidth(test);
        
        if (width < area.width) {
          tmp = test;
        } else {
          // Push the max width of the line reached
          if (font.getStringWidth(tmp) > 0 || buffer.size() > 0) {
            buffer.addElement(tmp);
          }
          tmp = word;
          
          // Push current buffer to send to lines and start a 
          // new buffer if buffer is over the size
          if (buffer.size() >= height) {
            lines.addElement(buffer);
            buffer = new Vector();
          }
        }
      }
      
      // Add last line to the buffer when child words are all processed
      if (font.getStringWidth(tmp) > 0 || buffer.size() > 0) {
        buffer.addElement(tmp);
      }
      
      if (buffer.size() >= height) {
        lines.addElement(buffer);
        buffer = new Vector();
      }
    }
    
    // A final, partly filled page is kept.
    if (buffer.size() > 0) {
      lines.addElement(buffer);
    }
    
    return lines;
  }

  
  /**
   * Fills the area row by row, then draws a black shadow offset one pixel to the right: height/2
   * rows below the bottom edge and height/2 pixels down the right edge.
   */
  public static final void drawPanel(Graphics g, Rect area, int pal) {
    g.setColor(pal);
    for (int i = 0; i < area.height; i++)
      g.drawLine(area.left, area.top + i, area.left + area.width - 1, area.top + i);
    g.setColor(0x0);
    for (int i = 0; i < (area.height / 2); i++) {
      g.drawLine(area.left + 1, (area.top + area.height) + i,
          (area.left + 1) + area.width - 1, (area.top + area.height) + i);
      g.drawLine(area.left + 1 + area.width - 1, (area.top + 1) + i,
          area.left + 1 + area.width - 1, (area.top + 1) + i);
    }

  }

  public static final void drawBevel(Graphics g, int dark, int light,
      int shadow, Rect area) {
    // Drawing uses coordinates relative to the area. The closing translate restores the origin;
    // without it, all later drawing would be shifted.
    g.translate(area.left, area.top);

    g.setColor(dark);
    // The fill leaves a one-pixel frame: light goes on the top and left edges and shadow on the
    // bottom and right, with single pixels rounding the corners.
    g.fillRect(1, 1, area.width - 2, area.height - 2);
    
    g.setColor(light);
    g.drawLine(1, 0, area.width - 2, 0);
    
    
    g.drawLine(area.width - 2, 1, area.width - 2, 1);
    
    g.drawLine(1, 1, 1, 1);
    
    g.drawLine(1, area.height - 2, 1, area.height - 2);
    
    g.drawLine(0, 1, 0, area.height - 2);

    g.setColor(shadow);
    
    g.drawLine(1, area.height - 1, area.width - 2, area.height - 1);

    g.drawLine(area.width - 1, 1, area.width - 1, area.height - 2);
    
    g.drawLine(area.width - 2, area.height - 2, area.width - 2,
        area.height - 2);
    
    
    g.translate(-area.left, -area.top);
  }
  
  /**
   * The edge lines reach left+width and top+height, one pixel beyond the filled rectangle on the
   * right and bottom.
   */
  public static final void drawBorderBox(Graphics g, int fill, int light, int shadow, Rect area) {
    g.setColor(fill);
    g.fillRect(area.left, area.top, area.width, area.height);
    g.setColor(light);
    g.drawLine(area.left, area.top, area.left + area.width, area.top);
    g.drawLine(area.left, area.top, area.left, area.top + area.height);
    g.setColor(shadow);
    g.drawLine(area.left + area.width, area.top, area.left + area.width, area.top + area.height);
    g.drawLine(area.left, area.top + area.height, area.left + area.width, area.top + area.height);
  }

  /**
   * Uses the same frame as drawBevel, but the edges stop two pixels short of each corner. Lone
   * light pixels fill the top corners and lone shadow pixels the bottom ones.
   */
  public static final void drawInsetBevel(Graphics g, int dark, int light,
      int shadow, Rect area) {
    g.translate(area.left, area.top);

    g.setColor(dark);
    g.fillRect(1, 1, area.width - 2, area.height - 2);
    
    g.setColor(light);
    g.drawLine(1, 1, 1, 1);
    
    g.drawLine(area.width - 2, 1, area.width - 2, 1);

    g.drawLine(0, 2, 0, area.height - 3);
    
    g.drawLine(2, 0, area.width - 3, 0);
    
    g.setColor(shadow);

    g.drawLine(1, area.height - 2, 1, area.height - 2);

    g.drawLine(area.width - 2, area.height - 2, area.width - 2,
        area.height - 2);
    

    g.drawLine(2, area.height - 1, area.width - 3, area.height - 1);

    g.drawLine(area.width - 1, 2, area.width - 1, area.height - 3);

    g.translate(-area.left, -area.top);
  }
}
