/*
 * Matches phone numbers reported by a server against the device address book, builds friend
 * entries and chat-user records from the matches, publishes them to global holders and reports the
 * friend list on the handler's thread. Each public entry point starts a worker thread that builds
 * a list and posts it to mHandler as ASYNC_QUERY_COMPLETE, which hands it to the listener's
 * onQueryCompleted. analysisResult and analysisJson both mark entries of the contact list taken at
 * construction as registered. They then write that list, the new friend list and a user map keyed
 * by phone number plus "-yihu" back through MyFrameworkParams and MyBaseApplication. setUserHeader
 * supplies each user's grouping letter.
 */
package com.talmemex.utils.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quamelio.my_library.bean.ContactPersonEntity;
import com.quamelio.my_library.bean.SearchSortKeyBean;
import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.DBopenHelper;
import com.quamelio.my_library.util.contact.PinYinUtil;
import com.easemob.util.HanziToPinyin;
import com.talmemex.activity.MyBaseApplication;
import com.talmemex.domain.User;
import com.talmemex.utils.ExampleUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//环信通讯录好友处理的工具类
public class HXContactFriendsUtil {
    /**
     * Receives results on mHandler's thread; when null, query and delete results are dropped,
     * except the local-query code, which throws.
     */
    private ContactFriendsListener friendsListener;
    private DBopenHelper mDBopenHelper;
    private String TAG = "HXContactFriendsUtil";

    /**
     * Message codes read by mHandler; all three query paths below post ASYNC_QUERY_COMPLETE.
     */
    private static final int ASYNC_QUERY_COMPLETE = 48;//查询完毕
    private static final int ASYNC_DELETE_SINGLE_COMPLETE = 49;//删除单条记录完毕
    private static final int ASYNC_QUERY_LOCAL_COMPLETE = 50;//本地数据库查询完毕
    private static final int ASYNC_DELETE_ALL_COMPLETE = 51;//删除全部记录完毕
    //通讯录中的所有联系人
    private List<ContactPersonEntity> mAllContactPersonEntities;

    /**
     * Must run on a thread with a Looper, because the mHandler field initializer binds to the
     * constructing thread's Looper.
     */
    public HXContactFriendsUtil(Context mContext, ContactFriendsListener friendsListener) {
        if (mDBopenHelper == null) {
            mDBopenHelper = new DBopenHelper(mContext, "monkey_backcall", "friends");
        }
        this.friendsListener = friendsListener;
        // Every matching loop below walks this list and calls getPhoneNumber().equals on each
        // entry, so the list and each entry's number must be non-null.
        mAllContactPersonEntities = MyFrameworkParams.getInstance().getContactBeans();
    }


    /**
     * 启动查询好友
     */
    public void startQueryFriends() {
        final List<ContactPersonEntity> friends = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // queryLocalFriend returns null in this class, and addAll needs a collection, so
                // subclasses that call this must override it.
                friends.addAll(queryLocalFriend());
                // Sending from the worker thread queues the message on the handler's Looper, so
                // the listener never runs on the worker.
                Message message = mHandler.obtainMessage();
                message.what = ASYNC_QUERY_COMPLETE;
                message.obj = friends;
                mHandler.sendMessage(message);
            }
        }).start();
    }

    protected Collection<? extends ContactPersonEntity> queryLocalFriend() {
        return null;
    }

    /**
     * 分析待环信注册的返回数据，将已经注册的一和通的人员过滤出来并设置到全局
     */
    public void analysisResult(final String result, final Context context) {
        final List<ContactPersonEntity> friends = new ArrayList<>();
        final Map<String, User> map = new HashMap<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Expects comma-separated numbers, e.g. "111,222" gives two entries. Each element
                // adds exactly one friend, even with no matching contact, in which case the entry
                // stays blank.
                String[] content = result.split(",");
                for (int i = 0; i < content.length; i++) {
                    ContactPersonEntity contactPersonEntity = new ContactPersonEntity();
                    User user = new User();
                    // Every contact with this number is visited; if several share it, the last
                    // one's fields win, and the one user object is put again under the same key.
                    for (int j = 0; j < mAllContactPersonEntities.size(); j++) {
                        ContactPersonEntity bean = mAllContactPersonEntities.get(j);
                        if (bean.getPhoneNumber().equals(content[i])) {
                            //如果联系人中存在该号码，则标记为已注册好友
                            contactPersonEntity.set_id(bean.get_id());
                            contactPersonEntity.setContactPhoto(bean.getContactPhoto());
                            contactPersonEntity.setDisplayName(bean.getDisplayName());
                            contactPersonEntity.setPhoneNumber(bean.getPhoneNumber());
                            contactPersonEntity.setRegist(true);
                            // Marks the shared contact entry itself, so the setContactBeans call
                            // below publishes which contacts are registered.
                            mAllContactPersonEntities.get(j).setRegist(true);
                            contactPersonEntity.setTypeName(bean.getTypeName());
                            contactPersonEntity.setSearchSortKeyBean(bean.getSearchSortKeyBean());
                            contactPersonEntity.setLocation(bean.getLocation());
                            // The user map key, e.g. number 111 gives "111-yihu"; setUserHeader
                            // receives the same key.
                            String hxid = bean.getPhoneNumber() + "-yihu";
                            user.setUsername(bean.getPhoneNumber() + "-yihu");
                            user.setBeizhu("");
                            user.setNick(bean.getDisplayName());
                            user.setRegion(bean.getLocation());
                            user.setTel(bean.getPhoneNumber());
                            setUserHeader(hxid, user);
                            map.put(hxid, user);
                        }
                    }
                    // Added whether or not a contact matched, keeping the list one-to-one with the
                    // split input.
                    friends.add(contactPersonEntity);
                }
                //将通讯录数据设置到全局
                MyFrameworkParams.getInstance().setContactFriendsBeans(friends);
                MyFrameworkParams.getInstance().setContactBeans(mAllContactPersonEntities);
                MyBaseApplication.getInstance().setContactList(map);
                Message message = mHandler.obtainMessage();
                message.what = ASYNC_QUERY_COMPLETE;
                message.obj = friends;
                mHandler.sendMessage(message);
            }
        }).start();
    }

    public void analysisNewResult(final String result) {
        final List<ContactPersonEntity> friends = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If analysisJson throws, its publishing step is skipped and the listener
                    // receives an empty list.
                    friends.addAll(analysisJson(result));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message message = mHandler.obtainMessage();
                message.what = ASYNC_QUERY_COMPLETE;
                message.obj = friends;
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Parses an array of objects with "fname", "callee" and "url"; getString throws JSONException
     * when a key is missing, which aborts the whole batch. When ExampleUtil.isEmpty reports the
     * input empty, no parsing happens, but empty friend and user collections are still published.
     */
    protected List<ContactPersonEntity> analysisJson(String result) throws JSONException {
        JSONObject jsonObject;
        JSONArray jsonArray;
        List<ContactPersonEntity> friends = new ArrayList<>();
        final Map<String, User> map = new HashMap<>();
        if(!ExampleUtil.isEmpty(result)) {
            jsonArray = new JSONArray(result);
            if(jsonArray != null && jsonArray.length() > 0){
                for (int i = 0; i < jsonArray.length(); i++) {
                    ContactPersonEntity friend = new ContactPersonEntity();
                    User user = new User();

                    jsonObject = (JSONObject) jsonArray.get(i);
                    String name = jsonObject.getString("fname");
                    String number = jsonObject.getString("callee");
                    String url = jsonObject.getString("url");

                    friend.setPhoneNumber(number);
                    friend.setDisplayName(name);
                    friend.setPhotoUrl(url);
                    // Every entry in the response counts as registered, whether or not it is in
                    // the address book.
                    friend.setRegist(true);

                    boolean isContact = false;
                    for (int j = 0; j < mAllContactPersonEntities.size(); j++) {
                        ContactPersonEntity bean = mAllContactPersonEntities.get(j);
                        // On a match, the local name replaces the server name, and a non-empty
                        // local photo wins for the friend. The server url is written onto the
                        // contact entry. Example: server "a", local "b" gives friend "b" and
                        // contact entry "a".
                        if(bean.getPhoneNumber().equals(number)){
                            // 如果在联系人中有设置好友取本地联系人的名字
                            isContact = true;
                            String localName = bean.getDisplayName();
                            friend.setDisplayName(localName);
                            String localUrl = bean.getPhotoUrl();
                            //若本地有头像，则覆盖后台头像
                            if(!TextUtils.isEmpty(localUrl)){
                                friend.setPhotoUrl(localUrl);
                            }
                            mAllContactPersonEntities.get(j).setRegist(true);
                            if(!TextUtils.isEmpty(url)){
                                mAllContactPersonEntities.get(j).setPhotoUrl(url);
                            }
                            friend.setTypeName(bean.getTypeName());
                            friend.setSearchSortKeyBean(bean.getSearchSortKeyBean());
                            friend.setLocation(bean.getLocation());
                        }
                    }
                    // For numbers outside the address book the number is displayed when the name
                    // is empty, but the sort key is still built from the trimmed name.
                    if (!isContact) {
                        if (TextUtils.isEmpty(name)) {
                            friend.setDisplayName(number);
                        }
                        SearchSortKeyBean searchSortKeyBean = PinYinUtil.converterPinYinToSearchBean(name.trim());
                        String indexLetter = "#";
                        if (searchSortKeyBean.getShortPinYinArray() != null && !searchSortKeyBean.getShortPinYinArray().isEmpty()) {
                            indexLetter = String.valueOf(searchSortKeyBean.getShortPinYinArray().get(0));
                            // The containment test is case-sensitive, so any first letter outside
                            // "A"–"Z" and "#", including a lowercase one, falls back to "#".
                            if (!"ABCDEFGHIJKLMNOPQRSTUVWXYZ#".contains(indexLetter)) {
                                indexLetter = "#";
                            }
                        }
                        friend.setTypeName(indexLetter);
                        friend.setSearchSortKeyBean(searchSortKeyBean);
                    }
                    //添加去环信数据
                    String hxid = friend.getPhoneNumber() + "-yihu";
                    user.setUsername(friend.getPhoneNumber() + "-yihu");
                    user.setBeizhu("");
                    user.setNick(friend.getDisplayName());
                    user.setRegion(friend.getLocation());
                    user.setTel(friend.getPhoneNumber());
                    user.setAvatar(friend.getPhotoUrl());
                    setUserHeader(hxid, user);
                    map.put(hxid, user);
                    friends.add(friend);
                }
            }
        }
        //将通讯录数据设置到全局
        MyFrameworkParams.getInstance().setContactBeans(mAllContactPersonEntities);
        MyFrameworkParams.getInstance().setContactFriendsBeans(friends);
        MyBaseApplication.getInstance().setContactList(map);
        return friends;
    }

    /**
     * 设置hearder属性，方便通讯中对联系人按header进行排序
     */
    @SuppressLint("DefaultLocale")
    public void setUserHeader(String username, User user) {
        // The nick is preferred, else the username. After trimming it must be non-empty, since
        // charAt(0) and substring(0, 1) need a first character.
        String headerName = null;
        if (!TextUtils.isEmpty(user.getNick())) {
            headerName = user.getNick();
        } else {
            headerName = user.getUsername();
        }
        headerName = headerName.trim();
        // The "item_new_friends" entry gets an empty header, so it is kept apart from the letter
        // groups.
        if (username.equals("item_new_friends")) {
            user.setHeader("");
        } else if (Character.isDigit(headerName.charAt(0))) {
            user.setHeader("#");
        } else {
            // Converts only the first character with HanziToPinyin and keeps the first letter of
            // its result in upper case, e.g. "Bob" gives "B". Anything outside a–z after
            // lowercasing becomes "#".
            user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
            char header = user.getHeader().toLowerCase().charAt(0);
            if (header < 'a' || header > 'z') {
                user.setHeader("#");
            }
        }
    }

    /**
     * Both callbacks run on mHandler's thread.
     */
    public interface ContactFriendsListener {

        void onQueryCompleted(List<ContactPersonEntity> beans);

        void onDeleteCompleted();
    }


    /**
     * Built without a Looper argument, so it delivers on the Looper of the thread that created
     * this object.
     */
    @SuppressLint("HandlerLeak")
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ASYNC_QUERY_COMPLETE) {
                if (friendsListener != null) {
                    friendsListener.onQueryCompleted((List<ContactPersonEntity>) msg.obj);
                }
            } else if (msg.what == ASYNC_QUERY_LOCAL_COMPLETE) {
                if (friendsListener != null) {
                    friendsListener.onQueryCompleted((List<ContactPersonEntity>) msg.obj);
                } else {
                    throw new IllegalArgumentException("calldaCalllogListener为空");
                }
            } else if (msg.what == ASYNC_DELETE_SINGLE_COMPLETE) {
                // Single and bulk deletes both end in the same onDeleteCompleted callback.
                if (friendsListener != null) {
                    friendsListener.onDeleteCompleted();
                }
            } else if (msg.what == ASYNC_DELETE_ALL_COMPLETE) {
                if (friendsListener != null) {
                    friendsListener.onDeleteCompleted();
                }
            }
        }
    };
}
