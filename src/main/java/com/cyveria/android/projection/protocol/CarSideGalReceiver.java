/*
 * Implements IGalReceiver by plugging a frame parser into InputOutputThreads. The reader thread
 * hands each received frame here, and the first payload byte routes it to one of two paths: module
 * control handling (video start, handshake, heartbeat) or video chunk reassembly. Results go to
 * each IShadowTool listed by CarShadowLauncher. Packets given to addPackage wait in a blocking
 * queue that the writer thread drains, one packet per write, and reader termination and I/O errors
 * are posted to the Handler given to start. Call start once, then stop; after stop, new packets
 * are dropped and start throws.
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

public class CarSideGalReceiver implements IGalReceiver {

    /**
     * Set by stop and never cleared, so a torn-down receiver can't be restarted.
     */
    private boolean mStopped;
    /**
     * Outgoing packets: addPackage adds them from any thread, and the writer thread blocks on take
     * until one arrives.
     */
    private LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    /**
     * Chunks of one multi-chunk picture, in arrival order, held until the chunk with the last
     * index arrives and then cleared.
     */
    private CopyOnWriteArrayList<byte[]> mVideoProtocolQueue = new CopyOnWriteArrayList<>();
    /**
     * Null until start, so status messages raised before then are dropped.
     */
    private Handler mHandler;
    private InputOutputThreads mGalio;
    private final InputOutputThreads.FrameParser mFrameParser = new InputOutputThreads.FrameParser() {

        @Override
        public void readerTerminated() {
            if (mHandler != null) {
                mHandler.obtainMessage(HandlerMsgId.READER_TERMINATED).sendToTarget();
            }
        }

        @Override
        public void onIoError(IOException e) {
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(HandlerMsgId.ON_IO_ERROR);
                msg.obj = e;
                msg.sendToTarget();
            }
        }

        @Override
        public int getFrameSizeToRead(byte[] headerBuf, int headerLength) {
            // Copies the header bytes and lets ByteConvert.bytesToInt turn them into the payload
            // length, which the reader thread then reads after the header.
            byte[] lenBuf = new byte[headerLength];
            System.arraycopy(headerBuf, 0, lenBuf, 0, headerLength);
            int len = ByteConvert.bytesToInt(lenBuf);
            return len;
        }

        @Override
        public void enqueueIncomingFrame(byte[] buf, int frameSize) {
            // 去掉4字节的帧头
            byte[] receiveData = new byte[frameSize - 4];
            // buf is the reader's reused buffer holding header plus payload, and frameSize counts
            // both, so the payload is copied out before the reader overwrites it. Example: a
            // header announcing 10 gives frameSize 14 and a 10-byte payload.
            System.arraycopy(buf, 4, receiveData, 0, receiveData.length);

            // The first payload byte picks the handler: 1 is module control, 2 is a video chunk,
            // and any other value is ignored.
            switch (receiveData[0] & 0xff) {
                case 1:
                    handleCmdModuleControl(receiveData);
                    break;
                case 2:
                    // Drops the type byte so rebuildH264Data finds the chunk header at offset 0.
                    byte[] h246Data = new byte[receiveData.length - 1];
                    System.arraycopy(receiveData, 1, h246Data, 0, h246Data.length);
                    rebuildH264Data(h246Data);
                    break;
            }
        }

        @Override
        public int dequeueOutgoingFrame(byte[] outBuf) {
            /*
               Returned length cannot exceed outBuf.length.
             */
            try {
                // Blocks until a packet is queued; stop interrupts the writer thread, which ends
                // this wait with InterruptedException and a return of 0.
                byte[] data = queue.take();
                if (data != null && data.length > 0) {
                    Log.d("wifi", "dequeueOutgoingFrame,buffer: " + outBuf.length + " ,data: " + data.length);
                    // A packet longer than outBuf is cut to outBuf.length and the rest is not
                    // sent; the writer's buffer holds 65540 bytes.
                    if (outBuf.length >= data.length) {
                        System.arraycopy(data, 0, outBuf, 0, data.length);
                        return data.length;
                    }
                    System.arraycopy(data, 0, outBuf, 0, outBuf.length);
                    return outBuf.length;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Zero, also returned for an empty packet, tells the writer thread there is nothing to
            // send this round.
            return 0;
        }
    };

    public CarSideGalReceiver() {
        // The reader and writer threads are created here but only run once start is called.
        mGalio = new InputOutputThreads(mFrameParser);
    }

    @Override
    public void start(Transport transport, Handler h) {
        if (mStopped) {
            throw new RuntimeException("can't be started after teardown");
        }
        mHandler = h;
        // InputOutputThreads can't start its threads twice, so start must be called at most once
        // per receiver.
        mGalio.start(transport);
    }


    @Override
    public void stop() {
        if (mStopped) {
            return;
        }
        // Set before the threads are stopped, so a repeated stop returns at once.
        mStopped = true;
        mGalio.stop();
    }

    @Override
    public void addPackage(byte[] mBarray) {
        if (mStopped) {
            return;
        }
        // The queue is unbounded, so add never blocks, and packets are sent in the order added.
        queue.add(mBarray);
    }

    /**
     * 处理收到的模块控制信息数据
     *
     * @param data
     */
    private void handleCmdModuleControl(byte[] data) {
        Log.d("vio", "data: " + ByteTool.ByteToString(data));
        // data[0] is the type byte (1), data[1] the command and data[2] its status; only status 1
        // notifies listeners, and unknown commands are ignored.
        switch (data[1] & 0xff) {
            case 1: // 视频开始
                int videoOpStatus = data[2] & 0xff;
                if (videoOpStatus == 1) {
                    Log.d("vio", "video start");
                    // Listeners are fetched from CarShadowLauncher on each message; a null or
                    // empty list means no one is told.
                    CopyOnWriteArrayList<IShadowTool> list = CarShadowLauncher.getInstance().getShadowToolList();
                    if (list != null && list.size() > 0) {
                        for (IShadowTool t : list) {
                            t.onVideoStarted();
                        }
                    }
                }
                break;
            case 3: // 握手
                int handShakeStatus = data[2] & 0xff;
                if (handShakeStatus == 1) {
                    Log.d("vio", "receive phone side ack info");
                    CopyOnWriteArrayList<IShadowTool> list = CarShadowLauncher.getInstance().getShadowToolList();
                    if (list != null && list.size() > 0) {
                        for (IShadowTool t : list) {
                            // The whole control payload is passed along, so listeners can read
                            // bytes beyond the status.
                            t.onReceiveHandShake(handShakeStatus, data);
                        }
                    }
                }
                break;
            case 4: // 心跳
                int heartBeatStatus = data[2] & 0xff;
                if (heartBeatStatus == 1) {
                    Log.d("vio", "receive phone side heart beat info");
                    CopyOnWriteArrayList<IShadowTool> list = CarShadowLauncher.getInstance().getShadowToolList();
                    if (list != null && list.size() > 0) {
                        for (IShadowTool t : list) {
                            t.onReceiveHeartBeatSignal(heartBeatStatus, data);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Size of every chunk but the last in a multi-chunk picture; reassembly places chunk i at
     * offset i * MAX_FRAME.
     */
    final int MAX_FRAME = 2048;
    /**
     * Scratch buffers for the chunk count and chunk index, reused on each call from the reader
     * thread.
     */
    byte[] CMD_PACKET = new byte[4];
    byte[] CMD_INDEX = new byte[4];
    int test = 0;

    public void rebuildH264Data(byte[] data) {
        Log.d("receiveH264", "rebuildH264Data, size: " + data.length);
        // Chunk layout: 4 bytes of total chunk count, 4 bytes of this chunk's index, then the
        // data; ByteConvert.bytesToInt decodes both numbers.
        System.arraycopy(data, 0, CMD_PACKET, 0, CMD_PACKET.length);
        System.arraycopy(data, CMD_PACKET.length, CMD_INDEX, 0, CMD_INDEX.length);

        int realNum = ByteConvert.bytesToInt(CMD_PACKET);
        int index = ByteConvert.bytesToInt(CMD_INDEX);

        byte[] realData = new byte[data.length - CMD_PACKET.length - CMD_INDEX.length];
        System.arraycopy(data, CMD_PACKET.length + CMD_INDEX.length, realData, 0, realData.length);
        if (realNum == 1) {                                   //如果实际收到数据包只有1个，说明发端只发了一个数据包
            CopyOnWriteArrayList<IShadowTool> list = CarShadowLauncher.getInstance().getShadowToolList();
            if (list != null && list.size() > 0) {
                for (IShadowTool t : list) {
                    t.onVideoDataReceived(realData, realData.length);
                }
            }
        } else {                                              //如果这个发端数据包不止一个，那就把收到的数据合并存起来
            mVideoProtocolQueue.add(realData);

            if (index == realNum - 1) {                      //如果这个为最后一个数据包，那就按顺序合并数据，然后传给解码端

                //前面发端的数据包都是最大长度 MAX_FRAME 发过来的，只有最末一个包的长度不定，所以，需要根据前面的计算出最后数据包的长度。
                byte[] videoData = new byte[(mVideoProtocolQueue.size() - 1) * MAX_FRAME + mVideoProtocolQueue.get(mVideoProtocolQueue.size() - 1).length];

                // Example: three chunks with the last holding 500 bytes give 2 * 2048 + 500 = 4596
                // bytes, with chunks written at offsets 0, 2048 and 4096.
                int consumedLength = 0;
                for (int i = 0; i < mVideoProtocolQueue.size(); i++) {
                    byte[] tempData = mVideoProtocolQueue.get(i);
                    System.arraycopy(tempData, 0, videoData, consumedLength, tempData.length);
                    consumedLength += MAX_FRAME;
                }
                // Cleared so the next picture starts with an empty list; chunks are joined in
                // arrival order, not sorted by index.
                mVideoProtocolQueue.clear();

                CopyOnWriteArrayList<IShadowTool> list = CarShadowLauncher.getInstance().getShadowToolList();
                if (list != null && list.size() > 0) {
                    for (IShadowTool t : list) {
                        t.onVideoDataReceived(videoData, videoData.length);
                    }
                }
            }
        }
    }
}
