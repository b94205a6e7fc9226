/*
 * Shows a contact's phone numbers one per row, each with a call button that passes that number and
 * the contact name to CallUtils.judgeCallMode.
 */
package com.talmemex.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quamelio.my_library.util.Logger;
import com.talmemex.R;
import com.talmemex.utils.CallUtils;

import java.util.List;

public class ContactDetailListAdapter extends BaseAdapter {
	private List<String> phones;
	private Context context;
	private String name;
	private boolean isFriend;
	public ContactDetailListAdapter(Context context, List<String> phones,String name, boolean isFriend) {
		this.context=context;
		this.phones=phones;
		this.name=name;
		this.isFriend=isFriend;
	}
	@Override
	public int getCount() {
		return phones.size();
	}

	@Override
	public Object getItem(int position) {
		return phones.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused.
		View view=View.inflate(context, R.layout.item_contactdetail, null);
		TextView tv_number=(TextView) view.findViewById(R.id.tv_contactdetail_phone);
		ImageButton ibtn_call=(ImageButton) view.findViewById(R.id.ibtn_contactdetail_call);
		tv_number.setText(phones.get(position));
		// The listener reads phones at the row's position when tapped, so it dials the entry at
		// that index in the list at click time.
		ibtn_call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CallUtils callUtils=new CallUtils();
				callUtils.judgeCallMode(context, phones.get(position),  name);
	    		Logger.i("ContactDetailListAdapter", "打电话"+phones.get(position)); 
			}
		});
		return view;
	}

}
