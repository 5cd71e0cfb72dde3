/*
 * Loads a plain-text config file on a background thread and exposes its values to the rest of the
 * app. The first non-blank, non-"#" line is taken as a channel id, and each later line is parsed
 * as a key=value pair into a map. On success, init publishes the channel id to
 * CommonParams.VEHICLE_CHANNEL, writes the full-screen flag and video width and height into the
 * SpeedPlayManager settings editor, and then sets a static success flag. Callers poll
 * getReadConfStatus and isReadMaxTime after calling init on the single lazily created instance.
 * The getters read the shared map and return false, null or Integer.MIN_VALUE when the map or key
 * is absent.
 */
package org.cyveria.mirror.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import org.cyveria.mirror.headunit.SpeedPlayManager;

public class CarplayConfUtil {
    public static final String KEY_INT_SCREEN_MM_WIDTH = "CARPLAY_SCREEN_MM_WIDTH";
    public static final String KEY_INT_SCREEN_MM_HEIGHT = "CARPLAY_SCREEN_MM_HEIGHT";

    public static final String KEY_INT_CARPLAY_DISPLAY_VIDEO_HEIGHT = "CARPLAY_DISPLAY_VIDEO_HEIGHT";
    public static final String KEY_INT_CARPLAY_DISPLAY_VIDEO_WIDTH = "CARPLAY_DISPLAY_VIDEO_WIDTH";
    public static final String KEY_CARPLAY_FULL_SCREEN_DISPLAY = "CARPLAY_FULL_SCREEN_DISPLAY";
    public static final String KEY_INT_CARPLAY_SCREEN_TOUCH_WIDTH = "CARPLAY_SCREEN_TOUCH_WIDTH";
    public static final String KEY_INT_CARPLAY_SCREEN_TOUCH_HEIGHT = "CARPLAY_SCREEN_TOUCH_HEIGHT";
    public static final String KEY_INT_AAUTO_DISPLAY_VIDEO_WIDTH = "AAUTO_DISPLAY_VIDEO_WIDTH";
    public static final String KEY_INT_AAUTO_DISPLAY_VIDEO_HEIGHT = "AAUTO_DISPLAY_VIDEO_HEIGHT";
    public static final String KEY_INT_AAUTO_DISPLAY_VIDEO_FPS = "AAUTO_DISPLAY_VIDEO_FPS";
    public static final String KEY_INT_AAUTO_DISPLAY_VIDEO_DENSITY = "AAUTO_DISPLAY_VIDEO_DENSITY";

    public static final String KEY_CARPLAY_IAP_PATH = "CARPLAY_IAP_PATH";
    public static final String KEY_MPU_STATUS_BAR_HEIGHT = "MPU_STATUS_BAR_HEIGHT";

    public static final String KEY_SPEEDPLAY_CONFIG_FILE_PATH = "SPEEDPLAY_CONFIG_FILE_PATH";
    public static final String KEY_SPEED_PLAY_MODE_SUPPORT_DEFAULT = "SPEED_PLAY_MODE_SUPPORT_DEFAULT";
    private static final String TAG = "CarplayConfUtil";
    private static final String CONF_FILE_DIR = "/data/local/tmp/quatetec";
    private static final String CONF_FILE = "sdcf";
    private static final int CONF_FILE_NOT_EXISTS = 1;
    private static final int CONF_FILE_READ_EXCEPTION = 2;
    private static final int CONF_FILE_READ_SUCCESS = 0;

    /**
     * Compared with readConfCnt, which counts calls to init rather than finished or failed reads,
     * so isReadMaxTime turns true on the fifth call even while reads are still running.
     */
    private static final int MAX_TIME_READ_CONF = 5;
    /**
     * Static and volatile so threads polling getReadConfStatus see the value written by the reader
     * thread. It is reset to false at the start of each read, so a check made during a re-read
     * reports false.
     */
    private static volatile boolean isReadConfSuccess = false;

    private int readConfCnt = 0;

    private String channelId = null;
    /**
     * Holds keys and values with all spaces removed by readsdcf. It stays null until the first
     * read gets past opening the file.
     */
    private HashMap<String, String> propertyMap = null;

    private static volatile CarplayConfUtil mInstance;

    private CarplayConfUtil() {
    }

    /**
     * Double-checked locking: the volatile field keeps a second thread from seeing a partly built
     * instance, and the inner null check stops two threads from both constructing one.
     */
    public static CarplayConfUtil getInstance() {
        if (mInstance == null) {
            synchronized (CarplayConfUtil.class) {
                if (mInstance == null) {
                    mInstance = new CarplayConfUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns at once, so the outcome is known only once the thread finishes. Callers must poll
     * getReadConfStatus instead of reading values right after this call.
     */
    public void init() {
        readConfCnt++;
        new Thread() {
            @Override
            public void run() {
                // Locking on the instance keeps overlapping init calls from interleaving their
                // resets of channelId and propertyMap with another thread's parse.
                synchronized (CarplayConfUtil.this) {
                LogUtil.e(TAG, "begin to read sdcf");
                isReadConfSuccess = false;
                int ret = readsdcf();
                if (ret == CONF_FILE_READ_SUCCESS) {
                    LogUtil.e(TAG, "read conf form sdcf success");
                } else if (ret == CONF_FILE_NOT_EXISTS) {
                    LogUtil.e(TAG, "read conf form sdcf fail: file not exist");
                    isReadConfSuccess = false;
                    return;
                } else if (ret == CONF_FILE_READ_EXCEPTION) {
                    LogUtil.e(TAG, "read conf form sdcf fail: get exception");
                    isReadConfSuccess = false;
                    return;
                }

                // A file that opens but holds only blank or comment lines reaches here with no
                // channel id and counts as a failure.
                if (!TextUtils.isEmpty(channelId)) {
                    LogUtil.e(TAG, "read channel id form sdcf: " + channelId);
                    // Set before updateProperty runs, so the global channel stays changed even
                    // when the property update fails.
                    CommonParams.VEHICLE_CHANNEL = channelId;
                    LogUtil.e(TAG, "channel = "+ CommonParams.VEHICLE_CHANNEL);
                    if (updateProperty()) {
                        LogUtil.d(TAG, "update property success");
                        isReadConfSuccess = true;
                        LogUtil.e(TAG, "end to read sdcf");
                    } else {
                        LogUtil.d(TAG, "update property fail");
                        isReadConfSuccess = false;
                    }
                } else {
                    LogUtil.e(TAG, "read channel id form sdcf fail");
                    isReadConfSuccess = false;
                }
                }
            }
        }.start();
    }

    private int readsdcf() {
        BufferedReader reader = null;
        int ret = CONF_FILE_READ_SUCCESS;
        try {
            File file = new File(CONF_FILE_DIR + File.separator + CONF_FILE);
            // A missing file throws here, before the resets below. The map and channel id from an
            // earlier read then stay in place, and the getters keep answering from them.
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            // Used only for log output, and it keeps counting across both loops.
            int line = 1;
            propertyMap = new HashMap<String, String>();
            channelId = null;
            // 读取渠道号
            while ((tempString = reader.readLine()) != null) {
                LogUtil.d(TAG, "line " + line + ": " + tempString);
                line++;
                // Blank lines and "#" lines, indented or not, are skipped before the channel id.
                if (tempString.trim().isEmpty() || tempString.trim().startsWith("#")) {
                    continue;
                } else {
                    // channelId is reset per read, so a file with only comment lines leaves it null.
                    channelId = tempString.trim();
                    break;
                }
            }
            // 读取属性
            while ((tempString = reader.readLine()) != null) {
                LogUtil.d(TAG, "line " + line + ": " + tempString);
                line++;
                // For example, "  CARPLAY_FULL_SCREEN_DISPLAY = true " becomes
                // "CARPLAY_FULL_SCREEN_DISPLAY=true". Only space characters inside the line are
                // removed.
                tempString = tempString.trim().replace(" ", "");
                if (!tempString.isEmpty() && !tempString.startsWith("#")) {
                    // Only the text between the first and second "=" is kept as the value. A line
                    // with no text after "=" is skipped, so the key reads as absent.
                    String[] arr = tempString.split("=");
                    // A repeated key overwrites the earlier one, so the last line for a key wins.
                    if (arr.length > 1) propertyMap.put(arr[0], arr[1]);
                }
            }
        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, "[ERROR]read to file exception 1");
            ret = CONF_FILE_NOT_EXISTS;
            e.printStackTrace();
        } catch (Exception e) {
            LogUtil.e(TAG, "[ERROR]read file exception");
            ret = CONF_FILE_READ_EXCEPTION;
            e.printStackTrace();
        } finally {
            // The reader is null only when opening the file failed, so there is nothing to close.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return ret;
    }

    private boolean updateProperty() {
        SharedPreferences.Editor editor = SpeedPlayManager.getInstance().getSettings().getEditor();
        boolean full_screen = getBooleanFromMap(KEY_CARPLAY_FULL_SCREEN_DISPLAY);
        int width;
        int height;
        // A missing key yields Integer.MIN_VALUE rather than an exception, and that value is
        // stored. Only non-numeric text such as "1280x720" throws here.
        try {
            width = getIntFromMap(KEY_INT_CARPLAY_DISPLAY_VIDEO_WIDTH);
            height = getIntFromMap(KEY_INT_CARPLAY_DISPLAY_VIDEO_HEIGHT);
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, "invalid video size in sdcf");
            return false;
        }
        // The puts run only after both sizes have parsed, so an invalid size leaves the stored
        // settings unchanged. commit writes synchronously and returns whether the write succeeded.
        editor.putBoolean("full_screen", full_screen);
        editor.putInt("screen_width", width);
        editor.putInt("screen_height", height);
        return editor.commit();
    }

    /**
     * Needs the exact, case-sensitive text "true", so "True" gives false, unlike
     * getBooleanProperty.
     */
    public boolean getBooleanFromMap(String key) {
        if (propertyMap == null) {
            LogUtil.e(TAG, "propertyMap is null");
            return false;
        }
        try {
            String value = propertyMap.get(key);
            return (value != null && value.equals("true")) ? true : false;
        } catch (Exception e) {
            LogUtil.d(TAG, "get property fail: " + key);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * NumberFormatException from Integer.valueOf is not caught here, and updateProperty relies on
     * that to reject invalid sizes. For example, "720" returns 720, while an absent key returns
     * the Integer.MIN_VALUE sentinel.
     */
    public int getIntFromMap(String key) {
        if (propertyMap == null) {
            LogUtil.e(TAG, "propertyMap is null");
            return Integer.MIN_VALUE;
        }
        String value = propertyMap.get(key);
        if (value != null) {
            return Integer.valueOf(value);
        }
        return Integer.MIN_VALUE;
    }

    public String getStringFromMap(String key) {
        if (propertyMap == null) {
            LogUtil.e(TAG, "propertyMap is null");
            return null;
        }
        try {
            String value = propertyMap.get(key);
            if (value != null) {
                return value;
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "get property fail: " + key);
            e.printStackTrace();
            return null;
        }
        return null;
    }

    public int getIntProperty(String key) {
        LogUtil.e(TAG, "can not find key: " + key);
        return Integer.MIN_VALUE;
    }

    /**
     * Boolean.parseBoolean ignores case, so "TRUE" gives true and "yes" gives false.
     */
    public boolean getBooleanProperty(String key) {
        if (propertyMap == null) {
            LogUtil.e(TAG, "propertyMap is null");
            return false;
        }
        try {
            String value = propertyMap.get(key);
            if (value != null) {
                return Boolean.parseBoolean(value);
            }
            return false;
        } catch (Exception e) {
            LogUtil.d(TAG, "get property fail: " + key);
            e.printStackTrace();
            LogUtil.e(TAG, "can not find key: " + key);
            return false;
        }
    }

    public String getStringProperty(String key) {
        if (propertyMap == null) {
            LogUtil.e(TAG, "propertyMap is null");
            return null;
        }
        try {
            String value = propertyMap.get(key);
            if (value != null) {
                return value;
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "get property fail: " + key);
            e.printStackTrace();
            LogUtil.e(TAG, "can not find key: " + key);
            return null;
        }
        return null;
    }

    /**
     * False before the first init, during any read, and after any failed read.
     */
    public boolean getReadConfStatus() {
        return isReadConfSuccess;
    }

    /**
     * With MAX_TIME_READ_CONF at 5, this returns true once init has been called five times,
     * whatever those reads returned.
     */
    public boolean isReadMaxTime() {
        return (readConfCnt >= MAX_TIME_READ_CONF);
    }
}
