// Stand-in for a phone's 3D renderer API, which no registry serves: only the members that the game
// calls. It draws nothing and reads no model files.
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class Figure
{
	public String name;
	public Texture[] textures;

	public Figure(String name) throws IOException
	{
		this.name = name;
	}

	public void setTexture(Texture texture)
	{
		textures = new Texture[] {texture};
	}

	public void setTexture(Texture[] textures)
	{
		this.textures = textures;
	}
}
