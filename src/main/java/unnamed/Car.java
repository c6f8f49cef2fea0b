/*
 * Simulates one road car per instance as a point mass. A forward force (forwardSpeed) and a
 * sideways force (lateralSpeed) are integrated each frame, and the result is written into the
 * car's scene node. Static tables are shared by every car: per-type masses and gear limits,
 * per-level lane bounds, a scratch rotation matrix and the markers array. update runs, in order,
 * lane changes, drift decay, gear shifts, wall handling, movement and heading; every tenth frame
 * it also runs respawn and checkOvertake, and it ends with the spin animation. A car whose spin
 * completes is marked finished and scrolls along z until respawn puts it back into play. Cars read
 * one another through CarManager.cars.
 */
package unnamed;

public final class Car {
    /**
     * Scratch matrix shared by all cars. update and updateSpin overwrite entries 0, 2, 8 and 10
     * with a rotation about y taken from the normalised velocity, then copy it into rotation, so
     * its contents only matter during that call.
     */
    public static float[] rotMatrix = {
            0.0F, 0.0F, 0.0F, 0.0F,
            0.0F, 1.0F, 0.0F, 0.0F,
            0.0F, 0.0F, 0.0F, 0.0F,
            0.0F, 0.0F, 0.0F, 1.0F
    };

    /**
     * Holds a (lower, upper) x pair per level at index level*2 and level*2+1, so levels 0 to 2
     * fit. respawn picks one entry of the pair as the start lane and mirrors it by direction.
     */
    public static float[] laneOffsets = {
            0.6F, 2.0F,
            0.6F, 2.0F,
            1.2F, 2.4F
    };

    /**
     * Rows are indexed by type-1. Each row has six limits, which fills all six shiftSpeeds slots
     * and lets gear reach 5.
     */
    public static int[][] gearLimitsByType = {
            {0, 160, 300, 400, 480, 540},
            {0, 160, 300, 400, 480, 540},
            {0, 160, 300, 400, 480, 540},
            {0, 160, 300, 400, 480, 540}
    };

    public static int[] masses = new int[]{100, 140, 150, 200};

    /**
     * recordPassed sets index segment when zPos > 1 and index 4+segment when zPos < -22, so the
     * eight slots fit segments 0 to 3.
     */
    public static boolean[] markers = new boolean[8];

    private Matrix rotation = new Matrix();
    public byte carIndex;
    public float startZ = -3;
    /**
     * Either 1 or -1, chosen by respawn. It flips the sign of along-track motion in zPos and of
     * the heading term.
     */
    public int direction = -1;
    public ModelGroup node;

    public float speed = 0;
    public float vx = 0;
    public float vz = 0;
    public float yawAngle = 0;
    public static float DRAG = 0.4257F;
    public float engineConst;
    /**
     * Linear drag coefficient that handleEdges returns when a slow car is pinned to a wall; it
     * replaces engineConst in update's force sums.
     */
    public static float RALLY_DAMPING = 112.8F;

    public float totalSpeed = 0;
    public float forwardSpeed = 0;
    public float lateralSpeed = 0;

    public int[] gearLimits = {0, 150, 350, 500, 800}; // max speeds per gear
    public float[] shiftSpeeds = new float[6];          // precomputed speeds at which each gear shifts up
    public int gear = 1;
    public float mass;
    
    public float halfLength;
    public float halfWidth;
    public float xPos;
    public float zPos;
    public float yPos;
    public boolean finished = false;
    /**
     * -1 means no lane change. Otherwise it holds the segment number set by checkOvertake, and
     * update steers toward +x only when the value is 2.
     */
    public int pendingTurn = -1;
    public boolean spinning = false;

    private int spinAngle = 0;
    /**
     * respawn resets this to -2. handleEdges awards points only when it is -1 or when it is a car
     * index whose own value is -1.
     */
    public int collidedWith = -2;
    public int frameCounter = 0;
    public boolean[] hitFlags = new boolean[CarManager.carCount];

    public Car(byte type, byte carIndex) {
        // type is 1-based (1..4) and indexes masses, gearLimitsByType, pieceIds and
        // halfSizes.
        mass = masses[type - 1];
        // engineConst serves as the quadratic root's linear term and as the default linear drag.
        // Mass 100 gives 12.8; mass 200 gives 25.6.
        engineConst = (12.8F * mass) / 100.0F;
        // This aliases the shared gearLimitsByType row, so writing into gearLimits changes every car
        // of the same type.
        gearLimits = gearLimitsByType[type - 1];
        computeShiftSpeeds();

        int i = (type - 1) * 2;
        // The segment of the difference between this type's two pieceIds entries selects the
        // variant passed to createCar.
        int seg = MathUtil.segmentOf(RaceScene.pieceIds[i + 1] - RaceScene.pieceIds[i]);

        node = RaceScene.createCar(type, seg);

        halfWidth = GameState.halfSizes[type * 2 - 2];
        halfLength = GameState.halfSizes[type * 2 - 1];

        RaceScene.world.add(node);
        node.setTransform(rotation);
        // z = 100 lies outside respawn's [-50, 8] window. frameCounter first wraps to 0 on the
        // tenth update, so the car stays parked until that first respawn.
        node.setPosition(xPos = 10, 0, zPos = 100);
        this.carIndex = carIndex;
    }

    /**
     * Each entry is the positive root v of DRAG*v^2 + engineConst*v = gearLimits[i]. For type 1
     * (engineConst 12.8) and limit 160, v is about 9.50. shiftSpeeds has 6 slots, so gearLimits must
     * not be longer.
     */
    private void computeShiftSpeeds() {
        shiftSpeeds[0] = 0;
        for (int i = 1; i < gearLimits.length; i++) {
            float k = DRAG;
            float v = engineConst;
            float d = -gearLimits[i];
            // d is negative, so disc is v² + 4·k·limit, which is positive for any non-negative
            // limit, and sqrt never gets a negative argument.
            double disc = v * v - 4 * k * d;
            shiftSpeeds[i] = (float) ((-v + Math.sqrt(disc)) / 2 / k);
        }
    }

    public final void update(float delta) {
        // frameCounter cycles from 0 to 9; the value 0 triggers respawn and checkOvertake below.
        frameCounter = (frameCounter + 1) % 10;

        // Finished
        if (finished) {
            // A finished car only scrolls with the track. It is tested for respawn every frame
            // rather than every tenth.
            zPos += delta;
            node.translate(0, 0, delta);
            respawn();
            return;
        }

        // Lane change if pending
        if (pendingTurn != -1) {
            // laneOffsets holds a (lower, upper) pair per level. pendingTurn 2 steers toward +x
            // until past the upper bound; any other pending value steers toward -x until below the
            // lower bound.
            lateralSpeed = (pendingTurn == 2) ? gearLimits[gear - 1] : -gearLimits[gear - 1];
            if (pendingTurn == 2) {
                if (xPos > laneOffsets[GameCanvas.level * 2 + 1]) {
                    lateralSpeed = vz = 0;
                    pendingTurn = -1;
                }
            } else if (xPos < laneOffsets[GameCanvas.level * 2]) {
                lateralSpeed = vz = 0;
                pendingTurn = -1;
            }
        }

        // Decay of lateral drift
        if (!MathUtil.isNearZero(vz) && pendingTurn == -1 && !spinning) {
            // This pushes lateralSpeed against the drift by a tenth of the gear limit, using
            // integer division (limit 160 gives 16 per frame), while vz loses 1% per frame until
            // it is near zero.
            lateralSpeed += vz > 0 ? -gearLimits[gear] / 10 : gearLimits[gear] / 10;
            vz -= vz / 100;
            if (MathUtil.isNearZero(vz)) vz = lateralSpeed = 0;
        }

        if (spinning) lateralSpeed = 0;

        // Acceleration and gear shifting
        forwardSpeed += 5;
        // When speed comes within 0.1 of the current gear's shift speed, speed snaps to it and
        // gear goes up. The length guard keeps gear at no more than gearLimits.length-1.
        if (MathUtil.abs(speed - shiftSpeeds[gear]) < 0.1F && gear < gearLimits.length - 1) {
            speed = shiftSpeeds[gear++];
        }

        totalSpeed = (float) Math.sqrt(forwardSpeed * forwardSpeed + lateralSpeed * lateralSpeed);
        if (forwardSpeed > gearLimits[gear]) forwardSpeed = gearLimits[gear];
        // Just below the shift speed the forward force is cut to 0, so the car coasts into the
        // shift window instead of overshooting it.
        if (speed > shiftSpeeds[gear] - 0.05 && gear < shiftSpeeds.length - 1) forwardSpeed = 0;

        float drag = handleEdges();
        // Each axis's force, minus quadratic drag (DRAG·v·speed) and linear drag (coefficient·v),
        // is divided by mass. With mass 100, forwardSpeed 160, drag 12.8 and the car at rest,
        // accelX is 1.6.
        float accelX = (forwardSpeed - DRAG * vx * speed - drag * vx) / mass;
        float accelZ = (lateralSpeed - DRAG * vz * speed - drag * vz) / mass;

        if (!MathUtil.isNearZero(yawAngle) && !MathUtil.isNearZero(speed)) {
            node.rotate(yawAngle, 0, 1, 0);
        }

        // Both velocity and position are scaled by frameTime/1000, so frameTime is treated as
        // milliseconds.
        float timeStep = GameState.frameTime;
        vx += timeStep * accelX / 1000f;
        vz += timeStep * accelZ / 1000f;
        speed = (float) Math.sqrt(vx * vx + vz * vz);

        float moveX = timeStep * vx / 1000f;
        float moveZ = timeStep * vz / 1000f;
        // vz moves the car across the road (xPos). vx moves it along the road (zPos), signed by
        // -direction and added to the caller's scroll delta.
        xPos += moveZ;
        zPos += delta - moveX * direction;
        node.translate(moveZ, 0, delta - moveX * direction);

        // Heading is only rebuilt while moving, because dividing by a near-zero speed would give
        // unusable terms.
        if (!MathUtil.isNearZero(speed)) {
            float a = vz / speed;
            float b = (vx / speed) * direction;
            rotMatrix[0] = b;
            rotMatrix[2] = -a;
            rotMatrix[8] = a;
            rotMatrix[10] = b;
            rotation.setIdentity();
            rotation.set(rotMatrix);
            node.setTransform(rotation);
        }

        recordPassed();
        if (frameCounter == 0) {
            respawn();
            checkOvertake();
        }
        updateSpin();
    }

    public final void reset() {
        node.resetTransform(0, 0, 0, 0);
        node.setPosition(0, 0, zPos = 100);
        RaceScene.setPartVisible(node, 0, true);
        RaceScene.setPartVisible(node, 1, false);
        RaceScene.setPartVisible(node, 5, true);
        if (GameCanvas.detailed) {
            RaceScene.setPartVisible(node, 2, true);
            RaceScene.setPartVisible(node, 4, true);
        }
    }

	/**
	 * Only for direction-1 cars with no sideways drift, compared against other direction-1 cars. A
	 * slower car in the same segment with smaller zPos counts as close when twice the speed gap
	 * exceeds the z gap. If the gap is also under the speed gap, the lane is blocked. Example: vx
	 * 10 and otherVx 6 with a gap of 7 is close (8 > 7) but not blocking (4 < 7). The
	 * higher-numbered neighbouring segment blocks the lane when a car there is within 3 in z, or
	 * when its position projected 2 units of vx ahead does not stay more than 2 beyond zPos on its
	 * own side.
	 */
	private final void checkOvertake()
    {
       boolean laneFree = true;
       boolean overtaking = false;
       float speedDiff = 0;

       if (finished) {
          return;
       }

       int sameSegment;
       int otherSegment;

       sameSegment = MathUtil.segmentOf(xPos);

       if(MathUtil.isNearZero(vz))
       {
          for(int i = 0; i < CarManager.carCount; i++)
          {
             if(i == carIndex || direction != 1 || CarManager.cars[i].direction != 1)
             {
                continue;
             }
             float otherVx = CarManager.cars[i].vx;
             float otherZ = CarManager.cars[i].zPos;

             if((otherSegment = MathUtil.segmentOf(CarManager.cars[i].xPos)) == sameSegment)
             {
                if(CarManager.cars[i].zPos < zPos)
                {
                   if(otherVx < vx)
                   {
                      if((vx - otherVx) * 2.0F > zPos - otherZ)
                      {
                          overtaking = true; // another car is too near to this one - overtaking
                          laneFree &= !((vx - otherVx) > (zPos - otherZ));
                          speedDiff = Math.max(speedDiff, vx - otherVx);
                      }
                   }
                }
             }
             else if(MathUtil.sign(otherSegment - sameSegment) == 1)
             {
                if(MathUtil.abs(otherZ - zPos) < 3.0F
                   || !((otherZ > zPos && (otherZ - otherVx * 2) > zPos + 2)
                   || (otherZ < zPos && (otherZ - otherVx * 2) < zPos - 2)))
                {
                   laneFree = false; // a car in the neighbouring lane blocks the lane change
                }
             }
          }
       }

       if (overtaking)
       {
          if (!laneFree)
          {
              // When blocked, the car gives up half the largest speed gap and a thirtieth of its
              // forward force instead of changing lane.
              vx -= speedDiff / 2.0F;
              forwardSpeed -= forwardSpeed / 30.0F;
          }
          else
          {
              // The current segment number becomes the turn request; update steers toward +x only
              // if it is 2.
              pendingTurn = sameSegment;
          }
       }
    }

    /**
     * Returns the linear drag coefficient for update's force sums. This is RALLY_DAMPING when a
     * slow car is clamped to a wall, and engineConst otherwise, which includes a fast car past the
     * edge that is already spinning.
     */
    private final strictfp float handleEdges() {
        // Example: halfWidth 0.5 gives a wall at |x| > 2.5.
        float edge = 3 - halfWidth;

        if (Math.abs(xPos) > edge) {
            // Hitting the wall above shiftSpeeds[2] starts a spin and reflects lateral motion. It
            // scores 20 when collidedWith is -1, or 40 when the partner car's collidedWith is -1.
            if (speed > shiftSpeeds[2]) {
                if (!spinning) {
                    startSpin();
                    RaceScene.startSmoke(carIndex, 0);
                    vz = -vz;
                    lateralSpeed = -lateralSpeed;

                    if (collidedWith == -1) {
                        GameState.score += 20;
                        GameState.playEffect((short) 50);
                    } else if (collidedWith > -1 && CarManager.cars[collidedWith].collidedWith == -1) {
                        GameState.score += 40;
                        GameState.playEffect((short) 52);
                    }
                }
            } else {
                // Below shiftSpeeds[2] the car is not reflected but pinned at the edge, and the
                // node position is re-synced because xPos changed outside translate.
                if (xPos > edge) {
                    xPos = edge;
                    node.setPosition(xPos, 0, zPos);
                    return RALLY_DAMPING;
                } else if (xPos < -edge) {
                    xPos = -edge;
                    node.setPosition(xPos, 0, zPos);
                    return RALLY_DAMPING;
                }
            }
        }
        return engineConst;
    }

    public final void startSpin() {
        spinning = true;
        RaceScene.setPartVisible(node, 4, false);
    }

    private final void updateSpin() {
        if (spinning) {
            // Each frame the node rolls -10 about an axis whose z part is random and takes the
            // sign of the car's side of the road. The car rises 0.1 per frame while spinAngle is
            // under 180, then sinks.
            node.rotate(-10, 1, 0, MathUtil.random(10) * (xPos > 0 ? 1 : -1));
            spinAngle += 10;
            yPos += (spinAngle < 180) ? 0.1F : -0.1F;
            node.translate(0, (spinAngle < 180) ? 0.1F : -0.1F, 0);

            // spinAngle passes 360 on the 37th spinning frame. The car then becomes finished, its
            // parts are swapped, and its transform is rebuilt from the current heading.
            if (spinAngle > 360) {
                spinning = false;
                finished = true;
                RaceScene.setPartVisible(node, 0, false);
                RaceScene.setPartVisible(node, 2, false);
                RaceScene.setPartVisible(node, 1, true);
                node.resetTransform(0, 0, 0, 0);
                node.setPosition(xPos, 0, zPos);

                if (MathUtil.isNearZero(speed)) return;
                float a = vz / speed;
                float b = (vx / speed) * direction;
                rotMatrix[0] = b;
                rotMatrix[2] = -a;
                rotMatrix[8] = a;
                rotMatrix[10] = b;
                rotation.setIdentity();
                rotation.set(rotMatrix);
                node.setTransform(rotation);
            }
        } else if (spinAngle > 0) {
            // This clears any leftover angle once spinning is off, so the next spin starts from
            // zero.
            spinAngle = 0;
        }
    }

	private final void recordPassed()
	{
		// Nothing is recorded when sparkLevel is 2 or more.
		if(GameCanvas.sparkLevel >= 2) return;
		if (zPos < -22)
		{
			int segNum = 4 + MathUtil.segmentOf(xPos);
			markers[segNum] = true;
		}
		else if (zPos > 1)
		{
			int segNum = MathUtil.segmentOf(xPos);
			markers[segNum] = true;
		}
	}

	private final void respawn()
	{
	   // Only cars outside z in [-50, 8] are recycled; the bounds are inclusive.
	   if(zPos <= 8.0F && zPos >= -50)
	   {
	      return;
	   }
	   RaceScene.stopSmokeFor(carIndex);
	   reset();
	   // Direction-1 cars get one gear more than the random pick, unless this would pass
	   // GameState.maxGear or the gear is 5. Speed and force start at that gear's shift speed and
	   // limit.
	   direction = MathUtil.random(2) > 0 ? 1 : -1;
	   gear = MathUtil.random(2);
	   if(direction == 1 && gear < GameState.maxGear && gear != 5)
	   {
	      gear++;
	   }
	   vx = shiftSpeeds[gear];
       vz = 0;

	   boolean free = true;
	   forwardSpeed = gearLimits[gear];
       lateralSpeed = 0.0F;
       yawAngle = 0.0F;
	   pendingTurn = -1;
	   // Direction -1 starts at z -50, inside the window. Direction 1 starts at -30.
	   startZ = 50 * direction;
	   if(direction == 1)
	   {
	      startZ = -30;
	   }
	   float startX = direction * laneOffsets[MathUtil.random(1) + GameCanvas.level * 2];
	   xPos = startX;
	   zPos = startZ;

	   int segment = MathUtil.segmentOf(startX);

	   for(int i = 0; i < CarManager.cars.length; i++)
	   {
	      if(i == carIndex)
	      {
	         continue;
	      }
	      // Another car in the same segment within 2 in z makes the spawn point unusable.
	      if((MathUtil.segmentOf(CarManager.cars[i].xPos) == segment) && (Math.abs(CarManager.cars[i].zPos - zPos) < 2.0F))
	      {
	         free = false;
	      }
	   }

	   if(!free)
	   {
	      // ±100 is outside the window, so the next respawn check retries. Direction, gear and
	      // velocities have already been replaced at this point.
	      zPos  = 100 * direction; // wait for respawn in next turn
	      return;
	   }

	   spinning = false;
	   spinAngle = 0;
	   yPos = 0.0F;
	   node.setPosition(startX, yPos, zPos);
       node.resetTransform(0, 0, 0, 0);
	   finished = false;
	   collidedWith = -2;
	}

}
