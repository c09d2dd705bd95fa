/*
 * Sends one typed text as a separate RongIM private message to each contact picked on
 * ChooseSendFriends. The picks live in MyApplication.getChooseFriends(), a list of id-to-name
 * maps, which onResume flattens into idList and a name label each time the screen returns. The
 * send button loops over idList on a background thread. Callbacks count answers in a shared
 * two-slot array until every message has answered, then post the outcome to myHandler. Full
 * success clears the selection and closes the screen.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quareto.oillv.R;
import com.quareto.oillv.utils.Tools;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 批量发送私聊消息
 */
public class MulSendMsg extends Activity {

    private Button btnAddFriends;
    private TextView tvNames;
    private TextView title;
    private ImageView back;
    private EditText sendText;
    private Button btnSend;

    private List<String> idList; //选中的发送对象id列表

    /**
     * Created on the main thread, so the work for what == 1 or 2, posted from the send callbacks,
     * runs on the UI thread.
     */
    Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Tools.DissmisProgressDialog();
                    // Clearing the shared selection means the next visit starts with no
                    // recipients.
                    MyApplication.getChooseFriends().clear();
                    finish();
                    Toast.makeText(MulSendMsg.this, "发送成功！", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    // Some messages failed: the screen and the selection stay, so the user can send again.
                    Tools.DissmisProgressDialog();
                    Toast.makeText(MulSendMsg.this, msg.arg1 + "条消息发送失败！", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mulsend_msg);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        btnAddFriends = (Button) findViewById(R.id.add_send_friends);
        tvNames = (TextView) findViewById(R.id.send_names);
        idList = new ArrayList<>();
        btnAddFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MulSendMsg.this, ChooseSendFriends.class);
                // onActivityResult only calls super; the new selection is picked up from
                // MyApplication in onResume.
                startActivityForResult(i, 1122);
            }
        });

        title = (TextView) findViewById(R.id.top_title);
        title.setText(R.string.send_mul_msg);
        back = (ImageView) findViewById(R.id.top_back);
        sendText = (EditText) findViewById(R.id.send_text);
        btnSend = (Button) findViewById(R.id.btn_send_msg);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the back view also drops the selection.
                MyApplication.getChooseFriends().clear();
                finish();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String showMessage = sendText.getText().toString().trim();
                // Fixed before the thread starts. The callbacks compare the answered count with it
                // to detect the last reply.
                final int length = idList.size();
                // One TextMessage object is reused for every recipient.
                final TextMessage content = TextMessage.obtain(showMessage);
                final int[] answers = {0, 0}; // 已回调的条数，其中失败的条数
                // Because of trim, whitespace-only text counts as empty.
                if (showMessage.length() <= 0 || showMessage.equals("")) {
                    Toast.makeText(MulSendMsg.this, "发送内容不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    if (idList.size() <= 0) {
                        Toast.makeText(MulSendMsg.this, "至少要一个发送对象！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Tools.ShowProgressDialog("发送中...", MulSendMsg.this);
                    // Sending runs off the UI thread so the one-second pauses do not freeze the
                    // screen.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // i starts at 1, so the pause comes before the 5th, 10th and later
                            // messages. For example, 12 recipients pause twice, before messages 5
                            // and 10.
                            for (int i = 1; i <= length; i++) {
                                // 每发送5条暂停1秒
                                if (i % 5 == 0) {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, idList.get(i - 1), content, null, null, new RongIMClient.SendMessageCallback() {
                                    @Override
                                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                                        // A failure raises both counts. Whichever callback is last
                                        // posts what 2 with the failure count in arg1.
                                        answers[1]++;
                                        if (++answers[0] == length) {
                                            myHandler.obtainMessage(2, answers[1], 0).sendToTarget();
                                        }
                                    }

                                    @Override
                                    public void onSuccess(Integer integer) {
                                        // The result is posted once every message has answered.
                                        if (++answers[0] == length) {
                                            // what is 1 only when no failure was counted. For
                                            // example, 3 recipients with 1 failure post what 2
                                            // with arg1 1.
                                            myHandler.obtainMessage(answers[1] > 0 ? 2 : 1, answers[1], 0).sendToTarget();
                                        }
                                    }
                                });
                            }

                        }
                    }).start();


                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
            // idList is rebuilt from scratch each time, so a changed selection replaces the old
            // one instead of adding to it.
            int length = MyApplication.getChooseFriends().size();
            StringBuffer buffer = new StringBuffer();
            idList.clear();

            for (int i = 0; i < length; i++) {
                Set keys = MyApplication.getChooseFriends().get(i).keySet();
                Map<Integer, String> item = MyApplication.getChooseFriends().get(i);
                Iterator iterator = keys.iterator();

                while (iterator.hasNext()) {
                    // Each key goes through toString into an int and then back to a String id for
                    // RongIM. Its name is followed by '、'.
                    int key = Integer.valueOf(iterator.next().toString());
                    String name = item.get(key);
                    idList.add(String.valueOf(key));

                    buffer.append(name);
                    buffer.append("、");
                }
            }

        // Drops the trailing separator, so "A、B、" shows as "A、B". With no picks the buffer is
        // empty and the label is cleared.
        if(buffer.length() > 1) {
            String finalStr = buffer.substring(0, buffer.length() - 1);
            tvNames.setText(finalStr);
        } else {
            tvNames.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
