// Stand-in for UniSDK's AccountInfo: a friend's account.
package com.netease.ntunisdk.base;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo {
    public String accountId;
    public String nickname;

    public AccountInfo(String accountId, String nickname) {
        this.accountId = accountId;
        this.nickname = nickname;
    }

    public static JSONObject obj2Json(AccountInfo info) {
        JSONObject o = new JSONObject();
        try {
            o.put("accountId", info.accountId).put("nickname", info.nickname);
        } catch (JSONException e) {
            UniSdkUtils.e("AccountInfo", e.toString());
        }
        return o;
    }
}
