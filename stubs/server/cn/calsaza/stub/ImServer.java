package cn.calsaza.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

import okio.ByteString;

/**
 * The IM side of the stand-in server (not the real one): tokens, friends, private and chat room
 * messages, over HTTP and one WebSocket per connection at {@code /im?token=...}.
 *
 * Frames are text, each the JSON {@code {"msgType": type, "content": json, "msgId": n, "roomId": id}}:
 * <ul>
 * <li>a private message: type text, image, audio, video, link, location or recFriend, content the
 * JSON of the message ({@code sendId}, {@code targetId}, {@code time}, {@code content});
 * the server stores it, relays {@code {msgType, content}} to the target's sockets and answers
 * {@code {"msgType":"ack","msgId":n}}, or {@code {"msgType":"error","msgId":n,"content":why}};</li>
 * <li>{@code join} / {@code quit} with a roomId (join's content: the user id): join is acked and
 * every member gets {@code {"msgType":"init","roomId":id}}; a message with a roomId goes to every
 * member, the sender too;</li>
 * <li>a read receipt (text or binary) {@code {"type":"read","sendToken":reader,"targetToken":author}}
 * goes on to the author's sockets as {@code {"msgType":"read","content":receipt}}.</li>
 * </ul>
 * A new connection first gets {@code {"msgType":"init"}}. Friend requests ("apply" messages, time
 * in seconds) come from the server when a user asks for or agrees to a friendship.
 */
class ImServer {

    private static final int PAGE_SIZE = 10;

    private final Gson mGson = new Gson();
    private final JsonObject mData;
    private final String mBase;
    private final String mSocketUrl;
    private final String mAccessKeyId = UUID.randomUUID().toString();
    private final Map<Integer, String> mTokens = new HashMap<>();
    private final Set<String> mFriends = new HashSet<>();
    private final Set<String> mApplies = new HashSet<>();
    private final Map<Integer, Set<WebSocket>> mSockets = new HashMap<>();
    private final Map<String, List<JsonObject>> mHistory = new HashMap<>();
    private final Map<String, Set<WebSocket>> mRooms = new HashMap<>();
    private final Map<String, List<JsonObject>> mRoomHistory = new HashMap<>();

    ImServer(JsonObject data, String base) {
        mData = data;
        mBase = base;
        mSocketUrl = base.replace("http:", "ws:") + "/im";
        for (JsonElement pair : data.getAsJsonArray("friends")) {
            mFriends.add(pairKey(pair.getAsJsonArray().get(0).getAsInt(), pair.getAsJsonArray().get(1).getAsInt()));
        }
    }

    // ---- HTTP ----

    synchronized JsonObject answer(HttpUrl url) {
        String action = String.valueOf(url.queryParameter("action"));
        switch (action) {
            case "getImToken": {
                int userId = Integer.parseInt(url.queryParameter("userid"));
                if (user(userId) == null) {
                    return StubServer.fail("unknown user " + userId);
                }
                JsonObject info = new JsonObject();
                info.addProperty("token", mTokens.computeIfAbsent(userId, id -> UUID.randomUUID().toString()));
                info.addProperty("server", mSocketUrl);
                info.addProperty("accessKeyId", mAccessKeyId);
                return StubServer.ok(info);
            }
            case "chatHistory": {
                int userId = Integer.parseInt(url.queryParameter("userid"));
                Integer target = userOf(url.queryParameter("toToken"));
                if (!url.queryParameter("fromToken").equals(mTokens.get(userId)) || target == null) {
                    return StubServer.fail("bad token");
                }
                return StubServer.ok(page(mHistory.get(pairKey(userId, target)), url));
            }
            case "roomHistory":
                return StubServer.ok(page(mRoomHistory.get(url.queryParameter("roomId")), url));
            case "detail": {
                JsonObject user = user(Integer.parseInt(url.queryParameter("id")));
                if (user == null) {
                    return StubServer.fail("unknown user");
                }
                JsonObject info = user.deepCopy();
                info.addProperty("photo", mBase + user.get("photo").getAsString());
                return StubServer.ok(info);
            }
            case "friendList": {
                int userId = Integer.parseInt(url.queryParameter("userid"));
                return StubServer.ok(friends(u -> mFriends.contains(pairKey(userId, u))));
            }
            case "searchMember": {
                String keyword = url.queryParameter("keywords").toLowerCase(Locale.ROOT);
                JsonObject found = friends(u -> name(user(u)).toLowerCase(Locale.ROOT).contains(keyword));
                return found.getAsJsonArray("list").size() == 0 ? StubServer.fail("no data") : StubServer.ok(found);
            }
            case "isFriend":
                return StubServer.ok(mGson.toJsonTree(mFriends.contains(pairKey(
                        Integer.parseInt(url.queryParameter("from")), Integer.parseInt(url.queryParameter("to"))))));
            case "applyFriend":
                return applyFriend(Integer.parseInt(url.queryParameter("from")), Integer.parseInt(url.queryParameter("to")));
            default:
                return StubServer.fail("unknown action " + action);
        }
    }

    private JsonObject applyFriend(int from, int to) {
        if (user(from) == null || user(to) == null || from == to) {
            return StubServer.fail("unknown user");
        }
        String key = pairKey(from, to);
        if (mFriends.contains(key)) {
            return StubServer.ok(mGson.toJsonTree(true));
        }
        if (mApplies.remove(to + ">" + from)) {
            mFriends.add(key);
            deliver(apply(from, to, "你们已成功添加为好友"), from, to);
        } else {
            mApplies.add(from + ">" + to);
            deliver(apply(from, to, "我是" + name(user(from))), to);
        }
        return StubServer.ok(mGson.toJsonTree(true));
    }

    private JsonObject apply(int from, int to, String text) {
        JsonObject msg = new JsonObject();
        msg.addProperty("sendId", String.valueOf(from));
        msg.addProperty("targetId", String.valueOf(to));
        msg.addProperty("conversationType", "member");
        msg.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
        msg.addProperty("content", text);
        JsonObject frame = frame("apply", msg.toString());
        mHistory.computeIfAbsent(pairKey(from, to), k -> new ArrayList<>()).add(frame);
        return frame;
    }

    private JsonObject friends(java.util.function.IntPredicate keep) {
        JsonArray list = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (keep.test(user.get("userid").getAsInt())) {
                JsonObject friend = new JsonObject();
                friend.addProperty("userId", user.get("userid").getAsString());
                friend.addProperty("name", name(user));
                friend.addProperty("avatar", mBase + user.get("photo").getAsString());
                list.add(friend);
            }
        }
        JsonObject info = new JsonObject();
        info.add("list", list);
        return info;
    }

    /**
     * One page of the messages, newest first.
     */
    private static JsonObject page(List<JsonObject> oldestFirst, HttpUrl url) {
        List<JsonObject> rows = oldestFirst == null ? new ArrayList<>() : new ArrayList<>(oldestFirst);
        Collections.reverse(rows);
        return StubServer.page(rows, StubServer.intParam(url, "page", 1), PAGE_SIZE);
    }

    // ---- WebSocket ----

    synchronized MockResponse connect(HttpUrl url) {
        Integer userId = userOf(url.queryParameter("token"));
        if (userId == null) {
            return new MockResponse().setResponseCode(401);
        }
        return new MockResponse().withWebSocketUpgrade(new Session(userId));
    }

    private class Session extends WebSocketListener {
        private final int mUserId;

        Session(int userId) {
            mUserId = userId;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (ImServer.this) {
                mSockets.computeIfAbsent(mUserId, id -> new LinkedHashSet<>()).add(webSocket);
            }
            webSocket.send(frame("init", null).toString());
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            onMessage(webSocket, bytes.utf8());
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (ImServer.this) {
                JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
                if (frame.has("type") && "read".equals(frame.get("type").getAsString())) {
                    Integer author = userOf(frame.get("targetToken").getAsString());
                    if (author != null) {
                        deliver(frame("read", text), author);
                    }
                    return;
                }
                String error = handle(webSocket, frame);
                JsonObject answer = frame(error == null ? "ack" : "error", error);
                answer.add("msgId", frame.get("msgId"));
                webSocket.send(answer.toString());
            }
        }

        /**
         * Does what the frame asks; the error text, or null when done.
         */
        private String handle(WebSocket webSocket, JsonObject frame) {
            String type = frame.get("msgType").getAsString();
            String roomId = frame.has("roomId") ? frame.get("roomId").getAsString() : null;
            if (roomId != null) {
                Set<WebSocket> members = mRooms.computeIfAbsent(roomId, id -> new LinkedHashSet<>());
                if (type.equals("join")) {
                    members.add(webSocket);
                    JsonObject init = frame("init", "{\"userId\":\"" + mUserId + "\"}");
                    init.addProperty("roomId", roomId);
                    send(members, init);
                } else if (type.equals("quit")) {
                    members.remove(webSocket);
                } else if (!members.contains(webSocket)) {
                    return "not in room " + roomId;
                } else {
                    JsonObject message = frame(type, frame.get("content").getAsString());
                    message.addProperty("roomId", roomId);
                    mRoomHistory.computeIfAbsent(roomId, id -> new ArrayList<>()).add(frame(type, frame.get("content").getAsString()));
                    send(members, message);
                }
                return null;
            }
            JsonObject msg = JsonParser.parseString(frame.get("content").getAsString()).getAsJsonObject();
            if (!String.valueOf(mUserId).equals(msg.get("sendId").getAsString())) {
                return "sendId is not the connected user";
            }
            int target = Integer.parseInt(msg.get("targetId").getAsString());
            if (user(target) == null) {
                return "unknown user " + target;
            }
            JsonObject relay = frame(type, frame.get("content").getAsString());
            mHistory.computeIfAbsent(pairKey(mUserId, target), k -> new ArrayList<>()).add(relay);
            deliver(relay, target);
            return null;
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            onClosed(webSocket, code, reason);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            synchronized (ImServer.this) {
                mSockets.getOrDefault(mUserId, new HashSet<>()).remove(webSocket);
                for (Set<WebSocket> members : mRooms.values()) {
                    members.remove(webSocket);
                }
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            onClosed(webSocket, 0, null);
        }
    }

    private void deliver(JsonObject frame, int... users) {
        for (int user : users) {
            send(mSockets.getOrDefault(user, new HashSet<>()), frame);
        }
    }

    private static void send(Set<WebSocket> sockets, JsonObject frame) {
        for (WebSocket socket : sockets) {
            socket.send(frame.toString());
        }
    }

    // ---- data ----

    private static JsonObject frame(String type, String content) {
        JsonObject frame = new JsonObject();
        frame.addProperty("msgType", type);
        frame.addProperty("content", content);
        return frame;
    }

    private JsonObject user(int userId) {
        for (JsonElement user : mData.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("userid").getAsInt() == userId) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static String name(JsonObject user) {
        String nickname = user.get("nickname").getAsString();
        return nickname.isEmpty() ? user.get("username").getAsString() : nickname;
    }

    private Integer userOf(String token) {
        for (Map.Entry<Integer, String> entry : mTokens.entrySet()) {
            if (entry.getValue().equals(token)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static String pairKey(int a, int b) {
        return Math.min(a, b) + "-" + Math.max(a, b);
    }
}
