/*
 * Stand-in for the Rong IM kit's ConversationListAdapter: the rows of the conversation list, one
 * UIConversation each; newView builds a plain row in code and bindView fills it, both open to a
 * subclass.
 */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.PrivateConversationProvider;

public class ConversationListAdapter extends BaseAdapter {

    protected final Context mContext;
    private final List<UIConversation> items = new ArrayList<UIConversation>();
    /**
     * Every row, group conversations included, is bound by this one private-chat provider, whereas
     * the kit chooses a provider for each row by its conversation type.
     */
    private final PrivateConversationProvider provider = new PrivateConversationProvider();

    public ConversationListAdapter(Context context) {
        mContext = context;
    }

    public void add(UIConversation conversation) {
        items.add(conversation);
    }

    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UIConversation getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : newView(mContext, position, parent);
        bindView(v, position, getItem(position));
        return v;
    }

    /** a row: title and time on the first line, the latest message below */
    protected View newView(Context context, int position, ViewGroup group) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(24, 16, 24, 16);
        LinearLayout top = new LinearLayout(context);
        TextView title = new TextView(context);
        title.setTextSize(16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        top.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView time = new TextView(context);
        time.setTextColor(Color.GRAY);
        top.addView(time);
        row.addView(top);
        TextView content = new TextView(context);
        content.setTextColor(Color.GRAY);
        content.setSingleLine(true);
        row.addView(content);
        row.setTag(new TextView[]{title, content, time});
        return row;
    }

    protected void bindView(View v, int position, UIConversation data) {
        provider.bindView(v, position, data);
    }
}
