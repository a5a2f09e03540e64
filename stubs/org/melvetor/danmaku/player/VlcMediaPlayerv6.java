// Stand-in for the VLC/ffmpeg-based player built for ARMv6 CPUs (native libffmpegv6.so), which can't be had here.
// It hands playback on to android.media.MediaPlayer, as VlcMediaPlayer does.
package org.melvetor.danmaku.player;

public class VlcMediaPlayerv6 extends DefMediaPlayer {
}
