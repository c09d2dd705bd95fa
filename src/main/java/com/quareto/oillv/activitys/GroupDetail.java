/*
 * Shows one chat group's details and lets the user join, quit or dismiss it. onCreate takes the
 * group id from the launching intent, binds the views and sends a GET request. A successful JSON
 * "data" object is parsed with Gson into groupDetailBean, and fillData draws it. The bean's
 * identity value (0, 1 or 2) sets which widgets are visible, the submit button's label and action,
 * and the extra tiles in the member grid. Quitting and dismissing both POST to the server; on
 * success they clear the local RongIM group conversation, close the open conversation and
 * group-list screens through their static references, and reopen the group list.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.quareto.oillv.beans.GroupDetailBean;
import com.quareto.oillv.rongyun.ConversationActivity;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.views.CircleImageView;
import com.quareto.oillv.views.DemoGridView;
import com.quareto.oillv.views.SlideSwitchView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//群详情界面
public class GroupDetail extends Activity {
    private LinearLayout ll_back;
    private RelativeLayout rl_distrub;
    private CircleImageView group_head;
    private TextView group_name;
    private TextView group_num;
    private TextView group_brief;
    private TextView group_toatl;
    private SlideSwitchView group_slide_button;
    private TextView update_group;
    private TextView group_submit;
    private DemoGridView group_gridview;
    private RelativeLayout rl_group_persons;

    /**
     * One Volley queue for this activity, shared by the detail, quit and dismiss requests.
     */
    private RequestQueue queue;
    /**
     * Read from the "groupId" extra, but passed on to GroupPersonsActivity and JoinGroupMessage
     * under the key "group_id".
     */
    private String group_id;
    private ImageLoader imageLoader;
    /**
     * Stays null until a response with ec 200 arrives, so fillData and the submit click both check
     * it before reading.
     */
    private GroupDetailBean groupDetailBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_group_detail);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {      //设置透明色状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // The queue must exist before requestData runs, since requestData adds to it right away.
        queue = Volley.newRequestQueue(this);
        group_id = getIntent().getStringExtra("groupId");
        // Views are bound before the request is sent because fillData, called from the response,
        // writes into them.
        initViews();        //初始化各组件
        requestData();      //请求数据
    }

    //网络请求数据
    private void requestData() {
        // String concatenation turns a missing group id into the text "null", so the server then
        // gets "&id=null".
        String url = Constant.GROUPDETAIL + new SPUtils(this).takePlumSession() + "&id=" + group_id;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject object = new JSONObject(s);

                            // getInt and getJSONObject throw JSONException when the key is
                            // missing. Because "data" is read before ec is checked, a reply
                            // without "data" skips fillData entirely, even when ec is not 200.
                            int ec = object.getInt("ec");
                            JSONObject jsonObject = object.getJSONObject("data");

                            if (ec == 200) {
                                Gson gson = new Gson();
                                groupDetailBean = gson.fromJson(jsonObject.toString(), GroupDetailBean.class);
                            }

                            // Runs whatever the ec value is; when the first reply is not 200 the
                            // bean is still null and fillData draws nothing.
                            fillData();     //填充数据
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        queue.add(request);
    }

    //各组件的初始化
    private void initViews() {
        rl_distrub = (RelativeLayout) findViewById(R.id.rl_distrub);
        group_head = (CircleImageView) findViewById(R.id.group_head);
        group_name = (TextView) findViewById(R.id.group_name);
        group_num = (TextView) findViewById(R.id.group_num);
        group_brief = (TextView) findViewById(R.id.group_brief);
        group_toatl = (TextView) findViewById(R.id.group_toatl);
        group_slide_button = (SlideSwitchView) findViewById(R.id.group_slide_button);
        update_group = (TextView) findViewById(R.id.update_group);
        group_submit = (TextView) findViewById(R.id.group_submit);
        group_gridview = (DemoGridView) findViewById(R.id.group_gridview);
        imageLoader = ImageLoader.getInstance();
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        rl_group_persons = (RelativeLayout) findViewById(R.id.rl_group_persons);

        // The member-list screen needs only the group id, so it opens even before the details have
        // loaded.
        rl_group_persons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupDetail.this, GroupPersonsActivity.class);
                intent.putExtra("group_id", group_id);
                startActivity(intent);
            }
        });

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The action follows the same identity value that fillData used to label this button.
        group_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupDetailBean == null) {    //数据尚未加载
                    return;
                }
                // Identity 0 opens the join-request screen, 1 dismisses the group and 2 quits it.
                // Any other value leaves the click with no effect.
                if (groupDetailBean.getIdentity() == 0) {    //不是群成员时显示的按钮
                    Intent intent = new Intent(GroupDetail.this, JoinGroupMessage.class);
                    intent.putExtra("group_id", group_id);
                    startActivity(intent);
                } else if (groupDetailBean.getIdentity() == 1) {
                    //是群主    解散群
                    dismissGroup();
                }

                if (groupDetailBean.getIdentity() == 2) {    //是群成员时显示的按钮
                    //是群成员   退出该群
                    quitGroup();
                }
            }
        });
    }

    //退出群
    private void quitGroup() {
        // The quit request sends the group as "gid" and a literal "ids" value of one space, plus
        // the session taken from SPUtils.
        String url = Constant.GROUPQUIT + new SPUtils(GroupDetail.this).takePlumSession() + "&gid=" + group_id + "&ids= ";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int ec = jsonObject.getInt("ec");
                            // The result is discarded. The call only throws when "data" is
                            // missing, which skips both the cleanup and the error toast.
                            jsonObject.getJSONObject("data");

                            if (ec == 200) {
                                // Local messages are cleared first, then the conversation entry is
                                // removed. Both callbacks are empty, so a failed removal goes
                                // unreported.
                                RongIM.getInstance().getRongIMClient().clearMessages (Conversation.ConversationType.GROUP, group_id);
                                RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.GROUP, group_id,
                                        new RongIMClient.ResultCallback<Boolean>() {
                                            @Override
                                            public void onSuccess(Boolean aBoolean) {

                                            }

                                            @Override
                                            public void onError(RongIMClient.ErrorCode errorCode) {

                                            }
                                        });

                                // These static fields point to other screens that may not be open,
                                // hence the null checks. Finishing them keeps the back stack from
                                // returning to the left group's conversation or to a list that
                                // still shows it.
                                if (ConversationActivity.conActivity != null) {
                                    ConversationActivity.conActivity.finish();
                                }
                                if (MyGroupActivity.instance != null) {
                                    MyGroupActivity.instance.finish();
                                }
                                // A fresh group list is started before this screen finishes, so
                                // the user lands on the updated list.
                                Intent intent = new Intent(GroupDetail.this, MyGroupActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                // "em" is read only on failure; if it is absent, JSONException is
                                // caught and no toast appears.
                                String msg = jsonObject.getString("em");
                                Toast.makeText(GroupDetail.this, msg, Toast.LENGTH_SHORT).show();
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
        queue.add(request);
    }

    //解散群
    private void dismissGroup() {
        // Same flow as quitGroup, but the request sends the group as "id" and takes no "ids"
        // parameter.
        String url = Constant.GROUPDISMISS + new SPUtils(GroupDetail.this).takePlumSession() + "&id=" + group_id;
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int ec = jsonObject.getInt("ec");
                            //ec=200 成功;否则显示em
                            jsonObject.getJSONObject("data");

                            if (ec == 200) {
                                RongIM.getInstance().getRongIMClient().clearMessages (Conversation.ConversationType.GROUP, group_id);
                                RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.GROUP, group_id,
                                        new RongIMClient.ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean aBoolean) {

                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {

                                    }
                                });

                                // These screens are closed for the same reason as in quitGroup,
                                // now that the group no longer exists.
                                if (ConversationActivity.conActivity != null) {
                                    ConversationActivity.conActivity.finish();
                                }
                                if (MyGroupActivity.instance != null) {
                                    MyGroupActivity.instance.finish();
                                }
                                Intent intent = new Intent(GroupDetail.this, MyGroupActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                String msg = jsonObject.getString("em");
                                Toast.makeText(GroupDetail.this, msg, Toast.LENGTH_SHORT).show();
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
        queue.add(request);
    }

    //填充数据
    private void fillData() {
        if (groupDetailBean != null) {
            imageLoader.displayImage(groupDetailBean.getImg(), group_head);
            group_name.setText(groupDetailBean.getName());
            group_num.setText(groupDetailBean.getCode());
            group_brief.setText(groupDetailBean.getBrief());
            // The member count gets the suffix "人", so a count of 12 shows as "12人".
            group_toatl.setText(groupDetailBean.getNum() + "人");

            // Identity 0 hides the do-not-disturb row and the edit entry. Identity 1 shows both,
            // and identity 2 shows only the do-not-disturb row. Other values leave the layout
            // defaults untouched.
            if (groupDetailBean.getIdentity() == 0) {    //不是群成员时隐藏不必要的组件
                rl_distrub.setVisibility(View.GONE);
                update_group.setVisibility(View.GONE);
                group_submit.setText("申请加入");
            } else if (groupDetailBean.getIdentity() == 1) {   //群主
                rl_distrub.setVisibility(View.VISIBLE);
                update_group.setVisibility(View.VISIBLE);
                group_submit.setText("解散群");
            }

            if (groupDetailBean.getIdentity() == 2) {    //是群成员隐藏不必要的组件
                rl_distrub.setVisibility(View.VISIBLE);
                update_group.setVisibility(View.GONE);
                group_submit.setText("退出该群");
            }

            // A new adapter is built on each fill and holds the bean's avatar URL list.
            GridAdapter gridAdapter = new GridAdapter(GroupDetail.this, groupDetailBean.getUser());
            group_gridview.setAdapter(gridAdapter);
        }
    }

    //适配器
    private class GridAdapter extends BaseAdapter {

        /**
         * Avatar URLs, one per grid cell before any extra tiles that getCount adds.
         */
        private List<String> list;
        Context context;

        public GridAdapter(Context context, List<String> list) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            // Owners get two extra tiles (add, then delete), members get one (add), and
            // non-members get none. For example, an owner with 3 avatars gets 5 cells: 0 to 2 are
            // avatars, 3 is add and 4 is delete.
            return groupDetailBean.getIdentity() == 1 ? list.size() + 2 : groupDetailBean.getIdentity() == 2 ? list.size() + 1 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // Only positions below list.size() map to a URL; the extra tile positions have no list
            // entry.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused; only a missing one is inflated, with no parent root.
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.group_gridview_item, null);
            CircleImageView iv_avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
            // The delete check comes first so that the owner's last cell gets the delete icon. The
            // add icon then goes to the owner's second-to-last cell or the member's last cell.
            // With 3 avatars, a member's cell 3 is add.
            if (position == getCount() - 1 && groupDetailBean.getIdentity() == 1) {
                iv_avatar.setImageResource(R.drawable.icon_btn_deleteperson);
            } else if ((groupDetailBean.getIdentity() == 1 && position == getCount() - 2) || (groupDetailBean.getIdentity() == 2 && position == getCount() - 1)) {
                iv_avatar.setImageResource(R.drawable.jy_drltsz_btn_addperson);
            } else {
                // Every other position is an avatar, loaded by URL through the shared ImageLoader.
                String headurl = list.get(position);
                imageLoader.displayImage(headurl, iv_avatar);
            }

            return convertView;
        }

        //更新数据，传参
        public void updateListView(List<String> list) {
            // Replacing the list and notifying makes getCount recompute the tiles from the new
            // size.
            this.list = list;
            notifyDataSetChanged();
        }
    }
}
