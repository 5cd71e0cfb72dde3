/*
 * Serializable holder for a list of SoftProduct entries, stored and returned by reference through
 * a plain getter and setter.
 */
package org.cyveria.mirror.headunit;

import java.io.Serializable;
import java.util.List;

public class SpeedPlayProductList implements Serializable {

    private static final long serialVersionUID = 1L;
	
	private List<SoftProduct> productList;

	public List<SoftProduct> getProductList() {
		return productList;
	}

	public void setProductList(List<SoftProduct> productList) {
		this.productList = productList;
	}
	
}
