/*
 * Receives WeChat payment results: onCreate and onNewIntent pass the launching intent to the
 * WeChat API, which calls back onResp. A successful payment logs an analytics event, shows a
 * success alert and starts OrderCheckTask, which asks the server to confirm the order for the
 * saved product and order ids and refreshes the user profile when the reply's code is 0. A failed
 * payment logs a different event and shows the error code.
 */
package com.telnozo.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.telnozo.R;
import com.telnozo.activity.ProductListActivity;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.util.NetUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作用：接收支付结果的跳转，并在此页面展示支付结果
 *
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	/**
	 * Static, so it is replaced each time an instance of this activity is created; onNewIntent
	 * uses whichever was created last.
	 */
	private static IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		
		api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent return the newest intent before it is handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}
	
	protected void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
    }

	@Override
	public void onResp(BaseResp resp) {
		// Only payment responses are handled; errCode 0 counts as success, and any other value is
		// shown inside the failure message.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == 0) {
				//调用接口
				new OrderCheckTask().execute();
				
				MobclickAgent.onEvent(this, "WXPaySuccess");
				showAlert(getApplicationContext().getString(R.string.pay_result_success_msg));
				
			} else {
				MobclickAgent.onEvent(this, "WXPayFailed");
				showAlert(String.format(getApplicationContext().getString(R.string.pay_result_callback_msg), String.valueOf(resp.errCode)));
				
			}

       }
	}

	/*
	 *发送支付结果确认请求，返回支付结果
	 */
	class OrderCheckTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			//order/weixincheckapp/@userId/@productsId/@ordersId
			String urlString = "https://server.example/flask/v1/app/order/weixincheckapp/"
					+ NetworkEngine.instance().getMyUserId()
					+ "/" + ProductListActivity.savedproductId //productId
					+ "/" + ProductListActivity.savedordersId; //ordersId
				    		
	    	// If encoding fails the key is appended as an empty string.
	    	String key = NetworkEngine.instance().getSessionKey();
	    	String s = "";
			try {
				s = URLEncoder.encode(key, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
	    	urlString += "?sessionkey=" + s;

			try {
				String tempUrl = NetworkEngine.urlAddSessionKey(urlString);
				URL url = new URL(tempUrl);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				// Only a 5 s connect timeout is set; no read timeout is set here.
				urlConnection.setConnectTimeout(5000);
				urlConnection.setRequestProperty("Accept-Charset", "utf-8");
				urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); 
				int responseCode = urlConnection.getResponseCode();   
				if (responseCode == HttpURLConnection.HTTP_OK) {
					String responseMessage = NetUtils.readString(urlConnection.getInputStream());
					return responseMessage;
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Reached on a non-200 status or any exception; this text is not JSON, so the parse in
			// onPostExecute throws JSONException, which is printed, and the profile is not
			// refreshed.
			return "success";
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
        		MobclickAgent.onEvent(WXPayEntryActivity.this, "OrderCheckTask");
        		// Runs on the UI thread; a reply without an integer code field also ends in the
        		// JSONException branch.
        		JSONObject resultObj = new JSONObject(result);
        		int status = resultObj.getInt("code");
        		if (status == 0) {
        			//更新个人信息页面
        			NetworkEngine.instance().getMyUserProfile();
        		}
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
			super.onPostExecute(result);
		}

	}

	

}
