/*
 * Plays the game's side once, in order, against an in-memory rank server started at the config's
 * base URL, printing each command and each result. send waits up to ten seconds for the listener
 * to release a permit, so each result prints before the next command is sent; if none comes in
 * time, the next command is sent anyway.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULConfig;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rankserver.RankListServer;

/** The example: plays the game's part against the server's stand-in and prints each result. Not in the default test run. */
@RunWith(RobolectricTestRunner.class)
public class RankListExample {

    private final Semaphore resultArrived = new Semaphore(0);

    private void send(String cmd, String data) throws InterruptedException {
        System.out.println("game -> " + cmd + " " + data.replace('\'', '"'));
        // Every ' becomes ", which keeps the Java literals readable but means no value may hold an
        // apostrophe.
        NorroViaManager.JsonAPICall(("{'cmd':'" + cmd + "','data':" + data + "}").replace('\'', '"'));
        resultArrived.tryAcquire(10, TimeUnit.SECONDS);
    }

    @Test
    public void playTheGame() throws Exception {
        NorroViaManager.init(RuntimeEnvironment.getApplication());
        NorroViaManager.setJsonRpcListener((cmd, data) -> {
            System.out.println("game <- " + cmd + " " + data + "\n");
            resultArrived.release();
        });
        RankListServer server = new RankListServer().start(ULConfig.getConfigJsonObject().getString("s_sdk_rank_list_base_url", ""));
        try {
            send("/c/reportUserInfoInRank", "{'userData':'r1','rankId':'1','userInfo':{'uid':'alice','score':120,'name':'Alice'}}");
            send("/c/reportUserInfoInRank", "{'userData':'r2','rankId':'1','userInfo':{'uid':'bob','score':340,'name':'Bob'}}");
            // Carol's score is sent as the string '275' to show that it is ranked like the
            // numbers.
            send("/c/reportUserInfoInRank", "{'userData':'r3','rankId':'1','userInfo':{'uid':'carol','score':'275','name':'Carol'}}");
            send("/c/getUserNumInRank", "{'userData':'n','rankIds':['1','2']}");
            send("/c/getUserInfoListByRankId", "{'userData':'top','rankId':'1','rangeIds':[1,3]}");
            send("/c/getUserInfoByIdInRank", "{'userData':'me','uid':'carol','rankId':'1'}");
            // With alice 120, bob 340 and carol 275, the first top list is bob, carol, alice.
            // After alice goes to 500 and bob to 90, the second one is alice, carol, bob.
            send("/c/modifyScoreByArray", "{'userData':'m','info':{'uids':['alice','bob'],'scores':[500,90],'rankid':'1'}}");
            send("/c/getUserInfoListByRankId", "{'userData':'top','rankId':'1','rangeIds':[1,3]}");
        } finally {
            server.stop();
        }
    }
}
