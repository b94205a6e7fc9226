/*
 * Backs a ListView of contacts in which letter headers sit in the same list as ContactIndexEntity
 * items. getShowList picks the full list or the friend list on every call, and every position
 * lookup, view type and row view reads from it. A change made by setIsall or to the caller's list
 * therefore shows after notifyDataSetChanged. Header rows use their own layout and holder and
 * cannot be clicked.
 */
package com.talmemex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamelio.my_library.bean.ContactEntity;
import com.quamelio.my_library.bean.ContactPersonEntity;
import com.quamelio.my_library.util.contact.ContactIndexEntity;
import com.talmemex.R;

import java.util.List;

/**
 * 联系人列表适配器：显示全部联系人或好友（setIsall），联系人行（名字、号码、头像、归属地）之间穿插
 * 索引字母行（ContactIndexEntity）。适配器的位置即列表的下标；列表由调用方持有并原地刷新。
 */
public class ContactListAdapter extends BaseAdapter {

	/** 行的类型：联系人行 */
	private static final int TYPE_PERSON = 0;
	/** 行的类型：索引字母行 */
	private static final int TYPE_INDEX = 1;

	private Context mContext;
	/** 全部联系人 */
	private List<ContactEntity> mAllContacts;
	/** 好友，可为null */
	private List<ContactEntity> mFriendContacts;
	/** true显示全部联系人，false显示好友 */
	private boolean isAll = true;

	public ContactListAdapter(Context context, List<ContactEntity> allContacts,
			List<ContactEntity> friendContacts) {
		mContext = context;
		mAllContacts = allContacts;
		mFriendContacts = friendContacts;
	}

	/**
	 * 选择显示全部联系人（true）还是好友（false）；没有好友列表时总是显示全部
	 */
	public void setIsall(boolean isAll) {
		// Takes effect only when the list view next asks for data, such as after
		// notifyDataSetChanged.
		this.isAll = isAll;
	}

	/** 当前显示的列表 */
	private List<ContactEntity> getShowList() {
		if (isAll || mFriendContacts == null) {
			return mAllContacts;
		}
		return mFriendContacts;
	}

	@Override
	public int getCount() {
		List<ContactEntity> list = getShowList();
		// A missing list shows as an empty one.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return getShowList().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay the same once the list is refilled.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types let the ListView reuse header rows only for header rows and contact rows
		// only for contact rows, so the getTag casts in getView match.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getShowList().get(position) instanceof ContactIndexEntity ? TYPE_INDEX : TYPE_PERSON;
	}

	/** 索引字母行不可点击 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header positions report as disabled, so they take no clicks or selection.
		return getItemViewType(position) == TYPE_PERSON;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactEntity entity = getShowList().get(position);
		if (getItemViewType(position) == TYPE_INDEX) {
			IndexViewHolder indexHolder;
			if (convertView == null) {
				indexHolder = new IndexViewHolder();
				convertView = View.inflate(mContext, R.layout.contact_listitem_abc, null);
				indexHolder.tv_indexword = (TextView) convertView.findViewById(R.id.tv_indexword);
				convertView.setTag(indexHolder);
			} else {
				indexHolder = (IndexViewHolder) convertView.getTag();
			}
			indexHolder.tv_indexword.setText(((ContactIndexEntity) entity).getIndexName());
			return convertView;
		}

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.contact_listitem, null);
			viewHolder.iv_contact_pic = (ImageView) convertView.findViewById(R.id.iv_contact_pic);
			viewHolder.tv_displayname = (TextView) convertView.findViewById(R.id.tv_displayname);
			viewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			viewHolder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every row that is not a ContactIndexEntity is cast to ContactPersonEntity, so the list
		// may hold only these two kinds.
		ContactPersonEntity person = (ContactPersonEntity) entity;
		viewHolder.tv_displayname.setText(person.getDisplayName());
		viewHolder.tv_number.setText(person.getPhoneNumber());
		viewHolder.tv_location.setText(person.getLocation());
		// 有联系人头像时显示头像，否则显示默认头像
		byte[] photo = person.getContactPhoto();
		Bitmap bitmap = null;
		if (photo != null && photo.length > 0) {
			// The photo bytes are decoded on each bind, on the UI thread. Bytes that do not decode
			// leave bitmap null, and the default picture is shown.
			bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
		}
		if (bitmap != null) {
			viewHolder.iv_contact_pic.setImageBitmap(bitmap);
		} else {
			viewHolder.iv_contact_pic.setImageResource(R.drawable.iv_contact_pic_selector);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_contact_pic;
		TextView tv_displayname;
		TextView tv_number;
		TextView tv_location;
	}

	static class IndexViewHolder {
		TextView tv_indexword;
	}
}
