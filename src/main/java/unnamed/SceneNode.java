package unnamed;

/**
 * A node of the scene: position, orientation and scale, and whether it is drawn. Its transform is
 * position * orientation * scale.
 */
public class SceneNode
{
	public float x;
	public float y;
	public float z;
	public Matrix orientation = new Matrix();
	public float scaleX = 1.0F;
	public float scaleY = 1.0F;
	public float scaleZ = 1.0F;
	public boolean visible = true;

	public final void setPosition(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void translate(float dx, float dy, float dz)
	{
		x += dx;
		y += dy;
		z += dz;
	}

	/** Adds a rotation of angle degrees around the axis (x, y, z) to the orientation. */
	public final void rotate(float angle, float ax, float ay, float az)
	{
		float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
		ax /= length;
		ay /= length;
		az /= length;
		double radians = Math.toRadians(angle);
		float c = (float) Math.cos(radians);
		float s = (float) Math.sin(radians);
		float t = 1.0F - c;
		float[] r = {
				t * ax * ax + c,      t * ax * ay - s * az, t * ax * az + s * ay,
				t * ax * ay + s * az, t * ay * ay + c,      t * ay * az - s * ax,
				t * ax * az - s * ay, t * ay * az + s * ax, t * az * az + c
		};
		float[] o = orientation.m;
		float[] product = new float[16];
		product[15] = 1.0F;
		for (int row = 0; row < 3; row++)
		{
			for (int col = 0; col < 3; col++)
			{
				product[row * 4 + col] = o[row * 4] * r[col] + o[row * 4 + 1] * r[3 + col] + o[row * 4 + 2] * r[6 + col];
			}
		}
		orientation.set(product);
	}

	public final void setScale(float sx, float sy, float sz)
	{
		scaleX = sx;
		scaleY = sy;
		scaleZ = sz;
	}

	public final void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	/** Sets the orientation to the matrix; the position stays. */
	public final void setTransform(Matrix matrix)
	{
		orientation.set(matrix.m);
	}

	/** Turns the orientation back to the identity; the position stays. */
	public final void resetTransform(float angle, float ax, float ay, float az)
	{
		orientation.setIdentity();
	}

	/** Writes position * orientation * scale into out. */
	public final void local(float[] out)
	{
		float[] o = orientation.m;
		for (int row = 0; row < 3; row++)
		{
			out[row * 4] = o[row * 4] * scaleX;
			out[row * 4 + 1] = o[row * 4 + 1] * scaleY;
			out[row * 4 + 2] = o[row * 4 + 2] * scaleZ;
		}
		out[3] = x;
		out[7] = y;
		out[11] = z;
		out[12] = out[13] = out[14] = 0.0F;
		out[15] = 1.0F;
	}
}
