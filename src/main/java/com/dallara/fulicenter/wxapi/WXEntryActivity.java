/*
 * Receives WeChat SDK callbacks. onCreate hands the launching intent to the SDK, which then calls
 * onReq or onResp on this activity. A response whose state extra matches LOGIN_STATE is handled as
 * a login: on success its code is broadcast within this app. Any other response is handled as a
 * share and only shows a toast. onResp always finishes the activity.
 */
package com.dallara.fulicenter.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dallara.atp.android.activity.MainGroupActivity;
import com.dallara.atp.android.util.Util;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.UUID;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {	

	/** The state a login request sends (BaseActivity.loginWithWeixin): new in each process, so no other app knows it. */
	public static final String LOGIN_STATE = UUID.randomUUID().toString();
	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		   // 微信发来的显示消息请求
		   case 4:
			  Intent intent = new Intent(WXEntryActivity.this, MainGroupActivity.class);
			  // Copies the SDK's extras so MainGroupActivity receives the shown message.
			  intent.putExtras(getIntent());
			  startActivity(intent);
			  finish();
			  break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// A missing state extra yields null, which never equals LOGIN_STATE, so that response
		// takes the share branch.
		if (TextUtils.equals(getIntent().getExtras().getString("_wxapi_sendauth_resp_state"), LOGIN_STATE)) {
		     switch (resp.errCode) {
		        case BaseResp.ErrCode.ERR_OK:
			       String code = getIntent().getExtras().getString("_wxapi_sendauth_resp_token");
			       Intent intent = new Intent("com.dallara.fulicenter.wxlogin");
			       // Limits delivery to receivers inside this app's own package.
			       intent.setPackage(getPackageName());
			       intent.putExtra("code", code);
			       sendBroadcast(intent);
			       Util.showToast("登录成功");
			       break;
			  case BaseResp.ErrCode.ERR_USER_CANCEL:
				  Util.showToast("登录取消");
				  break;
			  case BaseResp.ErrCode.ERR_AUTH_DENIED:
				  Util.showToast("登录拒绝");
				  break;
			 }
		} else {
			switch (resp.errCode) {
		       case BaseResp.ErrCode.ERR_OK:
			      Util.showToast("分享成功");
			      break;
			   case BaseResp.ErrCode.ERR_USER_CANCEL:
				  Util.showToast("分享取消");
				  break;
			   case BaseResp.ErrCode.ERR_AUTH_DENIED:
				  Util.showToast("分享拒绝");
				  break;
			}
		}
		// Runs for every error code, including ones with no case, which finish without a toast.
		finish();
	}
}
