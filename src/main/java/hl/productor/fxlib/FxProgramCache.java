package hl.productor.fxlib;

// Drops the registered programs, so that they are built again in the next GL context.
public class FxProgramCache {
	/**
	 * Static, so every effect's programs are dropped together.
	 */
	public static void release() {
		ShaderRegistry.clearPrograms();
	}
}
