/*
 * Keeps each manager's list of callback tools, which subclasses loop over to query or notify them;
 * the copy-on-write list lets a loop go on while tools are added or removed.
 */
package org.cyveria.adapter.sdk.bt;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseAdapterManager<T> {

    protected CopyOnWriteArrayList<T> toolList;

    protected BaseAdapterManager() {
        //线程安全列表，遍历时其他线程可增删工具
        toolList = new CopyOnWriteArrayList<>();
    }

    //不同工具对象增加到多回调列表，收消息时分别通知
    public void setTool(T tool) {
        // Null and duplicates by equals are ignored, so each tool is notified once per event.
        if (tool != null && !toolList.contains(tool)) {
            toolList.add(tool);
        }
    }
    public void removeTool(T tool) {
        if (tool != null && toolList.contains(tool)) {
            toolList.remove(tool);
        }
    }
    public CopyOnWriteArrayList<T> getToolList() {
        return toolList;
    }
}
