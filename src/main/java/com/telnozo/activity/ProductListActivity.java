/*
 * Builds the list page in code and refills it from the cached product JSON on every onResume. A
 * tap starts the payment: MakeOrderTask fetches a prepay order off the UI thread, and
 * onPostExecute turns it into a PayReq for the WeChat app. The product id is stored before the
 * order is asked for, the order id only once the server's answer parses.
 */
package com.telnozo.activity;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnozo.BaseActivity;
import com.telnozo.R;
import com.telnozo.common.WeiXin;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.util.NetUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The VIP and coin products listed in MainHelper.purchase_productsinfo ({code, products: [{productid,
 * name, price, desc}]}). A product is paid with WeChat Pay: the server makes the order, WeChat pays it, and
 * wxapi.WXPayEntryActivity has the order checked with the two ids kept here.
 */
public class ProductListActivity extends BaseActivity {
	/**
	 * Static so the ids outlive this activity; each purchase overwrites both.
	 */
	public static String savedproductId = "";
	public static String savedordersId = "";

	/**
	 * Parallel to the adapter's rows: showProducts clears and fills both in the same order, so row
	 * i is products.get(i).
	 */
	private final ArrayList<JSONObject> products = new ArrayList<JSONObject>();
	private ArrayAdapter<String> adapter;
	private IWXAPI wxapi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxapi = WXAPIFactory.createWXAPI(this, WeiXin.APP_ID, false);
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(R.string.product_list_title);
		title.setTextSize(20);
		title.setPadding(24, 24, 24, 24);
		page.addView(title);
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes products directly because of that parallel order.
				buy(products.get(position));
			}
		});
		page.addView(list);
		setContentView(page);
		if (MainHelper.purchase_productsinfo == null) {
			// Only sends the request; the list shows whatever is cached at the next onResume.
			NetworkEngine.instance().getPurchaseProductInfo();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		showProducts();
	}

	private void showProducts() {
		products.clear();
		adapter.clear();
		JSONArray arr = MainHelper.purchase_productsinfo == null ? null : MainHelper.purchase_productsinfo.optJSONArray("products");
		// A null array, from no cached info or no "products" key, leaves the list empty.
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject p = arr.optJSONObject(i);
			products.add(p);
			// Name "VIP", price "30" and desc "month" show as "VIP  30" with "month" on a second
			// line.
			adapter.add(p.optString("name") + "  " + p.optString("price") + (p.has("desc") ? "\n" + p.optString("desc") : ""));
		}
	}

	private void buy(JSONObject product) {
		MobclickAgent.onEvent(this, "BuyProduct");
		// Checked before the id is stored, so a refusal leaves the previous ids as they were.
		if (!wxapi.isWXAppInstalled()) {
			new AlertDialog.Builder(this).setMessage(R.string.need_install_wx_text_2).setPositiveButton(R.string.ok, null).show();
			return;
		}
		savedproductId = product.optString("productid");
		new MakeOrderTask().execute(savedproductId);
	}

	/** Asks the server for a WeChat Pay order of the product, then hands it to WeChat. */
	class MakeOrderTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				// The user id fills %d and the product id %s; urlAddSessionKey then adds the
				// session key.
				String url = NetworkEngine.urlAddSessionKey(String.format("https://server.example/flask/v1/app/order/weixinprepayapp/%d/%s",
						NetworkEngine.instance().getMyUserId(), params[0]));
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(5000);
				// A non-200 answer or any exception falls through to "", which fails the JSON
				// parse in onPostExecute and shows the failure dialog.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					return NetUtils.readString(conn.getInputStream());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject order = new JSONObject(result);
				savedordersId = order.getString("ordersid");
				PayReq req = new PayReq();
				req.appId = WeiXin.APP_ID;
				req.partnerId = order.getString("partnerid");
				req.prepayId = order.getString("prepayid");
				req.nonceStr = order.getString("noncestr");
				req.timeStamp = order.getString("timestamp");
				// WeChat Pay app requests take this fixed package value.
				req.packageValue = "Sign=WXPay";
				req.sign = order.getString("sign");
				wxapi.sendReq(req);
			} catch (Exception e) {
				new AlertDialog.Builder(ProductListActivity.this).setMessage(R.string.product_order_failed)
						.setPositiveButton(R.string.ok, null).show();
			}
		}
	}
}
