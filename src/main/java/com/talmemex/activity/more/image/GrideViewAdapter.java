/*
 * Grid adapter for skin previews. Each cell gets the width and height given to the constructor. A
 * null bitmap draws a white cell labelled 默认, and the cell at selectPosition shows the root's
 * colour as a border. Selection starts at -1, so no cell is highlighted until setSelectPosition is
 * called and the grid redrawn.
 */
package com.talmemex.activity.more.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmemex.R;

import java.util.List;

/**
 * 皮肤选择的网格适配器：每格是给定大小的皮肤预览图，第0项为null即“默认”（无皮肤），
 * 选中的一格四周显示边框。
 */
public class GrideViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<Bitmap> bitmaps;
	private int itemWidth, itemHeight;
	/** 选中的位置（即皮肤序号） */
	private int selectPosition = -1;

	public GrideViewAdapter(Context context, List<Bitmap> bitmaps, int width, int height) {
		mContext = context;
		this.bitmaps = bitmaps;
		itemWidth = width;
		itemHeight = height;
	}

	/**
	 * 设置选中的位置，之后调notifyDataSetChanged刷新
	 */
	public void setSelectPosition(int position) {
		selectPosition = position;
	}

	@Override
	public int getCount() {
		return bitmaps.size();
	}

	@Override
	public Object getItem(int position) {
		return bitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gv, parent, false);
			// The size is set only when a cell is inflated; recycled views keep it.
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
		}
		// The views are looked up on every call, since no holder is kept.
		View root = convertView.findViewById(R.id.root);
		TextView tv_gv = (TextView) convertView.findViewById(R.id.tv_gv);
		Bitmap bitmap = bitmaps.get(position);
		// Both branches set the background and the text, so a recycled cell never keeps the
		// previous bitmap or label.
		if (bitmap == null) {
			tv_gv.setBackgroundResource(R.color.white);
			tv_gv.setText("默认");
		} else {
			tv_gv.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
			tv_gv.setText("");
		}
		// 选中的一格：根布局的底色露出来成为边框
		root.setBackgroundResource(position == selectPosition ? R.color.top_bg : R.color.transparent);
		return convertView;
	}
}
