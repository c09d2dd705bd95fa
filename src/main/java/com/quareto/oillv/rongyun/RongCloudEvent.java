/*
 * A singleton that registers itself with RongIM as the user-info provider, the group-info provider
 * and the conversation behaviour listener, so the chat UI asks it for names and avatars and
 * reports taps to it. User lookups resolve synchronously from PersonDBManager in order: self,
 * support account, friend, then stranger. For an id found nowhere, it starts a server request
 * whose response stores the stranger and refreshes RongIM's user cache. Group lookups always
 * return null at once and refresh the group cache when the server answers. init must run before
 * getInstance returns non-null, and image-message taps open RongBigPicActy.
 */
package com.quareto.oillv.rongyun;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.quareto.oillv.activitys.MyApplication;
import com.quareto.oillv.activitys.PeopleDetailActivity;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.GroupDetailBean;
import com.quareto.oillv.beans.PersonBean;
import com.quareto.oillv.beans.SortModel;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.utils.SPUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.PrivateConversationProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RongCloudEvent
        implements RongIM.UserInfoProvider, RongIM.ConversationBehaviorListener, RongIMClient.OnReceiveMessageListener, RongIM.GroupInfoProvider {


    private static final String TAG = RongCloudEvent.class.getSimpleName();

    /**
     * Assigned only by init, so getInstance returns null until init has run.
     */
    private static RongCloudEvent mRongCloudInstance;

    private Context mContext;

    private Handler mHandler;

    private RequestQueue mQueue;


    /**
     * 初始化 RongCloud.
     *
     * @param context 上下文。
     */
    public static void init(Context context) {

        // The outer check skips locking once the instance exists. The inner check, made while
        // holding the class lock, stops two threads that both passed the outer check from each
        // creating an instance.
        if (mRongCloudInstance == null) {

            synchronized (RongCloudEvent.class) {

                if (mRongCloudInstance == null) {
                    mRongCloudInstance = new RongCloudEvent(context);

                }
            }
        }
    }


    /**
     * Constructing an instance registers it with RongIM as a side effect, so every new instance
     * takes over those registrations.
     */
    public RongCloudEvent(Context context) {
        mContext = context;
        // This single Volley queue serves both the group and the user server lookups.
        mQueue = Volley.newRequestQueue(context);
        initDefaultListener();
    }

    private void initDefaultListener() {

        /**
         * 设置用户信息的提供者，供 RongIM 调用获取用户名称和头像信息。
         */
        RongIM.setUserInfoProvider(this, true);

        /**
         * 设置群组信息的提供者，供 RongIM 调用获取群组名称和头像信息
         */
        RongIM.setGroupInfoProvider(this, true);

        /**
         * 设置会话界面操作的监听器。
         */
        RongIM.setConversationBehaviorListener(this);

    }

    /**
     * 获取应用的Icon，用来展示在通知栏上
     *
     * @return 应用Icon的Bitmap对象，用于通知的展示
     */
    private Bitmap getAppIcon() {
        // The cast assumes the launcher icon is a BitmapDrawable; any other drawable type throws
        // ClassCastException.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) RongContext.getInstance()
                .getApplicationInfo().loadIcon(RongContext.getInstance().getPackageManager());
        Bitmap notificationLargeIcon = bitmapDrawable.getBitmap();
        return notificationLargeIcon;
    }

    public static RongCloudEvent getInstance() {
        return mRongCloudInstance;
    }


    /**
     * 获取融云群组信息的接口。本地不存群组，从服务器取群详情，取到后刷新融云的群组缓存。
     * @param groupId 需要获取信息的群组Id。
     * @return 群组信息，尚未取到时返回 null。
     */
    @Override
    public Group getGroupInfo(String groupId) {
        // Returns null at once. The real name and image only reach RongIM through
        // refreshGroupInfoCache when the request succeeds.
        findGroupById(groupId);
        return null;
    }

    private void findGroupById(final String id) {
        // The query string is built by concatenation: the constant, the stored session value, then
        // "&id=" and the group id.
        String url = Constant.GROUPDETAIL + new SPUtils(mContext).takePlumSession() + "&id=" + id;

        StringRequest strRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // The cache is only updated when ec is 200. Other codes, network
                            // errors and JSON errors leave it unchanged without feedback.
                            if (json.getInt("ec") == 200) {
                                GroupDetailBean bean = new Gson().fromJson(json.getJSONObject("data").toString(), GroupDetailBean.class);
                                RongIM.getInstance().refreshGroupInfoCache(new Group(id, bean.getName(), Uri.parse(bean.getImg())));//群头像
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
        mQueue.add(strRequest);
    }

    /**
     * 获取融云用户信息的接口。
     * @param userId  需要获取用户信息的用户Id。 添加id，去表中查找，没有则添加
     * @return 用户信息，返回 null 代表不存在该用户。
     */
    @Override
    public UserInfo getUserInfo(String userId) {
        //search from sqlite and get name and avatar, otherwise load it from the server

        PersonDBManager manager = new PersonDBManager(mContext);
        UserInfo userInfo = null;

        // The lookup order is: the logged-in user, then the support account configured in
        // MyApplication, then friends, then strangers, and finally the server.
        PersonBean bean = manager.findPerson();
        if (userId.equals(String.valueOf(bean.getId()))) { //如果是自己
            userInfo = new UserInfo(userId, bean.getNickname(), Uri.parse(bean.getAvatar()));//头像
        } else if(userId.equals(MyApplication.getInstance().getKefuMid())) { //如果是管理员
            userInfo = new UserInfo(userId, MyApplication.getInstance().getKefuName(), Uri.parse(MyApplication.getInstance().getKefuAvatar()));//头像
        }else{//如果是好友或者陌生人
            // This path parses userId with Integer.valueOf, so a non-numeric id throws
            // NumberFormatException.
            SortModel friend = manager.findFriendById(Integer.valueOf(userId));
            if (friend.getNickname_note() != null && !friend.getNickname_note().equals("")) {
                String nickName = friend.getNickname_note() + " | " +
                        friend.getCompany();
                userInfo = new UserInfo(userId, nickName, friend.getAvatar() == null ? null : Uri.parse(friend.getAvatar()));//头像
            } else {
                // Like ConversationActivity, a nickname is only used when the avatar is also
                // non-null; otherwise the lookup falls through to the stranger table.
                if (friend.getNickname() != null && friend.getAvatar() != null) {
                    String nickName = friend.getNickname() + " | " + friend.getCompany();
                    userInfo = new UserInfo(userId, nickName, Uri.parse(friend.getAvatar()));//头像
                } else {  //    1，这个是陌生人的话，就去查找陌生人信息；2，如果没有则从网上调取数据

                    SortModel stranger = manager.findStrangerById(Integer.valueOf(userId));
                    // The code treats a mid of 0 or less as "no stored stranger".
                    if (stranger.getMid()>0) {
                        String nickName = stranger.getNickname() + " | " + stranger.getCompany();
                        userInfo = new UserInfo(userId, nickName, stranger.getAvatar() == null ? null : Uri.parse(stranger.getAvatar()));//头像
                    } else {
                        // The thread only queues a Volley request, which itself completes
                        // asynchronously. This call therefore returns null, and the name appears
                        // later through refreshUserInfoCache.
                        final String finalUserId = userId;
                        Thread readThread = new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // 在新的线程中调用要执行的代码
                                findByUid(finalUserId);

                            }
                        });
                        readThread.start();

                    }
                }
            }
        }

        return userInfo;
    }
    


    private void findByUid(final String id) {
        final PersonDBManager manager = new PersonDBManager(mContext);
        SPUtils spUtils = new SPUtils(mContext);
        // The query string carries the session value, the requested id as mid, and flag=1.
        String url = Constant.CHECKPEOPLE + spUtils.takePlumSession() + "&mid=" + id + "&flag=" + 1;

        StringRequest strRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);

                            if (json.getInt("ec") == 200) {
                                JSONArray data = json.getJSONArray("data");
                                int length = data.length();

                                // For each returned record, it is stored as a stranger only if no
                                // stranger with that mid exists yet. The cache is refreshed for
                                // every record, whether or not it was stored.
                                for (int i = 0; i < length; i++) {
                                    Gson gson = new Gson();
                                    SortModel bean = gson.fromJson(data.get(i).toString(), SortModel.class);
                                    //此处进行信息的保存,如果没有这个人存在数据库才进行保存,需要使用收到消息的时候使用。
                                    SortModel sortModel = manager.findStrangerById(bean.getMid());
                                    if (sortModel.getMid()<=0) {
                                        manager.addStranger(bean);
                                    }

                                    // Names from this path use "|" without spaces, for example
                                    // "Li|Acme", while the local paths produce "Li | Acme".
                                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(String.valueOf(bean.getMid()),
                                            bean.getNickname() + "|" + bean.getCompany(), bean.getAvatar() == null ? null : Uri.parse(bean.getAvatar())));//头像
                                }
                            } else {
                                // The "em" value is read and discarded; if it is missing, the
                                // JSONException is caught below.
                                json.getString("em");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
        mQueue.add(strRequest);
    }


    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
        //点击头像传递intent到另一个页面

        Intent intent = new Intent(context, PeopleDetailActivity.class);
        // The user id must be numeric for this parse. Returning true reports the portrait click as
        // handled.
        intent.putExtra("mid",Integer.valueOf(user.getUserId()));

        context.startActivity(intent);

        return true;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        // Only image messages with a remote Uri open the viewer; local-only images and other
        // message types do nothing here.
        if (message.getContent() instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) message.getContent();
            if (imageMessage.getRemoteUri() != null) {
                Intent intent = new Intent(context, RongBigPicActy.class);
                intent.putExtra("photo", imageMessage.getRemoteUri());
                context.startActivity(intent);
            }
        }
        // Returns false even after opening the viewer, so the click is not reported as consumed.
        return false;
    }


    @Override
    public boolean onMessageLinkClick(Context context, String s) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }


    @Override
    public boolean onReceived(Message message, int left) {
        // Every received message is answered with false and is not acted on here.
        return false;
    }


    /**
     * Overrides bindView only to call the superclass, so it binds rows exactly like
     * PrivateConversationProvider.
     */
    class myConversation extends PrivateConversationProvider{


        @Override
        public void bindView(View v, int position, UIConversation data) {

            super.bindView(v, position, data);
        }


    }




}
