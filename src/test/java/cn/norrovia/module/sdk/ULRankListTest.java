/*
 * Checks every rank-list command end to end through NorroViaManager. setUp re-inits the module,
 * queues each result as {cmd, data} and starts a new in-memory server at the config's base URL, so
 * each test begins with empty rank lists; tearDown stops that server to free the port. call sends
 * one command and takes the next queued result, so results are read in the order the commands are
 * sent. The expected messages are the module's own texts, compared as they are.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULConfig;

import com.eclipsesource.json.JsonObject;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rankserver.RankListServer;

/** Each job through NorroViaManager, against the leaderboard server's stand-in; game rank id "1" is mapped, "9" is not. */
@RunWith(RobolectricTestRunner.class)
public class ULRankListTest {

    private static final String REPORT_RESULT = "/c/reportUserInfoInRankResult";
    private static final String GET_RESULT = "/c/getUserInfoByIdInRankResult";
    private static final String MODIFY_RESULT = "/c/modifyScoreByArrayResult";
    private static final String LIST_RESULT = "/c/getUserInfoListByRankIdResult";

    /**
     * Results may arrive on another thread, so a blocking queue with a timed poll hands them to
     * the test.
     */
    private final BlockingQueue<JsonObject> results = new LinkedBlockingQueue<>();
    private RankListServer server;

    @Before
    public void setUp() throws Exception {
        NorroViaManager.init(RuntimeEnvironment.getApplication());
        NorroViaManager.setJsonRpcListener((cmd, data) -> results.add(new JsonObject().add("cmd", cmd).add("data", data)));
        server = new RankListServer().start(ULConfig.getConfigJsonObject().getString("s_sdk_rank_list_base_url", ""));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Sends a command, its data written with ' for ", and returns the result's data after checking its command. */
    private JsonObject call(String cmd, String data, String resultCmd) throws InterruptedException {
        NorroViaManager.JsonAPICall(("{'cmd':'" + cmd + "','data':" + data + "}").replace('\'', '"'));
        // If nothing comes within ten seconds, the assert names the command instead of a
        // NullPointerException being thrown below.
        JsonObject result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no result for " + cmd, result);
        assertEquals(resultCmd, result.getString("cmd", ""));
        return result.get("data").asObject();
    }

    private JsonObject report(String uid, String score) throws InterruptedException {
        // score is pasted in as raw JSON: "100" sends a number, "'300'" sends a string after the
        // quote swap, and "''" sends an empty string.
        return call("/c/reportUserInfoInRank", "{'userData':'u','rankId':'1','userInfo':{'uid':'" + uid + "','score':" + score + "}}", REPORT_RESULT);
    }

    private JsonObject list(String rangeIds) throws InterruptedException {
        return call("/c/getUserInfoListByRankId", "{'userData':'u','rankId':'1','rangeIds':" + rangeIds + "}", LIST_RESULT);
    }

    private static String user(String uid, String score) {
        // The form each list entry takes: uid, then score, with the score a string even when it
        // was reported as a number.
        return "{\"uid\":\"" + uid + "\",\"score\":\"" + score + "\"}";
    }

    @Test
    public void reportUserInfoInRank() throws Exception {
        JsonObject result = report("a", "300");
        assertEquals(1, result.getInt("code", -1));
        assertEquals("a", result.get("userInfo").asObject().getString("uid", ""));
        assertEquals("a", list("[1,1]").get("userInfoList").asObject().get("1").asObject().getString("uid", ""));
        // A uid holding &, +, # and % must come back whole from the server; with 100 against a's
        // 300, it takes place 2.
        assertEquals(1, report("b&c+d#%", "100").getInt("code", -1));
        assertEquals("b&c+d#%", list("[2,2]").get("userInfoList").asObject().get("2").asObject().getString("uid", ""));
    }

    @Test
    public void getUserNumInRank() throws Exception {
        report("a", "300");
        report("b", "100");
        JsonObject result = call("/c/getUserNumInRank", "{'userData':'u','rankIds':['1','2','9']}", "/c/getUserNumInRankResult");
        assertEquals(1, result.getInt("code", -1));
        // Unmapped rank 9 is left out rather than counted; rank 2 has no users, so it gives "0";
        // counts come back as strings.
        assertEquals("{\"1\":\"2\",\"2\":\"0\"}", result.get("info").toString());
    }

    /** Scores sent as numbers and as strings are ordered alike, highest first, and the range asked for is kept. */
    @Test
    public void getUserInfoListByRankId() throws Exception {
        report("a", "100");
        report("b", "'300'");
        report("c", "200");
        // Reported as 100, "300" and 200, the order is b, c, a, so places 1 and 2 are b and c.
        JsonObject result = list("[1,2]");
        assertEquals(1, result.getInt("code", -1));
        assertEquals("{\"1\":" + user("b", "300") + ",\"2\":" + user("c", "200") + "}", result.get("userInfoList").toString());
    }

    @Test
    public void getUserInfoByIdInRank() throws Exception {
        report("a", "100");
        report("b", "300");
        JsonObject result = call("/c/getUserInfoByIdInRank", "{'userData':'u','uid':'a','rankId':'1'}", GET_RESULT);
        assertEquals(1, result.getInt("code", -1));
        JsonObject userInfo = result.get("userInfo").asObject();
        // a has 100 against b's 300, so it holds rank 2; rank and score both come back as strings.
        assertEquals("2", userInfo.getString("rank", ""));
        assertEquals("100", userInfo.getString("score", ""));
    }

    @Test
    public void modifyScoreByArray() throws Exception {
        report("a", "100");
        report("b", "300");
        // a goes from 100 to 500 and b from 300 to 50, so the order flips to a, then b.
        JsonObject result = call("/c/modifyScoreByArray", "{'userData':'u','info':{'uids':['a','b'],'scores':[500,50],'rankid':'1'}}", MODIFY_RESULT);
        assertEquals(1, result.getInt("code", -1));
        assertEquals("{\"1\":" + user("a", "500") + ",\"2\":" + user("b", "50") + "}", list("[1,2]").get("userInfoList").toString());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeTheServer() throws Exception {
        // Each empty field is refused with its own message.
        assertEquals("uid为空", report("", "100").getString("msg", ""));
        assertEquals("score为空", report("a", "''").getString("msg", ""));
        String[][] changes = {
                {"'uids':[],'scores':[1],'rankid':'1'", "未传入uid数据"},
                {"'uids':['a'],'rankid':'1'", "未传入score数据"},
                {"'uids':['a'],'scores':[1],'rankid':''", "未传入rankid"},
        };
        for (String[] change : changes) {
            JsonObject result = call("/c/modifyScoreByArray", "{'userData':'u','info':{" + change[0] + "}}", MODIFY_RESULT);
            assertEquals(0, result.getInt("code", -1));
            assertEquals(change[1], result.getString("msg", ""));
        }
        // No place from 1 to 10 exists, so none of the refused reports or changes reached the
        // server.
        assertEquals("{}", list("[1,10]").get("userInfoList").toString());
    }

    @Test
    public void unmappedRankIdOrUnknownUserFails() throws Exception {
        report("a", "100");
        // Game rank id 9 is not mapped, so list, get and modify each give code 0.
        assertEquals(0, call("/c/getUserInfoListByRankId", "{'userData':'u','rankId':'9','rangeIds':[1,2]}", LIST_RESULT).getInt("code", -1));
        assertEquals(0, call("/c/getUserInfoByIdInRank", "{'userData':'u','uid':'a','rankId':'9'}", GET_RESULT).getInt("code", -1));
        assertEquals(0, call("/c/modifyScoreByArray", "{'userData':'u','info':{'uids':['a'],'scores':[1],'rankid':'9'}}", MODIFY_RESULT).getInt("code", -1));
        assertEquals("未找到与游戏传入排行榜id对应的数据库排行榜id", call("/c/reportUserInfoInRank", "{'userData':'u','rankId':'9','userInfo':{'uid':'a','score':1}}", REPORT_RESULT).getString("msg", ""));
        // An unknown uid gives a message that starts with that uid.
        assertEquals("z信息不存在", call("/c/getUserInfoByIdInRank", "{'userData':'u','uid':'z','rankId':'1'}", GET_RESULT).getString("msg", ""));
    }

    @Test
    public void unreachableServerFails() throws Exception {
        // With the server down, every request fails to connect, yet the module still answers each
        // command, with code 0 or a message.
        server.stop();
        assertEquals("网络请求失败", report("a", "100").getString("msg", ""));
        assertEquals(0, call("/c/getUserNumInRank", "{'userData':'u','rankIds':['1']}", "/c/getUserNumInRankResult").getInt("code", -1));
    }

    @Test
    public void commandThatIsNotJsonIsDropped() throws Exception {
        // Text that is not JSON returns null and yields no result; the one-second poll checks that
        // none arrives late.
        assertNull(NorroViaManager.JsonAPICall("not json"));
        assertNull(results.poll(1, TimeUnit.SECONDS));
    }
}
