/*
 * Runs the MIDlet once in the headless emulator for the whole class; the tests share its state and
 * run in name order: a ends in the showroom, b starts a race, c leaves it for the main menu, d
 * uses the site item and e exits.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import boot.CarM;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** Start, pause and resume, the site link and exit; exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Emu.start();
	}

	@Test
	public void a_startShowsTheMenuFullScreenAndMovesThroughIt() throws Exception
	{
		assertTrue(Emu.display().isFullScreenMode());
		assertEquals(0, GameCanvas.state);
		// Saved to show that loading leaves game time unchanged.
		long time = GameState.time;
		Emu.key(Canvas.UP);
		assertEquals("UP from the first item wraps to Exit", 3, GameCanvas.menuIndex);
		Emu.key(Canvas.DOWN);
		// Play sets state 5 during the key event; the loop thread then does the loading.
		Emu.key(Canvas.FIRE);
		assertEquals(5, GameCanvas.state);
		Emu.waitFor(() -> GameCanvas.state == 2 && GameCanvas.loaded);
		assertEquals(GameCanvas.loadSteps, GameCanvas.loadProgress);
		assertEquals(time, GameState.time);
	}

	@Test
	public void b_pauseOutsideTheRaceIdlesTheLoopUntilStartApp() throws Exception
	{
		MIDletBridge.getMIDletAccess(CarM.instance).pauseApp();
		assertTrue(GameFlags.pausedByFlag);
		// FIRE in the showroom sets state 6, but the idle loop does not load, so it stays 6.
		Emu.key(Canvas.FIRE);
		Thread.sleep(300);
		assertEquals("the loop does not start the race while paused", 6, GameCanvas.state);
		MIDletBridge.getMIDletAccess(CarM.instance).startApp();
		Emu.waitFor(() -> GameCanvas.state == 1);
	}

	@Test
	public void c_pauseInTheRaceFreezesItUntilAKey() throws Exception
	{
		// Waits for race time to run, so the freeze checks below compare against a moving clock.
		Emu.waitFor(() -> GameState.time > 0);
		MIDletBridge.getMIDletAccess(CarM.instance).pauseApp();
		assertTrue(GameState.pausedByEvent);
		assertFalse(GameFlags.pausedByFlag);
		long time = GameState.time;
		Thread.sleep(300);
		assertEquals(time, GameState.time);
		MIDletBridge.getMIDletAccess(CarM.instance).startApp();
		Thread.sleep(200);
		assertEquals(time, GameState.time);
		// This first key only resumes; the wait below shows time running again.
		Emu.key(Canvas.LEFT);
		assertFalse(GameState.pausedByEvent);
		Emu.waitFor(() -> GameState.time > time);
		// FIRE opens the online choices, and item 3 there, Back, returns to the main menu.
		Emu.key(Canvas.FIRE);
		Emu.choose(3);
		assertEquals(0, GameCanvas.state);
	}

	@Test
	public void d_siteItemOpensTheUrl() throws Exception
	{
		Vector shown = new Vector();
		// The emulator reports platformRequest through its message listener, whose text ends with
		// the requested address.
		Message.addListener((level, title, text, e) -> shown.addElement(text));
		Emu.choose(2);
		Emu.waitFor(() -> shown.size() > 0);
		assertTrue(String.valueOf(shown), ((String) shown.elementAt(0)).endsWith(" " + CarM.url));
		assertEquals("http://site.example", CarM.url);
	}

	@Test
	public void e_exitEndsTheMidlet() throws Exception
	{
		assertTrue(RaceScene.world.childCount > 0);
		// Up to four DOWN steps reach Exit from any item.
		for (int i = 0; i < 4 && GameCanvas.menuIndex != 3; i++) Emu.key(Canvas.DOWN);
		Emu.display().keyPressed(CarM.canvas.getKeyCode(Canvas.FIRE));
		Emu.waitFor(() -> MIDletBridge.getCurrentMIDlet() != CarM.instance);
		assertFalse(GameCanvas.running);
		// Exit stops the loop and empties the world.
		assertEquals(0, RaceScene.world.childCount);
	}
}
