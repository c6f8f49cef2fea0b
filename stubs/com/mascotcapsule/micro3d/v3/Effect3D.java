// Stand-in for a phone's 3D renderer API, which no registry serves: only the members that the game
// calls. It draws nothing and reads no model files.
package com.mascotcapsule.micro3d.v3;

public class Effect3D
{
	public boolean transparency;
	public Light light;

	public void setTransparency(boolean on)
	{
		transparency = on;
	}

	public void setLight(Light light)
	{
		this.light = light;
	}
}
