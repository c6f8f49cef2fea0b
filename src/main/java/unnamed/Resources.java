package unnamed;

public final class Resources
{
	/**
	 * Puts the models that loadTrack built into the scene: road piece k and roadside pair k
	 * (trackModels right, mirroredTrackModels left) into road segment k % 3, the backdrop into the
	 * world.
	 */
	public static void load()
	{
		for (int k = 0; k < RaceScene.roadModels.length; k++)
		{
			RaceScene.roadSegments[k % 3].add(RaceScene.roadModels[k]);
		}
		for (int k = 0; k < RaceScene.trackModels.length; k++)
		{
			RaceScene.roadSegments[k % 3].add(RaceScene.trackModels[k]);
			RaceScene.roadSegments[k % 3].add(RaceScene.mirroredTrackModels[k]);
		}
		RaceScene.world.add(RaceScene.backdropModels[0]);
		RaceScene.world.add(RaceScene.backdropModels[1]);
		if (GameCanvas.level == 2) RaceScene.world.add(RaceScene.specialModel);
	}

	/** Before the MIDlet ends: stops the game loop and clears the world. */
	public static void release()
	{
		GameCanvas.running = false;
		RaceScene.clearWorld();
	}
}
