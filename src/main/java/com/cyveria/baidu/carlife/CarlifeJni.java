/*
 * The Java side of the CarLife native libraries. Loading the class loads three libraries and calls
 * native_init. The constructor keeps a CarlifeJniCallback and then runs native_setup on a new
 * thread, passing a weak reference to that callback. Of the CarlifeCallbacks methods, the media
 * ones, cmdVideoEncoderInitDone and aoaState are passed on to that callback, and the others have
 * empty bodies. dataAvailableCallback builds a VideoFrame, and when the frame is an H.264 SPS
 * frame it sends the SPS/PPS header and the rest as two separate frames. The native methods at the
 * end cover library start-up, connection, touch input and control of the video encoder.
 */
package com.cyveria.baidu.carlife;

import android.util.Log;

import com.cyveria.apple.carplay.audio.BufferPool;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import org.cyveria.mirror.sink.video.VideoFrame;
import org.cyveria.mirror.util.ByteTool;
import org.cyveria.mirror.util.LogUtil;

public class CarlifeJni implements CarlifeCallbacks{
	
	
	private static final String TAG = "CarlifeJni_Java";
	
	static{
		System.loadLibrary("carlifeSdUsb");
		System.loadLibrary("carlifevehicle");
		System.loadLibrary("CarlifeJni");
		// native_init runs only after all three loadLibrary calls, once, when the class is
		// initialised.
		native_init();
	}
	
	/**
	 * Where the outer interface has dataAvailableCallback, this one has onProjectionUpdate, which
	 * receives the finished VideoFrame objects.
	 */
	protected interface CarlifeJniCallback {
	    //orient and Display Callback
		void cmdScreenOn();
		void cmdScreenOff();
		void cmdScreenUserPresent();

    	void videoHeartBeat();
    	void videoDataReceive(byte[] buffer, int length);
    	
		void aoaState(int state);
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
		void mediaInit(int mFrequency,int mChannelCount,int mSampleBite);
		void mediaStop();
		void mediaNormalData(byte[] buffer, int length);
		void mediaPause();
		void mediaResume();
		void mediaSeek();
		void onProjectionUpdate(VideoFrame frame);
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
		void cmdProtocolVersionMatchStatus(int state);
	}

	private CarlifeJniCallback jniCallback;
	/**
	 * barrier is set to the SPS/PPS length before each split uses it, so its starting value is
	 * never used for a split.
	 */
	private int barrier = 0x27;
	private byte[] mSpsPps;
	protected CarlifeJni(final CarlifeJniCallback jniCallback) {
		setJniCallback(jniCallback);
		
		// native_setup runs on its own thread, so the constructor returns without waiting; because
		// a WeakReference is passed, the reference handed to native code does not by itself keep
		// the callback reachable.
		new Thread(){
			@Override
			public void run() {
				native_setup(new WeakReference<CarlifeJniCallback>(jniCallback));
			}
		}.start();
	}

	private void setJniCallback(CarlifeJniCallback jniCallback){
		this.jniCallback = jniCallback;
	}

	
	@Override
	public void mediaInit(int mFrequency, int mChannelCount, int mSampleBite) {
		if (jniCallback != null) {
			jniCallback.mediaInit(mFrequency, mChannelCount, mSampleBite);
		}
	}

	@Override
	public void mediaNormalData(byte[] buffer, int length) {
		if (jniCallback != null) {
			jniCallback.mediaNormalData(buffer, length);
		}
	}

	@Override
	public void mediaStop() {
		if (jniCallback != null) {
			jniCallback.mediaStop();
		}
	}

	@Override
	public void mediaPause() {
		if (jniCallback != null) {
			jniCallback.mediaPause();
		}
	}

	@Override
	public void mediaResume() {
		if (jniCallback != null) {
			jniCallback.mediaResume();
		}
	}

	@Override
	public void mediaSeek() {
		if (jniCallback != null) {
			jniCallback.mediaSeek();
		}
	}

	@Override
	public void cmdVideoEncoderInitDone(int mPicewidth, int mPiceheight, int mFrameRate) {
		if (jniCallback != null) {
			jniCallback.cmdVideoEncoderInitDone(mPicewidth, mPiceheight, mFrameRate);
		}
	}

	@Override
	public void dataAvailableCallback(int mScreenWidth,long mScreenPhoneAddressLong, ByteBuffer Buffer) {
		splitSpsPpsFrame(mScreenWidth,mScreenPhoneAddressLong, Buffer);
	}
	
	/** Sends an SPS frame as two frames: the SPS/PPS header and the remaining data. */
	private void splitSpsPpsFrame(int mScreenWidth,long mScreenPhoneAddressLong, ByteBuffer Buffer){
	    // With no callback set, the frame is dropped and no VideoFrame is built.
	    if (jniCallback != null) {
	    	VideoFrame frame = new VideoFrame(mScreenWidth,mScreenPhoneAddressLong, Buffer);
	    	
	    	if(ByteTool.isH264SpsFrame(frame)){
	    		byte[] bufferArray = Buffer.array();
	    		// The lengths come from the full backing arrays, not from the buffer's position or
	    		// limit.
	    		byte[] SpsPps = getSpsPps(bufferArray, bufferArray.length);
	    		
	    		// For example, a 24-byte header in a 1000-byte array gives a 24-byte SpsFrame
	    		// followed by a 976-byte DataFrame, both marked to be cached; if no header is
	    		// found, the whole frame goes out unchanged.
	    		if (SpsPps != null && SpsPps.length <= frame.data.array().length) {
	    			barrier = SpsPps.length;
		    		byte[] SpsPpsData = new byte[barrier];
		    		byte[] FrameData = new byte[frame.data.array().length - barrier];
		    		
		    		System.arraycopy(frame.data.array(), 0, SpsPpsData, 0, barrier);
		    		System.arraycopy(frame.data.array(), barrier, FrameData, 0, frame.data.array().length-barrier);
		    		
		    		ByteBuffer SpsPpsBuffer = ByteBuffer.allocate(SpsPpsData.length);
		    		SpsPpsBuffer.put(SpsPpsData);
		    		ByteBuffer FrameBuffer = ByteBuffer.allocate(FrameData.length);
		    		FrameBuffer.put(FrameData);
		    		
		    		VideoFrame SpsFrame = new VideoFrame(mScreenWidth,mScreenPhoneAddressLong, SpsPpsBuffer);
		    		SpsFrame.setCache(true);
			    	jniCallback.onProjectionUpdate(SpsFrame);
			    	VideoFrame DataFrame = new VideoFrame(mScreenWidth,mScreenPhoneAddressLong, FrameBuffer);
		    		DataFrame.setCache(true);
			    	jniCallback.onProjectionUpdate(DataFrame);
			    	// The split path copies the data into two new buffers, so the original buffer
			    	// goes back to BufferPool and frame.data is cleared; on the other paths the
			    	// frame keeps its buffer.
			    	BufferPool.returnBuffer(frame.data);
			    	frame.data = null;
				}else {
			    	jniCallback.onProjectionUpdate(frame);
				}
	    	}else{
		    	jniCallback.onProjectionUpdate(frame);				
			}

	    }  
	}
	
	/** Impelment to get SPS/PPS.  */
	@SuppressWarnings("unused")
	private byte[] getSpsPps(byte[] videoData, int dataLength) {
		int len = 0;
		int i  = 0;

		// Input shorter than 5 bytes is rejected, since byte 4, the NAL header after a 4-byte
		// start code, is read next.
		if (videoData == null || dataLength < 5 || dataLength > videoData.length) {
			return null;
		}

		// Only when that NAL type is 7 (SPS) are two start codes searched for, each pass skipping
		// 5 bytes past the last one. Trace: SPS data at offsets 5..14 with the next start code at
		// 15 gives 15; PPS data from 20 with a start code at 24 gives 24, so bytes 0..23 are
		// returned.
		if ((( videoData[4] ) & 0x1F) == 7) {
			while (i < 2) {
				len += 5;
				len = findFlag2(videoData, len);
				LogUtil.i("H264", "findFlag2 byteCount = " + len);
				i++;
			}
		}

		LogUtil.d("H264", "byteCount = " + len);
		// A length of 0 comes from a non-SPS frame or from a start code that was not found, and
		// null tells the caller to send the frame unsplit.
		if (len <= 0 || len > dataLength) {
			return null;
		}
		 
		mSpsPps = new byte[len];

		System.arraycopy(videoData, 0, mSpsPps, 0, len);
		Log.d("H264", "mSpsPps: " + ByteTool.ByteToString(mSpsPps));
		return mSpsPps;
		
	}
		

	/** Returns the end offset of the NAL unit ending before the next 4-byte start code after start, or 0. */
	private int findFlag2(byte[] bytes, int start) {
		int len2 = 0;
		byte end = 0;
		int cnt = 0;
		int index = start;
		int length = bytes.length;
		// Each outer pass reads one byte and then any run of zeros; cnt counts the run plus the
		// byte that ends it, so cnt >= 4 with a final 1 means at least three zeros and then 1.
		while (index  < length) {
			end = bytes[index++];
			cnt = 1;
			
			while (end == 0 && index  < length) {
				end = bytes[index++];
				cnt++;
			}

			if (end == 1 && cnt >= 4) {
				// index has just passed the 1, so this returns index - 4, the offset of the last
				// four bytes of that run; a start past the end of the array returns 0.
				len2 = index - 5;
				return len2 + 1;
			}
		}

		return 0;
	}
	
	@Override
	public void aoaState(int state) {
		if (jniCallback != null) {
			jniCallback.aoaState(state);
		}
		
	}

	/**
	 * This and the following command callbacks, up to videoHeartBeat, have empty bodies, so these
	 * events stop here even though CarlifeJniCallback declares matching methods for them.
	 */
	@Override
	public void cmdGoToDeskTop() {
		
	}

	@Override
	public void cmdForeground() {
		
	}

	@Override
	public void cmdBackground() {
		
	}

	@Override
	public void cmdCarDataSubscribe() {
		
	}

	@Override
	public void cmdCarDataSubscribeStart() {
		
	}

	@Override
	public void cmdCarDataSubscribeStop() {
		
	}

	@Override
	public void cmdTelStateChangeIdle() {
		
	}

	@Override
	public void cmdTelStateChangeIncoming() {
		
	}

	@Override
	public void cmdTelStateChangeInCalling() {
		
	}

	@Override
	public void cmdTelStateChangeOutGoing() {
		
	}

	@Override
	public void cmdModuleStatus() {
		
	}

	@Override
	public void cmdMicRecordRecogStart() {
		
	}

	@Override
	public void cmdMicRecordWakeupStart() {
		
	}

	@Override
	public void cmdMicRecordEnd() {
		
	}

	@Override
	public void cmdMDBTPairInfro(String deviceName, String deviceAddress, String pinCode, String passKey, String macAddr, String hwType, int status) {
		
	}

	@Override
	public void cmdNaviNextTurnInfo(int type, int DistanceRemainingToNextTurn, String RestName, int naviInfotype, int routRemainTime, long timestamp) {
		
	}

	@Override
	public void cmdMDInfro() {
		
	}

	@Override
	public void cmdMediaInfo(String mTitle, String mArtist, String mAlbum, String mGenre, String mSourceName, int mDuration, int mCurrentPosition, String mAlbumPhotoLocalPath, int mPauseOrPlay) {
		
	}

	@Override
	public void cmdMediaProgressBar(int progress) {
		
	}

	@Override
	public void vrInit(int mFrequency, int mChannelCount, int mSampleBite) {
		
	}

	@Override
	public void vrStop() {
		
	}

	@Override
	public void vrNormalData(byte[] buffer, int length) {
		
	}

	@Override
	public void ttsInit(int mFrequency, int mChannelCount, int mSampleBite) {
		
	}

	@Override
	public void ttsStop() {
		
	}

	@Override
	public void ttsNormalData(byte[] buffer, int length) {
		
	}

	@Override
	public void cmdRegisterConnectException(int action) {
		
	}

	@Override
	public void cmdRegisterFeatureConfigRequest() {
		
	}

	@Override
	public void cmdRegisterMdExit() {
		
	}

	@Override
	public void cmdRegisterMdAuthenResponse(String mdMac) {
		
	}

	@Override
	public void cmdRegisterVideoEncoderJPEGAck() {
		
	}

	@Override
	public void cmdRegisterUIActionSound() {
		
	}

	@Override
	public void cmdRegisterRequestGoToForeground() {
		
	}

	@Override
	public void cmdProtocolVersionMatchStatus(int state) {
		
	}

	@Override
	public void cmdVideoEncoderFrameRateChangeDone(int mNewFrameRate) {
		
	}

	/**
	 * Screen state changes are dropped here in the same way.
	 */
	@Override
	public void cmdScreenOn() {}
	
	@Override
	public void cmdScreenOff() {}
	@Override
	public void cmdScreenUserPresent() {}

	@Override
	public void videoDataReceive(byte[] buffer, int length) {
		
	} 

	@Override
	public void videoHeartBeat() {
		
	}
	
	
	
	/**
	 * native_setup receives the WeakReference made in the constructor as a plain Object.
	 */
	private final native void native_setup(Object weak_this);
    private final native void native_finalize();
    private static final native void native_init();
	
	/**
	 * carLifeLibInit returns an int status, and carLifeLibDestory is its counterpart.
	 */
	public native int carLifeLibInit();
	public native void carLifeLibDestory();

	/**
	 * Four overloads select the connection mode by default, by resolution grade and mode strings,
	 * by an int, or by a USB-or-Bluetooth string.
	 */
	public native int connectionSetup();
	public native int connectionSetup(String screenResolutionGrade,String connectMode);
	public native int connectionSetup(int connectMode);
	public native int connectionSetup(String connectModeUSBOrBT);
	public native void disconnect();
	
	public native int ctrlTouchAction(int action, int x, int y);
	public native int ctrlTouchActionDown(int x, int y);
	public native int ctrlTouchActionUp(int x, int y);
	public native int ctrlTouchActionMove(int x, int y);
	
	/**
	 * CarlifeCmdSender's gotoForeground and gotoBackground call methods with these same names on
	 * the requester.
	 */
	public native int cmdVideoEncoderStart();
	public native int cmdVideoEncoderPause();
	public native int cmdVideoEncoderReset();
	
}
