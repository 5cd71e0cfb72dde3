package org.cyveria.mirror.support.network;

/**
 * Network availability events from MirrorNetworkManager.
 */
public interface MirrorNetworkTool {

    void onNetworkAvailable();

    void onNetworkUnavailable();
}
