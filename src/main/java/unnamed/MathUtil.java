package unnamed;

import java.util.Random;

public final class MathUtil
{
	private static Random rnd = new Random();

	/** The lane of x: 0..3 for the lanes at -upper, -lower, +lower and +upper of Car.laneOffsets. */
	public static int segmentOf(float x)
	{
		if (x < -1.5F) return 0;
		if (x < 0.0F) return 1;
		if (x < 1.5F) return 2;
		return 3;
	}

	public static boolean isNearZero(float value)
	{
		return abs(value) < 0.01F;
	}

	public static float abs(float value)
	{
		return value < 0.0F ? -value : value;
	}

	public static int sign(int value)
	{
		return value > 0 ? 1 : (value < 0 ? -1 : 0);
	}

	/** 0..n, both included. */
	public static int random(int n)
	{
		return rnd.nextInt(n + 1);
	}
}
