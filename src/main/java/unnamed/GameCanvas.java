/*
 * Runs the game as a state machine on one loop thread, started by the constructor, that ticks
 * about every 50 ms while key events and the profile form change the shared static state from the
 * event thread. Loading states 5 and 6 do their work on the loop thread and only then switch to
 * the showroom or the race, so paint shows a progress bar meanwhile. A race frame clamps and
 * places the player, scrolls the road and ticks the scene; keys steer, change speed, pick car and
 * track and drive the two menus.
 */
package unnamed;

import boot.CarM;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's screen and loop. States: 0 main menu, 1 race, 2 showroom, 3 score and online
 * choices, 4 server response, 5 loading the showroom, 6 loading the race.
 */
public final class GameCanvas extends Canvas implements Runnable
{
	/**
	 * Read by the loop, paint and keyPressed and written by keys, choose and the profile form; the
	 * loop itself moves 5 to 2 and 6 to 1.
	 */
	public static int state;
	/** The track, 0..2. */
	public static int level;
	/** The road's scroll per frame. */
	public static float speed;
	public static int screenWidth;
	public static int screenHeight;
	public static boolean loaded;
	public static int loadProgress;
	/**
	 * Starts at 1 so the division in paint's progress bar has a nonzero divisor before any load
	 * sets it.
	 */
	public static int loadSteps = 1;
	/**
	 * A value below 0 reads as 0 in the showroom label and in the first car step.
	 */
	public static int selectedIndex;
	// Detail settings, fixed so that every effect is on.
	public static boolean detailed = true;
	public static int detailLevel = 0;
	public static int sparkLevel = 0;
	public static int backgroundMode = 1;
	/**
	 * The loop ends once this is false; Resources.release clears it.
	 */
	public static boolean running = true;

	/**
	 * Target length of a loop pass in milliseconds, and also the fixed game-time step of every
	 * race frame, whatever the pass really took.
	 */
	private static final int FRAME = 50;
	private static final float MAX_SPEED = 1.5F;
	/**
	 * Indexed by state, and only rows 0 and 3 hold items; choose receives state * 4 + menuIndex,
	 * so 0..3 are the main menu and 12..15 the online choices.
	 */
	private static final String[][] MENUS = {
			{"Play", "Online", "Site", "Exit"}, null, null,
			{"Profile", "Submit score", "High scores", "Back"}
	};
	static int menuIndex;
	/**
	 * -1, 0 or 1, set by LEFT or RIGHT and cleared by any key release.
	 */
	private static int steer;

	public GameCanvas()
	{
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		new Thread(this).start();
	}

	protected void sizeChanged(int w, int h)
	{
		screenWidth = w;
		screenHeight = h;
	}

	/** One more loading step, drawn at once. */
	public static void updateProgress()
	{
		// Painting at once matters because loading runs on the loop thread, which otherwise
		// repaints only after the whole load returns.
		loadProgress++;
		CarM.canvas.repaint();
		CarM.canvas.serviceRepaints();
	}

	public void run()
	{
		while (running)
		{
			long start = System.currentTimeMillis();
			// While the MIDlet is paused outside the race nothing loads, moves or repaints; the
			// loop only sleeps.
			if (!GameFlags.pausedByFlag)
			{
				// The state changes only after loading ends, so paint keeps the bar up for the
				// whole load.
				if (state == 5)
				{
					RaceScene.startRace();
					state = 2;
				}
				else if (state == 6)
				{
					startTrack();
					state = 1;
				}
				else if (state == 1 && !GameState.pausedByEvent)
				{
					// A race paused by an event keeps its game time, since only frame advances it.
					frame();
				}
				repaint();
				serviceRepaints();
			}
			// Sleeps the rest of the 50 ms: a 30 ms pass waits 20, while a 70 ms pass gives -20
			// and sleeps 1 ms.
			long wait = FRAME - (System.currentTimeMillis() - start);
			try
			{
				Thread.sleep(wait > 0 ? wait : 1);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	private static void startTrack()
	{
		// loaded stays false until every step has run; the five updateProgress calls end at 5 of
		// 5, a full bar.
		loaded = false;
		loadProgress = 0;
		loadSteps = 5;
		RaceScene.clearWorld();
		RaceScene.loadStage(level);
		updateProgress();
		RaceScene.loadTrack(level);
		updateProgress();
		RaceScene.resetSmoke();
		updateProgress();
		RaceScene.resetScene();
		updateProgress();
		GameState.score = 0;
		GameState.pausedByEvent = false;
		// Starts at lane entry level * 2 + 1, so track 2 uses entry 5.
		GameState.playerX = Car.laneOffsets[level * 2 + 1];
		speed = 0.5F;
		steer = 0;
		CarManager.init();
		updateProgress();
		loaded = true;
	}

	private static void frame()
	{
		GameState.frameTime = FRAME;
		GameState.time += FRAME;
		// Keeps the player's half width within ±3: with halfSizes[0] at 0.4, x stays in -2.6..2.6.
		// Held steering moves 0.15 per frame, 3 units a second at 50 ms frames.
		float wall = 3 - GameState.halfSizes[0];
		GameState.playerX = Math.max(-wall, Math.min(wall, GameState.playerX + steer * 0.15F));
		RaceScene.currentGroup.setPosition(GameState.playerX, GameState.playerY, GameState.playerZ);
		for (int i = 0; i < 3; i++)
		{
			// A road segment that has passed the camera goes back to the far end.
			RaceScene.roadSegments[i].translate(0, 0, speed);
			// Moving back 54 keeps the three segments in a 54-long cycle: a segment reaching z
			// 21.5 goes to -32.5.
			if (RaceScene.roadSegments[i].z > 21) RaceScene.roadSegments[i].translate(0, 0, -54);
		}
		RaceScene.tick();
		RaceScene.updateEffects();
		// Shows each marker only in a frame where Car.markers was set since the last frame, then
		// clears it for the next.
		for (int i = 0; i < 8; i++)
		{
			RaceScene.markerModels[i].setVisible(Car.markers[i]);
			Car.markers[i] = false;
		}
	}

	protected void paint(Graphics g)
	{
		if (state == 1 || state == 2)
		{
			RaceScene.render(g);
			g.setColor(0xFFFFFF);
			if (state == 2)
			{
				// The car shows as selectedIndex + 1 of 5 and the track as level + 1.
				g.drawString("< Car " + (Math.max(selectedIndex, 0) + 1) + "/5 >  Track " + (level + 1), 2, 2, Graphics.TOP | Graphics.LEFT);
				return;
			}
			g.drawString("Score " + GameState.score, 2, 2, Graphics.TOP | Graphics.LEFT);
			if (GameState.pausedByEvent) g.drawString("paused", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xFFFFFF);
		int lineHeight = g.getFont().getHeight();
		if (state >= 5)
		{
			g.drawRect(10, screenHeight / 2, screenWidth - 20, 10);
			// The fill is the share of steps done: on a 240-wide screen at 3 of 5 steps, 220 * 3 /
			// 5 = 132 pixels.
			g.fillRect(10, screenHeight / 2, (screenWidth - 20) * loadProgress / loadSteps, 10);
		}
		else if (state == 4)
		{
			// The added newline lets the loop below draw the last line too; each pass draws the
			// text up to the next newline, one font height lower.
			String text = Utils.formatText(ScoreSubmitter.getResponse()) + "\n";
			for (int y = 4, start = 0, end; (end = text.indexOf('\n', start)) >= 0; start = end + 1, y += lineHeight)
			{
				g.drawString(text.substring(start, end), 4, y, Graphics.TOP | Graphics.LEFT);
			}
		}
		else
		{
			if (state == 3) g.drawString("Score " + GameState.score, screenWidth / 2, 4, Graphics.TOP | Graphics.HCENTER);
			for (int i = 0; i < 4; i++)
			{
				// Only states 0 and 3 reach here, the rows of MENUS that hold items.
				g.drawString((i == menuIndex ? "> " : "") + MENUS[state][i], screenWidth / 2, screenHeight / 3 + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	protected void keyPressed(int keyCode)
	{
		int action = getGameAction(keyCode);
		if (state == 1)
		{
			// The first key after a pause only resumes the race and does nothing else.
			if (GameState.pausedByEvent) GameState.pausedByEvent = false;
			else if (action == LEFT || action == RIGHT) steer = (action == LEFT) ? -1 : 1;
			else if (action == UP) speed = Math.min(speed + 0.1F, MAX_SPEED);
			else if (action == DOWN) speed = Math.max(speed - 0.1F, 0.0F);
			else if (action == FIRE) show(3);
		}
		else if (state == 2)
		{
			if (action == LEFT || action == RIGHT)
			{
				RaceScene.currentGroup.setVisible(false);
				// Cycles the five cars: LEFT adds 4, one back mod 5, so 0 goes to 4; the old car
				// is hidden before the new one is shown.
				selectedIndex = (Math.max(selectedIndex, 0) + ((action == LEFT) ? 4 : 1)) % 5;
				RaceScene.currentGroup = RaceScene.playerCars[selectedIndex];
				RaceScene.currentGroup.setVisible(true);
			}
			else if (action == UP || action == DOWN) level = (level + ((action == UP) ? 1 : 2)) % 3;
			else if (action == FIRE) state = 6;
		}
		else if (state == 4) show(3);
		else if (state == 0 || state == 3)
		{
			// UP adds 3, one back mod 4, so UP on item 0 goes to Exit at 3.
			if (action == UP || action == DOWN) menuIndex = (menuIndex + ((action == UP) ? 3 : 1)) % 4;
			else if (action == FIRE) choose(state * 4 + menuIndex);
		}
		// Repainted here as well, since the loop does not repaint while paused by flag.
		repaint();
	}

	protected void keyReleased(int keyCode)
	{
		// Any key's release stops steering, not only LEFT's or RIGHT's.
		steer = 0;
	}

	private static void show(int next)
	{
		state = next;
		// Each shown menu starts on its first item.
		menuIndex = 0;
	}

	private static void choose(int item)
	{
		// Item 0 loads the showroom, 1 opens the online choices, 2 the site link, 3 exits; 12
		// opens the profile form, 13 and 14 send requests 4 and 5 and show the response; any other
		// item, such as 15, returns to the main menu.
		switch (item)
		{
			case 0:
				state = 5;
				break;
			case 1:
				show(3);
				break;
			case 2:
				try
				{
					CarM.instance.platformRequest(CarM.url);
				}
				catch (ConnectionNotFoundException e)
				{
					// A failed link request is only printed, and the menu stays.
					e.printStackTrace();
				}
				break;
			case 3:
				CarM.instance.destroyApp(true);
				break;
			case 12:
				CarM.display.setCurrent(new Profile());
				break;
			case 13:
			case 14:
				ScoreSubmitter.start(item == 13 ? 4 : 5);
				state = 4;
				break;
			default:
				show(0);
		}
	}
}
