/*
 * Thread that sends queued byte arrays to the socket's output stream, one at a time, in the order
 * they were added. Callers add arrays from any thread with addPackage; run opens the stream and
 * drains the queue. A write failure ends the thread and reports the link as lost to the server.
 */
package com.android.bluetooth.adapter;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

public class AARfcommWriter extends Thread {
    private OutputStream mOutputStream;
    private BluetoothSocket bluetoothSocket;
    /**
     * Unbounded, and take blocks, so the thread waits here whenever nothing is queued.
     */
    private LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    private AABluetoothServer aaBluetoothServer;
    private volatile boolean isLiving;

    public void startLive(AABluetoothServer aaBluetoothServer, BluetoothSocket bluetoothSocket){
        this.aaBluetoothServer = aaBluetoothServer;
        this.bluetoothSocket = bluetoothSocket;
        start();
    }

    public void stopLive(){
        isLiving = false;
        // The interrupt wakes a blocked take. It throws, bytes stays null, and the loop breaks.
        interrupt();
        if(mOutputStream!=null){
            try {
                mOutputStream.close();
                mOutputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        try {
            mOutputStream = bluetoothSocket.getOutputStream();
            if(mOutputStream!=null){
                isLiving = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        while(isLiving){
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restoring the interrupt flag makes the following take throw at once, so a stop
                // during the sleep still ends the loop.
                Thread.currentThread().interrupt();
            }
            byte[] bytes = null;
            try {
                bytes = queue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Null comes only from an interrupted take.
            if(bytes==null){
                break;
            }
            if(mOutputStream!=null){
                try {
                    mOutputStream.write(bytes);
                } catch (IOException e) {
                    e.printStackTrace();
                    isLiving = false;
                    // 客户端断开
                    if(aaBluetoothServer!=null){
                        aaBluetoothServer.onBluetoothSocketDisconnected();
                    }
                }
            }
        }
        isLiving = false;
    }

    public void addPackage(byte[] bytes){
        // Arrays added before run has opened the stream, or after stopping, are dropped without
        // telling the caller.
        if(!isLiving){
            return;
        }
        queue.add(bytes);
    }
}
