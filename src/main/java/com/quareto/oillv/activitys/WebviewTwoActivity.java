/*
 * Shows the detail page of a news item (type 1) or a flash item (type 2) in a WebView, with a
 * comment count, a comment popup and a share sheet. onCreate reads the id, the type and the
 * matching bean from the launching intent, and takes the starting count from that bean. initViews
 * then picks the URL and title by type and wires up the buttons. Posting a comment runs from
 * showPopupComment to submitComment through a Volley queue. On success, the shared count num is
 * raised, shown and broadcast under an action chosen by type, while a spinning RotateAnimation on
 * iv_progress marks page loading.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quareto.oillv.R;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.InforBean;
import com.quareto.oillv.beans.NewsBean;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.Tools;
import com.tencent.android.tpush.XGPushManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻和快讯详情界面
 */
public class WebviewTwoActivity extends Activity
{

	private WebView webView;
	private WebSettings webSettings;

	private NewsBean newsBean;//新闻bean
	private InforBean inforBean;//快讯bean
	private int type;//区分新闻还是快讯 1新闻 2快讯 默认类型是1

	private RotateAnimation animation;
	private PopupWindow popupWindow;
	private Button btn_submit;

	/**
	 * Starts as the intent extra (default 1), then initViews replaces it with the bean's id for
	 * types 1 and 2; the page URL, the share URL and the comment popup all use this value.
	 */
	private int id;

	/**
	 * Running comment count, seeded from the bean and raised by one after each accepted comment;
	 * it is also the value sent in the broadcast.
	 */
	private int num;

	private LinearLayout ll_back;
	private TextView tv_title,tv_nums;
	private ImageView iv_share,iv_comment;
	private ImageView iv_progress;
	private RequestQueue queue;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		if (Build.VERSION.SDK_INT >= 19) {
			Window window=this.getWindow();
			window. addFlags( WindowManager.LayoutParams. FLAG_TRANSLUCENT_STATUS);
			window. addFlags( WindowManager.LayoutParams. FLAG_TRANSLUCENT_NAVIGATION);
		}

		queue=Volley.newRequestQueue(this);

		// type defaults to 1 when the extra is missing, and the bean for the chosen type must be
		// in the intent because its getComment is read right away.
		id=getIntent().getIntExtra("id",1);
		newsBean=(NewsBean)getIntent().getSerializableExtra("newBean");
		inforBean=(InforBean)getIntent().getSerializableExtra("inforbean");
		type=getIntent().getIntExtra("type",1);
		if(type==1){
			num=newsBean.getComment();
		}else if(type==2){
			num=inforBean.getComment();
		}

		// Spins 0 to 360 degrees about the view's own centre (pivot 0.5, 0.5) once per 1000 ms; a
		// repeat count of 200 means 201 turns, about 201 s, unless onPageFinished clears it first.
		animation=new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);// 设置动画持续时间
		animation.setRepeatCount(200);
		animation.setFillAfter(false);

		initViews();
	}

	private void initViews(){
		ll_back=(LinearLayout)findViewById(R.id.ll_back);
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_nums=(TextView)findViewById(R.id.tv_nums);
		iv_comment=(ImageView)findViewById(R.id.iv_comment);
		iv_share=(ImageView)findViewById(R.id.iv_share);
		webView = (WebView) findViewById(R.id.wv);
		iv_progress=(ImageView)findViewById(R.id.iv_progress);

		webSettings = webView.getSettings();
		// 大视图模式
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 便于与 LocalStorage 交互
		webSettings.setDomStorageEnabled(true);
		// 支持文件读取
		webSettings.setAllowFileAccess(true);
		// 使支持javascript 默认false
		webSettings.setJavaScriptEnabled(true);
		// 支持自动加载图片
		webSettings.setLoadsImagesAutomatically(true);
		// 设置此属性,将页面扩展到能在Webview 使用的范围,必须支持html,标签有viewport 一起用时才有效
		webSettings.setUseWideViewPort(true);
		// 支持手动缩放
		webSettings.setSupportZoom(true);
		// 不显示内置缩放控件
		webSettings.setBuiltInZoomControls(false);
		//允许JS自动打开窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// Only types 1 and 2 set a client and load a page; any other type leaves the title unset
		// and the WebView empty.
		if(type==1){
			id=newsBean.getId();
			tv_title.setText("新闻详情");
			tv_nums.setText(newsBean.getComment()+"");
			webView.setWebViewClient(new webViewClient());
			// The detail URL is the constant with "&id=" appended, e.g. id 42 gives NEWSDETAIL +
			// "&id=42"; showNewsShare builds the same string.
			webView.loadUrl(Constant.NEWSDETAIL+"&id="+id);
			System.out.println("新闻详情"+Constant.NEWSDETAIL+"&id="+id);
		}else if(type==2){
			id=inforBean.getId();
			tv_title.setText("快讯详情");
			tv_nums.setText(inforBean.getComment()+"");
			webView.setWebViewClient(new webViewClient());
			webView.loadUrl(Constant.INFORDETAIL+"&id="+id);
			System.out.println("快讯详情"+Constant.INFORDETAIL+"&id="+id);
		}

		//点击回退按钮
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			}
		});
		//查看评论
		tv_nums.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any type other than 1 takes the inforBean id here, and the list screen also gets
				// the type so it knows which kind of item it is.
				Intent intent=new Intent(WebviewTwoActivity.this,NewsComentListActivity.class);
				if(type==1) {
					intent.putExtra("id",newsBean.getId());
				}else{
					intent.putExtra("id",inforBean.getId());
				}
				intent.putExtra("type",type);
				startActivity(intent);
			}
		});
		//点击评论图标
		iv_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the id field, which by now holds the bean's id for types 1 and 2.
				showPopupComment(id);
			}
		});
		//点击分享
		iv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type==1) {
					showNewsShare();
				}else if(type==2){
					showInforShare();
				}
			}
		});

	}


	//新闻分享
	private void showNewsShare() {
		// Share link matches the page loaded in initViews; the logo under BASEURL serves as image
		// only when desc is empty, otherwise desc is sent as the image URL.
		String shareUrl= Constant.NEWSDETAIL+"&id="+id;
		String nullPicUrl= Constant.BASEURL +"/public/site/images/gangmao_logo.jpg";
		// ShareSDK is initialised before each OnekeyShare is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		System.out.println("news"+newsBean.toString());
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(newsBean.getTitle());
		// titleUrl是标题的网络链接
		oks.setTitleUrl(shareUrl);
		// text是分享文本
		oks.setText(newsBean.getTitle());
		// 没有图片时使用默认图片
		if(TextUtils.isEmpty(newsBean.getDesc())) {
			oks.setImageUrl(nullPicUrl);
		}else{
			oks.setImageUrl(newsBean.getDesc());
		}
		oks.setUrl(shareUrl);
		// 启动分享GUI
		oks.show(this);
	}


	//快讯分享
	private void showInforShare() {
		// Same steps as showNewsShare, except the image is always the default logo.
		String shareUrl= Constant.INFORDETAIL+"&id="+id;
		String nullPicUrl=Constant.BASEURL +"/public/site/images/gangmao_logo.jpg";
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(inforBean.getTitle());
		// titleUrl是标题的网络链接
		oks.setTitleUrl(shareUrl);
		// text是分享文本
		oks.setText(inforBean.getTitle());
		oks.setImageUrl(nullPicUrl);
		oks.setUrl(shareUrl);
		// 启动分享GUI
		oks.show(this);
	}


	/**
	 * 弹出评论框
	 */
	private void showPopupComment(final int id){
		/*获取评论弹窗布局的视图*/
		View customView=LayoutInflater.from(this).inflate(R.layout.teizi_comment_popupwindow, null);
		// btn_submit and popupWindow are fields, so each call replaces them and submitComment's
		// callbacks act on the popup shown last.
		final EditText inputComment=(EditText)customView.findViewById(R.id.comment);
		btn_submit=(Button)customView.findViewById(R.id.submit_comment);
		btn_submit.setText("评论");
		inputComment.setHint("请输入评论");

		// The final true makes the popup focusable so the EditText inside can take keyboard input.
		popupWindow=new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets every touch go on to the popup's normal handling.
				return false;
			}
		});
		popupWindow.setFocusable(true);
		// 设置PopupWindow外部区域是否可触摸
		popupWindow.setOutsideTouchable(true); //设置非PopupWindow区域可触摸
		// A background is set before showing so outside touches can dismiss the popup; it is
		// swapped for a transparent one below, and update() applies that to the popup already on
		// screen.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edittext_focused));

		// ADJUST_RESIZE lets the popup move up above the soft keyboard.
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAtLocation(customView, Gravity.BOTTOM, 0, 0);
		/*
		 * 将背景设为透明
		 */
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

		//点击评论按钮
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once so repeat taps cannot post twice; it is enabled again on empty
				// input here and in both Volley callbacks.
				btn_submit.setClickable(false);
				String comment=inputComment.getText().toString().trim();
				//判断评论内容是否为空
				if(comment.length()<=0){
					Toast.makeText(WebviewTwoActivity.this,R.string.tiezi_detail_content_no_null,Toast.LENGTH_SHORT).show();
					btn_submit.setClickable(true);
				}else{
					//评论内容不为空,编码后提交
					String encodedComment=null;
					try {
						// The comment is percent-encoded as UTF-8 before going into the POST form,
						// e.g. a space becomes "+".
						encodedComment = URLEncoder.encode(comment,"utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					submitComment(encodedComment,id);
				}
			}
		});
	}

	/**
	 * 提交评论到服务器
	 */
	private void submitComment(final String comment,int id){
		String subUrl=null;
		if(type==1){
			// The URL is the type's comment constant followed directly by the stored session, then
			// the item id and an empty nc_id, e.g. id 7 ends in "&ne_id=7&nc_id=".
			subUrl= Constant.COMMENTNEWS+new SPUtils(this).takePlumSession()+"&ne_id="+id+"&nc_id=";
		}else if(type==2){
			subUrl= Constant.COMMENTINFO+new SPUtils(this).takePlumSession()+"&ne_id="+id+"&nc_id=";
		}
		StringRequest stringRequest=new StringRequest(Request.Method.POST, subUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				btn_submit.setClickable(true);
				try {
					JSONObject jsonObject=new JSONObject(s);
					// The reply is JSON: ec 200 means accepted with the message at data.msg, and
					// any other ec shows the em field.
					if(jsonObject.getInt("ec")==200){
						String msg=jsonObject.getJSONObject("data").getString("msg");
						Toast.makeText(WebviewTwoActivity.this,msg,Toast.LENGTH_SHORT).show();
						// The count is raised locally rather than reread; receivers of "newnumadd"
						// or "infornumadd" get the new total under the key "coment".
						num=num+1;
						Intent intent=new Intent();
						if(type==1){
							intent.setAction("newnumadd");
						}else if(type==2){
							intent.setAction("infornumadd");
						}
						intent.putExtra("coment",num);
						sendBroadcast(intent);
						tv_nums.setText(num+"");
					}else{
						String em=jsonObject.getString("em");
						Toast.makeText(WebviewTwoActivity.this,em,Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(WebviewTwoActivity.this,e.toString(),Toast.LENGTH_SHORT).show();
				}
				// After any reply, parsed or not, the dialog is dismissed and the popup closed; on
				// a network error the popup stays open with its text.
				Tools.DissmisProgressDialog();
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				btn_submit.setClickable(true);
				Tools.DissmisProgressDialog();
				Toast.makeText(WebviewTwoActivity.this,R.string.network_is_wrong,Toast.LENGTH_SHORT).show();
			}
		}){
			// The encoded comment travels as the form field "comment".
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String ,String> map=new HashMap<>();
				map.put("comment",comment);
				return map;
			}
		};
		// 设置超时时间
		int socketTimeout = 10000; // 10s
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		stringRequest.setRetryPolicy(policy);

		queue.add(stringRequest);
	}

	private void popupInputMethodWindow() {
		// toggleSoftInput flips the keyboard's current state, so it opens only when it was hidden
		// as the popup appears.
		new Thread() {
			@Override
			public void run() {
				super. run();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context. INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager. HIDE_NOT_ALWAYS);
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes with the slide-out animation and still passes the key on to the default
		// handler.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		//统计应用启动数据
		XGPushManager.onActivityStarted(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//将应用回到后台
		XGPushManager.onActivityStoped(this);
	}

	/**
	 * 更新intent
	 * @param intent
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls see the new intent, but onCreate is not rerun, so the fields keep
		// the values from the first one.
		setIntent(intent);
	}


	/**
	 * Keeps link navigation inside this WebView and drives the loading spinner.
	 */
	private class webViewClient extends WebViewClient
	{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Loads the link in this same view; returning true stops the system from opening it
			// elsewhere.
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			iv_progress.setAnimation(animation);// 开始动画
			animation.start();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			iv_progress.clearAnimation();// 停止动画
			// The spinner is set to GONE after the first finished page and never shown again, so
			// later page loads show no spinner.
			iv_progress.setVisibility(View.GONE);// 隐藏该控件
		}
	}

}
