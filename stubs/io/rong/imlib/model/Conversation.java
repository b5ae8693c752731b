/*
 * Stand-in for the RongCloud IM SDK conversation model (io.rong.imlib.model.Conversation).
 * A conversation is one (type, target id) pair in the current user's message box, kept by the
 * in-process hub (io.rong.imlib.InProcessHub).
 */
package io.rong.imlib.model;

import java.util.Locale;

/**
 * Unlike the SDK's Conversation, which is Parcelable, this stub class is not, so it cannot be
 * written to a Parcel or put into an Intent or Bundle as one.
 */
public class Conversation {

    /**
     * Kinds of conversation. getName() is the lower-case word used in conversation URIs
     * (rong://<package>/conversation/<name>?targetId=...).
     */
    public enum ConversationType {
        NONE(0),
        PRIVATE(1),
        DISCUSSION(2),
        GROUP(3),
        CHATROOM(4),
        CUSTOMER_SERVICE(5),
        SYSTEM(6),
        APP_PUBLIC_SERVICE(7),
        PUBLIC_SERVICE(8);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name().toLowerCase(Locale.US);
        }

        /**
         * The type with this value, or NONE.
         */
        public static ConversationType setValue(int value) {
            for (ConversationType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return NONE;
        }

        /**
         * The type whose getName() is this word (any case), or null.
         */
        public static ConversationType fromName(String name) {
            if (name == null) {
                return null;
            }
            for (ConversationType type : values()) {
                if (type.getName().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    private ConversationType conversationType;
    private String targetId;
    private String conversationTitle;
    private MessageContent latestMessage;
    private int latestMessageId = -1;
    private String senderUserId;
    private long sentTime;
    private long receivedTime;
    private int unreadMessageCount;
    private boolean isTop;

    public Conversation() {
    }

    public static Conversation obtain(ConversationType type, String targetId, String title) {
        Conversation conversation = new Conversation();
        conversation.setConversationType(type);
        conversation.setTargetId(targetId);
        conversation.setConversationTitle(title);
        return conversation;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public void setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(MessageContent latestMessage) {
        this.latestMessage = latestMessage;
    }

    public int getLatestMessageId() {
        return latestMessageId;
    }

    public void setLatestMessageId(int latestMessageId) {
        this.latestMessageId = latestMessageId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    /**
     * A copy, so callers can't change the hub's record.
     */
    public Conversation copy() {
        Conversation c = obtain(conversationType, targetId, conversationTitle);
        c.latestMessage = latestMessage;
        c.latestMessageId = latestMessageId;
        c.senderUserId = senderUserId;
        c.sentTime = sentTime;
        c.receivedTime = receivedTime;
        c.unreadMessageCount = unreadMessageCount;
        c.isTop = isTop;
        return c;
    }

    @Override
    public String toString() {
        return "Conversation{" + conversationType + ", " + targetId + ", unread=" + unreadMessageCount + "}";
    }
}
