// Stand-in for the PCM part of libffmpeg's audio chain (decode, mix, change volume, re-encode), a native library
// that can't be had here. VideoMuxer lays compressed samples on the timeline itself; mixing sources into one or
// changing a volume needs that decoding, which this stand-in does not do: it leaves the files as they are and says so.
package org.melvetor.danmaku.player;

import java.util.ArrayList;

class AudioMixer {

	/** Would mix the sources, each at its volume, into output. */
	static boolean mix(ArrayList<String> inputs, ArrayList<Double> volumes, String output) {
		return false;
	}

	/** Would scale each laid-out source of path by its volume (0..100, 50 = unchanged). */
	static boolean applyVolumes(String path, ArrayList<String> volumes) {
		return false;
	}
}
