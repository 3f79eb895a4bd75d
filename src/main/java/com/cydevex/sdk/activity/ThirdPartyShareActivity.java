/*
 * Builds a share screen that fetches share content from the server, caches its image to a fixed
 * local file, and lists the share targets stored in the local database. Tapping a target sends the
 * content through the WeChat, QQ or Weibo SDK, picking a text, image or web-card message by the
 * numeric content type. Every image-based share reads the same cached file, built from
 * imageDirPath and imageFileName, that the download writes to. QQ results come back through
 * onActivityResult to qqShareListener, and Weibo results through onNewIntent or onActivityResult
 * to handleShareResult. Both then report success or failure with a ShareLogRequest, and on success
 * notify ConsoleGameSubject with the current role as JSON.
 */
package com.cydevex.sdk.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.SDCardUtils;
import cn.draritro.tools.SPUtils;
import cn.draritro.tools.bitmap.BitmapUtils;
import cn.draritro.tools.db.DBManager;
import cn.draritro.tools.download.DownloadManager;
import cn.draritro.tools.download.OnDownloadListener;

import com.cydevex.sdk.config.SessionInfo;
import com.cydevex.sdk.adapter.LayoutAdapter;
import com.cydevex.sdk.adapter.ViewHolder;
import com.cydevex.sdk.callback.ResultCallback;
import com.cydevex.sdk.request.ShareLogRequest;
import com.cydevex.sdk.request.ShareRequest;
import com.cydevex.sdk.utils.ClickGuard;
import com.cydevex.common.sdk.util.ResourceUtil;
import com.cydevex.sdk.entity.RoleBean;
import com.cydevex.sdk.entity.ShareBean;
import com.cydevex.sdk.entity.ThirdPartyBean;
import com.cydevex.sdk.observer.ConsoleGameSubject;
import com.cydevex.sdk.ui.LoadingDialog;
import com.cydevex.sdk.ui.LoadingDialog.LoadingDialogBuilder;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享界面
 */
public class ThirdPartyShareActivity extends BaseActivity {

	/**
	 * 分享所需的一些数据成员
	 */
	// 分享Bean
	private ShareBean shareBean;
	// 微信SDK
	private IWXAPI wxApi;
	// 微博SDK
	private WbShareHandler weiboShareHandler;
	// QQ的SDK
	private Tencent tencent;

	// 存储的图片文件图片名称
	private String imageFileName;
	// 缓存图片的目录路径
	private String imageDirPath;

	// 第三方分享设备，如QQ、微信、朋友圈、微博
	private List<ThirdPartyBean> thirdPartyBeans;
	// 第三方分享的说明
	private TextView bottomDescription;
	// 第三方分享的ListView
	private ListView listView;
	// 第三方分享的总布局
	private LinearLayout thirdPartyLayout;
	// 加载窗
	private LoadingDialog loadingDialog;

	/**
	 * The order matters: the cache path must be set before loadShareData starts the image
	 * download, the SDK handles must exist before any list item can be tapped, and findViews must
	 * run before loadShareData touches thirdPartyLayout, listView and bottomDescription.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置缓存主目录及图片名称
		imageDirPath = SDCardUtils.getSDCardPath() + "ConsoleGame/ShareIMG";
		imageFileName = "share.png";

		// 初始化平台SDK
		initShareSdks();
		// 控件初始化
		findViews();
		// 加载分享的内容等数据
		loadShareData();
		
	}

	/**
	 * 加载的布局
	 */
	@Override
	protected int getLayoutId() {
		// The layout id is looked up by resource name through ResourceUtil at run time rather than
		// through a generated R constant, so a renamed layout only fails when the screen opens.
		return ResourceUtil.getResId(this, "layout", "console_game_setting_account_thirdparty");
	}

	/**
	 * 标题文本
	 */
	@Override
	protected String getTitleText() {
		return getResources().getString(ResourceUtil.getResId(this, "string", "console_game_account_manager_thirdparty_share"));
	}

	/**
	 * 找到控件
	 */
	private void findViews() {
		// 分享总布局
		thirdPartyLayout = (LinearLayout) findViewById(ResourceUtil.getResId(this, "id", "ll_thirdparty"));
		// 分享说明
		bottomDescription = (TextView) findViewById(ResourceUtil.getResId(this, "id", "tv_console_game_setting_account_thirdparty_bottom_description"));
		// 列表展示的控件
		listView = (ListView) findViewById(ResourceUtil.getResId(this, "id", "listview"));
	}

	/**
	 * 初始化各平台的SDK
	 */
	private void initShareSdks() {

		// Both app ids come from the SessionInfo singleton, so they must be set there before this
		// screen is created.
		String wechatAppId = SessionInfo.getInstance().getWechatAppId();
		String qqAppId = SessionInfo.getInstance().getQqAppId();

		// 微信向微信官方申请,具有唯一性的appId
		wxApi = WXAPIFactory.createWXAPI(this, null);
		// 将该app注册到微信
		wxApi.registerApp(wechatAppId);

		// 平台向腾讯官方申请,具有唯一性的appId
		tencent = Tencent.createInstance(qqAppId, this);

		// 微博
		weiboShareHandler = new WbShareHandler(this);
		weiboShareHandler.registerApp();
	}

	/**
	 * 接收到新的Intent时处理新浪微博SDK的分享结果
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Each new intent is offered to the Weibo handler, because the Weibo share result can come
		// back as a new intent to this activity.
		super.onNewIntent(intent);
		// 处理分享的各种3方操作结果
		handleShareResult(intent);
	}

	/**
	 * 第三方分享-微博分享
	 */
	private void shareToWeibo() {
		// A null shareBean means the content request failed, has not finished yet, or returned
		// JSON that could not be parsed.
		if (shareBean == null) {
			Toast.makeText(this, "分享内容为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		// 分享内容
		String shareContent = shareBean.getContent();
		// 标题
		String shareTitle = shareBean.getTitle();
		// URL连接
		String shareUrl = shareBean.getUrl();
		// 内容类型：1.图片  2.纯文本  3.网页信息卡
		int contentType = shareBean.getType();

		// 内容Bean对象
		WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();

		// 生成对象
		switch (contentType) {
		// The image message uses the whole cached bitmap. When the file is missing, the error is
		// only logged and a toast is shown; execution then falls through to shareMessage with no
		// image object set.
		case 1:// 图片
			try {
				Bitmap imageBmp = BitmapUtils.getBitmap(new FileInputStream(imageDirPath + File.separator + imageFileName));
				ImageObject imgObj = new ImageObject();
				imgObj.setImageObject(imageBmp);
				imageBmp.recycle();
				weiboMultiMessage.imageObject = imgObj;
			} catch (FileNotFoundException e) {
				LogUtils.e(e);
				Toast.makeText(this, "分享失败，没有找到图片资源!", Toast.LENGTH_SHORT).show();
			}
			break;

		case 2:// 纯文本
			TextObject textObject = new TextObject();
			textObject.text = shareContent;
			weiboMultiMessage.textObject = textObject;
			break;

		// The web card pairs the server title and content with a compressed copy of the cached
		// image as its thumbnail, and uses the server URL as its action link. A GUID is generated
		// as the identifier on each share.
		case 3:// 网页信息卡
			try {
				WebpageObject mediaObject = new WebpageObject();
				mediaObject.identify = Utility.generateGUID();
				mediaObject.title = shareTitle;
				mediaObject.description = shareContent;
				// 压缩后设置为缩略图
				Bitmap sample_bitmap = BitmapUtils.getBitmap(new FileInputStream(imageDirPath + File.separator + imageFileName));
				Bitmap bmp = BitmapUtils.imageCompressL(sample_bitmap, 32.0);
				mediaObject.setThumbImage(bmp);
				bmp.recycle();
				// 设置媒体内容的连接地址
				mediaObject.actionUrl = shareUrl;
				weiboMultiMessage.mediaObject = mediaObject;
			} catch (FileNotFoundException e) {
				LogUtils.e(e);
				Toast.makeText(this, "分享失败，没有找到图片资源!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		// This runs for any content type, including one outside 1 to 3, in which case the message
		// carries no object.
		weiboShareHandler.shareMessage(weiboMultiMessage, false);
	}

	/**
	 * 第三方分享-QQ分享
	 */
	private void shareToQQ() {

		// QQ must be installed before anything else is checked. The installed check comes before
		// the null check, so the user sees the install prompt first.
		if (!tencent.isQQInstalled(this)) {
			Toast.makeText(this, "请先安装QQ客户端", Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (shareBean == null) {
				Toast.makeText(this, "QQ分享失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// 分享类型
			int type = shareBean.getType();
			// Type 2 (plain text) returns here, so only types 1 and 3 reach the Bundle below.
			if (type == 2) {
				Toast.makeText(this, "QQ分享不支持该分享纯文本！", Toast.LENGTH_SHORT).show();
				return;
			}
			// 标题
			String title = shareBean.getTitle();
			// 链接
			String targetUrl = shareBean.getUrl();
			// 内容
			String content = shareBean.getContent();
			// 网络图片字符串
			String imageUrl = shareBean.getImage();

			Bundle params = new Bundle();
			switch (type) {
			// For image shares, QQ is given the local cached file path rather than the network
			// URL, so the download must have finished for the share to carry the image.
			case 1:
				// 本地图片路径
				final String locImageUrl = imageDirPath + File.separator + imageFileName;
				params.putString("imageLocalUrl", locImageUrl);
				// 分享类型为纯图片
				params.putInt("req_type", 5);
				// 使用回调
				tencent.shareToQQ(this, params, qqShareListener);
				break;

			case 2:
				shareTextToQQ(content);
				break;

			// Unlike type 1, the card passes the network image URL straight to QQ, so it does not
			// depend on the local cache.
			case 3:
				// 标题
				params.putString("title", title);
				// 标题跳转页URL
				params.putString("targetUrl", targetUrl);
				// 摘要
				params.putString("summary", content);
				// 图片URL
				params.putString("imageUrl", imageUrl);
				tencent.shareToQQ(this, params, qqShareListener);
				break;
			}
		}
	}

	/**
	 * 分享纯文本给腾讯QQ好友
	 * @param content 分享的文本
	 */
	private void shareTextToQQ(String content) {
		// Sends plain text with a standard ACTION_SEND intent instead of the QQ SDK. NEW_TASK is
		// set on the intent before it is started.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The explicit component sends the intent straight to that QQ activity and skips the
		// system chooser. startActivity throws ActivityNotFoundException if that activity does not
		// exist.
		ComponentName cn = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
		intent.setComponent(cn);
		startActivity(intent);
	}

	/**
	 * 第三方分享-微信分享以及朋友圈
	 * 
	 * @param flag
	 *        判断是微信还是朋友圈分享
	 */
	private void shareToWeChat(int flag) {

		// The flag is stored in req.scene and chooses between the friend chat and the timeline.
		// WeChat must be installed, and the installed check comes before the null check on
		// shareBean.
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(this, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (shareBean == null) {
				Toast.makeText(this, "微信分享失败", Toast.LENGTH_SHORT).show();
				return;
			}

			// 纯文本的显示内容
			String content = shareBean.getContent();
			// 标题
			String shareTitle = shareBean.getTitle();
			// 标题URL地址
			String shareUrl = shareBean.getUrl();
			// The URL is only read by the type-3 web card. An empty or null server URL is swapped
			// for a fixed address, so the card always has a link.
			if (TextUtils.isEmpty(shareUrl)) {
				// 当配置的URL为空的时候，那么设置一个固定的地址
				shareUrl = "http://www.game-share.example";
			}
			// 内容类型：1.图片  2.纯文本  3.网页信息卡
			int contentType = shareBean.getType();

			WXMediaMessage msg = new WXMediaMessage();

			// 传递给微信的唯一标志
			String type = "";
			// 缩略的大小
			int thumbSize = 150;
			// 生成对象
			switch (contentType) {
			case 1:// 图片
				try {
					// The thumbnail is scaled to exactly thumbSize by thumbSize (150×150) whatever
					// the source shape. For example, a 600×300 image is stretched to a 150×150
					// square before it is turned into bytes.
					Bitmap imageBmp = BitmapUtils.getBitmap(new FileInputStream(imageDirPath + File.separator + imageFileName));
					msg.mediaObject = new WXImageObject(imageBmp);
					// 设置缩略图
					Bitmap thumbBmp = Bitmap.createScaledBitmap(imageBmp, thumbSize, thumbSize, true);
					imageBmp.recycle();
					msg.thumbData = BitmapUtils.bitmap2Bytes(thumbBmp);
					// 图片唯一标志
					type = "img";
				} catch (FileNotFoundException e) {
					LogUtils.e(e);
					Toast.makeText(this, "分享失败，没有找到图片资源!", Toast.LENGTH_SHORT).show();
				}
				break;

			// Text shares need no cached image, and the same string is used as both the text
			// object and the description.
			case 2:// 纯文本分享
				// 纯文本的唯一标志
				type = "text";
				// 创建文本对象，将要发送的文本内容传如该对象中即可
				WXTextObject textObj = new WXTextObject();
				textObj.text = content;
				msg.mediaObject = textObj;
				// 重复赋值，描述文本
				msg.description = content;
				break;

			// The web card sets its URL, title and description before loading the thumbnail. If
			// the file is missing, the card is still sent, just without thumbData, and type stays
			// empty.
			case 3:// 网页信息卡
				// 创建网页对象
				WXWebpageObject webpage = new WXWebpageObject();
				// 分享的网页地址
				webpage.webpageUrl = shareUrl;
				// 将要分享的内容赋值到多媒体消息对象中去
				msg.mediaObject = webpage;
				// 分享的标题
				msg.title = shareTitle;
				// 分享的内容描述
				msg.description = content;
				// 分享的缩略图
				try {
					Bitmap imageBmp = BitmapUtils.getBitmap(new FileInputStream(imageDirPath + File.separator + imageFileName));
					Bitmap thumbBmp = Bitmap.createScaledBitmap(imageBmp, thumbSize, thumbSize, true);
					imageBmp.recycle();
					msg.thumbData = BitmapUtils.bitmap2Bytes(thumbBmp);
					// 网页的唯一标志
					type = "webpage";
				} catch (FileNotFoundException e) {
					LogUtils.e(e);
					Toast.makeText(this, "分享失败，没有找到图片资源!", Toast.LENGTH_SHORT).show();
				}
				break;
			}

			// 请求对象
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// When no case set the type (an unknown content type or a missing image file), the
			// transaction id is only the millisecond timestamp.
			req.transaction = buildTransaction(type);
			req.message = msg;
			req.scene = flag;
			// 调用API接口发送消息到微信上
			wxApi.sendReq(req);
		}
	}

	/**
	 * 给转发的type动态赋值
	 * 
	 * @param type
	 * @return
	 */
	private String buildTransaction(final String type) {
		// Joins the label and the current time in milliseconds, for example "img" followed by the
		// millisecond count. The null branch drops the label and returns only the timestamp.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
	}

	/**
	 * 加载分享的一些内容
	 */
	private void loadShareData() {

		// 加载窗
		showLoading(this, "正在加载数据...");
		try {

			// The dialog opened above is closed on every path that ends the request: onFailure, a
			// JSON error, an empty image URL, or the end of the download. A download that never
			// reports its end leaves the dialog open.
			new ShareRequest().requestDecrypted(this, new ResultCallback() {

				@Override
				public void onSuccess(String code, String message) {
					LogUtils.d("code = " + code + ",message = " + message);
					try {
						JSONObject jsonObject = new JSONObject(message);
						// The bean is assigned before parsing. If a later key is missing, getInt
						// or getString throws, and the bean is dropped as on a failed request.
						shareBean = new ShareBean();
						// 内容类型：1.图片 2.纯文本 3.网页信息卡
						int contentType = jsonObject.getInt("content_type");
						shareBean.setType(contentType);

						// 分享使用的图片网络路径
						String image = jsonObject.getString("image");
						shareBean.setImage(image);

						// 分享的内容标题
						String title = Html.fromHtml(jsonObject.getString("title")).toString().trim();
						// Title and content go through Html.fromHtml and trim, so markup and outer
						// whitespace are removed. For example, "<b>Go</b> " becomes "Go".
						shareBean.setTitle(title);

						// 分享的内容，可以为传递文本内容或者图片的描述
						String content = Html.fromHtml(jsonObject.getString("content")).toString().trim();
						shareBean.setContent(content);

						// 跳转的URL地址
						String url = jsonObject.getString("url");
						shareBean.setUrl(url);
						// When an image URL is given, it is downloaded to imageDirPath/share.png,
						// the same path every share method reads. The loading dialog stays up
						// until downloadEnd, which keeps the user from sharing before the file
						// exists.
						if (!TextUtils.isEmpty(image)) {
							// 把网络图片下载到本地缓存，供分享时使用
							DownloadManager downloadManager = new DownloadManager(ThirdPartyShareActivity.this, 3, imageDirPath, imageFileName, image);

							// 开始执行方法，多线程从网络下载
							downloadManager.multiparThreadDownload();

							// 设置下载进度监听
							downloadManager.setOnDownloadListener(new OnDownloadListener() {

								@Override
								public void downloadStart(int fileSize) {
								}

								@Override
								public void downloadProgress(int totalProgressSize) {
								}

								@Override
								public void downloadEnd() {
									// 图片下载完成,关闭加载窗
									dismissLoading();
								}
							});
						} else {
							// 没有图片需要下载,关闭加载窗
							dismissLoading();
						}
					} catch (JSONException e) {
						// Resetting to null makes every share method show its "empty content"
						// toast instead of sending a half-filled bean.
						LogUtils.e(e);
						shareBean = null;
						dismissLoading();
					}
				}

				@Override
				public void onFailure(String code, String message) {
					LogUtils.d("code = " + code + ",message = " + message);
					dismissLoading();
				}
			});
			
		} catch (Exception e) {
			LogUtils.e(e);
		}

		// 加载第三方分享的APP数据
		thirdPartyBeans = DBManager.getInstance().queryAll(ThirdPartyBean.class, "third_party_share");

		// The target list comes from the third_party_share table and does not depend on the
		// content request. An empty or null result hides the whole share area, and
		// bottomDescription is not set.
		if (thirdPartyBeans != null && thirdPartyBeans.size() > 0) {
			// 有第三方的分享APP
			thirdPartyLayout.setVisibility(View.VISIBLE);

			// 给ListView设置适配器
			listView.setAdapter(new LayoutAdapter<ThirdPartyBean>(this, ResourceUtil.getResId(this, "layout", "console_game_setting_account_thirdparty_item"), thirdPartyBeans) {

				@Override
				protected void convert(ViewHolder holder, ThirdPartyBean bean, int position) {
					holder.setImageResource(ResourceUtil.getResId(ThirdPartyShareActivity.this, "id", "iv_console_game_setting_account_thirdparty_icon"), bean.getResId());
					holder.setText(ResourceUtil.getResId(ThirdPartyShareActivity.this, "id", "tv_console_game_setting_account_thirdparty_name"), "分享到" + bean.getName());
				}
			});

			// 给列表添加监听
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

					// The click is routed by the stored target id, not by the list position: 1 is
					// the WeChat friend chat, 2 the WeChat timeline, 3 QQ and 4 Weibo. Any other
					// id does nothing.
					switch (thirdPartyBeans.get(position).getId()) {
					case 1: // 微信好友分享
						// Each branch runs only when ClickGuard.isClickAllowed returns true. For
						// WeChat, the result type (3 for friend chat, 4 for timeline) and the
						// channel flag are saved to preferences before the request is sent, for
						// code that later handles the WeChat reply.
						if (ClickGuard.isClickAllowed()) {
							// 微信回调结果类型
							SPUtils.put(ThirdPartyShareActivity.this, "wxentryactivity_result_type", 3);
							SPUtils.put(ThirdPartyShareActivity.this, "wechat_channel_sdk_share", true);
							// 打开微信分享
							shareToWeChat(SendMessageToWX.Req.WXSceneSession);
						}
						break;

					case 2:
						if (ClickGuard.isClickAllowed()) {
							// 微信回调结果类型
							SPUtils.put(ThirdPartyShareActivity.this, "wxentryactivity_result_type", 4);
							SPUtils.put(ThirdPartyShareActivity.this, "wechat_channel_sdk_share", true);
							// 打开微信朋友圈分享
							shareToWeChat(SendMessageToWX.Req.WXSceneTimeline);
						}
						break;

					case 3:
						if (ClickGuard.isClickAllowed()) {
							// 打开QQ分享
							shareToQQ();
						}
						break;

					case 4:
						if (ClickGuard.isClickAllowed()) {
							// 打开微博分享
							shareToWeibo();
						}
						break;
					}
				}
			});
			bottomDescription.setText(getResources().getString(ResourceUtil.getResId(this, "string", "console_game_account_manager_thirdparty_share_bottom_description")));
		} else {
			// 没有第三方的分享APP
			thirdPartyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * QQ分享的结果需要在onActivityResult中交给Tencent.onActivityResultData处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 10103 is handed to the QQ SDK with qqShareListener. Every result,
		// whatever its code, is then also passed to the Weibo handler.
		if (requestCode == 10103) {
			Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
		}
		handleShareResult(data);
	}

	/**
	 * 处理分享的各种3方操作结果
	 * 
	 * @param data
	 */
	private void handleShareResult(Intent data) {
		// Builds one log request per call, with the saved user id (an empty string if none is
		// stored) and type 4, which is used for Weibo logs here. The status is set to 1 for
		// success or 2 for failure only inside the callback that fires.
		ShareLogRequest shareLogRequest = new ShareLogRequest();
		String userId = (String) SPUtils.get(this, "user_id_key", "");
		shareLogRequest.setUserId(userId);
		shareLogRequest.setType(4);
		weiboShareHandler.doResultIntent(data, new WbShareCallback() {

			@Override
			public void onWbShareSuccess() {
				Toast.makeText(ThirdPartyShareActivity.this, "微博分享成功", Toast.LENGTH_SHORT).show();
				// The role saved under role_bean_key is copied into a "role" object. If there is
				// no saved role, the notification receives "{}". If a put throws, "role" is left
				// out and the rest still runs.
				RoleBean roleBean = (RoleBean) SPUtils.getBean(ThirdPartyShareActivity.this, "role_bean_key");
				JSONObject obj = new JSONObject();
				if (roleBean != null) {
					try {
						JSONObject roleJson = new JSONObject();
						roleJson.put("serverId", roleBean.getServerId());
						roleJson.put("serverName", roleBean.getServerName());
						roleJson.put("roleId", roleBean.getRoleId());
						roleJson.put("roleName", roleBean.getRoleName());
						roleJson.put("roleLevel", roleBean.getRoleLevel());
						roleJson.put("balance", roleBean.getBalance());
						obj.put("role", roleJson);
					} catch (JSONException e) {
						LogUtils.e(e);
					}
				}
				// Game listeners are told of the success before the success log is sent.
				ConsoleGameSubject.newInstance().shareSuccess(obj.toString());

				// 发送分享成功/失败日志
				shareLogRequest.setStatus(1);
				shareLogRequest.request(ThirdPartyShareActivity.this, new ResultCallback() {

					@Override
					public void onSuccess(String code, String message) {
						LogUtils.d("微博分享打点成功");
					}

					@Override
					public void onFailure(String code, String message) {
						LogUtils.e("微博分享打点失败");
					}
				});
			}

			@Override
			public void onWbShareCancel() {
				Toast.makeText(ThirdPartyShareActivity.this, "取消微博分享", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onWbShareFail() {
				Toast.makeText(ThirdPartyShareActivity.this, "微博分享失败", Toast.LENGTH_SHORT).show();

				// 发送分享成功/失败日志
				shareLogRequest.setStatus(2);
				shareLogRequest.request(ThirdPartyShareActivity.this, new ResultCallback() {

					@Override
					public void onSuccess(String code, String message) {
						LogUtils.d("微博分享打点成功");
					}

					@Override
					public void onFailure(String code, String message) {
						LogUtils.e("微博分享打点失败");
					}
				});
			}
		});
	}

	/**
	 * QQ的回调监听
	 */
	IUiListener qqShareListener = new IUiListener() {

		// This request object lives as long as the listener and is reused for every QQ result. The
		// user id, type and status are set again before each send, so each send carries the latest
		// values.
		ShareLogRequest shareLogRequest = new ShareLogRequest();
		// Type 3 marks QQ in the share logs, next to 4 for Weibo in handleShareResult. The cancel
		// path sends no log.
		int type = 3;

		@Override
		public void onCancel() {
			Toast.makeText(ThirdPartyShareActivity.this, "取消QQ分享", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Object response) {

			// 打点成功
			String userId = (String) SPUtils.get(ThirdPartyShareActivity.this, "user_id_key", "");
			// The user id is read again on each result, so a change of login between shares is
			// reflected in the log.
			shareLogRequest.setUserId(userId);
			shareLogRequest.setType(type);
			shareLogRequest.setStatus(1);
			shareLogRequest.request(ThirdPartyShareActivity.this, new ResultCallback() {

				@Override
				public void onSuccess(String code, String message) {
					LogUtils.d("QQ分享打点成功");
				}

				@Override
				public void onFailure(String code, String message) {
					LogUtils.e("QQ分享打点失败");
				}
			});

			Toast.makeText(ThirdPartyShareActivity.this, "QQ分享成功", Toast.LENGTH_SHORT).show();
			// Builds the same role JSON as the Weibo success path. Here the success log is sent
			// before game listeners are notified.
			RoleBean roleBean = (RoleBean) SPUtils.getBean(ThirdPartyShareActivity.this, "role_bean_key");
			JSONObject obj = new JSONObject();
			if (roleBean != null) {
				try {
					JSONObject roleJson = new JSONObject();
					roleJson.put("serverId", roleBean.getServerId());
					roleJson.put("serverName", roleBean.getServerName());
					roleJson.put("roleId", roleBean.getRoleId());
					roleJson.put("roleName", roleBean.getRoleName());
					roleJson.put("roleLevel", roleBean.getRoleLevel());
					roleJson.put("balance", roleBean.getBalance());
					obj.put("role", roleJson);
				} catch (JSONException e) {
					LogUtils.e(e);
				}

			}
			ConsoleGameSubject.newInstance().shareSuccess(obj.toString());
		}

		@Override
		public void onError(UiError uiError) {
			// Unlike success, a QQ error sends only a status-2 log and does not notify
			// ConsoleGameSubject.
			LogUtils.e(uiError.errorMessage);
			Toast.makeText(ThirdPartyShareActivity.this, "QQ分享失败", Toast.LENGTH_SHORT).show();

			// 打点失败
			String userId = (String) SPUtils.get(ThirdPartyShareActivity.this, "user_id_key", "");
			shareLogRequest.setUserId(userId);
			shareLogRequest.setType(type);
			shareLogRequest.setStatus(2);
			shareLogRequest.request(ThirdPartyShareActivity.this, new ResultCallback() {

				@Override
				public void onSuccess(String code, String message) {
					LogUtils.d("QQ分享打点成功");
				}

				@Override
				public void onFailure(String code, String message) {
					LogUtils.e("QQ分享打点失败");
				}
			});
		}
	};

	/**
	 * 显示加载窗
	 */
	private void showLoading(Context context, String message) {
		// A builder is made on every call, but it only creates a dialog when none is held. Because
		// dismissLoading clears the field, the next call builds a new dialog with the new message.
		LoadingDialogBuilder loadingDialogBuilder = new LoadingDialogBuilder(context);
		loadingDialogBuilder.setMessage(message);
		loadingDialogBuilder.setCancelable(false);
		// If a dialog is still held, it is shown again with its old message, and the message
		// passed to this call is ignored.
		if (loadingDialog == null) {
			loadingDialog = loadingDialogBuilder.create();
		}
		loadingDialog.show();
	}

	/**
	 * 关闭加载窗
	 */
	private void dismissLoading() {
		// The field is cleared only after a showing dialog is dismissed. A dialog that was held
		// but not showing stays in the field and is reused by showLoading.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
