/*
 * Stand-in for the Rong IM kit's ConversationListFragment: lists the connected user's
 * conversations of the types named in its uri (rong://<pkg>/conversationlist?private=..&group=..),
 * latest first, through the adapter the app sets, with the title from the user/group info and the
 * latest message. A row tap opens the conversation's uri
 * (rong://<pkg>/conversation/<type>?targetId=..&title=..) in the app's activity that filters for it,
 * with the target id, title and, other than for private chats, type (e.g. "GROUP") also as the
 * extras "id", "title" and "type" that the app's chat screen reads.
 */
package io.rong.imkit.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

public class ConversationListFragment extends Fragment {

    private ConversationListAdapter adapter;
    private Uri uri;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            onRestoreUI();
        }
    };

    public void setAdapter(ConversationListAdapter adapter) {
        this.adapter = adapter;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (adapter == null) {
            adapter = new ConversationListAdapter(getActivity());
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(adapter.getItem(position));
            }
        });
        RongContext.getInstance().registerObserver(observer);
        onRestoreUI();
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        onRestoreUI();
    }

    @Override
    public void onDestroyView() {
        RongContext.getInstance().unregisterObserver(observer);
        super.onDestroyView();
    }

    /** reloads the list */
    public void onRestoreUI() {
        if (adapter == null) {
            return;
        }
        adapter.clear();
        for (Conversation c : RongIMClient.getInstance().getConversationList()) {
            Conversation.ConversationType type = c.getConversationType();
            if (uri != null && uri.getQueryParameter(type.getName()) == null) {
                continue;
            }
            adapter.add(new UIConversation(type, c.getTargetId(), title(type, c.getTargetId()),
                    summary(c.getLatestMessage()), c.getSentTime()));
        }
        adapter.notifyDataSetChanged();
    }

    private String title(Conversation.ConversationType type, String targetId) {
        if (type == Conversation.ConversationType.GROUP) {
            Group group = RongContext.getInstance().getGroupInfoFromCache(targetId);
            return group == null ? targetId : group.getName();
        }
        UserInfo user = RongContext.getInstance().getUserInfoFromCache(targetId);
        return user == null ? targetId : user.getName();
    }

    /**
     * Only text and image messages get a summary here, and every other message type shows an empty
     * line, whereas the kit renders a summary for each registered message type through that type's
     * own provider.
     */
    private static String summary(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        }
        return content instanceof ImageMessage ? "[图片]" : "";
    }

    private void open(UIConversation c) {
        String pkg = getActivity().getApplicationInfo().packageName;
        Uri conversation = Uri.parse("rong://" + pkg).buildUpon()
                .appendPath("conversation")
                .appendPath(c.getConversationType().getName())
                .appendQueryParameter("targetId", c.getConversationTargetId())
                .appendQueryParameter("title", c.getUIConversationTitle())
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, conversation);
        intent.setPackage(pkg);
        ComponentName component = intent.resolveActivity(getActivity().getPackageManager());
        if (component != null) {
            intent.setComponent(component);
        }
        intent.putExtra("id", c.getConversationTargetId());
        intent.putExtra("title", c.getUIConversationTitle());
        if (c.getConversationType() != Conversation.ConversationType.PRIVATE) {
            intent.putExtra("type", c.getConversationType().toString());
        }
        startActivity(intent);
    }
}
