/*
 * Reads system properties to classify the build as a reverse platform, and reads a device id from
 * a sysfs file. Each reverse check reads the same sys.quatetec.reverse.custom property and
 * compares it with fixed names, and the broader checks call the narrower sd checks first.
 * readEmmcId picks the file by product name, reads its first line, then adds product or serial
 * text to it. Both readers return the constant 12345678 when the file is missing or reading fails.
 */
package org.cyveria.mirror.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.cyveria.mirror.support.tool.MirrorSystemProperties;

/**
 * Read File Operation class
 * 
 *
 */
public class FileUtil {
	/**
	 * An unset property yields an empty string, which none of the product checks below match.
	 */
	public static String getQuatetecProductName() {
		return MirrorSystemProperties.getSystemProperty("ro.quatetec.product.name",
				"");
	}
	
	/**
	 * True for any platform accepted by isSdReverseProduct, or for one of three non-sd reverse
	 * names.
	 */
	public static boolean isReverseProduct(){
		String rm = MirrorSystemProperties.getSystemProperty(
				"sys.quatetec.reverse.custom", "");
		
		 return   isSdReverseProduct() || "hct_reverse".equals(rm) || "dw_reverse".equals(rm) || "ts_reverse".equals(rm);
	}
	
	public static boolean isSd2290ReverseProduct(){	
		String rm = MirrorSystemProperties.getSystemProperty(
				"sys.quatetec.reverse.custom", "");
		
		 return   "sd_msm2290".equals(rm);
	}
	
	public static boolean isSdReverseMtk6769PlatformProduct(){	
		String rm = MirrorSystemProperties.getSystemProperty(
				"sys.quatetec.reverse.custom", "");
		
		 return   "sd_mtk6769".equals(rm);
	}
		
	public static boolean isSdReverseProduct(){	
		String rm = MirrorSystemProperties.getSystemProperty(
				"sys.quatetec.reverse.custom", "");		
		 return  "sd_msm2290".equals(rm) || "sd_msm808".equals(rm) || "sd_msm6125".equals(rm) || "sd_mtk6769".equals(rm) || "sd_a133".equals(rm)|| "sd_msm660".equals(rm)|| "sd_msm6225".equals(rm);
	}
	// Like isReverseProduct, but without the sd_a133 and sd_msm660 platforms
	public static boolean isReverseProductExceptNoAA() {
		String rm = MirrorSystemProperties.getSystemProperty(
				"sys.quatetec.reverse.custom", "");	
		return isSdReverseProductExceptNoAA() || "hct_reverse".equals(rm) || "dw_reverse".equals(rm) || "ts_reverse".equals(rm);
	}
	/**
	 * Same list as isSdReverseProduct but without sd_a133 and sd_msm660, so those two platforms
	 * return false here.
	 */
	public static boolean isSdReverseProductExceptNoAA() {
		String rm = MirrorSystemProperties.getSystemProperty(
				"sys.quatetec.reverse.custom", "");
		return "sd_msm2290".equals(rm) || "sd_msm808".equals(rm) || "sd_msm6125".equals(rm) || "sd_mtk6769".equals(rm) || "sd_msm6225".equals(rm) ;
	}
	/**
	 * read emmc id
	 * 
	 * @return String eMMC id
	 */
	public static String readEmmcId(){
		FileReader fr = null;
		BufferedReader br = null;
		// Default source of the id, replaced below by a SoC serial-number file for three products.
		String idPath = "/sys/block/mmcblk0/device/cid";
		String buttonBoard = MirrorSystemProperties.getSystemProperty(
				"ro.product.name", "");
		String rm = MirrorSystemProperties.getSystemProperty(
				"sys.quatetec.reverse.custom", "");
		String product = getQuatetecProductName();
		// Because && binds tighter than ||, these are three separate alternatives: ro.product.name
		// equal to bengal_32go, or the Quatetec product name equal to sc138 or sc218.
		if(!TextUtils.isEmpty(buttonBoard) && buttonBoard.equals("bengal_32go")||!TextUtils.isEmpty(product) && product.equals("sc138")||!TextUtils.isEmpty(product) && product.equals("sc218")){
			idPath = "/sys/devices/soc0/serial_number";
		}
		
		Log.d("uuid", "readEmmcId idPath="+idPath);
		File idFile = new File(idPath);
		if(idFile.exists()){
			Log.d("uuid", "persist cid: exist");
			try{
				fr = new FileReader(idFile);
				br = new BufferedReader(fr);
				// Only the first line is read, without its terminator. An empty file gives null,
				// which the concatenations below turn into the text "null".
				String cid = br.readLine();
				// Branch order matters: bengal_32go is checked before the product names, and the
				// serial suffix for sd_mtk6769 and sd_a133 applies only when no earlier branch
				// matched. For example, product sc218 with serial ABC and cid 01 yields
				// quatetec218ABC01.
				if(!TextUtils.isEmpty(buttonBoard) && buttonBoard.equals("bengal_32go")){
					cid = "2290wifi"+cid;
				}else if(!TextUtils.isEmpty(product) && product.equals("sc138")){
					// If ro.serialno is unset, 123456 is used in its place.
					String serialNo = MirrorSystemProperties.getSystemProperty("ro.serialno", "123456");
					product = "quatetec138"+serialNo;
					cid = product + cid;
				}else if(!TextUtils.isEmpty(product) && product.equals("sc218")){
					
					String serialNo = MirrorSystemProperties.getSystemProperty("ro.serialno", "123456");
					product = "quatetec218"+serialNo;
					cid = product + cid;
				}else if(!TextUtils.isEmpty(rm) &&( rm.equals("sd_mtk6769") || rm.equals("sd_a133") )){	
					String serialNo = MirrorSystemProperties.getSystemProperty("ro.serialno", "123456");
					cid = cid + serialNo;
				}
				Log.d("uuid", "persist cid: "+cid);
				return cid;
		    }catch(Exception e){
		    	e.printStackTrace();
		    	Log.d("uuid", "read emmc cid: "+e.getMessage());
		    	// A read error returns the same constant as a missing file, so callers cannot tell
		    	// the two cases apart.
		    	return "12345678";
		    }finally{
		    	 if(br!=null)
		    		try {
		    			br.close();
		    		} catch (IOException e) {
		    			e.printStackTrace();
		    		}
		    	 if(fr!=null)
					try {
						fr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		    }
			
		}else{
			Log.d("uuid", "persist cid:not exist");
			return "12345678";
		}
		
	}
	
	/**
	 * Reads the first line of the given file with no product-based prefix or suffix. A null path
	 * throws NullPointerException from new File before the try block is reached.
	 */
	public static String readEmmcIdByPath(String path){
		FileReader fr = null;
		BufferedReader br = null;
		String idPath = path;
		File idFile = new File(idPath);
		if(idFile.exists()){
			Log.d("uuid", "persist cid: exist");
			try{
				fr = new FileReader(idFile);
				br = new BufferedReader(fr);
				String cid = br.readLine();
					 			
				Log.d("uuid", "persist cid: "+cid);
				return cid;
		    }catch(Exception e){
		    	e.printStackTrace();
		    	Log.d("uuid", "read emmc cid: "+e.getMessage());
		    	return "12345678";
		    }finally{
		    	 if(br!=null)
		    		try {
		    			br.close();
		    		} catch (IOException e) {
		    			e.printStackTrace();
		    		}
		    	 if(fr!=null)
					try {
						fr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		    }
			
		}else{
			Log.d("uuid", "persist cid:not exist");
			return "12345678";
		}
		
	}
	
}
