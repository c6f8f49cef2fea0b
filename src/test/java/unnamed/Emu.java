package unnamed;

import boot.CarM;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts boot.CarM in the headless emulator, as a user starts it, and presses its keys. */
final class Emu
{
	static void start() throws Exception
	{
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "boot.CarM"});
		waitFor(() -> CarM.instance != null && CarM.display.getCurrent() == CarM.canvas);
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess(CarM.instance).getDisplayAccess();
	}

	/** Presses and releases the key of a game action. */
	static void key(int gameAction) throws Exception
	{
		press(gameAction);
		display().keyReleased(CarM.canvas.getKeyCode(gameAction));
		handled();
	}

	static void press(int gameAction) throws Exception
	{
		display().keyPressed(CarM.canvas.getKeyCode(gameAction));
		handled();
	}

	/** Waits until the display has handled the events queued so far. */
	static void handled() throws Exception
	{
		CountDownLatch done = new CountDownLatch(1);
		CarM.display.callSerially(done::countDown);
		if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("events not handled");
	}

	/** Chooses item n (from 0) of the menu on the screen. */
	static void choose(int n) throws Exception
	{
		for (int i = 0; i < 4 && GameCanvas.menuIndex != n; i++) key(Canvas.DOWN);
		if (GameCanvas.menuIndex != n) throw new AssertionError("not on a menu");
		key(Canvas.FIRE);
	}

	/** From the main menu to a race on the given car and track. */
	static void race(int car, int track) throws Exception
	{
		choose(0);
		waitFor(() -> GameCanvas.state == 2);
		for (int i = 0; i < car; i++) key(Canvas.RIGHT);
		for (int i = 0; i < track; i++) key(Canvas.UP);
		key(Canvas.FIRE);
		waitFor(() -> GameCanvas.state == 1);
	}

	interface Condition
	{
		boolean holds() throws Exception;
	}

	static void waitFor(Condition condition) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds())
		{
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}
}
