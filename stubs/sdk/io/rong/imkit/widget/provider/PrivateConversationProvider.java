/*
 * Stand-in for the Rong IM kit's PrivateConversationProvider: binds a conversation into a row made
 * by the stand-in ConversationListAdapter (title, latest message, time).
 */
package io.rong.imkit.widget.provider;

import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.rong.imkit.model.UIConversation;

public class PrivateConversationProvider {

    public void bindView(View v, int position, UIConversation data) {
        TextView[] texts = (TextView[]) v.getTag();
        texts[0].setText(data.getUIConversationTitle());
        texts[1].setText(data.getConversationContent());
        texts[2].setText(data.getUIConversationTime() == 0 ? ""
                : new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(data.getUIConversationTime())));
    }
}
