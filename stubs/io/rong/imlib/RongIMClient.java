/*
 * Stand-in for the RongCloud IM SDK client (io.rong.imlib.RongIMClient), working in-process.
 * connect() checks the token with the app's server replacement
 * (GET {dida.baseUrl}/_im/validate?token=<t>, answering {"userId":"..."} or 404) and then puts the
 * user online in InProcessHub; messages, groups and chat rooms go through that hub. Every callback
 * to the app arrives on the main thread.
 */
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class RongIMClient {

    private static final String TAG = "RongIMClient";

    /** System property holding the server replacement's base URL. */
    public static final String BASE_URL_PROPERTY = "dida.baseUrl";

    // ---- callback types ----

    public enum ErrorCode {
        /**
         * These numbers are this stub's own small codes, while the SDK's error codes are mostly
         * five-digit values, so getValue() and fromValue() do not match numbers the real SDK
         * reports or expects.
         */
        UNKNOWN(-1, "unknown error"),
        CONNECTION_FAILED(1, "the IM server could not be reached"),
        SERVER_ERROR(2, "the IM server answered with an error"),
        TOKEN_INCORRECT(3, "the token is empty or not known"),
        NOT_CONNECTED(4, "not connected"),
        PARAMETER_ERROR(5, "missing or wrong argument"),
        NOT_IN_CHATROOM(6, "not a member of the chat room");

        private final int code;
        private final String msg;

        ErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return msg;
        }

        public static ErrorCode fromValue(int code) {
            for (ErrorCode c : values()) {
                if (c.code == code) {
                    return c;
                }
            }
            return UNKNOWN;
        }
    }

    public static abstract class ConnectCallback {
        /** The token was empty or the server did not know it. */
        public abstract void onTokenIncorrect();

        /** Connected as this user id. */
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T result);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /**
         * One received message; left is how many more are queued right behind it (offline or
         * chat room history messages). The return value is not used.
         */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {

        enum ConnectionStatus {
            NETWORK_UNAVAILABLE(-1, "network unavailable"),
            CONNECTED(0, "connected"),
            CONNECTING(1, "connecting"),
            DISCONNECTED(2, "disconnected"),
            KICKED_OFFLINE_BY_OTHER_CLIENT(3, "signed in elsewhere"),
            TOKEN_INCORRECT(4, "token incorrect");

            private final int code;
            private final String msg;

            ConnectionStatus(int code, String msg) {
                this.code = code;
                this.msg = msg;
            }

            public int getValue() {
                return code;
            }

            public String getMessage() {
                return msg;
            }
        }

        void onChanged(ConnectionStatus status);
    }

    // ---- state ----

    private static volatile RongIMClient instance;
    private static volatile Context appContext;
    private static volatile OnReceiveMessageListener receiveListener;
    private static volatile ConnectionStatusListener statusListener;
    private static Handler mainHandler;

    private static final ExecutorService worker = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger n = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "rong-im-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private volatile String currentUserId;
    private volatile ConnectionStatusListener.ConnectionStatus status =
            ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private final AtomicInteger connectSeq = new AtomicInteger();

    private final InProcessHub.Endpoint endpoint = new InProcessHub.Endpoint() {
        @Override
        public void deliver(final Message message, final int left) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    dispatchReceived(message, left);
                }
            });
        }
    };

    protected RongIMClient() {
    }

    /**
     * In this stub only the application context is kept; no app key is read or checked, whereas
     * the SDK's init needs an app key before connect() can work.
     */
    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        getInstance();
    }

    public static RongIMClient getInstance() {
        RongIMClient c = instance;
        if (c == null) {
            synchronized (RongIMClient.class) {
                c = instance;
                if (c == null) {
                    c = new RongIMClient();
                    instance = c;
                }
            }
        }
        return c;
    }

    /** The context given to init(), or null. */
    public static Context getContext() {
        return appContext;
    }

    // ---- threading helpers ----

    private static synchronized Handler main() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** Runs r on the main thread: now when already there, otherwise posted. */
    public static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            main().post(r);
        }
    }

    /** Posts r to the main thread, always after the current call returns. */
    public static void postToMain(Runnable r) {
        main().post(r);
    }

    /** Runs r on a background thread. */
    public static void runInBackground(Runnable r) {
        worker.execute(r);
    }

    // ---- listeners ----

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    private void dispatchReceived(Message message, int left) {
        OnReceiveMessageListener l = receiveListener;
        if (l != null) {
            l.onReceived(message, left);
        }
    }

    private void setStatus(final ConnectionStatusListener.ConnectionStatus newStatus) {
        if (status == newStatus) {
            return;
        }
        status = newStatus;
        final ConnectionStatusListener l = statusListener;
        if (l != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    l.onChanged(newStatus);
                }
            });
        }
    }

    // ---- connection ----

    /**
     * Checks the token with the server replacement on a background thread, then connects as the
     * user id it names. The callback (may be null) gets onTokenIncorrect for an empty or unknown
     * token, onError when the server can't be asked, onSuccess(userId) otherwise.
     */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final RongIMClient client = getInstance();
        final int seq = client.connectSeq.incrementAndGet();
        if (TextUtils.isEmpty(token)) {
            client.setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                }
            });
            return client;
        }
        client.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        runInBackground(new Runnable() {
            @Override
            public void run() {
                client.doConnect(seq, token, callback);
            }
        });
        return client;
    }

    /**
     * Instead of opening the SDK's own server connection, this stub checks the token over HTTP. An
     * unset dida.baseUrl property gives onError(CONNECTION_FAILED). A 401 or 403 is treated like a
     * 404, as an unknown token. Any other non-200 answer, or a reply without a userId, gives
     * SERVER_ERROR. Both timeouts are 15 seconds, so an unreachable server can hold the attempt
     * for up to 30 seconds before the callback fires.
     */
    private void doConnect(int seq, String token, final ConnectCallback callback) {
        final String userId;
        final ErrorCode error;
        boolean tokenRejected = false;
        String found = null;
        ErrorCode err = null;
        try {
            String base = System.getProperty(BASE_URL_PROPERTY);
            if (TextUtils.isEmpty(base)) {
                Log.e(TAG, "system property " + BASE_URL_PROPERTY + " is not set");
                err = ErrorCode.CONNECTION_FAILED;
            } else {
                while (base.endsWith("/")) {
                    base = base.substring(0, base.length() - 1);
                }
                URL url = new URL(base + "/_im/validate?token=" + URLEncoder.encode(token, "UTF-8"));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setRequestMethod("GET");
                try {
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        JSONObject json = new JSONObject(readAll(conn.getInputStream()));
                        found = json.optString("userId", null);
                        if (TextUtils.isEmpty(found)) {
                            err = ErrorCode.SERVER_ERROR;
                        }
                    } else if (code == HttpURLConnection.HTTP_NOT_FOUND || code == HttpURLConnection.HTTP_UNAUTHORIZED
                            || code == HttpURLConnection.HTTP_FORBIDDEN) {
                        tokenRejected = true;
                    } else {
                        err = ErrorCode.SERVER_ERROR;
                    }
                } finally {
                    conn.disconnect();
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "token check failed", e);
            err = ErrorCode.CONNECTION_FAILED;
        } catch (Exception e) {
            Log.w(TAG, "token check answer unreadable", e);
            err = ErrorCode.SERVER_ERROR;
        }
        userId = found;
        error = err;

        if (seq != connectSeq.get()) {
            // A later connect() or a disconnect() superseded this attempt.
            return;
        }
        if (tokenRejected) {
            setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                }
            });
            return;
        }
        if (error != null) {
            setStatus(error == ErrorCode.CONNECTION_FAILED
                    ? ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE
                    : ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(error);
                    }
                }
            });
            return;
        }

        String previous = currentUserId;
        if (previous != null && !previous.equals(userId)) {
            InProcessHub.goOffline(previous, endpoint);
        }
        currentUserId = userId;
        final List<Message> pending = InProcessHub.goOnline(userId, endpoint);
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(userId);
                }
                int left = pending.size();
                for (Message m : pending) {
                    dispatchReceived(m, --left);
                }
            }
        });
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * A group's members as the app's server synced them to the IM service
     * (GET {dida.baseUrl}/_im/group?groupId=); none when it can't be asked.
     */
    static List<String> syncedGroupMembers(String groupId) {
        List<String> ids = new java.util.ArrayList<>();
        try {
            URL url = new URL(System.getProperty(BASE_URL_PROPERTY) + "/_im/group?groupId=" + URLEncoder.encode(groupId, "UTF-8"));
            org.json.JSONArray members = new JSONObject(readAll(url.openStream())).getJSONArray("userIds");
            for (int i = 0; i < members.length(); i++) {
                ids.add(members.getString(i));
            }
        } catch (Exception e) {
            Log.w(TAG, "group members not known", e);
        }
        return ids;
    }

    /** Goes offline; messages sent to this user meanwhile wait in the user's box. */
    public void disconnect() {
        connectSeq.incrementAndGet();
        String userId = currentUserId;
        if (userId != null) {
            InProcessHub.goOffline(userId, endpoint);
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /** Goes offline and forgets the current user. */
    public void logout() {
        disconnect();
        currentUserId = null;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    private boolean isConnected() {
        return status == ConnectionStatusListener.ConnectionStatus.CONNECTED && currentUserId != null;
    }

    /** The id of the connected (or last connected) user, or null before the first connect. */
    public String getCurrentUserId() {
        return currentUserId;
    }

    // ---- messages ----

    /**
     * Sends content to (type, targetId) through the hub. pushContent and pushData would go into a
     * push notification; there are none in-process. The callback (may be null) gets the stored
     * message id, or an error when not connected, when an argument is missing, or (chat rooms)
     * when the user has not joined the room. Returns the sent message, or null on error.
     */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                               String pushContent, String pushData, final SendMessageCallback callback) {
        if (!isConnected()) {
            failSend(callback, ErrorCode.NOT_CONNECTED);
            return null;
        }
        try {
            final Message sent = InProcessHub.send(currentUserId, type, targetId, content);
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(sent.getMessageId());
                    }
                }
            });
            return sent;
        } catch (InProcessHub.HubException e) {
            failSend(callback, e.getCode());
            return null;
        }
    }

    /** Sends a message built with Message.obtain(targetId, type, content). */
    public Message sendMessage(Message message, String pushContent, String pushData, SendMessageCallback callback) {
        return sendMessage(message.getConversationType(), message.getTargetId(), message.getContent(),
                pushContent, pushData, callback);
    }

    /**
     * This stub always reports -1 as the message id and stores nothing, so a NOT_CONNECTED or hub
     * failure leaves no record; the SDK instead keeps the failed message and reports its id, so
     * that it can be resent.
     */
    private static void failSend(final SendMessageCallback callback, final ErrorCode code) {
        Log.w(TAG, "send failed: " + code.getMessage());
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(-1, code);
                }
            }
        });
    }

    // ---- chat rooms ----

    /**
     * Joins the chat room; afterwards up to defMessageCount of the room's latest messages arrive
     * through the receive listener (defMessageCount <= 0: none, at most 50).
     */
    public void joinChatRoom(final String chatRoomId, int defMessageCount, final OperationCallback callback) {
        if (TextUtils.isEmpty(chatRoomId)) {
            failOperation(callback, ErrorCode.PARAMETER_ERROR);
            return;
        }
        if (!isConnected()) {
            failOperation(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        // A defMessageCount of 0 reaches the hub as 0, which the javadoc above reads as no
        // history, whereas the SDK takes 0 to mean its default of ten messages. A negative count
        // is passed through unchanged by Math.min.
        final List<Message> history = InProcessHub.joinChatRoom(currentUserId, chatRoomId,
                Math.min(defMessageCount, 50));
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
                int left = history.size();
                for (Message m : history) {
                    dispatchReceived(m, --left);
                }
            }
        });
    }

    /** Leaves the chat room; callback may be null. */
    public void quitChatRoom(String chatRoomId, final OperationCallback callback) {
        if (TextUtils.isEmpty(chatRoomId)) {
            failOperation(callback, ErrorCode.PARAMETER_ERROR);
            return;
        }
        String userId = currentUserId;
        if (userId != null) {
            InProcessHub.quitChatRoom(userId, chatRoomId);
        }
        succeed(callback);
    }

    // ---- groups ----

    /** Adds the current user to the group, so its messages reach this user. */
    public void joinGroup(String groupId, String groupName, OperationCallback callback) {
        if (TextUtils.isEmpty(groupId)) {
            failOperation(callback, ErrorCode.PARAMETER_ERROR);
            return;
        }
        if (currentUserId == null) {
            failOperation(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        InProcessHub.joinGroup(currentUserId, Conversation.ConversationType.GROUP, groupId);
        succeed(callback);
    }

    public void quitGroup(String groupId, OperationCallback callback) {
        if (TextUtils.isEmpty(groupId)) {
            failOperation(callback, ErrorCode.PARAMETER_ERROR);
            return;
        }
        if (currentUserId != null) {
            InProcessHub.quitGroup(currentUserId, Conversation.ConversationType.GROUP, groupId);
        }
        succeed(callback);
    }

    private static void succeed(final OperationCallback callback) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    private static void failOperation(final OperationCallback callback, final ErrorCode code) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(code);
                }
            }
        });
    }

    // ---- the current user's box ----

    /** The current user's conversations (all types when none given), latest first. */
    public List<Conversation> getConversationList(Conversation.ConversationType... types) {
        return InProcessHub.getConversationList(currentUserId == null ? "" : currentUserId, types);
    }

    public void getConversationList(final ResultCallback<List<Conversation>> callback,
                                    Conversation.ConversationType... types) {
        final List<Conversation> list = getConversationList(types);
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(list);
                }
            }
        });
    }

    public Conversation getConversation(Conversation.ConversationType type, String targetId) {
        return currentUserId == null ? null : InProcessHub.getConversation(currentUserId, type, targetId);
    }

    /** The latest count messages of the conversation, oldest first (count <= 0: all). */
    public List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
        return InProcessHub.getMessages(currentUserId == null ? "" : currentUserId, type, targetId, count);
    }

    /** Removes the conversation from the current user's list; false when there is no current user. */
    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        if (currentUserId == null || type == null || targetId == null) {
            return false;
        }
        InProcessHub.removeConversation(currentUserId, type, targetId);
        return true;
    }

    public boolean clearMessages(Conversation.ConversationType type, String targetId) {
        return currentUserId != null && type != null && targetId != null
                && InProcessHub.clearMessages(currentUserId, type, targetId);
    }

    public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        return currentUserId != null && type != null && targetId != null
                && InProcessHub.clearUnread(currentUserId, type, targetId);
    }

    public int getUnreadCount(Conversation.ConversationType type, String targetId) {
        return currentUserId == null ? 0 : InProcessHub.getUnreadCount(currentUserId, type, targetId);
    }

    public int getTotalUnreadCount() {
        return currentUserId == null ? 0 : InProcessHub.getTotalUnreadCount(currentUserId);
    }
}
