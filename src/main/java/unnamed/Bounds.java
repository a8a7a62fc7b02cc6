/*
 * A rectangle with inclusive edges, where right = left + width - 1 and bottom = top + height - 1.
 * It can be moved along one axis at a time without changing its size, and it paints a border
 * unless flag bit 2 is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Bounds
{
	public Bounds(int i)
	{
		visible = false;
		enabled = false;
	}

	public Bounds(int i, int j, int k, int l, int i1)
	{
		visible = false;
		enabled = false;
		left = i;
		top = j;
		right = k;
		bottom = l;
		// Width counts both edges, so left 10 and right 19 give 10. A reversed pair is clamped to
		// 0.
		width = k - i + 1;
		if (width < 0)
			width = 0;
		height = l - j + 1;
		if (height < 0)
			height = 0;
	}

	public final void setAnchor(int i, int j)
	{
		// Codes -2, -1 and 0 place the right edge, centre or left edge at i; -12, -11 and 10 do
		// the same for bottom, centre and top. Any other code is ignored. Example: width 9, code
		// -1, i 50 gives left 46 and right 54.
		switch (j)
		{
			case -2:
				right = i;
				left = right - width + 1;
				return;

			case -1:
				left = i - (width >> 1);
				right = (left + width) - 1;
				return;

			case 0:
				left = i;
				right = (left + width) - 1;
				return;

			case -12:
				bottom = i;
				top = bottom - height + 1;
				return;

			case -11:
				top = i - (height >> 1);
				bottom = (top + height) - 1;
				return;

			case 10:
				top = i;
				bottom = (top + height) - 1;
				return;
		}
	}

	public final void addFlags(int i, boolean flag)
	{
		flags |= i;
	}

	public void paint(Graphics g, boolean flag)
	{
		paintFrame(g, flag, true);
	}

	public void paintFrame(Graphics g, boolean flag, boolean flag1)
	{
		// Flag bit 2 turns the border off. The highlight boolean reaches drawBorder as 1 or 0.
		if ((flags & 2) == 0)
			DisplayUtil.drawBorder(g, left, top, right, bottom, 4, flag ? 1 : 0, true);
	}

	public boolean visible;
	public boolean enabled;
	public short flags = 0;
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int width;
	public int height;
}
