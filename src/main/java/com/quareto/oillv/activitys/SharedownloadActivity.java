/*
 * Shows a QR code for the app's download address and lets the user share that address. onCreate
 * sends one GET request; a response with ec 200 is parsed into the PlatInfo held in info. That
 * same info drives both the QR image and showShare, so pressing share before the response arrives,
 * or after the request failed, shows a toast instead.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.zxing.WriterException;
import com.quareto.oillv.R;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.PlatInfo;
import com.quareto.oillv.zxing.EncodingHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedownloadActivity extends Activity {

    private ImageView ivErweima, back;
    private TextView title;
    private Button btn_share;

    private RequestQueue queue;
    private PlatInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharedownload);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        queue = Volley.newRequestQueue(this);
        ivErweima = (ImageView) findViewById(R.id.iv_down);
        title = (TextView) findViewById(R.id.top_title);
        title.setText("分享好友");
        back = (ImageView) findViewById(R.id.top_back);
        btn_share = (Button) findViewById(R.id.btn_share);
        requestData();
        initEvent();
    }

    private void requestData() {
        // Expects JSON shaped like {"ec":200,"data":{"share":{...}}}. Any other ec is ignored
        // without a message, and a JSON parse error is only logged.
        StringRequest request = new StringRequest(Request.Method.GET, Constant.GETDOWNLOADURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject share = data.getJSONObject("share");
                        Gson gson = new Gson();
                        // Gson maps the share object onto PlatInfo; setting info here is what
                        // later lets showShare proceed.
                        info = gson.fromJson(share.toString(), PlatInfo.class);
                        createImage(info.getUrl());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A network failure does nothing, so info stays null and the share button falls back
            // to its toast.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        queue.add(request);
    }

    private void createImage(String url) {
        String contentString;
        try {
            // String.valueOf turns a null URL into the text "null", so only an empty string
            // reaches the toast branch.
            contentString = String.valueOf(url);
            if (!contentString.equals("")) {

                // 350 is passed as the size argument; a WriterException from encoding is logged
                // and the image view is left unchanged.
                Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString, 350);

                ivErweima.setImageBitmap(qrCodeBitmap);

            } else {
                Toast.makeText(this, "该地址不存在！", Toast.LENGTH_SHORT).show();
            }

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private void showShare() {
        // The share image is a fixed logo path appended to Constant.BASEURL, independent of the
        // server response.
        String nullPicUrl = Constant.BASEURL+"/public/site/images/gangmao_logo.jpg";
        if (info != null) {
            System.out.println("inf0" + info.toString());
            // The SDK is initialised on every share before the OnekeyShare is built; both the
            // title link and the share link are the download address from info.
            ShareSDK.initSDK(this);
            OnekeyShare oks = new OnekeyShare();
            //关闭sso授权
            oks.disableSSOWhenAuthorize();
            oks.setTitle("石油人");
            oks.setTitleUrl(info.getUrl());
            oks.setText("石油系统最大信息平台");
            oks.setImageUrl(nullPicUrl);
            oks.setUrl(info.getUrl());
            // 启动分享GUI
            oks.show(this);
        } else {
            Toast.makeText(this, "下载地址有问题，请稍候再试", Toast.LENGTH_SHORT).show();
        }
    }

    private void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
        return super.onKeyDown(keyCode, event);
    }
}
