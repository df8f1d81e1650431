// Stand-in for TUIKit's image loader: drawable resources, local files and content/file Uris are
// loaded at once; http(s) addresses are not fetched (no network) and leave a placeholder.
package com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tencent.qcloud.tim.uikit.component.gatherimage.SynthesizedImageView;

public class GlideEngine {
    public static void loadImage(ImageView imageView, int resId) {
        imageView.setImageResource(resId);
    }

    public static void loadImage(ImageView imageView, String path) {
        if (!TextUtils.isEmpty(path)) loadImage(imageView, Uri.parse(path));
    }

    public static void loadImage(ImageView imageView, Uri uri) {
        if (uri == null) return;
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            if (imageView.getDrawable() == null) imageView.setImageDrawable(new ColorDrawable(Color.LTGRAY));
        } else {
            imageView.setImageURI(uri);
        }
    }

    public static void loadImage(ImageView imageView, String path, int placeholderResId, int radius) {
        imageView.setImageResource(placeholderResId);
        if (imageView instanceof SynthesizedImageView) ((SynthesizedImageView) imageView).setRadius(radius);
        loadImage(imageView, path);
    }
}
