/*
 * Feeds grouped call-log entries to a list view, one row per CalllogDetailBean. Each row takes its
 * name, call type and location from the first CallLogBean in the group, and adds the occurrence
 * count when there is more than one. Rows reuse convertView through a ViewHolder stored as the
 * view's tag. The row's detail button opens CallLogDetailActivity with that group passed as the
 * "calllog" extra.
 */
package com.talmemex.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamelio.my_library.bean.CallLogBean;
import com.talmemex.R;
import com.talmemex.activity.call.CallLogDetailActivity;
import com.talmemex.bean.CalllogDetailBean;

import java.util.List;

public class CallLogListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is kept by reference, so the rows follow whatever it holds when the list
	 * view asks for them.
	 */
	private List<CalllogDetailBean> calldaCalllogBeans;

	public CallLogListAdapter(Context context, List<CalllogDetailBean> calllogBeans) {
		this.context = context;
		this.calldaCalllogBeans = calllogBeans;
	}
	
	@Override
	public int getCount() {
			return calldaCalllogBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return calldaCalllogBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		// Final so that the click listener below opens the entry of this binding, not of a later
		// one.
		final CalllogDetailBean bean = calldaCalllogBeans.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_calllog_list,
					null);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_log_name);
			viewHolder.tv_from = (TextView) convertView
					.findViewById(R.id.tv_log_from);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_phone_time);
			viewHolder.iv_outgoing = (ImageView) convertView
					.findViewById(R.id.iv_call_type);
			viewHolder.ibtn_detail =(ImageButton) convertView.findViewById(R.id.ibtn_edit);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The listener is set on every bind because a recycled row would otherwise open the entry
		// it showed before.
		viewHolder.ibtn_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(context, CallLogDetailActivity.class);
				intent.putExtra("calllog", bean);
				intent.putExtra("fromPage", "MainCallLogFragment");
				context.startActivity(intent);	
			}
		});
		int occurrencenumber = bean.getOccurrenceNumber();
		// Every row reads element 0 of getCalllogBean(), so each group needs at least one call.
		// Example: display name "Alice" with 3 occurrences shows "Alice(3)".
		if (occurrencenumber >1) {//判断记录是否是多条
			viewHolder.tv_name.setText(bean.getCalllogBean().get(0)
					.getDisplayName()+"("+occurrencenumber +")");
		} else {
			viewHolder.tv_name.setText(bean.getCalllogBean().get(0)
					.getDisplayName());
		}
		int calltype = bean.getCalllogBean().get(0).getCallLogType();
		if (calltype == CallLogBean.CALLLOG_TYPE_MISSED) {//判断是否是未接来电，如果是标记红色
			// Both branches set a color because a recycled row keeps the color of the entry it
			// showed last.
			viewHolder.tv_name.setTextColor(context.getResources().getColor( 
                    R.color.missedcall_red));
		}else {
			viewHolder.tv_name.setTextColor(context.getResources().getColor( 
                    R.color.black));
		}
		if (calltype == CallLogBean.CALLLOG_TYPE_OUTGOING) { //判断是否是拨出电话，如果是显示箭头
			viewHolder.iv_outgoing.setVisibility(View.VISIBLE);
        } else{
        	// INVISIBLE keeps the arrow's space, so names line up whether or not the call was
        	// outgoing.
        	viewHolder.iv_outgoing.setVisibility(View.INVISIBLE);
        	}
		String location=bean.getCalllogBean().get(0).getLocation();
		// A null or empty location shows the "unknown" string resource.
		if("".equals(location) || location==null){
			viewHolder.tv_from.setText(R.string.unknown);
		}else{
			 viewHolder.tv_from.setText(location);
		}
		viewHolder.tv_time.setText(bean.getDate());
		return convertView;
	}
      
	
	/**
	 * Holds the row's views, looked up once when the row is inflated.
	 */
	static class ViewHolder {
		TextView tv_name;
		TextView tv_time;
		TextView tv_from;
		ImageView iv_outgoing;
		ImageButton ibtn_detail;
	}
}
