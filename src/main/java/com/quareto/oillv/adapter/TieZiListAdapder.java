/*
 * Renders post entries (TieZiBean) as list rows and wires each row's like, share, comment and
 * avatar taps to network calls or screen changes. getView binds the bean's fields into a
 * ViewHolder and attaches fresh click listeners that capture that bean and holder, so request
 * callbacks can update both the row and the bean in place. All requests go through one Volley
 * queue, and the current user is read once from PersonDBManager when the adapter is built. The
 * comment popup and its submit button are held in fields that each new popup replaces, so response
 * handlers act on whichever popup was opened most recently.
 */
package com.quareto.oillv.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.quareto.oillv.R;
import com.quareto.oillv.activitys.MyApplication;
import com.quareto.oillv.activitys.PeopleDetailActivity;
import com.quareto.oillv.activitys.PersonCenterActivity;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.PersonBean;
import com.quareto.oillv.beans.SortModel;
import com.quareto.oillv.beans.TieZiBean;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.Tools;
import com.quareto.oillv.views.CircleImageView;
import com.quareto.oillv.views.CustomGridView;
import com.quareto.oillv.views.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are rebuilt from the shared list on every getView call, so edits made to a bean inside a
 * callback (like count, like state, comment count) are what a later rebind shows.
 */
public class TieZiListAdapder extends BaseAdapter {
    /**
     * Backing data, held by reference and not copied; getCount and getView read it directly, so
     * the caller must call notifyDataSetChanged after changing it.
     */
    private List<TieZiBean> list;
    private Context context;
    private List<String> imgList = new ArrayList<String>();
    private PopupWindow popupWindow;
    /**
     * Cache of row views keyed by list position, consulted by getView before it inflates a new
     * row.
     */
    private HashMap<Integer, View> rowViews = new HashMap<Integer, View>();
    private ImageLoader imageDownloader;
    /**
     * Single Volley queue built in the constructor and shared by the like, comment and
     * profile-lookup requests.
     */
    private RequestQueue queue;
    private int type;
    /**
     * Session token appended to the like URL; when it is null, like taps only show the login
     * prompt.
     */
    private String session;
    /**
     * Submit button of the comment popup that is currently open; response listeners re-enable it,
     * so it is replaced each time a popup is built.
     */
    private Button btn_submit;
    PersonDBManager manager;
    /**
     * Current user as loaded at construction; its nickname is added to or removed from a post's
     * like names, and its id decides whether an avatar is the user's own.
     */
    PersonBean personBean;
    /**
     * When true, avatar taps do nothing; only the boolean constructor sets it, so the other
     * constructor leaves it false and avatar taps navigate.
     */
    private boolean isLogin;
    public static int i = 1;


    /**
     * Constructor for lists where liking is allowed: it stores the session used in like URLs and
     * reads the current user from the local database right away.
     */
    public TieZiListAdapder(Context context, List<TieZiBean> list,String session,int type) {
        this.context = context;
        this.list = list;
        this.session = session;
        imageDownloader = ImageLoader.getInstance();
        queue = Volley.newRequestQueue(context);
        this.type = type;
        manager = new PersonDBManager(context);
        personBean = manager.findPerson();//获取当前用户信息

    }

    /**
     * Constructor that sets the avatar-tap flag instead of a session; session stays null here, so
     * like taps from this adapter only show the login prompt.
     */
    public TieZiListAdapder(Context context, List<TieZiBean> list,boolean isLogin) {
        this.context = context;
        this.list = list;
        imageDownloader = ImageLoader.getInstance();
        queue = Volley.newRequestQueue(context);
        manager = new PersonDBManager(context);
        personBean = manager.findPerson();//获取当前用户信息
        this.isLogin = isLogin;

    }
    /**
     * One row per entry in the backing list; an empty list yields an empty ListView.
     */
    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns the boxed position itself rather than the TieZiBean, so callers needing the entry
     * must index the list with the position.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    /**
     * The position doubles as the row id, so ids are not stable across list changes.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Final so the click listeners created below can capture this exact bean and change its
        // counters after a request returns.
        final TieZiBean bean = list.get(position);
        View view;
        final ViewHolder viewHolder;
        // convertView is never used. A view is reused only if rowViews holds one for this position;
        // otherwise a fresh row is inflated on every call.
        if (rowViews.get(position) == null) {
            view = LayoutInflater.from(context).inflate(R.layout.tiezi_list_item, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            view = rowViews.get(position);
            viewHolder = (ViewHolder) view.getTag();
        }
        //未读消息展示
        if (bean.getNo_read()>0){
            viewHolder.rlNoReadMsg.setVisibility(View.VISIBLE);
            viewHolder.tvNoReadMsg.setText(""+bean.getNo_read());
        }else {
            viewHolder.rlNoReadMsg.setVisibility(View.GONE);
        }
        //有昵称备注时显示备注
        if (bean.getNickname_note()!=null&&!bean.getNickname_note().equals("")){
            viewHolder.nickname.setText(bean.getNickname_note());
        }else {
            viewHolder.nickname.setText(bean.getNickname());
        }
        //点赞展示
        if (bean.getMylike() == 0) {
            viewHolder.likeImg.setImageResource(R.drawable.zan_no);
        } else {
            viewHolder.likeImg.setImageResource(R.drawable.zan_yes);
        }
        // Empty content hides the text view with GONE, which collapses its space instead of
        // leaving a blank gap.
        if (bean.getContent().length() <= 0) {
            viewHolder.content.setVisibility(View.GONE);
        } else {
            viewHolder.content.setVisibility(View.VISIBLE);
            viewHolder.content.setText(bean.getContent());
        }

        viewHolder.time.setText(bean.getTime());
        viewHolder.comment.setText(bean.getComment());
        viewHolder.like.setText(bean.getLike());
        viewHolder.categoty.setText(bean.getCategory());
        viewHolder.company.setText(bean.getCompany());
        viewHolder.area.setText(bean.getAddress());
        imageDownloader.displayImage(bean.getAvatar(), viewHolder.headerImg);
        // The image list comes straight from the bean; a new grid adapter in mode 1 is built on
        // every bind when there is at least one image.
        imgList = bean.getPimg();
        if (imgList.size() > 0) {
            viewHolder.gridView.setVisibility(View.VISIBLE);
            CustomGridViewAdapter adapter = new CustomGridViewAdapter(context, imgList, 1);
            viewHolder.gridView.setAdapter(adapter);
        }else {
            viewHolder.gridView.setVisibility(View.GONE);
        }
        SelectableRoundedImageView sriv = new SelectableRoundedImageView(context);
        sriv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        sriv.setCornerRadiiDP(5, 5, 5, 5);
        //点赞
        viewHolder.ll_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (session == null) {
                    Toast.makeText(context, R.string.please_login, Toast.LENGTH_SHORT).show();
                } else {
                    // A network status of 0 stops the request before it is built, so no Volley
                    // error toast follows.
                    if (Tools.getMobilNetStatus(context) == 0) {
                        Toast.makeText(context, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Any non-zero state toggles to 0, so the request always asks for the opposite
                    // of what the icon shows.
                    int like = bean.getMylike();
                    if (like == 0) {
                        like = 1;
                    } else {
                        like = 0;
                    }
                    // Copied into a final local so the anonymous response listener can read which
                    // state was requested.
                    final int finalLike = like;
                    String likeUrl = Constant.TIEZILIKE + session + "&pid=" + bean.getPid() + "&like=" + like;
                    StringRequest request = new StringRequest(Request.Method.GET, likeUrl, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                int ec = jsonObject.getInt("ec");
                                // The data object is read before ec is checked, so every reply
                                // must carry one; when it is absent, the JSONException is only
                                // printed and the em message is never shown.
                                JSONObject data = jsonObject.getJSONObject("data");
                                if (ec == 200) {
                                    // The server's count replaces the local one rather than adding
                                    // or subtracting 1, keeping the row in step with likes made
                                    // elsewhere.
                                    int likes = data.getInt("count");
                                    if (finalLike == 1) {
                                        viewHolder.likeImg.setImageResource(R.drawable.zan_yes);
                                        viewHolder.like.setText("" + likes);
                                        bean.setLike("" + likes);
                                        bean.addLike_name(personBean.getNickname());
                                        bean.setMylike(1);
                                    } else {
                                        viewHolder.likeImg.setImageResource(R.drawable.zan_no);
                                        viewHolder.like.setText("" + likes);
                                        bean.setLike("" + likes);
                                        bean.setMylike(0);
                                        bean.removeLike_name(personBean.getNickname());
                                    }
                                } else {
                                    String em = jsonObject.getString("em");
                                    Toast.makeText(context, em, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Toast.makeText(context, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Requests are queued without a custom retry policy, so Volley's default
                    // timeout and retries apply here.
                    queue.add(request);
                }
            }
        });
        //跳转至用户界面和用户详情,跳转之前首先需要请求checkpeople,并返回一个实体类实现页面间的传值
        viewHolder.headerImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLogin) {
                    int mid = personBean.getId();
                    // Ids are compared as strings, so a current-user id of 15 matches only a mid
                    // of exactly "15".
                    if (list.get(position).getMid().equals(String.valueOf(mid))) {
                        Intent intent = new Intent(context, PersonCenterActivity.class);
                        context.startActivity(intent);
                    } else if (list.get(position).getMid().equals(MyApplication.getInstance().getKefuMid())) {
                        Intent intent = new Intent(context, PeopleDetailActivity.class);
                        // The mid string is parsed to an int here, so it must contain only digits.
                        intent.putExtra("mid", Integer.valueOf(list.get(position).getMid()));
                        context.startActivity(intent);
                    } else {
                        //其他用户
                        findByUid(list.get(position).getMid());
                    }
                }
            }
        });

        //分享
        viewHolder.ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bean != null) {
                    //分享
                    String shareUrl = Constant.BASEURL + "/post/details/id/" + bean.getPid();
                    String nullPicUrl = Constant.BASEURL + "/public/site/images/gangmao_logo.jpg";
                    /* Shareing 需要的初始化 */
                    ShareSDK.initSDK(context);
                    OnekeyShare oks = new OnekeyShare();
                    //关闭sso授权
                    oks.disableSSOWhenAuthorize();
                    // The title joins nickname and company with a vertical bar, for example
                    // "Li|Acme".
                    oks.setTitle(bean.getNickname() + "|" + bean.getCompany());
                    oks.setTitleUrl(shareUrl);
                    if (bean.getContent().equals("") || bean.getContent() == null) {
                        oks.setText(bean.getNickname());
                    } else {
                        oks.setText(bean.getContent());
                    }
                    // Authors without an avatar fall back to the site logo path under BASEURL as
                    // the share image.
                    if (TextUtils.isEmpty(bean.getAvatar())) {
                        oks.setImageUrl(nullPicUrl);
                    } else {
                        oks.setImageUrl(bean.getAvatar());
                    }
                    oks.setUrl(shareUrl);
                    oks.show(context);
                } else {
                    Toast.makeText(context, "暂无分享内容", Toast.LENGTH_SHORT).show();
                }


            }
        });
        //评论
        viewHolder.ll_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View popupView = LayoutInflater.from(context).inflate(R.layout.teizi_comment_popupwindow, null);
                final EditText inputComment = (EditText) popupView.findViewById(R.id.comment);
                btn_submit = (Button) popupView.findViewById(R.id.submit_comment);
                btn_submit.setText("评论");
                inputComment.setHint("请输入评论");
                // Full width and content height; the last argument makes the window focusable so
                // its EditText can receive typing.
                popupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setTouchable(true);
                // Returning false lets every touch continue to the popup's normal handling.
                popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return false;
                    }
                });
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                // A background is set before showing because, on older platforms, PopupWindow
                // needs one for outside touches and back presses to dismiss it; it is swapped for
                // a transparent one afterwards.
                popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_edittext_focused));
                popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
                ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
                popupWindow.setBackgroundDrawable(cd);
                popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
                // update applies the background and animation changes to the window that is
                // already showing.
                popupWindow.update();
                // Opens the soft keyboard so the user can type without first tapping the field.
                popupInputMethodWindow();
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });

                btn_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button is disabled first so repeated taps cannot queue several
                        // posts; each path below re-enables it.
                        btn_submit.setClickable(false);
                        String comment = inputComment.getText().toString().trim();
                        // Input is trimmed first, so whitespace-only text counts as empty and no
                        // request is sent.
                        if (comment.length() <= 0) {
                            btn_submit.setClickable(true);
                            Toast.makeText(context, R.string.tiezi_detail_content_no_null, Toast.LENGTH_SHORT).show();
                        } else {
                            String encodedComment = null;
                            try {
                                // UTF-8 is always supported by Java, so the catch does not run in
                                // practice; Volley then form-encodes the getParams values again
                                // when it builds the POST body.
                                encodedComment = URLEncoder.encode(comment, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // The session comes from SPUtils rather than the session field, so
                            // commenting works with the boolean constructor too; c_id=0 marks a
                            // comment on the post itself.
                            String subUrl = Constant.COMMENT + new SPUtils(context).takePlumSession() + "&p_id=" + bean.getPid() + "&c_id=0";
                            final String finalComment = encodedComment;
                            StringRequest request = new StringRequest(Request.Method.POST, subUrl, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    btn_submit.setClickable(true);
                                    try {
                                        JSONObject object = new JSONObject(s);
                                        int ec = object.getInt("ec");
                                        if (ec == 200) {
                                            JSONObject data = object.getJSONObject("data");
                                            String msg = data.getString("msg");
                                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                            // The stored count must be plain digits; "3" becomes
                                            // 4, shown on the row and written back to the bean so
                                            // a rebind keeps 4.
                                            int i = Integer.valueOf(bean.getComment());
                                            i++;
                                            System.out.println("评论数量" + i);
                                            viewHolder.comment.setText("" + i);
                                            Intent intent = new Intent();
                                            intent.setAction("comment");
                                            context.sendBroadcast(intent);
                                            bean.setComment("" + i);
                                        } else {
                                            String em = object.getString("em");
                                            Toast.makeText(context, em, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                    // The popup closes after any reply the server sends, even an
                                    // error code, but stays open on a network error so the text
                                    // can be sent again.
                                    popupWindow.dismiss();
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    btn_submit.setClickable(true);
                                    Toast.makeText(context, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("comment", finalComment);
                                    return map;
                                }
                            };
                            // 10-second timeout, one retry, backoff multiplier 1.0, so a timed-out
                            // POST is sent a second time after another 10 seconds.
                            request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
                            queue.add(request);
                        }


                    }
                });
            }
        });
        return view;
    }
    /**
     * Builds the same bottom comment popup as the row listener but hands the encoded text to
     * submitComment, with pid as the comment target and id as the post id; the type argument is
     * not passed on.
     */
    private void showPopupComment(final int pid, int type, final String id, final TieZiBean tieZiBean, final TextView tv_comment_num) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.teizi_comment_popupwindow, null);
        final EditText inputComment = (EditText) popupView.findViewById(R.id.comment);
        btn_submit = (Button) popupView.findViewById(R.id.submit_comment);
        btn_submit.setText("评论");
        inputComment.setHint("请输入评论");
        popupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_edittext_focused));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.update();
        popupInputMethodWindow();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // Same guard as the row path: the button is disabled, empty trimmed text re-enables it and
        // shows a toast, and anything else is encoded and submitted.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                btn_submit.setClickable(false);
                String comment = inputComment.getText().toString().trim();
                if (comment.length() <= 0) {
                    btn_submit.setClickable(true);
                    Toast.makeText(context, R.string.tiezi_detail_content_no_null, Toast.LENGTH_SHORT).show();
                } else {
                    String encodedComment = null;
                    try {
                        encodedComment = URLEncoder.encode(comment, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Argument order matters: pid becomes c_id and id becomes p_id, so pid 7 and
                    // id "42" produce "&p_id=42&c_id=7".
                    submitComment(encodedComment, pid, id,tieZiBean,tv_comment_num);
                }
            }
        });

    }

    /**
     * Posts a comment with cid as the comment target and id as the post; on success only the given
     * TextView is incremented, while the bean's stored count keeps its old value.
     */
    private void submitComment(final String comment,int cid, String id, final TieZiBean tieBean, final TextView tv_comment) {
        String subUrl = Constant.COMMENT + new SPUtils(context).takePlumSession() + "&p_id=" + id + "&c_id=" + cid;
        StringRequest request = new StringRequest(Request.Method.POST, subUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Re-enabled before parsing, so a malformed reply still leaves the button usable.
                btn_submit.setClickable(true);
                try {
                    JSONObject object = new JSONObject(s);
                    int ec = object.getInt("ec");
                    if (ec == 200) {
                        JSONObject data = object.getJSONObject("data");
                        String msg = data.getString("msg");
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        // As in the row path, the count must be plain digits, for example "9"
                        // shows 10.
                        int i = Integer.valueOf(tieBean.getComment());
                        i++;
                        System.out.println("评论数量" + i);
                        tv_comment.setText(""+i);
                        Intent intent = new Intent();
                        intent.setAction("comment");
                        context.sendBroadcast(intent);
                    } else {
                        String em = object.getString("em");
                        Toast.makeText(context, em, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                }
                popupWindow.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                btn_submit.setClickable(true);
                Toast.makeText(context, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("comment", comment);
                return map;
            }
        };
        // Same timeout and retry settings as the row comment request, so both submit paths behave
        // alike on slow networks.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        queue.add(request);
    }

    /**
     * Holds the row's child views, looked up once per inflated row and kept in the view's tag, so
     * a reused row skips findViewById.
     */
    class ViewHolder {
        CircleImageView headerImg;
        TextView nickname;
        TextView time;
        TextView comment;
        TextView like;
        TextView content;
        CustomGridView gridView;
        ImageView likeImg;
        TextView categoty;
        TextView company;
        TextView area;
        RelativeLayout rlNoReadMsg;
        TextView tvNoReadMsg;
        LinearLayout ll_like;
        LinearLayout ll_close;
        LinearLayout ll_share;
        LinearLayout ll_comment;
        LinearLayout ll_open;
        LinearLayout ll_new_comment;
        TextView content_long;

        /**
         * Every lookup targets tiezi_list_item, the only layout getView inflates for rows.
         */
        ViewHolder(View view) {
            headerImg = (CircleImageView) view.findViewById(R.id.tiezi_list_header);
            nickname = (TextView) view.findViewById(R.id.tiezi_list_name);
            time = (TextView) view.findViewById(R.id.teizi_list_time);
            comment = (TextView) view.findViewById(R.id.iv_more_count);
            like = (TextView) view.findViewById(R.id.teizi_like_count);
            content = (TextView) view.findViewById(R.id.tiezi_list_content);
            gridView = (CustomGridView) view.findViewById(R.id.tiezi_list_grid);
            likeImg = (ImageView) view.findViewById(R.id.tiezi_list_like);
            categoty = (TextView) view.findViewById(R.id.teizi_list_category);
            company = (TextView) view.findViewById(R.id.teizi_list_company);
            area = (TextView) view.findViewById(R.id.teizi_list_area);
            rlNoReadMsg = (RelativeLayout) view.findViewById(R.id.rl_information_nums);
            tvNoReadMsg = (TextView) view.findViewById(R.id.tv_infor_nums);

            ll_like = (LinearLayout) view.findViewById(R.id.ll_like);
            ll_close = (LinearLayout) view.findViewById(R.id.ll_close);
            ll_share = (LinearLayout) view.findViewById(R.id.ll_share);
            ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
            ll_open = (LinearLayout) view.findViewById(R.id.ll_open);
            content_long = (TextView) view.findViewById(R.id.content_long);
        }
    }

    /**
     * Toggles the keyboard, showing it if it is hidden, on a new thread right after the popup is
     * shown; flags 0 and HIDE_NOT_ALWAYS set how it is shown and hidden.
     */
    private void popupInputMethodWindow() {
        new Thread() {
            public void run() {
                super.run();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }.start();
    }

    /**
     * Fetches another user's profile and opens their detail screen with it; ec 408 shows the
     * server message and calls Tools.exitApp, and any other non-200 code shows a load-failure
     * toast.
     */
    private void findByUid(final String id) {
        // flag=1 is sent with every lookup; the session again comes from SPUtils rather than the
        // constructor.
        String url = Constant.CHECKPEOPLE + new SPUtils(context).takePlumSession() + "&mid=" + id + "&flag=1";
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // em is read before ec, so the reply must contain em even on success, or the
                    // JSONException skips navigation.
                    String em = object.getString("em");
                    int ec = object.getInt("ec");
                    if (ec == 200) {
                        JSONArray data = object.getJSONArray("data");
                        int length = data.length();
                        SortModel bean = null;
                        // Each element overwrites the last, so only the final array entry is
                        // passed on; an empty array leaves the bean null, and the screen still
                        // opens with a null extra.
                        for (int i = 0; i < length; i++) {
                            Gson gson = new Gson();
                            bean = gson.fromJson(data.get(i).toString(), SortModel.class);
                        }
                        Intent intent = new Intent(context, PeopleDetailActivity.class);
                        // The id must be digits, since Integer.valueOf throws on anything else and
                        // this listener does not catch that.
                        intent.putExtra("mid", Integer.valueOf(id));
                        intent.putExtra("modelbean", bean);
                        context.startActivity(intent);
                    } else if (ec == 408) {
                        Toast.makeText(context, em, Toast.LENGTH_SHORT).show();
                        Tools.exitApp(context);
                    } else {
                        Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(context, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        });
        // Uses the shared queue with Volley's default retry policy, as the like request does.
        queue.add(request);
    }
}
