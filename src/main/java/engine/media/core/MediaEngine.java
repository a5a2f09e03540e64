package engine.media.core;

/** The editor's media engine handle; EditorActivity only keeps a field of this type. */
public class MediaEngine {
}
