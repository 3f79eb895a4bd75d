/*
 * Receives WeChat OpenSDK callbacks and turns them into SDK actions. Share results become toasts,
 * an observer notification and optional share-log requests. Authorization results start a chain of
 * HTTP calls (code to access token, token to user info) that ends in either a server bind or an
 * account switch. The action being answered is read from a stored type value rather than from the
 * response itself, so whoever launches WeChat must store that value first. Messages, app
 * credentials and tokens live in fields and preferences that the asynchronous callbacks share.
 */
package com.cydevex.sdk.core;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.SPUtils;
import cn.draritro.tools.db.DBManager;
import cn.draritro.tools.network.HttpUtils;
import cn.draritro.tools.network.ResponseCallBackListener;

import com.cydevex.sdk.activity.ThirdPartyBindActivity;
import com.cydevex.sdk.activity.ThirdPartyChangeActivity;
import com.cydevex.sdk.callback.ResultCallback;
import com.cydevex.sdk.config.SessionInfo;
import com.cydevex.sdk.request.BindRequest;
import com.cydevex.sdk.request.ChangeBindRequest;
import com.cydevex.sdk.request.ShareLogRequest;
import com.cydevex.sdk.entity.RoleBean;
import com.cydevex.sdk.entity.UserBean;
import com.cydevex.sdk.observer.ConsoleGameSubject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsoleGameSDKBaseActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Preference keys for the token results. processGetAccessTokenResult writes all three, and
	 * refreshAccessToken reads the refresh token back.
	 */
	private static final String WEIXIN_ACCESS_TOKEN_KEY = "WEIXIN_ACCESS_TOKEN_KEY";
	private static final String WEIXIN_REFRESH_TOKEN_KEY = "WEIXIN_REFRESH_TOKEN_KEY";
	private static final String WEIXIN_OPENID_KEY = "WEIXIN_OPENID_KEY";
	private IWXAPI api;
    /**
     * Reloaded from preferences on each onResp. getUserInfo later reads this field to choose
     * between bind (1) and login (any other value).
     */
    private int wxentryactivity_result_type;
    /**
     * The success and fail texts are set only in the SendAuth branch of onResp, before the token
     * request, so the token and user-info callbacks have text to show.
     */
    private String wxentryactivity_result_success_message;
    private String wxentryactivity_result_fail_message;
	
    /**
     * Copied from SessionInfo at the start of each onResp, before getAccessToken builds its URL
     * from them.
     */
    private String wechatAppId;
    private String wechatAppSecret;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created with a null app id. handleIntent then dispatches the launching intent's WeChat
		// payload to onReq or onResp.
		api = WXAPIFactory.createWXAPI(this, null);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent before it goes to the api
		// instance that onCreate built.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
 
	/**
	 * Requests coming from WeChat are ignored; only responses are handled.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Share-log requests below are sent only when this preference is true; it defaults to
		// false.
		boolean shareLogEnable = (Boolean) SPUtils.get(this, "wechat_channel_sdk_share", false);
		//3分享  4分享朋友圈  1绑定  2登陆
		wxentryactivity_result_type = (Integer) SPUtils.get(this, "wxentryactivity_result_type", 0);
        wechatAppId = SessionInfo.getInstance().getWechatAppId();
        wechatAppSecret = SessionInfo.getInstance().getWechatAppSecret();
        ShareLogRequest shareLogRequest = new ShareLogRequest();
        String userId = (String) SPUtils.get(ConsoleGameSDKBaseActivity.this, "user_id_key", "");
        shareLogRequest.setUserId(userId);
        // Share-log type is 2 for stored type 4 and 1 for every other stored type, including bind
        // and login.
        if (wxentryactivity_result_type == 4) {
        	shareLogRequest.setType(2);
        } else {
        	shareLogRequest.setType(1);
        }
		// Each branch picks its toast text by stored type. Unknown types, such as the default 0,
		// keep the generic text.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			String cancelMsg = "发送取消";
			if (wxentryactivity_result_type == 1) {
				cancelMsg = "取消微信绑定";
			} else if (wxentryactivity_result_type == 2) {
				cancelMsg = "取消微信登陆";
			} else if (wxentryactivity_result_type == 3) {
				cancelMsg = "取消微信分享";
			} else if (wxentryactivity_result_type == 4) {
				cancelMsg = "取消朋友圈分享";
			}
			Toast.makeText(this, cancelMsg, Toast.LENGTH_SHORT).show();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			String sentFail = "发送被拒绝";
			if (wxentryactivity_result_type == 1) {
				sentFail = "微信绑定被拒绝";
			} else if (wxentryactivity_result_type == 2) {
				sentFail = "微信登陆被拒绝";
			} else if (wxentryactivity_result_type == 3) {
				sentFail = "微信分享被拒绝";
				// Only the share types (3 and 4) record a status-2 log on denial; bind and login
				// denials only show a toast.
				shareLogRequest.setStatus(2);
				if (shareLogEnable) {
					shareLogRequest.request(ConsoleGameSDKBaseActivity.this, new ResultCallback() {
						
						@Override
						public void onSuccess(String code, String message) {
							LogUtils.d("微信分享被拒绝打点成功");
						}
						
						@Override
						public void onFailure(String code, String message) {
							LogUtils.e("微信分享被拒绝打点失败");
						}
					});
				}
			} else if (wxentryactivity_result_type == 4) {
				sentFail = "朋友圈分享被拒绝";
				shareLogRequest.setStatus(2);
				if (shareLogEnable) {
					shareLogRequest.request(ConsoleGameSDKBaseActivity.this, new ResultCallback() {
						
						@Override
						public void onSuccess(String code, String message) {
							LogUtils.d("朋友圈分享被拒绝打点成功");
						}
						
						@Override
						public void onFailure(String code, String message) {
							LogUtils.e("朋友圈分享被拒绝打点失败");
						}
					});
				}
			}
			Toast.makeText(this, sentFail, Toast.LENGTH_SHORT).show();
			break;
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			Toast.makeText(this, "不支持错误", Toast.LENGTH_SHORT).show();
			break;
		case BaseResp.ErrCode.ERR_OK:
			// For share responses, data stays "{}" when no role bean is stored, and otherwise
			// becomes {"role":{serverId,...}}. A JSONException part way through leaves data
			// without the role key, because data.put runs last.
			if (resp instanceof SendMessageToWX.Resp) {
				RoleBean roleBean = (RoleBean) SPUtils.getBean(ConsoleGameSDKBaseActivity.this, "role_bean_key");
				JSONObject data = new JSONObject();
				if (roleBean != null) {
					try {
						JSONObject roleJson = new JSONObject();
						roleJson.put("serverId", roleBean.getServerId());
						roleJson.put("serverName", roleBean.getServerName());
						roleJson.put("roleId", roleBean.getRoleId());
						roleJson.put("roleName", roleBean.getRoleName());
						roleJson.put("roleLevel", roleBean.getRoleLevel());
						roleJson.put("balance", roleBean.getBalance());

                        data.put("role", roleJson);
					} catch (JSONException e) {
                        LogUtils.e(e);
                    }
				}
				// Type 4 gets the moments-specific text; every other type gets the plain share
				// text.
				if (wxentryactivity_result_type == 4) {
					Toast.makeText(ConsoleGameSDKBaseActivity.this, "分享微信朋友圈成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ConsoleGameSDKBaseActivity.this, "分享微信成功", Toast.LENGTH_SHORT).show();
				}
				// Observers receive the role JSON before the status-1 share log is sent.
				ConsoleGameSubject.newInstance().shareSuccess(data.toString());
                shareLogRequest.setStatus(1);
                if (shareLogEnable) {
                	shareLogRequest.request(ConsoleGameSDKBaseActivity.this, new ResultCallback() {
						
						@Override
						public void onSuccess(String code, String message) {
							LogUtils.d("微信分享打点成功");
                            
						}
						
						@Override
						public void onFailure(String code, String message) {
                            LogUtils.e("微信分享打点失败");
						}
					});
                }
			} else if (resp instanceof SendAuth.Resp) {
				 // Type 1 means bind, and any other type is treated as login. These texts are what
				 // the asynchronous token and user-info callbacks show.
				 if (wxentryactivity_result_type == 1) {
		                wxentryactivity_result_success_message = "微信绑定成功";
		                wxentryactivity_result_fail_message = "微信绑定失败";
		            } else {
		                wxentryactivity_result_success_message = "微信登陆成功";
		                wxentryactivity_result_fail_message = "微信登陆失败";
		            }
	            
                //微信返回的code 获取access_token，openid信息
                String code = ((SendAuth.Resp) resp).code;
                // The code is exchanged for tokens over HTTP. The rest of the flow runs in
                // callbacks that complete after the finish call below.
                getAccessToken(code);
			}
			break;
		// Every other error code lands here. As in the denial branch, share types also log status
		// 2.
		default:
			String defaultErr = "签名错误";
			if (wxentryactivity_result_type == 1) {
				defaultErr = "微信绑定失败";
			} else if (wxentryactivity_result_type == 2) {
				defaultErr = "微信登陆失败";
			} else if (wxentryactivity_result_type == 3) {
				defaultErr = "微信分享失败";
				shareLogRequest.setStatus(2);
				if (shareLogEnable) {
					shareLogRequest.request(ConsoleGameSDKBaseActivity.this, new ResultCallback() {
						
						@Override
						public void onSuccess(String code, String message) {
							LogUtils.d("微信分享失败打点成功");
						}
						
						@Override
						public void onFailure(String code, String message) {
							LogUtils.e("微信分享失败打点失败");
						}
					});
				}
			} else if (wxentryactivity_result_type == 4) {
				defaultErr = "朋友圈分享失败";
				shareLogRequest.setStatus(2);
				if (shareLogEnable) {
					shareLogRequest.request(ConsoleGameSDKBaseActivity.this, new ResultCallback() {
						
						@Override
						public void onSuccess(String code, String message) {
							LogUtils.d("朋友圈分享失败打点成功");
						}
						
						@Override
						public void onFailure(String code, String message) {
							LogUtils.e("朋友圈分享打点失败");
						}
					});
				}
			}
			Toast.makeText(this, defaultErr, Toast.LENGTH_SHORT).show();
			break;
		}
		// Runs for every error code right after dispatch. Requests started above complete later
		// and still toast through this instance.
		finish();
	}
	
	/**
	 * 判断access_token是否过期,
	 */
	private void isExpireAccessToken(final String access_token, final String openId) {
		// Checks a stored token against the sns/auth endpoint. A body that passes validateSuccess
		// reuses the token for getUserInfo; any other body triggers refreshAccessToken. A network
		// error only shows the fail message.
		HttpUtils.doGetRequest(ConsoleGameSDKBaseActivity.this,
				new StringBuilder("https://api.weixin.qq.com/sns/auth?")
				.append("access_token=").append(access_token).append("&")
				.append("openid=").append(openId).toString(), new ResponseCallBackListener() {
					
					@Override
					public void onFinish(String response) {
						LogUtils.d(response);
						if (validateSuccess(response)) {
							//重新拉取用户的信息
							getUserInfo(access_token, openId);
						} else {
							//过期，就刷新access_token，重新获取新的access_token
							refreshAccessToken();
						}
					}
					
					@Override
					public void onError(Exception e) {
						LogUtils.e(e);
						Toast.makeText(ConsoleGameSDKBaseActivity.this, wxentryactivity_result_fail_message, Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**
	 * accessToken到期刷新accessToken
	 */
	private void refreshAccessToken() {
		LogUtils.d("刷新获取新的access_token");
		String refreshToken = (String) SPUtils.get(ConsoleGameSDKBaseActivity.this, WEIXIN_REFRESH_TOKEN_KEY, "");
		// With no stored refresh token, nothing is requested and no message is shown.
		if (!TextUtils.isEmpty(refreshToken)) {
			// The refreshed response goes through the same processing as a fresh one, so all three
			// stored values are overwritten.
			HttpUtils.doGetRequest(ConsoleGameSDKBaseActivity.this,
					new StringBuilder("https://api.weixin.qq.com/sns/oauth2/")
							.append("refresh_token?").append("appid=")
							.append(wechatAppId)
							.append("&grant_type=refresh_token&")
							.append("refresh_token=")
							.append(refreshToken).toString(), new ResponseCallBackListener() {
						
						@Override
						public void onFinish(String response) {
							// 响应中含有令牌，不写入日志
							LogUtils.d("refresh_token response received");
							try {
								processGetAccessTokenResult(response);
							} catch (JSONException e) {
								LogUtils.e(e);
								Toast.makeText(ConsoleGameSDKBaseActivity.this, wxentryactivity_result_fail_message, Toast.LENGTH_SHORT).show();
							}

						}
						
						@Override
						public void onError(Exception e) {
							LogUtils.e(e);
							Toast.makeText(ConsoleGameSDKBaseActivity.this, wxentryactivity_result_fail_message, Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
	
	private void getAccessToken(final String code) {
		// The URL takes the form
		// .../access_token?appid=A&secret=S&code=C&grant_type=authorization_code, with A and S
		// taken from the fields set in onResp. Parse errors and network errors both end in the
		// fail toast.
		HttpUtils.doGetRequest(ConsoleGameSDKBaseActivity.this, 
				new StringBuilder("https://api.weixin.qq.com/sns/oauth2/access_token?")
		.append("appid=")
		.append(wechatAppId)
		.append("&secret=")
		.append(wechatAppSecret)
		.append("&code=")
		.append(code).append("&grant_type=authorization_code").toString()
		, new ResponseCallBackListener() {
			
			@Override
			public void onFinish(String response) {
				// 响应中含有令牌，不写入日志
				LogUtils.d("access_token response received");
				try {
					processGetAccessTokenResult(response);
				} catch (JSONException e) {
					LogUtils.e(e);
					Toast.makeText(ConsoleGameSDKBaseActivity.this, wxentryactivity_result_fail_message, Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void onError(Exception e) {
				LogUtils.e(e);
				Toast.makeText(ConsoleGameSDKBaseActivity.this, wxentryactivity_result_fail_message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 判断微信接口返回是否成功，返回中含有errcode或errmsg即为失败
	 * @param response 字符串形式json对象
	 * @return 是否成功
	 */
	private boolean validateSuccess(String response) {
		// A plain substring test on the raw body. A body like {"errcode":...,"errmsg":...} fails,
		// and so does any body that contains either word anywhere.
		if (response.contains("errcode") || response.contains("errmsg")) {
			return false;
		}
		return true;
	}
	
	/**
	 * Throws JSONException when the body is not JSON or lacks access_token, refresh_token or
	 * openid, and the callers catch it and show the fail message. The tokens are saved before
	 * getUserInfo starts.
	 */
	private void processGetAccessTokenResult(String response) throws JSONException {
		//验证获取access_token是否成功
		if (validateSuccess(response)) {
			//获取微信的 access_token openId refresh_token
			JSONObject result = new JSONObject(response);
			String access_token = result.getString("access_token");
			String refresh_token = result.getString("refresh_token");
			String openId = result.getString("openid");
			//保存access_token、openid、refresh_token
			SPUtils.put(ConsoleGameSDKBaseActivity.this, WEIXIN_ACCESS_TOKEN_KEY, access_token);
			SPUtils.put(ConsoleGameSDKBaseActivity.this, WEIXIN_OPENID_KEY, openId);
			SPUtils.put(ConsoleGameSDKBaseActivity.this, WEIXIN_REFRESH_TOKEN_KEY, refresh_token);
			//access_token通过openid 拉取用户信息
			getUserInfo(access_token, openId);
		} else {
			Toast.makeText(ConsoleGameSDKBaseActivity.this, wxentryactivity_result_fail_message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * access_token openId 获取用户信息
	 */
	private void getUserInfo(String access_token, String openId) {
		// getString throws if nickname or unionid is absent, which sends the flow to the fail
		// toast.
		HttpUtils.doGetRequest(ConsoleGameSDKBaseActivity.this, 
				new StringBuilder("https://api.weixin.qq.com/sns/userinfo?")
						.append("access_token=").append(access_token)
						.append("&openid=").append(openId).toString()
						, new ResponseCallBackListener() {
					
					@Override
					public void onFinish(String response) {
						//解析用户信息json
						LogUtils.d("获取微信用户信息：" + response);
						try {
						JSONObject result = new JSONObject(response);
						String userWechatName = result.getString("nickname");
						String unionId = result.getString("unionid");
							// Type 1 binds to the current user. Every other type, 0 included,
							// switches the account.
							if (wxentryactivity_result_type == 1) {
								//微信绑定
								doWechatBind(unionId, userWechatName);
							} else {
								//微信登陆
								doWechatLogin(unionId, userWechatName);
							}
						} catch (JSONException e) {
							LogUtils.e(e);
							Toast.makeText(ConsoleGameSDKBaseActivity.this, wxentryactivity_result_fail_message, Toast.LENGTH_SHORT).show();
						}
						
					}
					
					@Override
					public void onError(Exception e) {
						LogUtils.e(e);
						Toast.makeText(ConsoleGameSDKBaseActivity.this, wxentryactivity_result_fail_message, Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**
	 * Binds the unionid to the user id stored under user_id_key (empty string if none), with bind
	 * type "2". The success message must be JSON with user_id, bind_type, bind_uid, bind_user and
	 * bind, or the catch below shows the fail text.
	 */
	private void doWechatBind(String unionId, String nickName) {
		//1.解析service返回的数据
        //2.解析失败,失败原因
        //3.解析成功,存储用户信息
        //4.存储成功,给予提示
        //5.存储失败,给予提示
		String userId = (String) SPUtils.get(ConsoleGameSDKBaseActivity.this, "user_id_key", "");
		BindRequest bindRequest = new BindRequest();
		bindRequest.setUserId(userId);
		bindRequest.setBindUid(unionId);
		bindRequest.setBindUser(nickName);
		bindRequest.setBindType("2");
		bindRequest.requestDecrypted(ConsoleGameSDKBaseActivity.this, new ResultCallback() {
			
			@Override
			public void onSuccess(final String code, String message) {
				LogUtils.d("code = " + code + ",message = " + message);
				try {
					JSONObject json = new JSONObject(message);
					String userId = json.getString("user_id");
					String bindType = json.getString("bind_type");
					String bindUid = json.getString("bind_uid");
					String bindUser = json.getString("bind_user");
					// Only bind == 1 updates the local UserBean row, and the row is keyed by the
					// user_id the server returned, not by the stored one.
					if (json.getInt("bind") == 1) {
	                    ContentValues values = new ContentValues();
	                    values.put("userId", userId);
	                    values.put("bindType", bindType);
	                    values.put("bindUid", bindUid);
	                    values.put("bindUser", bindUser);
	                    boolean ok = DBManager.getInstance().updateByPrimaryKey(UserBean.class, values, "userId", userId);
	                    if (ok) {
	                    	Toast.makeText(ConsoleGameSDKBaseActivity.this, wxentryactivity_result_success_message, Toast.LENGTH_SHORT).show();
		                    // The bind screen is closed with RESULT_OK only when the row update
		                    // succeeded and its static reference is set.
		                    if (ThirdPartyBindActivity.mActivity != null) {
		                        ThirdPartyBindActivity.mActivity.setResult(Activity.RESULT_OK);
		                        ThirdPartyBindActivity.mActivity.finish();
		                    }
	                    } else {
	                    	LogUtils.e("数据库异常:更新用户信息失败。");
		                    Toast.makeText(ConsoleGameSDKBaseActivity.this, wxentryactivity_result_fail_message, Toast.LENGTH_SHORT).show();
	                    }
					} else {
						Toast.makeText(ConsoleGameSDKBaseActivity.this, wxentryactivity_result_fail_message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					LogUtils.e(e);
					Toast.makeText(ConsoleGameSDKBaseActivity.this, wxentryactivity_result_fail_message, Toast.LENGTH_SHORT).show();
				}
            }
			
			@Override
			public void onFailure(String code, String message) {
				LogUtils.d("code = " + code + ",message = " + message);

                // The server's failure text is shown as it is, not the stored fail message.
                Toast.makeText(ConsoleGameSDKBaseActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * No user id is sent; the request carries only the unionid, the nickname and bind type "2". On
	 * success the old local row is deleted first, and only then are the new id saved and a new row
	 * inserted.
	 */
	private void doWechatLogin(String unionId, String nickName) {
		ChangeBindRequest changeBindRequest = new ChangeBindRequest();
		changeBindRequest.setBindUid(unionId);
		changeBindRequest.setBindUser(nickName);
		changeBindRequest.setBindType("2");
		changeBindRequest.requestDecrypted(ConsoleGameSDKBaseActivity.this, new ResultCallback() {
			
			@Override
			public void onSuccess(String code, String message) {
				LogUtils.d("code = " + code + ",message = " + message);
				try {
					JSONObject json = new JSONObject(message);
					final String userId = json.getString("user_id");
					String bindType = json.getString("bind_type");
					String bindUid = json.getString("bind_uid");
					String bindUser = json.getString("bind_user");
					String oldUserId = (String) SPUtils.get(ConsoleGameSDKBaseActivity.this, "user_id_key", "");
					// If the delete fails, nothing else changes and user_id_key still holds the
					// old id.
					boolean ok = DBManager.getInstance().deleteByPrimaryKey(UserBean.class, "userId", oldUserId);
					if (ok) {
						// The new id is saved before the insert, so a failed insert leaves
						// user_id_key holding the new id with no row for it.
						SPUtils.put(ConsoleGameSDKBaseActivity.this, "user_id_key", userId);
						ContentValues values = new ContentValues();
						values.put("userId", userId);
						values.put("bindType", bindType);
						values.put("bindUid", bindUid);
						values.put("bindUser", bindUser);
						boolean result = DBManager.getInstance().insert(UserBean.class, values);
						if (result) {
							Toast.makeText(ConsoleGameSDKBaseActivity.this, wxentryactivity_result_success_message, Toast.LENGTH_SHORT).show();
							// Observers get changeAccount {"userId":...} only when the change
							// screen's static reference is set. Otherwise the switch shows just
							// the toast.
							if (ThirdPartyChangeActivity.mActivity != null) {
								JSONObject js = new JSONObject();
								js.put("userId", userId);
								ConsoleGameSubject.newInstance().changeAccount(js.toString());
								ThirdPartyChangeActivity.mActivity.setResult(Activity.RESULT_OK);
								ThirdPartyChangeActivity.mActivity.finish();
							}
						} else {
							LogUtils.e("数据库错误:更换用户信息失败。");
							Toast.makeText(ConsoleGameSDKBaseActivity.this, wxentryactivity_result_fail_message, Toast.LENGTH_SHORT).show();
						}
					} else {
						LogUtils.e("数据库错误:无法删除旧的用户信息。");
						Toast.makeText(ConsoleGameSDKBaseActivity.this, wxentryactivity_result_fail_message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					LogUtils.e(e);
					Toast.makeText(ConsoleGameSDKBaseActivity.this, wxentryactivity_result_fail_message, Toast.LENGTH_SHORT).show();
				}
            }
			
			@Override
			public void onFailure(String code, String message) {
				LogUtils.d("code = " + code + ",message = " + message);
                // Shows the server's failure text as it is.
                Toast.makeText(ConsoleGameSDKBaseActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
