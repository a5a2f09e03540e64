/*
 * Reads a theme effect description from an XML file into arrays of textures, sprites, screens,
 * meshes and materials, plus scene timing and subtitle values. load opens the file and walks its
 * top-level tags with one pull parser, handing each section to a parse method. Each parse method
 * advances that same parser to its own closing tag, so the parser position is shared state and
 * each method returns with the parser on its end tag. Missing attributes fall back to defaults
 * (-1, 0 or an empty string). link runs after load, uploading textures once and binding each
 * sprite to the texture whose slot matches its textureId.
 */
package app.theme;

import android.opengl.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import app.theme.layer.AnimatedLayer;
import app.theme.layer.BaseLayer;
import app.theme.layer.FillLayer;
import app.theme.layer.MaskLayer;
import app.theme.layer.TintLayer;
import com.obsavel.videoeditor.tool.Logger;

public class ThemeData {
	public ThemeData() {
	}

	static String TAG = "ThemeData";
	/**
	 * Parent directory of the effect file, set by load and prefixed to every texture file name.
	 */
	String basePath = "";
	Texture[] textures = null;
	TextureSlot[] sprites = null;
	Scene[] screens = null;
	Counter[] animations = null;
	Stub[] meshes = null;
	Layer[] materials = null;

	/**
	 * Set by link so that texture upload and sprite binding happen at most once per instance.
	 */
	boolean loaded = false;

	/**
	 * The scene tag sets duration, frameRate and playMode; the subtitle fields default to the
	 * whole duration unless a later subtitle tag overrides them.
	 */
	public float duration = 0;
	public float frameRate = 60f;
	public int playMode = 0;
	public float subtitleStart = 0;
	public float subtitleEnd = 0;
	public int subtitleMode = 0;
	
	/**
	 * -1 turns screen filtering off. A positive value makes parseScreen drop any screen whose
	 * aspect differs from it by more than 0.1.
	 */
	public float screenAspect = -1;

	public void link() {
		if (loaded)
			return;
		// The flag is set before any work is done, so a repeated call returns at once even if the
		// first call threw partway through.
		loaded = true;
		if (textures != null) {
			for (int i = 0, count = textures.length; i < count; i++) {
				textures[i].upload();
			}
		}

		// The inner loop does not break, so if two textures share a slot id the later one wins.
		// For example, slots [3, 3] bind a sprite with textureId 3 to textures[1].
		if (sprites != null && textures != null) {
			for (int i = 0, count = sprites.length; i < count; i++) {
				TextureSlot sprite = sprites[i];
				for (int j = 0, c = textures.length; j < c; j++) {
					if (sprite.textureId == textures[j].slot) {
						sprite.texture = textures[j];
					}
				}
			}
		}

	}

	Attribute parseCamera(XmlPullParser xpp)

	{
		// name and size are read from the camera start tag before the parser moves on; a missing
		// size gives 0.
		Attribute attribute = new Attribute();
		attribute.label = getStringAttr(xpp, "name");
		attribute.weight = getFloatAttr(xpp, "size");

		// Parse camera subtree
		try {
			// Consumes everything up to the closing camera tag, so load's loop resumes after it.
			// Any exception ends the walk silently and the attribute is returned as read so far.
			int eventType = xpp.next();
			while (eventType != XmlPullParser.END_DOCUMENT
					&& !(eventType == XmlPullParser.END_TAG
							&& xpp.getName().equals("camera"))) {
				if (eventType == XmlPullParser.START_TAG) {

					String textString = xpp.getName();
					if (textString.equals("projection_matrix")) {
						// Steps from the start tag to its text event so that getText returns the
						// element's content.
						xpp.next();
						float[] values = parseFloats(xpp.getText());
						new Matrix4(values);
					}
					if (textString.equals("view_matrix")) {
						xpp.next();
						float[] values = parseFloats(xpp.getText());
						new Matrix4(values);
					}

				}
				eventType = xpp.next();
			}

		} catch (Exception e) {
		}
		
		Logger.info(TAG, "camera: name=" + attribute.label + "\tsize=" + attribute.weight);

		return attribute;
	}

	Layer parseMaterial(XmlPullParser xpp) {
		// The layer subclass is chosen from the shader attribute, compared ignoring case. An
		// unknown or missing shader returns null, and parseMaterials stores that null in place, so
		// material indices still follow tag order.
		Layer result = null;
		String shaderName = getStringAttr(xpp, "shader");
		if (shaderName.equalsIgnoreCase("texture")) {

			AnimatedLayer fill = new AnimatedLayer();
			result = fill;
			result.blendMode = RenderMode.Texture;

			// A missing texture_id yields -1 from getIntAttr.
			result.textureIndex = getIntAttr(xpp, "texture_id");

			String offset = getStringAttr(xpp, "offset");
			// offset and scale must each hold at least two comma-separated numbers. A missing
			// attribute gives "", parseFloat("") throws, and the exception reaches the catch in
			// parseMaterials.
			float[] offsetValues = parseFloats(offset);
			result.position.x = offsetValues[0];
			result.position.y = offsetValues[1];

			String scale = getStringAttr(xpp, "scale");
			float[] scaleValues = parseFloats(scale);
			result.scale.x = scaleValues[0];
			result.scale.y = scaleValues[1];

			fill.index = getIntAttr(xpp, "mask_id");
			String color = getStringAttr(xpp, "color");
			float[] colorValues = parseFloats(color);
			fill.color = new Color2(colorValues);

			String mask_offset = getStringAttr(xpp, "mask_offset");
			// mask_offset and mask_scale are optional. An empty string skips them and leaves
			// position2 and scaleVector untouched.
			if (!mask_offset.equalsIgnoreCase("")) {
				colorValues = parseFloats(mask_offset);
				fill.position2.x = colorValues[0];
				fill.position2.y = colorValues[1];
			}

			String mask_scale = getStringAttr(xpp, "mask_scale");
			if (!mask_scale.equalsIgnoreCase("")) {
				colorValues = parseFloats(mask_scale);
				fill.scaleVector.x = colorValues[0];
				fill.scaleVector.y = colorValues[1];
			}

		} else if (shaderName.equalsIgnoreCase("blend_multiply")) {

			// The multiply branch reads the same texture, offset and scale attributes, but puts
			// the color into tint instead of color.
			TintLayer tint = new TintLayer();
			result = tint;
			result.blendMode = RenderMode.BlendMultiply;

			result.textureIndex = getIntAttr(xpp, "texture_id");

			String offset = getStringAttr(xpp, "offset");
			float[] offsetValues = parseFloats(offset);
			result.position.x = offsetValues[0];
			result.position.y = offsetValues[1];

			String scale = getStringAttr(xpp, "scale");
			float[] scaleValues = parseFloats(scale);
			result.scale.x = scaleValues[0];
			result.scale.y = scaleValues[1];

			String color = getStringAttr(xpp, "color");
			float[] colorValues = parseFloats(color);
			tint.tint = new Color2(colorValues);

		} else if (shaderName.equalsIgnoreCase("blend_additive")) {

			// The additive branch is built like the multiply one, except that it writes color on a
			// FillLayer.
			FillLayer fill = new FillLayer();
			result = fill;
			result.blendMode = RenderMode.BlendAdditive;

			result.textureIndex = getIntAttr(xpp, "texture_id");

			String offset = getStringAttr(xpp, "offset");
			float[] offsetValues = parseFloats(offset);
			result.position.x = offsetValues[0];
			result.position.y = offsetValues[1];

			String scale = getStringAttr(xpp, "scale");
			float[] scaleValues = parseFloats(scale);
			result.scale.x = scaleValues[0];
			result.scale.y = scaleValues[1];

			String color = getStringAttr(xpp, "color");
			float[] colorValues = parseFloats(color);
			fill.color = new Color2(colorValues);

		} else if (shaderName.equalsIgnoreCase("matte")) {

			// A matte reads only texture_id, mask_id and color; offset and scale are left as
			// constructed.
			MaskLayer fill = new MaskLayer();
			result = fill;
			result.blendMode = RenderMode.Matte;

			result.textureIndex = getIntAttr(xpp, "texture_id");
			fill.index = getIntAttr(xpp, "mask_id");
			String color = getStringAttr(xpp, "color");
			float[] colorValues = parseFloats(color);
			fill.color = new Color2(colorValues);
		}

		else if (shaderName.equalsIgnoreCase("color")) {
			// A plain color layer reads no texture_id, offset or scale, only color.
			BaseLayer fill = new BaseLayer();
			result = fill;
			result.blendMode = RenderMode.Color;
			String color = getStringAttr(xpp, "color");
			float[] colorValues = parseFloats(color);
			
			Color2 color2 =  new Color2(colorValues);
			fill.color = color2;

		}

		return result;
	}

	Layer[] parseMaterials(XmlPullParser xpp)

	{
		// One entry is added per material tag, in document order, so array position doubles as the
		// material id that objects refer to.
		Vector<Layer> list = new Vector<Layer>();

		try {
			int eventType = xpp.next();
			while (eventType != XmlPullParser.END_DOCUMENT
					&& !(eventType == XmlPullParser.END_TAG
							&& xpp.getName().equals("materials"))) {
				if (eventType == XmlPullParser.START_TAG) {
					String textString = xpp.getName();
					if (textString.equals("material"))

					{
						list.add(parseMaterial(xpp));
					}
				}
				eventType = xpp.next();
			}

		} catch (Exception e) {
			// Unlike the other section readers, a failure here still returns the materials
			// collected before the exception.
			e.printStackTrace();
		}

		Layer[] result = new Layer[list.size()];
		list.toArray(result);
		return result;
	}

	Stub parseMesh(XmlPullParser xpp) {
		// The Stub is created before parsing and returned even when the walk throws, so a mesh tag
		// always adds one entry.
		Stub result = new Stub();
		try {
			int vertexCount = getIntAttr(xpp, "vertex_count");
			int indexCount = getIntAttr(xpp, "triangle_count");

			// Walks the mesh subtree to its closing tag; vertices, uvs and triangles text is
			// converted into direct buffers.
			int eventType = xpp.next();
			while (eventType != XmlPullParser.END_DOCUMENT
					&& !(eventType == XmlPullParser.END_TAG
							&& xpp.getName().equals("mesh"))) {
				if (eventType == XmlPullParser.START_TAG) {
					String textString = xpp.getName();
					if (textString.equalsIgnoreCase("vertices")) {
						xpp.next();
						FloatBuffer positions = toFloatBuffer(xpp.getText());
					} else if (textString.equalsIgnoreCase("uvs")) {
						xpp.next();
						FloatBuffer uvs = toFloatBuffer(xpp.getText());
					} else if (textString.equalsIgnoreCase("triangles")) {
						xpp.next();
						IntBuffer indexes = toIntBuffer(xpp.getText());
					}
				}

				eventType = xpp.next();
			}
		} catch (Exception e) {
		}
		return result;
	}

	Stub[] parseMeshes(XmlPullParser xpp) {
		// Exceptions are swallowed, and the meshes read before the failure are still returned.
		Vector<Stub> list = new Vector<Stub>();
		try {
			int eventType = xpp.next();
			while (eventType != XmlPullParser.END_DOCUMENT
					&& !(eventType == XmlPullParser.END_TAG
							&& xpp.getName().equals("meshes"))) {
				if (eventType == XmlPullParser.START_TAG) {
					String textString = xpp.getName();
					if (textString.equals("mesh"))

					{
						Stub result = parseMesh(xpp);
						list.add(result);
					}
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
		}
		Stub[] result = new Stub[list.size()];
		list.toArray(result);
		return result;
	}

	TimelineItem parseObject(XmlPullParser xpp) {
		Vector<Curve> curves = new Vector<Curve>();
		TimelineItem item = new TimelineItem();
		item.name = getStringAttr(xpp, "name");
		String typeString = getStringAttr(xpp, "type");
		// material_id goes to groupId and mesh_id to index; either gives -1 when absent.
		item.groupId = getIntAttr(xpp, "material_id");
		item.index = getIntAttr(xpp, "mesh_id");
		// Only a type of "mesh" (ignoring case) sets the element type; any other value leaves it
		// as constructed.
		if (typeString.equalsIgnoreCase("mesh")) {
			item.type = ElementType.Mesh;
		}
		try {
			int eventType = xpp.next();
			while (eventType != XmlPullParser.END_DOCUMENT
					&& !(eventType == XmlPullParser.END_TAG
							&& xpp.getName().equals("object"))) {
				if (eventType == XmlPullParser.START_TAG) {
					String textString = xpp.getName();
					if (textString.equalsIgnoreCase("transform")) {
						// A transform tag must carry position, scale and rotation. If one is
						// missing, parsing throws and the remaining children of the object are
						// skipped.
						String position = getStringAttr(xpp, "position");
						float[] values = parseFloats(position);
						item.position = new Vector3(values);

						String scale = getStringAttr(xpp, "scale");
						values = parseFloats(scale);
						item.scale = new Vector3(values);

						String rotation = getStringAttr(xpp, "rotation");
						values = parseFloats(rotation);
						item.rotation = new Color2(values);
					} else

					if (textString.equalsIgnoreCase("curve")) {
						Curve curve = parseCurve(xpp);
						// parseCurve returns null for curves it could not read, and those are left
						// out.
						if (curve != null)
							curves.add(curve);
					}

					else if (textString.equalsIgnoreCase("mceobject")) {
						// SubU and SubV are parsed as integers, so a decimal value throws.
						item.speed = getIntAttr(xpp, "SubU");
						item.weight = getIntAttr(xpp, "SubV");
					}
				}
				eventType = xpp.next();
			}

		} catch (Exception e) {
		}
		// applyTransforms runs even when the walk ended early, using whatever transform values
		// were read.
		item.applyTransforms();
		// curves is assigned only when at least one curve parsed, so an object without curves
		// keeps its default.
		if (curves.size() > 0) {
			Curve[] list = new Curve[curves.size()];
			curves.toArray(list);
			item.curves = list;

		}
		return item;
	}

	Scene parseScreen(XmlPullParser xpp)

	{
		Scene result = null;
		String sceneName = getStringAttr(xpp, "name");
		// The aspect attribute is stored in speed; a missing aspect reads as 0.
		float ratio = getFloatAttr(xpp, "aspect");
		
		result = new Scene();
		result.speed = ratio;

		Vector<TimelineItem> list = new Vector<TimelineItem>();

		TimelineItem item;

		boolean skipScreen = false;
		
		// Example: with screenAspect 1.78, a screen of aspect 1.33 differs by 0.45 and is skipped,
		// while one of 1.77 differs by 0.01 and is kept.
		if (screenAspect > 0 && Math.abs(screenAspect - ratio) > 0.1)
		{
			skipScreen = true;
			Logger.warn(TAG, "xxxxx readScreen()  skip:" + skipScreen);
		}
		
		try {
			int eventType = xpp.next();
			while (eventType != XmlPullParser.END_DOCUMENT
					&& !(eventType == XmlPullParser.END_TAG
							&& xpp.getName().equals("screen"))) {
				
				// A skipped screen is still consumed up to its closing tag, so parseScreens
				// carries on with the next sibling.
				if (skipScreen)
				{
					eventType = xpp.next();
					continue;
				}
				
				if (eventType == XmlPullParser.START_TAG) {

					String textString = xpp.getName();

					if (textString.equals("node"))

					{
						// parseNode consumes the node's whole subtree, so its inner node end tags
						// never reach this loop.
						SceneNode root = parseNode(xpp, null);
					}

					// Effect tag
					if (textString.equals("object"))

					{                                                //effect文件中object
						item = parseObject(xpp);
						list.add(item);
					}

					if (textString.equals("projection_matrix")) {
						xpp.next();
						String values = xpp.getText();
						float[] m = parseFloats(values);
						result.viewMatrix = new Matrix4(m);
						// The stored matrix is the transpose of the 16 values in the order they
						// were read.
						result.viewMatrix = result.viewMatrix.transpose();
					}

					if (textString.equals("view_matrix")) {
						xpp.next();
						String values = xpp.getText();
						float[] m = parseFloats(values);
						result.projMatrix = new Matrix4(m);
						result.projMatrix = result.projMatrix.transpose();
					}
				}

				eventType = xpp.next();
			}

		} catch (Exception e) {
			// Any failure discards the whole screen, and parseScreens leaves the null out.
			Logger.info(TAG, e.getMessage());
			return null;
		}
		
		if (skipScreen)
		{
			return null;
		}
		
		// The objects are copied in document order into the screen's items.
		Object[] items = list.toArray();
		result.items = new TimelineItem[items.length];
		for (int i = 0; i < items.length; i++) {
			result.items[i] = (TimelineItem) items[i];
		}
		return result;
	}

	Scene[] parseScreens(XmlPullParser xpp)

	{
		Vector<Scene> list = new Vector<Scene>();

		// Existing screens are kept first, so a second screens section, or a second load, appends
		// to them.
		Scene[] arr = this.screens;
		if (arr != null) {
			for (int i = 0, c = arr.length; i < c; i++) {
				list.add(arr[i]);
			}
		}

		try {
			int eventType = xpp.next();
			while (eventType != XmlPullParser.END_DOCUMENT
					&& !(eventType == XmlPullParser.END_TAG
							&& xpp.getName().equals("screens"))) {
				if (eventType == XmlPullParser.START_TAG) {
					String textString = xpp.getName();
					// Test for screen tag
					if (textString.equals("screen"))

					{
						Scene screen = parseScreen(xpp);
						if (screen != null)
							list.add(screen);
					}

				}
				eventType = xpp.next();
			}

		} catch (Exception e) {
			Logger.warn(TAG, e.getMessage());
			// On an exception null is returned, and load then stores null, dropping every screen
			// including earlier ones.
			return null;
		}

		// An empty result is reported as null rather than as a zero-length array.
		if (list.size() > 0) {
			Scene[] result = new Scene[list.size()];
			list.toArray(result);
			return result;
		}

		else
			return null;
	}

	TextureSlot parseSprite(XmlPullParser xpp) {
		// name goes to path, id to index, and texture to textureId, which link later matches
		// against texture slots.
		TextureSlot sprite = new TextureSlot();
		sprite.path = getStringAttr(xpp, "name");
		sprite.index = getIntAttr(xpp, "id");
		sprite.textureId = getIntAttr(xpp, "texture");
		
		Logger.info(TAG, "sprite:" + sprite.path);
		
		try {
			int eventType = xpp.next();
			while (eventType != XmlPullParser.END_DOCUMENT
					&& !(eventType == XmlPullParser.END_TAG
							&& xpp.getName().equals("sprite"))) {
				if (eventType == XmlPullParser.START_TAG) {

					String textString = xpp.getName();
					if (textString.equals("vertices")) {
						xpp.next();
						FloatBuffer positions = toFloatBuffer(xpp.getText());
					}

					if (textString.equals("uv")) {
						xpp.next();
						FloatBuffer uvs = toFloatBuffer(xpp.getText());
					}

					if (textString.equals("triangle")) {
						xpp.next();
						IntBuffer indexes = toIntBuffer(xpp.getText());
					}
				}
				eventType = xpp.next();
			}

		} catch (Exception e) {
			Logger.warn(TAG, e.getMessage());
			// A failed sprite comes back as null, and parseSprites adds it to the list as it is.
			return null;
		}

		return sprite;
	}

	TextureSlot[] parseSprites(XmlPullParser xpp)

	{
		Vector<TextureSlot> list = new Vector<TextureSlot>();

		try {
			int eventType = xpp.next();
			while (eventType != XmlPullParser.END_DOCUMENT
					&& !(eventType == XmlPullParser.END_TAG
							&& xpp.getName().equals("sprites"))) {
				if (eventType == XmlPullParser.START_TAG) {
					String textString = xpp.getName();
					if (textString.equals("sprite"))

					{
						list.add(parseSprite(xpp));
					}

				}
				eventType = xpp.next();
			}

		} catch (Exception e) {
			// Any exception drops the whole sprites section.
			return null;
		}

		TextureSlot[] result = new TextureSlot[list.size()];
		list.toArray(result);
		return result;
	}

	SceneNode parseNode(XmlPullParser xpp, SceneNode parent) {
		SceneNode result = new SceneNode();
		result.name = getStringAttr(xpp, "name");
		// A missing animation attribute gives -1, which skips the lookup. Otherwise the first
		// counter whose value matches is taken.
		int animationId = getIntAttr(xpp, "animation");
		Matrix4 matrix = new Matrix4();
		Counter counter = null;
		Vector<SceneNode> list = new Vector<SceneNode>();
		if (parent != null)
			matrix = parent.matrix;

		Logger.info(TAG, "Node:" + result.name);

		if (animationId >= 0 && animations != null) {
			for (int i = 0, c = animations.length; i < c; i++) {
				if (animations[i].value == animationId) {
					counter = animations[i];
					Logger.info(TAG, "Have animation!" + animationId);
					break;
				}
			}

		}

		try {
			int eventType = xpp.next();
			// A nested node is parsed by a recursive call that consumes its own closing tag. The
			// end-tag check therefore only stops on this node's closing tag.
			while (eventType != XmlPullParser.END_DOCUMENT
					&& !(eventType == XmlPullParser.END_TAG
							&& xpp.getName().equals("node"))) {
				if (eventType == XmlPullParser.START_TAG) {
					String textString = xpp.getName();
					if (textString.equals("node"))

					{
						SceneNode child = parseNode(xpp, result);
						list.add(child);
					}

					if (textString.equals("matrix")) {
						xpp.next();
						String sv = xpp.getText();
						// The matrix text has four rows separated by ';' with values separated by
						// ','. Rows are rejoined with commas, so "1,0,0,0;0,1,0,0;0,0,1,0;0,0,0,1"
						// becomes 16 floats. Text with fewer than four rows throws, and the node
						// becomes null.
						String[] values = sv.split(";");
						String viewMatrixValues = values[0] + "," + values[1]
								+ "," + values[2] + "," + values[3];
						Logger.info(TAG, "matrix:" + viewMatrixValues);
						float[] m = parseFloats(viewMatrixValues);
						if (m.length == 16) {
							float[] dest = new float[16];
							float[] mviewMatrix = new float[16];

							for (int i = 0; i < 16; i++) 
							{
								dest[i] = 0;
							}

							dest[0] = 1;
							dest[5] = 1;
							dest[10] = 1;
							dest[15] = 1;

							// transposeM swaps rows and columns of the 16 values before they are
							// wrapped in a Matrix4.
							Matrix.transposeM(mviewMatrix, 0, m, 0);
							result.matrix = new Matrix4(mviewMatrix);
						} else {
							// Any count other than 16 values clears the node's matrix.
							result.matrix = null;
						}
					}

					if (textString.equals("sprite")) {

						int spriteId = getIntAttr(xpp, "sprite");
						// Requires sprites to be loaded first; if it is null the loop throws and
						// the node is returned as null.
						for (int i = 0, c = sprites.length; i < c; i++)

						{
							if (sprites[i].index == spriteId) {
								TextureSlot sprite = sprites[i];
								break;
							}
						}

						String color = getStringAttr(xpp, "color");
						float[] values = parseFloats(color);
						new Color2(values);
						getFloatAttr(xpp, "start");

					}
				}

				eventType = xpp.next();
			}

		} catch (Exception e) {
			Logger.warn(TAG, e.getMessage());
			// A failure anywhere in the subtree, including in a child, makes this node null.
			return null;
		}

		if (list.size() > 0) {
			SceneNode[] children = new SceneNode[list.size()];
			list.toArray(children);
		}

		return result;
	}

	FloatBuffer toFloatBuffer(String s) {
		// Four bytes are allocated per value in native byte order, as a direct buffer. For
		// example, "1,2,3" gives 12 bytes holding three floats.
		String[] values = s.split(",");
		int valueLength = values.length;

		FloatBuffer result = ByteBuffer
				.allocateDirect(valueLength * 4 /* bytes per value */)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		result.position(0);
		for (int i = 0, c = valueLength; i < c; i++)

		{
			// An absolute put leaves the buffer position unchanged. The reset afterwards makes
			// sure a reader starts at element 0.
			result.put(i, Float.parseFloat(values[i]));
		}
		result.position(0);
		return result;
	}

	int getIntAttr(XmlPullParser xpp, String attrName) {
		// Returns -1 when the attribute is absent. Otherwise the first attribute with that name is
		// parsed, and a non-integer value throws NumberFormatException to the caller.
		int result = -1;
		for (int i = 0, c = xpp.getAttributeCount(); i < c; i++) {
			if (xpp.getAttributeName(i).equals(attrName)) {
				result = Integer.parseInt(xpp.getAttributeValue(i));
				break;
			}
		}
		return result;
	}

	Curve parseCurve(XmlPullParser xpp)

	{
		Curve result = new Curve();
		try {
			String property = getStringAttr(xpp, "name");

			// Names are matched ignoring case. Any other name leaves type at the Curve default,
			// but the values are still read.
			if (property.equalsIgnoreCase("position.x")) {
				result.type = Property.PositionX;
			} else if (property.equalsIgnoreCase("position.y")) {
				result.type = Property.PositionY;
			} else if (property.equalsIgnoreCase("position.z")) {
				result.type = Property.PositionZ;
			} else if (property.equalsIgnoreCase("rotation.x")) {
				result.type = Property.RotationX;
			} else if (property.equalsIgnoreCase("rotation.y")) {
				result.type = Property.RotationY;
			} else if (property.equalsIgnoreCase("rotation.z")) {
				result.type = Property.RotationZ;
			} else if (property.equalsIgnoreCase("rotation.w")) {
				result.type = Property.RotationW;
			} else if (property.equalsIgnoreCase("scale.x")) {
				result.type = Property.ScaleX;
			} else if (property.equalsIgnoreCase("scale.y")) {
				result.type = Property.ScaleY;
			} else if (property.equalsIgnoreCase("scale.z")) {
				result.type = Property.ScaleZ;
			} else if (property.equalsIgnoreCase("sprite_pos")) {
				result.type = Property.SpritePosition;
			} else if (property.equalsIgnoreCase("color.r")) {
				result.type = Property.ColorR;
			} else if (property.equalsIgnoreCase("color.g")) {
				result.type = Property.ColorG;
			} else if (property.equalsIgnoreCase("color.b")) {
				result.type = Property.ColorB;
			} else if (property.equalsIgnoreCase("color.a")) {
				result.type = Property.ColorA;
			}

			// Steps to the element's text. An empty curve element has no text, so split throws and
			// null is returned.
			xpp.next();
			result.values = parseFloats(xpp.getText());

		} catch (Exception e) {
			return null;
		}

		return result;
	}

	IntBuffer toIntBuffer(String s) {
		// Built like toFloatBuffer, but Integer.parseInt does not trim, so "1, 2" throws where the
		// float version would accept it.
		String[] values = s.split(",");
		int valueLength = values.length;

		IntBuffer result = ByteBuffer
				.allocateDirect(valueLength * 4 /* bytes per value */)
				.order(ByteOrder.nativeOrder()).asIntBuffer();
		result.position(0);
		for (int i = 0, c = valueLength; i < c; i++)

		{
			result.put(i, Integer.parseInt(values[i]));
		}
		result.position(0);
		return result;
	}

	String getStringAttr(XmlPullParser xpp, String attrName) {
		// Returns "" rather than null when the attribute is absent, which is why callers test for
		// the empty string.
		String result = "";
		for (int i = 0, c = xpp.getAttributeCount(); i < c; i++) {
			if (xpp.getAttributeName(i).equals(attrName)) {
				result = xpp.getAttributeValue(i);
				break;

			}
		}
		return result;
	}

	// Read Textures
	Texture[] parseTextures(XmlPullParser xpp, int slot) {
		// Each texture's path is basePath joined with its file attribute by "/". load(slot) runs
		// before the wrap mode is read.
		Vector<Texture> list = new Vector<Texture>();
		try {
			int eventType = xpp.next();
			while (eventType != XmlPullParser.END_DOCUMENT
					&& !(eventType == XmlPullParser.END_TAG
							&& xpp.getName().equals("textures"))) {
				if (eventType == XmlPullParser.START_TAG) {
					String textString = xpp.getName();
					// Test for texture tag
					if (textString.equals("texture")) {
						Texture texture = new Texture();
						texture.slot = getIntAttr(xpp, "id");
						texture.path = basePath + "/"
								+ getStringAttr(xpp, "file");
						texture.load(slot);

						list.add(texture);

						String wrap = getStringAttr(xpp, "wrap");
						// Only "clamp" and "repeat" set wrapMode; any other value keeps the
						// Texture default.
						if (wrap.equals("clamp")) {
							texture.wrapMode = GL10.GL_CLAMP_TO_EDGE;
						} else if (wrap.equals("repeat"))
							texture.wrapMode = GL10.GL_REPEAT;

						Logger.info(TAG, "texture:" + texture.path);
					}
				}
				eventType = xpp.next();
			}

		} catch (Exception e) {
			// Any exception drops the whole textures section, and load stores null.
			return null;
		}
		Texture[] result = new Texture[list.size()];
		list.toArray(result);
		return result;
	}

	float[] parseFloats(String data) {
		// "".split(",") yields one empty string, which then fails in parseFloat. Only input that
		// is all commas, such as ",", gives an empty array and returns null.
		String[] strings = data.split(",");

		if (strings.length == 0)
			return null;

		float[] result = new float[strings.length];
		for (int i = 0; i < strings.length; i++) {
			// Float.parseFloat trims surrounding whitespace, so "1, 2.5" parses to {1.0, 2.5}.
			result[i] = Float.parseFloat(strings[i]);
		}
		return result;
	}

	float getFloatAttr(XmlPullParser xpp, String attrName) {
		// Returns 0 when the attribute is absent. For example, a scene tag without frame_rate
		// replaces the default of 60 with 0.
		float result = 0;
		for (int i = 0, c = xpp.getAttributeCount(); i < c; i++) {
			if (xpp.getAttributeName(i).equals(attrName)) {
				result = Float.parseFloat(xpp.getAttributeValue(i));
				break;
			}
		}
		return result;
	}

	// effect: full path of the effect file, slot: passed on to each texture's load
	public boolean load(String effect, int slot) {
		File effectFile = new File(effect);
		// Texture file names in the effect are resolved relative to this directory.
		basePath = effectFile.getParent();

		try {
			FileInputStream fstream = new FileInputStream(effect);
			XmlPullParser xpp = XmlPullParserFactory.newInstance()
					.newPullParser();
			xpp.setInput(fstream, "UTF-8");
			int eventType = xpp.next();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String textString = xpp.getName();
					// Dispatch on top-level tag
					if (textString.equalsIgnoreCase("camera")) {
						Attribute attribute = parseCamera(xpp);
					} else if (textString.equalsIgnoreCase("textures")) {
						// textures, meshes and materials are read only once. Once set, their
						// section is not consumed by a sub-reader, and its children fall through
						// this loop unmatched.
						if (textures == null)
							textures = parseTextures(xpp, slot);
					} else if (textString.equalsIgnoreCase("sprites")) {
						// sprites are always reread, and screens append to what is already loaded.
						sprites = parseSprites(xpp);
					} else if (textString.equalsIgnoreCase("screens")) {
						screens = parseScreens(xpp);
					} else if (textString.equalsIgnoreCase("meshes")) {
						if (meshes == null)
							meshes = parseMeshes(xpp);
					} else if (textString.equalsIgnoreCase("materials")) {
						if (materials == null)
							materials = parseMaterials(xpp);
					} else if (textString.equalsIgnoreCase("scene")) {
						frameRate = getFloatAttr(xpp, "frame_rate");
						duration = getFloatAttr(xpp, "duration");
						playMode = getIntAttr(xpp, "play_mode");
						// A scene tag resets subtitle mode, start and end, so a subtitle tag only
						// takes effect if it comes after the scene tag.
						subtitleMode = 0;
						subtitleStart = 0;
						subtitleEnd = duration;
					}

					else if (textString.equalsIgnoreCase("subtitle")) {
						subtitleStart = getFloatAttr(xpp, "start_time");
						subtitleEnd = getFloatAttr(xpp, "end_time");
						subtitleMode = getIntAttr(xpp, "mode");
					}

				}
				eventType = xpp.next();
			}
			fstream.close();
		} catch (Exception e) {
			// Any failure, from a missing file to malformed XML, is logged and reported as false.
			// Sections parsed before the error remain set.
			Logger.warn(TAG, e.getMessage());
			// Could not read file
			return false;
		}

		return true;
	}
}
