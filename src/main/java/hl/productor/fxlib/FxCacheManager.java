package hl.productor.fxlib;

// Frees the frames and render targets FxFrame keeps between sessions.
public class FxCacheManager {
	/**
	 * Both are static in FxFrame, so this empties the pool and programs for every FxFrame at once.
	 */
	public static void release() {
		FxFrame.targetPool.clear();
		FxFrame.releasePrograms();
	}
}
