/*
 * A serializable value holder that carries a message type and whether an external Bluetooth link
 * is allowed. TYPE_NATIVE_BLUETOOTH is the only type constant defined here, and a new instance
 * starts with type 0 and false.
 */
package org.cyveria.mirror.headunit;

import java.io.Serializable;

public class MirrorCoreMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int TYPE_NATIVE_BLUETOOTH = 1;

	private int type;

	private boolean canLinkExtBluetooth;

	public boolean isCanLinkExtBluetooth() {
		return canLinkExtBluetooth;
	}

	public void setCanLinkExtBluetooth(boolean canLinkExtBluetooth) {
		this.canLinkExtBluetooth = canLinkExtBluetooth;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
