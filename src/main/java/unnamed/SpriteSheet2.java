/*
 * Draws one frame at a time from an image laid out as a grid of equal frames, numbered left to
 * right and then top to bottom.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet2
{	
	private Image image;
	private int frameCount;
	private int frameWidth;
	private int frameHeight;
	
	public SpriteSheet2(Image img, int frameWidth, int frameHeight)
	{
		image = img;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		// Partial frames at the right or bottom edge are not counted.
		frameCount = ((image.getWidth() / frameWidth) *
					 (image.getHeight() / frameHeight));
	}
	
	public int getFrameWidth() { return frameWidth; }
	public int getFrameHeight() { return frameHeight; }
	
	/**
	 * Clips to the frame's box and draws the whole image shifted so the chosen frame lands at x,
	 * y, then restores the caller's clip. E.g. with a 64 px wide image and 16 px frames, frame 5
	 * is column 1, row 1, so the image is drawn at x-16, y-frameHeight.
	 */
	public void drawFrame(Graphics g, int x, int y, int frame)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		
		int drawX = x;
		int drawY = y;
		g.clipRect(drawX, drawY, frameWidth, frameHeight);
		int imageXIndex = frame % (image.getWidth() / frameWidth );
		int imageYIndex = frame / (image.getWidth() / frameWidth );
		int frameX = imageXIndex * frameWidth;
		int frameY = imageYIndex * frameHeight;
		g.drawImage(image, (x - frameX), (y - frameY), Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
