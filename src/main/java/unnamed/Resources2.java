package unnamed;

public final class Resources2
{
	/** Before the MIDlet ends: stops the game loop and clears the world. */
	public static void release()
	{
		GameCanvas.running = false;
		RaceScene.clearWorld();
	}
}
