/*
 * A mutable rectangle stored as left, top, width and height, with copy construction,
 * field-by-field equality and growth to cover another rectangle.
 */
package unnamed;

public final class Rect
{
	public int left;
	public int top;
	public int width;
	public int height;

	public Rect()
	{
	}

	public Rect(Rect inRect)
	{
		left = inRect.left;
		top = inRect.top;
		width = inRect.width;
		height = inRect.height;
	}

	public Rect(int inLeft, int inTop, int inWidth, int inHeight)
	{
		left = inLeft;
		top = inTop;
		width = inWidth;
		height = inHeight;
	}

	public String toString()
	{
		return "(" + left + ", " + top + ", " + width + ", " + height + ")";
	}

	public boolean equals(Object o)
	{
		if (o instanceof Rect)
		{
			Rect r = (Rect)o;
			return (left == r.left && top == r.top && width == r.width &&
					height == r.height);
		}
		else
		{
			return false;
		}
	}

	/**
	 * Grows to the smallest rectangle covering both itself and the one at x1, x2 with width x3 and
	 * height x4; e.g. (0,0,10,10) with (5,5,10,10) becomes (0,0,15,15).
	 */
	public void union(int x1, int x2, int x3, int x4)
	{
		int r1 = Math.min(left, x1);
		int r2 = Math.min(top, x2);
		int r3 = Math.max(left + width, x1 + x3) - Math.min(left, x1);
		int r4 = Math.max(top + height, x2 + x4) - Math.min(top, x2);

		left = r1;
		top = r2;
		width = r3;
		height = r4;
	}
}
