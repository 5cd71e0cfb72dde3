/*
 * Tracks the phone's call state through two TelephonyManager listeners and forwards it to one
 * optional SdPhoneStateListener. One listener stores the number from call-state changes and the
 * other stores the latest PreciseCallState. Each change passes both stored values on, except a
 * call going idle, which only clears the number. A static helper broadcasts a day or night command
 * to another package.
 */
package com.quatetec.utils;

import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.telephony.PhoneStateListener;
import android.telephony.PreciseCallState;
import android.telephony.TelephonyManager;
import android.util.Log;

public class Phone4GUtils {
    private final String TAG = "Phone4GUtils";
    private TelephonyManager mTelephonyManager;
    private PreciseCallState mPreciseCallState;
    private SdPhoneStateListener mSdPhoneStateListener;
    /**
     * Starts empty and is reset to empty whenever the call state returns to idle.
     */
    private String mPhoneNumber = "";
    public Phone4GUtils(Context context){
        // Instance field initializers run before this constructor body, so both anonymous
        // listeners already exist when they are passed to listen().
        mTelephonyManager = (TelephonyManager)context.getSystemService(context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(m4GPhoneListener, PhoneStateListener.LISTEN_PRECISE_CALL_STATE);
        mTelephonyManager.listen(m4GPhoneCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        Log.d(TAG,"Phone4GUtils listen LISTEN_PRECISE_CALL_STATE");
    }

    /**
     * Only one listener is kept, so a later call replaces it, and passing null stops forwarding
     * while the stored state keeps updating.
     */
    public void setSdPhoneStateListener(SdPhoneStateListener sdPhoneStateListener){
        mSdPhoneStateListener = sdPhoneStateListener;
    }

    public static void setNightMode2SpeedPlay(Context context, boolean isNight) {
        Intent intent = new Intent("com.quatetec.speedplay.receive");
        intent.setPackage("com.quatetec.speedplay");
        intent.putExtra("command", isNight ? "REQ_NIGHT_MODE_CMD" : "REQ_DAY_MODE_CMD");
        // The broadcast goes to every user rather than only the current one, and is limited to the
        // package set above.
        context.sendBroadcastAsUser(intent, UserHandle.ALL);
    }

    private PhoneStateListener m4GPhoneCallStateListener = new PhoneStateListener(){
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            Log.d(TAG,"Phone4GUtils onCallStateChanged phoneNumber="+phoneNumber+"  state="+state);
            mPhoneNumber = phoneNumber;
            if(state == TelephonyManager.CALL_STATE_IDLE){
                mPhoneNumber = "";
            }else{
                if(mSdPhoneStateListener != null){
                    // mPreciseCallState is still null here if no precise-state event has arrived
                    // yet.
                    mSdPhoneStateListener.onPreciseCallStateChanged(mPreciseCallState,mPhoneNumber);
                }
            }
        }
    };

    private PhoneStateListener m4GPhoneListener = new PhoneStateListener() {
        @Override
        public void onPreciseCallStateChanged(PreciseCallState phoneCallState) {
            super.onPreciseCallStateChanged(phoneCallState);
            Log.d(TAG,"Phone4GUtils onPreciseCallStateChanged state="+phoneCallState);
            mPreciseCallState = phoneCallState;
            if(mSdPhoneStateListener != null){
                mSdPhoneStateListener.onPreciseCallStateChanged(mPreciseCallState,mPhoneNumber);
            }
        }
    };

    public interface SdPhoneStateListener {
         void onPreciseCallStateChanged(PreciseCallState phoneCallState,String phoneNumber);
    }
}
