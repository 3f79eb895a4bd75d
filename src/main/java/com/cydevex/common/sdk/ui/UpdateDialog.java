/*
 * Runs an in-app update. It shows the title and text of a CommonUpdateBean. When update is
 * pressed, it downloads the APK from the bean's URL through a DownloadManager, tracks progress on
 * a CommonProgressBar and reveals an install row once the download ends. State flows through
 * shared fields. The constructor fixes the target path and builds the manager, initView attaches
 * the download listener to it, and that listener writes totalSize at start and reads it on each
 * progress report. When isUpdate is not 0, the later and continue buttons are hidden, and back,
 * which kills the process on a quick second press, is the only other way out.
 */
package com.cydevex.common.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.draritro.tools.AppUtils;
import cn.draritro.tools.SDCardUtils;
import cn.draritro.tools.download.DownloadManager;
import cn.draritro.tools.download.OnDownloadListener;

import com.cydevex.common.sdk.entity.CommonUpdateBean;
import com.cydevex.common.sdk.util.ResourceUtil;

import java.io.File;

public class UpdateDialog extends Dialog {
    private Context context;
    private CommonUpdateBean updateBean;
    private Button laterButton;
    private Button continueButton;
    private TextView titleView;
    private TextView contentView;
    private Button updateButton;
    private Button installButton;
    private CommonProgressBar progressBar;

    private LinearLayout buttonLayout;
    private LinearLayout progressLayout;
    private LinearLayout installLayout;

    /**
     * Stays 0 until downloadStart reports a size, so the progress math relies on start being
     * reported before any progress.
     */
    private int totalSize;
    private DownloadManager downloadManager;
    private long lastBackPressTime = 0;
    /**
     * apkDir and apkName together name both the download target and the file that install opens,
     * so the two uses must stay in step.
     */
    private String apkDir;
    private String apkName;

    public UpdateDialog(Context context, CommonUpdateBean updateBean) {
        super(context);
        this.context = context;
        this.updateBean = updateBean;
        // The subdirectory is appended directly onto the SD card path, with no separator added
        // here.
        apkDir = SDCardUtils.getSDCardPath() + "ConsoleGameCommon/apk";
        apkName = "gameUpdate.apk";
        // The manager must exist before initView, which registers the listener on it. updateBean
        // must be non-null, because its URL is read here.
        downloadManager = new DownloadManager(this.context, 5, apkDir, apkName, this.updateBean.getUrl());
        initView();
    }

    private void initView() {
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(context).inflate(ResourceUtil.getResId(context, "layout", "common_update_dialog"), null);
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialogView.setMinimumWidth((int) (getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.5));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialogView.setMinimumWidth((int) (getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.8));
        }
        setContentView(dialogView);
        progressBar = (CommonProgressBar) findViewById(ResourceUtil.getResId(context, "id", "progressbar"));
        buttonLayout = (LinearLayout) findViewById(ResourceUtil.getResId(context, "id", "ll_btn"));
        installLayout = (LinearLayout) findViewById(ResourceUtil.getResId(context, "id", "ll_install"));
        progressLayout = (LinearLayout) findViewById(ResourceUtil.getResId(context, "id", "ll_progress"));
        titleView = (TextView) findViewById(ResourceUtil.getResId(context, "id", "tv_title"));
        contentView = (TextView) findViewById(ResourceUtil.getResId(context, "id", "tv_content"));
        updateButton = (Button) findViewById(ResourceUtil.getResId(context, "id", "btn_update"));
        continueButton = (Button) findViewById(ResourceUtil.getResId(context, "id", "btn_continue"));
        installButton = (Button) findViewById(ResourceUtil.getResId(context, "id", "btn_install"));
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Installs from the same directory and file name the manager was given.
                AppUtils.installApk(getContext(), apkDir + File.separator + apkName);
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                // The install row is not shown here. It appears only when downloadEnd is reported.
                downloadManager.multiparThreadDownload();
            }
        });

        laterButton = (Button) findViewById(ResourceUtil.getResId(context, "id", "btn_later"));
        // An isUpdate of 0 lets the user skip the update, so later and continue are shown, with
        // their actions set by the caller. Any other value hides both.
        if (updateBean.getIsUpdate() == 0) {
            laterButton.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.VISIBLE);
        } else {
            laterButton.setVisibility(View.GONE);
            continueButton.setVisibility(View.GONE);
        }
        titleView.setText(updateBean.getTitle());
        contentView.setText(updateBean.getContent());

        downloadManager.setOnDownloadListener(new OnDownloadListener() {

            @Override
            public void downloadStart(int size) {
                totalSize = size;
            }

            @Override
            public void downloadProgress(int progress) {
                // Example: with totalSize 8,000,000 and progress 2,000,000, the result is
                // 2e6/8e6*100 = 25.0, so the bar is set to 25. The float cast avoids integer
                // division, which would give 0 until the end. If totalSize were still 0, the
                // result would be Infinity or NaN, which the int cast turns into Integer.MAX_VALUE
                // or 0.
                float percent = (float) progress / totalSize * 100;
                progressBar.setProgress((int) (percent));
            }

            @Override
            public void downloadEnd() {
                // Only the install row is shown here. The progress row stays visible.
                installLayout.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * Has an effect only when isUpdate is 0, since otherwise the button is hidden.
     */
    public void setLaterClickListener(View.OnClickListener listener) {
        laterButton.setOnClickListener(listener);
    }

    public void setContinueClickListener(View.OnClickListener listener) {
        continueButton.setOnClickListener(listener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Same two-second rule as the other dialogs. Presses at 0 and 1200 ms kill the process,
        // while presses 2500 ms apart only show the toast again. Back never just dismisses the
        // update dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(context, "再按一次退出游戏。", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                Process.killProcess(Process.myPid());
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
