/*
 * Builds and drives the 3D race scene, holding all of it in static fields. loadTrack and loadStage
 * load a track's road, scenery and textures; startRace clears the world and builds the player cars
 * and camera; render draws the shared World through one Graphics3D each frame. Cars are
 * ModelGroups made of a body model and a hidden second part, and the active car is kept in
 * currentGroup. updateEffects runs two effect systems: ten spark models fired for a fixed time by
 * startSparks or startSparksAt, and three smoke slots of ten puffs each that follow the player or
 * an opponent car. resetSmoke must run before startSmoke, because it creates the puff models.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Graphics;

public final class RaceScene
{
    /**
     * Viewpoint object, rebuilt by resetScene and startRace and registered as the world's camera.
     */
    public static Kart camera;
    public static World world;
    public static Graphics3D renderer;
    /**
     * Track pieces shifted +3 on x. Slots 2 to 6 hold pieces 11 to 15, and slots 0 and 1 hold
     * pieces 21 and 22.
     */
    public static CarModel[] trackModels;
    /**
     * Same pieces as trackModels, flipped on x by a -1 scale and shifted to -3 so they fill the
     * opposite side.
     */
    public static CarModel[] mirroredTrackModels;
    /**
     * Slot 0 comes from /t*_2 and slots 1 to 3 from /t*_1.
     */
    public static CarModel[] roadModels;
    public static CarModel[] backdropModels;
    public static CarModel specialModel;
    /**
     * Three groups laid 18 units apart along z by resetScene.
     */
    public static ModelGroup[] roadSegments;
    public static CarModel[] markerModels;
    public static int[] pieceIds;
    /**
     * Three smoke slots of ten puffs each: slots 0 and 2 are trails and slot 1 is a cloud, as set
     * up in startSmoke.
     */
    public static CarModel[][] smokeModels;
    /**
     * Per-puff offsets. updateEffects adds smokeVelY along z and smokeVelZ along y.
     */
    public static float[][] smokeVelX;
    public static float[][] smokeVelY;
    public static float[][] smokeVelZ;
    /**
     * Puff ages. resetSmoke replaces the whole table, startSmoke replaces one slot's row, and a
     * row stays null until one of them runs.
     */
    public static int[][] smokeLife;
    /**
     * Source per slot: -1 is the player, 0 or more is an index into CarManager.cars, and -2 marks
     * an idle slot.
     */
    public static int[] smokeSource;
    /**
     * Time the slot started, in GameState.time units; together with smokeCount it paces trail
     * emission.
     */
    public static long[] smokeStartTime;
    public static int[] smokeCount;
    public static float[] smokeTimer;
    public static CarModel[] sparkModels;
    /**
     * GameState.time after which the sparks are hidden; -1 before any burst.
     */
    private static long sparkEndTime;
    public static boolean sparksActive;
    public static float[] sparkVelX;
    public static float[] sparkVelY;
    public static float[] sparkVelZ;
    public static float[] sparkAngle;
    /**
     * Car group the player currently drives; GameState.applyVehicle and resetScene act on it.
     */
    public static ModelGroup currentGroup;
    /**
     * Five player car variants built by setupPlayerCars; only currentGroup is shown.
     */
    public static ModelGroup[] playerCars;
    public static Matrix transform;
    
    static {
        RaceScene.world = new World();
        RaceScene.renderer = new Graphics3D();
        RaceScene.trackModels = new CarModel[7];
        RaceScene.mirroredTrackModels = new CarModel[7];
        RaceScene.roadModels = new CarModel[4];
        RaceScene.backdropModels = new CarModel[2];
        RaceScene.roadSegments = new ModelGroup[3];
        RaceScene.markerModels = new CarModel[8];
        RaceScene.pieceIds = new int[] { 1, 5, 10, 13, 8, 9, 6, 7 };
        RaceScene.smokeModels = new CarModel[3][10];
        RaceScene.smokeVelX = new float[3][10];
        RaceScene.smokeVelY = new float[3][10];
        RaceScene.smokeVelZ = new float[3][10];
        RaceScene.smokeLife = new int[3][];
        RaceScene.smokeSource = new int[3];
        RaceScene.smokeStartTime = new long[3];
        RaceScene.smokeCount = new int[3];
        RaceScene.smokeTimer = new float[3];
        RaceScene.sparkModels = new CarModel[10];
        RaceScene.sparkEndTime = -1L;
        RaceScene.sparksActive = false;
        RaceScene.sparkVelX = new float[10];
        RaceScene.sparkVelY = new float[10];
        RaceScene.sparkVelZ = new float[10];
        RaceScene.sparkAngle = new float[10];
        RaceScene.playerCars = new ModelGroup[5];
        RaceScene.transform = new Matrix();
    }
    
    /**
     * Reloads all models of one 0-based track from resources named /t{track+1}_*.mbac; for
     * example, track 0 reads /t1_2.mbac for the first road model. Every model array is reallocated
     * first, so models from an earlier track are dropped. Because of the outer try, a failure
     * part-way leaves the later slots null and only prints the trace.
     */
    public static final void loadTrack(final int track) {
        RaceScene.trackModels = new CarModel[7];
        RaceScene.mirroredTrackModels = new CarModel[7];
        RaceScene.roadModels = new CarModel[4];
        RaceScene.backdropModels = new CarModel[2];
        RaceScene.roadSegments = new ModelGroup[3];
        RaceScene.roadSegments[0] = new ModelGroup();
        RaceScene.roadSegments[1] = new ModelGroup();
        RaceScene.roadSegments[2] = new ModelGroup();
        try {
            RaceScene.roadModels[0] = new CarModel("/t" + (track + 1) + "_2.mbac");
            RaceScene.roadModels[0].setTextureIndex(1);
            RaceScene.roadModels[1] = new CarModel("/t" + (track + 1) + "_1.mbac");
            RaceScene.roadModels[1].setTextureIndex(1);
            RaceScene.roadModels[2] = new CarModel("/t" + (track + 1) + "_1.mbac");
            RaceScene.roadModels[2].setTextureIndex(1);
            RaceScene.roadModels[3] = new CarModel("/t" + (track + 1) + "_1.mbac");
            RaceScene.roadModels[3].setTextureIndex(1);
            // Pieces 11 to 15 go to slots piece - 9, that is 2 to 6, leaving slots 0 and 1 for
            // pieces 21 and 22 below.
            for (int piece = 11; piece < 16; ++piece) {
                System.out.println(" i " + piece + " set " + track);
                RaceScene.trackModels[piece - 9] = new CarModel("/t" + (track + 1) + "_" + piece + ".mbac");
                RaceScene.trackModels[piece - 9].translate(3.0f, 0.0f, 0.0f);
                // If swapping textures throws, the model falls back to texture index 1 instead of
                // aborting the load.
                try {
                    RaceScene.trackModels[piece - 9].swapTextures();
                }
                catch (Exception ex) {
                    RaceScene.trackModels[piece - 9].setTextureIndex(1);
                }
                RaceScene.mirroredTrackModels[piece - 9] = new CarModel("/t" + (track + 1) + "_" + piece + ".mbac");
                RaceScene.mirroredTrackModels[piece - 9].setScale(-1.0f, 1.0f, 1.0f);
                RaceScene.mirroredTrackModels[piece - 9].translate(-3.0f, 0.0f, 0.0f);
                try {
                    RaceScene.mirroredTrackModels[piece - 9].swapTextures();
                }
                catch (Exception ex) {
                    RaceScene.mirroredTrackModels[piece - 9].setTextureIndex(1);
                }
            }
            // Pieces 21 and 22 have their own try, so a track without them leaves slots 0 and 1
            // empty and still loads its backdrop.
            try {
                for (int piece = 21; piece < 23; ++piece) {
                    RaceScene.trackModels[piece - 21] = new CarModel("/t" + (track + 1) + "_" + piece + ".mbac");
                    RaceScene.trackModels[piece - 21].translate(3.0f, 0.0f, 0.0f);
                    try {
                        RaceScene.trackModels[piece - 21].swapTextures();
                    }
                    catch (Exception ex) {
                        RaceScene.trackModels[piece - 21].setTextureIndex(1);
                    }
                    RaceScene.mirroredTrackModels[piece - 21] = new CarModel("/t" + (track + 1) + "_" + piece + ".mbac");
                    RaceScene.mirroredTrackModels[piece - 21].setScale(-1.0f, 1.0f, 1.0f);
                    RaceScene.mirroredTrackModels[piece - 21].translate(-3.0f, 0.0f, 0.0f);
                    try {
                        RaceScene.mirroredTrackModels[piece - 21].swapTextures();
                    }
                    catch (Exception ex) {
                        RaceScene.mirroredTrackModels[piece - 21].setTextureIndex(1);
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            RaceScene.backdropModels[0] = new CarModel("/t" + (track + 1) + "_5.mbac");
            RaceScene.backdropModels[0].setTextureIndex(1);
            // Only level 2 loads the extra /t*_7 model; on other levels specialModel keeps
            // whatever it held before.
            if (GameCanvas.level == 2) {
                RaceScene.specialModel = new CarModel("/t" + (track + 1) + "_7.mbac");
                RaceScene.specialModel.setTextureIndex(1);
            }
            RaceScene.backdropModels[1] = new CarModel("/t" + (track + 1) + "_6.mbac");
            RaceScene.backdropModels[1].setTextureIndex(1);
            // Markers load only at detail levels below 2: four /p1 models sit at z = 1 and four
            // /p2 models at z = -10.
            if (GameCanvas.detailLevel < 2) {
                for (int i = 0; i < RaceScene.markerModels.length / 2; ++i) {
                    RaceScene.markerModels[i] = new CarModel("/p1.mbac");
                    RaceScene.markerModels[i].setTextureIndex(0);
                    // The lane index alternates so the four markers mirror each other. i = 0 uses
                    // offset level*2+1 negated, i = 1 uses offset level*2 negated, i = 2 uses
                    // offset level*2, and i = 3 uses offset level*2+1, the last two positive.
                    RaceScene.markerModels[i].setPosition(Car.laneOffsets[GameCanvas.level * 2 + ((i < 2) ? ((i + 1) % 2) : (i % 2))] * ((i < 2) ? -1 : 1), 0.3f, 1.0f);
                }
                for (int i = 0; i < RaceScene.markerModels.length / 2; ++i) {
                    RaceScene.markerModels[i + 4] = new CarModel("/p2.mbac");
                    RaceScene.markerModels[i + 4].setTextureIndex(0);
                    RaceScene.markerModels[i + 4].setPosition(Car.laneOffsets[GameCanvas.level * 2 + ((i < 2) ? ((i + 1) % 2) : (i % 2))] * ((i < 2) ? -1 : 1), 0.3f, -10.0f);
                }
                for (int i = 0; i < RaceScene.markerModels.length; ++i) {
                    RaceScene.markerModels[i].setVisible(false);
                    RaceScene.world.remove(RaceScene.markerModels[i]);
                    RaceScene.world.add(RaceScene.markerModels[i]);
                }
            }
            RaceScene.world.remove(RaceScene.roadSegments[0]);
            RaceScene.world.remove(RaceScene.roadSegments[1]);
            RaceScene.world.remove(RaceScene.roadSegments[2]);
            RaceScene.world.add(RaceScene.roadSegments[0]);
            RaceScene.world.add(RaceScene.roadSegments[1]);
            RaceScene.world.add(RaceScene.roadSegments[2]);
            Resources.load();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Builds five cars, /v1_1.mbac to /v1_5.mbac, each hidden and shifted to the lane at
     * laneOffsets[level*2+1]. currentGroup is pointed at each car in turn because
     * GameState.applyVehicle is called while it points at the car just built. Afterwards car 0 is
     * made current and shown, and selectedIndex is reset to -1.
     */
    private static void setupPlayerCars() {
        for (int i = 0; i < RaceScene.playerCars.length; ++i) {
            RaceScene.playerCars[i] = createCar(1, i);
            RaceScene.playerCars[i].translate(Car.laneOffsets[GameCanvas.level * 2 + 1], 0.0f, 0.0f);
            RaceScene.world.remove(RaceScene.playerCars[i]);
            RaceScene.world.add(RaceScene.playerCars[i]);
            if (i == 0) {
                // Only the first car is tied to the shared transform matrix.
                RaceScene.playerCars[i].setTransform(RaceScene.transform);
            }
            RaceScene.playerCars[i].setVisible(false);
            currentGroup = RaceScene.playerCars[i];
            GameState.applyVehicle();
        }
        currentGroup = RaceScene.playerCars[0];
        currentGroup.setVisible(true);
        GameCanvas.selectedIndex = -1;
    }
    
    /**
     * Per-frame hook that only advances the cars through CarManager.update.
     */
    public static final void tick() {
        CarManager.update();
    }
    
    /**
     * Rebuilds the camera 3.7 up and 3 back, tilted 45 degrees about x, then lays out the road
     * segments and puts currentGroup in the world. It relies on createCar having filled
     * sparkModels and on currentGroup being set. If a step throws, the trace is printed and the
     * remaining steps are skipped.
     */
    public static final void resetScene() {
        try {
            RaceScene.camera = new Kart();
            RaceScene.world.add(RaceScene.camera);
            RaceScene.camera.rotate(-45.0f, 1.0f, 0.0f, 0.0f);
            RaceScene.camera.translate(0.0f, 3.7f, 3.0f);
            RaceScene.world.setCamera(RaceScene.camera);
            // Segments sit 18 units apart: z = 3, -15 and -33.
            RaceScene.roadSegments[0].setPosition(0.0f, 0.0f, 3.0f);
            RaceScene.roadSegments[1].setPosition(0.0f, 0.0f, -15.0f);
            RaceScene.roadSegments[2].setPosition(0.0f, 0.0f, -33.0f);
            RaceScene.world.add(RaceScene.currentGroup);
            for (int i = 0; i < 10; ++i) {
                RaceScene.currentGroup.remove(RaceScene.sparkModels[i]);
                RaceScene.currentGroup.add(RaceScene.sparkModels[i]);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Removes child 0 until the world is empty, so it works for any number of children, then
     * requests garbage collection for the dropped models.
     */
    public static final void clearWorld() {
        while (RaceScene.world.childCount > 0) {
            RaceScene.world.remove(RaceScene.world.getChild(0));
        }
        System.gc();
    }
    
    /**
     * A non-zero backgroundMode clears the whole screen to black first; with mode 0, the scene is
     * drawn over whatever is already there. The renderer is released in finally, so a failed
     * render still unbinds the Graphics.
     */
    public static final void render(final Graphics graphics) {
        try {
            if (GameCanvas.backgroundMode != 0) {
                graphics.setColor(0);
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }
            RaceScene.renderer.bind(graphics);
            RaceScene.world.render(RaceScene.renderer);
            RaceScene.renderer.flush();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            RaceScene.renderer.release(graphics);
        }
    }
    
    /**
     * Loads the textures of a 0-based track, passing the track 1-based as the resource names use.
     */
    public static final void loadStage(final int track) {
        CarModel.loadTextures(track + 1);
    }
    
    /**
     * Returns a group whose model 0 is the body /v{type}_{variant+1}.mbac and whose model 1 is
     * /v0.mbac, hidden; setPartVisible toggles these two. For example, type 1 with variant 0 loads
     * /v1_1.mbac. The first call also creates the ten shared spark models, detected by checking
     * slot 0.
     */
    public static final ModelGroup createCar(final int type, final int variant) {
        final ModelGroup modelGroup = new ModelGroup();
        if (RaceScene.sparkModels[0] == null) {
            RaceScene.sparkModels = new CarModel[10];
            for (int i = 0; i < 10; ++i) {
                if (RaceScene.sparkModels[i] == null) {
                    RaceScene.sparkModels[i] = new CarModel("/s0.mbac");
                    RaceScene.sparkModels[i].setTextureIndex(0);
                    RaceScene.sparkModels[i].setVisible(false);
                }
            }
        }
        CarModel carModel = new CarModel("/v" + type + "_" + (variant + 1) + ".mbac");
        carModel.setTextureIndex(2);
        modelGroup.add(carModel);
        carModel = new CarModel("/v0.mbac");
        carModel.setTextureIndex(2);
        carModel.setVisible(false);
        modelGroup.add(carModel);
        return modelGroup;
    }
    
    /**
     * Creates all thirty puff models anew, sets their ages to 30, and marks all three slots idle
     * with source -2, which updateEffects skips.
     */
    public static final void resetSmoke() {
        RaceScene.smokeLife = new int[3][10];
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 10; ++j) {
                RaceScene.smokeModels[i][j] = new CarModel("/s1.mbac");
                RaceScene.smokeModels[i][j].setTextureIndex(0);
                RaceScene.smokeLife[i][j] = 30;
            }
        }
        for (int k = 0; k < 3; ++k) {
            RaceScene.smokeSource[k] = -2;
        }
        System.gc();
    }
    
    /**
     * Fires the ten sparks along a line at x and y 0.3, with z = random(50) * zRange / 50; a draw
     * of 25 with zRange -10 gives z = -5. Scale is 0.25 + random(50) / 100, so a draw of 30 gives
     * 0.55. Each spark turns random(30) - 15 degrees about y, and each velocity is (random(10) -
     * 5) / 0.05, so a draw of 7 gives 40. The burst lasts 1000 units of GameState.time.
     */
    public static final void startSparks(final float x, final float zRange) {
        for (int i = 0; i < 10; ++i) {
            RaceScene.sparkModels[i].setPosition(x, 0.3f, MathUtil.random(50) * zRange / 50.0f);
            RaceScene.sparkModels[i].setVisible(true);
            final float scale = 0.25f + MathUtil.random(50) / 100.0f;
            RaceScene.sparkModels[i].setScale(scale, scale, scale);
            RaceScene.sparkAngle[i] = MathUtil.random(30) - 15;
            RaceScene.sparkVelX[i] = (MathUtil.random(10) - 5) / 0.05f;
            RaceScene.sparkVelY[i] = (MathUtil.random(10) - 5) / 0.05f;
            RaceScene.sparkVelZ[i] = (MathUtil.random(10) - 5) / 0.05f;
            RaceScene.sparkModels[i].rotate(RaceScene.sparkAngle[i], 0.0f, 1.0f, 0.0f);
        }
        RaceScene.sparkEndTime = GameState.time + 1000L;
        RaceScene.sparksActive = true;
    }
    
    /**
     * Same set-up as startSparks, but every spark starts at the single point (x, 0.3, z) and the
     * burst lasts only 100 time units.
     */
    public static final void startSparksAt(final float x, final float z, final float sin, final float cos) {
        for (int i = 0; i < 10; ++i) {
            RaceScene.sparkModels[i].setPosition(x, 0.3f, z);
            RaceScene.sparkModels[i].setVisible(true);
            final float scale = 0.25f + MathUtil.random(50) / 100.0f;
            RaceScene.sparkModels[i].setScale(scale, scale, scale);
            RaceScene.sparkAngle[i] = MathUtil.random(30) - 15;
            RaceScene.sparkVelX[i] = (MathUtil.random(10) - 5) / 0.05f;
            RaceScene.sparkVelY[i] = (MathUtil.random(10) - 5) / 0.05f;
            RaceScene.sparkVelZ[i] = (MathUtil.random(10) - 5) / 0.05f;
            RaceScene.sparkModels[i].rotate(RaceScene.sparkAngle[i], 0.0f, 1.0f, 0.0f);
            // A rotation about the y axis built from the given sin and cos; with sin 0 and cos 1
            // it is the identity.
            final Matrix transform = new Matrix();
            transform.set(new float[] { cos, 0.0f, -sin, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, sin, 0.0f, cos, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f });
            RaceScene.sparkModels[i].setTransform(transform);
        }
        RaceScene.sparkEndTime = GameState.time + 100L;
        RaceScene.sparksActive = true;
    }
    
    /**
     * Starts smoke in slot k for a source: -1 for the player, otherwise a car index. A request for
     * slot 0 while slot 0 is busy goes to slot 2, the second trail slot. The slot's age row is
     * replaced, so its puffs start over.
     */
    public static final void startSmoke(final int source, int k) {
        if (k == 0 && RaceScene.smokeSource[0] != -2) {
            k = 2;
        }
        RaceScene.smokeLife[k] = new int[10];
        RaceScene.smokeSource[k] = source;
        RaceScene.smokeStartTime[k] = GameState.time;
        RaceScene.smokeCount[k] = 0;
        RaceScene.smokeTimer[k] = 0.0f;
        for (int i = 0; i < 10; ++i) {
            // Trail puffs get an offset of length 0.05 at 60 + random(60) degrees, plus a height
            // of random(5) * 0.05; at 90 degrees that gives about 0 on x and 0.05 on z. Ages start
            // at 0.
            if (k == 0 || k == 2) {
                final float angle = 60 + MathUtil.random(60);
                RaceScene.smokeVelX[k][i] = 0.05f * (float)Math.cos(Math.toRadians(angle));
                RaceScene.smokeVelY[k][i] = 0.05f * (float)Math.sin(Math.toRadians(angle));
                RaceScene.smokeVelZ[k][i] = MathUtil.random(5) * 0.05f;
                RaceScene.smokeLife[k][i] = 0;
            }
            else {
                // Cloud puffs drift per age step by (random(100) - 50) * 0.001 on x and z and
                // random(100) * 0.003 upward. Each starts at a random age, so the puffs are out of
                // step.
                RaceScene.smokeVelX[k][i] = (MathUtil.random(100) - 50) * 0.001f;
                RaceScene.smokeVelY[k][i] = (MathUtil.random(100) - 50) * 0.001f;
                RaceScene.smokeVelZ[k][i] = MathUtil.random(100) * 0.003f;
                RaceScene.smokeLife[k][i] = MathUtil.random(30);
            }
            // Puffs start hidden; updateEffects shows them.
            RaceScene.smokeModels[k][i].setVisible(false);
            RaceScene.world.remove(RaceScene.smokeModels[k][i]);
            RaceScene.world.add(RaceScene.smokeModels[k][i]);
        }
    }
    
    /**
     * Advances sparks and smoke one step, using GameCanvas.speed to scroll them along z with the
     * track.
     */
    public static final void updateEffects() {
        if (RaceScene.sparksActive) {
            // Once the end time has passed, the sparks are hidden and taken out of the world.
            // Until then they only slide along z at half the track speed.
            if (RaceScene.sparkEndTime < GameState.time) {
                RaceScene.sparksActive = false;
                for (int i = 0; i < 10; ++i) {
                    RaceScene.sparkModels[i].setVisible(false);
                    RaceScene.world.remove(RaceScene.sparkModels[i]);
                }
            }
            else {
                for (int i = 0; i < 10; ++i) {
                    RaceScene.sparkModels[i].translate(0.0f, 0.0f, GameCanvas.speed / 2.0f);
                }
            }
        }
        for (int o = 0; o < 3; ++o) {
            // Only slots whose source is -1 or above are active; -2 marks an idle slot.
            if (RaceScene.smokeSource[o] >= -1) {
                float x;
                float z;
                float y;
                // source -1 is the player, any other index is an opponent car
                if (RaceScene.smokeSource[o] == -1) {
                    x = GameState.playerX;
                    z = GameState.playerZ;
                    y = GameState.playerY;
                }
                else {
                    x = CarManager.cars[RaceScene.smokeSource[o]].xPos;
                    z = CarManager.cars[RaceScene.smokeSource[o]].zPos;
                    y = CarManager.cars[RaceScene.smokeSource[o]].yPos;
                }
                if (o == 0 || o == 2) {
                    // Trails emit at most one puff per 10 time units. A new puff is due once the
                    // elapsed time exceeds smokeCount * 10; with 3 puffs already emitted, the
                    // fourth waits until more than 30 units have passed. Between emissions the
                    // puffs only scroll with the track.
                    if (GameState.time - RaceScene.smokeStartTime[o] <= RaceScene.smokeCount[o] * 10) {
                        for (int i = 0; i < 10; ++i) {
                            RaceScene.smokeModels[o][i].translate(0.0f, 0.0f, GameCanvas.speed);
                        }
                    }
                    else {
                        // The ten puffs form a ring: puff number smokeCount % 10 reuses the oldest
                        // model, so puff 12 takes model 2.
                        final int newest = RaceScene.smokeCount[o] % 10;
                        RaceScene.smokeLife[o][newest] = newest;
                        RaceScene.smokeModels[o][newest].setVisible(true);
                        final float scale = 0.3f + MathUtil.random(75) / 100.0f;
                        RaceScene.smokeModels[o][newest].setScale(scale, scale, scale);
                        // The new puff spawns at the source, raised by 0.1 plus its height offset.
                        RaceScene.smokeModels[o][newest].setPosition(x + RaceScene.smokeVelX[o][newest], y + 0.1f + RaceScene.smokeVelZ[o][newest], z + RaceScene.smokeVelY[o][newest]);
                        for (int i = 0; i < 10; ++i) {
                            if (i != newest) {
                                RaceScene.smokeModels[o][i].translate(0.0f, 0.0f, GameCanvas.speed);
                                ++RaceScene.smokeLife[o][i];
                            }
                        }
                        ++RaceScene.smokeCount[o];
                    }
                }
                else {
                    // The cloud slot re-places every puff each step at the source plus its drift
                    // times its age, so puffs spread outward and grow. Scale is 0.7 + age * 0.05,
                    // so age 20 gives 1.7. Ages rise by random(3) and wrap to 0 past 30, which
                    // restarts the puff at the source.
                    for (int i = 0; i < 10; ++i) {
                        RaceScene.smokeModels[o][i].setVisible(true);
                        RaceScene.smokeModels[o][i].setPosition(x + RaceScene.smokeVelX[o][i] * RaceScene.smokeLife[o][i], y + RaceScene.smokeVelZ[o][i] * RaceScene.smokeLife[o][i], z + RaceScene.smokeVelY[o][i] * RaceScene.smokeLife[o][i]);
                        final float scale = 0.7f + RaceScene.smokeLife[o][i] * 0.05f;
                        RaceScene.smokeModels[o][i].setScale(scale, scale, scale);
                        RaceScene.smokeLife[o][i] += MathUtil.random(3);
                        if (RaceScene.smokeLife[o][i] > 30) {
                            RaceScene.smokeLife[o][i] = 0;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Builds the race scene in five progress steps, and loadSteps matches the five updateProgress
     * calls. loaded turns true only after the camera is set.
     */
    public static final void startRace() {
        GameCanvas.loaded = false;
        GameCanvas.loadProgress = 0;
        GameCanvas.loadSteps = 5;
        clearWorld();
        GameCanvas.updateProgress();
        // Loads the textures of track index 0.
        loadStage(0);
        GameCanvas.updateProgress();
        setupPlayerCars();
        GameCanvas.updateProgress();
        // Cars sit 0.5 above the origin; the camera sits 1 up and 2.5 back, tilted 20 degrees.
        for (int i = 0; i < RaceScene.playerCars.length; ++i) {
            RaceScene.playerCars[i].setPosition(0.0f, 0.5f, 0.0f);
        }
        GameCanvas.updateProgress();
        RaceScene.camera = new Kart();
        RaceScene.camera.setPosition(0.0f, 1.0f, 2.5f);
        RaceScene.camera.rotate(20.0f, -1.0f, 0.0f, 0.0f);
        RaceScene.world.add(RaceScene.camera);
        RaceScene.world.setCamera(RaceScene.camera);
        GameCanvas.updateProgress();
        GameCanvas.loaded = true;
    }
    
    /**
     * Removes every puff of each slot fed by the given source and marks that slot idle with -2, so
     * updateEffects stops moving it. A source that feeds two slots, such as the player in slots 0
     * and 2, has both cleared.
     */
    public static final void stopSmokeFor(final int source) {
        for (int i = 0; i < 3; ++i) {
            if (RaceScene.smokeSource[i] == source) {
                for (int j = 0; j < 10; ++j) {
                    RaceScene.world.remove(RaceScene.smokeModels[i][j]);
                    RaceScene.smokeSource[i] = -2;
                }
            }
        }
    }
    
    /**
     * Only parts 0 and 1, the body and the hidden second model from createCar, can be toggled;
     * other indices are ignored.
     */
    public static void setPartVisible(final ModelGroup modelGroup, final int part, final boolean visible) {
        if (part < 2) {
            modelGroup.getModel(part).visible = visible;
        }
    }
}
