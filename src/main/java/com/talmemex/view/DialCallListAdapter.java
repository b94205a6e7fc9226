/*
 * Turns each quick-search hit into a name and number row. Each field prefers the marked-up "show"
 * string, parsed with Html.fromHtml so its tags become styled spans, and falls back to the plain
 * name or number when that string is null.
 */
package com.talmemex.view;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamelio.my_library.bean.QuickQueryContactBean;
import com.talmemex.R;

import java.util.List;

/**
 * 拨号盘快速查找结果的列表（名字和号码，命中的部分高亮）。持有调用者的列表，调用者原地更新后notifyDataSetChanged
 */
public class DialCallListAdapter extends BaseAdapter {

	private Context context;
	private List<QuickQueryContactBean> contactBeans;

	public DialCallListAdapter(Context context, List<QuickQueryContactBean> contactBeans) {
		this.context = context;
		this.contactBeans = contactBeans;
	}

	@Override
	public int getCount() {
		// The list is read directly, so it must not be null.
		return contactBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return contactBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.phone_filter_lv_item, null);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			// The holder is stored as the view's tag, so a recycled row skips findViewById.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		QuickQueryContactBean bean = contactBeans.get(position);
		// 名字：高亮的名字（HTML），没有时用名字本身
		if (bean.getShowDisplayName() != null) {
			// Html.fromHtml turns the markup into styled text. The plain fallback is set as is,
			// without any parsing.
			viewHolder.tv_name.setText(Html.fromHtml(bean.getShowDisplayName()));
		} else {
			viewHolder.tv_name.setText(bean.getDisplayName());
		}
		// 号码：按号码命中时高亮
		if (bean.getShowPhoneNumber() != null) {
			viewHolder.tv_number.setText(Html.fromHtml(bean.getShowPhoneNumber()));
		} else {
			viewHolder.tv_number.setText(bean.getPhoneNumber());
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_name;
		TextView tv_number;
	}
}
