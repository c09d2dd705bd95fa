/*
 * Stand-in for the Rong IM library's Message: one message kept in a conversation.
 */
package io.rong.imlib.model;

/**
 * Read-only, four fields; the library's Message also carries target, conversation type and
 * setters.
 */
public class Message {

    private final String senderUserId;
    private final MessageContent content;
    private final long sentTime;
    private final int messageId;

    public Message(String senderUserId, MessageContent content, long sentTime, int messageId) {
        this.senderUserId = senderUserId;
        this.content = content;
        this.sentTime = sentTime;
        this.messageId = messageId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    public long getSentTime() {
        return sentTime;
    }

    public int getMessageId() {
        return messageId;
    }
}
