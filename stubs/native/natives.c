/*
 * Stand-in for the device-side protocol stacks (CarPlay, Android Auto, CarLife, AirPlay and the
 * USB accessory switch) that the JNI classes load. It is built once under every library name that
 * the Java code loads (libnames.txt), exports each native method that the Java code declares, and
 * answers success, zero or null: a boolean that reports an action's success is true, and
 * native_bluetoothExist is false, as no native Bluetooth stack is here. It drives no device and
 * calls back only where a head unit's stack answers a request by a callback: CarplayJni.getMfiUuid
 * reports the chip's uuid through onReceiveMfiUuid, read here from the machine it runs on (its
 * machine id, or its host name where that is absent). The other Java callbacks stay the project's
 * own entry points.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

JNIEXPORT void JNICALL Java_com_cyveria_baidu_carlife_CarlifeJni_native_1setup(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_baidu_carlife_CarlifeJni_native_1finalize(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_baidu_carlife_CarlifeJni_native_1init(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jint JNICALL Java_com_cyveria_baidu_carlife_CarlifeJni_carLifeLibInit(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_cyveria_baidu_carlife_CarlifeJni_carLifeLibDestory(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jint JNICALL Java_com_cyveria_baidu_carlife_CarlifeJni_connectionSetup(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_cyveria_baidu_carlife_CarlifeJni_disconnect(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jint JNICALL Java_com_cyveria_baidu_carlife_CarlifeJni_ctrlTouchAction(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cyveria_baidu_carlife_CarlifeJni_ctrlTouchActionDown(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cyveria_baidu_carlife_CarlifeJni_ctrlTouchActionUp(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cyveria_baidu_carlife_CarlifeJni_ctrlTouchActionMove(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cyveria_baidu_carlife_CarlifeJni_cmdVideoEncoderStart(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cyveria_baidu_carlife_CarlifeJni_cmdVideoEncoderPause(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cyveria_baidu_carlife_CarlifeJni_cmdVideoEncoderReset(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cyveria_apple_airplay_AirPlayJni_start_1server(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cyveria_apple_airplay_AirPlayJni_stop_1server(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_cyveria_apple_airplay_AirPlayJni_native_1setup(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_apple_airplay_AirPlayJni_native_1finalize(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_apple_airplay_AirPlayJni_native_1init(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_native_1setup(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_native_1finalize(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_native_1init(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jint JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_sd_1auto_1interface_1init(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_sd_1auto_1interface_1uninit(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_sd_1auto_1interface_1release_1video_1focus(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_sd_1auto_1interface_1get_1video_1focus(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_sd_1auto_1interface_1wait(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_sd_1auto_1interface_1reswitch_1aoa(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jint JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_sd_1auto_1interface_1set_1link_1type(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_sd_1auto_1interface_1is_1ready(JNIEnv *env, jobject thiz)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_sd_1auto_1interface_1send_1touch_1event(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_sd_1auto_1interface_1send_1key_1event(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_sd_1auto_1interface_1send_1knob_1event(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_sd_1auto_1interface_1get_1audio_1focus(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_sd_1auto_1interface_1release_1audio_1focus(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_sd_1auto_1interface_1read_1rfcomm(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_sd_1auto_1interface_1link_1shutdown(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_sd_1auto_1interface_1set_1night_1mode(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_sd_1auto_1interface_1set_1driver_1position(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_sd_1auto_1interface_1start(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_sd_1auto_1interface_1stop(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_sd_1auto_1interface_1set_1wifi_1info(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_sd_1auto_1interface_1set_1bt_1paring_1status(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_sd_1auto_1interface_1set_1bt_1paring_1mode(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_sd_1auto_1interface_1set_1video_1info(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_sd_1auto_1interface_1set_1bt_1auth_1data(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_sd_1auto_1interface_1set_1use_1remote_1mic(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_sd_1auto_1interface_1register_1usb_1dev_1backlist(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jint JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_reportLocationData(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cyveria_android_auto_AndroidAutoJni_androidAutoInit(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_cyveria_android_mirrorlink_MirrorLinkJni_native_1finalize(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_android_mirrorlink_MirrorLinkJni_native_1init(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_android_mirrorlink_MirrorLinkJni_native_1setup(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jint JNICALL Java_com_cyveria_android_mirrorlink_MirrorLinkJni_switchMirrorLinkAoa(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJniCallbacks_onReceiveMfiUuid(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJniCallbacks_audio_1record_1start(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jint JNICALL Java_com_cyveria_carplayjni_CarplayJniCallbacks_audio_1record_1read(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJniCallbacks_audio_1record_1stop(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJniCallbacks_disableBluetoothCB(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJniCallbacks_carplayExitCB(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJniCallbacks_onReceiveMfiRawData(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJniCallbacks_onReceiveCallStateUpdateCB(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJniCallbacks_carplayAudioStartCB(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJniCallbacks_carplayAudioStopCB(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJniCallbacks_carplayDuckAudioCB(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJniCallbacks_carplayUnduckAudioCB(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jint JNICALL Java_com_cyveria_carplayjni_CarplayJniCallbacks_carplayVideoDataProcCB(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cyveria_carplayjni_CarplayJniCallbacks_carplayVideoStartCB(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJniCallbacks_carplayVideoStopCB(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJniCallbacks_appleTimeUpdateCB(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJniCallbacks_switchUsbModeCB(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJniCallbacks_returnNativeUICB(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJniCallbacks_postEventFromNative(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJniCallbacks_postVideoFromNative(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJniCallbacks_postAudioFromNative(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJniCallbacks_carplayModesChangeCB(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJniCallbacks_on_1phone_1bluetooth_1name(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJniCallbacks_on_1bluetooth_1connect_1state(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJniCallbacks_connect_1carplay_1wl(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jint JNICALL Java_com_cyveria_carplayjni_CarplayJniCallbacks_media_1player_1setvol(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarPlayCallbacks_connect_1carplay_1wl(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jint JNICALL Java_com_cyveria_carplayjni_CarPlayCallbacks_media_1player_1setvol(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarPlayCallbacks_on_1phone_1bluetooth_1name(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarPlayCallbacks_on_1bluetooth_1connect_1state(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarPlayCallbacks_postEventFromNative(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarPlayCallbacks_postVideoFromNative(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarPlayCallbacks_postAudioFromNative(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarPlayCallbacks_onReceiveMfiUuid(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarPlayCallbacks_carplayModesChangeCB(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarPlayCallbacks_carplayAudioStartCB(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarPlayCallbacks_carplayAudioStopCB(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarPlayCallbacks_carplayDuckAudioCB(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarPlayCallbacks_carplayUnduckAudioCB(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarPlayCallbacks_audio_1record_1start(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jint JNICALL Java_com_cyveria_carplayjni_CarPlayCallbacks_audio_1record_1read(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarPlayCallbacks_audio_1record_1stop(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJni_native_1init(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJni_native_1setup(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJni_native_1finalize(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jint JNICALL Java_com_cyveria_carplayjni_CarplayJni_carplayInit(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cyveria_carplayjni_CarplayJni_start(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJni_stop(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jobject JNICALL Java_com_cyveria_carplayjni_CarplayJni_requestParseH264DataFrame(JNIEnv *env, jobject thiz)
{
    return NULL;
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJni_recordStream(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJni_playStream(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jboolean JNICALL Java_com_cyveria_carplayjni_CarplayJni_switchUSBPortRole(JNIEnv *env, jobject thiz)
{
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_cyveria_carplayjni_CarplayJni_checkUsbOtgInferface(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cyveria_carplayjni_CarplayJni_checkSdCarplay(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cyveria_carplayjni_CarplayJni_chmod777Usb(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJni_write_1local_1dev_1id_1to_1hostapd(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jint JNICALL Java_com_cyveria_carplayjni_CarplayJni_getIntValue(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJni_setValue(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jobject JNICALL Java_com_cyveria_carplayjni_CarplayJni_getStringValue(JNIEnv *env, jobject thiz)
{
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_cyveria_carplayjni_CarplayJni_getMfiUuid(JNIEnv *env, jobject thiz)
{
    char id[256] = "";
    FILE *f = fopen("/etc/machine-id", "r");
    if (f != NULL) {
        if (fgets(id, sizeof id, f) == NULL) {
            id[0] = '\0';
        }
        fclose(f);
    }
    id[strcspn(id, "\r\n")] = '\0';
    if (id[0] == '\0' && gethostname(id, sizeof id - 1) != 0) {
        return -1;
    }
    jmethodID report = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "onReceiveMfiUuid", "(Ljava/lang/String;)V");
    if (report == NULL) {
        return -1;
    }
    (*env)->CallVoidMethod(env, thiz, report, (*env)->NewStringUTF(env, id));
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cyveria_carplayjni_CarplayJni_readIap2DataProc(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJni_setBtAddr(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jint JNICALL Java_com_cyveria_carplayjni_CarplayJni_read_1wifi_1ap_1mac(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cyveria_carplayjni_CarplayJni_read_1wifi_1ap_1channel(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jobject JNICALL Java_com_cyveria_carplayjni_CarplayJni_read_1wifi_1ap_1block_1station(JNIEnv *env, jobject thiz)
{
    return NULL;
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJni_startMainActivity_1Native(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jint JNICALL Java_com_cyveria_carplayjni_CarplayJni_request_1sdmdnsd_1reboot(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cyveria_carplayjni_CarplayJni_checkSdCarplayMonitor(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJni_sendSingleTouchscreen(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJni_sendMulPtrTouchscreen(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJni_sendMediaButton(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJni_sendTelephoneButton(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJni_sendKnobUpdate(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJni_sendSiriButton(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJni_requestNativeDisconnectBlueooth(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJni_requestUI(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJni_CarplayChangeModes(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJni_setNightMode(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJni_forceKeyFrame(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jboolean JNICALL Java_com_cyveria_carplayjni_CarplayJni_initCarplayDecoder(JNIEnv *env, jobject thiz)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJni_setCarplayAudioMode(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jint JNICALL Java_com_cyveria_carplayjni_CarplayJni_getCarplayState(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJni_native_1send_1at_1command(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jboolean JNICALL Java_com_cyveria_carplayjni_CarplayJni_native_1bluetoothExist(JNIEnv *env, jobject thiz)
{
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJni_native_1set_1local_1bt_1address(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJni_iapLaunchApp(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_cyveria_carplayjni_CarplayJni_iapSendPASCD(JNIEnv *env, jobject thiz)
{
}
