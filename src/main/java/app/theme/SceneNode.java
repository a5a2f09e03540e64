/*
 * Holds a node's name and a matrix that stays null until assigned.
 */
package app.theme;

import hl.productor.fxlib.ShaderProgram;

public class SceneNode {
	
	public String name = "";
	public Matrix4 matrix = null;
	
	public SceneNode ()
	{
		new Color2 ();
		new ShaderProgram ();
	}
	
};
