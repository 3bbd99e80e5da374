package unnamed;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Graphics that draws nothing and reads back the text the game's bitmap font writes: each glyph
 * is a clip to its cell followed by the font sheet drawn so that the glyph's place in the sheet
 * lands in that cell.
 */
final class ScreenText extends Graphics
{
	private final Image sheet;
	private final Map<Integer, Character> glyphAt = new HashMap<Integer, Character>();
	private final Map<Character, Integer> step = new HashMap<Character, Integer>();
	private final StringBuilder text = new StringBuilder();
	private int tx, ty, clipX, clipY;
	private int nextX = Integer.MIN_VALUE, lineY = Integer.MIN_VALUE;

	ScreenText( Object font ) throws Exception
	{
		Object atlas = Phone.get( font, "atlas" );
		sheet = (Image)Phone.get( atlas, "image" );
		short[] origins = (short[])Phone.get( atlas, "originX" );
		int[] charIndex = (int[])Phone.get( font, "charIndex" );
		short[] advances = (short[])Phone.get( font, "advances" );
		short[] offsets = (short[])Phone.get( font, "offsets" );
		for( int c = 0; c < charIndex.length; c++ )
		{
			int i = charIndex[c];
			if( i >= 0 )
			{
				glyphAt.put( Integer.valueOf( origins[i] ), Character.valueOf( (char)c ) );
				step.put( Character.valueOf( (char)c ), Integer.valueOf( advances[i] - offsets[i] ) );
			}
		}
	}

	/** Renders the current screen and its soft-key bars, and returns the text, a line per string. */
	static String of( Object app ) throws Exception
	{
		ScreenText g = new ScreenText( Phone.get( app, "font" ) );
		Object screen = Phone.get( app, "current" );
		Phone.call( screen, "render", g );
		Phone.call( app, "paint", g );
		return g.text.toString();
	}

	public void setColor( int rgb )
	{
	}

	public void setColor( int r, int g, int b )
	{
	}

	public void setFont( javax.microedition.lcdui.Font font )
	{
	}

	public void setClip( int x, int y, int width, int height )
	{
	}

	public int getClipX()
	{
		return 0;
	}

	public int getClipY()
	{
		return 0;
	}

	public int getClipWidth()
	{
		return 240;
	}

	public int getClipHeight()
	{
		return 320;
	}

	public void drawLine( int x1, int y1, int x2, int y2 )
	{
	}

	public void drawRect( int x, int y, int width, int height )
	{
	}

	public void fillRect( int x, int y, int width, int height )
	{
	}

	public void drawRoundRect( int x, int y, int width, int height, int arcWidth, int arcHeight )
	{
	}

	public void translate( int x, int y )
	{
		tx += x;
		ty += y;
	}

	public void clipRect( int x, int y, int width, int height )
	{
		clipX = x + tx;
		clipY = y + ty;
	}

	public void drawImage( Image image, int x, int y, int anchor )
	{
		Character c = image == sheet ? glyphAt.get( Integer.valueOf( clipX - ( x + tx ) ) ) : null;
		if( c == null )
		{
			return;
		}
		if( clipX != nextX || clipY != lineY )
		{
			text.append( '\n' );
		}
		text.append( c.charValue() );
		nextX = clipX + step.get( c ).intValue();
		lineY = clipY;
	}
}
