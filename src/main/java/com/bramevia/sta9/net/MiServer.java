/*
 * Sends the app's GET requests to one game server and turns each JSON reply into Android
 * broadcasts. request builds a query-string URL for a REQUESTTAG from the saved session id and
 * Bundle values, stores it in urls under the tag's ordinal, and hands it to MiHttpClient with the
 * shared responseHandler. onSuccess parses the reply into app objects chosen by tag and broadcasts
 * them; onFailure re-sends the stored URL, then records it in failurls and broadcasts failure
 * notices. AGAINT later replays those recorded URLs. LOGIN must succeed first, because it saves
 * the "sid" that every other request reads from preferences.
 */
package com.bramevia.sta9.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.bramevia.sta9.activity.MainApp;
import com.bramevia.sta9.beans.Response;
import com.bramevia.sta9.tools.DeviceInfo;
import com.bramevia.sta9.util.CompeteInfo;
import com.bramevia.sta9.util.QuestionInfo;
import com.bramevia.sta9.util.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class MiServer {
    public static final String HTTP_DOWNLOAD = "http://203.0.113.23/sta8.apk";
    public static final String HTTP_IMG = "http://203.0.113.23:8082/hn03/";
    /**
     * Base of every query URL built in request; each case appends its "scr=..." parameters
     * straight after the trailing '?'.
     */
    public static final String HTTP_PREFIX = "http://203.0.113.23:8888/mi11/st8?";
    public static final String HTTP_VERSION = "http://203.0.113.23/hn03.json";
    /**
     * Static, so the value set by the last constructed instance is the one every instance uses for
     * its broadcasts.
     */
    private static Context context;
    private MiHttpClient client = new MiHttpClient();
    /**
     * Consecutive-failure counter shared by all requests of this instance; request and every
     * success reset it to 0, and it stops at 4 once the give-up branch has run.
     */
    private int FailNumber = 0;
    /**
     * Last URL built for each tag, indexed by REQUESTTAG ordinal, so onFailure can resend it; the
     * 20 slots match the 20 enum constants.
     */
    private String[] urls = new String[20];

    public interface MiserverResponseLister {
        void ResponseHandler();
    }

    /**
     * Ordinals travel through the client as request_tag and come back as ints; they key failurls
     * and name the intent extras ("0" for LOGIN, "16" for UPSHAREANSWER), so reordering constants
     * changes what receivers see.
     */
    public enum REQUESTTAG {
        LOGIN,
        COMPETITION_INFO,
        L_ANSWER,
        A_ANSWER,
        INIT,
        SIGN,
        UPANSWERRESULT,
        ANSWERNUBER_DOWN,
        ANSWERNUBER_UP,
        L_ANSWERNUBER_UP,
        INIT_COMPETE,
        COMPETE,
        COMPETE_PASS_CARD,
        UPCOMPETERESULT,
        COMPETENUBER_UP,
        C_COMPETITION_INFO,
        UPSHAREANSWER,
        UPSHARECOMPETE,
        AGAINT,
        UPDATE
    }

    @SuppressLint({"UseSparseArrays"})
    private HashMap<Integer,String> failurls=new HashMap<Integer, String>();

    /**
     * Forwards to the client with the caller's handler and skips urls, so the retry path below
     * applies only when it gets a URL that request stored.
     */
    public void post(String url, RequestParams paramt, MiHttpResponseHandler responseHandler, int RequestTag) {
        this.client.post(url, paramt, responseHandler, RequestTag);
    }

    /**
     * Copies MainApp.mContext into the static context, so it must already be set before any
     * instance is created.
     */
    public MiServer() {
        setContext(MainApp.mContext);
    }

    //broadcast result
    public MiHttpResponseHandler responseHandler = new MiHttpResponseHandler() {
        // ACTION_BACK is the action of every success broadcast; ACTION_NAME carries failures of
        // the startup requests.
        private String ACTION_BACK = "com.bramevia.sta9.content";
        private String ACTION_NAME = "com.fih.sta9.init";

        @Override
        public void onStart(String url) {
        }

        @Override
        public void onFinish(String url) {
        }

        // Turns one reply into one broadcast whose extra is keyed by the tag number as text. Only
        // the block matching the tag adds a value. A code the block does not test adds nothing, so
        // receivers must allow for a missing key.
        @Override
        public void onSuccess(int statusCode, Header[] headers, String response, int request_tag, String url) {
            // Clears the record only on an exact URL match; a success for the same tag with
            // different parameters leaves the older failed URL to be replayed.
            if(failurls.containsKey(request_tag)&&url.equals(failurls.get(request_tag)))
            {
                 failurls.remove(request_tag);
            }
            // request_tag must lie in 0..19, or values() indexing throws before anything is
            // broadcast.
            REQUESTTAG requesttag = REQUESTTAG.values()[request_tag];
            // Most blocks test userinfo for null; the competition-info blocks still broadcast an
            // empty object when parsing yields nothing.
            Response userinfo = Response.constructFromJson(response);
            Intent sendrequest = new Intent();
            sendrequest.setAction(this.ACTION_BACK);
            sendrequest.putExtra("request_tag", request_tag);
            // One success code gives true and two other codes give false, so an unlisted code
            // leaves key "16" absent.
            if (requesttag == REQUESTTAG.UPSHAREANSWER && userinfo != null) {
                if (userinfo.code.equals("00207")) {
                    sendrequest.putExtra(String.valueOf(request_tag), true);
                }
                if (userinfo.code.equals("10204")) {
                    sendrequest.putExtra(String.valueOf(request_tag), false);
                }
                if (userinfo.code.equals("10000")) {
                    sendrequest.putExtra(String.valueOf(request_tag), false);
                }
            }
            // Uses the same three codes and values as UPSHAREANSWER, under key "17".
            if (requesttag == REQUESTTAG.UPSHARECOMPETE && userinfo != null) {
                if (userinfo.code.equals("00207")) {
                    sendrequest.putExtra(String.valueOf(request_tag), true);
                }
                if (userinfo.code.equals("10204")) {
                    sendrequest.putExtra(String.valueOf(request_tag), false);
                }
                if (userinfo.code.equals("10000")) {
                    sendrequest.putExtra(String.valueOf(request_tag), false);
                }
            }
            // Same true/false pattern with a different success code.
            if (requesttag == REQUESTTAG.UPANSWERRESULT && userinfo != null) {
                if (userinfo.code.equals("00200")) {
                    sendrequest.putExtra(String.valueOf(request_tag), true);
                }
                if (userinfo.code.equals("10200")) {
                    sendrequest.putExtra(String.valueOf(request_tag), false);
                }
                if (userinfo.code.equals("10000")) {
                    sendrequest.putExtra(String.valueOf(request_tag), false);
                }
            }
            // Only the success code adds a value, the first label of the first row, as a String;
            // the two other codes are tested but add nothing.
            if (requesttag == REQUESTTAG.UPCOMPETERESULT && userinfo != null) {
                if (userinfo.code.equals("00204")) {
                    String res = userinfo.list.get(0).item.get(0).lbl.get(0).val;
                    sendrequest.putExtra(String.valueOf(request_tag), res);
                }
                if (userinfo.code.equals("10200")) {
                }
                if (userinfo.code.equals("10000")) {
                }
            }
            // Saves sid, account and uid for later calls; the next LOGIN sends the saved uid as
            // account. Without a sid no extra is added, although the broadcast is still sent.
            if (requesttag == REQUESTTAG.LOGIN && userinfo != null && userinfo.sid != null) {
                MainApp.preference.setSettings("sid", userinfo.sid);
                MainApp.preference.setSettings("account", userinfo.account);
                MainApp.preference.setSettings("uid", userinfo.uid);
                sendrequest.putExtra(String.valueOf(request_tag), 1);
            }
            // Reads labels 0–5 of list[0]'s first row as fixed fields and three labels from every
            // row of list[1]; SparseArray keys are row positions 0..n-1, so field meaning depends
            // entirely on the server's label order.
            if (requesttag == REQUESTTAG.COMPETITION_INFO || requesttag == REQUESTTAG.C_COMPETITION_INFO) {
                CompeteInfo mwsjinfo = new CompeteInfo();
                if (userinfo != null && userinfo.list != null) {
                    mwsjinfo.setId(userinfo.list.get(0).item.get(0).lbl.get(0).val);
                    mwsjinfo.setCompeteJS(userinfo.list.get(0).item.get(0).lbl.get(1).val);
                    mwsjinfo.setCompeteNum(userinfo.list.get(0).item.get(0).lbl.get(2).val);
                    mwsjinfo.setRank(userinfo.list.get(0).item.get(0).lbl.get(3).val);
                    mwsjinfo.setTime(userinfo.list.get(0).item.get(0).lbl.get(4).val);
                    mwsjinfo.setNeedDaimond(userinfo.list.get(0).item.get(0).lbl.get(5).val);
                    SparseArray<Object> rank_item = new SparseArray<>();
                    SparseArray<Object> name_item = new SparseArray<>();
                    SparseArray<Object> time_item = new SparseArray<>();
                    for (int i = 0; i < userinfo.list.get(1).item.size(); i++) {
                        rank_item.append(i, userinfo.list.get(1).item.get(i).lbl.get(0).val);
                        name_item.append(i, userinfo.list.get(1).item.get(i).lbl.get(1).val);
                        time_item.append(i, userinfo.list.get(1).item.get(i).lbl.get(2).val);
                    }
                    mwsjinfo.setRank_item(rank_item);
                    mwsjinfo.setName_item(name_item);
                    mwsjinfo.setTime_item(time_item);
                }
                sendrequest.putExtra(String.valueOf(request_tag), mwsjinfo);
            }
            // Reads four labels from list[0]'s first row, one from list[1], and the first label of
            // rows 0–2 of list[2]; a missing row or label throws and skips the broadcast.
            if (requesttag == REQUESTTAG.INIT && userinfo != null) {
                UserInfo mMineInfo = new UserInfo();
                if (userinfo.list != null) {
                    mMineInfo.setName(userinfo.list.get(0).item.get(0).lbl.get(0).val);
                    mMineInfo.setHeartNum(userinfo.list.get(0).item.get(0).lbl.get(1).val);
                    mMineInfo.setMoney(userinfo.list.get(0).item.get(0).lbl.get(2).val);
                    mMineInfo.setAnswerNum(userinfo.list.get(0).item.get(0).lbl.get(3).val);
                    mMineInfo.setAnswerRank(userinfo.list.get(1).item.get(0).lbl.get(0).val);
                    mMineInfo.setMoney_yes(userinfo.list.get(2).item.get(0).lbl.get(0).val);
                    mMineInfo.setMoney_no(userinfo.list.get(2).item.get(1).lbl.get(0).val);
                    mMineInfo.setMoney_no_result(userinfo.list.get(2).item.get(2).lbl.get(0).val);
                }
                sendrequest.putExtra(String.valueOf(request_tag), mMineInfo);
            }

            // Every row of list[0] needs seven labels in this order; an empty or missing list
            // still broadcasts an empty ArrayList, and the two tags differ only in key.
            if ((requesttag == REQUESTTAG.L_ANSWER || requesttag == REQUESTTAG.A_ANSWER) && userinfo != null) {
                ArrayList<QuestionInfo> slist = new ArrayList<>();
                if (userinfo.list != null && !userinfo.list.isEmpty()) {
                    for (int i = 0; i < userinfo.list.get(0).item.size(); i++) {
                        QuestionInfo sinfo = new QuestionInfo();
                        sinfo.setId(userinfo.list.get(0).item.get(i).lbl.get(0).val);
                        sinfo.setDescribe(userinfo.list.get(0).item.get(i).lbl.get(1).val);
                        sinfo.setImage(userinfo.list.get(0).item.get(i).lbl.get(2).val);
                        sinfo.setAnswer(userinfo.list.get(0).item.get(i).lbl.get(3).val);
                        sinfo.setY_num(userinfo.list.get(0).item.get(i).lbl.get(4).val);
                        sinfo.setN_num(userinfo.list.get(0).item.get(i).lbl.get(5).val);
                        sinfo.setReason(userinfo.list.get(0).item.get(i).lbl.get(6).val);
                        slist.add(sinfo);
                    }
                }
                sendrequest.putParcelableArrayListExtra(String.valueOf(request_tag), slist);
            }
            // Success puts label 1 as a String, while failure codes put boolean false, so
            // receivers get two different types under key "7".
            if (requesttag == REQUESTTAG.ANSWERNUBER_DOWN && userinfo != null) {
                if (userinfo.code.equals("00201")) {
                    String res = userinfo.list.get(0).item.get(0).lbl.get(1).val;
                    sendrequest.putExtra(String.valueOf(request_tag), res);
                }
                if (userinfo.code.equals("10200")) {
                    sendrequest.putExtra(String.valueOf(request_tag), false);
                }
                if (userinfo.code.equals("10000")) {
                    sendrequest.putExtra(String.valueOf(request_tag), false);
                }
            }
            // Failure codes are forwarded as the code text itself, not as a boolean.
            if (requesttag == REQUESTTAG.L_ANSWERNUBER_UP && userinfo != null) {
                if (userinfo.code.equals("00202")) {
                    String res = userinfo.list.get(0).item.get(0).lbl.get(0).val;
                    sendrequest.putExtra(String.valueOf(request_tag), res);
                }
                if (userinfo.code.equals("10203")) {
                    sendrequest.putExtra(String.valueOf(request_tag), "10203");
                }
                if (userinfo.code.equals("10000")) {
                    sendrequest.putExtra(String.valueOf(request_tag), "10000");
                }
            }
            // Same parsing as L_ANSWERNUBER_UP; the separate tag only changes the key and which
            // failure broadcast fires.
            if (requesttag == REQUESTTAG.ANSWERNUBER_UP && userinfo != null) {
                if (userinfo.code.equals("00202")) {
                    String res = userinfo.list.get(0).item.get(0).lbl.get(0).val;
                    sendrequest.putExtra(String.valueOf(request_tag), res);
                }
                if (userinfo.code.equals("10203")) {
                    sendrequest.putExtra(String.valueOf(request_tag), "10203");
                }
                if (userinfo.code.equals("10000")) {
                    sendrequest.putExtra(String.valueOf(request_tag), "10000");
                }
            }
            // Sends the strings "true"/"false" rather than a boolean.
            if (requesttag == REQUESTTAG.COMPETENUBER_UP && userinfo != null) {
                sendrequest.putExtra(String.valueOf(request_tag), userinfo.code.equals("00206") ? "true" : "false");
            }
            // Each list[0] row gives one entry; label 4 must be an integer or parseInt throws and
            // the broadcast is not reached, and every entry gets the same number from list[1]'s
            // first row.
            if (requesttag == REQUESTTAG.INIT_COMPETE && userinfo != null) {
                ArrayList<CompeteInfo> CompeteFor = new ArrayList<>();
                if (userinfo.list != null && !userinfo.list.get(0).item.isEmpty()) {
                    for (int i = 0; i < userinfo.list.get(0).item.size(); i++) {
                        CompeteInfo competeFinfo = new CompeteInfo();
                        competeFinfo.setId(userinfo.list.get(0).item.get(i).lbl.get(0).val);
                        competeFinfo.setCompeteImage(userinfo.list.get(0).item.get(i).lbl.get(1).val);
                        competeFinfo.setStart_time(userinfo.list.get(0).item.get(i).lbl.get(2).val);
                        competeFinfo.setEnd_time(userinfo.list.get(0).item.get(i).lbl.get(3).val);
                        competeFinfo.setState(Integer.parseInt(userinfo.list.get(0).item.get(i).lbl.get(4).val));
                        competeFinfo.setTitle(userinfo.list.get(0).item.get(i).lbl.get(5).val);
                        competeFinfo.setCompeterNumber(userinfo.list.get(1).item.get(0).lbl.get(0).val);
                        CompeteFor.add(competeFinfo);
                    }
                }
                 sendrequest.putParcelableArrayListExtra(String.valueOf(request_tag), CompeteFor);
            }
            // Rows carry answer before image, the reverse of the answer lists; money and card from
            // list[1] are saved to preferences before the broadcast, and a null list sends the
            // broadcast with request_tag only.
            if (requesttag == REQUESTTAG.COMPETE && userinfo != null && userinfo.list != null) {
                ArrayList<QuestionInfo> competelist = new ArrayList<>();
                for (int i = 0; i < userinfo.list.get(0).item.size(); i++) {
                    QuestionInfo competeinfo = new QuestionInfo();
                    competeinfo.setId(userinfo.list.get(0).item.get(i).lbl.get(0).val);
                    competeinfo.setDescribe(userinfo.list.get(0).item.get(i).lbl.get(1).val);
                    competeinfo.setAnswer(userinfo.list.get(0).item.get(i).lbl.get(2).val);
                    competeinfo.setImage(userinfo.list.get(0).item.get(i).lbl.get(3).val);
                    competelist.add(competeinfo);
                }
                String info = userinfo.list.get(1).item.get(0).lbl.get(0).val;
                MainApp.preference.setSettings("money", info);
                String card = userinfo.list.get(1).item.get(0).lbl.get(1).val;
                MainApp.preference.setSettings("card", card);
                sendrequest.putParcelableArrayListExtra(String.valueOf(request_tag), competelist);
            }
            // A missing list or label is swallowed, so the broadcast goes out without a value.
            if (requesttag == REQUESTTAG.SIGN && userinfo != null) {
                try {
                    String res = userinfo.list.get(0).item.get(0).lbl.get(0).val;
                    sendrequest.putExtra(String.valueOf(request_tag), res);
                } catch (Exception e) {
                }
            }
            // Forwards the version field of the reply unchanged.
            if (requesttag == REQUESTTAG.UPDATE && userinfo != null) {
                try {
                    sendrequest.putExtra(String.valueOf(request_tag), userinfo.av);
                } catch (Exception e) {
                }
            }
            // Every success sends exactly one ACTION_BACK broadcast, then clears the counter so
            // the next failure gets a full set of retries.
            getContext().sendBroadcast(sendrequest);
            FailNumber = 0;
        }

        // retry up to three times, then remember the url and notify listeners
        @Override
        public void onFailure(Throwable error, String failmsg, int request_tag, String url) {
            if (request_tag != 30)
            {
                // Retries use the last URL request built for this tag, not the url argument.
                String retryUrl = urls[request_tag];
                error.printStackTrace();
                // Trace: failures 1 and 2 resend and raise the counter to 2. Failure 3 still
                // resends, raises it to 3, and the block below runs in the same call and sets 4.
                // Later failures do nothing until the counter is reset.
                if (FailNumber < 3) {
                    client.get(retryUrl, responseHandler, request_tag);
                    FailNumber++;
                }

                if (FailNumber == 3) {
                    FailNumber++;
                    // Keeps the first recorded URL for a tag if one is already waiting.
                    if(!failurls.containsKey(request_tag))
                    {
                        failurls.put(request_tag, retryUrl);
                    }

                    // Startup and sign-in tags report through ACTION_NAME with "init" false.
                    if (request_tag == REQUESTTAG.LOGIN.ordinal() ||
                            request_tag == REQUESTTAG.INIT_COMPETE.ordinal() ||
                            request_tag == REQUESTTAG.INIT.ordinal() ||
                            request_tag == REQUESTTAG.SIGN.ordinal() ||
                            request_tag == REQUESTTAG.L_ANSWERNUBER_UP.ordinal()) {
                        Intent intent = new Intent();
                        intent.setAction(this.ACTION_NAME);
                        intent.putExtra("init", false);
                        getContext().sendBroadcast(intent);
                    }
                    // C_COMPETITION_INFO also matches the last group, so its failure sends two
                    // broadcasts.
                    if (request_tag == REQUESTTAG.C_COMPETITION_INFO.ordinal()) {
                        Intent intent = new Intent();
                        intent.setAction("com.fih.sta9.share");
                        intent.putExtra("init_comp", false);
                        getContext().sendBroadcast(intent);
                    }
                    // Failures while submitting a competition result or pass card send "up_fail".
                    if (request_tag == REQUESTTAG.UPCOMPETERESULT.ordinal() ||
                            request_tag == REQUESTTAG.COMPETE_PASS_CARD.ordinal()) {
                        Intent intent = new Intent();
                        intent.setAction("com.fih.sta9.share");
                        intent.putExtra("up_fail", false);
                        getContext().sendBroadcast(intent);
                    }
                    // Answer-flow failures share the "fail" extra.
                    if (request_tag == REQUESTTAG.ANSWERNUBER_UP.ordinal() ||
                            request_tag == REQUESTTAG.A_ANSWER.ordinal() ||
                            request_tag == REQUESTTAG.UPANSWERRESULT.ordinal() ||
                            request_tag == REQUESTTAG.ANSWERNUBER_DOWN.ordinal()) {
                        Intent intent = new Intent();
                        intent.setAction("com.fih.sta9.share");
                        intent.putExtra("fail", false);
                        getContext().sendBroadcast(intent);
                    }
                    // Competition-flow failures send a net notice with value 1.
                    if (request_tag == REQUESTTAG.COMPETENUBER_UP.ordinal() ||
                            request_tag == REQUESTTAG.COMPETE.ordinal() ||
                            request_tag == REQUESTTAG.C_COMPETITION_INFO.ordinal()) {
                        Intent intent = new Intent();
                        intent.setAction("com.fih.sta9.net");
                        intent.putExtra("net", 1);
                        getContext().sendBroadcast(intent);
                    }
                }
            }
        }
    };

    /**
     * Builds and sends the URL for stag, joining Bundle strings and the saved sid unencoded. param
     * is read only for COMPETITION_INFO, L_ANSWER, A_ANSWER, UPANSWERRESULT, COMPETE,
     * UPCOMPETERESULT, COMPETENUBER_UP, C_COMPETITION_INFO and the share tags, so it must be
     * non-null for those.
     */
    public void request(REQUESTTAG stag, Bundle param) {
        String url=HTTP_PREFIX;
        String mac;
        // Resets the shared counter, which also gives fresh retries to any request still in
        // flight.
        this.FailNumber = 0;
        switch (stag) {
            // With a saved uid and a non-blank MAC it sends the returning form with app_ver;
            // otherwise it sends the first-time form with app.
            case LOGIN:
                String account = MainApp.preference.getSettings("uid", "");
                mac = DeviceInfo.getMac(getContext());
                if (!account.equals("") && !mac.trim().equals("")) {
                    url=url+"scr=login02&account="+account+"&app_ver=hn04&mac="+mac;
                    break;
                } else {
                    url=url+"scr=login02&app=hn04&mac="+DeviceInfo.getMac(getContext());
                    break;
                }
            // Same URL as C_COMPETITION_INFO; only the tag differs, which changes the key and the
            // failure broadcasts.
            case COMPETITION_INFO:
                url=url+"scr=s0301&id="+param.getString("id")+"&sid="+MainApp.preference.getSettings("sid",null)+"&act=set";
                break;
            case L_ANSWER:
                url=url+"scr=s02&sid="+MainApp.preference.getSettings("sid",null)+"&offset="+param.getString("offset")+"&limit="+param.getString("limit");
                break;
            // Same URL as L_ANSWER; the tag alone tells the two apart.
            case A_ANSWER:
                url=url+"scr=s02&sid="+MainApp.preference.getSettings("sid",null)+"&offset="+param.getString("offset")+"&limit="+param.getString("limit");
                break;
            case INIT:
                url=url+"scr=s01&sid="+MainApp.preference.getSettings("sid",null);
                break;
            case SIGN:
                url=url+"scr=s0101&sid="+MainApp.preference.getSettings("sid",null)+"&act=set";
                break;
            case UPANSWERRESULT:
                url=url+"scr=s0201&exp="+param.getString("money")+"&cnt="+param.getString("num_answer")+"&qid="+param.getString("qid")+"&ans="+param.getString("ans")+"&sid="+MainApp.preference.getSettings("sid",null);
                break;
            case ANSWERNUBER_DOWN:
                url=url+"scr=s0202&sid="+MainApp.preference.getSettings("sid",null)+"&act=set";
                break;
            case ANSWERNUBER_UP:
                url=url+"scr=s0203&sid="+MainApp.preference.getSettings("sid",null)+"&act=set";
                break;
            // Same URL as ANSWERNUBER_UP, kept as its own tag so its failure reports through
            // ACTION_NAME.
            case L_ANSWERNUBER_UP:
                url=url+"scr=s0203&sid="+MainApp.preference.getSettings("sid",null)+"&act=set";
                break;
            case INIT_COMPETE:
                url=url+"scr=s03&sid="+MainApp.preference.getSettings("sid",null);
                break;
            case COMPETE:
                url=url+"scr=s030103&id="+param.getString("id")+"&sid="+MainApp.preference.getSettings("sid",null)+"&act=set";
                break;
            case COMPETE_PASS_CARD:
                url=url+"scr=s030101&sid="+MainApp.preference.getSettings("sid",null)+"&act=set";
                break;
            case UPCOMPETERESULT:
                url=url+"scr=s030102&id="+param.getString("id")+"&cnt="+param.getString("cnt")+"&stat="+param.getString("stat")+"&qid="+param.getString("qid")+"&ans="+param.getString("ans")+"&sid="+MainApp.preference.getSettings("sid",null);
                break;
            case COMPETENUBER_UP:
                url=url+"scr=s030104&sid="+MainApp.preference.getSettings("sid",null)+"&id="+param.getString("id")+"&coin="+param.getString("coin")+"&act=set";
                break;
            case C_COMPETITION_INFO:
                url=url+"scr=s0301&id="+param.getString("id")+"&sid="+MainApp.preference.getSettings("sid",null)+"&act=set";
                break;
            case UPSHAREANSWER:
                url=url+"scr=share01&qid="+param.getString("qid")+"&sid="+MainApp.preference.getSettings("sid",null)+"&act=set";
                break;
            case UPSHARECOMPETE:
                // Takes the id from the "qid" Bundle key but sends it as bid.
                url=url+"scr=share01&bid="+param.getString("qid")+"&sid="+MainApp.preference.getSettings("sid",null)+"&act=set";
                break;
            // Issues no URL of its own and returns before urls is written; each failed URL goes
            // out under its original tag so a success clears its entry. The loop covers ordinals
            // 0–17, the tags before AGAINT, so a failed UPDATE is not replayed.
            case AGAINT:
                // resend every request that failed before
                if (this.failurls.size() != 0) {
                    for (int y = 0; y < 18; y++) {
                        if (this.failurls.containsKey(y)) {
                            this.client.get(this.failurls.get(y), this.responseHandler, y);
                        }
                    }
                    return;
                }
                return;
            case UPDATE:
                // Replaces the prefix entirely, since the version file is not a query on the game
                // URL.
                url="http://203.0.113.23/hn04.json";
                break;
        }
        try
        {
            // Stored before the GET so onFailure can resend it; a client exception is swallowed,
            // leaving the URL stored without any request sent.
            this.urls[stag.ordinal()]=url;
            this.client.get(url, this.responseHandler, stag.ordinal());
        }catch (Exception e)
        {

        }
    }

    /**
     * Returns the static context shared by every instance.
     */
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        MiServer.context = context;
    }
}
