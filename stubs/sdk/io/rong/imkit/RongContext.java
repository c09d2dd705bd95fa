/*
 * Stand-in for the Rong IM kit's RongContext: the application context the kit runs in; it looks up
 * user and group info (cache first, then the app's providers) for the stand-in chat screens and
 * tells them when messages, connection or user or group info change.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class RongContext extends ContextWrapper {

    private static RongContext instance;

    private final DataSetObservable changes = new DataSetObservable();

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        instance = new RongContext(context.getApplicationContext());
        RongIMClient.getInstance().registerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                instance.notifyChanged();
            }
        });
    }

    public static RongContext getInstance() {
        return instance;
    }

    /** the cached user info, else the provider's (cached when the app asked for caching), else null */
    public UserInfo getUserInfoFromCache(String userId) {
        UserInfo info = RongIM.userInfoCache.get(userId);
        if (info == null && RongIM.userInfoProvider != null) {
            info = RongIM.userInfoProvider.getUserInfo(userId);
            if (info != null && RongIM.cacheUserInfo) {
                RongIM.userInfoCache.put(userId, info);
            }
        }
        return info;
    }

    public Group getGroupInfoFromCache(String groupId) {
        Group group = RongIM.groupCache.get(groupId);
        if (group == null && RongIM.groupInfoProvider != null) {
            group = RongIM.groupInfoProvider.getGroupInfo(groupId);
            if (group != null && RongIM.cacheGroupInfo) {
                RongIM.groupCache.put(groupId, group);
            }
        }
        return group;
    }

    public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
        return RongIM.behaviorListener;
    }

    public void registerObserver(DataSetObserver observer) {
        changes.registerObserver(observer);
    }

    public void unregisterObserver(DataSetObserver observer) {
        changes.unregisterObserver(observer);
    }

    void notifyChanged() {
        changes.notifyChanged();
    }
}
