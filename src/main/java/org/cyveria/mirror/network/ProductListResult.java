/*
 * Response type carrying a list of SoftProduct entries in data, on top of the fields
 * BaseJsonResult already holds.
 */
package org.cyveria.mirror.network;

import java.util.List;

import org.cyveria.mirror.headunit.SoftProduct;

public class ProductListResult extends BaseJsonResult {


    private static final long serialVersionUID = 1L;
    /**
     * Null until setData assigns a list.
     */
    private List<SoftProduct> data;

    @Override
    public String toString() {
        return "GetQRCodeResult [data=" + getData() + "]";
    }


    public List<SoftProduct> getData() {
        return data;
    }

    public void setData(List<SoftProduct> data) {
        this.data = data;
    }

}
