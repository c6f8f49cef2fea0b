package unnamed;

/**
 * A 4x4 matrix of floats, row-major, with the translation in entries 3, 7 and 11. A new matrix is
 * the identity.
 */
public final class Matrix
{
	public float[] m = new float[16];

	public Matrix()
	{
		setIdentity();
	}

	public final void set(float[] values)
	{
		System.arraycopy(values, 0, m, 0, 16);
	}

	public final void setIdentity()
	{
		for (int i = 0; i < 16; i++)
		{
			m[i] = (i % 5 == 0) ? 1.0F : 0.0F;
		}
	}
}
