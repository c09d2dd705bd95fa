/*
 * Main screen after login. Six bottom tabs switch between fragments that are created on first use
 * inside id_content, and a separate circle tab opens CircleActivity. onCreate registers the
 * activity with ExitApplication, starts OtherLoginService and requests the user's profile. Only
 * after the profile is stored in PersonDBManager and SPUtils does it show tab 0 and then request
 * the chat token and connect RongIM, so the order is profile, then first tab, then token.
 * Fragments are tagged "tab" plus their index so that instances restored after recreation are
 * reused instead of duplicated.
 */
package com.quareto.oillv.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.quareto.oillv.R;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.PersonBean;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.fragment.AddressAndInfoFrag;
import com.quareto.oillv.fragment.MeFrag;
import com.quareto.oillv.fragment.NewsFrag;
import com.quareto.oillv.fragment.PartyFragment;
import com.quareto.oillv.fragment.PriceFragment;
import com.quareto.oillv.fragment.ShopFrag;
import com.quareto.oillv.service.OtherLoginService;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 登录后的主界面：底部导航切换各个Fragment
 */
public class AlreadyMainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Indices match frags and the switch in newFragment: 0 news, 1 price, 2 shop, 3 party, 4 info,
     * 5 me.
     */
    private TextView[] tabs;
    /**
     * A slot stays null until its tab is first selected or a tagged fragment is restored; its
     * length matches the six tabs.
     */
    private Fragment[] frags = new Fragment[6];
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_already_main);
        // Registered through a weak reference so ExitApplication.exit can finish this screen.
        ExitApplication.getInstance().addActivity(this);
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_news), (TextView) findViewById(R.id.tab_price),
                (TextView) findViewById(R.id.tab_shop), (TextView) findViewById(R.id.tab_party),
                (TextView) findViewById(R.id.tab_info), (TextView) findViewById(R.id.tab_me)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // 重建时取回系统已恢复的Fragment，不再叠加新的
        for (int j = 0; j < frags.length; j++) {
            // On a fresh start findFragmentByTag returns null, so every slot stays empty until its
            // tab is selected.
            frags[j] = getSupportFragmentManager().findFragmentByTag("tab" + j);
        }
        // 圈子（全部动态和朋友圈）是单独的页面
        findViewById(R.id.tab_circle).setOnClickListener(this);
        queue = Volley.newRequestQueue(this);
        //监听是否在其他设备登录
        startService(new Intent(this, OtherLoginService.class));
        // No tab is shown until this request succeeds; on a network error or another status code
        // the content area stays empty.
        requestPerson();
    }

    /**
     * 获取个人资料存入数据库，之后才显示各个Fragment（它们从数据库读取当前用户）
     */
    private void requestPerson() {
        String url = Constant.PERSON + new SPUtils(this).takePlumSession();
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("ec") == 200) {
                        PersonBean person = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), PersonBean.class);
                        // Saved before selectNavItem because the fragments read the current user
                        // from the database.
                        new PersonDBManager(AlreadyMainActivity.this).addPerson(person);
                        SPUtils spUtils = new SPUtils(AlreadyMainActivity.this);
                        // Sex code 1 is saved as true; any other value is saved as false.
                        spUtils.saveSex(person.getSex() == 1);
                        spUtils.saveUserAvatar(person.getAvatar());
                        // After recreation this still switches to tab 0, hiding whichever restored
                        // tab was visible.
                        selectNavItem(0);
                        // The token request starts only once the profile has been stored.
                        requestToken();
                    } else if (jsonObject.getInt("ec") == 408) {
                        Toast.makeText(AlreadyMainActivity.this, jsonObject.getString("em"), Toast.LENGTH_SHORT).show();
                        Tools.exitApp(AlreadyMainActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(AlreadyMainActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(request);
    }

    /**
     * 获取融云token并连接
     */
    private void requestToken() {
        String url = Constant.GETTOKEN + new SPUtils(this).takePlumSession();
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("ec") == 200) {
                        // The token is saved in SPUtils before RongIM.connect uses it.
                        String token = jsonObject.getJSONObject("data").getString("token");
                        new SPUtils(AlreadyMainActivity.this).saveToken(token);
                        RongIM.connect(token, new RongIMClient.ConnectCallback() {
                            @Override
                            public void onTokenIncorrect() {
                            }

                            @Override
                            public void onSuccess(String userId) {
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode e) {
                            }
                        });
                    } else if (jsonObject.getInt("ec") == 408) {
                        Toast.makeText(AlreadyMainActivity.this, jsonObject.getString("em"), Toast.LENGTH_SHORT).show();
                        Tools.exitApp(AlreadyMainActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(AlreadyMainActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(request);
    }

    /**
     * 选择底部需要显示哪个Fragment，第一次选中时创建
     */
    public void selectNavItem(int i) {
        // Resets every tab colour and hides every created fragment, then adds or shows the chosen
        // one, all in one transaction. i must be 0 to 5 or the array access throws.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int j = 0; j < tabs.length; j++) {
            tabs[j].setTextColor(getResources().getColor(R.color.nav_text_gray));
            if (frags[j] != null) {
                transaction.hide(frags[j]);
            }
        }
        if (frags[i] == null) {
            frags[i] = newFragment(i);
            // The tag lets onCreate find this fragment after recreation; for example, index 3 is
            // tagged "tab3".
            transaction.add(R.id.id_content, frags[i], "tab" + i);
        } else {
            transaction.show(frags[i]);
        }
        tabs[i].setTextColor(getResources().getColor(R.color.nav_text_press));
        transaction.commit();
    }

    private Fragment newFragment(int i) {
        switch (i) {
            case 0:
                return new NewsFrag();
            case 1:
                return new PriceFragment();
            case 2:
                return new ShopFrag();
            case 3:
                return new PartyFragment();
            case 4:
                return new AddressAndInfoFrag();
            // Index 5, or any other value outside 0 to 4, gives MeFrag.
            default:
                return new MeFrag();
        }
    }

    @Override
    public void onClick(View v) {
        // tab_circle is not in tabs, so the loop below selects nothing for it.
        if (v.getId() == R.id.tab_circle) {
            startActivity(new Intent(this, CircleActivity.class));
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
        for (int i = 0; i < tabs.length; i++) {
            // Views are compared by reference to find which tab was clicked.
            if (tabs[i] == v) {
                selectNavItem(i);
            }
        }
    }
}
