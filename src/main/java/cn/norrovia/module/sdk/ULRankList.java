/*
 * Bridges game-side JSON commands to a remote leaderboard HTTP service and reports every outcome
 * back through NorroViaManager.JsonRpcCall. onInitModule must run first: it copies the base URL,
 * app id, channel and sign key from configuration into static fields that every request URL is
 * built from. onJsonAPI parses an incoming command and hands its "data" object to one of five
 * request methods, which map the game's rank id to a server rank id, build a {cmd, info} payload
 * and send it as an encoded GET query. Each HTTP callback parses the reply, treats code 1 as
 * success, and calls a matching success or fail helper that publishes a "/c/...Result" command
 * echoing the caller's userData.
 */
package cn.norrovia.module.sdk;

import android.net.Uri;
import android.text.TextUtils;

import cn.norrovia.base.ULConfig;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.ULModuleBase;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.utils.ULOkhttpUtils;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 排行榜
 */
public class ULRankList extends ULModuleBase {

    private static final String TAG = "ULRankList";
    
    /**
     * Holds "" until onInitModule fills it, so a URL built before initialization starts with
     * "/?signkey=..." and has no host.
     */
    private static String RANK_LIST_BASE_URL = "";
    private static final String RANK_LIST_BASE_URL_CONFIG_NAME = "s_sdk_rank_list_base_url";

    /**
     * Sent unencoded as the appid query parameter; set from configuration in onInitModule.
     */
    private static String RANK_LIST_APP_ID = "";
    private static final String RANK_LIST_APP_ID_CONFIG_NAME = "s_sdk_rank_list_app_id";

    /**
     * The literal only lasts until onInitModule, which replaces it with the configured value or
     * with "" when the key is absent.
     */
    private static String SIGN_KEY = "signkey";
    private static final String SIGN_KEY_CONFIG_NAME = "s_sdk_rank_list_sign_key";

    /**
     * Read from the shared "channel_name" configuration key rather than a rank-list-specific one.
     */
    private static String CHANNEL = "";
    private static final String CHANNEL_CONFIG_NAME = "channel_name";

    /**
     * Configuration object mapping game rank ids to server rank ids; getValidRankId reads it on
     * every lookup instead of caching it at initialization.
     */
    private static final String RANK_LIST_IDS_MAP_CONFIG_NAME="o_sdk_rank_list_ids_map";

    private static final String PLATFORM = "android";

    /**
     * These paths travel inside the payload as its "cmd" value, not as URL paths, so their exact
     * spelling is what the server receives.
     */
    private static final String REQUEST_CMD_GET_USER_NUM_IN_RANK        = "/get/getUserNumInRank";
    private static final String REQUEST_CMD_SET_PLAYER_INFO_WITH_SCORE_ARRAY = "/set/setPlayerInfoWithScoreArray";
    private static final String REQUEST_CMD_GET_PLAYER_INFO_BY_RANK_ID  = "/get/getPlayerInoByRankid";
    private static final String REQUEST_CMD_GET_PLAYER_INFO_BY_UID      = "/get/getPlayerInfoByUid";
    private static final String REQUEST_CMD_MODIFY_SCORE_BY_ARRAY = "/set/modifyScoreByArry";


    @Override
    public void onInitModule() {
        ULLog.e(TAG,"onInitModule");
        RANK_LIST_BASE_URL = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(),RANK_LIST_BASE_URL_CONFIG_NAME, "");
        RANK_LIST_APP_ID = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), RANK_LIST_APP_ID_CONFIG_NAME, "");
        CHANNEL = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(),CHANNEL_CONFIG_NAME,"");
        SIGN_KEY = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(),SIGN_KEY_CONFIG_NAME,"");
    }

    /**
     * Only the payload is passed through Uri.encode; the base URL, sign key, app id and channel
     * are inserted raw, so they must already be URL-safe. For example the payload {"cmd":"/get/x"}
     * is sent as data=%7B%22cmd%22%3A%22%2Fget%2Fx%22%7D.
     */
    private String getValidRankListUrl(String data){
        return String.format("%s/?signkey=%s&platform=%s&appid=%s&channel=%s&data=%s",
                RANK_LIST_BASE_URL,
                SIGN_KEY,
                PLATFORM,
                RANK_LIST_APP_ID,
                CHANNEL,
                Uri.encode(data)
        );
    }

    /**
     * Returns "" when the game id has no entry in the configured map; every caller treats an empty
     * result as an unconfigured rank and reports failure or drops the id.
     */
    private String getValidRankId(String rankId){
        JsonObject rankIdMap = ULTool.GetJsonValObject(ULConfig.getConfigJsonObject(),RANK_LIST_IDS_MAP_CONFIG_NAME,null);
        return ULTool.GetJsonVal(rankIdMap,rankId,"");
    }

    /**
     * 获取指定排行榜ids下所有排行榜的用户数量<br>
     *
     * @param info<br>
     * { <br>
     *      userData:透传数据, <br>
     *      rankIds：[rankId1,rankId2]  //待查询的排行榜id列表<br>
     * } <br>
     */
    private void doGetUserNumInRank(JsonObject info){
        // An absent rankIds field becomes an empty array, which still produces a request with an
        // empty rankidarry.
        final JsonArray rankIds = ULTool.GetJsonValArray(info,"rankIds",new JsonArray());
        final String userData = ULTool.GetJsonVal(info,"userData","");
        // Reverse map from server rank id back to game rank id, used to rename the keys of the
        // server's reply. If two game ids map to one server id, the later game id overwrites the
        // earlier one here.
        final Map<String,String> flipRankIdsMap = new HashMap<>();


        JsonArray validRankIds = new JsonArray();
        // Unmapped ids are skipped silently. With rankIds ["a","b"] and only "a" mapped to "s1",
        // validRankIds becomes ["s1"] and the reverse map {s1:a}; "b" is still echoed back in
        // rankIds but gets no count.
        for(int i=0;i<rankIds.size();i++){
            String rankId = ULTool.asString(rankIds.get(i),"");
            String _validRankId = getValidRankId(rankId);
            if(!TextUtils.isEmpty(_validRankId)){
                validRankIds.add(_validRankId);
                flipRankIdsMap.put(_validRankId,rankId);
            }
        }

        // Payload shape sent to the server:
        // {"cmd":"/get/getUserNumInRank","info":{"rankidarry":[...]}}.
        JsonObject data = new JsonObject();
        data.set("cmd",REQUEST_CMD_GET_USER_NUM_IN_RANK);

        JsonObject subInfo = new JsonObject();
        subInfo.set("rankidarry",validRankIds);

        data.set("info",subInfo);


        String url = getValidRankListUrl(data.toString());

        ULLog.e(TAG,"data:"+data.toString());
        ULOkhttpUtils.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ULLog.e(TAG,"doGetUserNumInRank:onFailure:"+e.getMessage());
                // The fail helper echoes the caller's original rankIds, not the mapped server ids.
                onGetUserNumInRankFail(userData,rankIds,e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null response or a non-2xx status takes the else branch, which closes the
                // response before reporting failure.
                if(null!=response&&response.isSuccessful()){
                    ULLog.e(TAG,"doGetUserNumInRank:onResponse:"+response);
                    String res;
                    try {
                        // OkHttp's ResponseBody.string() reads the whole body and closes it, so
                        // the success path needs no explicit close.
                        res = response.body().string();
                    } catch (Exception e) {
                        e.printStackTrace();
                        onGetUserNumInRankFail(userData,rankIds,"无返回结果");
                        return;
                    }
                    ULLog.e(TAG,"doGetUserNumInRank:onResponse:"+res);

                    JsonObject resObj;


                    try{
                        resObj = JsonObject.readFrom(res);
                    }catch (Exception e){
                        e.printStackTrace();
                        onGetUserNumInRankFail(userData,rankIds,String.format("%s:%s","数据格式错误",res));
                        return;
                    }


                    // A reply without a "code" field defaults to 0 and is reported as a failure.
                    int code = ULTool.GetJsonValInt(resObj,"code",0);

                    if(code==1){
                        JsonObject msg = ULTool.GetJsonValObject(resObj,"msg",null);
                        JsonObject successData  = new JsonObject();
                        // Each member of msg is a server rank id paired with its user count. With
                        // msg {"s1":"12"} and reverse map {s1:a}, successData becomes {"a":"12"};
                        // a value that cannot be read as a string becomes "0".
                        for(JsonObject.Member member:msg){
                            String validRankId = member.getName();
                            String num = ULTool.asString(member.getValue(),"0");
                            successData.set(flipRankIdsMap.get(validRankId),num);
                        }

                        onGetUserNumInRankSuccess(userData,rankIds,successData);

                    }else{
                        onGetUserNumInRankFail(userData,rankIds,"code="+code);
                    }

                }else{
                    ULLog.e(TAG,"doGetUserNumInRank:onResponse:"+response);
                    if(null!=response) response.close();
                    onGetUserNumInRankFail(userData,rankIds,"网络请求失败");
                }
            }
        });

    }


    /**
     * 获取指定排行榜id中指定用户id的用户信息 <br>
     *
     * @param info <br>
     * {<br>
     *     userData:透传数据, <br>
     *     uid:指定用户id,<br>
     *     rankId:指定排行榜,<br>
     * }<br>
     *
     */
    private void doGetUserInfoByIdInRank(final JsonObject info){

        final String uid = ULTool.GetJsonVal(info,"uid","");
        final String rankId = ULTool.GetJsonVal(info,"rankId","");
        final String userData = ULTool.GetJsonVal(info,"userData","");


        // Both fields are checked before the rank mapping, so an empty uid fails with the same
        // message as an empty rankId and sends no request.
        if(TextUtils.isEmpty(uid)||TextUtils.isEmpty(rankId)){
            onGetUserInfoByIdInRankFail(userData,rankId,uid,"uid或rankId为空");
            return;
        }

        String validRankId = getValidRankId(rankId);

        // An unmapped rank id fails locally, before any network call.
        if(TextUtils.isEmpty(validRankId)){
            onGetUserInfoByIdInRankFail(userData,rankId,uid,String.format("游戏传入的排行榜类型id:%s对应的数据库排行榜类型id未配置",rankId));
            return;
        }

        JsonObject data = new JsonObject();
        data.set("cmd",REQUEST_CMD_GET_PLAYER_INFO_BY_UID);

        JsonObject subInfo = new JsonObject();
        // The server takes a uid array even for a single user, and REVRANGE is the sort order sent
        // with every read in this class.
        subInfo.set("rankid",validRankId);
        subInfo.set("uidarry",new JsonArray().add(uid));
        subInfo.set("sorttype","REVRANGE");

        data.set("info",subInfo);

        String url = getValidRankListUrl(data.toString());

        ULLog.e(TAG,"data:"+data.toString());

        ULOkhttpUtils.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ULLog.e(TAG,"doGetUserInfoByIdInRank:onFailure:"+e.getMessage());
                onGetUserInfoByIdInRankFail(userData,rankId,uid,e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(null!=response&&response.isSuccessful()){
                    ULLog.e(TAG,"doGetUserInfoByIdInRank:onResponse:"+response);
                    String res;
                    try {
                        res = response.body().string();
                    } catch (Exception e) {
                        e.printStackTrace();
                        onGetUserInfoByIdInRankFail(userData,rankId,uid,"无返回结果");
                        return;
                    }
                    ULLog.e(TAG,"doGetUserInfoByIdInRank:onResponse:"+res);

                    JsonObject resObj;

                    try{
                        resObj = JsonObject.readFrom(res);
                    }catch (Exception e){
                        e.printStackTrace();
                        onGetUserInfoByIdInRankFail(userData,rankId,uid,String.format("%s:%s","数据格式错误",res));
                        return;
                    }


                    int code = ULTool.GetJsonValInt(resObj,"code",0);

                    if(code==1){


                        JsonObject msg = ULTool.GetJsonValObject(resObj,"msg",null);

                        // The reply nests three levels: msg holds, under the requested uid, a JSON
                        // string for the user entry, and that entry's "data" field is itself a
                        // JSON string holding uid, score and the other reported fields.
                        String userInfoStr = ULTool.GetJsonVal(msg,uid,"");

                        if(TextUtils.isEmpty(userInfoStr)){
                            onGetUserInfoByIdInRankFail(userData,rankId,uid,String.format("%s信息不存在",uid));
                            return;
                        }

                        JsonObject userInfo = JsonObject.readFrom(userInfoStr);

                        String userDataStr = ULTool.GetJsonVal(userInfo,"data","");

                        JsonObject userDataObj;

                        try{
                            userDataObj = JsonObject.readFrom(userDataStr);
                        }catch (Exception e){
                            e.printStackTrace();
                            onGetUserInfoByIdInRankFail(userData,rankId,uid,String.format("%s%s","用户数据格式错误",userDataStr));

                            return;
                        }

                        // Success reports the uid found inside the stored data, not the uid the
                        // caller asked for.
                        String _uid = ULTool.GetJsonVal(userDataObj,"uid","");

                        String score = ULTool.GetJsonVal(userDataObj,"score","");
                        if(TextUtils.isEmpty(_uid)){
                            //uid为空
                            onGetUserInfoByIdInRankFail(userData,rankId,uid,"返回数据uid为空");
                            return;
                        }

                        if(TextUtils.isEmpty(score)){
                            // From here on failures carry the server's uid rather than the
                            // requested one.
                            onGetUserInfoByIdInRankFail(userData,rankId,_uid,"返回数据score为空");
                            return;
                        }

                        // Copies the rank from the outer user entry into the returned data as a
                        // string; a missing rank becomes "0".
                        userDataObj.set("rank", String.valueOf(ULTool.GetJsonValInt(userInfo,"rank",0)));

                        onGetUserInfoByIdInRankSuccess(userData,rankId,_uid,userDataObj);


                    }else{
                        onGetUserInfoByIdInRankFail(userData,rankId,uid,"code="+code);
                    }



                }else{
                    ULLog.e(TAG,"doGetUserInfoByIdInRank:onResponse:"+response);
                    if(null!=response) response.close();
                    // The message appends the response's string form, which is "null" when no
                    // response object arrived.
                    onGetUserInfoByIdInRankFail(userData,rankId,uid,"网络请求失败:"+response);
                }
            }
        });
    }



    /**
     * 获取指定排行榜id下rangeIds对应的用户信息列表 <br>
     *
     * @param info <br>
     * {<br>
     *     userData:透传数据,<br>
     *     rangeIds:待查询的范围,<br>
     *     rankId:排行榜id<br>
     * }<br>
     *
     */
    private void doGetUserInfoListByRankId(JsonObject info){
        String rankId = ULTool.GetJsonVal(info,"rankId","");
        String userData = ULTool.GetJsonVal(info,"userData","");
        // rangeIds is not validated: it may be null and is sent and echoed back exactly as
        // received.
        JsonArray rangeIds = ULTool.GetJsonValArray(info,"rangeIds",null);

        String validRankId = getValidRankId(rankId);

        if(TextUtils.isEmpty(validRankId)){
            onGetUserInfoListByRankIdFail(userData,rangeIds,rankId,"未获取到游戏排行榜id对应的数据库排行榜id");
            return;
        }

        final JsonObject data = new JsonObject();

        data.set("cmd",REQUEST_CMD_GET_PLAYER_INFO_BY_RANK_ID);

        JsonObject subInfo = new JsonObject();

        subInfo.set("rankid",validRankId);
        // The range array is forwarded untouched as rankarry; its meaning is defined by the
        // server.
        subInfo.set("rankarry",rangeIds);
        subInfo.set("sorttype","REVRANGE");

        data.set("info",subInfo);

        String url =  getValidRankListUrl(data.toString());
        ULLog.e(TAG,"data:"+data.toString());

        ULOkhttpUtils.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ULLog.e(TAG,"doGetUserInfoListByRankId:onFailure:"+e.getMessage());
                onGetUserInfoListByRankIdFail(userData,rangeIds,rankId,"网络请求失败:"+e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(null!=response&&response.isSuccessful()){
                    ULLog.e(TAG,"doGetUserInfoListByRankId:onResponse:"+response);
                    String res;
                    try {
                        res = response.body().string();
                    } catch (Exception e) {
                        e.printStackTrace();
                        onGetUserInfoListByRankIdFail(userData,rangeIds,rankId,"无返回结果");
                        return;
                    }
                    ULLog.e(TAG,"doGetUserInfoListByRankId:onResponse:"+res);

                    JsonObject resObj;

                    try{
                        resObj = JsonObject.readFrom(res);
                    }catch (Exception e){
                        e.printStackTrace();
                        onGetUserInfoListByRankIdFail(userData,rangeIds,rankId,String.format("%s:%s","数据格式错误",res));
                        return;
                    }


                    int code = ULTool.GetJsonValInt(resObj,"code",0);

                    if(code==1){
                        JsonObject msg = ULTool.GetJsonValObject(resObj,"msg",null);

                        // Only a missing msg fails; an empty msg object falls through and is
                        // reported as a successful, empty list.
                        if(null==msg){
                            onGetUserInfoListByRankIdFail(userData,rangeIds,rankId,"未获取到相关数据:"+res);
                        }else {
                            // Each member's key is kept and its value must be a JSON string. Empty
                            // or unparsable entries are skipped, so the result can hold fewer
                            // entries than requested. For key "1" with value
                            // {"uid":"u1","score":42,...}, finalMsg gets
                            // {"1":{"uid":"u1","score":"42"}}; every other field is dropped.
                            Iterator<JsonObject.Member> msgValueIterator = msg.iterator();

                            JsonObject finalMsg = new JsonObject();
                            while(msgValueIterator.hasNext()){
                                JsonObject.Member member = msgValueIterator.next();
                                String key = member.getName();
                                String msgSubValue = ULTool.asString(member.getValue(), "");
                                if (TextUtils.isEmpty(msgSubValue)){
                                    //数据为空直接抛弃
                                    continue;
                                }
                                JsonObject msgSubObj = null;
                                try{
                                    msgSubObj = JsonObject.readFrom(msgSubValue);
                                }catch (Exception e1){
                                    e1.printStackTrace();
                                    continue;
                                }
                                String uid = ULTool.GetJsonVal(msgSubObj,"uid","");
                                // The score is read as an int and turned back into a string, so a
                                // missing score becomes "0".
                                String score = String.valueOf(ULTool.GetJsonValInt(msgSubObj,"score",0));
                                JsonObject finalMsgSubObj = new JsonObject();
                                finalMsgSubObj.set("uid",uid);
                                finalMsgSubObj.set("score",score);
                                finalMsg.set(key,finalMsgSubObj);
                            }
                            onGetUserInfoListByRankIdSuccess(userData,rangeIds,rankId,finalMsg);
                        }
                    }else{
                        onGetUserInfoListByRankIdFail(userData,rangeIds,rankId,"code="+code);
                    }
                }else{
                    ULLog.e(TAG,"doGetUserInfoListByRankId:onResponse:"+response);
                    if(null!=response) response.close();
                    onGetUserInfoListByRankIdFail(userData,rangeIds,rankId,"网络请求失败:"+response);
                }
            }
        });

    }


    /**
     * 上报指定排行榜id下的用户信息
     * @param info<br>
     * {<br>
     *     userData:透传数据,<br>
     *     rankId:排行榜id,<br>
     *     userInfo:用户信息{<br>
     *         uid:待上报的用户id, <br>
     *         score:待上报的分数, <br>
     *         ... //其他用户信息
     *     }
     * }<br>
     */
    private void doReportUserInfoInRank(JsonObject info){
        // Checks run in order: rankId, uid, score, then the rank mapping, and only the first
        // failing check's message is reported.
        String rankId = ULTool.GetJsonVal(info,"rankId","");
        String userData = ULTool.GetJsonVal(info,"userData","");
        final JsonObject userInfo = ULTool.GetJsonValObject(info,"userInfo",null);

        final String uid = ULTool.GetJsonVal(userInfo,"uid","");
        final String score = ULTool.GetJsonVal(userInfo,"score","");


        if(TextUtils.isEmpty(rankId)){
            onReportUserInfoInRankFail(userData,rankId,userInfo,"rankId为空");
            return;
        }

        if(TextUtils.isEmpty(uid)){
            onReportUserInfoInRankFail(userData,rankId,userInfo,"uid为空");
            return;
        }

        if(TextUtils.isEmpty(score)){
            onReportUserInfoInRankFail(userData,rankId,userInfo,"score为空");
            return;
        }

        String validRankId = getValidRankId(rankId);

        if(TextUtils.isEmpty(validRankId)){
            onReportUserInfoInRankFail(userData,rankId,userInfo,"未找到与游戏传入排行榜id对应的数据库排行榜id");
            return;
        }

        JsonObject data = new JsonObject();
        data.set("cmd",REQUEST_CMD_SET_PLAYER_INFO_WITH_SCORE_ARRAY);
        JsonObject subInfo = new JsonObject();
        // One user is sent as single-element arrays. dataarray carries the whole userInfo
        // serialized as a string, uid and score included, which is the shape
        // doGetUserInfoByIdInRank later parses from the "data" field.
        subInfo.set("uidarray",new JsonArray().add(uid));
        subInfo.set("rankid",validRankId);
        subInfo.set("scorearray",new JsonArray().add(score));
        subInfo.set("dataarray",new JsonArray().add(userInfo.toString()));

        data.set("info",subInfo);


        String url = getValidRankListUrl(data.toString());

        ULLog.e(TAG,"data:"+data.toString());

        ULOkhttpUtils.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ULLog.e(TAG,"doReportUserInfoInRank:onFailure:"+e.getMessage());
                // Unlike the other handlers, this failure message leaves out the exception text,
                // which is only written to the log.
                onReportUserInfoInRankFail(userData,rankId,userInfo,"网络请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(null!=response&&response.isSuccessful()){
                    ULLog.e(TAG,"doReportUserInfoInRank:onResponse:"+response);
                    String res;
                    try {
                        res = response.body().string();
                    } catch (Exception e) {
                        e.printStackTrace();
                        onReportUserInfoInRankFail(userData,rankId,userInfo,"无返回结果");
                        return;
                    }
                    ULLog.e(TAG,"doReportUserInfoInRank:onResponse:"+res);

                    JsonObject resObj;

                    try{
                        resObj = JsonObject.readFrom(res);
                    }catch (Exception e){
                        e.printStackTrace();
                        onReportUserInfoInRankFail(userData,rankId,userInfo,String.format("%s:%s","数据格式错误",res));
                        return;
                    }

                    int code = ULTool.GetJsonValInt(resObj,"code",0);

                    if(code==1){
                        onReportUserInfoInRankSuccess(userData,rankId,userInfo);
                    }else{
                        onReportUserInfoInRankFail(userData,rankId,userInfo,"code="+code);
                    }
                }else{
                    ULLog.e(TAG,"doReportUserInfoInRank:onResponse:"+response);
                    if(null!=response) response.close();
                    onReportUserInfoInRankFail(userData,rankId,userInfo,"网络请求失败");
                }
            }
        });



    }


    /**
     * 修改指定用户的排行榜分数 <br>
     * @param info <br>
     * {<br>
     *     userData:透传数据, <br>
     *     info{<br>
     *         uids:待修改排行榜的用户id数组,<br>
     *         scores:待修改排行榜的用户对应的分数数组,<br>
     *         rankid:待修改排行榜类型id<br>
     *     }<br>
     * }<br>
     *
     */
    private void doModifyScoreByArray(JsonObject info){
        // The input is nested: uids, scores and the lowercase "rankid" sit inside an inner "info"
        // object, while userData sits at the outer level.
        final JsonObject _info = ULTool.GetJsonValObject(info,"info",null);
        final JsonArray uids = ULTool.GetJsonValArray(_info,"uids",null);
        final JsonArray scores = ULTool.GetJsonValArray(_info,"scores",null);
        final String rankId = ULTool.GetJsonVal(_info,"rankid","");
        final String userData = ULTool.GetJsonVal(info,"userData","");

        // Null or empty arrays fail before any request; the two arrays are never checked against
        // each other for equal length.
        if(null==uids||uids.isEmpty()){
            onModifyScoreByArrayFail(userData,rankId,_info,"未传入uid数据");
            return;
        }

        if(null==scores||scores.isEmpty()){
            onModifyScoreByArrayFail(userData,rankId,_info,"未传入score数据");
            return;
        }

        if(TextUtils.isEmpty(rankId)){
            onModifyScoreByArrayFail(userData,rankId,_info,"未传入rankid");
            return;
        }

        String validRankId = getValidRankId(rankId);

        if(TextUtils.isEmpty(validRankId)){
            onModifyScoreByArrayFail(userData,rankId,_info,"未找到与游戏传入排行榜id对应的数据库排行榜id");
            return;
        }

        JsonObject data = new JsonObject();
        data.set("cmd",REQUEST_CMD_MODIFY_SCORE_BY_ARRAY);

        JsonObject subInfo = new JsonObject();
        subInfo.set("rankid",validRankId);
        // Both arrays are forwarded exactly as the caller supplied them.
        subInfo.set("uidarry",uids);
        subInfo.set("scorearry",scores);
        data.set("info",subInfo);

        String url = getValidRankListUrl(data.toString());

        ULLog.e(TAG,"data:"+data.toString());


        ULOkhttpUtils.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ULLog.e(TAG,"doModifyScoreByArray:onFailure:"+e.getMessage());
                onModifyScoreByArrayFail(userData,rankId,_info,"网络请求错误:"+e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(null!=response&&response.isSuccessful()){
                    ULLog.e(TAG,"doModifyScoreByArray:onResponse:"+response);
                    String res;
                    try {
                        res = response.body().string();
                    } catch (Exception e) {
                        e.printStackTrace();
                        onModifyScoreByArrayFail(userData,rankId,_info,"无返回结果");
                        return;
                    }
                    ULLog.e(TAG,"doModifyScoreByArray:onResponse:"+res);
                    
                    JsonObject resObj;
                    
                    try{
                        resObj = JsonObject.readFrom(res);
                    }catch (Exception e){
                        e.printStackTrace();
                        onModifyScoreByArrayFail(userData,rankId,_info,String.format("%s:%s","数据格式错误",res));
                        return;
                    }
                    
                    int code = ULTool.GetJsonValInt(resObj,"code",0);
                    // Unlike the other handlers, the server's msg is passed through for both
                    // outcomes, so a failure message is "" when the server sends none.
                    String msg = ULTool.GetJsonVal(resObj,"msg","");

                    if(code==1){
                        onModifyScoreByArraySuccess(userData,rankId,_info,msg);
                    }else{
                        onModifyScoreByArrayFail(userData,rankId,_info,msg);
                    }
                }else{
                    ULLog.e(TAG,"doModifyScoreByArray:onResponse:"+response);
                    if(null!=response) response.close();
                    onModifyScoreByArrayFail(userData,rankId,_info,"网络请求失败");
                }
            }
        });
    }


    /**
     * Every result helper builds the same envelope: code 0 for failure or 1 for success, a
     * message, the caller's userData and the request's identifiers, so the receiver can match a
     * reply to its request.
     */
    private void onGetUserNumInRankFail(String userData,JsonArray rankIds,String msg){
        JsonObject res = new JsonObject();
        res.set("code",0);
        res.set("msg",msg);
        res.set("userData",userData);
        res.set("rankIds",rankIds);
        NorroViaManager.JsonRpcCall("/c/getUserNumInRankResult",res);
    }

    /**
     * On success, info maps each game rank id that had a configured server id to its count as a
     * string.
     */
    private void onGetUserNumInRankSuccess(String userData,JsonArray rankIds,JsonObject info){
        JsonObject res = new JsonObject();
        res.set("code",1);
        res.set("msg","获取成功");
        res.set("userData",userData);
        res.set("rankIds",rankIds);
        res.set("info",info);
        NorroViaManager.JsonRpcCall("/c/getUserNumInRankResult",res);
    }


    /**
     * Sends an empty userInfo object so the field is present on failure as well as on success.
     */
    private void onGetUserInfoByIdInRankFail(String userData,String rankId,String uid,String msg){
        JsonObject res = new JsonObject();
        res.set("code",0);
        res.set("msg",msg);
        res.set("userData",userData);
        res.set("rankId",rankId);
        res.set("uid",uid);
        res.set("userInfo",new JsonObject());
        NorroViaManager.JsonRpcCall("/c/getUserInfoByIdInRankResult",res);
    }

    private void onGetUserInfoByIdInRankSuccess(String userData,String rankId,String uid,JsonObject userInfo){
        JsonObject res = new JsonObject();
        res.set("code",1);
        res.set("msg","获取成功");
        res.set("userData",userData);
        res.set("rankId",rankId);
        res.set("uid",uid);
        res.set("userInfo",userInfo);
        NorroViaManager.JsonRpcCall("/c/getUserInfoByIdInRankResult",res);
    }



    /**
     * rangeIds is echoed back exactly as received, including null.
     */
    private void onGetUserInfoListByRankIdFail(String userData,JsonArray rangeIds,String rankId,String msg){
        JsonObject res = new JsonObject();
        res.set("code",0);
        res.set("msg",msg);
        res.set("userData",userData);
        res.set("rangeIds",rangeIds);
        res.set("rankId",rankId);
        NorroViaManager.JsonRpcCall("/c/getUserInfoListByRankIdResult",res);
    }

    /**
     * userInfoList is keyed by the server's msg keys, each holding only uid and score strings.
     */
    private void onGetUserInfoListByRankIdSuccess(String userData,JsonArray rangeIds,String rankId,JsonObject userInfoList){
        JsonObject res = new JsonObject();
        res.set("code",1);
        res.set("msg","获取成功");
        res.set("userData",userData);
        res.set("rangeIds",rangeIds);
        res.set("rankId",rankId);
        res.set("userInfoList",userInfoList);
        NorroViaManager.JsonRpcCall("/c/getUserInfoListByRankIdResult",res);
    }

    /**
     * Echoes the caller's userInfo object as received, even when the failure happened before any
     * request was sent.
     */
    private void onReportUserInfoInRankFail(String userData,String rankId,JsonObject userInfo,String msg){
        JsonObject res = new JsonObject();
        res.set("code",0);
        res.set("msg",msg);
        res.set("userData",userData);
        res.set("rankId",rankId);
        res.set("userInfo",userInfo);
        NorroViaManager.JsonRpcCall("/c/reportUserInfoInRankResult",res);
    }

    private void onReportUserInfoInRankSuccess(String userData,String rankId,JsonObject userInfo){
        JsonObject res = new JsonObject();
        res.set("code",1);
        res.set("msg","上报成功");
        res.set("userData",userData);
        res.set("rankId",rankId);
        res.set("userInfo",userInfo);
        NorroViaManager.JsonRpcCall("/c/reportUserInfoInRankResult",res);
    }

    /**
     * These two helpers use the lowercase "rankid" key, unlike the other results, which use
     * "rankId".
     */
    private void onModifyScoreByArrayFail(String userData,String rankId,JsonObject info,String msg){
        JsonObject res = new JsonObject();
        res.set("code",0);
        res.set("msg",msg);
        res.set("userData",userData);
        res.set("rankid",rankId);
        res.set("info",info);
        NorroViaManager.JsonRpcCall("/c/modifyScoreByArrayResult",res);
    }

    /**
     * The success message is the server's msg text rather than a fixed string.
     */
    private void onModifyScoreByArraySuccess(String userData,String rankId,JsonObject info,String msg){
        JsonObject res = new JsonObject();
        res.set("code",1);
        res.set("msg",msg);
        res.set("userData",userData);
        res.set("rankid",rankId);
        res.set("info",info);
        NorroViaManager.JsonRpcCall("/c/modifyScoreByArrayResult",res);
    }



    //其他模块的调用处理
    @Override
    public String onJsonAPI(String str) {
        JsonObject jsonObject = null;
        try {
            jsonObject = JsonObject.readFrom(str);
        }catch (Exception e){
            e.printStackTrace();
            ULLog.e(TAG,"onJsonAPI:Parse Json Error:"+str);
            return null;
        }
        String cmd = ULTool.GetJsonVal(jsonObject,"cmd","");
        JsonObject data = ULTool.GetJsonValObject(jsonObject,"data",null);
        // An unknown cmd matches no case and is ignored without any result being sent.
        switch (cmd){
            case "/c/getUserNumInRank":
                //获取所有指定的排行榜的用户数量
                doGetUserNumInRank(data);
                break;
            case "/c/reportUserInfoInRank":
                //上报指定排行榜下的用户信息
                doReportUserInfoInRank(data);
                break;
            case "/c/getUserInfoListByRankId":
                //获取指定排行榜下的用户信息列表
                doGetUserInfoListByRankId(data);
                break;
            case "/c/getUserInfoByIdInRank":
                //获取指定排行榜下的指定用户id的用户信息
                doGetUserInfoByIdInRank(data);
                break;
            case "/c/modifyScoreByArray":
                //修改指定用户排行榜数据
                doModifyScoreByArray(data);
                break;
        }
        return null;
    }

    private JsonObject getValidUserInfoData(JsonObject userInfo){
        return null;
    }

    /**
     * Remote calls into this module are not handled; it returns null for any input.
     */
    @Override
    public String onJsonRpcCall(String str) {
        //远程调用
        return null;
    }

     /**
      * Adds no channel information; returns null for any input.
      */
     @Override
     public JsonObject onResultChannelInfo(JsonObject channelInfo) {
         return null;
     }

    @Override
    public void onDisposeModule() {

    }

}
