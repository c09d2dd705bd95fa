/*
 * Lists new-friend candidates as SortModel rows showing avatar, nickname, company, category and
 * address, plus an add button whose look follows the bean's status code. Tapping the button calls
 * addFriend, which picks the sta parameter from the status or shows a blacklist toast, then sends
 * a GET request with the session read from SPUtils at construction. On success the bean's status
 * changes. When a friend is added, the button switches to the already-added state, the person is
 * saved to the local friend table if missing, and an AddressFrag.ADDFRIENDS broadcast is sent.
 */
package com.quareto.oillv.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.quareto.oillv.beans.SortModel;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.fragment.AddressFrag;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新朋友列表适配器
 */
public class NewNumberAdapter extends BaseAdapter {
    private Context context;
    private List<SortModel> beans;
    private ImageLoader imageDownloader;
    private RequestQueue queue;
    private HashMap<Integer, View> rowViews = new HashMap<Integer, View>();
    /**
     * Read once at construction, so a session saved later is not picked up by this adapter.
     */
    private String session;

    public NewNumberAdapter(Context context, List<SortModel> list) {
        super();
        this.context = context;
        this.beans = list;
        imageDownloader = ImageLoader.getInstance();
        SPUtils spUtils = new SPUtils(context);
        session = spUtils.takePlumSession();
        // Volley queue owned by this adapter and used by each addFriend request.
        queue = Volley.newRequestQueue(context);
    }

    @Override
    public int getCount() {
            return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = convertView;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.newfirends_list_item, null);
            holder.peopleHeaderImg = (CircleImageView) view.findViewById(R.id.people_header);
            holder.tv_name = (TextView) view.findViewById(R.id.people_name);
            holder.tv_company = (TextView) view.findViewById(R.id.people_company);
            holder.tv_type = (TextView) view.findViewById(R.id.people_stell_type);
            holder.tv_home = (TextView) view.findViewById(R.id.people_home);
            holder.add = (Button) view.findViewById(R.id.btn_add);
            view.setTag(holder);
        }else {

            holder = (ViewHolder) view.getTag();

        }

        // All fields are reset on each call because a recycled row keeps the previous person's
        // values.
        imageDownloader.displayImage(beans.get(position).getAvatar(), holder.peopleHeaderImg);
        holder.tv_home.setText(beans.get(position).getAddress());
        holder.tv_type.setText(beans.get(position).getCategory());
        holder.tv_company.setText(beans.get(position).getCompany());
        holder.tv_name.setText(beans.get(position).getNickname());
        int status = beans.get(position).getStatus();

        // Status 3 gives an enabled, styled add button; status 0 gives a disabled button with
        // black text on white, so a row already added cannot be tapped.
        if (status == 3) {//未添加
            holder.add.setBackgroundResource(R.drawable.btn_press_selector);
            holder.add.setText(R.string.add);
            holder.add.setTextColor(Color.WHITE);
            holder.add.setFocusable(true);
            holder.add.setEnabled(true);

        } else if (status == 0) {//已添加
            holder.add.setBackgroundColor(Color.WHITE);
            holder.add.setText(R.string.already_add);
            holder.add.setTextColor(Color.BLACK);
            holder.add.setFocusable(false);
            holder.add.setEnabled(false);
        }
        // A final copy is needed for the anonymous listener, because holder is assigned more than
        // once and so cannot be captured.
        final ViewHolder rowHolder = holder;
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the bean by the captured position at tap time, so it sees any status
                // change made by an earlier response.
                addFriend(beans.get(position), rowHolder);
            }
        });
        return view;
    }

    class ViewHolder {
        CircleImageView peopleHeaderImg;
        TextView tv_name, tv_company, tv_type, tv_home;
        Button add;
    }
    //添加好友
    private void addFriend(final SortModel bean, final ViewHolder holder) {
        String url = null;
        // Status mapping: 0 sends sta=1 and 3 sends sta=0, while 1 and 2 only show a blacklist
        // toast and return without sending a request.
        if (bean.getStatus() == 0) {
            url = Constant.ADDFRIENDS + session + "&fid=" + bean.getMid()+"&sta=1";
        }else if (bean.getStatus() == 1){
            Toast.makeText(context, R.string.man_already_black,Toast.LENGTH_SHORT).show();
            return;
        }else if (bean.getStatus() == 2) {
            Toast.makeText(context, R.string.you_already_black_name,Toast.LENGTH_SHORT).show();
            return;
        }else if (bean.getStatus() == 3){
            url = Constant.ADDFRIENDS + session + "&fid=" + bean.getMid()+"&sta=0";
        }
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getInt("ec") == 200) {
                        // A bean still at 0 when the response arrives moves to 3 without touching
                        // the button; any other status moves to 0 and the button becomes disabled.
                        if (bean.getStatus() == 0) {
                            bean.setStatus(3);
                        } else {
                            bean.setStatus(0);
                            holder.add.setBackgroundColor(Color.WHITE);
                            holder.add.setText(R.string.already_add);
                            holder.add.setTextColor(Color.BLACK);
                            holder.add.setFocusable(false);
                            holder.add.setEnabled(false);
                            Toast.makeText(context, R.string.add_success,
                                    Toast.LENGTH_SHORT).show();
                            // 和详情页加好友一样：存入本地好友表并通知联系人列表
                            PersonDBManager manager = new PersonDBManager(context);
                            // The lookup by mid keeps a person already in the local table from
                            // being stored twice.
                            if (!manager.findPeopleById(bean.getMid())) {
                                manager.addFriend(bean);
                            }
                            // Any receiver registered for the AddressFrag.ADDFRIENDS action is
                            // told that a friend was added.
                            Intent intent = new Intent();
                            intent.setAction(AddressFrag.ADDFRIENDS);
                            context.sendBroadcast(intent);

                        }
                    } else {
                        String em = object.getString("em");
                        Toast.makeText(context, em,
                                Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();

                }
            }
        }, new Response.ErrorListener() {
            // A network failure shows no toast and leaves the bean's status and the button
            // unchanged.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        // The request runs asynchronously, and Volley delivers the listener on the main thread,
        // where it later updates the bean and the holder.
        queue.add(request);
    }
}
