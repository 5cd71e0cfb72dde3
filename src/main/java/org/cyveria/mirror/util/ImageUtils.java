/*
 * Loads a bitmap from an app asset and saves it to the local icon path. getImage reads the whole
 * asset into memory, decodes it, and returns null on any failure. copyUserBitmapToTargetPath
 * passes that result, with the icon path file, to BitmapUtil.saveMyBitmap and discards any
 * exception.
 */
package org.cyveria.mirror.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

import org.cyveria.mirror.core.MirrorCoreInitializer;

public class ImageUtils {  
	  
    public static Bitmap getImage(Context context,String id){  
    	
            AssetManager am = context.getResources().getAssets();  
            InputStream is = null;  
            Bitmap b = null;  
            try { 
            	
            	is = am.open(id);
            	
                // The asset is copied into a byte array sized by available(), and the bitmap is
                // then decoded from that in-memory copy.
                byte[] buffer = new byte[is.available()];  
                is.read(buffer);  
                is.close();
                   
                BitmapFactory.Options opt = new BitmapFactory.Options();  
                is = new ByteArrayInputStream(buffer);   
                SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(BitmapFactory.decodeStream(is, null, opt));  
                // The soft reference is local to this method, so once returned the bitmap is held
                // only by the caller. decodeStream yields null for bytes it cannot decode.
                b = (Bitmap) softRef.get();  
            } catch (Exception e) {  
            	e.printStackTrace();
            } finally{

                try {  
                    if(is != null)  
                        is.close();  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }  
              
            return b;  
       
    } 
    
    @SuppressLint("NewApi")
	public static void copyUserBitmapToTargetPath(Context context,String id) {
    	Bitmap bmp = null;
		try {
			bmp = getImage(context,id);
			// A null bitmap from getImage is still passed on, and any exception from loading or
			// saving is ignored.
			new BitmapUtil().saveMyBitmap(new File(MirrorCoreInitializer.getInstance().LOCAL_ICON_PATH), bmp);
		} catch (Exception e) {

		}

	}
    
}
