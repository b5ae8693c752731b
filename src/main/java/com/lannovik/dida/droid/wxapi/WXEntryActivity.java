/*
 * Receives WeChat SDK callbacks and, after a successful login, turns the returned authorization
 * code into a user profile. Each intent from onCreate or onNewIntent goes to the shared API from
 * WeixinManager, which calls back onReq or onResp. A successful type-1 response starts two chained
 * GET requests: first the code is exchanged for an access token and openid, then the token is used
 * to fetch the user info. That info fills the Information object from DidaLoginUtils and is posted
 * on the default EventBus, after which the activity finishes.
 */
package com.lannovik.dida.droid.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lannovik.dida.droid.bean.Information;
import com.lannovik.dida.droid.config.SocialConfig;
import com.lannovik.dida.droid.thirdplatform.weixin.WeixinManager;
import com.lannovik.dida.droid.ui.me.MyPointActivity;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.HttpUtil;
import com.lannovik.dida.droid.util.Logger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import io.rong.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;
	private boolean isLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Without an API from WeixinManager the intent is only logged, no callback runs, and the
	 * activity is not finished here.
	 */
	protected void handleIntent(Intent intent) {

		IWXAPI wxApi = WeixinManager.getInstance().getApi();
		if (wxApi != null)
			wxApi.handleIntent(intent, WXEntryActivity.this);
		else
			Logger.e("### WXCallbackActivity   wxApi == null ");
	}

	@Override
	public void onReq(BaseReq baseReq) {
		Logger.e("openId=" + baseReq.openId + "; transaction="
				+ baseReq.transaction + ";type=" + baseReq.getType());
	}

	@Override
	public void onResp(BaseResp baseResp) {

		Logger.e("返回数据是：" + baseResp.errCode + ";" + baseResp.errStr + ";type="
				+ baseResp.getType() + ";");
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// Type 1 responses are cast to SendAuth.Resp so their one-time code can be exchanged
			// for a token.
			if(baseResp.getType()==1)
			{
				SendAuth.Resp re = (SendAuth.Resp) baseResp;
				getOpenId(re.code);
			}
			if(baseResp.getType()==2){
				// The isAddFriend flag picks which value goes to pointHistory and is cleared after
				// use, so a later type-2 response takes the other branch.
				if(WeixinManager.isAddFriend){
					MyPointActivity.pointHistory(this, 11);
					WeixinManager.isAddFriend=false;
				}else{
					MyPointActivity.pointHistory(this, 9);//分享
				}
			}


			break;
		}
		// Only a successful type-1 response leaves the activity open, because getOpenId and
		// getUserInfo finish it once their requests complete or fail.
		if(baseResp.getType()!=1 || baseResp.errCode!=BaseResp.ErrCode.ERR_OK){
			finish();
		}


	}

	private void getOpenId(String code) {
		// The URL carries the app id, secret and code; the reply must hold access_token and
		// openid, or getString throws and the activity finishes.
		String urlStr = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
				+ SocialConfig.WEIXIN_APPID
				+ "&secret="
				+ SocialConfig.WEIXIN_APPSECRET
				+ "&code="
				+ code
				+ "&grant_type=authorization_code";
		HttpUtil.doGet(urlStr, new HttpUtil.HttpCallback() {
			@Override
			public void onSuccess(String response) {
				// 响应中含有access_token, 不写入日志
				Logger.i("返回的信息：" + (response == null ? 0 : response.length()));
				try {
					JSONObject obj = new JSONObject(response);
					String token = obj.getString("access_token");
					String openId = obj.getString("openid");
					String url = "https://api.weixin.qq.com/sns/userinfo?access_token="
							+ token + "&openid=" + openId;
					getUserInfo(url);
				} catch (JSONException e) {

					e.printStackTrace();
					WXEntryActivity.this.finish();
				}

			}

			@Override
			public void onError(String t) {
				Logger.e("微信 access_token 请求失败：" + t);
				WXEntryActivity.this.finish();
			}
		});
	}

	private void getUserInfo(String url) {
		HttpUtil.doGet(url, new HttpUtil.HttpCallback() {
			@Override
			public void onSuccess(String response) {
				Logger.e("微信", "微信返回的信息：" + response);
				try {
					JSONObject json = new JSONObject(response);
					Information info;
					// The login request object from DidaLoginUtils is filled in place; sex is read
					// with get and String.valueOf, so a number like 1 becomes "1".
					info = DidaLoginUtils.getSocialLoginRequest();
					String sex = String.valueOf(json.get("sex"));
					info.setSex(sex);
					// Any missing field, such as unionid, throws JSONException, so nothing is
					// posted and the activity only finishes.
					info.setNickname(json.getString("nickname"));
					info.setProvince(json.getString("province"));
					info.setLanguage(json.getString("language"));
					info.setHeadimgurl(json.getString("headimgurl"));
					info.setCountry(json.getString("country"));
					info.setCity(json.getString("city"));
					info.setOpenid(json.getString("openid"));
					info.setUnionid(json.getString("unionid"));
					info.setLoginType(0);
					// Subscribers for Information on the default bus receive the filled profile
					// before the activity closes.
					EventBus.getDefault().post(info);
					WXEntryActivity.this.finish();
				} catch (JSONException e) {
					e.printStackTrace();
					WXEntryActivity.this.finish();
				}

			}

			@Override
			public void onError(String t) {
				Logger.e("微信用户信息请求失败：" + t);
				WXEntryActivity.this.finish();
			}
		});
	}
}
