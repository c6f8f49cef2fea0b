package unnamed;

import com.mascotcapsule.micro3d.v3.Light;

import javax.microedition.media.Manager;

public final class GameState
{
	/** Set when the MIDlet is paused in the race: the race stays frozen until a key. */
	public static boolean pausedByEvent;
	public static int score;
	/** Game time and the length of the last frame, in milliseconds. */
	public static long time;
	public static int frameTime;
	/** Half width and half length of the car types 1..4. */
	public static float[] halfSizes = {0.4F, 0.9F, 0.45F, 1.0F, 0.5F, 1.1F, 0.55F, 1.3F};
	/** The top gear that a respawned car may start in. */
	public static int maxGear = 3;
	public static float playerX;
	public static float playerY;
	public static float playerZ;
	public static Light light = new Light();

	/** Gives the models of the current car the scene's light. */
	public static void applyVehicle()
	{
		for (int i = 0; i < RaceScene.currentGroup.models.size(); i++)
		{
			RaceScene.currentGroup.getModel(i).setLight(light);
		}
	}

	/** A short tone, the id as its note; a phone without sound plays none. */
	public static void playEffect(short id)
	{
		try
		{
			Manager.playTone(id, 150, 80);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
