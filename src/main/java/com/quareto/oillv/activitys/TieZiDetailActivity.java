/*
 * Shows one circle post in full, taken as a serialized TieZiBean from the launching Intent, and
 * lets a logged-in user like it, comment or reply, report or delete it, share it, and open poster
 * or commenter profiles. onCreate reads the Intent extras first, then initView finds the views and
 * starts the comment request, and setViewMsg fills the header, the liker line and the picture grid
 * from the bean. Every server call goes through the single Volley queue with the session from
 * SPUtils in its URL, and it counts as successful only when the JSON field ec is 200. Shared state
 * such as like, likenames, commentListBean, popupWindow and btn_submit is read and changed by the
 * response listeners, which Volley runs on the main thread.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.quareto.oillv.R;
import com.quareto.oillv.adapter.CustomGridViewAdapter;
import com.quareto.oillv.beans.CommentBean;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.PersonBean;
import com.quareto.oillv.beans.Reply;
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
 * 帖子详情
 */
public class TieZiDetailActivity extends Activity implements View.OnClickListener {
    private ImageView back;

    private ImageView bottom_comment;

    private ImageView bottom_jubao;

    private ImageView bottom_like;

    private ImageView bottom_share;

    /**
     * 底部的举报或删除按钮
     */
    private TextView btnRightBottom;

    // 评论提交按钮
    private Button btn_submit;

    /**
     * Scratch holder reassigned for every parsed item in loadCommentList; each new instance is
     * appended to commentListBean right away, so keeping this field between calls has no effect.
     */
    private CommentBean commentBean;

    // 评论列表
    private List<CommentBean> commentListBean;

    private ProgressBar commentProgressBar;

    // 单条评论布局view
    private View commentView;

    private TextView comment_content;

    private TextView comment_detail_name;

    private TextView comment_time;

    // 评论输入框
    private EditText et_coment;

    private CustomGridView gridView;

    private CustomGridViewAdapter gridViewAdapter;

    // 图片下载加载器
    private ImageLoader imageDownloader;

    /**
     * Poster profile filled by findByUid's response and passed to PeopleDetailActivity as
     * "modelbean". It stays null until that response arrives, or if the request fails or the data
     * array is empty.
     */
    private SortModel intentbean;

    private boolean isOne;


    /**
     * Read from the "item" extra (default 1) in onCreate; nothing else in this class reads it.
     */
    private int item;

    private LinearLayout jubao_layout;

    // 评论列表控件
    private LinearLayout layout_add_comment;

    /**
     * 判断用户是否喜欢
     * <p/>
     * 0为不喜欢，1为喜欢
     */
    private int like;


    /**
     * Parsed from the bean's like count in onCreate; nothing else in this class reads or updates
     * it.
     */
    private int likeNums;

    private LinearLayout ll_comment;

    private LinearLayout ll_delete;

    private LinearLayout ll_like;

    private LinearLayout ll_share;

    private PersonDBManager manager;

    /**
     * Current user from the local database, reloaded in onResume; imgLike adds or removes this
     * user's nickname in likenames.
     */
    private PersonBean personBean;

    /**
     * Only the most recently shown comment or report popup; the submit responses dismiss this
     * instance.
     */
    private PopupWindow popupWindow;

    /**
     * One Volley queue created in onCreate and shared by every request in this activity.
     */
    private RequestQueue queue;

    // 右上角的举报或删除按钮
    private ImageView right;

    private TieZiBean tieZiBean;

    private CircleImageView tieziDetailHeader;

    private TextView tiezi_like_name;

    // 顶部的标题
    private TextView title;

    // 帖子详情信息控件
    private TextView tvArea;

    private TextView tvCategory;

    private TextView tvCompany;

    // 评论后的提交按钮
    private TextView tv_submit;

    // 是举报还是删除
    private int type;

    /**
     * Loading indicator for the comment list; each outcome of loadCommentList (success, ec other
     * than 200, bad JSON, network error) hides it.
     */
    private LinearLayout waitting;
    /**
     * Shows the server-built HTML list of likers; links in it are handled by the inner
     * webViewClient.
     */
    private WebView webView;

    // 帖子图片列表
    private List<String> picList = new ArrayList<>();

    // 喜欢
    private List<String> likenames = new ArrayList<>();
    /**
     * Holds the names text from the branch of addLikeNamesView for three or fewer likers; the
     * branch for more than three uses its own local variable instead.
     */
    private String finalStr = "";

    /**
     * Order matters here: tieZiBean, type, picList and imageDownloader must be set before initView
     * and setViewMsg, because initView loads the bean's like HTML and checks type, and setViewMsg
     * builds the grid from picList and loads the avatar through imageDownloader.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws when the content
        // is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_teizi_detail);
        // Translucent status and navigation bars exist only from KitKat (API 19) on, so the flags
        // are set only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        queue = Volley.newRequestQueue(this);

        // The bean is required: every later step dereferences it, so the caller must put a
        // TieZiBean under the "tizibean" key.
        tieZiBean = (TieZiBean) getIntent().getSerializableExtra("tizibean");
        // type 0 means the post comes from the user's own list (delete button shown); any other
        // value, default 1, hides that button.
        type = getIntent().getExtras().getInt("type", 1);
        item = getIntent().getIntExtra("item", 1);
        picList = tieZiBean.getPimg();
        likeNums = Integer.valueOf(tieZiBean.getLike());
        // like mirrors the server's mylike flag (0 or 1); imgLike flips it and sends the new
        // value.
        like = Integer.valueOf(tieZiBean.getMylike());
        imageDownloader = ImageLoader.getInstance();
        // initView also starts the comment request via initCommentList, so the comment list begins
        // loading before setViewMsg fills the header.
        initView();
        setViewMsg(tieZiBean);
        // Only posts with a positive unread count trigger readMsg, which marks the post as read on
        // the server.
        if (tieZiBean.getNo_read() > 0) {
            readMsg();
        }

        // Prefetches the poster's profile so that a tap on the avatar can pass it on as
        // "modelbean".
        findByUid(tieZiBean.getMid());

    }

    /**
     * 根据用户的mid查看用户的详情
     *
     * @param mid
     */
    private void findByUid(String mid) {
        // flag=0 is sent as a fixed query value along with the mid; the session string is joined
        // on right after the CHECKPEOPLE prefix.
        String url = Constant.CHECKPEOPLE
                + new SPUtils(this).takePlumSession() + "&mid=" + mid
                + "&flag=0";
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(
                com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            org.json.JSONObject object = new org.json.JSONObject(
                                    s);
                            String em = object.getString("em");
                            int ec = object.getInt("ec");
                            // On any ec other than 200 intentbean keeps its previous value, null
                            // at first.
                            if (ec == 200) {
                                JSONArray data = object.getJSONArray("data");
                                int length = data.length();
                                // Each element replaces the previous one, so intentbean ends up as
                                // the last profile in data; with one element that is simply that
                                // profile.
                                for (int i = 0; i < length; i++) {
                                    Gson gson = new Gson();
                                    intentbean = gson.fromJson(data.get(i)
                                            .toString(), SortModel.class);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            // Network errors are ignored here; intentbean then stays null.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        queue.add(request);
    }

    /**
     * 点赞
     */
    private void requestlikes() {
        // Sends the current like value as is, without flipping it, unlike imgLike.
        String likeUrl = Constant.TIEZILIKE
                + new SPUtils(this).takePlumSession() + "&pid="
                + tieZiBean.getPid() + "&like=" + like;
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(
                com.android.volley.Request.Method.GET, likeUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        System.out.print(s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int ec = jsonObject.getInt("ec");
                            JSONObject data = jsonObject
                                    .getJSONObject("data");
                            String likes = data.getString("like_str");
                            System.out
                                    .print("--------------------" + likes);
                            // like_str is read before ec is checked, so a response without
                            // data.like_str lands in the JSONException catch even when ec is 200.
                            if (ec == 200) {
                                // 成功
                                webView.loadData(likes, "text/html; charset=UTF-8",
                                        null);

                            } else {
                                // 失败
                                String em = jsonObject.getString("em");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            System.out.print(e.toString());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        queue.add(request);

    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Finds every view this activity uses; it must run before setViewMsg, which writes into
        // these views.
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        et_coment = (EditText) findViewById(R.id.et_coment);
        tvArea = (TextView) findViewById(R.id.teizi_list_detail_area);
        tvCategory = (TextView) findViewById(R.id.teizi_list_detail_category);
        tvCompany = (TextView) findViewById(R.id.teizi_list_detail_company);
        back = (ImageView) findViewById(R.id.tiezi_detail_back);
        title = (TextView) findViewById(R.id.tiezi_detail_title);
        right = (ImageView) findViewById(R.id.tiezi_detail_right);
        btnRightBottom = (TextView) findViewById(R.id.tv_tiezi_detial_bottom_jubao);
        comment_content = (TextView) findViewById(R.id.tiezi_list_content);
        comment_content.setTextIsSelectable(true);//可复制内容
        comment_detail_name = (TextView) findViewById(R.id.tiezi_list_name);
        comment_time = (TextView) findViewById(R.id.teizi_list_time);
        gridView = (CustomGridView) findViewById(R.id.tiezi_list_grid);
        // 评论控件
        layout_add_comment = (LinearLayout) findViewById(R.id.add_comment_view_layout);

        bottom_comment = (ImageView) findViewById(R.id.tiezi_img_comment);
        bottom_jubao = (ImageView) findViewById(R.id.tiezi_img_jubao);// 删除图标
        // 单条评论列表缓冲动画
        waitting = (LinearLayout) findViewById(R.id.waitting);

        jubao_layout = (LinearLayout) findViewById(R.id.jubao_layout);//删除按钮
        //webview
        webView = (WebView) findViewById(R.id.like_webview);
        // The custom client catches "id:" links in the liker HTML and opens profiles instead of
        // navigating.
        webView.setWebViewClient(new webViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The liker list arrives as ready HTML in the bean's like_str and is loaded as a UTF-8
        // data document; JavaScript is enabled for that content.
        webView.loadData(tieZiBean.getLike_str(), "text/html; charset=UTF-8",
                null);
        System.out.println(tieZiBean.getLike_str() + "------------webView加载地址----------------");
        System.out.println(tieZiBean.toString());
        // Both cases share one bottom button: type 0 relabels it to delete with a delete icon, and
        // any other type hides the whole jubao_layout.
        if (type == 0) {
            // 我的圈子列表
            btnRightBottom.setText("删除");
            bottom_jubao.setImageResource(R.drawable.tab_icon_shanchu2x);
        } else {
            // 全部圈子列表
            jubao_layout.setVisibility(View.GONE);
        }
        // 底部的点赞和分享
        bottom_like = (ImageView) findViewById(R.id.tiezi_img_like);
        bottom_share = (ImageView) findViewById(R.id.tiezi_img_share);

        tiezi_like_name = (TextView) findViewById(R.id.tiezi_detail_content_like_name);
        tieziDetailHeader = (CircleImageView) findViewById(R.id.tiezi_list_header);
        SelectableRoundedImageView sriv = new SelectableRoundedImageView(this);
        sriv.setScaleType(ScaleType.CENTER_CROP);
        sriv.setCornerRadiiDP(5, 5, 5, 5);

        // Creates the empty list and sends the comment request; the rows are added later, in the
        // response, via addView.
        initCommentList();
        ll_like = (LinearLayout) findViewById(R.id.tiezi_ll_like);
        ll_share = (LinearLayout) findViewById(R.id.tiezi_ll_share);
        ll_comment = (LinearLayout) findViewById(R.id.tiezi_ll_comment);
        ll_delete = (LinearLayout) findViewById(R.id.jubao_layout);
        // All of these share this activity's onClick, which checks the login session first and
        // then dispatches on the view id.
        ll_like.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_comment.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tieziDetailHeader.setOnClickListener(this);

        // Back closes the screen with the same slide animation used by onKeyDown and deleteTiezi.
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.in_from_left,
                        R.anim.out_to_right);
            }
        });

        //长按复制TextView的内容
        comment_content.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                System.out.println("--------------long");
                // Copies the trimmed post text; returning false leaves the long press unconsumed,
                // so the TextView's own selection handling still runs.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(comment_content.getText().toString().trim());
                Toast.makeText(TieZiDetailActivity.this, "已复制！", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
    }

    /**
     * The user is reloaded on every resume, so a login made on another screen is seen here before
     * imgLike uses personBean.
     */
    @Override
    protected void onResume() {
        super.onResume();
        manager = new PersonDBManager(this);
        personBean = manager.findPerson();
    }

    /**
     * 设置帖子的信息
     *
     * @param bean 帖子bean
     */
    private void setViewMsg(TieZiBean bean) {
        title.setText(bean.getNickname());
        comment_time.setText(bean.getTime());
        comment_content.setText(bean.getContent());
        // A non-empty nickname_note is shown in place of the nickname in the name line; the title
        // always shows the plain nickname.
        if (bean.getNickname_note() != null && !bean.getNickname_note().equals("")) {
            comment_detail_name.setText(bean.getNickname_note());
        } else {
            comment_detail_name.setText(bean.getNickname());
        }
        tvArea.setText(bean.getAddress());
        tvCompany.setText(bean.getCompany());
        tvCategory.setText(bean.getCategory());
        // 赞
        if (bean.getMylike() == 1) {
            bottom_like.setImageResource(R.drawable.zan_yes);
        }
        // likenames now refers to the bean's own list, so imgLike's later add and remove also
        // change the bean's list.
        likenames = bean.getLike_name();
        addLikeNamesView(likenames);

        // 加载头像
        imageDownloader.displayImage(bean.getAvatar(), tieziDetailHeader);
        // The adapter is built on picList, taken from the bean's pimg in onCreate; the third
        // argument 2 is passed through as is.
        gridViewAdapter = new CustomGridViewAdapter(this, picList, 2);
        gridView.setAdapter(gridViewAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // Opens the large picture viewer with the whole list and the tapped index, e.g.
                // tapping the third image sends position 2.
                Intent intent = new Intent(TieZiDetailActivity.this,
                        TieZiBigPicActivity.class);
                Bundle bundle = new Bundle();
                // The cast needs picList to actually be an ArrayList, since a Bundle stores only
                // ArrayList<String>.
                bundle.putStringArrayList("piclist", (ArrayList<String>) picList);
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * 添加喜欢的名字
     *
     * @param likes
     */
    private void addLikeNamesView(List<String> likes) {
        // The names are HTML-escaped before going into the Html.fromHtml markup, so markup
        // characters in a nickname show as text.
        int count = likes.size();
        // More than three likers: only the first three names are shown, then the total. With five
        // likers A to E the blue part is "A、B、C", followed by "等5" and the feel_like string.
        if (count > 3) {
            StringBuffer nameText = new StringBuffer("");
            for (int i = 0; i < 3; i++) {
                nameText.append(TextUtils.htmlEncode(likes.get(i)));
                nameText.append("、");
            }
            // Every name is followed by "、", so dropping the last character removes only the
            // trailing separator: "A、B、C、" becomes "A、B、C".
            String finalStr = nameText.substring(0, nameText.length() - 1);
            tiezi_like_name.setText(Html.fromHtml("<font color='#01aef2'>"
                    + finalStr + "</font>" + "等" + count
                    + getString(R.string.feel_like)));
        } else {
            StringBuffer nameText = new StringBuffer("");
            for (int i = 0; i < count; i++) {
                nameText.append(TextUtils.htmlEncode(likes.get(i)));
                nameText.append("、");
            }
            // With zero likers there is no trailing separator to cut, and substring on an empty
            // buffer would throw, so the text is set to empty and the line reads as just "0" plus
            // the feel_like string.
            if (count > 0) {
                finalStr = nameText.substring(0, nameText.length() - 1);
            } else {
                finalStr = "";
            }
            // For one to three likers every name is shown, followed directly by the count, e.g.
            // "A、B" then "2".
            tiezi_like_name.setText(Html.fromHtml("<font color='#01aef2'>"
                    + finalStr + "</font>" + count
                    + getString(R.string.feel_like)));
        }
    }

    /**
     * 初始化评论列表信息
     */
    private void initCommentList() {
        // A fresh list is created here once; later reloads (after a comment) clear it instead,
        // because loadCommentList only appends.
        commentListBean = new ArrayList<>();
        loadCommentList();
    }

    /**
     * 加载评论列表
     */
    private void loadCommentList() {
        // The comment list is fetched for this post's pid; the response parses each comment by
        // hand and its replies with Gson.
        String getCommentListUrl = Constant.GETCOMMENTLIST
                + new SPUtils(this).takePlumSession() + "&pid="
                + tieZiBean.getPid();
        System.out.println("评论列表 pid=" + tieZiBean.getPid());
        com.android.volley.toolbox.StringRequest commentRequest = new com.android.volley.toolbox.StringRequest(
                com.android.volley.Request.Method.GET, getCommentListUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            org.json.JSONObject object = new org.json.JSONObject(
                                    s);
                            int ec = object.getInt("ec");
                            // Any missing key in a comment (id, nikename, c_id, content,
                            // createtime, mid, head, replyName, reply) throws JSONException and
                            // drops the whole batch, since the catch sits outside the loop.
                            if (ec == 200) {
                                // 加载数据成功
                                JSONArray arrays = object.getJSONArray("data");
                                int length = arrays.length();
                                for (int i = 0; i < length; i++) {
                                    // The server key for the nickname is spelled "nikename", and
                                    // that spelling is what is read.
                                    commentBean = new CommentBean();
                                    JSONObject arrayObject = arrays
                                            .getJSONObject(i);
                                    commentBean.setId(arrayObject.getInt("id"));
                                    commentBean.setNickname(arrayObject
                                            .getString("nikename"));
                                    commentBean.setC_id(arrayObject.getInt("c_id"));
                                    commentBean.setContent(arrayObject
                                            .getString("content"));
                                    commentBean.setCreatetime(arrayObject
                                            .getString("createtime"));
                                    commentBean.setMid(arrayObject
                                            .getInt("mid"));
                                    commentBean.setHead(arrayObject
                                            .getString("head"));
                                    commentBean.setReplyName(arrayObject
                                            .getString("replyName"));
                                    // 回复列表
                                    JSONArray replyArray = arrayObject.getJSONArray("reply");
                                    // Each reply object is mapped straight onto Reply by Gson, so
                                    // its field names must match the JSON keys.
                                    int replyLength = replyArray.length();
                                    List<Reply> listReply = new ArrayList<Reply>();
                                    for (int j = 0; j < replyLength; j++) {
                                        Gson gson = new Gson();
                                        Reply reply = gson.fromJson(replyArray
                                                .getJSONObject(j).toString(),
                                                Reply.class);
                                        listReply.add(reply);
                                    }
                                    commentBean.setReply(listReply);
                                    // Appends to the shared list, which is why submitComment
                                    // clears it before reloading; otherwise every comment would
                                    // appear twice.
                                    commentListBean.add(commentBean);
                                }
                                // addView runs only after the whole array has parsed, so rows
                                // appear all at once.
                                int commentListLength = commentListBean.size();
                                addView(commentListLength);
                                waitting.setVisibility(View.GONE);

                            } else {
                                // 加载数据失败
                                waitting.setVisibility(View.GONE);
                                String em = object.getString("em");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            waitting.setVisibility(View.GONE);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failure only hides the spinner; the list stays empty and no message is
                // shown.
                waitting.setVisibility(View.GONE);
            }
        });
        queue.add(commentRequest);

    }

    /**
     * 加载评论列表
     *
     * @param commentListLength 评论列表数量
     */
    private void addView(final int commentListLength) {
        // Inflates one row per comment in list order and appends it to layout_add_comment; it
        // never removes rows, so callers must clear the layout before reloading.
        for (int i = 0; i < commentListLength; i++) {
            commentView = LayoutInflater.from(TieZiDetailActivity.this)
                    .inflate(R.layout.tiezi_comment_list_item, null);
            // final copy so the click listeners below keep the comment of their own row, not the
            // last one in the loop.
            final CommentBean bean = commentListBean.get(i);
            CircleImageView headerImg = (CircleImageView) commentView
                    .findViewById(R.id.tiezi_comment_first_header);
            TextView commentName = (TextView) commentView
                    .findViewById(R.id.tiezi_comment_name);
            TextView commentTime = (TextView) commentView
                    .findViewById(R.id.tiezi_comment_time);
            TextView commentHuifu = (TextView) commentView
                    .findViewById(R.id.teizi_comment_tv_huifu);
            TextView commentContent = (TextView) commentView
                    .findViewById(R.id.tiezi_first_comment_content);
            imageDownloader.displayImage(bean.getHead(), headerImg);
            // A comment with a replyName is shown as "name 回复: replyName" in blue, both names
            // escaped for the HTML; without one, only the plain nickname is shown.
            if (bean.getReplyName() == null || bean.getReplyName().equals("")) {
                commentName.setText(bean.getNickname());
            } else {
                String ht = "<font color='#01aef2' size='3'>"
                        + TextUtils.htmlEncode(bean.getNickname()) + "</font> " + "回复:" + "<font color='#01aef2'>"
                        + TextUtils.htmlEncode(bean.getReplyName()) + "</font>";
                commentName.setText(Html.fromHtml(ht));
            }
            commentTime.setText(bean.getCreatetime());
            commentContent.setText(bean.getContent());
            commentHuifu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Replying needs a session; a null session shows a login hint instead of the
                    // popup.
                    if (new SPUtils(TieZiDetailActivity.this)
                            .takePlumSession() == null) {
                        Toast.makeText(TieZiDetailActivity.this,
                                "登陆后才能评论哦！", Toast.LENGTH_SHORT).show();
                    } else {
                        // Opens the comment popup with this comment's id as the parent c_id (type
                        // 1 means comment), so the reply attaches under this comment.
                        showPopupComment(bean.getId(), 1);
                    }
                }
            });

            // Opens the commenter's profile by mid alone; no prefetched profile is passed, unlike
            // the post header.
            headerImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 进入个人详情
                    Intent intent = new Intent(TieZiDetailActivity.this,
                            PeopleDetailActivity.class);
                    intent.putExtra("mid", bean.getMid());
                    startActivity(intent);
                }
            });

            // Views inflated with a null parent get default layout params when added to the
            // LinearLayout.
            layout_add_comment.addView(commentView);
        }
    }

    /**
     * All clicks require a session: with none, a login hint is shown and the click is otherwise
     * ignored.
     */
    @Override
    public void onClick(final View view) {
        // 判断是否登陆
        if (new SPUtils(this).takePlumSession() == null) {
            Toast.makeText(this, R.string.please_login, Toast.LENGTH_SHORT)
                    .show();
        } else {
            switch (view.getId()) {
                // Both branches open the poster's profile with mid converted to an int; only a
                // poster who is not the support account also gets intentbean passed as
                // "modelbean".
                case R.id.tiezi_list_header:
                    // 判断是否是客服的信息
                    if (tieZiBean.getMid().equals(
                            MyApplication.getInstance().getKefuMid())) {
                        Intent intent = new Intent(this,
                                PeopleDetailActivity.class);
                        intent.putExtra("mid",
                                Integer.valueOf(tieZiBean.getMid()));
                        startActivity(intent);
                    } else {
                        // 点击头像看个人详情
                        Intent intent = new Intent(this,
                                PeopleDetailActivity.class);
                        intent.putExtra("mid",
                                Integer.valueOf(tieZiBean.getMid()));
                        intent.putExtra("modelbean", intentbean);
                        startActivity(intent);
                    }
                    break;
                // imgLike flips the like state and sends it.
                case R.id.tiezi_ll_like:
                    imgLike();
                    break;
                case R.id.tiezi_ll_comment:
                    // 0 as the parent id means a top-level comment on the post, and 1 selects
                    // comment mode in the popup.
                    showPopupComment(0, 1);
                    break;
                case R.id.tiezi_ll_share:
                    showShare();
                    break;
                // The same button either reports or deletes, depending on the type read from the
                // Intent: 1 reports, any other value asks to delete.
                case R.id.jubao_layout:
                    if (type == 1) {
                        // 不是我的帖子 就是举报
                        showPopupComment(0, 2);
                    } else {
                        // 是我的帖子 就是删除
                        showDeleteDialog();
                    }
                    break;
            }
        }
    }

    /**
     * 分享到第三方平台
     */
    private void showShare() {
        // The shared link points at the post's web page built from BASEURL and pid; the fallback
        // image is the site logo.
        String shareUrl = Constant.BASEURL + "/post/details/id/"
                + tieZiBean.getPid();
        // Used as the share image only when the poster has no avatar.
        String nullPicUrl = Constant.BASEURL
                + "/public/site/images/gangmao_logo.jpg";
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(tieZiBean.getNickname() + "|" + tieZiBean.getCompany());
        oks.setTitleUrl(shareUrl);// 分享打开的URL
        // An empty or null post text falls back to the nickname, so the share body is never left
        // empty by this check.
        if (tieZiBean.getContent() == null || tieZiBean.getContent().equals("")) {
            oks.setText(tieZiBean.getNickname());
        } else {
            oks.setText(tieZiBean.getContent());
        }
        // TextUtils.isEmpty treats null and "" alike, so either gives the logo image.
        if (TextUtils.isEmpty(tieZiBean.getAvatar())) {
            oks.setImageUrl(nullPicUrl);
        } else {
            oks.setImageUrl(tieZiBean.getAvatar());
        }
        // Both the title link and the main URL point to the same post page.
        oks.setUrl(shareUrl);
        oks.show(TieZiDetailActivity.this);
    }

    /**
     * 删除帖子网络请求
     */
    private void deleteTiezi() {
        // Deletes this post by pid; only ec 200 closes the screen.
        String deleteUrl = Constant.DELETETIEZI
                + new SPUtils(this).takePlumSession() + "&pid="
                + tieZiBean.getPid();
        com.android.volley.toolbox.StringRequest deleteRequest = new com.android.volley.toolbox.StringRequest(
                com.android.volley.Request.Method.GET, deleteUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            org.json.JSONObject object = new org.json.JSONObject(
                                    s);
                            int ec = object.getInt("ec");
                            // On success the "deletetiezi" broadcast is sent before finishing, so
                            // receivers can remove the post from their lists.
                            if (ec == 200) {
                                Intent intent = new Intent();
                                intent.setAction("deletetiezi");
                                sendBroadcast(intent);
                                JSONObject jsonObject = object
                                        .getJSONObject("data");
                                String msg = jsonObject.getString("msg");
                                // finish runs only after data.msg has been read; a response
                                // without it throws first and leaves the screen open.
                                finish();
                                overridePendingTransition(
                                        R.anim.in_from_left,
                                        R.anim.out_to_right);
                            } else {
                                String em = object.getString("em");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        queue.add(deleteRequest);
    }

    /**
     * 显示一个alertDialog删除帖子
     */
    public void showDeleteDialog() {
        // The delete request goes out only when the positive button is tapped; cancel just
        // dismisses the dialog.
        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("确定要删除该帖子吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // 删除帖子
                        deleteTiezi();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    // 喜欢
    private void imgLike() {
        // The state is flipped before the request so that the URL carries the new value, e.g. like
        // 0 becomes 1 and "&like=1" is sent.
        if (like == 1) {
            like = 0;// 取消点赞
        } else {
            like = 1;// 点赞
        }
        String likeUrl = Constant.TIEZILIKE
                + new SPUtils(this).takePlumSession() + "&pid="
                + tieZiBean.getPid() + "&like=" + like;
        // Captured for the listener so the response branch follows the value that was sent, even
        // if like changes again before it returns.
        final int finalLike = like;
        System.out.println("******************like***pid=" + tieZiBean.getPid() + "&like=" + like);
        // 点赞时 加个dialog
        Tools.ShowProgressDialog(getString(R.string.submintting), this);
        // A progress dialog is shown before sending and dismissed after either the response or the
        // error.
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(
                com.android.volley.Request.Method.GET, likeUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        System.out.print(s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int ec = jsonObject.getInt("ec");
                            JSONObject data = jsonObject
                                    .getJSONObject("data");
                            String lk = data.getString("like_str");
                            System.out
                                    .print("--------------------" + lk);
                            if (ec == 200) {
                                // 成功
                                if (finalLike == 1) {
                                    Intent intent = new Intent();
                                    intent.setAction("like");
                                    intent.putExtra("id",tieZiBean.getMid());
                                    sendBroadcast(intent);
                                    // 喜欢
                                    likenames.add(personBean.getNickname());
                                    addLikeNamesView(likenames);
                                    tieZiBean.setMylike(1);
                                    Toast.makeText(TieZiDetailActivity.this,
                                            R.string.tiezi_detail_like,
                                            Toast.LENGTH_SHORT).show();
                                    webView.loadData(lk, "text/html; charset=UTF-8",
                                            null);
                                    bottom_like.setImageResource(R.drawable.zan_yes);

                                } else {
                                    // 取消喜欢
                                    Intent intent = new Intent();
                                    intent.setAction("dontlike");
                                    sendBroadcast(intent);
                                    // List.remove(Object) drops only the first matching nickname,
                                    // so a duplicate name elsewhere in the list stays.
                                    likenames.remove(personBean.getNickname());
                                    addLikeNamesView(likenames);
                                    tieZiBean.setMylike(0);
                                    bottom_like.setImageResource(R.drawable.zan_no);
                                    webView.loadData(lk, "text/html; charset=UTF-8",
                                            null);
                                }
                            } else {
                                // 失败
                                String em = jsonObject.getString("em");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // 请求结束后取消对话框
                        Tools.DissmisProgressDialog();
                    }
                }, new Response.ErrorListener() {
            // On a network error only the dialog is closed; the icon and names keep their old
            // display.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // 请求失败后取消对话框
                Tools.DissmisProgressDialog();
            }
        });
        queue.add(request);

    }

    // 现实一个popupwindow
    private void showPopupComment(final int pid, final int type) {

        // 现实登陆后的popupwindow
        View view = LayoutInflater.from(this).inflate(
                R.layout.teizi_comment_popupwindow, null);
        // Shows the input popup for a comment (type 1, with pid as the parent comment id, 0 for
        // top level) or a report (type 2). The type parameter shadows the field of the same name,
        // so inside this method it means popup mode, not list kind.
        final EditText inputComment = (EditText) view.findViewById(R.id.comment);
        btn_submit = (Button) view.findViewById(R.id.submit_comment);
        // Comment mode relabels the button and hint; report mode keeps the layout's own texts.
        if (type == 1) {
            btn_submit.setText("评论");
            inputComment.setHint("请输入评论");
        }

        // The popup spans the full width, wraps its height, and is focusable so the EditText can
        // take keyboard input.
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // Returning false lets every touch reach the popup's own handling, including outside-touch
        // dismissal.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 需要设置一下此参数，点击外边可消失
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.bg_edittext_focused));
        // 软键盘弹出时调整大小
        popupWindow
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The popup is anchored at the bottom of the window.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // Once shown, the background is swapped for a transparent drawable, so only the popup
        // layout itself is visible.
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(cd);// 透明背景
        // 背景变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window to 40% while the popup is open; the dismiss listener restores
        // it to 1.0.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // 刷新状态
        popupWindow.update();
        // 软件盘自动弹出
        popupInputMethodWindow();

        // Runs on any dismissal, whether by outside touch or after a submit, so the window never
        // stays dimmed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

        btn_submit.setOnClickListener(new OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View view) {
                // The button is disabled until a result arrives: empty input re-enables it at
                // once, and both submit requests re-enable it in their response and error
                // handlers.
                btn_submit.setClickable(false);// 防止连续点击
                String comment = inputComment.getText().toString().trim();
                // The input is trimmed first, so whitespace only counts as empty and shows the
                // matching empty-input message.
                if (comment.length() <= 0) {
                    btn_submit.setClickable(true);
                    // 评论或者举报输入框为空
                    if (type == 1) {
                        Toast.makeText(TieZiDetailActivity.this,
                                R.string.tiezi_detail_content_no_null,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(TieZiDetailActivity.this,
                                R.string.teizi_detail_jubao_not_null,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Only the comment path uses this URL-encoded text; a report sends the trimmed
                    // text as typed.
                    String encodedComment = null;
                    try {
                        encodedComment = URLEncoder.encode(comment, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // type 2 means report; any other value submits a comment under the given
                    // parent id.
                    if (type == 2) {
                        // 提交举报
                        submitReport(comment);
                    } else {
                        // 提交评论
                        submitComment(encodedComment, pid);
                    }
                }
            }
        });
    }

    /**
     * 提交评论—登陆后提交评论
     */
    private void submitComment(final String comment, int cid) {
        // pid goes in as p_id and the parent comment id as c_id (0 for a top-level comment); the
        // text travels as the POST form field "comment".
        String subUrl = Constant.COMMENT
                + new SPUtils(this).takePlumSession() + "&p_id="
                + tieZiBean.getPid() + "&c_id=" + cid;
        // The dialog is closed in both the response and the error handler.
        Tools.ShowProgressDialog("处理中...", this);
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(
                com.android.volley.Request.Method.POST, subUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Runs for every response, so the submit button becomes usable again
                        // before parsing.
                        btn_submit.setClickable(true);
                        try {
                            JSONObject object = new JSONObject(s);
                            int ec = object.getInt("ec");
                            System.out.println("-------------------object:"
                                    + object.toString());
                            // On success the list is rebuilt from the server and a "comment"
                            // broadcast tells other screens that a comment was added.
                            if (ec == 200) {
                                JSONObject data = object.getJSONObject("data");
                                String msg = data.getString("msg");
                                Toast.makeText(TieZiDetailActivity.this, msg,
                                        Toast.LENGTH_SHORT).show();
                                // 清除现有的评论列表
                                layout_add_comment.removeAllViews();
                                // Views and data are both cleared because loadCommentList appends
                                // to the list and addView appends rows.
                                commentListBean.clear();
                                loadCommentList();
                                Intent intent = new Intent();
                                intent.setAction("comment");
                                sendBroadcast(intent);
                            } else {
                                String em = object.getString("em");
                                Toast.makeText(TieZiDetailActivity.this, em,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(TieZiDetailActivity.this,
                                    e.toString(), Toast.LENGTH_SHORT).show();
                        }
                        // 请求结束后注销dialog
                        Tools.DissmisProgressDialog();
                        // The popup is closed after any parsed or failed response, but not after a
                        // network error, so the user can retry.
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                btn_submit.setClickable(true);// 防止连续点击
                Tools.DissmisProgressDialog();
                Toast.makeText(TieZiDetailActivity.this,
                        R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley form-encodes these params for the POST body.
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("comment", comment);
                return map;
            }
        };
        // 10 second timeout with one retry and backoff multiplier 1.0, so the second try also
        // waits 10 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        queue.add(request);
    }

    /**
     * 提交举报
     */
    private void submitReport(final String content) {
        // The report is tied to this post's pid; its text goes in the POST field "content".
        String reportUrl = Constant.JUBAO
                + new SPUtils(this).takePlumSession() + "&pid="
                + tieZiBean.getPid();
        Tools.ShowProgressDialog("处理中...", this);
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(
                com.android.volley.Request.Method.POST, reportUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Re-enables the submit button for every response.
                        btn_submit.setClickable(true);
                        try {
                            JSONObject object = new JSONObject(s);
                            if (object.getInt("ec") == 200) {
                                String msg = object.getJSONObject("data").getString("msg");
                                Toast.makeText(TieZiDetailActivity.this, msg,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                String em = object.getString("em");
                                Toast.makeText(TieZiDetailActivity.this, em,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(TieZiDetailActivity.this,
                                    e.toString(), Toast.LENGTH_SHORT).show();
                        }
                        // Closing the dialog and popup follows both the success and the failure
                        // messages; a network error keeps the popup open.
                        Tools.DissmisProgressDialog();
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                btn_submit.setClickable(true);
                Tools.DissmisProgressDialog();
                Toast.makeText(TieZiDetailActivity.this,
                        R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        }) {
            // Without a custom retry policy this request uses Volley's default one.
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("content", content);
                return map;
            }
        };
        queue.add(request);
    }

    /**
     * 阅读消息
     */
    private void readMsg() {
        // Tells the server this post was read; called from onCreate only when the post has unread
        // items.
        String url = Constant.READMSG
                + new SPUtils(this).takePlumSession() + "&pid="
                + tieZiBean.getPid();
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(
                com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Any response, even one with a failure code, clears the local unread
                        // count; network errors leave it unchanged.
                        tieZiBean.setNo_read(0);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        queue.add(request);

    }

    /**
     * 弹出软键盘
     */
    private void popupInputMethodWindow() {
        // Toggles the soft keyboard from a background thread so it opens along with the popup's
        // input field.
        new Thread() {
            @Override
            public void run() {
                super.run();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }.start();
    }

    /**
     * Back closes the screen with the slide-out animation, then the key is still passed on to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.in_from_left,
                        R.anim.out_to_right);
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Intercepts every link the liker HTML tries to open.
     */
    class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links of the form "id:<mid>" open that user's profile; other links do nothing.
            if (url.startsWith("id:")) {
                Intent intent = new Intent(TieZiDetailActivity.this, PeopleDetailActivity.class);
                // Everything after the three-character "id:" prefix is parsed as the mid, e.g.
                // "id:42" opens profile 42.
                intent.putExtra("mid", Integer.valueOf(url.substring(3, url.length())));
                startActivity(intent);
            }
            // Returning true stops the WebView from loading any URL itself, so the liker HTML
            // always stays on screen.
            return true;
        }

        @Override
        public void onPageFinished(android.webkit.WebView webView, java.lang.String s) {
            super.onPageFinished(webView, s);
        }
    }
}
