/*
 * Draws a MascotCapsule Figure. Textures loaded by loadTextures are static, and so are the
 * AffineTrans and FigureLayout, which every figure-loading constructor recreates; each instance
 * has its own Effect3D with transparency on. render multiplies identity by an optional environment
 * matrix and then by a fixed flip of y and z, using BaseModel's multiply and result. It then
 * converts the matrix to 4096-scaled integers and draws the figure at screenX, screenY. A model
 * built with the no-argument constructor is skipped by render and setLight.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Texture;

import java.io.IOException;

public final class CarModel extends BaseModel
{
	public static int screenX = 120;
	public static int screenY = 170;
	
	private static Texture[] textures = new Texture[4];

	private float[] baseTransform = new float[] {
			1.0F,   0.0F,   0.0F,   0.0F,
			0.0F,  -1.0F,   0.0F,   0.0F,
			0.0F,   0.0F,  -1.0F,   0.0F,
			0.0F,   0.0F,   0.0F,   1.0F
	};

	public float[] matrix = new float[16];
	public Figure figure;
	private static FigureLayout layout;
	private Effect3D effect;
	private static AffineTrans affine;
	public int[] fixedMatrix = new int[12];
	private boolean hasFigure;
	
	public static void loadTextures(int track)
	{
		try
		{
			textures[0] = new Texture("/et0.bmp", true);
			textures[1] = new Texture("/et" + track + ".bmp", true);
			textures[2] = new Texture("/vt.bmp", true);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public CarModel()
	{
		hasFigure = false;	
	}
	
	private static void initRenderer()
	{
		affine = new AffineTrans();
		layout = new FigureLayout(affine, 4096, 4096, 0, 0);
		layout.setPerspective(1, 20480, 682);
	}
	
	public CarModel(String filename)
	{
		try
		{
			figure = new Figure(filename);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		hasFigure = true; 
		// Each call replaces the shared static affine and layout, so every model renders through
		// the most recently created pair.
		initRenderer();
		effect = new Effect3D();
		effect.setTransparency(true);
	}

	public final void setLight(Light light)
	{
		if (hasFigure) effect.setLight(light);
	}
	public final void setTextureIndex(int index)
	{
		figure.setTexture(textures[index]);
	}
	public final void swapTextures()
	{
		// The texture pair is ordered with slot 1 before slot 0.
		figure.setTexture(new Texture[] {textures[1], textures[0]});
	}

	public final void render(float[] env, Graphics3D g3d)
	{
		if(!visible || !hasFigure) return;
		identity(matrix);
		if(env != null)
		{
			multiply(env, matrix);
			// multiply leaves its product in the inherited result array, so it is copied back
			// before the next multiply reuses result.
			System.arraycopy(result, 0, matrix, 0, 16);
		}
		multiply(baseTransform, matrix);
		System.arraycopy(result, 0, matrix, 0, 16);
		CarModel.toFixed(matrix, fixedMatrix);
		affine.set(fixedMatrix);
		g3d.renderFigure(figure, screenX, screenY, layout, effect);
	}

	private static void toFixed(float[] m, int[] fm)
	{
	   // Only the first 12 entries are converted, with 1.0 becoming 4096; -1.0 becomes -4096.
	   for(int i = 0; i < 12; i++)
	   {
	      fm[i] = (int)(m[i] * 4096.0F);
	   }
	}

}
