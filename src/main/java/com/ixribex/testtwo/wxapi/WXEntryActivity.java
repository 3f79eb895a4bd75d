package com.ixribex.testtwo.wxapi;

import com.cydevex.sdk.core.ConsoleGameSDKBaseActivity;

//微信平台回调Activity，请勿修改类名和类包
public class WXEntryActivity extends ConsoleGameSDKBaseActivity {
}
