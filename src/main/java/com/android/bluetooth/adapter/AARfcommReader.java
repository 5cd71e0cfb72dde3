/*
 * Thread that reads the session socket's input stream in a loop and passes each chunk on to
 * AdapterBluetoothManager. When the stream is open it reports the link as connected; on an
 * unexpected read failure it reports the link as lost.
 */
package com.android.bluetooth.adapter;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;

import org.cyveria.adapter.sdk.bt.AdapterBluetoothManager;

public class AARfcommReader extends Thread {
    private BluetoothSocket bluetoothSocket;
    private InputStream mInputStream;
    private byte[] mBuffer;
    private AABluetoothServer aaBluetoothServer;

    public AARfcommReader() {
        // A single read returns at most 3072 bytes, so a longer message arrives split across
        // several reports.
        mBuffer = new byte[1024 * 3];
    }

    public void startLive(AABluetoothServer aaBluetoothServer, BluetoothSocket bluetoothSocket){
        this.aaBluetoothServer = aaBluetoothServer;
        this.bluetoothSocket = bluetoothSocket;
        start();
    }

    /**
     * Volatile because stopLive runs on another thread than run.
     */
    private volatile boolean isLiving;

    public void stopLive(){
        isLiving = false;
        if(mInputStream!=null){
            try {
                // Closing the stream makes a blocked read fail. Because isLiving is already false
                // at that point, the catch below reports nothing.
                mInputStream.close();
                mInputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        interrupt();
    }

    @Override
    public void run() {
        try {
            mInputStream = bluetoothSocket.getInputStream();
            if(mInputStream!=null){
                // The flag is set only when the stream was obtained. If getInputStream throws, the
                // loop never runs and neither a connected nor a lost state is reported.
                isLiving = true;
                if(aaBluetoothServer!=null){
                    aaBluetoothServer.onBluetoothSocketConnected();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        while(isLiving){
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(mInputStream!=null){
                try {
                    int len = mInputStream.read(mBuffer);
                    if(len>0){
                        // The buffer is reused, so exactly len bytes are copied out; a 5-byte read
                        // yields a 5-byte array.
                        byte[] sData = new byte[len];
                        System.arraycopy(mBuffer, 0, sData, 0, sData.length);
                        AdapterBluetoothManager.getInstance().reportAndroidAutoRfcommReadData(sData);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A reader stopped by stopLive has its stream closed under it; only a live
                    // reader reports the link as lost.
                    if(isLiving && aaBluetoothServer!=null){
                        aaBluetoothServer.onBluetoothSocketDisconnected();
                    }
                    isLiving = false;
                }
            }
        }
        isLiving = false;
    }
}
