/*
 * A purchase QR answer. getData can return null, so callers check it before reading qrCodeUrl. The
 * nested class is Serializable like its parent.
 */
package org.cyveria.mirror.network;

import java.io.Serializable;

/**
 * A purchase QR code answer: the URL the code shows.
 */
public class GetQRCodeResult extends BaseJsonResult {

    private static final long serialVersionUID = 1L;

    private QRCodeData data;

    public QRCodeData getData() {
        return data;
    }

    public static class QRCodeData implements Serializable {

        private static final long serialVersionUID = 1L;

        private String qrCodeUrl;

        public String getQrCodeUrl() {
            return qrCodeUrl;
        }
    }
}
