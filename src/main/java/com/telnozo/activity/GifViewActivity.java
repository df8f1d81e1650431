/*
 * Shows a full-screen image loaded from a URL passed in the intent, under a title bar that closes
 * the screen or shares the link to WeChat. onCreate reads the "url", "title" and "desc" extras.
 * Only when both url and title are non-empty does it wire up the title bar and hand the parsed URI
 * to GlideEngine. The share button reads the same three fields, so desc can still be null when it
 * is passed on. An alert dialog reports when WeChat is not available.
 */
package com.telnozo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnozo.R;
import com.telnozo.util.TelnozoUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

public class GifViewActivity extends TelnozoActivity {

    public ImageView mImageView;
    public String url;
    public String title;
    public String desc;
    private IWXAPI wxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView adds content, so the no-title
        // request is made first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The API handle is kept in a field so that the share button can later ask it whether
        // WeChat is installed.
        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_view_gif);
        mImageView = (ImageView) findViewById(R.id.show_image);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        desc = getIntent().getStringExtra("desc");
        // With an empty or missing url or title, onCreate returns early. The layout still shows,
        // but no image is loaded and neither title bar control gets a listener, so tapping back
        // does nothing.
        if (url == null || url.length() == 0) {
            return;
        }
        if (title == null || title.length() == 0) {
            return;
        }
        initToolbar();
        Uri gifUri;
        gifUri = Uri.parse(url);
        if (gifUri != null) {
            GlideEngine.loadImage(mImageView, gifUri);
        }
    }

    /**
     * Builds a dialog with one neutral button whose listener is empty, so pressing it only
     * dismisses the dialog.
     */
    protected void showAlert(String message) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setMessage(message);
        dlg.setNeutralButton(getApplicationContext().getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // We don't do anything for the time being
                    }
                });
        dlg.show();
    }


    /**
     * 标题栏初始化
     */
    private void initToolbar() {
        // 左返回
        LinearLayout leftGroup = findViewById(R.id.page_title_left_group);
        leftGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //标题文字
        TextView txt_title_2 = findViewById(R.id.txt_title_center);
        txt_title_2.setText(title);
        //转发微信
        // 右图标
        ImageView rightIcon = findViewById(R.id.page_title_right_icon);
        // WeChat is checked twice, first through the SDK handle and then through TelnozoUtil. If
        // either check fails, the same install prompt appears. Only when both pass are url, title
        // and desc sent through MainHelper.shareWXURL, with 0 as the last argument.
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean installed = wxapi.isWXAppInstalled();
                if (!installed) {
                    showAlert(getApplicationContext().getString(R.string.need_install_wx_text));

                } else {
                    if (TelnozoUtil.isWeixinAvilible(getApplicationContext())) {
                        MainHelper.shareWXURL(getApplicationContext(), url, title, desc, 0);


                    } else {
                        showAlert(getApplicationContext().getString(R.string.need_install_wx_text));

                    }
                }
            }
        });
    }
}
