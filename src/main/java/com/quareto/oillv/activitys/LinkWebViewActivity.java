/*
 * Shows a web page whose address arrives as the "url" intent extra, under a header whose back
 * arrow closes the screen and whose title is the app name. The nested client keeps every followed
 * link inside the same WebView, and hides the progress bar once a page finishes loading or a link
 * is followed.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quareto.oillv.R;

public class LinkWebViewActivity extends Activity{
	private WebView view;
	private ProgressBar waitBar;
	private TextView title;
	private ImageView back;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_link_webview);
		waitBar=(ProgressBar) findViewById(R.id.wait);
		String url=getIntent().getStringExtra("url");
		//init title stuff
		back=(ImageView) findViewById(R.id.top_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title=(TextView) findViewById(R.id.top_title);
		title.setText(R.string.app_name);
		
		view=(WebView) findViewById(R.id.load_web);
		view.loadUrl(url);
		view.setWebViewClient(new webViewClient());
	}
	
	class webViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			waitBar.setVisibility(View.GONE);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			waitBar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}
	}
}
