package org.cyveria.mirror.sink.video;

/**
 * What the native stack's H.264 parser reports of a frame; the stack fills it.
 */
public class H264Header {
}
