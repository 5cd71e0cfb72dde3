/*
 * Callbacks that the CarLife layer raises toward the app: screen state, video heartbeat and data,
 * foreground and background commands, car data subscription, phone and microphone state,
 * navigation and media information, and three audio streams. Media, voice recognition and TTS
 * audio each follow the same init, data and stop sequence. CarlifeJni implements this interface
 * and relays some of these calls to its own callback.
 */
package com.cyveria.baidu.carlife;

import java.nio.ByteBuffer;

public interface CarlifeCallbacks {
	//orient and Display Callback
	void cmdScreenOn();
	void cmdScreenOff();
	void cmdScreenUserPresent();

	void videoHeartBeat();
	void videoDataReceive(byte[] buffer, int length);
	
	void cmdGoToDeskTop();
	void cmdForeground();
	void cmdBackground();//后台
	void cmdCarDataSubscribe();
	void cmdVideoEncoderInitDone(int mPicewidth,int mPiceheight,int mFrameRate);
	void cmdVideoEncoderFrameRateChangeDone(int mNewFrameRate);
	void cmdCarDataSubscribeStart();
	void cmdCarDataSubscribeStop();
	void cmdTelStateChangeIdle();
	void cmdTelStateChangeIncoming();
	void cmdTelStateChangeInCalling();
	void cmdTelStateChangeOutGoing();
	void cmdModuleStatus();
	void cmdMicRecordRecogStart();
	void cmdMicRecordWakeupStart();
	void cmdMicRecordEnd();
	void cmdMDBTPairInfro(String deviceName,String deviceAddress,String pinCode,String passKey,String macAddr,String hwType,int status);
	
	void cmdNaviNextTurnInfo(
			int  type,
			int  DistanceRemainingToNextTurn,
            String RestName,
            int  naviInfotype,
            int routRemainTime,
            long timestamp);
	
	void cmdMDInfro();
	void cmdMediaInfo(
			String mTitle,
            String mArtist,
            String mAlbum,
            String mGenre,
            String mSourceName,
            int mDuration,
            int mCurrentPosition,
            String mAlbumPhotoLocalPath,
            int  mPauseOrPlay);
	
	void cmdMediaProgressBar(int progress);
	/**
	 * The arguments give the stream's frequency, channel count and sample size; the later
	 * mediaNormalData calls carry bytes in that format, each with the count of valid bytes.
	 */
	void mediaInit(int mFrequency,int mChannelCount,int mSampleBite);
	void mediaStop();
	void mediaNormalData(byte[] buffer, int length);
	void mediaPause();
	void mediaResume();
	void mediaSeek();
	void vrInit(int mFrequency,int mChannelCount,int mSampleBite);
	void vrStop();
	void vrNormalData(byte[] buffer, int length);
	//for VR TTS Callback
	void ttsInit(int mFrequency,int mChannelCount,int mSampleBite);
	void ttsStop();
	void ttsNormalData(byte[] buffer, int length);
	void cmdRegisterConnectException(int action);
	void cmdRegisterFeatureConfigRequest();
	void cmdRegisterMdExit();
	void cmdRegisterMdAuthenResponse(String mdMac);
	void cmdRegisterVideoEncoderJPEGAck();
	void cmdRegisterUIActionSound();
	void cmdRegisterRequestGoToForeground();
	/**
	 * CarlifeJni wraps these arguments in a VideoFrame and, for an H.264 SPS frame, splits it into
	 * the header and the rest before passing it on.
	 */
	void dataAvailableCallback(int mScreenWidth,long mScreenPhoneAddressLong, ByteBuffer Buffer);
	void aoaState(int state);
	void cmdProtocolVersionMatchStatus(int state);
}
