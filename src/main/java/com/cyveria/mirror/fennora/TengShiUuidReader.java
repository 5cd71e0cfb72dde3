/*
 * Builds one uuid per channel code by joining the channel code, a dot and the eMMC id read from a
 * fixed License.ini path.
 */
package com.cyveria.mirror.fennora;

import android.util.Log;

import org.cyveria.mirror.util.FileUtil;

/**
 *@ClassName TengShiUuidReader
 *@Description uuid值需要从emmc中获取
 */
public class TengShiUuidReader implements IEasyUuidReader {

    /**
     * The order here sets the order of the returned array.
     */
    private static final String[] CHANNELS = {"11203", "11205"};

    @Override
    public String[] readUuids() {
        // An entry stays null for a code that matches no branch.
        String[] uuids = new String[CHANNELS.length];
        for (int i = 0; i < CHANNELS.length; i++) {
            if ("11203".equals(CHANNELS[i])) {
                final String TENGSHI_MAIN_INFO_FILE = "/storage/emulated/0/EasyConnected/License.ini";
                String emmcId = FileUtil.readEmmcIdByPath(TENGSHI_MAIN_INFO_FILE);
                Log.d("IEasyUuidReader","the emmcId is: " + emmcId);
                // Both branches read the same file, so for an id of "ABC" the results are
                // "11203.ABC" and "11205.ABC"; a null id becomes the text "null".
                uuids[i] = CHANNELS[i] + "." + emmcId;
            } else if ("11205".equals(CHANNELS[i])) {
                final String TENGSHI_MAIN_INFO_FILE = "/storage/emulated/0/EasyConnected/License.ini";
                String emmcId = FileUtil.readEmmcIdByPath(TENGSHI_MAIN_INFO_FILE);
                Log.d("IEasyUuidReader","the emmcId is: " + emmcId);
                uuids[i] = CHANNELS[i] + "." + emmcId;
            }
        }
        return uuids;
    }
}
