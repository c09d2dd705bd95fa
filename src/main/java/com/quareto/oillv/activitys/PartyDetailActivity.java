/*
 * Shows one party from the PartyBean that PartyActivity passes in the intent, without requesting
 * the details themselves. The current user's id from PersonDBManager decides whether the delete
 * button shows. If the server answers a delete with ec 200, the screen sends the deletepartyinfo
 * broadcast, which PartyActivity uses to drop the row, and then closes. Tapping the phone number
 * asks for confirmation before a call is placed, and tapping the avatar opens the poster's
 * profile.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quareto.oillv.R;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.PartyBean;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.utils.SPUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class PartyDetailActivity extends Activity {
    private LinearLayout ll_back;
    private TextView tv_city,tv_category,tv_company,tv_partyname,tv_host,tv_phone,tv_address,tv_desc,tv_nicheng,
            tv_hostdata,tv_submitdata,tv_pro,tv_delete;

    private ImageView iv_header;

    private RequestQueue queue;

    private int partyid;

    private PartyBean partyDetailBean;

    private ImageLoader imageLoader;

    /**
     * Id of the person record stored on the device; it is compared with the party's mid to decide
     * whether the user owns the party.
     */
    private int userId;

    private PersonDBManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_detail);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // The manager must exist before initViews, which reads the stored person from it.
        manager = new PersonDBManager(this);
        initViews();
    }

    private void initViews() {
        // The extras are read first, because every listener and setData use partyDetailBean.
        if (getIntent() != null){
            partyid = getIntent().getIntExtra("partyid" , 0);
            partyDetailBean = (PartyBean) getIntent().getSerializableExtra("partyBean");
        }
        userId = manager.findPerson().getId();
        queue = Volley.newRequestQueue(this);
        iv_header = (ImageView) findViewById(R.id.iv_header);
        tv_nicheng = (TextView) findViewById(R.id.tv_nicheng);
        tv_category = (TextView) findViewById(R.id.tv_category);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_pro = (TextView) findViewById(R.id.tv_pro);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_partyname = (TextView) findViewById(R.id.tv_partyname);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_hostdata = (TextView) findViewById(R.id.tv_hostdata);
        tv_submitdata = (TextView) findViewById(R.id.tv_submitdata);
        tv_host = (TextView) findViewById(R.id.tv_host);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete request names the party by the bean's id and carries the session
                // token.
                String url = Constant.DELETEPARTY + "&plum_session_api=" + new SPUtils(PartyDetailActivity
                        .this).takePlumSession()+"&id="+partyDetailBean.getId();
                StringRequest request = new StringRequest(Request.Method.GET, url, new Response
                        .Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject object = new JSONObject(s);
                            int ec = object.getInt("ec");
                            // Only ec 200 counts as a deletion; any other code leaves the screen
                            // open with no message.
                            if (ec == 200){
                                Intent intent = new Intent();
                                intent.setAction("deletepartyinfo");
                                // The broadcast tells PartyActivity to remove the row it opened;
                                // this screen then closes.
                                sendBroadcast(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network failure only shows a toast, and the party stays.
                        Toast.makeText(PartyDetailActivity.this , R.string.network_is_wrong , Toast
                                .LENGTH_SHORT).show();
                    }
                });
                queue.add(request);
            }
        });
        tv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A confirmation dialog shows the number before any call is placed.
                new AlertDialog.Builder(PartyDetailActivity.this)
                        .setTitle("温馨提示")
                        .setMessage("亲！您确定要拨打电话"+partyDetailBean.getMobile()+"吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                // ACTION_CALL dials at once instead of opening the dialer, and
                                // Android allows it only with the CALL_PHONE permission.
                                intent.setAction(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + partyDetailBean.getMobile()));
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        iv_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PartyDetailActivity.this,PeopleDetailActivity.class);
                // mid is held as a string in the bean and is parsed to int for the profile screen.
                intent.putExtra("mid",Integer.valueOf(partyDetailBean.getMid()));
                startActivity(intent);
            }
        });
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The loader must be set before setData, which uses it for the avatar.
        imageLoader = ImageLoader.getInstance();
        setData(partyDetailBean);
    }

    /**
     * Copies the bean's fields into the views. The delete button becomes visible only when mid
     * parses to the same number as userId, for example mid "15" with userId 15; otherwise it keeps
     * the visibility set in the layout.
     */
    private void setData(PartyBean partyDetailBean) {
        if(userId == Integer.valueOf(partyDetailBean.getMid())){
            tv_delete.setVisibility(View.VISIBLE);
        }
        tv_nicheng.setText(partyDetailBean.getNickname());
        tv_category.setText(partyDetailBean.getCategory());
        tv_address.setText(partyDetailBean.getAddress());
        tv_desc.setText(partyDetailBean.getDesc());
        tv_company.setText(partyDetailBean.getCompany());
        tv_partyname.setText(partyDetailBean.getTitle());
        tv_phone.setText(partyDetailBean.getMobile());
        tv_submitdata.setText(partyDetailBean.getCreate());
        tv_hostdata.setText(partyDetailBean.getTime());
        tv_host.setText(partyDetailBean.getUnit());
        tv_pro.setText(partyDetailBean.getM_pro());
        tv_city.setText(partyDetailBean.getM_city());
        tv_desc.setText(partyDetailBean.getDesc());
        // Universal Image Loader fetches the avatar URL and shows the image in iv_header when it
        // is ready.
        imageLoader.displayImage(partyDetailBean.getAvatar(),iv_header);
    }
}
