/*
 * Stand-in for the Rong IM kit's ConversationFragment: for the conversation of its uri
 * (rong://<pkg>/conversation/<type>?targetId=..), shows the stored messages (sender name from the
 * user info, then the text; "[图片]" for an image) above an input and a send button, built in code.
 * Send hands a TextMessage to sendMessage; taps on a sender's name and on a message go to the
 * conversation behaviour listener the app set.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

/**
 * Shows the conversation named by setUri as a plain list of sender name over message text, with
 * views built in code. In this stub, unlike the Rong IM kit, which draws each sender's portrait
 * and renders many kinds of message, an image shows only a fixed label and any other non-text
 * message shows an empty line. The onUserPortraitClick hook fires on a tap of the sender's name,
 * since no portrait is drawn, and onUserPortraitLongClick and onMessageLinkClick are never called.
 */
public class ConversationFragment extends Fragment {

    private Conversation.ConversationType type;
    private String targetId;
    private ListView list;
    private EditText input;
    private List<Message> messages = new ArrayList<Message>();
    private final MessageAdapter adapter = new MessageAdapter();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    public void setUri(Uri uri) {
        for (Conversation.ConversationType t : Conversation.ConversationType.values()) {
            if (t.getName().equals(uri.getLastPathSegment())) {
                type = t;
            }
        }
        targetId = uri.getQueryParameter("targetId");
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(context);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(context);
        input = new EditText(context);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        bar.addView(send);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        RongContext.getInstance().registerObserver(observer);
        refresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        RongContext.getInstance().unregisterObserver(observer);
        super.onDestroyView();
    }

    private void send() {
        String text = input.getText().toString().trim();
        if (text.length() == 0 || type == null) {
            return;
        }
        RongIM.getInstance().getRongIMClient().sendMessage(type, targetId, TextMessage.obtain(text), null, null,
                new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer messageId) {
                        if (input != null) {
                            input.setText("");
                        }
                    }

                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void refresh() {
        if (type == null || list == null) {
            return;
        }
        messages = RongIMClient.getInstance().getMessages(type, targetId);
        adapter.notifyDataSetChanged();
        list.setSelection(messages.size() - 1);
    }

    private UserInfo sender(Message message) {
        UserInfo user = RongContext.getInstance().getUserInfoFromCache(message.getSenderUserId());
        return user != null ? user : new UserInfo(message.getSenderUserId(), message.getSenderUserId(), null);
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Message message = getItem(position);
            final UserInfo user = sender(message);
            boolean mine = message.getSenderUserId().equals(RongIMClient.getInstance().getCurrentUserId());
            LinearLayout row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(24, 12, 24, 12);
            row.setGravity(mine ? Gravity.END : Gravity.START);
            TextView name = new TextView(getActivity());
            name.setText(user.getName());
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationBehaviorListener l = RongContext.getInstance().getConversationBehaviorListener();
                    if (l != null) {
                        l.onUserPortraitClick(getActivity(), type, user);
                    }
                }
            });
            row.addView(name);
            TextView content = new TextView(getActivity());
            content.setTextSize(16);
            content.setText(message.getContent() instanceof TextMessage ? ((TextMessage) message.getContent()).getContent()
                    : message.getContent() instanceof ImageMessage ? "[图片]" : "");
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationBehaviorListener l = RongContext.getInstance().getConversationBehaviorListener();
                    if (l != null) {
                        l.onMessageClick(getActivity(), v, message);
                    }
                }
            });
            content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationBehaviorListener l = RongContext.getInstance().getConversationBehaviorListener();
                    return l != null && l.onMessageLongClick(getActivity(), v, message);
                }
            });
            row.addView(content);
            return row;
        }
    }
}
