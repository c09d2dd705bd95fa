/*
 * Stand-in for the Rong IM kit's RongIM entry class: init, connect (handed to the stand-in
 * RongIMClient), the user/group info providers the app registers, the user and group info caches,
 * and the conversation behaviour listener that the stand-in conversation screen calls.
 */
package io.rong.imkit;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    public interface UserInfoProvider {
        /** null when not known (yet) */
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    /** each method returns true when it has handled the tap itself */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    private static final RongIM instance = new RongIM();

    static UserInfoProvider userInfoProvider;
    static boolean cacheUserInfo;
    static GroupInfoProvider groupInfoProvider;
    static boolean cacheGroupInfo;
    static ConversationBehaviorListener behaviorListener;
    static final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
    static final Map<String, Group> groupCache = new HashMap<String, Group>();

    private final RongIMClientWrapper client = new RongIMClientWrapper();

    public static RongIM getInstance() {
        return instance;
    }

    public static void init(Context context) {
        RongIMClient.init(context);
        userInfoCache.clear();
        groupCache.clear();
        RongContext.init(context);
    }

    public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
        return RongIMClient.connect(token, callback);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        groupInfoProvider = provider;
        cacheGroupInfo = isCacheGroupInfo;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        behaviorListener = listener;
    }

    /** puts the user's new name/portrait in the cache and redraws the chat screens */
    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
        if (RongContext.getInstance() != null) {
            RongContext.getInstance().notifyChanged();
        }
    }

    /** puts the group's new name/portrait in the cache and redraws the chat screens */
    public void refreshGroupInfoCache(Group group) {
        groupCache.put(group.getId(), group);
        if (RongContext.getInstance() != null) {
            RongContext.getInstance().notifyChanged();
        }
    }

    public RongIMClientWrapper getRongIMClient() {
        return client;
    }
}
