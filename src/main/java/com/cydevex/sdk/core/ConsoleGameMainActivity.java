/*
 * Shows a dialog-sized activity whose ViewPager holds up to four kinds of tab page: settings,
 * gift, hot spot and more games. The pages are built from serializable lists passed in the
 * launching Intent. onCreate reads those lists, may pop a real-name reminder based on the locally
 * stored user record, and then builds the tab headers and pages. onAttachedToWindow sizes the
 * window as a fraction of the screen. Header views are kept in one field pair per page kind, so
 * selectTab can restyle every header from the type of the fragment at the selected position. When
 * the real-name screen returns RESULT_OK, the activity closes unless that result carries code 0.
 */
package com.cydevex.sdk.core;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.draritro.tools.DensityUtils;
import cn.draritro.tools.SPUtils;
import cn.draritro.tools.db.DBManager;

import com.cydevex.sdk.activity.RealNameActivity;
import com.cydevex.sdk.adapter.FragmentAdapter;
import com.cydevex.sdk.callback.DialogCallback;
import com.cydevex.sdk.entity.RealNameTipsBean;
import com.cydevex.sdk.entity.SettingBean;
import com.cydevex.sdk.entity.TabBean;
import com.cydevex.sdk.entity.TipsDialogBean;
import com.cydevex.sdk.entity.UserBean;
import com.cydevex.sdk.fragment.GiftFragment;
import com.cydevex.sdk.fragment.HotSpotFragment;
import com.cydevex.sdk.fragment.MoreGameFragment;
import com.cydevex.sdk.fragment.SettingFragment;
import com.cydevex.sdk.ui.TipsDialog;
import com.cydevex.common.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 包名：com.cydevex.sdk.core
 * 描述：SDK主界面
 */
public class ConsoleGameMainActivity extends FragmentActivity {

    /**
     * 实名认证请求码
     **/
    public static final int REAL_NAME_REQUEST_CODE = 1000;
    private FragmentAdapter fragmentAdapter;
    /**
     * Pages in tabBeans order, one for each bean whose id is 1 to 4; this list is both the
     * adapter's data and what selectTab indexes.
     */
    private List<Fragment> fragments;
    private ViewPager viewPager;
    /**
     * Handed unchanged to SettingFragment; null if the Intent has no "settingMenus" extra.
     */
    private ArrayList<SettingBean> settingMenus;
    /**
     * When null, initTabs builds no headers, pages or adapter.
     */
    private ArrayList<TabBean> tabBeans;

    /**
     * Each stays null unless tabBeans contains the matching id; a repeated id replaces the earlier
     * instance here.
     */
    private SettingFragment settingFragment;
    private GiftFragment giftFragment;
    private HotSpotFragment hotSpotFragment;
    private MoreGameFragment moreGameFragment;


    /**
     * Null when that tab is absent, which updateTabStyle tolerates by skipping the pair.
     */
    private TextView settingTabName;
    private TextView giftTabName;
    private TextView hotSpotTabName;
    private TextView moreGameTabName;

    /**
     * Underlines are VISIBLE only under the selected tab and GONE under the others.
     */
    private View settingTabLine;
    private View giftTabLine;
    private View hotSpotTabLine;
    private View moreGameTabLine;
    /**
     * Kept so onActivityResult can dismiss the reminder after the real-name screen returns.
     */
    private TipsDialog tipsDialog;
    private LinearLayout tabContainer;

    /**
     * requestWindowFeature must come before setContentView, because window features cannot be
     * requested once content is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //点击外部，关闭界面
        setFinishOnTouchOutside(true);
        //布局
        setContentView(ResourceUtil.getResId(this, "layout", "console_game_main"));
        //设置界面数据
        settingMenus = (ArrayList) getIntent().getSerializableExtra("settingMenus");
        // Both lists must be read before initTabs, since the settings case passes settingMenus to
        // its fragment.
        tabBeans = (ArrayList) getIntent().getSerializableExtra("tabBeans");
        //实名认证提示
        showRealNameTipsIfNeeded();
        //初始化Tab
        initTabs();
    }

    /**
     * 实名认证提示
     */
    private void showRealNameTipsIfNeeded() {
        // The stored id, or the given default if none is stored, is used as the primary key; a
        // null record skips the reminder entirely.
        String userId = (String) SPUtils.get(this, "user_id_key", "");
        UserBean user = DBManager.getInstance().queryByPrimaryKey(UserBean.class, "userId", userId);
        if (user == null) {
            return;
        }
        // Only status 0 leads to a reminder; any other status shows nothing.
        if (user.getRealNameStatus() == 0) {
            // The Intent must carry this extra whenever the user's status is 0, since it is
            // dereferenced without a check.
            RealNameTipsBean realNameTipsBean = (RealNameTipsBean) getIntent().getSerializableExtra("realNameTipsBean");
            // remindStatus 0 suppresses the dialog, 1 gives confirm and cancel buttons, and any
            // other value gives confirm only.
            if (realNameTipsBean.getRemindStatus() == 0) {
                return;
            }
            TipsDialogBean dialogBean = new TipsDialogBean();
            dialogBean.setTitle(realNameTipsBean.getTitle());
            dialogBean.setContent(realNameTipsBean.getContent());
            if (realNameTipsBean.getRemindStatus() == 1) {
                //两个按钮
                dialogBean.setLeftText(realNameTipsBean.getConfirm());
                dialogBean.setRightText(realNameTipsBean.getCancel());
            } else {
                //只有确认按钮
                dialogBean.setLeftText(realNameTipsBean.getConfirm());
            }

            // The left button opens RealNameActivity but leaves the dialog open; onActivityResult
            // closes it when that screen returns.
            tipsDialog = new TipsDialog(this, dialogBean, new DialogCallback() {
                @Override
                public void onLeftButtonClick(Dialog dialog, String message) {
                    //跳转实名认证
                    Intent intent = new Intent(ConsoleGameMainActivity.this, RealNameActivity.class);
                    startActivityForResult(intent, REAL_NAME_REQUEST_CODE);
                }

                @Override
                public void onRightButtonClick(Dialog dialog) {
                    // Cancelling only hides the reminder; the activity stays open.
                    dialog.dismiss();
                }
            });
            tipsDialog.show();
        }
    }


    /**
     * Runs once the decor view is attached, so its layout params exist and can be changed and
     * pushed back.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        //数据
        DisplayMetrics d = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(d);
        //设置界面宽度、高度
        Window window = getWindow();
        View decorView = window.getDecorView();
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) decorView.getLayoutParams();
        // Centers the resized window on screen.
        layoutParams.gravity = Gravity.CENTER;

        int width;
        int height;
        //是否为横屏
        boolean isLandscape = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        //判断横竖屏
        if (isLandscape) {
            // Integer math multiplies before dividing: on a 1920x1080 landscape screen, width is
            // 7680/7 = 1097 and height is 2160/3 = 720.
            width = d.widthPixels * 4 / 7;//把布局分成7等份,横屏
            height = d.heightPixels * 2 / 3;
        } else {
            // The division by a double gives a fractional result that the cast truncates: on a
            // 1080x1920 portrait screen, width is 4320/4.5 = 960 and height is 3840/5.5 = 698.18,
            // giving 698.
            width = (int) (d.widthPixels * 4 / 4.5);//把布局分成等分,竖屏下
            height = (int) (d.heightPixels * 2 / 5.5);
        }
        //设置界面宽高
        layoutParams.width = width;
        layoutParams.height = height;
        // Applies the new size and gravity to the already attached window.
        getWindowManager().updateViewLayout(decorView, layoutParams);
    }

    private void initTabs() {
        viewPager = (ViewPager) findViewById(ResourceUtil.getResId(this, "id", "viewpager"));
        fragments = new ArrayList<Fragment>();

        //Tab容器
        tabContainer = (LinearLayout) findViewById(ResourceUtil.getResId(this, "id", "ll_tab"));
        //tab名
        if (tabBeans != null) {
            for (int i = 0; i < tabBeans.size(); i++) {
                TabBean tabBean = tabBeans.get(i);
                // Inflated with no parent, so the weighted params below are supplied at addView.
                final View tabLayout = LayoutInflater.from(this).inflate(ResourceUtil.getResId(this, "layout", "console_game_tab_item"), null);
                tabLayout.setBackgroundColor(Color.WHITE);
                // The header's index in tabBeans is captured for the click listener, which moves
                // the pager to that index.
                final int position = i;
                tabLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(position);
                    }
                });
                tabLayout.setPadding(DensityUtils.dip2px(this, 10),DensityUtils.dip2px(this, 10),DensityUtils.dip2px(this, 10),0);
                // Zero width with weight 1 splits the container width equally among all headers.
                LinearLayout.LayoutParams tabLayoutParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                // A bean with any other id still adds a header, but leaves its name unset and adds
                // no page.
                switch (tabBean.getId()) {
                    case 1:
                        //设置界面
                        settingFragment = new SettingFragment();
                        //设置界面数据
                        settingFragment.setSettingMenus(settingMenus);
                        // The name and underline views are taken from this header, so selectTab
                        // can style it later by page kind.
                        settingTabName = (TextView) tabLayout.findViewById(ResourceUtil.getResId(this, "id", "tv_tab_item_name"));
                        settingTabName.setText(tabBean.getName());
                        settingTabLine = tabLayout.findViewById(ResourceUtil.getResId(this, "id", "view_tab_item_line"));
                        this.fragments.add(settingFragment);
                        break;
                    case 2:
                        //福利
                        giftFragment = new GiftFragment();
                        giftTabName = (TextView) tabLayout.findViewById(ResourceUtil.getResId(this, "id", "tv_tab_item_name"));
                        giftTabName.setText(tabBean.getName());
                        giftTabLine =tabLayout.findViewById(ResourceUtil.getResId(this, "id", "view_tab_item_line"));

                        this.fragments.add(giftFragment);
                        break;
                    case 3://热点
                        hotSpotFragment = new HotSpotFragment();
                        hotSpotTabName = (TextView) tabLayout.findViewById(ResourceUtil.getResId(this, "id", "tv_tab_item_name"));
                        hotSpotTabName.setText(tabBean.getName());
                        hotSpotTabLine = tabLayout.findViewById(ResourceUtil.getResId(this, "id", "view_tab_item_line"));
                        this.fragments.add(hotSpotFragment);
                        break;
                    case 4:
                        //更多游戏
                        moreGameFragment = new MoreGameFragment();
                        moreGameTabName = (TextView) tabLayout.findViewById(ResourceUtil.getResId(this, "id", "tv_tab_item_name"));
                        moreGameTabName.setText(tabBean.getName());
                        moreGameTabLine = tabLayout.findViewById(ResourceUtil.getResId(this, "id", "view_tab_item_line"));
                        this.fragments.add(moreGameFragment);
                        break;
                }
                tabContainer.addView(tabLayout,tabLayoutParam);
            }

            // The adapter takes the same list that selectTab indexes, which keeps pager positions
            // and styling in step.
            fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(fragmentAdapter);
            viewPager.setCurrentItem(0);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Reached both by swiping and by header clicks, because clicks only change the
                    // current item.
                    selectTab(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // The first tab is styled directly because setCurrentItem(0) on a fresh adapter does
            // not report a page change. With no page (no tab of ids 1 to 4) there is none to style.
            if (!fragments.isEmpty()) {
                selectTab(0);
            }
        }
    }

    /**
     * 设置某个tab的样式
     *
     * @param tabType 0选中  其他未选中
     */
    private void updateTabStyle(TextView tab, View line,int tabType) {
        // A missing tab kind leaves both views null, so nothing is styled for it.
        if(tab != null && line != null){
            // 0 means selected; any other value means unselected.
            if (tabType == 0) {
                //选中tab
                tab.setTextColor(getResources().getColor(ResourceUtil.getResId(this, "color", "console_game_top_tab_press")));
                line.setVisibility(View.VISIBLE);
            } else {
                //未选中
                tab.setTextColor(getResources().getColor(ResourceUtil.getResId(this, "color", "console_game_top_tab_normal")));
                line.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 统一管理tab的选中和未选中
     */
    private void selectTab(final int position) {
        // Styling follows the fragment's type, not the position, so exactly one header kind is
        // highlighted and the rest are dimmed.
        Fragment fragment = fragments.get(position);
        if (fragment instanceof SettingFragment) { //设置界面
            updateTabStyle(settingTabName,settingTabLine, 0);
            updateTabStyle(giftTabName,giftTabLine, 1);
            updateTabStyle(hotSpotTabName,hotSpotTabLine, 1);
            updateTabStyle(moreGameTabName,moreGameTabLine,1);
        } else if (fragment instanceof GiftFragment) {//福利界面
            updateTabStyle(settingTabName,settingTabLine, 1);
            updateTabStyle(giftTabName,giftTabLine, 0);
            updateTabStyle(hotSpotTabName,hotSpotTabLine, 1);
            updateTabStyle(moreGameTabName,moreGameTabLine, 1);

        } else if (fragment instanceof HotSpotFragment) {//热点界面
            updateTabStyle(settingTabName,settingTabLine, 1);
            updateTabStyle(giftTabName,giftTabLine, 1);
            updateTabStyle(hotSpotTabName,hotSpotTabLine, 0);
            updateTabStyle(moreGameTabName,moreGameTabLine, 1);
        } else if (fragment instanceof MoreGameFragment) {//更多游戏界面
            updateTabStyle(settingTabName,settingTabLine, 1);
            updateTabStyle(giftTabName,giftTabLine, 1);
            updateTabStyle(hotSpotTabName,hotSpotTabLine, 1);
            updateTabStyle(moreGameTabName,moreGameTabLine,0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reminder is dismissed for any returning request, whatever its result.
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        //实名认证回调，未通过则关闭界面
        if (requestCode == REAL_NAME_REQUEST_CODE && resultCode == RESULT_OK) {
            // data must be non-null on RESULT_OK; a missing "code" reads as -1, which closes the
            // activity just like any nonzero code, while 0 keeps it open.
            int code = data.getIntExtra("code", -1);
            if (code != 0) {
                finish();
            }
        }
    }
}
