package unnamed;

import java.util.Vector;

/** Models that move together: a car's parts or a road segment. */
public final class ModelGroup extends SceneNode
{
	public Vector models = new Vector();

	public final void add(CarModel model)
	{
		models.addElement(model);
	}

	public final void remove(CarModel model)
	{
		models.removeElement(model);
	}

	public final CarModel getModel(int index)
	{
		return (CarModel) models.elementAt(index);
	}
}
