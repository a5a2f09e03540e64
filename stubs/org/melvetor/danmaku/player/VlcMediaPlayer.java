// Stand-in for the VLC/ffmpeg-based player (native libvlc + libffmpeg.so), which can't be had here.
// It hands playback on to android.media.MediaPlayer, so MKV and HLS play; FLV, HLV, RM and RMVB report an error.
package org.melvetor.danmaku.player;

public class VlcMediaPlayer extends DefMediaPlayer {
}
