package unnamed;

import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Graphics;

public final class RaceScene
{
    public static Kart camera;
    public static World world;
    public static Graphics3D renderer;
    public static CarModel[] trackModels;
    public static CarModel[] mirroredTrackModels;
    public static CarModel[] roadModels;
    public static CarModel[] backdropModels;
    public static CarModel specialModel;
    public static ModelGroup[] roadSegments;
    public static CarModel[] markerModels;
    public static int[] pieceIds;
    public static CarModel[][] smokeModels;
    public static float[][] smokeVelX;
    public static float[][] smokeVelY;
    public static float[][] smokeVelZ;
    public static int[][] smokeLife;
    public static int[] smokeSource;
    public static long[] smokeStartTime;
    public static int[] smokeCount;
    public static float[] smokeTimer;
    public static CarModel[] sparkModels;
    private static long sparkEndTime;
    public static boolean sparksActive;
    public static float[] sparkVelX;
    public static float[] sparkVelY;
    public static float[] sparkVelZ;
    public static float[] sparkAngle;
    public static ModelGroup currentGroup;
    public static ModelGroup[] playerCars;
    public static Matrix transform;
    
    static {
        final int[] array = new int[3];
        array[0] = 24704;
        array[1] = 4194474;
        array[2] = 8403712;
        final int[] array2 = new int[3];
        array2[0] = 12294512;
        array2[1] = 16776925;
        array2[2] = 14740991;
        RaceScene.world = new World();
        RaceScene.renderer = new Graphics3D();
        RaceScene.trackModels = new CarModel[7];
        RaceScene.mirroredTrackModels = new CarModel[7];
        RaceScene.roadModels = new CarModel[4];
        RaceScene.backdropModels = new CarModel[2];
        RaceScene.roadSegments = new ModelGroup[3];
        RaceScene.markerModels = new CarModel[8];
        final int[] pieceIds = new int[8];
        pieceIds[0] = 1;
        pieceIds[1] = 5;
        pieceIds[2] = 10;
        pieceIds[3] = 13;
        pieceIds[4] = 8;
        pieceIds[5] = 9;
        pieceIds[6] = 6;
        pieceIds[7] = 7;
        RaceScene.pieceIds = pieceIds;
        new ModelGroup();
        RaceScene.smokeModels = new CarModel[3][10];
        RaceScene.smokeVelX = new float[3][10];
        RaceScene.smokeVelY = new float[3][10];
        RaceScene.smokeVelZ = new float[3][10];
        final int[] array3 = new int[2];
        array3[0] = 10;
        array3[1] = 10;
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
    
    public static final void loadTrack(final int n) {
        RaceScene.trackModels = new CarModel[7];
        RaceScene.mirroredTrackModels = new CarModel[7];
        RaceScene.roadModels = new CarModel[4];
        RaceScene.backdropModels = new CarModel[2];
        RaceScene.roadSegments = new ModelGroup[3];
        RaceScene.roadSegments[0] = new ModelGroup();
        RaceScene.roadSegments[1] = new ModelGroup();
        RaceScene.roadSegments[2] = new ModelGroup();
        try {
            RaceScene.roadModels[0] = new CarModel("/t" + (n + 1) + "_2.mbac");
            RaceScene.roadModels[0].setTextureIndex(1);
            RaceScene.roadModels[1] = new CarModel("/t" + (n + 1) + "_1.mbac");
            RaceScene.roadModels[1].setTextureIndex(1);
            RaceScene.roadModels[2] = new CarModel("/t" + (n + 1) + "_1.mbac");
            RaceScene.roadModels[2].setTextureIndex(1);
            RaceScene.roadModels[3] = new CarModel("/t" + (n + 1) + "_1.mbac");
            RaceScene.roadModels[3].setTextureIndex(1);
            for (int n2 = 11; n2 < 16; ++n2) {
                System.out.println(" i " + n2 + " set " + n);
                RaceScene.trackModels[n2 - 9] = new CarModel("/t" + (n + 1) + "_" + n2 + ".mbac");
                RaceScene.trackModels[n2 - 9].translate(3.0f, 0.0f, 0.0f);
                try {
                    RaceScene.trackModels[n2 - 9].swapTextures();
                }
                catch (Exception ex) {
                    RaceScene.trackModels[n2 - 9].setTextureIndex(1);
                }
                RaceScene.mirroredTrackModels[n2 - 9] = new CarModel("/t" + (n + 1) + "_" + n2 + ".mbac");
                RaceScene.mirroredTrackModels[n2 - 9].setScale(-1.0f, 1.0f, 1.0f);
                RaceScene.mirroredTrackModels[n2 - 9].translate(-3.0f, 0.0f, 0.0f);
                try {
                    RaceScene.mirroredTrackModels[n2 - 9].swapTextures();
                }
                catch (Exception ex2) {
                    RaceScene.mirroredTrackModels[n2 - 9].setTextureIndex(1);
                }
            }
            try {
                for (int n3 = 21; n3 < 23; ++n3) {
                    RaceScene.trackModels[n3 - 21] = new CarModel("/t" + (n + 1) + "_" + n3 + ".mbac");
                    RaceScene.trackModels[n3 - 21].translate(3.0f, 0.0f, 0.0f);
                    try {
                        RaceScene.trackModels[n3 - 21].swapTextures();
                    }
                    catch (Exception ex3) {
                        RaceScene.trackModels[n3 - 21].setTextureIndex(1);
                    }
                    RaceScene.mirroredTrackModels[n3 - 21] = new CarModel("/t" + (n + 1) + "_" + n3 + ".mbac");
                    RaceScene.mirroredTrackModels[n3 - 21].setScale(-1.0f, 1.0f, 1.0f);
                    RaceScene.mirroredTrackModels[n3 - 21].translate(-3.0f, 0.0f, 0.0f);
                    try {
                        RaceScene.mirroredTrackModels[n3 - 21].swapTextures();
                    }
                    catch (Exception ex4) {
                        RaceScene.mirroredTrackModels[n3 - 21].setTextureIndex(1);
                    }
                }
            }
            catch (Exception ex5) {
                final Exception ex6;
                final Exception obj = ex6 = ex5;
                obj.printStackTrace();
            }
            RaceScene.backdropModels[0] = new CarModel("/t" + (n + 1) + "_5.mbac");
            RaceScene.backdropModels[0].setTextureIndex(1);
            if (GameCanvas.level == 2) {
                RaceScene.specialModel = new CarModel("/t" + (n + 1) + "_7.mbac");
                RaceScene.specialModel.setTextureIndex(1);
            }
            RaceScene.backdropModels[1] = new CarModel("/t" + (n + 1) + "_6.mbac");
            RaceScene.backdropModels[1].setTextureIndex(1);
            if (GameCanvas.detailLevel < 2) {
                for (int n4 = 0; n4 < RaceScene.markerModels.length / 2; ++n4) {
                    RaceScene.markerModels[n4] = new CarModel("/p1.mbac");
                    RaceScene.markerModels[n4].setTextureIndex(0);
                    RaceScene.markerModels[n4].setPosition(Car.laneOffsets[GameCanvas.level * 2 + ((n4 < 2) ? ((n4 + 1) % 2) : (n4 % 2))] * ((n4 < 2) ? -1 : 1), 0.3f, 1.0f);
                }
                for (int n5 = 0; n5 < RaceScene.markerModels.length / 2; ++n5) {
                    RaceScene.markerModels[n5 + 4] = new CarModel("/p2.mbac");
                    RaceScene.markerModels[n5 + 4].setTextureIndex(0);
                    RaceScene.markerModels[n5 + 4].setPosition(Car.laneOffsets[GameCanvas.level * 2 + ((n5 < 2) ? ((n5 + 1) % 2) : (n5 % 2))] * ((n5 < 2) ? -1 : 1), 0.3f, (float)-10);
                }
                for (int n6 = 0; n6 < RaceScene.markerModels.length; ++n6) {
                    RaceScene.markerModels[n6].setVisible(false);
                    RaceScene.world.remove(RaceScene.markerModels[n6]);
                    RaceScene.world.add(RaceScene.markerModels[n6]);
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
        catch (Exception ex7) {
            ex7.printStackTrace();
        }
    }
    
    private static void setupPlayerCars() {
        for (int i = 0; i < RaceScene.playerCars.length; ++i) {
            RaceScene.playerCars[i] = createCar(1, i);
            RaceScene.playerCars[i].translate(Car.laneOffsets[GameCanvas.level * 2 + 1], 0.0f, 0.0f);
            RaceScene.world.remove(RaceScene.playerCars[i]);
            RaceScene.world.add(RaceScene.playerCars[i]);
            if (i == 0) {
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
    
    public static final void tick() {
        CarManager.update();
    }
    
    public static final void resetScene() {
        try {
            RaceScene.camera = new Kart();
            RaceScene.world.add((SceneNode)RaceScene.camera);
            RaceScene.camera.rotate(-45.0f, 1.0f, 0.0f, 0.0f);
            RaceScene.camera.translate(0.0f, 3.7f, 3.0f);
            RaceScene.world.setCamera(RaceScene.camera);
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
    
    public static final void clearWorld() {
        while (RaceScene.world.childCount > 0) {
            RaceScene.world.remove(RaceScene.world.getChild(0));
        }
        System.gc();
    }
    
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
    
    public static final void loadStage(final int n) {
        CarModel.loadTextures(n + 1);
    }
    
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
    
    public static final void startSparks(final float n, final float n2) {
        for (int i = 0; i < 10; ++i) {
            RaceScene.sparkModels[i].setPosition(n, 0.3f, MathUtil.random(50) * n2 / 50.0f);
            RaceScene.sparkModels[i].setVisible(true);
            final float n3 = 0.25f + MathUtil.random(50) / 100.0f;
            RaceScene.sparkModels[i].setScale(n3, n3, n3);
            RaceScene.sparkAngle[i] = MathUtil.random(30) - 15;
            RaceScene.sparkVelX[i] = (float)(MathUtil.random(10) - 5) / 0.05f;
            RaceScene.sparkVelY[i] = (float)(MathUtil.random(10) - 5) / 0.05f;
            RaceScene.sparkVelZ[i] = (float)(MathUtil.random(10) - 5) / 0.05f;
            RaceScene.sparkModels[i].rotate(RaceScene.sparkAngle[i], 0.0f, 1.0f, 0.0f);
        }
        RaceScene.sparkEndTime = GameState.time + 1000L;
        RaceScene.sparksActive = true;
    }
    
    public static final void startSparksAt(final float n, final float n2, final float n3, final float n4) {
        for (int i = 0; i < 10; ++i) {
            RaceScene.sparkModels[i].setPosition(n, 0.3f, n2);
            RaceScene.sparkModels[i].setVisible(true);
            final float n5 = 0.25f + MathUtil.random(50) / 100.0f;
            RaceScene.sparkModels[i].setScale(n5, n5, n5);
            RaceScene.sparkAngle[i] = MathUtil.random(30) - 15;
            RaceScene.sparkVelX[i] = (float)(MathUtil.random(10) - 5) / 0.05f;
            RaceScene.sparkVelY[i] = (float)(MathUtil.random(10) - 5) / 0.05f;
            RaceScene.sparkVelZ[i] = (float)(MathUtil.random(10) - 5) / 0.05f;
            RaceScene.sparkModels[i].rotate(RaceScene.sparkAngle[i], 0.0f, 1.0f, 0.0f);
            final Matrix transform = new Matrix();
            transform.set(new float[] { n4, 0.0f, -n3, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, n3, 0.0f, n4, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f });
            RaceScene.sparkModels[i].setTransform(transform);
        }
        RaceScene.sparkEndTime = GameState.time + 100L;
        RaceScene.sparksActive = true;
    }
    
    public static final void startSmoke(int i, int k) {
        if (k == 0 && RaceScene.smokeSource[0] != -2) {
            k = 2;
        }
        RaceScene.smokeLife[k] = new int[10];
        RaceScene.smokeSource[k] = i;
        RaceScene.smokeStartTime[k] = GameState.time;
        RaceScene.smokeCount[k] = 0;
        RaceScene.smokeTimer[k] = 0.0f;
        for (i = 0; i < 10; ++i) {
            if (k == 0 || k == 2) {
                final float n = 60 + MathUtil.random(60);
                RaceScene.smokeVelX[k][i] = 0.05f * (float)Math.cos(Math.toRadians(n));
                RaceScene.smokeVelY[k][i] = 0.05f * (float)Math.sin(Math.toRadians(n));
                RaceScene.smokeVelZ[k][i] = MathUtil.random(5) * 0.05f;
                RaceScene.smokeLife[k][i] = 0;
            }
            else {
                RaceScene.smokeVelX[k][i] = (float)(MathUtil.random(100) - 50) * 0.001f;
                RaceScene.smokeVelY[k][i] = (float)(MathUtil.random(100) - 50) * 0.001f;
                RaceScene.smokeVelZ[k][i] = MathUtil.random(100) * 0.003f;
                RaceScene.smokeLife[k][i] = MathUtil.random(30);
            }
            RaceScene.smokeModels[k][i].setVisible(false);
            RaceScene.world.remove(RaceScene.smokeModels[k][i]);
            RaceScene.world.add(RaceScene.smokeModels[k][i]);
        }
    }
    
    public static final void updateEffects() {
        if (RaceScene.sparksActive) {
            if (RaceScene.sparkEndTime < GameState.time) {
                RaceScene.sparksActive = false;
                for (int i = 0; i < 10; ++i) {
                    RaceScene.sparkModels[i].setVisible(false);
                    RaceScene.world.remove(RaceScene.sparkModels[i]);
                }
            }
            else {
                for (int n = 0; n < 10; ++n) {
                    RaceScene.sparkModels[n].translate(0.0f, 0.0f, GameCanvas.speed / 2.0f);
                }
            }
        }
        for (int o = 0; o < 3; ++o) {
            if (RaceScene.smokeSource[o] >= -1) {
                float n2;
                float n3;
                float n4;
                // source -1 is the player, any other index is an opponent car
                if (RaceScene.smokeSource[o] == -1) {
                    n2 = GameState.playerX;
                    n3 = GameState.playerZ;
                    n4 = GameState.playerY;
                }
                else {
                    n2 = CarManager.cars[RaceScene.smokeSource[o]].xPos;
                    n3 = CarManager.cars[RaceScene.smokeSource[o]].zPos;
                    n4 = CarManager.cars[RaceScene.smokeSource[o]].yPos;
                }
                if (o == 0 || o == 2) {
                    if (GameState.time - RaceScene.smokeStartTime[o] <= RaceScene.smokeCount[o] * 10) {
                        for (int n5 = 0; n5 < 10; ++n5) {
                            RaceScene.smokeModels[o][n5].translate(0.0f, 0.0f, GameCanvas.speed);
                        }
                    }
                    else {
                        final int n6 = RaceScene.smokeCount[o] % 10;
                        MathUtil.random(3);
                        RaceScene.smokeLife[o][n6] = n6;
                        RaceScene.smokeModels[o][n6].setVisible(true);
                        final float n8 = 0.3f + MathUtil.random(75) / 100.0f;
                        RaceScene.smokeModels[o][n6].setScale(n8, n8, n8);
                        RaceScene.smokeModels[o][n6].setPosition(n2 + RaceScene.smokeVelX[o][n6], n4 + 0.1f + RaceScene.smokeVelZ[o][n6], n3 + RaceScene.smokeVelY[o][n6]);
                        for (int n9 = 0; n9 < 10; ++n9) {
                            if (n9 != n6) {
                                RaceScene.smokeModels[o][n9].translate(0.0f, 0.0f, GameCanvas.speed);
                                final int[] smokeLife = RaceScene.smokeLife[o];
                                final int n10 = n9;
                                ++smokeLife[n10];
                            }
                        }
                        final int[] smokeCount = RaceScene.smokeCount;
                        final int n11 = o;
                        ++smokeCount[n11];
                    }
                }
                else {
                    for (int n12 = 0; n12 < 10; ++n12) {
                        RaceScene.smokeModels[o][n12].setVisible(true);
                        RaceScene.smokeModels[o][n12].setPosition(n2 + RaceScene.smokeVelX[o][n12] * RaceScene.smokeLife[o][n12], n4 + RaceScene.smokeVelZ[o][n12] * RaceScene.smokeLife[o][n12], n3 + RaceScene.smokeVelY[o][n12] * RaceScene.smokeLife[o][n12]);
                        final float n13 = 0.7f + RaceScene.smokeLife[o][n12] * 0.05f;
                        RaceScene.smokeModels[o][n12].setScale(n13, n13, n13);
                        final int[] array = RaceScene.smokeLife[o];
                        final int n14 = n12;
                        array[n14] += MathUtil.random(3);
                        if (RaceScene.smokeLife[o][n12] > 30) {
                            RaceScene.smokeLife[o][n12] = 0;
                        }
                    }
                }
            }
        }
    }
    
    public static final void startRace() {
        GameCanvas.loaded = false;
        GameCanvas.loadProgress = 0;
        GameCanvas.loadSteps = 5;
        clearWorld();
        GameCanvas.updateProgress();
        loadStage(0);
        GameCanvas.updateProgress();
        setupPlayerCars();
        GameCanvas.updateProgress();
        for (int i = 0; i < RaceScene.playerCars.length; ++i) {
            RaceScene.playerCars[i].setPosition(0.0f, 0.5f, 0.0f);
        }
        GameCanvas.updateProgress();
        RaceScene.camera = new Kart();
        RaceScene.camera.setPosition(0.0f, 1.0f, 2.5f);
        RaceScene.camera.rotate(20.0f, -1.0f, 0.0f, 0.0f);
        RaceScene.world.add((SceneNode)RaceScene.camera);
        RaceScene.world.setCamera(RaceScene.camera);
        GameCanvas.updateProgress();
        GameCanvas.loaded = true;
    }
    
    public static final void stopSmokeFor(final int n) {
        for (int i = 0; i < 3; ++i) {
            if (RaceScene.smokeSource[i] == n) {
                for (int j = 0; j < 10; ++j) {
                    RaceScene.world.remove(RaceScene.smokeModels[i][j]);
                    RaceScene.smokeSource[i] = -2;
                }
            }
        }
    }
    
    public static void setPartVisible(final ModelGroup modelGroup, final int n, final boolean visible) {
        if (n < 2) {
            modelGroup.getModel(n).visible = visible;
        }
    }
}
