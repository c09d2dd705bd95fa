/*
 * Searches the user's friends stored in the local database as the user types, and opens a
 * conversation when a result is tapped. onCreate loads the friends once into sortModels and gives
 * each one a sort letter. Each text change then rebuilds filteredList and a new SortAdapter from
 * sortModels. The item click reads filteredList, so the click handler and the adapter always use
 * the same list.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullListView;
import com.quareto.oillv.R;
import com.quareto.oillv.beans.SortModel;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.rongyun.ConversationActivity;
import com.quareto.oillv.views.CharacterParser;
import com.quareto.oillv.views.ClearEditText;
import com.quareto.oillv.views.PinyinComparator;
import com.quareto.oillv.views.SortAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 搜索
 */

public class SouSuoActivity extends Activity {
    private ImageView back;
    private ClearEditText mClearEditText;

    private AbPullListView sortListView;

    private TextView tvTipText;

    private SortAdapter adapter;

    private List<SortModel> sortModels;

    private CharacterParser characterParser;
    private List<SortModel> filteredList;

    private PinyinComparator pinyinComparator;


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sousuo);
        back = (ImageView) findViewById(R.id.img_back);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        sortListView = (AbPullListView) findViewById(R.id.sousuo_list);
        // Pull-to-refresh and load-more are off because the results come only from the local list.
        sortListView.setPullLoadEnable(false);
        sortListView.setPullRefreshEnable(false);
        tvTipText = (TextView) findViewById(R.id.tipText);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SouSuoActivity.this.finish();
            }
        });
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        //获取数据
        PersonDBManager personDBManager = new PersonDBManager(this);
        // The friends are loaded only when the count is above zero; with none, sortModels stays
        // null and every non-empty search shows the no-friends tip.
        int number = personDBManager.queryFriends();
        if (number > 0) {
            List<SortModel> myFriends = personDBManager.findFriends();

            if (myFriends.size() > 0) {
                filledData(myFriends);
            }
        } else {
            Toast.makeText(SouSuoActivity.this, R.string.no_sousuo, Toast.LENGTH_SHORT).show();
        }


        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

        //根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("------------ontextChanged");
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The list position is one past the index in filteredList, hence position - 1.
                SortModel sortModel = filteredList.get(position - 1);
                // The conversation title prefers the friend's note and falls back to the nickname,
                // the same rule that filledData and filterData use.
                String title = "";
                if (sortModel.getNickname_note() == null || sortModel.getNickname_note().equals("")) {
                    title = sortModel.getNickname();
                } else {
                    title = sortModel.getNickname_note();
                }
                //启动会话界面
                Intent intent = new Intent(SouSuoActivity.this, ConversationActivity.class);
                intent.putExtra("title", title);
                // The friend's mid is passed as a String under "id" together with the title.
                intent.putExtra("id", String.valueOf(sortModel.getMid()));

                SouSuoActivity.this.startActivity(intent);
            }
        });
    }


    /**
     * 为ListView填充数据
     *
     * @param friends
     */
    private void filledData(List<SortModel> friends) {

        // Builds a new list but sets the sort letter on the same SortModel objects that the
        // database query returned.
        sortModels = new ArrayList<SortModel>();

        for (int i = 0; i < friends.size(); i++) {
            SortModel sortModel = friends.get(i);

            //汉字转换成拼音
            String pinyin;
            // The spelling is taken from the note when it is non-empty, otherwise from the
            // nickname.
            if (friends.get(i).getNickname_note() != null && friends.get(i).getNickname_note().length() > 0) {
                pinyin = characterParser.getSelling(friends.get(i).getNickname_note());
            } else {
                pinyin = characterParser.getSelling(friends.get(i).getNickname());
            }

            //获取首字母
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                // The first character of the spelling is uppercased; if it is A–Z that letter is
                // used, otherwise "#". For example "w…" gives "W" and "3…" gives "#".
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            sortModels.add(sortModel);
        }
        // 根据a-z进行排序
        Collections.sort(sortModels, pinyinComparator);

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        System.out.println("------------------filterData");
        // Non-empty input shows the list and hides the tip; empty input hides the list and shows
        // the search hint instead.
        if (filterStr != null && filterStr.length() > 0) {
            sortListView.setVisibility(View.VISIBLE);
            tvTipText.setVisibility(View.GONE);

            // A new list is created on every call, and the adapter and the item click both index
            // this list.
            filteredList = new ArrayList<SortModel>();
            if (TextUtils.isEmpty(filterStr)) {
                filteredList = sortModels;
            } else if (sortModels != null) {
                filteredList.clear();
                for (SortModel sortModel : sortModels) {
                    String name;
                    if (sortModel.getNickname_note() != null && sortModel.getNickname_note().length() > 0) {
                        name = sortModel.getNickname_note();
                    } else {
                        name = sortModel.getNickname();
                    }

                    // A friend matches when the typed text appears anywhere in the display name,
                    // or when the name's converted spelling starts with it.
                    if (name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)) {
                        filteredList.add(sortModel);
                    }
                }
            }
            // With zero matches the tip is shown, but an adapter over the empty list is still set
            // below.
            if (filteredList.size() <= 0) {
                tvTipText.setVisibility(View.VISIBLE);
                tvTipText.setText(R.string.sousou_no_friends);
            }
            // 根据a-z进行排序
            Collections.sort(filteredList, pinyinComparator);
            // A new adapter is built on each change rather than updating the existing one.
            adapter = new SortAdapter(this, filteredList, false);
            sortListView.setAdapter(adapter);
        } else {
            sortListView.setVisibility(View.GONE);
            tvTipText.setVisibility(View.VISIBLE);
            tvTipText.setText(R.string.sousou);
        }
    }

}
