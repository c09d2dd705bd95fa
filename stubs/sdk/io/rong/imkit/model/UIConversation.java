/*
 * Stand-in for the Rong IM kit's UIConversation: one row of the conversation list (type, target,
 * title from the user/group info, latest message text, its time).
 */
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

public class UIConversation {

    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String title;
    private final CharSequence content;
    private final long time;

    public UIConversation(Conversation.ConversationType conversationType, String targetId, String title,
                          CharSequence content, long time) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.title = title;
        this.content = content;
        this.time = time;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationTargetId() {
        return targetId;
    }

    public String getUIConversationTitle() {
        return title;
    }

    public CharSequence getConversationContent() {
        return content;
    }

    /** the latest message's time in ms, 0 when there is none */
    public long getUIConversationTime() {
        return time;
    }
}
