/*
 * A bare Activity that only calls the framework onCreate, sets no layout, and whose click handler
 * matches no view id, so clicks do nothing.
 */
package com.talmemex.activity.more;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.talmemex.view.photoview.ImageCut;

public class CutPicActivity extends Activity implements View.OnClickListener{
	private ImageCut imageCut;
	public static Bitmap bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
