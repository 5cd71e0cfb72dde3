/*
 * Maps four integer product types to one-letter aliases and back, and tells which types the
 * activated product code covers. Both lookup maps are static and filled once in the static
 * initializer, so every caller of getInstance() shares them. Each is*Activated check fetches the
 * code from SpeedPlayManager on every call and tests whether it contains the matching alias
 * letter, so the answer follows whatever code was last stored there. setTerminalSystemProperty
 * writes the terminal's product codes into the system property that
 * Settings.getPlatformSupportProduct() reads.
 */
package org.cyveria.mirror.headunit;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyveria.mirror.support.tool.MirrorSystemProperties;

public class ProductManager {
    private static final String TAG = "ProductManager";

    /**
     * Combination codes are strings of alias letters; "wla", for example, contains "w", "l" and
     * "a", so a contains() test on it passes for each of those letters.
     */
    public static final String PRODUCT_TYPE_L = "l";
    public static final String PRODUCT_TYPE_LA = "la";
    public static final String PRODUCT_TYPE_W = "w";
    public static final String PRODUCT_TYPE_WA = "wa";
    public static final String PRODUCT_TYPE_WL = "wl";
    public static final String PRODUCT_TYPE_WLA = "wla";
    public static final int PRODUCT_TYPE_WIRED_CARPLAY = 1;
    public static final int PRODUCT_TYPE_WIRELESS_CARPLAY = 2;
    public static final int PRODUCT_TYPE_WIRED_AUTO = 3;
    public static final int PRODUCT_TYPE_WIRELESS_AUTO = 4;
    /**
     * The wired alias equals PRODUCT_TYPE_L and the wired auto alias equals PRODUCT_TYPE_A, so the
     * alias letters are the same letters the combination codes are built from; "b" appears in none
     * of the PRODUCT_TYPE_* strings.
     */
    public static final String PRODUCT_TYPE_WIRED_CARPLAY_ALIAS = "l";
    public static final String PRODUCT_TYPE_WIRELESS_CARPLAY_ALIAS = "w";
    public static final String PRODUCT_TYPE_WIRED_AUTO_ALIAS = "a";
    public static final String PRODUCT_TYPE_WIRELESS_AUTO_ALIAS = "b";
    public static final String PRODUCT_TYPE_A = "a";

    @SuppressLint("UseSparseArrays")
    private static Map<Integer,String> mProductType2AliasMap = new HashMap<Integer,String>();
    private static Map<String,Integer> mProductAlias2TypeMap = new HashMap<String,Integer>();

    // int->string
    static {
        // Each type goes into both maps, which keeps them exact inverses; a new type needs a line
        // in each map, or one direction of lookup returns null.
        mProductType2AliasMap.put(PRODUCT_TYPE_WIRED_CARPLAY,PRODUCT_TYPE_WIRED_CARPLAY_ALIAS);
        mProductType2AliasMap.put(PRODUCT_TYPE_WIRELESS_CARPLAY,PRODUCT_TYPE_WIRELESS_CARPLAY_ALIAS);
        mProductType2AliasMap.put(PRODUCT_TYPE_WIRED_AUTO,PRODUCT_TYPE_WIRED_AUTO_ALIAS);
        mProductType2AliasMap.put(PRODUCT_TYPE_WIRELESS_AUTO,PRODUCT_TYPE_WIRELESS_AUTO_ALIAS);

        // string->int
        mProductAlias2TypeMap.put(PRODUCT_TYPE_WIRED_CARPLAY_ALIAS,PRODUCT_TYPE_WIRED_CARPLAY);
        mProductAlias2TypeMap.put(PRODUCT_TYPE_WIRELESS_CARPLAY_ALIAS,PRODUCT_TYPE_WIRELESS_CARPLAY);
        mProductAlias2TypeMap.put(PRODUCT_TYPE_WIRED_AUTO_ALIAS,PRODUCT_TYPE_WIRED_AUTO);
        mProductAlias2TypeMap.put(PRODUCT_TYPE_WIRELESS_AUTO_ALIAS,PRODUCT_TYPE_WIRELESS_AUTO);
    }


    /**
     * 通过TYPE获取产品代号别名
     * @param productType
     * @return
     */
    public String getProductAliasByType(int productType) {
        // Returns null for any type other than 1 to 4.
        return mProductType2AliasMap.get(productType);
    }

    /**
     * 通过代号别名获取产品TYPE
     * @param productAlias
     * @return
     */
    public int getProductTypeByAlias(String productAlias) {
        // The map result is unboxed to int, so an alias other than "l", "w", "a" or "b" throws
        // NullPointerException here; callers must pass one of the four known aliases.
        return mProductAlias2TypeMap.get(productAlias);
    }

    private static final Object mLock = new Object();
    private ProductManager(){}
    private static ProductManager instance = null;
    /**
     * Builds the single instance on the first call; the second null check inside the lock stops
     * two threads that both saw null from each creating one.
     */
    public static ProductManager getInstance() {
        if (null == instance) {
            synchronized (mLock) {
                if (null == instance) {
                    instance = new ProductManager();
                }
            }
        }
        return instance;
    }

    /**
     * carplay有线（是否带l）
     * @return
     */
    public boolean isWiredCarplayActivated() {
        // A null or empty code means nothing is activated. Otherwise the test is a substring
        // match, so with code "wl" this check and isWirelessCarplayActivated() return true while
        // both auto checks return false.
        String activatedProduct = SpeedPlayManager.getInstance().getActivatedProductCode();
        if (TextUtils.isEmpty(activatedProduct))
            return false;
        if (activatedProduct.contains(PRODUCT_TYPE_WIRED_CARPLAY_ALIAS))
            return  true;
        return false;
    }

    /**
     * carplay无线（是否带w）
     * @return
     */
    public boolean isWirelessCarplayActivated() {
        String activatedProduct = SpeedPlayManager.getInstance().getActivatedProductCode();
        if (TextUtils.isEmpty(activatedProduct))
            return false;
        if (activatedProduct.contains(PRODUCT_TYPE_WIRELESS_CARPLAY_ALIAS))
            return true;
        return false;
    }

    /**
     * android auto 有线（是否带a）
     * @return
     */
    public boolean isWiredAutoActivated() {
        String activatedProduct = SpeedPlayManager.getInstance().getActivatedProductCode();
        if (TextUtils.isEmpty(activatedProduct))
            return false;
        // Any code containing "a", such as "la" or "wla", passes this check.
        if (activatedProduct.contains(PRODUCT_TYPE_WIRED_AUTO_ALIAS))
            return true;
        return false;
    }

    /**
     * android auto 无线（是否带b）
     * @return
     */
    public boolean isWirelessAutoActivated() {
        String activatedProduct = SpeedPlayManager.getInstance().getActivatedProductCode();
        if (TextUtils.isEmpty(activatedProduct))
            return false;
        // Passes only when the code contains "b", which none of the PRODUCT_TYPE_* combination
        // constants do.
        if (activatedProduct.contains(PRODUCT_TYPE_WIRELESS_AUTO_ALIAS))
            return true;
        return false;
    }

    public void setTerminalSystemProperty(TerminalProductList terminalProductList) {
        // A null argument or a null list leaves the property untouched.
        if (null == terminalProductList || null == terminalProductList.getProductList()) {
            return;
        }

        List<SoftProduct> productList = terminalProductList.getProductList();

        // An empty list also writes nothing, so the property keeps its earlier value, or its
        // reader falls back to its default.
        if (productList.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            // Joins the codes with "-" and no trailing separator: codes "wla", "wl" and "a" become
            // "wla-wl-a", the same shape as the default list in
            // Settings.getPlatformSupportProduct().
            for (int i=0;i<productList.size();i++) {
                buffer.append(productList.get(i).getCode());
                if  (i != productList.size()-1) {
                    buffer.append("-");
                }
            }
            Log.d(TAG,"save terminal product option: " + buffer.toString());
            MirrorSystemProperties.setSystemProperty(SpeedPlayConstants.getSYSTEM_PROP_MPU_SUPPORT_CUSTOMER_OPTION(),buffer.toString());
        }
    }
}
