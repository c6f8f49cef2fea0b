// Stand-in for a phone's 3D renderer API, which no registry serves: only the members that the game
// calls. It draws nothing and reads no model files.
package com.mascotcapsule.micro3d.v3;

public class FigureLayout
{
	public AffineTrans affine;
	public int[] perspective;

	public FigureLayout(AffineTrans affine, int scaleX, int scaleY, int centerX, int centerY)
	{
		this.affine = affine;
	}

	public void setPerspective(int near, int far, int angle)
	{
		perspective = new int[] {near, far, angle};
	}
}
