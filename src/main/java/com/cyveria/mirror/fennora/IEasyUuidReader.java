package com.cyveria.mirror.fennora;

/**
 * Reads the device ids that a customer's companion app registered this head unit under.
 */
public interface IEasyUuidReader {

    String[] readUuids();
}
