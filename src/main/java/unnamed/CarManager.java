package unnamed;

/** The traffic cars of the race. */
public final class CarManager
{
	public static int carCount = 6;
	public static Car[] cars;
	/** Sideways speed that a push gives a car. */
	private static final float PUSH = 20.0F;

	/** Creates the traffic cars of types 1..4; they wait at z=100 until they respawn. */
	public static void init()
	{
		cars = new Car[carCount];
		for (int i = 0; i < carCount; i++)
		{
			cars[i] = new Car((byte) (i % 4 + 1), (byte) i);
		}
	}

	/**
	 * Moves every car with the road, then the pushes: the player touching a car pushes it aside
	 * (collidedWith -1); a pushed car touching another pushes that one on and becomes its
	 * collidedWith. hitFlags keep one contact from counting twice.
	 */
	public static void update()
	{
		for (int i = 0; i < carCount; i++)
		{
			cars[i].update(GameCanvas.speed);
		}
		for (int i = 0; i < carCount; i++)
		{
			Car car = cars[i];
			if (car.collidedWith != -1 && touches(car, GameState.playerX, GameState.playerZ, GameState.halfSizes[0], GameState.halfSizes[1]))
			{
				float side = car.xPos < GameState.playerX ? -1.0F : 1.0F;
				car.collidedWith = -1;
				car.vz = side * PUSH;
				RaceScene.startSparksAt((car.xPos - GameState.playerX) / 2, (car.zPos - GameState.playerZ) / 2, side, 0.0F);
			}
			for (int j = 0; j < carCount; j++)
			{
				Car other = cars[j];
				if (j == i) continue;
				if (!touches(other, car.xPos, car.zPos, car.halfWidth, car.halfLength))
				{
					car.hitFlags[j] = false;
				}
				else if (car.collidedWith > -2 && other.collidedWith != -1 && !car.hitFlags[j])
				{
					car.hitFlags[j] = other.hitFlags[i] = true;
					other.collidedWith = i;
					other.vz = car.vz;
				}
			}
		}
	}

	private static boolean touches(Car car, float x, float z, float halfWidth, float halfLength)
	{
		return Math.abs(car.xPos - x) < car.halfWidth + halfWidth && Math.abs(car.zPos - z) < car.halfLength + halfLength;
	}
}
