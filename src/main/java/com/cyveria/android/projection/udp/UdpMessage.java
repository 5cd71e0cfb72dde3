package com.cyveria.android.projection.udp;

/**
 * The phone's UDP announcement (JSON): who sends it to whom, and the address of its TCP server.
 */
public class UdpMessage {

    private int code;
    private String fromRole;
    private String toRole;
    private DataBean data;

    public UdpMessage() {
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getFromRole() {
        return fromRole;
    }

    public void setFromRole(String fromRole) {
        this.fromRole = fromRole;
    }

    public String getToRole() {
        return toRole;
    }

    public void setToRole(String toRole) {
        this.toRole = toRole;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String ip;
        private int port;
        private String uuid;
        private String name;

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
