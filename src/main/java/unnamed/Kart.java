package unnamed;

/** The camera node. */
public final class Kart extends SceneNode
{
	/** Writes the inverse of the camera's transform: the orientation transposed, the position turned back. */
	public final void invert(float[] out)
	{
		float[] o = orientation.m;
		for (int row = 0; row < 3; row++)
		{
			for (int col = 0; col < 3; col++)
			{
				out[row * 4 + col] = o[col * 4 + row];
			}
			out[row * 4 + 3] = -(out[row * 4] * x + out[row * 4 + 1] * y + out[row * 4 + 2] * z);
		}
		out[12] = out[13] = out[14] = 0.0F;
		out[15] = 1.0F;
	}
}
