/*
 * Lets the user pick an app skin from a grid of preview images. initView records the screen size
 * and fills a list with one entry per skin preview resource. onResume builds the grid adapter from
 * that list and marks the saved skin as selected. A tap applies and stores the tapped position as
 * the skin type, and either back control closes the screen.
 */
package com.talmemex.activity.more.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamelio.my_library.util.Logger;
import com.quamelio.my_library.view.MyToast;
import com.talmemex.R;
import com.talmemex.activity.MyBaseActivty;
import com.talmemex.utils.SkinSettingManager;

import java.util.ArrayList;
import java.util.List;

public class ChooseBackgroundActivity extends MyBaseActivty implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private String TAG = "ChooseBackgroundActivity";
	private TextView tv_title;
	private TextView tv_back;
	private ImageView iv_back;
	private GridView gridView;
	private List<Bitmap> bitmaps;
	/**
	 * Set in initView and read in onResume, so initView must run first for the cells to get a real
	 * size.
	 */
	int width, height;
	private GrideViewAdapter adapter;
	private SkinSettingManager skinSettingManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView looks up views from this layout, so the layout must be in place before it runs.
		setContentView(R.layout.choose_bg_iv_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		skinSettingManager = new SkinSettingManager(this);
		bitmaps = new ArrayList<Bitmap>();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_back = (TextView) findViewById(R.id.tv_back_content);
		iv_back = (ImageView) findViewById(R.id.iv_title_back);
		gridView = (GridView) findViewById(R.id.gv_bg);
		tv_back.setText(R.string.goback);
		tv_title.setText(R.string.gexinghua);
		iv_back.setImageResource(R.drawable.iv_back);
		// Position 0 is the default skin and has no preview bitmap
		bitmaps.add(null);
		// Starts at 1 because index 0 already holds null, keeping list index equal to
		// skinPreviewResources index; four resources give null plus three decoded bitmaps.
		for (int i = 1; i < SkinSettingManager.skinPreviewResources.length; i++) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					SkinSettingManager.skinPreviewResources[i]);
			bitmaps.add(bitmap);
		}
		Logger.i(TAG, "bitmaps.size()---->" + bitmaps.size());
		tv_back.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Cells get half the screen width and a third of its height, e.g. 1080x1920 gives 540 by
		// 640.
		adapter = new GrideViewAdapter(this, bitmaps, width / 2, height / 3);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(adapter);
		// The saved skin type doubles as a grid position, so the highlight matches the stored
		// choice.
		adapter.setSelectPosition(skinSettingManager.getSkinType());
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void refresh(Object... param) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		adapter.setSelectPosition(position);
		adapter.notifyDataSetChanged();
		// The position is used directly as the skin type because list indexes line up with
		// skinPreviewResources indexes.
		skinSettingManager.toggleSkins(position);
		Logger.i("setSkinType", position + "");
		skinSettingManager.setSkinType(position);
		new MyToast().showToast(this, R.string.setting_success);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back icon and its label both close the screen.
		case R.id.iv_title_back:
		case R.id.tv_back_content:
			finish();
			break;

		default:
			break;
		}
	}
}
