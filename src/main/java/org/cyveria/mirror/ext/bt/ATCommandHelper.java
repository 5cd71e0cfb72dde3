/*
 * Formats text commands for the module and sends them through the command sender singleton. Each
 * command gets a CRLF terminator, and the helper methods build prefixed commands from addresses
 * and UUID lists; null or empty input sends nothing.
 */
package org.cyveria.mirror.ext.bt;

import android.text.TextUtils;
import android.util.Log;

import com.cyveria.carplayjni.CarplayCmdSender;

import java.util.List;

import org.cyveria.mirror.util.ByteTool;

public class ATCommandHelper {

    public void sendATCommand(String command) {
        if (TextUtils.isEmpty(command)) {
            return;
        }

        // Every command is terminated here, so "IA" goes out as "IA\r\n" and callers pass the bare
        // command.
        command = command + "\r\n";

        CarplayCmdSender.getInstance().sendATCommand(command);
    }

    public void sendBluetoothLocalAddress(byte[] bluetoothLocalAddress) {
        if (bluetoothLocalAddress == null || bluetoothLocalAddress.length <= 0) {
            return;
        }

        String cmd = "DB" + ByteTool.ByteToContinusString(bluetoothLocalAddress);
        sendATCommand(cmd);
    }

    public void sendPairedBluetoothMacAddress(byte[] pairedBluetoothMacAddress) {
        if (pairedBluetoothMacAddress == null || pairedBluetoothMacAddress.length <= 0) {
            return;
        }

        String cmd = "JH" + ByteTool.ByteToContinusString(pairedBluetoothMacAddress);
        sendATCommand(cmd);
    }

    public void sendPairedBluetoothUuids(List<String> uuids) {
        if (uuids == null || uuids.size() <= 0) {
            return;
        }

        // The UUIDs are framed as a block: for ["a","b"], four commands go out in order, "US",
        // "UUa", "UUb", "UE".
        String cmd = "US";
        sendATCommand(cmd);

        for (String uuid : uuids) {
            cmd = "UU" + uuid;
            sendATCommand(cmd);
            Log.d("uuid", "uuid: " + uuid);
        }

        cmd = "UE";
        sendATCommand(cmd);
    }



}
