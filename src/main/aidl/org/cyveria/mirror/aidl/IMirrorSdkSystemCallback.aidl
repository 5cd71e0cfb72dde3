package org.cyveria.mirror.aidl;

interface IMirrorSdkSystemCallback {
    void onMirrorConnectStatusChange(int status);
    void onMirrorCoreAudioStart(int sampleRate, int bit, int channel, int decodeType);
    void onMirrorCoreAudioPlay(in byte[] data);
    void onMirrorCoreAudioStop(int stopMusic);
    void onMirrorCoreVideoStart(int width, int height, int fps, int flag);
    void onMirrorCoreVideoPlay(in byte[] data, int length);
    void onMirrorCoreVideoStop();
    void onMirrorCoreMicrophoneStart(int sampleRate, int byteLength, int channelCount, int audioFormat);
    int onMirrorCoreMicrophoneStopCapture(in byte[] pcm, int channelCount);
    void onMirrorCoreMicrophoneStop();
}
