// Stand-in for a phone's 3D renderer API, which no registry serves: only the members that the game
// calls. It draws nothing and reads no model files.
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D
{
	public Graphics target;

	public void bind(Graphics graphics)
	{
		target = graphics;
	}

	/** Draws nothing: the stand-in has no renderer. */
	public void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect)
	{
		if (target == null) throw new IllegalStateException("not bound");
	}

	public void flush()
	{
		if (target == null) throw new IllegalStateException("not bound");
	}

	public void release(Graphics graphics)
	{
		target = null;
	}
}
