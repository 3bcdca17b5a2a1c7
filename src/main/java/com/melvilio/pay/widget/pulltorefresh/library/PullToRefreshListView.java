/*
 * A ListView that is pull-to-refresh capable: the base class handles touches, and this class
 * supplies the list plus a header row and a footer row that serve as the two indicators. Pull
 * state is shown by growing the padding of those rows and setting their text. The edge tests look
 * at the first and last visible children, and an empty view can be placed in the same frame as the
 * list.
 */
package com.melvilio.pay.widget.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新、上拉加载的 ListView. 下拉提示是列表自己的一行表头, 所以点击位置比数据下标大 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private final LinearLayout header;
    private final LinearLayout footer;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = createIndicator(context);
        footer = createIndicator(context);
        // Added after super() returns because the list only exists once the base constructor has
        // run; isSelectable false keeps both rows from being clicked or focused.
        getRefreshableView().addHeaderView(header, null, false);
        getRefreshableView().addFooterView(footer, null, false);
    }

    /** 提示行: 平时文字隐藏, 高度为 0 */
    private LinearLayout createIndicator(Context context) {
        LinearLayout layout = new LinearLayout(context);
        TextView text = new TextView(context);
        // 10 dp of vertical padding around the text, for example 20 px at a density of 2.0.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        text.setPadding(0, padding, 0, padding);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.GRAY);
        text.setVisibility(View.GONE);
        layout.addView(text, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // 布局里的 ListView 属性 (分割线等) 交给内部列表, id 换成自己的
        ListView listView = new ListView(context, attrs);
        // Without this the inner list would take the layout id from attrs and share it with this
        // container.
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        // A hidden list (for example while the empty view shows) or a list with no child views
        // counts as being at both edges, so such a screen can still be pulled.
        if (listView.getVisibility() != View.VISIBLE || listView.getChildCount() == 0) {
            return true;
        }
        // Position 0 is the header row, so the list is at the top only when that row is visible
        // and not scrolled up under the top padding.
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        int childCount = listView.getChildCount();
        if (listView.getVisibility() != View.VISIBLE || childCount == 0) {
            return true;
        }
        // getCount includes the header and footer rows, so this checks that the footer is the last
        // visible row and ends inside the bottom padding.
        return listView.getLastVisiblePosition() == listView.getCount() - 1
                && listView.getChildAt(childCount - 1).getBottom()
                <= listView.getHeight() - listView.getPaddingBottom();
    }

    @Override
    protected void showIndicator(boolean fromStart, int offset, String text) {
        LinearLayout layout = fromStart ? header : footer;
        TextView textView = (TextView) layout.getChildAt(0);
        textView.setText(text);
        textView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        // Only the padding of the active row grows, at the top for the header and at the bottom
        // for the footer; an offset of 0 leaves the row as tall as its text, or zero when the text
        // is hidden.
        layout.setPadding(0, fromStart ? offset : 0, 0, fromStart ? 0 : offset);
        if (!fromStart && text != null) {
            // 列表停在底部, 让上拉提示露出来
            getRefreshableView().setSelection(getRefreshableView().getCount() - 1);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /**
     * 列表为空时显示 emptyView (放在列表所在的位置).
     */
    public void setEmptyView(View emptyView) {
        // Each call adds one more view to the wrapper frame; ListView then switches visibility
        // between itself and the empty view as the adapter empties and fills.
        refreshableViewWrapper.addView(emptyView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        getRefreshableView().setEmptyView(emptyView);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
