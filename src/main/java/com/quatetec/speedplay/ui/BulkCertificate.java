package com.quatetec.speedplay.ui;

import java.io.Serializable;

/**
 * A factory activation certificate, as its decrypted licence JSON reads: the product it activates.
 */
public class BulkCertificate implements Serializable {

    private static final long serialVersionUID = 1L;

    private String productCode;

    public String getProductCode() {
        return productCode;
    }
}
