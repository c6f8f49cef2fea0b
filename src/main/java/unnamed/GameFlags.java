package unnamed;

public final class GameFlags
{
	/** Set when the MIDlet is paused outside the race; the game loop idles until startApp clears it. */
	public static boolean pausedByFlag;
}
