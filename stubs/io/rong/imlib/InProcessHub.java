/*
 * Part of the stand-in for the RongCloud IM SDK: the in-process message hub that replaces the
 * RongCloud servers. It keeps, in memory, a message box per user id (conversations with their
 * messages and unread counts), group members, chat room members and chat room history, and hands
 * each message to the receivers that are online (connected through RongIMClient). Messages for a
 * user who is offline wait in that user's box and are handed over on the next connect.
 *
 * Group members are the users who sent to the group or opened its conversation
 * (RongIM.startGroupChat), and those the app's server synced into it (asked at each group send).
 * Chat room messages are not stored in boxes; a room keeps its latest MAX_ROOM_HISTORY messages
 * for users who join later.
 */
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class InProcessHub {

    /** Receives messages for one connected user. Called on the sender's thread, outside the hub lock. */
    public interface Endpoint {
        void deliver(Message message, int left);
    }

    /** Told when a user's box changed (a message stored, a conversation removed or read). */
    public interface BoxListener {
        void onBoxChanged(String userId, Conversation.ConversationType type, String targetId);
    }

    /** A send that the hub refused, with the reason. */
    public static final class HubException extends Exception {
        private static final long serialVersionUID = 1L;
        private final RongIMClient.ErrorCode code;

        public HubException(RongIMClient.ErrorCode code) {
            super(code.getMessage());
            this.code = code;
        }

        public RongIMClient.ErrorCode getCode() {
            return code;
        }
    }

    public static final int MAX_ROOM_HISTORY = 200;

    private static final class Conv {
        final Conversation conversation;
        final ArrayList<Message> messages = new ArrayList<>();

        Conv(Conversation conversation) {
            this.conversation = conversation;
        }
    }

    private static final class Box {
        final LinkedHashMap<String, Conv> conversations = new LinkedHashMap<>();
        final ArrayList<Message> pending = new ArrayList<>();
    }

    private static final Object LOCK = new Object();
    private static int nextMessageId = 1;
    private static final Map<String, Box> boxes = new HashMap<>();
    private static final Map<String, Set<String>> groupMembers = new HashMap<>();
    private static final Map<String, Set<String>> roomMembers = new HashMap<>();
    private static final Map<String, LinkedList<Message>> roomHistory = new HashMap<>();
    private static final Map<String, Endpoint> online = new HashMap<>();
    private static final List<BoxListener> listeners = new CopyOnWriteArrayList<>();

    private InProcessHub() {
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + ":" + targetId;
    }

    private static Box box(String userId) {
        Box box = boxes.get(userId);
        if (box == null) {
            box = new Box();
            boxes.put(userId, box);
        }
        return box;
    }

    private static Conv conv(String userId, Conversation.ConversationType type, String targetId) {
        Box box = box(userId);
        String k = key(type, targetId);
        Conv c = box.conversations.get(k);
        if (c == null) {
            c = new Conv(Conversation.obtain(type, targetId, null));
            box.conversations.put(k, c);
        }
        return c;
    }

    /** The message-type name of a content: its MessageTag value, or its class name. */
    public static String objectNameOf(MessageContent content) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return tag != null ? tag.value() : content.getClass().getName();
    }

    /** The MessageTag flag of a content; untagged contents count as ISCOUNTED. */
    public static int flagOf(MessageContent content) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return tag != null ? tag.flag() : MessageTag.ISCOUNTED;
    }

    private static boolean isGroupLike(Conversation.ConversationType type) {
        return type == Conversation.ConversationType.GROUP || type == Conversation.ConversationType.DISCUSSION;
    }

    // ---- presence ----

    /**
     * Marks the user online at this endpoint and returns (and clears) the messages that arrived
     * while the user was offline, oldest first.
     */
    public static List<Message> goOnline(String userId, Endpoint endpoint) {
        synchronized (LOCK) {
            online.put(userId, endpoint);
            Box box = box(userId);
            List<Message> pending = new ArrayList<>(box.pending);
            box.pending.clear();
            return pending;
        }
    }

    /** Marks the user offline if this endpoint is the one registered, and leaves the user's chat rooms. */
    public static void goOffline(String userId, Endpoint endpoint) {
        synchronized (LOCK) {
            if (online.get(userId) == endpoint) {
                online.remove(userId);
            }
            for (Set<String> members : roomMembers.values()) {
                members.remove(userId);
            }
        }
    }

    public static boolean isOnline(String userId) {
        synchronized (LOCK) {
            return online.containsKey(userId);
        }
    }

    // ---- groups and chat rooms ----

    /** Adds the user to a group (or discussion), so the group's messages reach the user. */
    public static void joinGroup(String userId, Conversation.ConversationType type, String groupId) {
        synchronized (LOCK) {
            String k = key(type, groupId);
            Set<String> members = groupMembers.get(k);
            if (members == null) {
                members = new LinkedHashSet<>();
                groupMembers.put(k, members);
            }
            members.add(userId);
        }
    }

    public static void quitGroup(String userId, Conversation.ConversationType type, String groupId) {
        synchronized (LOCK) {
            Set<String> members = groupMembers.get(key(type, groupId));
            if (members != null) {
                members.remove(userId);
            }
        }
    }

    public static List<String> getGroupMembers(Conversation.ConversationType type, String groupId) {
        synchronized (LOCK) {
            Set<String> members = groupMembers.get(key(type, groupId));
            return members == null ? new ArrayList<String>() : new ArrayList<>(members);
        }
    }

    /**
     * Adds the user to the chat room and returns up to historyCount of its latest messages
     * (oldest first), as received copies. historyCount <= 0 returns none.
     */
    public static List<Message> joinChatRoom(String userId, String roomId, int historyCount) {
        synchronized (LOCK) {
            Set<String> members = roomMembers.get(roomId);
            if (members == null) {
                members = new LinkedHashSet<>();
                roomMembers.put(roomId, members);
            }
            members.add(userId);
            List<Message> result = new ArrayList<>();
            LinkedList<Message> history = roomHistory.get(roomId);
            // Here any historyCount of 0 or less gives no history. In the RongCloud SDK,
            // joinChatRoom reads 0 as "use the default count" and only -1 as "fetch none".
            if (history != null && historyCount > 0) {
                int from = Math.max(0, history.size() - historyCount);
                for (int i = from; i < history.size(); i++) {
                    Message m = history.get(i).copy();
                    m.setMessageId(nextMessageId++);
                    m.setMessageDirection(userId.equals(m.getSenderUserId())
                            ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
                    m.setReceivedTime(System.currentTimeMillis());
                    result.add(m);
                }
            }
            return result;
        }
    }

    public static void quitChatRoom(String userId, String roomId) {
        synchronized (LOCK) {
            Set<String> members = roomMembers.get(roomId);
            if (members != null) {
                members.remove(userId);
                if (members.isEmpty()) {
                    roomMembers.remove(roomId);
                }
            }
        }
    }

    public static boolean isInChatRoom(String userId, String roomId) {
        synchronized (LOCK) {
            Set<String> members = roomMembers.get(roomId);
            return members != null && members.contains(userId);
        }
    }

    // ---- sending ----

    /**
     * Sends content from senderId to (type, targetId): stores the sender's copy, stores a received
     * copy in each receiver's box (or in the room history for chat rooms), and hands the received
     * copies to the receivers that are online. Returns the sender's copy.
     */
    public static Message send(String senderId, Conversation.ConversationType type, String targetId,
                               MessageContent content) throws HubException {
        if (senderId == null || senderId.length() == 0) {
            throw new HubException(RongIMClient.ErrorCode.NOT_CONNECTED);
        }
        if (type == null || targetId == null || targetId.length() == 0 || content == null
                || type == Conversation.ConversationType.NONE) {
            throw new HubException(RongIMClient.ErrorCode.PARAMETER_ERROR);
        }
        String objectName = objectNameOf(content);
        int flag = flagOf(content);
        boolean persisted = (flag & MessageTag.ISPERSISTED) != 0 && (flag & MessageTag.STATUS) == 0;
        boolean counted = (flag & MessageTag.ISCOUNTED) == MessageTag.ISCOUNTED && persisted;
        long now = System.currentTimeMillis();

        Message sent = Message.obtain(targetId, type, content);
        sent.setSenderUserId(senderId);
        sent.setMessageDirection(Message.MessageDirection.SEND);
        sent.setSentStatus(Message.SentStatus.SENT);
        sent.setObjectName(objectName);
        sent.setSentTime(now);

        List<String> synced = type == Conversation.ConversationType.GROUP
                ? RongIMClient.syncedGroupMembers(targetId) : new ArrayList<String>();
        List<Object[]> deliveries = new ArrayList<>();
        List<String[]> changed = new ArrayList<>();
        synchronized (LOCK) {
            sent.setMessageId(nextMessageId++);
            List<String> receivers = new ArrayList<>();
            if (type == Conversation.ConversationType.CHATROOM) {
                Set<String> members = roomMembers.get(targetId);
                if (members == null || !members.contains(senderId)) {
                    throw new HubException(RongIMClient.ErrorCode.NOT_IN_CHATROOM);
                }
                for (String m : members) {
                    if (!m.equals(senderId)) {
                        receivers.add(m);
                    }
                }
                if (persisted) {
                    LinkedList<Message> history = roomHistory.get(targetId);
                    if (history == null) {
                        history = new LinkedList<>();
                        roomHistory.put(targetId, history);
                    }
                    history.add(sent.copy());
                    while (history.size() > MAX_ROOM_HISTORY) {
                        history.removeFirst();
                    }
                }
            } else if (isGroupLike(type)) {
                String k = key(type, targetId);
                Set<String> members = groupMembers.get(k);
                if (members == null) {
                    members = new LinkedHashSet<>();
                    groupMembers.put(k, members);
                }
                members.add(senderId);
                members.addAll(synced);
                for (String m : members) {
                    if (!m.equals(senderId)) {
                        receivers.add(m);
                    }
                }
            } else if (!targetId.equals(senderId)) {
                receivers.add(targetId);
            }

            if (persisted && type != Conversation.ConversationType.CHATROOM) {
                store(senderId, type, targetId, sent, false);
                changed.add(new String[]{senderId, targetId});
            }

            for (String receiver : receivers) {
                // In a private chat the receiver's conversation is with the sender.
                String receiverTarget = isGroupLike(type) || type == Conversation.ConversationType.CHATROOM
                        ? targetId : senderId;
                Message received = sent.copy();
                received.setMessageId(nextMessageId++);
                received.setTargetId(receiverTarget);
                received.setMessageDirection(Message.MessageDirection.RECEIVE);
                received.setSentStatus(Message.SentStatus.RECEIVED);
                received.setReceivedTime(now);
                if (persisted && type != Conversation.ConversationType.CHATROOM) {
                    store(receiver, type, receiverTarget, received, counted);
                    changed.add(new String[]{receiver, receiverTarget});
                }
                Endpoint endpoint = online.get(receiver);
                if (endpoint != null) {
                    deliveries.add(new Object[]{endpoint, received});
                } else if (persisted && type != Conversation.ConversationType.CHATROOM) {
                    box(receiver).pending.add(received);
                }
            }
        }
        // Each live delivery passes left as 0, one message at a time. In the RongCloud SDK, the
        // receive listener's left counts the messages still to come in a batch. Code that waits
        // for left to reach 0 therefore treats every message from this hub as the end of a batch.
        for (Object[] d : deliveries) {
            ((Endpoint) d[0]).deliver((Message) d[1], 0);
        }
        for (String[] c : changed) {
            notifyChanged(c[0], type, c[1]);
        }
        return sent;
    }

    private static void store(String userId, Conversation.ConversationType type, String targetId,
                              Message message, boolean counted) {
        Conv c = conv(userId, type, targetId);
        c.messages.add(message);
        Conversation conversation = c.conversation;
        conversation.setLatestMessage(message.getContent());
        conversation.setLatestMessageId(message.getMessageId());
        conversation.setSenderUserId(message.getSenderUserId());
        conversation.setSentTime(message.getSentTime());
        conversation.setReceivedTime(message.getReceivedTime());
        if (counted) {
            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        }
    }

    // ---- reading the box ----

    /** The user's conversations of the given types (all types when none are given), latest first. */
    public static List<Conversation> getConversationList(String userId, Conversation.ConversationType... types) {
        List<Conversation> result = new ArrayList<>();
        synchronized (LOCK) {
            Box box = boxes.get(userId);
            if (box == null) {
                return result;
            }
            for (Conv c : box.conversations.values()) {
                if (matches(c.conversation.getConversationType(), types)) {
                    result.add(c.conversation.copy());
                }
            }
        }
        Collections.sort(result, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                if (a.isTop() != b.isTop()) {
                    return a.isTop() ? -1 : 1;
                }
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        return result;
    }

    private static boolean matches(Conversation.ConversationType type, Conversation.ConversationType[] types) {
        if (types == null || types.length == 0) {
            return true;
        }
        for (Conversation.ConversationType t : types) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    public static Conversation getConversation(String userId, Conversation.ConversationType type, String targetId) {
        synchronized (LOCK) {
            Box box = boxes.get(userId);
            Conv c = box == null ? null : box.conversations.get(key(type, targetId));
            return c == null ? null : c.conversation.copy();
        }
    }

    /** The conversation's messages, oldest first; count <= 0 gives all, else the latest count. */
    public static List<Message> getMessages(String userId, Conversation.ConversationType type, String targetId, int count) {
        synchronized (LOCK) {
            Box box = boxes.get(userId);
            Conv c = box == null ? null : box.conversations.get(key(type, targetId));
            List<Message> result = new ArrayList<>();
            if (c == null) {
                return result;
            }
            int from = count <= 0 ? 0 : Math.max(0, c.messages.size() - count);
            for (int i = from; i < c.messages.size(); i++) {
                result.add(c.messages.get(i).copy());
            }
            return result;
        }
    }

    /** Removes the conversation and its messages from the user's box; true if it was there. */
    public static boolean removeConversation(String userId, Conversation.ConversationType type, String targetId) {
        boolean removed;
        synchronized (LOCK) {
            Box box = boxes.get(userId);
            removed = box != null && box.conversations.remove(key(type, targetId)) != null;
            if (box != null) {
                for (Iterator<Message> it = box.pending.iterator(); it.hasNext(); ) {
                    Message m = it.next();
                    if (m.getConversationType() == type && targetId.equals(m.getTargetId())) {
                        it.remove();
                    }
                }
            }
        }
        if (removed) {
            notifyChanged(userId, type, targetId);
        }
        return removed;
    }

    /** Empties the conversation's messages but keeps it in the list. */
    public static boolean clearMessages(String userId, Conversation.ConversationType type, String targetId) {
        synchronized (LOCK) {
            Box box = boxes.get(userId);
            Conv c = box == null ? null : box.conversations.get(key(type, targetId));
            if (c == null) {
                return false;
            }
            c.messages.clear();
            c.conversation.setLatestMessage(null);
            c.conversation.setLatestMessageId(-1);
            c.conversation.setUnreadMessageCount(0);
        }
        notifyChanged(userId, type, targetId);
        return true;
    }

    public static boolean clearUnread(String userId, Conversation.ConversationType type, String targetId) {
        boolean changed = false;
        synchronized (LOCK) {
            Box box = boxes.get(userId);
            Conv c = box == null ? null : box.conversations.get(key(type, targetId));
            if (c != null && c.conversation.getUnreadMessageCount() != 0) {
                c.conversation.setUnreadMessageCount(0);
                changed = true;
            }
        }
        if (changed) {
            notifyChanged(userId, type, targetId);
        }
        return true;
    }

    public static int getUnreadCount(String userId, Conversation.ConversationType type, String targetId) {
        Conversation c = getConversation(userId, type, targetId);
        return c == null ? 0 : c.getUnreadMessageCount();
    }

    public static int getTotalUnreadCount(String userId) {
        int total = 0;
        for (Conversation c : getConversationList(userId)) {
            total += c.getUnreadMessageCount();
        }
        return total;
    }

    // ---- listeners ----

    public static void addBoxListener(BoxListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeBoxListener(BoxListener listener) {
        listeners.remove(listener);
    }

    private static void notifyChanged(String userId, Conversation.ConversationType type, String targetId) {
        for (BoxListener l : listeners) {
            l.onBoxChanged(userId, type, targetId);
        }
    }

    /** Forgets every box, member and room (for a fresh start, e.g. between tests). */
    public static void reset() {
        synchronized (LOCK) {
            boxes.clear();
            groupMembers.clear();
            roomMembers.clear();
            roomHistory.clear();
            online.clear();
        }
    }
}
