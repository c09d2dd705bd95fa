/*
 * Shows a recruitment post passed in as the serializable "recruitBean" extra and offers actions on
 * it. The delete button appears only when the local person's id equals the post's mid. Deleting
 * sends a GET with the session and the post id; on "ec" 200 it broadcasts "deleterecruitinfo" and
 * closes. Tapping the phone number asks for confirmation before placing an ACTION_CALL, and
 * tapping the avatar opens the poster's PeopleDetailActivity.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quareto.oillv.R;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.RecruitItemBean;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招聘详情：显示列表传来的 "recruitBean"；发布者本人可以删除，任何人确认后可以拨打联系电话。
 */
public class RecruitDetailActivity extends Activity {
    /**
     * Read once in onCreate with no null check, so the extra is required; without it the first
     * field access fails.
     */
    private RecruitItemBean recruitBean;
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recruit_detail);
        // On KitKat and later, the status and navigation bars are made translucent so the layout
        // draws behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        recruitBean = (RecruitItemBean) getIntent().getSerializableExtra("recruitBean");
        // One queue for the activity, used by the delete request.
        queue = Volley.newRequestQueue(this);
        // 删除按钮只对发布者本人显示
        if (new PersonDBManager(this).findPerson().getId() == Integer.valueOf(recruitBean.getMid())) {
            findViewById(R.id.tv_delete).setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.tv_nicheng)).setText(recruitBean.getNickname());
        ((TextView) findViewById(R.id.tv_category)).setText(recruitBean.getCategory());
        ((TextView) findViewById(R.id.tv_company)).setText(recruitBean.getCompany());
        ((TextView) findViewById(R.id.tv_pro)).setText(recruitBean.getM_pro());
        ((TextView) findViewById(R.id.tv_city)).setText(recruitBean.getM_city());
        ((TextView) findViewById(R.id.tv_title)).setText(recruitBean.getTitle());
        ((TextView) findViewById(R.id.tv_wage)).setText(recruitBean.getWage());
        ((TextView) findViewById(R.id.tv_address)).setText(recruitBean.getProvince() + "  " + recruitBean.getCity() + "  " + recruitBean.getAddress());
        ((TextView) findViewById(R.id.tv_phone)).setText(recruitBean.getMobile());
        ((TextView) findViewById(R.id.tv_data)).setText(recruitBean.getTime());
        ((TextView) findViewById(R.id.tv_require)).setText(recruitBean.getRequire());
        // The avatar loads through the global ImageLoader set up in MyApplication.
        ImageLoader.getInstance().displayImage(recruitBean.getAvatar(), (ImageView) findViewById(R.id.iv_header));

        findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session goes under an explicit plum_session_api key, followed by the post id
                // as id.
                String url = Constant.DELETERECRUIT + "&plum_session_api=" + new SPUtils(RecruitDetailActivity.this).takePlumSession()
                        + "&id=" + recruitBean.getId();
                queue.add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            // 删除成功后通知招聘列表移除这一条
                            if (new JSONObject(s).getInt("ec") == 200) {
                                // The action string must match the one the recruit list registers
                                // for. A response with any other "ec" is ignored without any
                                // message, and the screen stays open.
                                sendBroadcast(new Intent("deleterecruitinfo"));
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(RecruitDetailActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
                    }
                }));
            }
        });
        findViewById(R.id.tv_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows the number; the negative button only dismisses it.
                new AlertDialog.Builder(RecruitDetailActivity.this)
                        .setTitle("温馨提示")
                        .setMessage("亲！您确定要拨打电话" + recruitBean.getMobile() + "吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_CALL places the call directly, without the dialer's own
                                // confirmation, and needs the CALL_PHONE permission.
                                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + recruitBean.getMobile())));
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
        findViewById(R.id.iv_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecruitDetailActivity.this, PeopleDetailActivity.class);
                // The poster's mid is passed as an Integer under "mid", the same key that
                // GroupPersonsActivity uses for this screen.
                intent.putExtra("mid", Integer.valueOf(recruitBean.getMid()));
                startActivity(intent);
            }
        });
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes with the default animation, unlike the screens that set a slide
                // transition.
                finish();
            }
        });
    }
}
