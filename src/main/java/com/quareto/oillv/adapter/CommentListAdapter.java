/*
 * Shows a post's comments, each row with the commenter's avatar, name, time and text, plus a block
 * of its replies built as TextViews, and lets the user reply to a comment. Tapping a row's reply
 * label opens a bottom PopupWindow with an input field and toggles the soft keyboard. Submitting
 * URL-encodes the text, shows a progress dialog and sends a GET request through the adapter's
 * Volley queue. The popupWindow and dialog fields hold only the most recently created popup and
 * dialog, and the request callbacks dismiss those.
 */
package com.quareto.oillv.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quareto.oillv.R;
import com.quareto.oillv.beans.CommentBean;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.Reply;
import com.quareto.oillv.views.CustomCommentListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子评论列表适配器
 */
public class CommentListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Reassigned to the current row's comment on every getView call.
     */
    private CommentBean bean;
    private List<CommentBean> listComment;
    private ImageLoader imageDownloader;
    /**
     * Session value placed in the comment URL directly after Constant.COMMENT.
     */
    private String session;
    /**
     * Post id sent as p_id with every reply submitted from this adapter.
     */
    private int pid;
    /**
     * Created once per adapter and used by every submitComment call.
     */
    private RequestQueue queue;
    /**
     * Replaced on each showPopupComment call, so the response handler dismisses whichever popup
     * was opened last.
     */
    private PopupWindow popupWindow;
    /**
     * Set by ShowProgressDialog; submitComment's callbacks dismiss it, so it has to exist before a
     * request is sent.
     */
    private ProgressDialog dialog;

    public CommentListAdapter(Context context, List<CommentBean> listComment, String session, int pid) {
        super();
        this.context = context;
        this.listComment = listComment;
        this.session = session;
        this.pid = pid;
        // Placeholder only, because getView overwrites bean before reading it.
        bean = new CommentBean();
        imageDownloader = ImageLoader.getInstance();
        queue = Volley.newRequestQueue(context);
        System.out.println("tiezilist-------------");
    }

    @Override
    public int getCount() {
        return listComment.size();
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
        System.out.println("tiezilist-------getview------");
        final ViewHolder viewHolder;
        View view = convertView;
        bean = listComment.get(position);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.tiezi_comment_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.headerImg = (ImageView) view
                    .findViewById(R.id.tiezi_comment_first_header);
            viewHolder.huifuImg = (ImageView) view
                    .findViewById(R.id.tiezi_comment_huifu_img);
            viewHolder.commentName = (TextView) view
                    .findViewById(R.id.tiezi_comment_name);
            viewHolder.commentTime = (TextView) view
                    .findViewById(R.id.tiezi_comment_time);
            viewHolder.commentHuifu = (TextView) view
                    .findViewById(R.id.teizi_comment_tv_huifu);
            viewHolder.commentContent = (TextView) view
                    .findViewById(R.id.tiezi_first_comment_content);
            viewHolder.layoutAddView = (LinearLayout) view
                    .findViewById(R.id.tiezi_comment_reply_layout);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();

        }
        viewHolder.commentName.setText(bean.getNickname());
        viewHolder.commentTime.setText(bean.getCreatetime());
        viewHolder.commentContent.setText(bean.getContent());
        imageDownloader.displayImage(bean.getHead(), viewHolder.headerImg);
        // The listener looks up the comment id in listComment by the captured position rather than
        // using the bean field, because later getView calls overwrite bean before the click
        // happens.
        viewHolder.commentHuifu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The popup is created and shown first, and only then is the keyboard toggled, so
                // the keyboard opens while the popup's input field is on screen.
                showPopupComment(listComment.get(position).getId());
                popupInputMethodWindow();

            }
        });
        System.out.println("***************:"+bean.getReply().size());
        int length = bean.getReply().size();
        List<Reply> replies = bean.getReply();
        // Clears reply views left over from the comment this recycled row showed before; without
        // this, replies would pile up across rows.
        viewHolder.layoutAddView.removeAllViews();
        for (int i = 0; i < length; i++) {
            Reply item = replies.get(i);
            TextView reply = new TextView(context);
            // Fixed height of 18 pixels per reply line, since setHeight takes pixels.
            reply.setHeight(18);

            // Builds a line of the form replier 回复 target: text, with both names in blue; a
            // reply_name of A, a nickname of B and content hi render as A回复B:hi.
            String html = "<font color='blue' size='3'>"+item.getReply_name()+"</font>"+"回复"+"<font color='blue'>"+item.getNickname()+"</font>"+":"+item.getReply_content();
            // Size 13 in scaled pixels, the unit setTextSize(float) uses.
            reply.setTextSize(13);
            reply.setText(Html.fromHtml(html));
            viewHolder.layoutAddView.addView(reply);
        }
        return view;
    }

    class ViewHolder {
        ImageView headerImg, huifuImg;
        TextView commentName, commentTime, commentContent, commentHuifu;
        CustomCommentListView huifuList;
        LinearLayout layoutAddView;
    }

    // 查看帖子评论弹出框
    private void showPopupComment(final int cid) {
        // A fresh popup view is inflated on each tap, so text typed into an earlier popup is not
        // carried over.
        View view = LayoutInflater.from(context).inflate(R.layout.teizi_comment_popupwindow, null);
        final EditText inputComment = (EditText) view.findViewById(R.id.comment);
        Button submitBtn = (Button) view.findViewById(R.id.submit_comment);
        // The final true makes the popup focusable, so its EditText can take keyboard input.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_edittext_focused));
        // Lets the popup resize when the soft keyboard appears, keeping the input field visible.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置layout在PopupWindow中显示的位置
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("----------tijiao-------");
                String commentContent = inputComment.getText().toString().trim();
                // Empty or whitespace-only input, which has length 0 after trim, only shows a
                // toast; no dialog or request is started.
                if (commentContent.length() <= 0) {
                    Toast.makeText(context, R.string.tiezi_detail_content_no_null,
                            Toast.LENGTH_SHORT).show();
                } else {
                    String encodedComment = null;
                    try {
                        // Percent-encodes the text as UTF-8 so spaces, & and non-ASCII characters
                        // fit in the GET query; for example a b&c becomes a+b%26c.
                        encodedComment = URLEncoder.encode(commentContent, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // The dialog has to exist before submitComment runs, because its callbacks
                    // call dialog.dismiss().
                    ShowProgressDialog();//加载
                    submitComment(encodedComment, cid);
                }
            }
        });
    }

    private void submitComment(String comment, int cid) {
        // Example: with pid 12 and cid 5, the URL ends in &p_id=12&c_id=5&comment= followed by the
        // encoded text.
        String subUrl = Constant.COMMENT + session + "&p_id=" + pid + "&c_id=" + cid + "&comment=" + comment;
        StringRequest request = new StringRequest(Request.Method.GET, subUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // An ec of 200 shows the server's data.msg; any other code shows the em
                    // message.
                    if (object.getInt("ec") == 200) {
                        JSONObject data = object.getJSONObject("data");
                        String msg = data.getString("msg");
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        String em = object.getString("em");
                        Toast.makeText(context, em,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                }
                // Runs after a success, a server error code and a parse failure alike, closing
                // both the dialog and the popup.
                dialog.dismiss();
                popupWindow.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error only the progress dialog closes; the popup stays open with
                // the typed text, so the user can submit again.
                dialog.dismiss();
                Toast.makeText(context, volleyError.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(request);
    }

    // 打开输入内容的界面并弹出软键盘
    private void popupInputMethodWindow() {
        // toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown, so
        // one call per popup opens it.
        new Thread() {
            @Override
            public void run() {
                super.run();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }.start();
    }

    // 显示dialog
    public void ShowProgressDialog() {
        // Each call creates a new dialog and stores it in the field that submitComment's callbacks
        // dismiss.
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getResources().getString(R.string.tiezi_detail_dialog));
        dialog.show();
    }
}
