// Stand-in for a phone's 3D renderer API, which no registry serves: only the members that the game
// calls. It draws nothing and reads no model files.
package com.mascotcapsule.micro3d.v3;

public class AffineTrans
{
	/** 3x4 fixed-point matrix, 4096 as 1.0. */
	public int[] m = new int[12];

	public void set(int[] values)
	{
		System.arraycopy(values, 0, m, 0, 12);
	}
}
