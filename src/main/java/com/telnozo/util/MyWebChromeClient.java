/*
 * Routes a web page's JavaScript alert and confirm calls into app dialogs instead of the WebView's
 * own. Both methods return true, which tells the WebView the call has been handled here.
 */
package com.telnozo.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.telnozo.R;

/** Shows a web page's JavaScript alert and confirm as the app's dialogs. */
public class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result)
        {
            new AlertDialog.Builder(view.getContext())
            .setTitle(view.getContext().getString(R.string.js_alert_title))
            .setMessage(message)
            .setPositiveButton(view.getContext().getString(R.string.ok),null)
            .setCancelable(false)
            .create()
            .show();
            // Confirmed right away, so the script continues without waiting. The OK button only
            // closes the dialog.
            result.confirm();
            return true;
        };
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
        {
            // The dialog cannot be cancelled. The page's confirm() therefore gets an answer only
            // through one of the two buttons and is never left waiting.
            new AlertDialog.Builder(view.getContext())
                    .setTitle(view.getContext().getString(R.string.js_confirm_title))
                    .setMessage(message)
                    .setPositiveButton(view.getContext().getString(R.string.ok),
                            new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Makes the page's confirm() return true.
                            result.confirm();
                        }
                    })
                    .setNeutralButton(view.getContext().getString(R.string.cancel),
                            new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Makes the page's confirm() return false.
                            result.cancel();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
            return true;
        };
}
