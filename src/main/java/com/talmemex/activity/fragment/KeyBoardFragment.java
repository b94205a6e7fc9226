/*
 * Dial-pad screen: keypad images insert digits at the caret of a number field that never opens the
 * soft keyboard, and every text change goes through mTextWatcher into onInputNumberChanged, which
 * starts or feeds a NineKeyboardQuickSearch over the call log that onResume loads through
 * CalllogService. Search results come back through keyboardQuickSearchListener, which refills
 * filterContact, shows the first match and the match count, and lets the popup list the rest. The
 * call button passes the typed number and the chosen name to CallUtils and stores the number under
 * "history_call"; pressing it on an empty field brings that number back instead of calling.
 * indexLocation is written just before each edit and read while the watcher runs, and calleename
 * carries a name from the search or popup to the next call.
 */
package com.talmemex.activity.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamelio.my_library.bean.CallLogBean;
import com.quamelio.my_library.bean.QuickQueryContactBean;
import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.Logger;
import com.quamelio.my_library.util.SharedPreferenceUtil;
import com.talmemex.R;
import com.talmemex.activity.NewMainAcitivity;
import com.talmemex.service.CalllogService;
import com.talmemex.service.NineKeyboardQuickSearch;
import com.talmemex.utils.CallUtils;
import com.talmemex.utils.SkinSettingManager;
import com.talmemex.view.DialCallListAdapter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Listens to every keypad image and to the popup's match list; the fields below are shared among
 * these callbacks and the search listener.
 */
public class KeyBoardFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private EditText edt_number;
	private ImageView iv_add,iv_del,iv_num0, iv_num1,iv_num2, iv_num3, iv_num4, iv_num5,
			iv_num6, iv_num7, iv_num8, iv_num9, iv_num_jin, iv_num_xing,iv_sendcall;
	private TextView tv_log_num;
	private TextView tv_name;
	private CalllogService calllogService;
	/**
	 * True means the next non-empty input must start a new query; it is set again on empty input
	 * and on any edit that is not a plain append at the caret.
	 */
	private boolean isFristSearchContact = true;
	private LinearLayout llSearchingContact;
	private NineKeyboardQuickSearch mNineKeyboardQuickSearch;
	/**
	 * The same list instance is handed to DialCallListAdapter, so refilling it in the search
	 * callback changes what the popup shows; element 0 is the match shown in tv_name.
	 */
	private List<QuickQueryContactBean> filterContact = new ArrayList<QuickQueryContactBean>();
	private DialCallListAdapter dcAdapter;
	private SharedPreferenceUtil preferenceUtil;
	private CallUtils callUtils;
	private ImageView iv_keyboard_bg;
	private SkinSettingManager mSettingManager;
	private LinearLayout ll_more;
	private PopupWindow popupWindow;
	/**
	 * Last number dialled, restored into the field when NewMainAcitivity.isCall is set.
	 */
	private String callNum = "";
	/**
	 * Name for the next call; empty means none chosen. sendFreeCall copies it into searchName and
	 * clears it.
	 */
	private String calleename = "";
	private String searchName;
	/**
	 * Caret position expected after the latest keypad or delete edit, compared with the change
	 * size in onInputNumberChanged to tell an append at the caret from an insert or replace.
	 */
	private int indexLocation = 0;
	private ProgressBar progressBar;
	/**
	 * Call-log entries searched by the quick search; refilled in place by Listenrer.
	 */
	private List<CallLogBean> allcalllists;
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_keyboard, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (savedInstanceState == null) {
			initView();
		}
	}

	/**
	 * The skin is re-applied on every resume, the call-log service is created once, and a fresh
	 * query is started; its result lands in Listenrer.onQueryCompleted.
	 */
	public void onResume() {
		super.onResume();
		if(iv_keyboard_bg == null){
			NewMainAcitivity.restartApplication(getActivity());
		}else{
			mSettingManager = new SkinSettingManager(getActivity(),iv_keyboard_bg);
			mSettingManager.initSkins();
			if(calllogService == null){
				calllogService =  new CalllogService(getActivity(), new Listenrer());
			}
			calllogService.setQueryLocalCalllogCount(60);//加载60条记录
			calllogService.startQueryCallLog(getActivity());
		}
	}

	/**
	 * Runs on both visibility changes, and before initView edt_number is null so nothing happens.
	 * isCall is cleared here, so the number is restored only once.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Logger.i("KeyBoardFragment", "here-hidden=" + isVisibleToUser);
		if (edt_number != null) {
			Logger.i("KeyBoardFragment", "here");
			Logger.i("KeyBoardFragment", "MainActivity.isCall=" + NewMainAcitivity.isCall);
			if (NewMainAcitivity.isCall) {
				// Clearing first makes the watcher see empty text, which resets the search so the
				// restored number starts a new query.
				edt_number.setText("");
				edt_number.setText(callNum);
				edt_number.setSelection(callNum.length());
				NewMainAcitivity.isCall = false;
			}
		}
	}

	/**
	 * Binds all views and handlers; add and delete stay hidden until the field has text, and the
	 * watcher is attached while the field is still empty.
	 */
	private void initView() {
		callUtils = new CallUtils();
		allcalllists  = new ArrayList<CallLogBean>();
		preferenceUtil = SharedPreferenceUtil.getInstance(getActivity());
		edt_number = (EditText) getView().findViewById(R.id.edt_enter_num);
		iv_add = (ImageView) getView().findViewById(R.id.iv_add_contact);
		iv_del = (ImageView) getView().findViewById(R.id.iv_delete_num);
		tv_name = (TextView) getView().findViewById(R.id.tv_name_or_location);
		tv_log_num = (TextView) getView().findViewById(R.id.tv_log_num);
		progressBar = (ProgressBar) getView().findViewById(R.id.pb_searchcontact);
		progressBar.setVisibility(View.GONE);
		iv_add.setVisibility(View.INVISIBLE);
		iv_del.setVisibility(View.INVISIBLE);
		edt_number.addTextChangedListener(mTextWatcher);
		llSearchingContact = (LinearLayout) getView().findViewById(
				R.id.ll_searchingcontact);
			iv_keyboard_bg = (ImageView) getView().findViewById(
					R.id.iv_image_bg);
		ll_more = (LinearLayout) getView().findViewById(R.id.ll_more);
		iv_sendcall = (ImageView) getView().findViewById(R.id.ibtn_sendcall);
		// The call button is forced visible only when neither FXO nor GSM is usable; otherwise it
		// keeps its layout visibility.
		if(!(MyFrameworkParams.getInstance().isFXOCanUse()||MyFrameworkParams.getInstance().isGSMCanUse())){
			iv_sendcall.setVisibility(View.VISIBLE);
		}
		iv_sendcall.setOnClickListener(this);
		ll_more.setOnClickListener(this);
		tv_name.setOnClickListener(this);
		iv_num0 = (ImageView) getView().findViewById(R.id.ibtn_num_zero);
		iv_num1 = (ImageView) getView().findViewById(R.id.ibtn_num_one);
		iv_num2 = (ImageView) getView().findViewById(R.id.ibtn_num_two);
		iv_num3 = (ImageView) getView().findViewById(R.id.ibtn_num_three);
		iv_num4= (ImageView) getView().findViewById(R.id.ibtn_num_four);
		iv_num5 = (ImageView) getView().findViewById(R.id.ibtn_num_five);
		iv_num6 = (ImageView) getView().findViewById(R.id.ibtn_num_six);
		iv_num7 = (ImageView) getView().findViewById(R.id.ibtn_num_seven);
		iv_num8 = (ImageView) getView().findViewById(R.id.ibtn_num_eight);
		iv_num9 = (ImageView) getView().findViewById(R.id.ibtn_num_nine);
		iv_num_jin = (ImageView) getView().findViewById(R.id.ibtn_num_jin);
		iv_num_xing = (ImageView) getView().findViewById(R.id.ibtn_num_xin);
		iv_num0.setOnClickListener(this);
		iv_num1.setOnClickListener(this);
		iv_num2.setOnClickListener(this);
		iv_num3.setOnClickListener(this);
		iv_num4.setOnClickListener(this);
		iv_num5.setOnClickListener(this);
		iv_num6.setOnClickListener(this);
		iv_num7.setOnClickListener(this);
		iv_num8.setOnClickListener(this);
		iv_num9.setOnClickListener(this);
		iv_num_jin.setOnClickListener(this);
		iv_num_xing.setOnClickListener(this);
		iv_del.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		// Long-press on 0 inserts "00" at the caret; the two-character change takes the
		// pasted-number path, and the search callback strips that prefix before lookup.
		iv_num0.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				setSearchNumber("00");
				return true;
			}
		});
		// Clearing the whole field makes the watcher stop the query and hide the match panel.
		iv_del.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				edt_number.setText("");
				return true;
			}
		});
		hideSoftInputMethod(edt_number);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add_contact:
			addContact();
			break;
		case R.id.iv_delete_num:
			deleteNum();
			break;
		case R.id.tv_name_or_location:
			// The first match is the one whose name is shown in tv_name. While a search is still
			// running there is no match yet.
			if (filterContact.isEmpty()) {
				break;
			}
			QuickQueryContactBean bean = filterContact.get(0);
			edt_number.setText(bean.getPhoneNumber());
			edt_number.setSelection(edt_number.length());
			break;
		case R.id.ll_more:
			showPopup();
			break;
		case R.id.ibtn_num_one:
			setSearchNumber("1");
			break;
		case R.id.ibtn_num_two:
			setSearchNumber("2");
			break;
		case R.id.ibtn_num_three:
			setSearchNumber("3");
			break;
		case R.id.ibtn_num_four:
			setSearchNumber("4");
			break;
		case R.id.ibtn_num_five:
			setSearchNumber("5");
			break;
		case R.id.ibtn_num_six:
			setSearchNumber("6");
			break;
		case R.id.ibtn_num_seven:
			setSearchNumber("7");
			break;
		case R.id.ibtn_num_eight:
			setSearchNumber("8");
			break;
		case R.id.ibtn_num_nine:
			setSearchNumber("9");
			break;
		case R.id.ibtn_num_xin:
			setSearchNumber("*");
			break;
		case R.id.ibtn_num_zero:
			setSearchNumber("0");
			break;
		case R.id.ibtn_num_jin:
			setSearchNumber("#");
			break;
		case R.id.ibtn_sendcall:
			sendFreeCall();
			break;
		default:
			break;
		}
	}

	/**
	 * Removes the character just before the selection end. Example: "1234" with caret 3 gives "12"
	 * + "4" = "124" and caret 2; because setText reports all 3 characters as changed and
	 * indexLocation 2 is less than 3, the query restarts. One character left clears the field,
	 * caret 0 does nothing, and exceptions from the substring arithmetic are only printed.
	 */
	private void deleteNum() {
		String text = edt_number.getText().toString().trim();
		String start = "";
		String end = "";
		int locationStart = edt_number.getSelectionEnd();
		Logger.i("deleteNumber", "locationStart=" + locationStart);
		if (locationStart != 0) {
			try {
				start = text.substring(0, locationStart - 1);
				if (text != null && text.length() > 1) {
					if (locationStart >= text.length()) {
						end = "";
					} else {
						end = text.substring(locationStart, text.length());
					}
					indexLocation = locationStart - 1;
					edt_number.setText(start + end);
					edt_number.setSelection(locationStart - 1);
					Logger.i("deleteNumber", locationStart - 1 + "here");
				} else {
					edt_number.setText("");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The number is read before the field is cleared, and clearing it stops the search through the
	 * watcher. With an empty field the stored history number is put back instead of dialling, so a
	 * second press calls it. Otherwise a pending calleename becomes searchName; if none is
	 * pending, searchName keeps its last value.
	 */
	private void sendFreeCall() {
		callNum = edt_number.getText().toString().trim();
		edt_number.setText("");
		tv_name.setText("");
		String hcall = preferenceUtil.getString("history_call", "");
		if (("").equals(callNum)) {
			edt_number.setText(hcall);
		} else {
			if (("").equals(calleename)) {
			} else {
				searchName = calleename;
				calleename = "";
			}
			Logger.v("sendFreeCall", "name" + searchName);
			callUtils.judgeCallMode(getActivity(), callNum, searchName, "");
			preferenceUtil.putString("history_call", callNum, true);
		}

	}

	/**
	 * Intent.setType replaces the type on each call, so the intent carries only the last type set;
	 * the activity is started only if one resolves, which avoids ActivityNotFoundException.
	 */
	private void addContact() {
		Logger.i("联系人", "添加联系人");
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType("vnd.android.cursor.dir/person");
		intent.setType("vnd.android.cursor.dir/contact");
		intent.setType("vnd.android.cursor.dir/raw_contact");
		if (isIntentAvailable(getActivity(), intent)) {
			startActivity(intent);
		}
	}

	/**
	 * True when at least one activity matches the intent.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.GET_ACTIVITIES);
		return list.size() > 0;
	}
	/**
	 * A selected range is not replaced; the text goes in at the selection start and the end is
	 * only logged. Example: "123" with caret at 1, key 9 gives "1923", indexLocation 2, change 1,
	 * and since 2 < 4 the whole number is passed as pasted.
	 */
	private void setSearchNumber(String searchnumber) {
		try {
			int startIndex = edt_number.getSelectionStart();
			int endIndex = edt_number.getSelectionEnd();
			Logger.i("setSearchNumber", "startIndex=" + startIndex + ",endIndex=" + endIndex);
			Editable editable = edt_number.getText();
			// The digit goes in at the selection start. The caret position after it is recorded
			// first, because insert triggers onInputNumberChanged synchronously, and that reads it.
			indexLocation = startIndex + 1;
			editable.insert(startIndex, searchnumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		// A running quick search is stopped while the fragment is paused.
		if (mNineKeyboardQuickSearch != null) {
			mNineKeyboardQuickSearch.stopQuery();
		}
		super.onPause();
	}

	/**
	 * Chooses between restarting the query, feeding the whole number, or extending it by one
	 * digit, then scales the font to the length.
	 */
	private synchronized void onInputNumberChanged(String strNumber,
			int changedCount) {
		if (mNineKeyboardQuickSearch == null) {
			mNineKeyboardQuickSearch = new NineKeyboardQuickSearch(
					keyboardQuickSearchListener);
		}
		Logger.v("onInputNumberChanged", "searchNumber=" + strNumber
				+ "     numberCount=" + changedCount);
		// Empty input resets the search and hides the match panel and progress bar.
		if (("").equals(strNumber)) {
			isFristSearchContact = true;
			if (mNineKeyboardQuickSearch != null) {
				mNineKeyboardQuickSearch.stopQuery();
			}
			llSearchingContact.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.GONE);
		} else {
			Logger.v("onInputNumberChanged", "indexLocation=" + indexLocation);
			// A caret position below the change size means text was replaced, for example by
			// setText, so the query is restarted. Example: appending "5" to "12" with caret 2
			// gives indexLocation 3 and change 1, so there is no restart.
			if (indexLocation < changedCount) {
				if (mNineKeyboardQuickSearch != null) {
					mNineKeyboardQuickSearch.stopQuery();
				}
				isFristSearchContact = true;
			}
			// A new query runs over allcalllists and shows the searching panel and progress bar
			// until a result arrives.
			if (isFristSearchContact) {
				isFristSearchContact = false;
				llSearchingContact.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				mNineKeyboardQuickSearch.startQuery(allcalllists);
			}
			// Multi-character changes and inserts before the end resend the whole number; only a
			// single digit added at the end uses the incremental setSearchNumber. For "125" with
			// indexLocation 3, 3 < 3 is false, so it is incremental.
			if (changedCount > 1) {
				Logger.v("onInputNumberChanged", "setPastedSearchNumber");
				mNineKeyboardQuickSearch.setPastedSearchNumber(strNumber);
			} else {
				if (indexLocation < strNumber.length()) {
					mNineKeyboardQuickSearch.setPastedSearchNumber(strNumber);
				} else {
					Logger.v("onInputNumberChanged", "setPastedSearchNumber");
					mNineKeyboardQuickSearch.setSearchNumber(strNumber);
				}
			}

		}
		// Lengths 11 to 29 shrink the font to 44 minus the length, for example 12 digits give 32
		// and 29 give 15; all other lengths use 34.
		if ((strNumber.length() > 10) && (strNumber.length() < 30)) {
			edt_number.setTextSize(44 - strNumber.length());

		} else {
			edt_number.setTextSize(34);
		}

	}

	/**
	 * Handles finished searches using the field's current text, not the number that started the
	 * query, as the map key.
	 */
	NineKeyboardQuickSearch.NineKeyboardQuickSearchListener keyboardQuickSearchListener = new NineKeyboardQuickSearch.NineKeyboardQuickSearchListener() {
		public void onSearchCompleted(
				Map<String, List<QuickQueryContactBean>> searchedContactBeanMap) {
			Logger.i("KeyBoardFragment",
					"KeyBoardFragment receive NineKeyboardQuickSearch callback..");
			String searchNumber = edt_number.getText().toString().trim();
			if (!TextUtils.isEmpty(searchNumber)) {
				try {
					String dosearchNum = searchNumber;
					// A leading "00" is dropped only when something follows it: "00861" is looked
					// up as "861", while "00" stays "00".
					if (dosearchNum.startsWith("00")) {
					      if(dosearchNum.length()>=3){
					    	  dosearchNum = dosearchNum.substring(2);
					      }
					}
					List<QuickQueryContactBean> searchedContactBean = searchedContactBeanMap
							.get(dosearchNum);
					filterContact.clear();
		

					if (searchedContactBean != null) {

						filterContact.addAll(searchedContactBean);
						progressBar.setVisibility(View.GONE);
					}
					// With no match the typed number becomes both the displayed search name and
					// the callee name, and the panel is hidden. Exceptions in this block are
					// swallowed.
					if ((filterContact == null || filterContact.size() <= 0)) {
						Logger.v("keyboardQuickSearchListener1", searchName);
						searchName = searchNumber;
						calleename = searchNumber;
						Logger.v("keyboardQuickSearchListener2", searchName
								+ "------");
						llSearchingContact.setVisibility(View.INVISIBLE);

					} else {
						llSearchingContact.setVisibility(View.VISIBLE);
						tv_log_num.setText(filterContact.size() + "");
						// The display form is rendered as HTML, with the plain display name as
						// fallback, while calleename always takes the plain name. The more-button
						// is clickable only with two or more matches.
						searchName = filterContact.get(0).getShowDisplayName();
						if (searchName == null) {
							searchName = filterContact.get(0).getDisplayName();
						}
						tv_name.setText(Html.fromHtml(searchName));
						calleename = filterContact.get(0).getDisplayName();
						Logger.v("keyboardQuickSearchListener", searchName);
						if (filterContact.size() > 1) {
							ll_more.setClickable(true);
						} else {
							ll_more.setClickable(false);
						}
					}
				} catch (Exception e) {
				 
				}
			}
		}
	};

	/**
	 * Reads the field's whole trimmed text rather than the changed sequence; count is the number
	 * of characters inserted by this change, which drives the restart and paste rules.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int count) {
			String searchnum = edt_number.getText().toString().trim();
			if (searchnum.length() <= 0) {
				iv_add.setVisibility(View.INVISIBLE);
				iv_del.setVisibility(View.INVISIBLE);
			} else {
				iv_add.setVisibility(View.VISIBLE);
				iv_del.setVisibility(View.VISIBLE);
			}
			// 按钮上的字随按钮显示、隐藏
			((View) iv_add.getParent()).setVisibility(iv_add.getVisibility());
			((View) iv_del.getParent()).setVisibility(iv_del.getVisibility());
			onInputNumberChanged(searchnum, count);
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}

	};
   
	/**
	 * The adapter is built once over filterContact, so each popup shows the current matches; a new
	 * focusable PopupWindow is made each time, and the background drawable is set because older
	 * platform versions dismiss on outside touches only when one is present.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showPopup() {
		Logger.v("showPopup", "showPopup");
		View popupView = View.inflate(getActivity(), R.layout.dial_top_popup, null);
		ListView lv_calllog = (ListView) popupView.findViewById(R.id.lv_calllog_result);
		if(dcAdapter == null) {
			dcAdapter = new DialCallListAdapter(getActivity(),filterContact);
		}
		lv_calllog.setAdapter(dcAdapter);
		lv_calllog.setOnItemClickListener(this);
		popupWindow = new PopupWindow(popupView,
		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.showAsDropDown(ll_more);
	}
	


	/**
	 * position indexes filterContact, the list behind the adapter. Clearing first makes the
	 * watcher restart the search for the chosen number, and calleename makes the next call use
	 * this contact's name.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		popupWindow.dismiss();
		edt_number.setText("");
		edt_number.setText(filterContact.get(position).getPhoneNumber());
		edt_number.setSelection(edt_number.length());
		tv_name.setText(filterContact.get(position).getDisplayName());
		calleename = filterContact.get(position).getDisplayName();
	}

	/**
	 * Number restored into the field by setUserVisibleHint and Listenrer while
	 * NewMainAcitivity.isCall is set.
	 */
	public void setCallNum(String callNum){
		this.callNum = callNum;
	}
	/**
	 * Name sent with the next call; sendFreeCall consumes and clears it.
	 */
	public void setCalleename(String calleename){
		this.calleename = calleename;
	}
	
	/**
	 * Keeps the field focusable for caret editing while blocking the soft keyboard: API 16 and up
	 * call setShowSoftInputOnFocus(false) by reflection, API 14–15 use setSoftInputShownOnFocus,
	 * and older versions or a missing method fall back to TYPE_NULL. Other reflection failures are
	 * only printed.
	 */
	public void hideSoftInputMethod(EditText ed){ 
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        int currentVersion = android.os.Build.VERSION.SDK_INT; 
        String methodName = null; 
        if(currentVersion >= Build.VERSION_CODES.JELLY_BEAN){ 
            // 4.1
           methodName = "setShowSoftInputOnFocus"; 
        } 
        else if(currentVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){ 
            // 4.0
            methodName = "setSoftInputShownOnFocus"; 
        } 
        if( methodName == null){ 
           ed.setInputType(android.text.InputType.TYPE_NULL); 
        } 
        else{ 
           Class<EditText> cls = EditText.class; 
           Method setShowSoftInputOnFocus; 
           try { 
               setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class); 
               setShowSoftInputOnFocus.setAccessible(true);  
               setShowSoftInputOnFocus.invoke(ed, false); 
            } catch (NoSuchMethodException e) { 
                ed.setInputType(android.text.InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {  
            e.printStackTrace();  
         } catch (IllegalArgumentException e) {  
            e.printStackTrace();  
         } catch (InvocationTargetException e) {  
            e.printStackTrace();  
         }  
       }  
	}
	//更新拨号界面和通话记录界面
	class Listenrer implements CalllogService.CalllogListener {

		@Override
		public void onQueryCompleted(List<CallLogBean> calldaCalllogBeans) {
			// The list is refilled in place rather than replaced, so the instance this fragment
			// hands to startQuery stays the one it holds. isCall is not cleared here;
			// setUserVisibleHint does that.
			allcalllists.clear();
			allcalllists.addAll(calldaCalllogBeans);
			if(NewMainAcitivity.isCall){
				edt_number.setText("");
				edt_number.setText(callNum);
			}
		}

		@Override
		public void onDeleteCompleted() {
			

		}
		
	}
    
}
