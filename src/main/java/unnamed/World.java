/*
 * Keeps scene nodes in order and draws them through the camera, which setCamera must supply before
 * render. Loose models draw with the view directly, while each model of a group gets view * group
 * transform first; the visible flag is checked here only for groups, and other node kinds are
 * skipped.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.Graphics3D;

import java.util.Vector;

/** The scene: models, model groups and the camera, drawn as the camera sees them. */
public final class World
{
	/**
	 * Kept equal to the list size by add and remove; render loops up to it.
	 */
	public int childCount;
	private Vector children = new Vector();
	private Kart camera;
	private float[] view = new float[16];
	private float[] parent = new float[16];
	private float[] group = new float[16];
	private float[] local = new float[16];
	private float[] env = new float[16];

	public final void add(SceneNode node)
	{
		children.addElement(node);
		childCount = children.size();
	}

	public final void remove(SceneNode node)
	{
		children.removeElement(node);
		childCount = children.size();
	}

	public final SceneNode getChild(int index)
	{
		return (SceneNode) children.elementAt(index);
	}

	public final void setCamera(Kart camera)
	{
		this.camera = camera;
	}

	/** Each model gets env = camera inverse * its group's transform * its own transform. */
	public final void render(Graphics3D g3d)
	{
		camera.invert(view);
		for (int i = 0; i < childCount; i++)
		{
			SceneNode node = getChild(i);
			if (node instanceof CarModel)
			{
				draw((CarModel) node, view, g3d);
			}
			else if (node instanceof ModelGroup && node.visible)
			{
				ModelGroup models = (ModelGroup) node;
				models.local(group);
				for (int k = 0; k < models.models.size(); k++)
				{
					CarModel model = models.getModel(k);
					model.multiply(view, group);
					// multiply leaves its product in the model's result, which draw's own multiply
					// overwrites, so it is copied out first.
					System.arraycopy(model.result, 0, parent, 0, 16);
					draw(model, parent, g3d);
				}
			}
		}
	}

	private void draw(CarModel model, float[] parentEnv, Graphics3D g3d)
	{
		model.local(local);
		model.multiply(parentEnv, local);
		System.arraycopy(model.result, 0, env, 0, 16);
		model.render(env, g3d);
	}
}
