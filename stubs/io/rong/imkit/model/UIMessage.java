/*
 * Stand-in for the RongCloud IM kit's list item model io.rong.imkit.model.UIMessage: a stored
 * Message as the conversation screen shows it, with the sender's resolved user info.
 */
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * Only the message and the sender's info are held here. The kit's UIMessage also keeps display
 * state such as upload progress.
 */
public class UIMessage {

    private final Message message;
    private UserInfo userInfo;

    public UIMessage(Message message) {
        this.message = message;
    }

    public static UIMessage obtain(Message message) {
        return new UIMessage(message);
    }

    public Message getMessage() {
        return message;
    }

    public Message.MessageDirection getMessageDirection() {
        return message.getMessageDirection();
    }

    public MessageContent getContent() {
        return message.getContent();
    }

    public int getMessageId() {
        return message.getMessageId();
    }

    public Conversation.ConversationType getConversationType() {
        return message.getConversationType();
    }

    public String getTargetId() {
        return message.getTargetId();
    }

    public String getSenderUserId() {
        return message.getSenderUserId();
    }

    public String getObjectName() {
        return message.getObjectName();
    }

    public long getSentTime() {
        return message.getSentTime();
    }

    public long getReceivedTime() {
        return message.getReceivedTime();
    }

    public Message.SentStatus getSentStatus() {
        return message.getSentStatus();
    }

    /** The sender's info: resolved through the user info provider, else the content's own. */
    public UserInfo getUserInfo() {
        if (userInfo != null) {
            return userInfo;
        }
        return message.getContent() != null ? message.getContent().getUserInfo() : null;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
