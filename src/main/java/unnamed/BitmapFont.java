/*
 * Draws text from glyph frames in a SpriteSheet, using per-glyph metrics read from a binary font
 * description. The constructor reads a header (line height, glyph count, two skipped bytes,
 * ascent), then one record per glyph holding its character code, advance and offset. From these it
 * builds a 256-entry table from character to glyph index, with -1 for unmapped characters.
 * drawString and getStringWidth both index that table by character, so characters must be below
 * 256.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Bitmap Font implementation using {@link SpriteSheet}, with support for variable
 * spacing.
 */
public class BitmapFont {
  private SpriteSheet atlas;
  
  private int lineHeight = 0;
  private short[] advances;
  private short[] offsets;
  private int[] charIndex;
  private int glyphCount = 0;
  
  private int ascent = 0;
  
  public BitmapFont(SpriteSheet atlas, byte[] fontData) {
    this.atlas = atlas;
    this.charIndex = new int[256];
    
    try {
      DataInputStream din = new DataInputStream(new ByteArrayInputStream(fontData));
      
      this.lineHeight = din.readShort();
      this.glyphCount = din.readShort();
      
      din.readByte();
      din.readByte();
      
      this.ascent = din.readShort();
      
      this.advances = new short[glyphCount];
      this.offsets = new short[glyphCount];
      
      char[] index = new char[glyphCount];
      for (int i = 0; i < glyphCount; i++) {
        index[i] = (char) din.readShort();
        this.advances[i] = din.readShort();
        this.offsets[i] = din.readShort();
      }
      
      // Map char indices 
      for (int i = 0; i < 256; i++) {
        charIndex[i] = -1;
      }
      for (int i = 0; i < glyphCount; i++) {
        charIndex[index[i]] = i;
      }
    } catch (Exception ignore) {}
  }
  
  /**
   * Renders the given string at the given position.
   * 
   * See javax.microedition.lcdui.Graphics#drawString(String,int,int,int)
   */
  public void drawString(Graphics g, String str, int x, int y, int anchor) {
    if (atlas == null) {
      return;
    }
    
    int xpos = x;
    int ypos = y;
    
    // Anchors shift the start point: BOTTOM raises it by the line height, and HCENTER moves it
    // left by half the width, so a 40-pixel string at x 120 starts at 100.
    if ((anchor & Graphics.BOTTOM) != 0) {
      ypos -= getLineHeight();
    } else if ((anchor & Graphics.VCENTER) != 0) {
      ypos -= getLineHeight() / 2;
    }
    
    if ((anchor & Graphics.RIGHT) != 0) {
      xpos -= getStringWidth(str);
    } else if ((anchor & Graphics.HCENTER) != 0) {
      xpos -= getStringWidth(str) / 2;
    }
    
    for (int i = 0; i < str.length(); i++) {
      final char c = str.charAt(i);
      
      int index = charIndex[c];
      if (index >= 0 || index >= atlas.getFrameCount()) {
        atlas.draw(g, xpos, ypos, index);
        // The pen moves by advance minus offset for each glyph.
        xpos += (advances[index] - offsets[index]);
      }
    }
  }
  
  public int getLineHeight() {
    return lineHeight;
  }
  
  public int getStringWidth(String str) {
    int len = str.length();
    int width = 0;
    
    for (int i = 0; i < len; i++) {
      int index = charIndex[str.charAt(i)];
      if (index >= 0) {
        // Every glyph but the last adds advance minus offset; the last adds its full frame width.
        // For example, a glyph with advance 8 and offset 1 followed by a last frame 6 wide gives
        // 13.
        if (i < len - 1) {
          width = width - offsets[index] + advances[index];
        } else {
          width += atlas.getFrameWidth(index);
        }
      }
    }
    return width;
  }
}
