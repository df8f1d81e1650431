/*
 * Builds its one view in code with no layout file: an ImageView set as the content view and filled
 * by GlideEngine.
 */
package com.telnozo.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telnozo.BaseActivity;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

/** Shows the picture at the "url" extra over the whole screen; a tap closes it. */
public class ImageViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		// FIT_CENTER scales the whole picture inside the view and keeps its aspect, so the black
		// background fills the bands left over.
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(image);
		GlideEngine.loadImage(image, getIntent().getStringExtra("url"));
	}
}
