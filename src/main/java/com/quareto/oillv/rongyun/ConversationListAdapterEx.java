/*
 * Draws each chat conversation row with its own layout, showing the title, the latest message
 * content and a short timestamp. A mute icon is shown when the local person database marks the
 * conversation's target as do-not-disturb. The parent adapter decides which rows exist; newView
 * builds each row view and bindView fills it.
 */
package com.quareto.oillv.rongyun;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quareto.oillv.R;
import com.quareto.oillv.db.PersonDBManager;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 会话列表适配器：在融云的会话行上标出设置了免打扰的会话
 */
public class ConversationListAdapterEx extends ConversationListAdapter {

    public ConversationListAdapterEx(Context context) {
        super(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        // Inflated with no parent, so the layout's root layout parameters are not applied against
        // the list.
        return LayoutInflater.from(context).inflate(R.layout.item_conversation, null);
    }

    /**
     * Sets every field of the row on each bind, so a recycled view never keeps values from the row
     * it showed before.
     */
    @Override
    protected void bindView(View v, int position, UIConversation data) {
        ((TextView) v.findViewById(R.id.conversation_title)).setText(data.getUIConversationTitle());
        ((TextView) v.findViewById(R.id.conversation_content)).setText(data.getConversationContent());
        ((TextView) v.findViewById(R.id.conversation_time)).setText(data.getUIConversationTime() == 0 ? ""
                : new SimpleDateFormat("MM-dd HH:mm").format(new Date(data.getUIConversationTime())));
        // 免打扰的会话显示免打扰标记
        boolean dontDistrub = new PersonDBManager(mContext).findDontDistrub(data.getConversationTargetId());
        // GONE rather than INVISIBLE, so rows without the mute flag do not keep space for the
        // icon.
        v.findViewById(R.id.conversation_mute).setVisibility(dontDistrub ? View.VISIBLE : View.GONE);
    }
}
