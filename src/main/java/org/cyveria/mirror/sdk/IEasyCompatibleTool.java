/*
 * Callback contract for lifecycle events of the connection service, with its methods in on/off
 * pairs for the service itself, the link, mirror mode and the mirror display.
 */
package org.cyveria.mirror.sdk;

public interface IEasyCompatibleTool {
    /**
     * EasyConnection服务启动
     */
    void onFennoraOpen();
    /**
     * EasyConnection服务退出
     */
    void onFennoraQuit();
    /**
     * EasyConnection连接成功
     */
    void onFennoraLinkIn();
    /**
     * EasyConnection连接断开
     */
    void onFennoraLinkOut();
    /**
     * 进入EasyMirror
     */
    void onFennoraMirrorIn();
    /**
     * 退出EasyMirror
     */
    void onFennoraMirrorOut();
    /**
     * Mirror显示恢复
     */
    void onFennoraScreenResume();
    /**
     * Mirror显示暂停
     */
    void onFennoraScreenPause();
}
