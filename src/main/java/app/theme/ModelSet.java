/*
 * Builds and holds one shader program of each kind the theme uses. The constructor fills every
 * field, so a new ModelSet has a MaskProgram, BlendProgram, AdditiveProgram, SolidColorProgram and
 * MatteProgram, after first constructing an UnlitProgram.
 */
package app.theme;

import gl.shader.AdditiveProgram;
import gl.shader.BlendProgram;
import gl.shader.MaskProgram;
import gl.shader.MatteProgram;
import gl.shader.SolidColorProgram;
import gl.shader.UnlitProgram;

public class ModelSet {
	public MaskProgram extras = null;
	public BlendProgram properties = null;
	public AdditiveProgram curves = null;
	public SolidColorProgram layers = null;
	public MatteProgram  matrices = null;
	
	public ModelSet ()
	{
		new UnlitProgram ();
		
		extras = new MaskProgram ();
		properties = new BlendProgram ();
		curves = new AdditiveProgram ();
		layers = new SolidColorProgram ();
		matrices = new MatteProgram ();
		
	}
	
};
