/*
 * Connects a byte transport to the projection SDK on the phone side. An InputOutputThreads
 * instance drives the frame parser below, which sizes each incoming frame from its header and
 * drops a four-byte prefix. It then routes the rest by its first byte to the command, video or
 * touch handlers, which notify every IShadowTool registered with CarShadowLauncher. Outgoing
 * packets are queued by addPackage and handed out one at a time by dequeueOutgoingFrame, and
 * reader shutdown and I/O errors are posted to the handler given to start. Once stop has run, the
 * object cannot be started again.
 */
package com.cyveria.android.projection.protocol;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyveria.android.projection.sdk.CarShadowLauncher;
import com.cyveria.android.projection.sdk.IShadowTool;
import com.cyveria.android.projection.util.ByteConvert;
import org.cyveria.mirror.util.ByteTool;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class PhoneSideGalReceiver implements IGalReceiver{
	private InputOutputThreads mGalio;
	private Handler mHandler;
	/**
	 * Set by stop and never cleared; after that, start throws, stop returns early and addPackage
	 * drops its input.
	 */
	private boolean mStopped;
	
	/**
	 * Outgoing packets from addPackage; the queue is unbounded, so add never blocks, while
	 * dequeueOutgoingFrame blocks on take until one arrives.
	 */
	private LinkedBlockingQueue<byte[]> queue =new LinkedBlockingQueue<byte[]>();
	/**
	 * Chunks of one split video frame in index order; the list's size is always the index expected
	 * next.
	 */
	private CopyOnWriteArrayList<byte[]> mVideoProtocolQueue = new CopyOnWriteArrayList<byte[]>();
	
    private final InputOutputThreads.FrameParser mFrameParser = new InputOutputThreads.FrameParser() {
        @Override
        public void readerTerminated () {
            // Reader has quit.
            if (mHandler != null) {
                // Code 1000 is sent with no payload; nothing is posted if start has not yet set a
                // handler.
                mHandler.obtainMessage(1000).sendToTarget();
            }
        }
        
        @Override
        public void onIoError (IOException e) {
            if (mHandler != null) {
                // Code 1001 carries the IOException as obj.
                Message msg = mHandler.obtainMessage(1001);
                msg.obj = e;
                msg.sendToTarget();
            }        	
        }
        
        @Override
        public int getFrameSizeToRead (byte[] headerBuffer, int headerLen) {
			
			// The header bytes are copied into an exact-length array so ByteConvert.bytesToInt
			// sees only them; its result is the frame length to read.
			byte[] length = new byte[headerLen];
			System.arraycopy(headerBuffer, 0, length, 0, headerLen);
			
			int bytesToRead = ByteConvert.bytesToInt(length);
			
			return bytesToRead;
        }
        
        @Override
        public void enqueueIncomingFrame (byte[] frame, int len) {
   
        	// Five bytes is the minimum: four prefix bytes plus the module type byte; a len beyond
        	// the array would make the copy below throw.
        	if (frame == null || len < 5 || len > frame.length) {
        		return;
        	}
        	byte[] temp = new byte[len];
			System.arraycopy(frame, 0, temp, 0, len);
			
        	// The first four bytes are dropped, so frameData[0] is the module type.
        	byte[] frameData = new byte[temp.length-4];
        	System.arraycopy(temp, 4, frameData, 0, frameData.length);
			
        	byte galType = (byte)(frameData[0]&0xFF);
        	switch(galType){
        	case 1://命令模块
        		handleCmdModuleControl(frameData,temp);
        		break;
        	case 2://视频模块
        		// The type byte is stripped so rebuildH264Data finds its count and index fields at
        		// offset 0.
        		byte[] frameDataClone = new byte[frameData.length-1];
        		System.arraycopy(frameData, 1, frameDataClone, 0, frameDataClone.length);
        		rebuildH264Data(frameDataClone);
        		break;        	
        	case 6://touch模块
        		handleTouchModuleControl(frameData);
        		break;
        	// Unknown module types are ignored.
        	default:
        		break;
        	}
        }
        
        @Override
        public int dequeueOutgoingFrame (byte[] buffer ) {
        	//从队列中取到应用层发送过来的数据
        	try {
        		// Blocks the caller until addPackage supplies a packet.
        		byte[] data = queue.take();
        		if(data!=null && data.length>0){

					Log.d("wifi", "dequeueOutgoingFrame,buffer: " + buffer.length + " ,data: " + data.length);
        			
        			//把从队列中取出来的数据放到缓冲区 （buffer）里面
        			if(buffer.length >= data.length){
        	        	System.arraycopy(data, 0, buffer, 0, data.length);
        	        	return data.length;
        			}else{
        				System.arraycopy(data, 0, buffer, 0, buffer.length);
        				return buffer.length;
        			}
        		}
			} catch (InterruptedException e) {
				// On interrupt, as with an empty packet, 0 is returned.
				e.printStackTrace();
			}
        	return 0;
        	
        }
        
    };

	public PhoneSideGalReceiver() {
		mGalio = new InputOutputThreads(mFrameParser);
	}

	@Override
	public void start(Transport transport, Handler handler) {
        // A stopped receiver cannot be restarted; a new instance is needed.
        if (mStopped) {
            throw new RuntimeException("can't be started after teardown");
        }
        // The handler is stored before the threads start, so the reader's callbacks can already
        // post to it.
        mHandler = handler;
        mGalio.start(transport);
	}

	@Override
	public void stop() {
        if (mStopped) {
            return;
        }
        mStopped = true;
        mGalio.stop();
	}

	@Override
	public void addPackage(byte[] frame) {
        if (mStopped) {
            return;
        }
        // Packets added after stop are silently dropped.
        queue.add(frame);
	}
	
	
    private void handleTouchModuleControl(byte[] frameData){
    	
    	// 21 bytes is one type byte plus five four-byte fields: x, y, action, width and height.
    	if (frameData.length < 21) {
    		return;
    	}
    	//获取点的 x y 等
    	int position = 1;
    	
    	byte[] x = new byte[4];
    	System.arraycopy(frameData, position, x, 0, 4);
		position += 4;
		float posx = ByteConvert.byte2float(x, 0);		
		Log.d("touch", "x: " + posx);
		
    	byte[] y = new byte[4];
    	System.arraycopy(frameData, position, y, 0, 4);
		position += 4;
		float posy = ByteConvert.byte2float(y, 0);		
		Log.d("touch", "y: " + posy);

		
		byte[] action = new byte[4];
    	System.arraycopy(frameData, position, action, 0, 4);
		position += 4;
		int posAction = ByteConvert.bytesToInt(action);		
		Log.d("touch", "action: " + posAction);
		
		byte[] width = new byte[4];
    	System.arraycopy(frameData, position, width, 0, 4);
		position += 4;
		int posWidth = ByteConvert.bytesToInt(width);		
		Log.d("touch", "width: " + posWidth);
		
		byte[] height = new byte[4];
    	System.arraycopy(frameData, position, height, 0, 4);
		int posHeight = ByteConvert.bytesToInt(height);		
		Log.d("touch", "height: " + posHeight);

		// Each registered tool gets the same decoded touch; with a null or empty list the event is
		// dropped.
		CopyOnWriteArrayList<IShadowTool> mShadowToolList = CarShadowLauncher.getInstance().getShadowToolList();
		if(mShadowToolList!=null && mShadowToolList.size()>0){
			for(IShadowTool mTmp:mShadowToolList){
				mTmp.phone_onRequestEmulateTouchEvent(posx, posy,posAction,posWidth,posHeight);
			}
		}
    	
    }
    
    private void handleCmdModuleControl (byte[] frameData,byte[] frame) {
    	Log.d("vio", "data: " + ByteTool.ByteToString(frameData));
    	// Byte 1 holds the command code and byte 2 its value, so three bytes is the minimum.
    	if (frameData.length < 3) {
    		return;
    	}
    	byte param = frameData[1];
    	param = (byte)(param&0xFF);
    	switch(param){
        	case 2:{
        		byte mVideoMode = frameData[2];
        		mVideoMode = (byte)(mVideoMode&0xFF);
        		// Only value 1 means start; any other value, 0 included, is handled as stop.
        		if(mVideoMode==1){
            		Log.d("vio", "request video start");
                    CopyOnWriteArrayList<IShadowTool> mShadowToolList = CarShadowLauncher.getInstance().getShadowToolList();
                    if(mShadowToolList!=null && mShadowToolList.size()>0){
                    	for(IShadowTool mTmp:mShadowToolList){
                    		mTmp.phone_onRequestVideoStart();
                    	}
                    }
        		} else{
        			Log.d("vio", "request video stop");
                    CopyOnWriteArrayList<IShadowTool> mShadowToolList = CarShadowLauncher.getInstance().getShadowToolList();
                    if(mShadowToolList!=null && mShadowToolList.size()>0){
                    	for(IShadowTool mTmp:mShadowToolList){
                    		mTmp.phone_onRequestVideoStop();
                    	}
                    }
        		}
        	}break;
        	case 3:{
        		byte mHandshakeStatus = frameData[2];
        		int handshakeStatus = (mHandshakeStatus&0xFF);
        		// Only status 0 is forwarded; the whole frameData, type byte included, goes to
        		// each tool.
        		if(handshakeStatus==0){
        			Log.d("vio", "receive car side ack info");
                    CopyOnWriteArrayList<IShadowTool> mShadowToolList = CarShadowLauncher.getInstance().getShadowToolList();
                    Log.d("vio", "mShadowToolList "+mShadowToolList);
                    if(mShadowToolList!=null && mShadowToolList.size()>0){
                    	Log.d("vio", "mShadowToolList.size(): "+mShadowToolList.size());
                    	for(IShadowTool mTmp:mShadowToolList){
                    		Log.d("vio", "mShadowToolList.size():foreach "+mShadowToolList.size());
                    		mTmp.onReceiveHandShake(handshakeStatus,frameData);
                    	}
                    }
                    
        		}
        	}break;
        	case 4:{
        		byte mHeartbeatStatus = frameData[2];
        		int heartbeatStatus = (mHeartbeatStatus&0xFF);
        		// As with the handshake, only status 0 reaches the tools.
        		if(heartbeatStatus==0){
        			Log.d("vio", "receive car side heart beat info");
                    CopyOnWriteArrayList<IShadowTool> mShadowToolList = CarShadowLauncher.getInstance().getShadowToolList();
                    Log.d("vio", "mShadowToolList "+mShadowToolList);
                    if(mShadowToolList!=null && mShadowToolList.size()>0){
                    	Log.d("vio", "mShadowToolList.size(): "+mShadowToolList.size());
                    	for(IShadowTool mTmp:mShadowToolList){
                    		Log.d("vio", "mShadowToolList.size():foreach "+mShadowToolList.size());
                    		mTmp.onReceiveHeartBeatSignal(heartbeatStatus,frameData);
                    	}
                    }
                    
        		}
        	}break;
        	default:break;
    	}
    }
    
	/**
	 * Size of each chunk but the last in a split video frame; reassembly puts chunk i at offset i
	 * * MAX_FRAME.
	 */
	final int MAX_FRAME = 2048;// 每包视频数据帧的最大值
	int test = 0;

	/**
	 * Scratch buffers reused on every call to hold the count and index fields before conversion.
	 */
	byte[] CMD_PACKET = new byte[4];// 标识数据包总数
	byte[] CMD_INDEX = new byte[4];// 标识数据包的序号
	/**
	 * 视频数据是H264的数据，视频数据重新打包 把数据包总数和数据包序号和本包的数据转为字节放入byte【】里面 数结构为 byte[]
	 * part_file_packet = new byte[8 + length]; part_file_packet[
	 * 0~3] = 数据包总数; part_file_packet[ 4~7] = 数据包序号; part_file_packet[ 8~length]
	 * = 本包数据;
	 */
	public void rebuildH264Data(byte[] part_file_packet) {

		// Eight bytes covers the two four-byte header fields; the content may be empty.
		if (part_file_packet == null || part_file_packet.length < 8) {
			return;
		}
		System.arraycopy(part_file_packet, 0, CMD_PACKET, 0,
				4);
		System.arraycopy(part_file_packet, 4, CMD_INDEX, 0,
				4);

		int packageSize = ByteConvert.bytesToInt(CMD_PACKET);
		int index = ByteConvert.bytesToInt(CMD_INDEX);
		// 播放视频
		int contentLen = part_file_packet.length - 8;
		byte[] part_file = new byte[contentLen];
		System.arraycopy(part_file_packet, 8, part_file, 0, contentLen);
		// A count of 1 means the whole frame is in this packet, so it is delivered at once without
		// checking the index.
		if (packageSize == 1) {
			// 整帧视频，直接播放
            	CopyOnWriteArrayList<IShadowTool> mShadowToolList = CarShadowLauncher.getInstance().getShadowToolList();
            	if(mShadowToolList!=null && mShadowToolList.size()>0){
            		for(IShadowTool mTmp:mShadowToolList){
            			mTmp.onVideoDataReceived(part_file,part_file.length);
            		}
            	}
		} else {
			// 分包视频，保存
			if (packageSize <= 0 || packageSize > Integer.MAX_VALUE / MAX_FRAME
					|| index < 0 || index >= packageSize
					|| contentLen > MAX_FRAME) {
				// Reached when the count is not positive, count times MAX_FRAME could overflow an
				// int, the index is outside 0..count-1, or the chunk exceeds MAX_FRAME; any partly
				// built frame is discarded.
				mVideoProtocolQueue.clear();
				return;
			}
			// Index 0 starts a new frame, discarding any unfinished one.
			if (index == 0) {
				mVideoProtocolQueue.clear();
			}
			// Chunks must arrive in order with no gaps; a missing or repeated index drops the
			// frame being built, and its later chunks fail here too until index 0 arrives.
			if (index != mVideoProtocolQueue.size()) {
				mVideoProtocolQueue.clear();
				return;
			}
			mVideoProtocolQueue.add(part_file);
			// For example, count 3 with chunks of 2048, 2048 and 500 bytes gives dataSize 2 * 2048
			// + 500 = 4596, copied at offsets 0, 2048 and 4096.
			if (index == packageSize - 1) {

				// 最后一帧
				int dataSize = (mVideoProtocolQueue.size() - 1) * MAX_FRAME
						+ mVideoProtocolQueue
								.get(mVideoProtocolQueue.size() - 1).length;
				// 合并
				byte[] mFile = new byte[dataSize];
				int postion = 0;
				for (int i = 0; i < mVideoProtocolQueue.size(); i++) {
					byte[] tmpFile = mVideoProtocolQueue.get(i);
					System.arraycopy(tmpFile, 0, mFile, postion, tmpFile.length);
					// The offset steps by MAX_FRAME, not by the chunk's length, so the layout
					// relies on every chunk before the last being exactly MAX_FRAME bytes.
					postion += MAX_FRAME;
				}
				// Cleared before delivery, so the next frame starts from an empty list.
				mVideoProtocolQueue.clear();//clear queue
				//视频内容
            	CopyOnWriteArrayList<IShadowTool> mShadowToolList = CarShadowLauncher.getInstance().getShadowToolList();
            	if(mShadowToolList!=null && mShadowToolList.size()>0){
            		for(IShadowTool mTmp:mShadowToolList){
            			mTmp.onVideoDataReceived(mFile,mFile.length);
            		}
            	}
			} else {
				// 其它中间包，不需处理，等待下一帧视频到达
			}
		}

	}    
}
