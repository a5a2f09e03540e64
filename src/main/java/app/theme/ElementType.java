/*
 * Lists the kinds of timeline element: None or Mesh.
 */
package app.theme;

enum ElementType {
	None, Mesh
};
