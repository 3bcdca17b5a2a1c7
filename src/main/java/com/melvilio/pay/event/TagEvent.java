/*
 * Event that makes BaseFragment scroll to the top when the tag matches its own.
 */
package com.melvilio.pay.event;

/**
 * 资金查询标签被再次点击, tag 为当前子页面的标签.
 */
public class TagEvent {
    public String tag;

    public TagEvent(String tag) {
        this.tag = tag;
    }
}
