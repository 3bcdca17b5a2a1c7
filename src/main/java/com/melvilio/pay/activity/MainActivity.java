/*
 * Hosts the home screen, where four child activities started through a LocalActivityManager supply
 * both the TabHost tabs and the ViewPager pages. A RadioGroup of tab buttons keeps these in step:
 * checking a button moves the pager and header, swiping the pager checks the matching button, and
 * a TabHost tab change moves the pager. On creation it also logs in again on a background thread
 * and starts the IM service. It listens for broadcasts that trigger a re-login, update the to-do
 * badge or report a login elsewhere. It also handles title double-clicks, the settings popup,
 * back-to-exit and locking on a new intent.
 */
package com.melvilio.pay.activity;

import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.event.FragmentIndexEvent;
import com.melvilio.pay.event.TabEvent;
import com.melvilio.pay.socket.TcpClient;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.StatisticsReporter;
import com.melvilio.pay.support.ToastUtil;
import com.melvilio.util.ActivityManager;
import com.melvilio.util.AppUtil;
import com.melvilio.util.PrefsUtil;
import com.melvilio.util.ScreenUtil;
import com.melvilio.util.StringUtil;
import com.melvilio.util.TimeUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页
 */
public class MainActivity extends BaseLockActivity implements View.OnClickListener {
    /**
     * Owns the four child activities. Its create, resume, pause and destroy calls are forwarded
     * from this activity's matching lifecycle methods.
     */
    LocalActivityManager activityManager;
    private TabHost tabHost;
    private RadioGroup tabRadioGroup;
    private LinearLayout headerSetLayout;
    private ViewPager viewPager;
    private TextView headerTitle;
    /**
     * Decor views of the child activities in tab order A to D; each index matches a pager position
     * and a tab button.
     */
    private List<View> pageViews;
    private View returnView;
    private TextView newMessageView;
    private PopupWindow popupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.activity_main);

        if (!PrefsUtil.getBoolean(MainActivity.this, "isGuideFloatShow")) {
            startActivity(new Intent(this, GuideFloatActivity_.class));
        }

        // dispatchCreate must run before addTabs starts the children through this manager.
        activityManager = new LocalActivityManager(this, false);
        activityManager.dispatchCreate(savedInstanceState);
        // Registered with priority 1, so this subscriber is called ahead of default-priority
        // subscribers for the same event; it is unregistered in onDestroy.
        EventBus.getDefault().register(this, 1);
        // initViews must come first: it finds tabHost and creates pageViews, which addTabs fills
        // and initPages then hands to the adapter.
        initViews();
        addTabs();
        initPages();
        bindListeners();

        // 自动重新登录
        loginInBackground();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("mainactivity.autologin.broadcast");
        intentFilter.addAction("mainactivity.showtodocount.broadcast");
        intentFilter.addAction("mainactivity.loginout.broadcast");
        registerReceiver(actionReceiver, intentFilter);

        application.startImService();
    }


    private class TabPagerAdapter extends PagerAdapter {
        private List<View> pages;

        private TabPagerAdapter(List<View> list) {
            this.pages = list;
        }

        /**
         * The page is only detached; its view stays in pages and is added again by
         * instantiateItem.
         */
        @Override
        public void destroyItem(View view, int position, Object arg2) {
            ViewPager pViewPager = ((ViewPager) view);
            pViewPager.removeView(pages.get(position));
        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(View view, int position) {
            ViewPager pViewPager = ((ViewPager) view);
            // TabHost has already put the current tab's page into its tabcontent.
            if (pages.get(position).getParent() != null) {
                ((ViewGroup) pages.get(position).getParent()).removeView(pages.get(position));
            }
            // This add only works because the view was detached above, since adding a view that
            // still has a parent throws IllegalStateException.
            pViewPager.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so an identity comparison is enough to
            // match them.
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null saves no pager state, so restoreState has nothing to restore.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }
    }

    private void initPages() {
        viewPager.setAdapter(new TabPagerAdapter(pageViews));
        headerTitle.setText("款道");
    }

    private void initViews() {
        headerTitle = (TextView) findViewById(R.id.include_header_content_tv);
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabHost = (TabHost) findViewById(R.id.tabhost);
        headerSetLayout = (LinearLayout) findViewById(R.id.include_header_set_ll);
        headerSetLayout.setVisibility(View.VISIBLE);
        tabHost.setup();
        // The LocalActivityManager overload is needed because addTabs gives each tab an Intent as
        // its content.
        tabHost.setup(activityManager);
        tabRadioGroup = (RadioGroup) findViewById(R.id.main_tab_group);

        returnView = findViewById(R.id.include_return_id);
        returnView.setVisibility(View.INVISIBLE);

        newMessageView = (TextView) findViewById(R.id.tv_main_tab_new_message);

        initPopupWindow();

        pageViews = new ArrayList<>();
    }

    private void bindListeners() {
        headerTitle.setOnClickListener(this);
        headerSetLayout.setOnClickListener(this);

        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Drives both the TabHost and the pager from the checked button. setCurrentItem
                // fires onPageSelected, which checks the same button again; checking an already
                // checked button changes nothing, so the round trip ends there.
                switch (checkedId) {
                    case R.id.main_tab1:
                        tabHost.setCurrentTabByTag("待办事项");
                        viewPager.setCurrentItem(0);
                        headerTitle.setText("待办事项");
                        // Only the to-do tab shows the settings entry; the other three tabs hide
                        // it.
                        headerSetLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.main_tab2:
                        tabHost.setCurrentTabByTag("付款明细");
                        viewPager.setCurrentItem(1);
                        headerTitle.setText("付款明细");
                        headerSetLayout.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.main_tab3:
                        tabHost.setCurrentTabByTag("收款明细");
                        viewPager.setCurrentItem(2);
                        headerTitle.setText("收款明细");
                        headerSetLayout.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.main_tab4:
                        tabHost.setCurrentTabByTag("资金查询");
                        viewPager.setCurrentItem(3);
                        headerTitle.setText("资金查询");
                        headerSetLayout.setVisibility(View.INVISIBLE);
                        break;

                    default:
                        break;
                }
            }
        });

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Tags A to D are the ids addTabs gives to the four children, in pager order.
                if ("A".equals(tabId)) {
                    viewPager.setCurrentItem(0);
                }
                if ("B".equals(tabId)) {
                    viewPager.setCurrentItem(1);
                }
                if ("C".equals(tabId)) {
                    viewPager.setCurrentItem(2);
                }
                if ("D".equals(tabId)) {
                    viewPager.setCurrentItem(3);
                }

            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            // Positions 0 to 3 map to main_tab1 to main_tab4; any other position changes nothing.
            private void selectTab(int position) {
                if (position == 0) {
                    tabRadioGroup.check(R.id.main_tab1);
                }
                if (position == 1) {
                    tabRadioGroup.check(R.id.main_tab2);
                }
                if (position == 2) {
                    tabRadioGroup.check(R.id.main_tab3);
                }
                if (position == 3) {
                    tabRadioGroup.check(R.id.main_tab4);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    private View startChildActivity(String id, Intent intent) {
        // Starts the child under the given id and uses its window's decor view as a pager page.
        return activityManager.startActivity(id, intent).getDecorView();
    }

    private void addTabs() {
        // Each child intent is used twice: it is started here to get its pager view and passed to
        // the tab spec as content.
        Intent intent = new Intent().setClass(this, ToDoListActivity.class);
        pageViews.add(startChildActivity("A", intent));
        TabHost.TabSpec spec = tabHost
                .newTabSpec("A").setIndicator("待办事项")
                .setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, PaymentListActivity_.class);
        pageViews.add(startChildActivity("B", intent));
        spec = tabHost.newTabSpec("B").setIndicator("付款明细")
                .setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, ReceiptListActivity_.class);
        pageViews.add(startChildActivity("C", intent));
        spec = tabHost.newTabSpec("C").setIndicator("收款明细")
                .setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, MoneyInfoActivity_.class);
        pageViews.add(startChildActivity("D", intent));
        spec = tabHost.newTabSpec("D").setIndicator("资金查询")
                .setContent(intent);
        tabHost.addTab(spec);

        // Tab 0, the to-do list, is shown first.
        tabHost.setCurrentTab(0);
    }

    public void initPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_window_main_activity, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);

        // A background drawable is set together with setOutsideTouchable so that touches outside
        // can dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setOutsideTouchable(true);

        popupWindow.setFocusable(true);

        View btnAccount = view.findViewById(R.id.btn_account);
        View btnSettings = view.findViewById(R.id.btn_settings);
        // Both popup buttons are routed to this activity's onClick.
        btnAccount.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
    }

    private long lastTitleClickTime = 0L;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_header_content_tv:
                // 双击标题时回到列表顶部
                long currentTime = TimeUtil.currentTimeMillis();
                // The time is recorded only for a click that is not a double click. Example:
                // clicks at 1000, 1400 and 1600 ms. 1400 − 1000 = 400 ≤ 500, so the second click
                // triggers and the stored time stays 1000. The third click gives 600, which only
                // records 1600.
                if (currentTime - lastTitleClickTime <= 500L) {
                    switch (tabRadioGroup.getCheckedRadioButtonId()) {
                        case R.id.main_tab1:
                            Intent intent = new Intent();
                            // The to-do tab is told by broadcast. The other tabs get a TabEvent
                            // carrying the checked button id, which MoneyInfoActivity answers for
                            // main_tab4.
                            intent.setAction("action.return.top");
                            sendBroadcast(intent);
                            break;

                        case R.id.main_tab2:
                        case R.id.main_tab3:
                        case R.id.main_tab4:
                            EventBus.getDefault().post(new TabEvent(tabRadioGroup.getCheckedRadioButtonId()));
                            break;

                        default:
                            break;
                    }
                } else {
                    lastTitleClickTime = currentTime;
                }
                break;

            case R.id.include_header_set_ll:
                // Drops the popup below the settings entry, shifted 55 dp to the left after
                // conversion to pixels.
                popupWindow.showAsDropDown(v, ScreenUtil.dp2px(this, -55.0F), 0);
                break;

            case R.id.btn_account:
                startActivity(new Intent(this, AccountActivity_.class));
                popupWindow.dismiss();
                break;

            case R.id.btn_settings:
                startActivity(new Intent(this, SetActivity.class));
                popupWindow.dismiss();
                break;
        }
    }

    /**
     * 自动登录
     *
     */
    private void loginInBackground() {
        Thread loginThread = new Thread() {
            public void run() {

                // Uses the credentials stored in SessionManager, runs off the UI thread and
                // returns nothing to this screen.
                TcpClient client = TcpClient.getInstance();
                String mobileNumber = SessionManager.getUsername();
                String pwd = SessionManager.getPassword();
                client.requestLogin(mobileNumber, pwd);
            }

        };
        loginThread.start();
    }

    private long lastBackPressTime = 0;

    /**
     * Any FragmentIndexEvent switches to page 3, the money page, whatever index it carries;
     * MoneyInfoActivity uses that index to pick its own sub-tab.
     */
    public void onEvent(FragmentIndexEvent event) {
        viewPager.setCurrentItem(3);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports code 3 under the current login key each time this screen starts.
        StatisticsReporter.report(SessionManager.getLoginKey(), 3);
    }

    // The tab screens live in activityManager: they start and stop with this screen.
    @Override
    protected void onResume() {
        super.onResume();
        activityManager.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passes isFinishing so the children know whether the pause comes from this screen
        // finishing.
        activityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A FREFRESH_TO_DO_LIST actionType is rebroadcast under the same action and brings the
        // to-do page to the front.
        if (intent != null) {
            String action = intent.getStringExtra("actionType");

            if (!StringUtil.isEmpty(action)) {
                if (action.equals("FREFRESH_TO_DO_LIST")) {
                    Intent refreshIntent = new Intent();
                    refreshIntent.setAction("FREFRESH_TO_DO_LIST");
                    sendBroadcast(refreshIntent);
                    viewPager.setCurrentItem(0);
                }
            }
        }

        // Shows LockActivity when the app is marked locked, as after the lock timer or a double
        // Back press, and a lock is required.
        if (MApplication.locked && AppUtil.isLockRequired(this)) {
            Intent intentLock = new Intent();
            intentLock.setClass(getApplicationContext(), LockActivity.class);
            intentLock.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentLock);
            LockActivity.isVisible = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and EventBus subscription added in onCreate before destroying
        // the children.
        unregisterReceiver(actionReceiver);
        EventBus.getDefault().unregister(this);
        activityManager.dispatchDestroy(isFinishing());
        super.onDestroy();
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("mainactivity.autologin.broadcast")) {
                loginInBackground();
            }

            if (action.equals("mainactivity.showtodocount.broadcast")) {

                // A missing extra reads as 0, which hides the badge.
                int toDoCount = intent.getIntExtra("Broadcast_to_do_count", 0);

                if (toDoCount == 0) {
                    newMessageView.setVisibility(View.GONE);
                } else {
                    newMessageView.setVisibility(View.VISIBLE);
                    newMessageView.setText(String.valueOf(toDoCount));
                }


            }

            if (action.equals("mainactivity.loginout.broadcast")) {
                // Built on the top activity of ActivityManager, so it appears over whichever screen
                // is in front. It is not cancelable, so only the button closes it.
                final AlertDialog dialog = new AlertDialog.Builder(ActivityManager.getInstance().getTopActivity()).create();
                dialog.setCancelable(false);
                // show() comes first so the dialog has built its own content, which the custom
                // layout below then replaces in the window.
                dialog.show();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.dialog_alert_no_title_modal, null);
                Window window = dialog.getWindow();

                window.setContentView(layout);

                TextView tvMessage = (TextView) layout.findViewById(R.id.message);
                Button btnEnter = (Button) layout.findViewById(R.id.positiveButton);
                tvMessage.setText("您的账号已在其它地方登录，如非本人操作请尽快修改密码");
                btnEnter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the session, opens the login screen and then dismisses the
                        // dialog.
                        SessionManager.logout();
                        startActivity(new Intent(MainActivity.this, LoginActivity_.class));
                        dialog.dismiss();
                    }
                });
            }

        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        // Only the key-up of Back is handled here; its key-down and all other keys go to the
        // default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            long nowDownTime = TimeUtil.currentTimeMillis();
            // Example: Back at 10000 ms shows the toast and records that time. Back at 12000 ms is
            // 2000 ≤ 3000 ms later, so the screen locks and finishes. A press more than 3000 ms
            // later shows the toast again instead.
            if (nowDownTime - lastBackPressTime > 3000) {
                lastBackPressTime = nowDownTime;
                ToastUtil.showText(this, "再按一次退出");
            } else {
                // Setting locked makes MApplication.checkLockTimeout ignore calls and lets
                // onNewIntent show the lock screen.
                MApplication.locked = true;
                finish();
            }
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

}
