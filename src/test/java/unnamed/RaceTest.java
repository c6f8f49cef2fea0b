/*
 * Drives the game through an emulator: one test selects a car in the showroom and races with keys,
 * and the rest check the car rules directly. Tests run in name order and share one running game,
 * so the cars created by the first test are reused by all later ones. Before each test the game
 * loop is paused, speed and score are reset, and every car is parked. Later tests then place cars,
 * either calling `update` themselves or unpausing and waiting on the game's fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The showroom and the race through the keys, then the rules of the traffic with the loop held. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest
{
	/**
	 * The emulator boots once for the class, so game state carries over from one test to the next.
	 */
	@BeforeClass
	public static void start() throws Exception
	{
		Emu.start();
	}

	@Before
	public void holdLoop() throws Exception
	{
		// The first test runs before any cars exist, so there is nothing to park yet.
		if (CarManager.cars == null) return;
		GameFlags.pausedByFlag = true;
		// Waits after raising the flag so a frame that may still be running is not racing the
		// writes below.
		Thread.sleep(150);
		GameCanvas.speed = 0;
		GameState.score = 0;
		for (int i = 0; i < CarManager.carCount; i++) park(i);
	}

	/** A finished car off the road, inside the kept range, stays where it is. */
	static void park(int i)
	{
		// x 10 is beyond the wall at 3, and z -40 lies inside the -50 to 8 range that test f
		// checks after a respawn.
		place(i, 10, -40, 0, 0).finished = true;
	}

	/** Puts car i at (x, z), driving away from the camera with the given speeds. */
	static Car place(int i, float x, float z, float vx, float vz)
	{
		Car car = CarManager.cars[i];
		car.direction = 1;
		car.xPos = x;
		car.zPos = z;
		car.node.setPosition(x, 0, z);
		// vx serves as the forward speed; test e compares it between cars in one lane.
		car.vx = car.speed = vx;
		car.vz = vz;
		car.forwardSpeed = car.lateralSpeed = 0;
		car.gear = 1;
		car.finished = car.spinning = false;
		car.pendingTurn = -1;
		// -2 means no collision, as after a respawn. -1 means pushed by the player, and a car
		// index means pushed by that car.
		car.collidedWith = -2;
		// Tests that need a driving decision on the next update set this to 9.
		car.frameCounter = 1;
		return car;
	}

	@Test
	public void a_showroomThenRacePushingACarIntoTheWallScores() throws Exception
	{
		Emu.race(2, 1);
		assertEquals(2, GameCanvas.selectedIndex);
		assertTrue(RaceScene.playerCars[2].visible);
		assertFalse(RaceScene.playerCars[0].visible);
		assertEquals(1, GameCanvas.level);
		assertEquals(CarManager.carCount, CarManager.cars.length);
		Emu.waitFor(() -> {
			for (int i = 0; i < CarManager.carCount; i++) if (CarManager.cars[i].zPos < 8) return true;
			return false;
		});
		float road = RaceScene.roadSegments[0].z;
		Emu.key(Canvas.UP);
		assertEquals(0.6F, GameCanvas.speed, 0.001F);
		Emu.waitFor(() -> RaceScene.roadSegments[0].z != road);
		Emu.key(Canvas.DOWN);
		assertEquals(0.5F, GameCanvas.speed, 0.001F);
		Emu.waitFor(() -> RaceScene.roadSegments[0].z < road);
		// After passing the camera, a segment is moved 18 beyond segment 2.
		assertEquals("the segment that passed the camera went to the far end", RaceScene.roadSegments[2].z - 18, RaceScene.roadSegments[0].z, 0.01F);

		holdLoop();
		// Car 0 is placed just right of the player. Steering LEFT pushes it, scoring 20 and
		// spinning it, then the player stops at the left wall.
		Car car = place(0, 0.6F, 0, 0, 0);
		GameFlags.pausedByFlag = false;
		Emu.press(Canvas.LEFT);
		Emu.waitFor(() -> GameState.score == 20);
		assertTrue(car.spinning);
		assertEquals(-1, car.collidedWith);
		Emu.waitFor(() -> GameState.playerX == -(3 - GameState.halfSizes[0]));
		assertEquals(GameState.playerX, RaceScene.currentGroup.x, 0);
	}

	@Test
	public void b_lanesOfSegmentOfAndInclusiveRandom()
	{
		for (int level = 0; level < 3; level++)
		{
			float lower = Car.laneOffsets[level * 2];
			float upper = Car.laneOffsets[level * 2 + 1];
			// For each level, the four lane offsets map to segments 0 to 3, from left to right.
			assertEquals(0, MathUtil.segmentOf(-upper));
			assertEquals(1, MathUtil.segmentOf(-lower));
			assertEquals(2, MathUtil.segmentOf(lower));
			assertEquals(3, MathUtil.segmentOf(upper));
		}
		boolean[] seen = new boolean[3];
		// The bound is inclusive: 200 draws of `random(1)` give 0 and 1 but never 2.
		for (int i = 0; i < 200; i++) seen[MathUtil.random(1)] = true;
		assertTrue(seen[0] && seen[1] && !seen[2]);
	}

	@Test
	public void c_pushedCarScores20AndTheCarItPushes40() throws Exception
	{
		// The player at x 2 pushes the car at 1.3 into the one at 0.5, scoring 20 + 40 = 60. The
		// car heading for the wall spins but adds no score.
		GameState.playerX = 2.0F;
		GameState.playerZ = 0;
		Car pushed = place(0, 1.3F, 0, 0, 0);
		Car chained = place(1, 0.5F, 0, 0, 0);
		Car unpushed = place(2, -2.0F, -10, 0, -20);
		for (int i = 0; i < 10 && GameState.score < 60; i++) CarManager.update();
		assertEquals(-1, pushed.collidedWith);
		assertEquals(0, chained.collidedWith);
		assertTrue(pushed.spinning && chained.spinning && unpushed.spinning);
		assertEquals(60, GameState.score);
	}

	@Test
	public void d_wallHeldBelowSpinSpeed()
	{
		// Sliding at vz 5 toward the wall at 3, the car is held there without spinning.
		Car car = place(0, 2.5F, 0, 0, 5);
		car.collidedWith = -1;
		for (int i = 0; i < 10; i++) car.update(0);
		assertFalse(car.spinning);
		assertEquals(0, GameState.score);
		assertTrue("held at the wall, less one frame's slide", car.xPos < 3 - car.halfWidth + 0.2F);
	}

	@Test
	public void e_fasterCarBehindChangesLaneOrBrakes()
	{
		// The speed gap of 12 - 10 = 2 is below the z gap of 3, so the car turns into lane 2.
		GameCanvas.level = 1;
		place(1, 0.6F, -10, 10, 0);
		Car car = place(0, 0.6F, -7, 12, 0);
		car.gear = 2;
		car.frameCounter = 9;
		car.update(0);
		assertEquals("gap in speed below the gap in z: lane change", 2, car.pendingTurn);
		for (int i = 0; i < 100 && car.pendingTurn != -1; i++) car.update(0);
		assertTrue(car.xPos > Car.laneOffsets[3]);
		assertEquals(0, car.vz, 0);

		place(1, 0.6F, -12, 5, 0);
		car = place(0, 0.6F, -10, 20, 0);
		car.frameCounter = 9;
		car.update(0);
		assertEquals("gap in speed above the gap in z: brake", -1, car.pendingTurn);
		assertTrue(car.vx < 15);

		place(1, 0.6F, -12, 10, 0);
		place(2, 2.0F, -10, 10, 0);
		car = place(0, 0.6F, -10, 12, 0);
		car.frameCounter = 9;
		car.update(0);
		assertEquals("the lane beside blocked: brake", -1, car.pendingTurn);
		assertTrue("by half the speed gap, staying above the car ahead", car.vx > 10 && car.vx < 11.5F);
	}

	@Test
	public void f_spinEndsFinishedAndTheCarRespawnsInTheKeptRange()
	{
		// After 37 frames of spinning the car is finished. `update(10)` then respawns it on one
		// lane offset of the current level.
		Car car = place(0, 2.0F, 0, 0, 0);
		car.startSpin();
		for (int i = 0; i < 37; i++) car.update(0);
		assertTrue(car.finished);
		assertFalse(car.spinning);
		car.update(10);
		assertFalse(car.finished);
		assertEquals(-2, car.collidedWith);
		assertTrue(car.zPos >= -50 && car.zPos <= 8);
		assertEquals(1.0F, Math.abs(car.xPos) / Car.laneOffsets[GameCanvas.level * 2 + (Math.abs(car.xPos) > 1.5F ? 1 : 0)], 0);
	}

	@Test
	public void g_laneMarkersShowWhereCarsPassed() throws Exception
	{
		// Once marker 3 shows, the loop is held so that only marker 3 is seen lit; then the test
		// waits for it to clear.
		place(0, 2.0F, 5, 0, 0);
		// The other tests' direct updates left markers that no frame has cleared.
		java.util.Arrays.fill(Car.markers, false);
		GameFlags.pausedByFlag = false;
		Emu.waitFor(() -> RaceScene.markerModels[3].visible);
		holdLoop();
		for (int i = 0; i < 8; i++) assertEquals(i == 3, RaceScene.markerModels[i].visible);
		GameFlags.pausedByFlag = false;
		Emu.waitFor(() -> !RaceScene.markerModels[3].visible);
	}

	@Test
	public void h_aKeyEndsTheRaceOnTheScoreAndTheOnlineChoices() throws Exception
	{
		GameFlags.pausedByFlag = false;
		// FIRE during the race leads to state 3 with the first menu entry selected.
		Emu.key(Canvas.FIRE);
		assertEquals(3, GameCanvas.state);
		assertEquals(0, GameCanvas.menuIndex);
	}
}
