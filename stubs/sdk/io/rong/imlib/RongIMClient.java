/*
 * Stand-in for the Rong IM library's RongIMClient, in-process and in memory. connect(token) asks
 * the replacement server (GET <oillv.server>/rong/verify?token=T) whose user the token belongs to;
 * the connected user's conversations (messages, notification status) are kept here, and a private
 * message is also put into the receiver's conversation. The token is checked again on every send
 * and on a new connect with the same token: once the server has handed the user a newer token, the
 * connection status listener gets KICKED_OFFLINE_BY_OTHER_CLIENT. A group message is put into the
 * conversation of each member the server names (GET <oillv.server>/rong/group?id=G). Callbacks run
 * on the main looper.
 */
package io.rong.imlib;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationNotificationStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {

    public interface ConnectionStatusListener {

        void onChanged(ConnectionStatus connectionStatus);

        /**
         * Only these two states exist here, so the listener only ever hears CONNECTED or
         * KICKED_OFFLINE_BY_OTHER_CLIENT; the library's enum also has states such as CONNECTING,
         * DISCONNECTED and NETWORK_UNAVAILABLE.
         */
        enum ConnectionStatus {
            CONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
        }
    }

    /**
     * Nothing here ever calls this listener; incoming messages only show up through the observers
     * and getMessages. The library calls onReceived for each message it receives.
     */
    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    /**
     * Only two codes exist here; the library's ErrorCode has many more.
     */
    public enum ErrorCode {
        /** not connected, or the connection was taken over by another client */
        RC_NET_CHANNEL_INVALID,
        /** the server could not be reached */
        RC_NET_UNAVAILABLE
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        /** the server does not know the token (or has handed out a newer one) */
        public abstract void onTokenIncorrect();
    }

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "rong-stand-in");
            t.setDaemon(true);
            return t;
        }
    });

    private static RongIMClient instance = new RongIMClient();
    private static ConnectionStatusListener statusListener;

    private final DataSetObservable changes = new DataSetObservable();
    /** user id -> (type:target -> messages, oldest first) */
    private final Map<String, Map<String, List<Message>>> conversations = new HashMap<String, Map<String, List<Message>>>();
    /** user id -> (type:target -> status) */
    private final Map<String, Map<String, ConversationNotificationStatus>> statuses = new HashMap<String, Map<String, ConversationNotificationStatus>>();
    /** user id -> quiet hours as start time and minutes */
    private final Map<String, String> quietHours = new HashMap<String, String>();
    private String token;
    private String userId;
    private int nextMessageId;

    /** a fresh client for a newly started app */
    public static void init(Context context) {
        // The context is ignored and the only effects are a fresh, empty client and a dropped
        // status listener, whereas the library's init reads the app key from the manifest and sets
        // up its connection.
        instance = new RongIMClient();
        statusListener = null;
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final RongIMClient client = instance;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final String user;
                try {
                    user = verify(token);
                } catch (IOException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                        }
                    });
                    return;
                }
                if (user == null) {
                    client.kicked(token);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onTokenIncorrect();
                        }
                    });
                    return;
                }
                synchronized (client) {
                    client.token = token;
                    client.userId = user;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (statusListener != null) {
                            statusListener.onChanged(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                        }
                        callback.onSuccess(user);
                        client.changes.notifyChanged();
                    }
                });
            }
        });
        return client;
    }

    public synchronized void disconnect() {
        token = null;
        userId = null;
    }

    public void logout() {
        disconnect();
    }

    public void sendMessage(final ConversationType type, final String targetId, final MessageContent content,
                            String pushContent, String pushData, final SendMessageCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String sentWith;
                synchronized (RongIMClient.this) {
                    sentWith = token;
                }
                ErrorCode error = null;
                List<String> members = null;
                try {
                    if (sentWith == null || verify(sentWith) == null) {
                        error = ErrorCode.RC_NET_CHANNEL_INVALID;
                    } else if (type == ConversationType.GROUP) {
                        members = groupMembers(targetId);
                    }
                } catch (IOException e) {
                    error = ErrorCode.RC_NET_UNAVAILABLE;
                }
                if (error != null) {
                    if (sentWith != null && error == ErrorCode.RC_NET_CHANNEL_INVALID) {
                        kicked(sentWith);
                    }
                    final ErrorCode failure = error;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // The message id is always 0 here because a failed message is never
                            // stored; the library saves the message locally first and reports its
                            // id.
                            callback.onError(0, failure);
                        }
                    });
                    return;
                }
                final Message message;
                synchronized (RongIMClient.this) {
                    message = new Message(userId, content, System.currentTimeMillis(), ++nextMessageId);
                    messages(userId, type, targetId, true).add(message);
                    if (type == ConversationType.PRIVATE && !targetId.equals(userId)) {
                        messages(targetId, type, userId, true).add(message);
                    }
                    for (int i = 0; members != null && i < members.size(); i++) {
                        if (!members.get(i).equals(userId)) {
                            messages(members.get(i), type, targetId, true).add(message);
                        }
                    }
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(message.getMessageId());
                        changes.notifyChanged();
                    }
                });
            }
        });
    }

    public void getConversationNotificationStatus(ConversationType type, String targetId,
                                                  final ResultCallback<ConversationNotificationStatus> callback) {
        final ConversationNotificationStatus status;
        synchronized (this) {
            status = userId == null ? null : statusesOf(userId).get(key(type, targetId));
        }
        answer(callback, status == null ? ConversationNotificationStatus.NOTIFY : status);
    }

    public void setConversationNotificationStatus(ConversationType type, String targetId,
                                                  ConversationNotificationStatus status,
                                                  final ResultCallback<ConversationNotificationStatus> callback) {
        synchronized (this) {
            if (userId != null) {
                statusesOf(userId).put(key(type, targetId), status);
            }
        }
        answer(callback, status);
    }

    public void setNotificationQuietHours(String startTime, int spanMinutes, OperationCallback callback) {
        synchronized (this) {
            if (userId != null) {
                // The window is only recorded, because nothing here raises notifications; the
                // library silences notifications during it.
                quietHours.put(userId, startTime + "," + spanMinutes);
            }
        }
        answer(callback);
    }

    public void removeNotificationQuietHours(OperationCallback callback) {
        synchronized (this) {
            if (userId != null) {
                quietHours.remove(userId);
            }
        }
        answer(callback);
    }

    /** empties the conversation's messages; false when not connected */
    public boolean clearMessages(ConversationType type, String targetId) {
        synchronized (this) {
            if (userId == null) {
                return false;
            }
            List<Message> list = messages(userId, type, targetId, false);
            if (list != null) {
                list.clear();
            }
        }
        notifyLater();
        return true;
    }

    public void removeConversation(ConversationType type, String targetId, final ResultCallback<Boolean> callback) {
        final boolean connected;
        synchronized (this) {
            connected = userId != null;
            if (connected) {
                conversationsOf(userId).remove(key(type, targetId));
            }
        }
        answer(callback, connected ? Boolean.TRUE : null);
        notifyLater();
    }

    /** stand-in's own: the connected user's id, null when not connected */
    public synchronized String getCurrentUserId() {
        return userId;
    }

    /** stand-in's own: the connected user's conversations, latest first */
    public synchronized List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<Conversation>();
        if (userId == null) {
            return list;
        }
        for (Map.Entry<String, List<Message>> e : conversationsOf(userId).entrySet()) {
            int colon = e.getKey().indexOf(':');
            List<Message> messages = e.getValue();
            Message latest = messages.isEmpty() ? null : messages.get(messages.size() - 1);
            list.add(new Conversation(ConversationType.valueOf(e.getKey().substring(0, colon)),
                    e.getKey().substring(colon + 1), latest == null ? null : latest.getContent(),
                    latest == null ? 0 : latest.getSentTime()));
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        return list;
    }

    /** stand-in's own: the messages of one of the connected user's conversations, oldest first */
    public synchronized List<Message> getMessages(ConversationType type, String targetId) {
        List<Message> list = userId == null ? null : messages(userId, type, targetId, false);
        return list == null ? new ArrayList<Message>() : new ArrayList<Message>(list);
    }

    /** stand-in's own: observers told (on the main looper) when connection or messages change */
    public void registerObserver(DataSetObserver observer) {
        changes.registerObserver(observer);
    }

    public void unregisterObserver(DataSetObserver observer) {
        changes.unregisterObserver(observer);
    }

    private void kicked(String oldToken) {
        synchronized (this) {
            if (!oldToken.equals(token)) {
                return;
            }
            token = null;
            userId = null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null) {
                    statusListener.onChanged(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
                }
                changes.notifyChanged();
            }
        });
    }

    private static String key(ConversationType type, String targetId) {
        return type.name() + ":" + targetId;
    }

    private Map<String, List<Message>> conversationsOf(String user) {
        Map<String, List<Message>> map = conversations.get(user);
        if (map == null) {
            map = new LinkedHashMap<String, List<Message>>();
            conversations.put(user, map);
        }
        return map;
    }

    private Map<String, ConversationNotificationStatus> statusesOf(String user) {
        Map<String, ConversationNotificationStatus> map = statuses.get(user);
        if (map == null) {
            map = new HashMap<String, ConversationNotificationStatus>();
            statuses.put(user, map);
        }
        return map;
    }

    private List<Message> messages(String user, ConversationType type, String targetId, boolean make) {
        Map<String, List<Message>> map = conversationsOf(user);
        List<Message> list = map.get(key(type, targetId));
        if (list == null && make) {
            list = new ArrayList<Message>();
            map.put(key(type, targetId), list);
        }
        return list;
    }

    /** the callback gets the value, or RC_NET_CHANNEL_INVALID for null (not connected) */
    private <T> void answer(final ResultCallback<T> callback, final T value) {
        final boolean connected = getCurrentUserId() != null;
        post(new Runnable() {
            @Override
            public void run() {
                if (connected && value != null) {
                    callback.onSuccess(value);
                } else {
                    callback.onError(ErrorCode.RC_NET_CHANNEL_INVALID);
                }
            }
        });
    }

    private void answer(final OperationCallback callback) {
        final boolean connected = getCurrentUserId() != null;
        post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    callback.onSuccess();
                } else {
                    callback.onError(ErrorCode.RC_NET_CHANNEL_INVALID);
                }
            }
        });
    }

    private void notifyLater() {
        post(new Runnable() {
            @Override
            public void run() {
                changes.notifyChanged();
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** the group's member ids as the server keeps them (GET <oillv.server>/rong/group?id=G), empty for no group */
    private static List<String> groupMembers(String groupId) throws IOException {
        List<String> members = new ArrayList<String>();
        try {
            JSONObject json = new JSONObject(get("/rong/group?id=" + URLEncoder.encode(groupId, "UTF-8")));
            for (int i = 0; json.getInt("ec") == 200 && i < json.getJSONObject("data").getJSONArray("members").length(); i++) {
                members.add(json.getJSONObject("data").getJSONArray("members").getString(i));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return members;
    }

    /** the user id the server gives for the token, null when the token is unknown or superseded */
    private static String verify(String token) throws IOException {
        try {
            JSONObject json = new JSONObject(get("/rong/verify?token=" + URLEncoder.encode(token, "UTF-8")));
            return json.getInt("ec") == 200 ? json.getJSONObject("data").getString("userId") : null;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** the body of a GET of the path on the replacement server */
    private static String get(String path) throws IOException {
        String server = System.getProperty("oillv.server");
        if (server == null) {
            throw new IOException("no oillv.server set");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
