/*
 * Process-wide singleton that gives access to the app's assets. setContext has to be called first:
 * it stores the AssetManager that readProductCert uses, and it starts a background thread that
 * lists the "cpicon" asset folder into iconsPath. Until that thread finishes, or if the folder is
 * missing or empty, getIconsPath returns null, so readers must allow for null.
 */
package com.cyveria.speedplay.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetUtil {

    private static final String TAG = AssetUtil.class.getSimpleName();
    /**
     * The instance keeps whatever Context setContext received for as long as the process lives.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile AssetUtil instance;
    private static final Object mLock = new Object();
    private Context mContext;
    private AssetManager assetManager;
    /**
     * volatile so that the array written by the listing thread is visible to other threads calling
     * getIconsPath.
     */
    private volatile String[] iconsPath;

    private AssetUtil() {

    }

    /**
     * Double-checked locking: the volatile instance makes sure a second thread sees a fully built
     * object and only one instance is created.
     */
    public static AssetUtil getInstance(){
        if(instance ==null){
            synchronized (mLock){
                if(instance ==null){
                    instance =new AssetUtil();
                }
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        this.mContext = context;
        assetManager = context.getAssets();

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String[] systemPaths = assetManager.list("cpicon");
                    // A null or empty listing leaves any earlier value of iconsPath unchanged.
                    if (systemPaths != null && systemPaths.length > 0) {
                        setIconsPath(systemPaths);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("asset", "IOException: " + e.getMessage());
                }
            }
        }.start();
    }

    public String[] getIconsPath() {
        return iconsPath;
    }

    public void setIconsPath(String[] path) {
        iconsPath = path;
    }

    /**
     * Reads the "speedplay.cert" asset and joins its lines with the line breaks removed, so lines
     * "AB" and "CD" give "ABCD". Returns null if the asset cannot be opened or read.
     */
    public String readProductCert(){
        InputStream is = null;
        BufferedReader in = null;
        String str = null;
        StringBuffer buffer = new StringBuffer();
        try{
            is = assetManager.open("speedplay.cert");
            in = new BufferedReader(new InputStreamReader(is));
            while ((str = in.readLine())!= null){
                buffer.append(str);
            }
            return buffer.toString();
        }catch (IOException e){
            e.printStackTrace();
            Log.d(TAG,"readProductCert error="+e.toString());
        }finally {
            if(is!=null){
                try {
                    is.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
            if(in!=null){
                try {
                    in.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}
