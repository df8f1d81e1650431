/*
 * Builds and shows a spinner ProgressDialog with a neutral button that cancels it. The
 * one-argument overload fills in title, message and button text from string resources and makes
 * the dialog indeterminate and not cancelable.
 */
package com.telnozo.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.telnozo.R;

public class TelnozoProgressDialog
{
    
    
    public static ProgressDialog show(final Context ctx)
    {
        return show(ctx, ctx.getString(R.string.activity_002), ctx.getString(R.string.activity_003), true, false, ctx
                .getString(R.string.cancel));
    }
    
    public static ProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate,
            boolean cancelable, String cancelStr)
    {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        // With false, back and outside touches leave the dialog open, so the neutral button is the
        // user's way out.
        dialog.setCancelable(cancelable);
        dialog.setButton(ProgressDialog.BUTTON_NEUTRAL, cancelStr, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
                
            }
        });
        dialog.show();
        
        // Returned already showing; the caller must dismiss it once the work ends.
        return dialog;
    }
    
}
