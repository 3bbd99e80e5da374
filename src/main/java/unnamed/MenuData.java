/*
 * Fixed layout data for the menu and location screens: per-location coordinates, image files and
 * names, menu labels, credits and screen rectangles.
 */
package unnamed;

public class MenuData
{
	/**
	 * cashPositions, standX, standY, imageFiles and locationNames each have five entries indexed
	 * by the same location.
	 */
	public static final int[][] cashPositions = new int[][] {{ 115, 80 }, { 88, 71 },
													 { 85, 84 }, { 81, 55 },
													 { 85, 85 }};
	/**
	 * iconX and iconY pair up by index, six entries each.
	 */
	public static final int[] iconX = new int[] { -3, 59, 120, 177, 0, 177 };
	public static final int[] iconY = new int[] { 1, 1, 1, 1, 30, 30 };
	/**
	 * standX and standY give three coordinates per location, in the same order as imageFiles.
	 */
	public static final int[][] standX = new int[][] {{ 93, 73, 75 },
														  { 75, 54, 55 },
														  { 70, 68, 68 },
														  { 71, 73, 72 },
														  { 75, 65, 49 }};
	public static final int[][] standY =
		new int[][] {{ 131, 110, 117 }, { 120, 98, 105 }, { 135, 112, 121 },
					 { 112, 89, 93 }, { 147, 118, 127 }};
	public static final String[] imageFiles = new String[]
		{ "Suburb.png", "Park.png", "Town.png", "Beach.png", "Mall.png" };
	public static final String[] locationNames = new String[]
		{ "Suburbs", "Park", "Downtown", "Beach", "Mall" };
	public static final String[] credits = new String[]
		{ "(c) Example Games", "(Example) Ltd. 2002-2004.", "All Rights Reserved." };
	public static final String[] menuLabels = new String[]
		{ "Play!", "Options", "More Games", "Help", "About", "Exit" };
	
	/**
	 * Rect arguments are left, top, width and height; screenRect matches the 240 by 320 area that
	 * LoadingCanvas paints.
	 */
	public static final Rect playRect = new Rect(7, 290, 94, 30);
	public static final Rect optionsRect = new Rect(139, 290, 94, 30);
	public static final Rect bannerRect = new Rect(34, 151, 171, 17);
	public static final Rect screenRect = new Rect(0, 0, 240, 320);
}
