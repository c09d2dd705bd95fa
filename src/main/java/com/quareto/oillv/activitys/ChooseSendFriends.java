/*
 * Multi-select list of friends read from PersonDBManager, used to pick recipients for group
 * messages. On confirm, each checked friend is written to MyApplication.getChooseFriends() as a
 * single-entry map from mid to display name, and the screen returns RESULT_OK. names is built in
 * the same order as friends, so index i means the same person in both lists and in the checked
 * positions.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quareto.oillv.R;
import com.quareto.oillv.beans.SortModel;
import com.quareto.oillv.db.PersonDBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择群发消息的好友，选中的好友放入 MyApplication.getChooseFriends()
 */
public class ChooseSendFriends extends Activity {

    private ListView lv_friends;
    private List<SortModel> friends;
    /**
     * Runs parallel to friends: names.get(i) is the label shown for friends.get(i).
     */
    private List<String> names = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_choose_friends);
        ((TextView) findViewById(R.id.top_title)).setText("选择好友");
        ((ImageView) findViewById(R.id.top_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes without calling setResult, so the caller gets RESULT_CANCELED and
                // the shared list is left as it was.
                finish();
            }
        });

        friends = new PersonDBManager(this).findFriends();
        for (SortModel model : friends) {
            // 有备注显示备注，否则显示昵称
            names.add(model.getNickname_note() != null && !model.getNickname_note().equals("") ? model.getNickname_note() : model.getNickname());
        }
        lv_friends = (ListView) findViewById(R.id.lv_friends);
        // Multiple-choice mode makes getCheckedItemPositions track each row's checked state.
        lv_friends.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv_friends.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));

        Button sure = (Button) findViewById(R.id.btn_sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared list is cleared first, so confirming replaces any earlier selection
                // instead of adding to it.
                MyApplication.getChooseFriends().clear();
                SparseBooleanArray checked = lv_friends.getCheckedItemPositions();
                for (int i = 0; i < friends.size(); i++) {
                    // SparseBooleanArray.get returns false for rows that were never touched.
                    if (checked.get(i)) {
                        // Each chosen friend becomes its own one-entry map.
                        Map<Integer, String> item = new HashMap<Integer, String>();
                        item.put(friends.get(i).getMid(), names.get(i));
                        MyApplication.getChooseFriends().add(item);
                    }
                }
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
