/*
 * Draws single frames cut from one sprite sheet image, using frame rectangles and image positions
 * read from a binary table.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet
{
	private short[] frameX;
	private short[] frameY;
	private short[] frameWidth;
	private short[] frameHeight;
	private short[] originX;
	private short[] originY;
	private Image image;

	public SpriteSheet( Image image, byte[] data )
	{
		load( image, data );
	}

	/**
	 * The table is a big-endian short frame count followed by six shorts per frame: x and y
	 * offset, width, height, and the frame's position in the image. An IOException is swallowed,
	 * so a short table leaves the unread entries at zero.
	 */
	public void load( Image image, byte[] data )
	{
		DataInputStream stream = new DataInputStream( new ByteArrayInputStream( data ) );
		try
		{
			this.image = image;
			this.frameX = new short[stream.readShort()];
			this.frameY = new short[this.frameX.length];
			this.frameWidth = new short[this.frameX.length];
			this.frameHeight = new short[this.frameX.length];
			this.originX = new short[this.frameX.length];
			this.originY = new short[this.frameX.length];
			for( int i = 0; i < this.frameX.length; i++ )
			{
				this.frameX[i] = stream.readShort();
				this.frameY[i] = stream.readShort();
				this.frameWidth[i] = stream.readShort();
				this.frameHeight[i] = stream.readShort();
				this.originX[i] = stream.readShort();
				this.originY[i] = stream.readShort();
			}
		}
		catch( IOException e )
		{
		}
	}

	public int getFrameCount()
	{
		return this.frameX.length;
	}

	public int getFrameWidth( int frame )
	{
		return this.frameWidth[frame];
	}

	public void draw( Graphics g, int x, int y, int frame )
	{
		// With more than one frame, the clip is narrowed to the frame's rectangle and the whole
		// sheet is drawn shifted into it; x 10, frameX -3 and originX 40 draw the sheet at -33.
		// The earlier clip is restored afterwards because clipRect only intersects.
		if( this.originX.length > 1 )
		{
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			int drawX = x + this.frameX[frame];
			int drawY = y + this.frameY[frame];
			g.clipRect( drawX, drawY, this.frameWidth[frame], this.frameHeight[frame] );
			g.drawImage( this.image, drawX - this.originX[frame], drawY - this.originY[frame], Graphics.TOP | Graphics.LEFT );
			g.setClip( clipX, clipY, clipWidth, clipHeight );
		}
		else
		{
			// A sheet with one frame draws the whole image at x, y and ignores the frame table.
			g.drawImage( this.image, x, y, Graphics.TOP | Graphics.LEFT );
		}
	}
}
