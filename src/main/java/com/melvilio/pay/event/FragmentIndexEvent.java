/*
 * Event object whose only state is the sub-page index given to the constructor.
 */
package com.melvilio.pay.event;

/**
 * 切换资金查询的子页面 (0 可用金额, 1 待结算, 2 收益).
 */
public class FragmentIndexEvent {
    public int fragmentIndex;

    public FragmentIndexEvent(int fragmentIndex) {
        this.fragmentIndex = fragmentIndex;
    }
}
