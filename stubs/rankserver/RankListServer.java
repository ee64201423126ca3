/*
 * A plain stand-in of the leaderboard server, for the tests and the example: not the real server.
 * It serves GET /?...&data={"cmd": C, "info": {...}} on okhttp3's MockWebServer and keeps every rank list in memory.
 * A rank list is ordered by score, highest first (REVRANGE); a user's rank is the place in it, 1 for the top.
 * "rankarry" is [first, last]: the places asked for, both included; each answer's key is the place.
 * A request it cannot read gets {"code":0,"msg":why}.
 */
package rankserver;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class RankListServer extends Dispatcher {

    /** rankid -> uid -> the user's data, whose "score" is the one that counts. */
    private final Map<String, Map<String, JsonObject>> ranks = new HashMap<>();

    private final MockWebServer server = new MockWebServer();

    /** Starts serving at the host and port of a base URL such as http://127.0.0.1:18750. */
    public RankListServer start(String baseUrl) throws IOException {
        URI uri = URI.create(baseUrl);
        server.setDispatcher(this);
        server.start(InetAddress.getByName(uri.getHost()), uri.getPort());
        return this;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        JsonObject answer = new JsonObject().add("code", 1);
        try {
            JsonObject data = JsonObject.readFrom(request.getRequestUrl().queryParameter("data"));
            JsonObject info = data.get("info").asObject();
            switch (data.getString("cmd", "")) {
                case "/set/setPlayerInfoWithScoreArray":
                    setScores(users(info), info.get("uidarray").asArray(), info.get("scorearray").asArray(), info.get("dataarray").asArray());
                    break;
                case "/set/modifyScoreByArry":
                    setScores(users(info), info.get("uidarry").asArray(), info.get("scorearry").asArray(), null);
                    answer.add("msg", "modified " + info.get("uidarry").asArray().size() + " scores");
                    break;
                case "/get/getUserNumInRank":
                    JsonObject counts = new JsonObject();
                    for (JsonValue rankId : info.get("rankidarry").asArray()) {
                        Map<String, JsonObject> rank = ranks.get(rankId.asString());
                        counts.add(rankId.asString(), null == rank ? 0 : rank.size());
                    }
                    answer.add("msg", counts);
                    break;
                case "/get/getPlayerInoByRankid":
                    List<JsonObject> ordered = ordered(users(info));
                    JsonArray range = info.get("rankarry").asArray();
                    JsonObject places = new JsonObject();
                    for (int place = Math.max(1, range.get(0).asInt()); place <= Math.min(ordered.size(), range.get(1).asInt()); place++) {
                        places.add(String.valueOf(place), ordered.get(place - 1).toString());
                    }
                    answer.add("msg", places);
                    break;
                case "/get/getPlayerInfoByUid":
                    Map<String, JsonObject> users = users(info);
                    List<JsonObject> list = ordered(users);
                    JsonObject found = new JsonObject();
                    for (JsonValue uid : info.get("uidarry").asArray()) {
                        JsonObject user = users.get(uid.asString());
                        if (null != user) {
                            found.add(uid.asString(), new JsonObject().add("rank", list.indexOf(user) + 1).add("data", user.toString()).toString());
                        }
                    }
                    answer.add("msg", found);
                    break;
                default:
                    throw new IllegalArgumentException("unknown cmd");
            }
        } catch (RuntimeException e) {
            answer = new JsonObject().add("code", 0).add("msg", String.valueOf(e));
        }
        return new MockResponse().setBody(answer.toString());
    }

    /** The users of the rank list that info's "rankid" names; a list needs an id. */
    private Map<String, JsonObject> users(JsonObject info) {
        String rankId = info.getString("rankid", "");
        if (rankId.isEmpty()) {
            throw new IllegalArgumentException("rankid is empty");
        }
        return ranks.computeIfAbsent(rankId, k -> new LinkedHashMap<>());
    }

    /** Sets each user's score, and with dataArray that user's data too; a user not yet there is added. */
    private static void setScores(Map<String, JsonObject> users, JsonArray uids, JsonArray scores, JsonArray dataArray) {
        for (int i = 0; i < uids.size(); i++) {
            String uid = uids.get(i).asString();
            JsonObject user = null != dataArray ? JsonObject.readFrom(dataArray.get(i).asString())
                    : users.getOrDefault(uid, new JsonObject().add("uid", uid));
            number(scores.get(i));
            users.put(uid, user.set("score", scores.get(i)));
        }
    }

    private static List<JsonObject> ordered(Map<String, JsonObject> users) {
        List<JsonObject> list = new ArrayList<>(users.values());
        list.sort(Comparator.comparingDouble((JsonObject user) -> number(user.get("score"))).reversed());
        return list;
    }

    /** A score sent as a number or as a string; anything else is refused. */
    private static double number(JsonValue score) {
        return Double.parseDouble(score.isString() ? score.asString() : score.toString());
    }
}
