/*
 * Encodes the screen as H.264 and splits each encoded frame into numbered packets for ScreenLive.
 * startLive configures a MediaCodec encoder from WIDTH, HEIGHT and BITRATE, which the constructor
 * sets from preferences, then points a VirtualDisplay of the MediaProjection at the encoder's
 * input surface and starts this thread. run polls the encoder output, copies each frame and passes
 * it to makeH264Protocol, which adds 8-byte headers, forwards the packets through addPackage and
 * releases the codec buffer. stopLive ends the loop, and run then releases the codec, display and
 * projection.
 */
package com.cyveria.android.projection.live;

import android.annotation.SuppressLint;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;

import com.cyveria.android.projection.util.ByteConvert;
import org.cyveria.mirror.util.PreferenceUtil;
import org.cyveria.mirror.util.ScreenUtil;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoCodec extends Thread{
	private static final String TAG = "VideoCodec";
	private static final String KEY_MAX_FPS_TO_ENCODER = "max-fps-to-encoder";
	/**
	 * These statics are overwritten by each constructor, so the values from the most recent
	 * VideoCodec apply to every instance, including one already constructed.
	 */
	private static int WIDTH = 1920;
	private static int HEIGHT = 1080;

	private static final int DENSITY = 240;
	private static final int FRAME_RATE = 30;
	private static int BITRATE = 16000000;
	private static final int REPEAT_FRAME_DELAY_US = 100000; // repeat after 100ms
	/**
	 * Payload bytes per packet; with the 8-byte header, a packet is at most 2056 bytes.
	 */
	private static final int MAX_FRAME_SIZE = 2048;	// 分包数据的最大长度
	
	byte[] data=new byte[500];
	byte[] data2={'\0',(byte)1,(byte)2,(byte)3};
	byte count;
	private MediaCodec mediaCodec;
	private MediaProjection mediaProjection;
	private VirtualDisplay virtualDisplay;
	private long startTime;
	private long timeStamp;
	private volatile boolean isLiving;

	private ScreenLive screenLive;

	public VideoCodec(ScreenLive screenLive) {
		this.screenLive = screenLive;

		int screenWidth = ScreenUtil.getInstance().getWidthPixels();
		int screenHeight = ScreenUtil.getInstance().getHeightPixels();
		int screenWidthEven = screenWidth & 1;
		int screenHeightEven = screenHeight &1;
		
		// The FORMAT preference picks the size: 720 gives 1280x720, 1080 gives 1920x1080, 480
		// gives 800x480, and any other value also gives 1280x720; BITRATE defaults to 8000000.
		int specResolution = PreferenceUtil.getInstance().getInt("FORMAT", 720);
		int specBitrate = PreferenceUtil.getInstance().getInt("BITRATE", 8000000);
		Log.d("deviceInfo", "specResolution: " + specResolution);
		Log.d("deviceInfo", "specBitrate: " + specBitrate);
		
		if (specResolution == 720) {
			WIDTH  = 1280;	// 1280*720
			HEIGHT = 720;
		} else if (specResolution == 1080) {
			WIDTH  = 1920;	//1920*1080
			HEIGHT = 1080;
		} else if (specResolution == 480) {
			WIDTH  = 800;	// 800*480
			HEIGHT = 480;
		} else {
			WIDTH  = 1280;
			HEIGHT = 720;
		}
		BITRATE = specBitrate;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void run() {
		System.arraycopy(data2,0,data,0,4);
		data[data.length-1]=(byte)0xff;

		isLiving = true;
		// Relies on startLive having created and configured mediaCodec before calling start().
		this.mediaCodec.start();
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		while (isLiving) {
			try {
				// Each pass waits 10 ms before polling; an interrupt during the sleep is
				// swallowed, so only isLiving ends the loop.
				Thread.sleep(10);
			} catch (Exception e) {
			}
			if(this.timeStamp == 0) {
				this.timeStamp = System.currentTimeMillis();
			}
			
			int index = -1;
			try {
				// The timeout is 10 microseconds. Negative results such as try-again-later or
				// output-format-changed fail the index >= 0 check and are skipped.
				index = mediaCodec.dequeueOutputBuffer(info, 10);	// 出错时index保持-1
			} catch (Exception e) {
				Log.i("runCodec", "exception: "+e.getMessage());
			}
			if (index >= 0) {
				ByteBuffer buffer = null;

				buffer = mediaCodec.getOutputBuffer(index);

				// Copying info.size bytes out lets makeH264Protocol release the codec buffer once
				// the packets are built.
				final byte[] bytes = new byte[info.size];

				buffer.get(bytes);
				if (startTime == 0) {
					
					// The first frame's timestamp is converted from microseconds to milliseconds
					// and kept until the loop ends, when it is reset to 0.
					startTime = info.presentationTimeUs / 1000; //微秒转毫秒
				}

				Log.d("VideoCodec", "prj size: "+bytes.length);

				// 封包发送
				makeH264Protocol(bytes, bytes.length, info.presentationTimeUs, index);
			}	// end if (index >= 0)
		}	//end while
		// Teardown runs on this thread after stopLive: the encoder is stopped and released, then
		// the virtual display, then the projection.
		isLiving = false;
		startTime = 0;
		mediaCodec.stop();
		mediaCodec.release();
		mediaCodec = null;
		virtualDisplay.release();
		virtualDisplay = null;	// virtualDisplay.release() release之后GC系统回收
		mediaProjection.stop();
		mediaProjection = null;
	}

	// 该方法将数据以十六进制字符串追加写到外部存储的codecH265.txt, 并返回该字符串
	public String writeContent(byte[] data) {
		
		// Each byte becomes two uppercase hex digits, high nibble first; for example, byte -1
		// masks to 0xF0>>4=15 and 0x0F=15, giving "FF".
		char hex[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',	'A', 'B', 'C', 'D', 'E', 'F'};
		StringBuilder sb = new StringBuilder();

		for (byte note : data) {
			sb.append(hex[(note & 0xf0) >> 4]);
			sb.append(hex[note & 0xf]);
		}
		Log.i(TAG, "writeContent: " +sb.toString());

		FileWriter fw = null;
		try {
			// The second argument opens the file in append mode, so each call adds one line.
			fw = new FileWriter(Environment.getExternalStorageDirectory()+ "/codecH265.txt", true);
			fw.write(sb.toString());
			fw.write("\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();
	}

	/**
	 * 将编码后的帧按传输协议打包:
	 * 开头4个Byte是总分包数；
	 * 第2个4Byte是该分包对应的第几段从0开始；
	 * 后面整个是该分包内容。最后一个分包的长度可能小于MAX_FRAME_SIZE。
	 * @param data 编码后的帧数据
	 * @param totalSize data.length
	 * @param timestamp 微秒时间
	 * @param index codec.dequeueOutputBuffer返回的index
	 */
	public void makeH264Protocol(byte[] data, int totalSize, long timestamp, int index) {
		
		// Header values for an unsplit frame: one packet in total, and this is packet 0.
		byte[] total = ByteConvert.intToBytes(1);	// 1
		byte[] single = ByteConvert.intToBytes(0);	// 0
		//1、分包数量
		if (totalSize > MAX_FRAME_SIZE) {	// 超过MAX_FRAME_SIZE, 拆包
			// Example: totalSize 5000 gives tmp 2, rem 904, len 3, that is payloads of 2048, 2048
			// and 904; totalSize 4096 gives len 2 with rem 0. A frame of exactly 2048 bytes is not
			// split, because the check is strictly greater.
			int tmp = totalSize / MAX_FRAME_SIZE;
			int rem = totalSize % MAX_FRAME_SIZE;
			int len = rem == 0 ? tmp : tmp + 1;
			byte[] arr = ByteConvert.intToBytes(len);	// 分包数
			// On an exact multiple, every packet carries a full 2048-byte payload, so offset ends
			// at totalSize.
			if (rem == 0) {	// 刚好整数倍
				int offset = 0;
				for (int i = 0; i < len; i++) {
					byte[] videoArr = new byte[MAX_FRAME_SIZE + 8];
					System.arraycopy(arr, 0, videoArr, 0, 4);
					System.arraycopy(ByteConvert.intToBytes(i), 0, videoArr, 4, 4);//第2个4字节是该分包编号
					//根据偏移量截取
					byte[] encode = new byte[MAX_FRAME_SIZE];
					//从data中的offset到offset+size的元素，全部复制到encode的第0个到第size-1个元素
					System.arraycopy(data, offset, encode, 0, MAX_FRAME_SIZE);
					//从encode中的第0个到最后的所有元素，全部复制到videoArr中的第8个到第8+size-1个元素
					System.arraycopy(encode, 0, videoArr, 8, MAX_FRAME_SIZE);
					//偏移量累加（每次前进MAX_FRAME_SIZE个字节）
					offset += MAX_FRAME_SIZE;
					//分包数据添加完成
					addPackage(videoArr, timestamp, index);
				}
			} else {
				int offset = 0;
				for (int i = 0; i < len; i++) {
					if (i != len - 1) {//前面的数据分包处理
						byte[] videoArr = new byte[MAX_FRAME_SIZE + 8];
						System.arraycopy(arr, 0, videoArr, 0, 4);	// 前四字节写arr(len)
						System.arraycopy(ByteConvert.intToBytes(i),0, videoArr, 4, 4);
						byte[] encode = new byte[MAX_FRAME_SIZE];
						System.arraycopy(data, offset, encode, 0, MAX_FRAME_SIZE);
						System.arraycopy(encode, 0, videoArr, 8, MAX_FRAME_SIZE);
						offset += MAX_FRAME_SIZE;
						//分包数据添加完成
						addPackage(videoArr, timestamp, index);
					} else {
						// The last packet holds only the remainder, for example 904 + 8 = 912
						// bytes, with its index equal to len - 1.
						byte[] videoArr = new byte[rem + 8];
						System.arraycopy(arr, 0, videoArr, 0, 4);
						System.arraycopy(ByteConvert.intToBytes(i), 0, videoArr, 4, 4);
						byte[] encode = new byte[rem];
						System.arraycopy(data, offset, encode, 0, rem);
						System.arraycopy(encode, 0, videoArr, 8, rem);
						//分包数据添加完成
						offset += rem;
						addPackage(videoArr, timestamp, index);
					}
				}
			}
		} else {
			// 包长度合格，不需分包
			// 开头4个字节是分包的总个数,第2个4字节是该分包对应的第几段从0开始， 后面整个是内容
			byte[] videoArr = new byte[totalSize + 8];
			System.arraycopy(total, 0, videoArr, 0, 4);
			System.arraycopy(single, 0, videoArr, 4, 4);
		
			// The payload starts at byte 8, right after the count and index headers.
			System.arraycopy(data, 0, videoArr, 8, totalSize);	// videoArr前8字节是总的分包个数和当前编号; 剩余是数据
			addPackage(videoArr, timestamp, index);
		}
		
		// Reached once per frame on every branch, after all the data has been copied out; render
		// is false because the encoder has no output surface.
		mediaCodec.releaseOutputBuffer(index, false);
	}
	
	/**
	 * Only the packet bytes reach ScreenLive; the timestamp and buffer index are not passed on.
	 */
	public void addPackage(byte[] buffer, long dts, int type) {
		screenLive.addPackage(buffer);
	}

	/**
	 * Ends the loop in run, which then stops and releases the codec, display and projection.
	 */
	public void stopLive() {
		isLiving = false;
	}

	/**
	 * Call this only once per instance, because start() on a Thread that has already started
	 * throws IllegalThreadStateException.
	 */
	@SuppressLint("NewApi")
	public void startLive(MediaProjection mediaProjection) {
//		设置编码格式和相关参数
		this.mediaProjection = mediaProjection;
		//编码参数
		MediaFormat format = MediaFormat.createVideoFormat("video/avc", WIDTH, HEIGHT);
		//颜色空间 从 MediaCodecInfo.CodecCapabilities 中选择
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		//数据流量
		format.setInteger(MediaFormat.KEY_BIT_RATE, BITRATE);
		//数据帧率
		format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
		//关键帧间隔时间 单位s
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
		// 1000/FRAME_RATE uses integer division, so this stores 33.
		format.setInteger(MediaFormat.KEY_CAPTURE_RATE, 1000/FRAME_RATE);
		format.setInteger(MediaFormat.KEY_INTRA_REFRESH_PERIOD, 1);
		format.setLong(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, REPEAT_FRAME_DELAY_US); // repeat a frame if encoder doesn't receive any input in this amount of time
		format.setFloat(KEY_MAX_FPS_TO_ENCODER, FRAME_RATE);

		try {
//    		通过工厂方法createEncoderByType(String MIMETYPE) 创建实例
			mediaCodec = MediaCodec.createEncoderByType("video/avc");
			//参数1-MediaFormat 参数2-输出Surface，编码不需要，传入null 参数3-解密用的MediaCrypto，传入null 参数4-编码器标记
			mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
//			使用surface作为编码器的输入
			Surface surface = mediaCodec.createInputSurface();
			
			/* 使用VirtualDisplay录屏, 画面绘制到编码器的输入surface
			 * name: An arbitrary name, only used for debugging purposes.
			 * width,height: desired width and height in pixels
			 * density: desired layout density
			 * surface: surface to draw into
			 * flags: VirtualDisplay flags
			 */
			virtualDisplay = mediaProjection.createVirtualDisplay("screen-codec",
					WIDTH, HEIGHT, DENSITY,
					DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
					surface, null, null);
		} catch (IOException e) {
			// On failure, start() is never called, so run does not execute and no packets reach
			// ScreenLive.
			e.printStackTrace();
			return;
		}
		// VideoCodec 内部线程
		start();
	}
}
