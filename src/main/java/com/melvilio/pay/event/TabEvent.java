/*
 * Event object whose public tabId is fixed by the constructor.
 */
package com.melvilio.pay.event;

/**
 * 主页标签被再次点击, tabId 为选中标签的 id.
 */
public class TabEvent {
    public int tabId;

    public TabEvent(int tabId) {
        this.tabId = tabId;
    }
}
