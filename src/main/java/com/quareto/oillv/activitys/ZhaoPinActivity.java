/*
 * Shows a web page for one of three sections chosen by the type extra (default 1), each with its
 * own title, URL and publish-button target. onCreate builds the URL from a constant plus the
 * stored session; for type 1 it also adds the city of the person saved in the local database.
 * onResume loads that URL every time the screen comes back, and the button opens the section's
 * publish screen. The back button and the back key step through WebView history before closing,
 * and tel: links go to the system.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quareto.oillv.R;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.PersonBean;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.utils.SPUtils;

public class ZhaoPinActivity extends Activity {

    private ImageView back;
    private TextView title;
    private ProgressBar waitBar;
    private WebView webView;
    private int type;
    private String url;
    private PersonBean person;
    private Button btnZhao;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zhaopin);

        type=getIntent().getIntExtra("type",1);

        back=(ImageView)findViewById(R.id.top_back);
        title=(TextView)findViewById(R.id.top_title);
        btnZhao=(Button)findViewById(R.id.btn_zhaopin);
        webView=(WebView)findViewById(R.id.zhaopinWebView);
        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        waitBar=(ProgressBar)findViewById(R.id.wait);

        PersonDBManager dbManager=new PersonDBManager(this);
        // Type 1 needs this stored person because its city becomes the aid query value.
        person=dbManager.findPerson();



        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webView.canGoBack()) {
                    webView.goBack();
                }else {
                    finish();
                }
            }
        });
        if(type==1) {
            title.setText(R.string.zhaopin_information);
            // URL is ZHAOPIN + session + "&aid=" + city, e.g. city 5 ends in "&aid=5".
            url = Constant.ZHAOPIN+new SPUtils(this).takePlumSession()+"&aid="+person.getCity();
            btnZhao.setText(R.string.publish_zhaopin);
        }else if(type==2){
            title.setText(R.string.publish_needs);
            url=Constant.PUBLICNEEDS+new SPUtils(this).takePlumSession();
            btnZhao.setText(R.string.publish_qiugou);
        }else if(type==3){
            url=Constant.WEBACTIVITY+new SPUtils(this).takePlumSession();
            title.setText(R.string.activity);
            btnZhao.setText(R.string.publish_activity);
        }

        btnZhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=null;
                if(type==1) {
                    intent = new Intent(ZhaoPinActivity.this, PublishZhaoPinActivity.class);
                }else if(type==2){
                    intent = new Intent(ZhaoPinActivity.this, PublicProviderNeedsActivity.class);
                }else if(type==3){
                    intent = new Intent(ZhaoPinActivity.this, PublishActivity.class);

                }
                // Types 1, 2 and 3 each open their own publish screen.
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a publish screen loads the page again from
        // url; the client is attached right after the load call.
        webView.loadUrl(url);
        webView.setWebViewClient(new webViewClient());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks back through page history before closing the screen; other keys get the
        // default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK && webView.canGoBack()){
            webView.goBack();
        }else if(keyCode==KeyEvent.KEYCODE_BACK){
            finish();
        }else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // For tel: links the view steps back and ACTION_VIEW hands the number to the system
            // dialer; other links stay in this WebView.
            view.loadUrl(url);
            // 电话链接交给系统拨号处理
            if (url.startsWith("tel:")) {
                view.goBack();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the progress bar when a page finishes; nothing here shows it again for later
            // pages.
            waitBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }
    }
}
