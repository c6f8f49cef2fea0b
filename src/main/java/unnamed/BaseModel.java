package unnamed;

/** A drawable node, with the 4x4 matrix arithmetic that its rendering uses. */
public abstract class BaseModel extends SceneNode
{
	/** The product of the last multiply. */
	public float[] result = new float[16];

	public final void identity(float[] m)
	{
		for (int i = 0; i < 16; i++)
		{
			m[i] = (i % 5 == 0) ? 1.0F : 0.0F;
		}
	}

	/** Leaves a * b in result. */
	public final void multiply(float[] a, float[] b)
	{
		for (int row = 0; row < 4; row++)
		{
			for (int col = 0; col < 4; col++)
			{
				result[row * 4 + col] = a[row * 4] * b[col] + a[row * 4 + 1] * b[4 + col]
						+ a[row * 4 + 2] * b[8 + col] + a[row * 4 + 3] * b[12 + col];
			}
		}
	}
}
