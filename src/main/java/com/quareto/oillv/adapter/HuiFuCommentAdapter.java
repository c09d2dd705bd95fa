/*
 * Lists the replies to one comment, with one comment_huifu_list_item row per Reply, each showing a
 * single line of HTML-styled text. getView inflates a new row on every call and does not reuse
 * convertView.
 */
package com.quareto.oillv.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quareto.oillv.R;
import com.quareto.oillv.beans.Reply;

import java.util.List;

public class HuiFuCommentAdapter extends BaseAdapter {
    private Context context;
    private List<Reply> listReply;

    public HuiFuCommentAdapter(Context context, List<Reply> listReply) {
        this.context = context;
        this.listReply = listReply;
    }

    @Override
    public int getCount() {
        return listReply.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        System.out.println("---------加载回复-----------------");
        View view = LayoutInflater.from(context).inflate(
                R.layout.comment_huifu_list_item, null);
        final TextView reply = (TextView) view.findViewById(R.id.huifu);
        Reply item = listReply.get(position);
        // Line form is reply_name in blue, then 回复, then nickname in blue, a colon and the
        // content; A, B and hi render as A回复B:hi.
        String html = "<font color='blue' size='3'>"+item.getReply_name()+"</font>"+"回复"+"<font color='blue'>"+item.getNickname()+"</font>"+":"+item.getReply_content();
            // Size 13 in scaled pixels, the same as the reply lines CommentListAdapter builds
            // inside comment rows.
            reply.setTextSize(13);
            reply.setText(Html.fromHtml(html));

        return view;
    }
}
