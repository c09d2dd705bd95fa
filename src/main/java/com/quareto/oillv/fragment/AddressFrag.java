/*
 * Contacts screen: shows the user's friends sorted by the pinyin of their note or nickname, with a
 * letter side bar, a search box and a customer-service entry in the list header. On creation it
 * loads friends from the PersonDBManager table if that table has rows. Otherwise it fetches them
 * from the server and stores each one in the table, and pull-to-refresh refetches and rebuilds the
 * table. filledData turns a friend list into sorted, lettered sortModels behind a new SortAdapter,
 * and filterData narrows sortModels into that adapter. A receiver registered in onResume reacts to
 * friend, block and note broadcasts: most set a flag so the next onResume reloads from the
 * database, while a note change reloads at once.
 */
package com.quareto.oillv.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.quareto.oillv.R;
import com.quareto.oillv.activitys.AddNewFriends;
import com.quareto.oillv.activitys.MyApplication;
import com.quareto.oillv.activitys.PeopleDetailActivity;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.SortModel;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.rongyun.ConversationActivity;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.Tools;
import com.quareto.oillv.views.CharacterParser;
import com.quareto.oillv.views.CircleImageView;
import com.quareto.oillv.views.ClearEditText;
import com.quareto.oillv.views.PinyinComparator;
import com.quareto.oillv.views.SideBar;
import com.quareto.oillv.views.SortAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人fragment
 */
public class AddressFrag extends Fragment implements AbOnListViewListener {
    /**
     * Broadcast actions handled by AddressBroadCast; senders must use these exact strings. The
     * first four only mark the list for reload on the next resume, and REVISEBEIZHU reloads
     * immediately.
     */
    public static String ADDFRIENDS = "com.tdot.add";
    public static String CANCLEFRIENDS = "com.tdot,cancle";
    public static String LAHEI = "com.tdot.lahei";
    public static String CANCLELAHEI = "com.tdot.canlelahei";

    public static String REVISEBEIZHU="com.tdot.revisebeizhu";


    private AbPullListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private ClearEditText mClearEditText;
    private CharacterParser characterParser;//汉字转拼音
    /**
     * The full sorted contact list. filterData always filters from it, while the adapter may hold
     * a filtered subset. Each reload replaces it with a new list rather than clearing it.
     */
    private ArrayList<SortModel> sortModels = new ArrayList<SortModel>();
    private PinyinComparator pinyinComparator;
    /**
     * Set to 0 before each request and never advanced, since loading more is switched off.
     */
    private int page;

    /*公猫图标*/
    private LinearLayout gangLayout;
    /**
     * Request queue owned by this fragment; pending requests are cancelled and the queue stopped
     * in onDestroy.
     */
    private RequestQueue queue;
    /**
     * Local friend storage; findPerson().getId() gives the logged-in user's id, which is compared
     * with the service account id.
     */
    private PersonDBManager manager;
    // 公猫昵称
    private TextView tvGangMao;
    /*公猫头像*/
    private CircleImageView civGangImg;
    private ArrayList<String> chs;
    /*是否是添加新朋友*/
    private boolean isAddNewPeople;
    private LinearLayout ll_add_friend;
    private TextView tipText;
    /**
     * Created in onCreateView, registered in onResume and unregistered in onDestroy.
     */
    private AddressBroadCast myBroadCast;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //设置软键盘模式
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        View view = inflater.inflate(R.layout.frag_address,container,false);
        queue = Volley.newRequestQueue(getActivity());
        manager = new PersonDBManager(getActivity());
        // The header holds the search box, the add-friend entry and the service account entry, so
        // they scroll with the contacts.
        View headview = LayoutInflater.from(getActivity()).inflate(R.layout.lv_header, null);
        ll_add_friend = (LinearLayout) headview.findViewById(R.id.ll_add_friend);

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        dialog = (TextView) view.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        /*ListView初始化*/
        sortListView = (AbPullListView) view.findViewById(R.id.country_lvcountry);
        sortListView.addHeaderView(headview);
        // Only pull-to-refresh is used; onLoadMore does nothing.
        sortListView.setPullLoadEnable(false);
        sortListView.setAbOnListViewListener(this);
        tipText = (TextView) view.findViewById(R.id.tip);
        //公猫图标
        tvGangMao = (TextView) headview.findViewById(R.id.gang_name);
        civGangImg = (CircleImageView) headview.findViewById(R.id.gangmao_header);
        gangLayout = (LinearLayout) headview.findViewById(R.id.gang_layout);

        myBroadCast = new AddressBroadCast();

        // The service account id, name and avatar are cached in MyApplication; the server is asked
        // only when no id is cached yet.
        if(MyApplication.getInstance().getKefuMid() != null){
            //如果用户自己就是客服，就不显示客服
            if(manager.findPerson().getId() == Integer.valueOf(MyApplication.getInstance().getKefuMid())){
                gangLayout.setVisibility(View.GONE);
            }else{
                tvGangMao.setText(MyApplication.getInstance().getKefuName());
                ImageLoader.getInstance().displayImage(MyApplication.getInstance().getKefuAvatar(),civGangImg);
            }
        } else {
            requestKeFuMessage();
        }

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // A letter tap jumps to the first contact under that letter; -1 means no contact
                // is filed under it. The list's header rows come before the contacts.
                if (sortModels.size() > 0) {

                    //该字母首次出现的位置
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        // Example: with two header rows, a letter whose first contact is adapter
                        // item 5 scrolls to list row 7.
                        sortListView.setSelection(position + sortListView.getHeaderViewsCount());
                    }
                }

            }
        });
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull header and the search row come first and open nothing; contacts are
                // read at position - 2, so list position 2 maps to adapter item 0.
                if (position >= sortListView.getHeaderViewsCount()) {
                    SortModel model = (SortModel) adapter.getItem(position - 2);
                    Intent intent = new Intent(getActivity(), PeopleDetailActivity.class);
                    intent.putExtra("mid", model.getMid());
                    intent.putExtra("modelbean", model);
                    startActivity(intent);
                    // The same slide-in animation is used by every screen opened from this list.
                    getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);

                }

            }
        });
        /*首先根据数据库里面是够有数据，如果有的话，就在本地加载，反之就请求网络*/
        if (manager.queryFriends() > 0) {
            List<SortModel> models = manager.findFriends();
            // If findFriends returns nothing, only the tip and a toast show and no adapter is set.
            // sortModels stays empty, which keeps filterData and the side bar from using the
            // adapter.
            if (models.size() > 0) {
                filledData(models);
            } else {
                tipText.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), "还没有好友", Toast.LENGTH_SHORT).show();
            }
        } else {
            // false here means the table is not reset, and a network error shows only a toast,
            // because no refresh is running.
            getDataFromService(false);
        }
        mClearEditText = (ClearEditText) headview.findViewById(R.id.filter_edit);
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Any touch on the list hides the keyboard; returning false still lets the list scroll and
        // handle clicks.
        sortListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            InputMethodManager imm=(InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0);
                return false;
            }
        });
        //点击公猫事件
        gangLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A network status of 0 is handled as offline: a toast shows instead of the chat
                // opening.
                if (Tools.getMobilNetStatus(getActivity()) == 0) {

                    Toast.makeText(getActivity(), R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
                } else {
                    // The chat uses the service account name and id cached in MyApplication by
                    // either path in onCreateView.
                    Intent intent = new Intent(getActivity(), ConversationActivity.class);
                    intent.putExtra("title", MyApplication.getInstance().getKefuName());
                    intent.putExtra("id", MyApplication.getInstance().getKefuMid());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
        ll_add_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddNewFriends.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

            }
        });
        return view;
    }


    /**
     * 为ListView填充数据
     *
     * @param friends
     */
    private void filledData(List<SortModel> friends) {
        // Builds a new list, so the list the old adapter holds is left as it was. The friend
        // objects themselves are reused and get their sort letter set in place.
        sortModels = new ArrayList<SortModel>();
        for (int i = 0; i < friends.size(); i++) {
            SortModel sortModel = friends.get(i);
            //汉字转换成拼音
            String pinyin = null;
            // A non-empty note overrides the nickname for sorting, the same choice filterData
            // makes when matching.
            if (friends.get(i).getNickname_note() != null && !friends.get(i).getNickname_note().equals("")) {
                pinyin = characterParser.getSelling(friends.get(i).getNickname_note());
            } else {
                pinyin = characterParser.getSelling(friends.get(i).getNickname());
            }
            // The pinyin must have at least one character. Example: a pinyin starting with 'z'
            // gives 'Z', and one starting with a digit or symbol fails the check below and gets
            // '#'.
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            sortModels.add(sortModel);
        }

        // 根据a-z进行排序源数据
        Collections.sort(sortModels, pinyinComparator);
        // A new adapter on every fill; filterData later pushes filtered lists into this instance.
        adapter = new SortAdapter(getActivity(), sortModels, false);
        sortListView.setAdapter(adapter);

    }

    /**
     * 从服务器下载朋友列表
     */
    private void getDataFromService(final boolean isRefresh) {
        page = 0;
        // The session string is appended directly to the base URL, followed by &page=0.
        String url = Constant.FRIENDSLIST + new SPUtils(getActivity()).takePlumSession() + "&page=" + page;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            // sortModels is emptied at the start of every parsed response, so a
                            // non-200 answer leaves it empty, and the error branch shows that
                            // empty list.
                            sortModels = new ArrayList<SortModel>();
                            // Pull-to-refresh becomes available once any server response has
                            // arrived.
                            sortListView.setPullRefreshEnable(true);
                            List<SortModel> models = new ArrayList<SortModel>();
                            JSONObject object = new JSONObject(s);
                            int ec = object.getInt("ec");
                            String em = object.getString("em");
                            // ec is the server's status: 200 is success, 408 changes nothing on
                            // screen, and any other value shows the message em.
                            if (ec == 200) {
                                /**
                                 * 先将数据解析出来存放到一个list里面并存入数据库，然后给adapter
                                 */
                                JSONArray data = object.getJSONArray("data");
                                int length = data.length();
                                // On refresh the stored friends are dropped and the table
                                // recreated before the new rows are added, so the database matches
                                // this response. On first load the table was already empty.
                                if (isRefresh) {
                                    //删除数据库对应的用户信息在创建一个
                                    manager.deleteFriends();
                                    manager.createFriTable();

                                }
                                for (int i = 0; i < length; i++) {
                                    Gson gson = new Gson();
                                    // Each array element is turned back into JSON text with
                                    // toString and parsed by Gson into a SortModel.
                                    SortModel model = gson.fromJson(data.get(i).toString(), SortModel.class);
                                    models.add(model);
                                    //将列表信息存放到数据库
                                    manager.addFriend(model);

                                }


                                // Both branches call filledData, so even an empty result replaces
                                // the old list with an empty adapter.
                                if (models.size() > 0) {
                                    filledData(models);
                                    tipText.setVisibility(View.GONE);
                                } else {
                                    filledData(models);
                                    tipText.setVisibility(View.VISIBLE);
                                    Toast.makeText(getActivity(), "还没有好友", Toast.LENGTH_SHORT).show();
                                }
                            } else if (ec == 408) {
                            } else {
                                // Any status other than 200 or 408: an empty list with the tip and
                                // the server's message.
                                tipText.setVisibility(View.VISIBLE);
                                adapter = new SortAdapter(getActivity(), sortModels, false);
                                sortListView.setAdapter(adapter);
                                Toast.makeText(getActivity(), em, Toast.LENGTH_SHORT).show();
                            }
                            if (isRefresh) {

                            }
                            // Reached for every response that parses as JSON, whether or not it
                            // was a refresh.
                            sortListView.stopRefresh();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Only a refresh has a spinner to stop; the first load just shows the
                        // toast.
                        if (isRefresh) {
                            sortListView.stopRefresh();
                        }
                        Toast.makeText(getActivity(), R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
                    }
                });
        queue.add(request);
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<SortModel> filteredList = new ArrayList<SortModel>();

        // With no contacts there is nothing to filter, and the adapter may never have been
        // created, so nothing happens.
        if (sortModels.size() > 0) {
            if (TextUtils.isEmpty(filterStr)) {
                // Empty text restores the full list; the adapter then holds sortModels itself, not
                // a copy.
                filteredList = sortModels;
            } else {
                filteredList.clear();
                for (SortModel sortModel : sortModels) {
                    String company = null;
                    String name = null;
                    if (!TextUtils.isEmpty(sortModel.getNickname_note())) {
                        name = sortModel.getNickname_note();
                        System.out.println("备注" + name);
                    } else {
                        System.out.println("昵称");
                        name = sortModel.getNickname();
                    }
                    if (!TextUtils.isEmpty(sortModel.getCompany())) {
                        company = sortModel.getCompany();
                        System.out.println("公司");
                    }
                    // A contact matches if its name contains the text or the name's pinyin starts
                    // with it; the company, when present, is checked the same way. For example, if
                    // getSelling gives "zhangsan" for a name, "zh" matches and "san" does not. The
                    // comparison is case-sensitive, since the text is not converted.
                    if (name.indexOf(filterStr.toString()) != -1
                            || characterParser.getSelling(name).startsWith(
                            filterStr.toString()) ||
                            (company != null && (company.indexOf(filterStr.toString()) != -1
                            || characterParser.getSelling(company).startsWith(
                            filterStr.toString()))) ) {
                        filteredList.add(sortModel);
                    }

                }
            }

            // 根据a-z进行排序
            Collections.sort(filteredList, pinyinComparator);
            // Replaces the list inside the current adapter instead of creating a new adapter.
            adapter.updateListView(filteredList);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Sets up the receiver. isAddNewPeople, set by broadcasts that arrived while this screen
        // was away, then triggers a reload from the database.
        initBroadCast();
        if (isAddNewPeople) {
            // A PersonDBManager local to this call, separate from the field.
            PersonDBManager manager = new PersonDBManager(getActivity());
            List<SortModel> models = manager.findFriends();
            if (models.size() > 0) {
                tipText.setVisibility(View.GONE);
                filledData(models);
            } else {
                // With no friends left, an empty adapter replaces the list, so removed contacts
                // disappear from the screen.
                adapter = new SortAdapter(getActivity(), models, false);
                sortListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                tipText.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), "还没有好友", Toast.LENGTH_SHORT).show();
            }
            // Cleared so that several broadcasts cause only one reload.
            isAddNewPeople = false;
        }
    }

    /**
     * Listens for the five actions declared at the top of the class.
     */
    private void initBroadCast(){

        IntentFilter filter = new IntentFilter();
        filter.addAction(ADDFRIENDS);
        filter.addAction(LAHEI);
        filter.addAction(CANCLELAHEI);
        filter.addAction(CANCLEFRIENDS);
        filter.addAction(REVISEBEIZHU);
        getActivity().registerReceiver(myBroadCast, filter);

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("-----------------addressFragment----destroy");
        // answers still on their way are dropped with the screen, and the queue's threads end
        Tools.cancelAll(queue);
        queue.stop();
        getActivity().unregisterReceiver(myBroadCast);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRefresh() {
        // Clearing the search text fires the TextWatcher, which restores the full list before the
        // new data arrives.
        mClearEditText.setText("");
        getDataFromService(true);
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * 获取客服信息
     */
    public void requestKeFuMessage() {
        String url = Constant.KEFU + new SPUtils(getActivity()).takePlumSession();
        System.out.println("kefu" + Constant.KEFU);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    int ec = object.getInt("ec");
                    if (ec == 200) {
                        JSONObject data = object.getJSONObject("data");
                        String id = data.getString("id");
                        String name = data.getString("name");
                        String avatar = data.getString("avatar");
                        // Cached in MyApplication, so later creations of this fragment skip the
                        // request.
                        MyApplication.getInstance().setKefuMid(id);
                        MyApplication.getInstance().setKefuAvatar(avatar);
                        MyApplication.getInstance().setKefuName(name);
                        gangLayout.setClickable(true);
                        // The same self-check as in onCreateView: the logged-in service account
                        // does not see itself.
                        if (manager.findPerson().getId() == Integer.valueOf(id)) {
                            gangLayout.setVisibility(View.GONE);
                        } else {
                            tvGangMao.setText(name);
                            ImageLoader.getInstance().displayImage(avatar, civGangImg);
                        }

                    } else {
                        String em = object.getString("em");
                        Toast.makeText(getActivity(), em, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getActivity(), R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(request);
    }
    /**
     * Four of the actions only set a flag for the next onResume, while a note change rebuilds the
     * list at once from the database.
     */
    private class AddressBroadCast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(ADDFRIENDS)) {
                isAddNewPeople = true;
            } else if(action.equals(LAHEI)){
                isAddNewPeople = true;
            } else if(action.equals(CANCLELAHEI)){
                isAddNewPeople = true;
            }else if(action.equals(CANCLEFRIENDS)){
                isAddNewPeople = true;
            }else if (action.equals(REVISEBEIZHU)){
                // Uses the field manager. filledData installs a new adapter holding the full list,
                // so any active search filter is dropped until the text changes again.
                List<SortModel> models = manager.findFriends();
                filledData(models);
            }


        }
    }
}
