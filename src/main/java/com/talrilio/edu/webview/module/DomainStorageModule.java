/*
 * JS bridge module named "domainStorage" that lets a page read and write values kept by DE, and
 * save user details. getSPContent and setSPContent pass key/value pairs between the page's JSON
 * and DE's global variables. setTempItem sends a "USER_INFO" payload to saveTempUserInfo, which
 * copies the known fields into the UserInfoSingle instance and, for most of them, into DE under
 * fixed upper-case keys. Parse errors are printed and the call then ends without a callback.
 */
package com.talrilio.edu.webview.module;

import android.text.TextUtils;

import com.talrilio.edu.engine.DE;
import com.talrilio.edu.net.callback.ConvertUtil;
import com.talrilio.edu.single.UserInfoSingle;
import com.talrilio.jsbridge.AbsJsModule;
import com.talrilio.jsbridge.JsBridgeCallback;
import com.talrilio.jsbridge.JsBridgeMap;
import com.talrilio.jsbridge.JsBridgeMethod;

import java.util.Iterator;
import java.util.Map;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomainStorageModule extends AbsJsModule{


    @JsBridgeMethod
    public void setTempItem(JsBridgeMap params) {
        String name = params.getString("name");
        // Only the name "USER_INFO" has an effect; any other name is ignored. A null name makes
        // the String switch throw NullPointerException.
        switch (name){
            case "USER_INFO":
                saveTempUserInfo(params);
                break;
        }

    }

    @JsBridgeMethod
    public void getSPContent(JsBridgeMap params) {
        String name = params.getString("name");
        String jsonStr = params.getString("params");
        JsBridgeCallback callback = params.getCallback("onSuccess");
        if(!TextUtils.isEmpty(jsonStr)){
            try {
                JSONObject jsParams = new JSONObject(jsonStr);
                // The expected params look like {"arr":["ACCOUNT","PHONE"]}, which answers
                // {"ACCOUNT":…,"PHONE":…} with DE's current values. A repeated key produces one
                // entry. A missing "arr" throws JSONException, so the callback is not called.
                JSONArray jsArray = jsParams.getJSONArray("arr");
                HashMap<String,Object> resultJson = new HashMap<String, Object>();
                for(int i = 0; i < jsArray.length(); i++) {
                    String key = jsArray.optString(i);
                    resultJson.put(key,DE.getGlobalVar(key));
                }

                if(callback != null){
                    callback.apply(ConvertUtil.toJson(resultJson));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @JsBridgeMethod
    public void setSPContent(JsBridgeMap params) {
        String name = params.getString("name");
        String jsonStr = params.getString("params");
        JsBridgeCallback callback = params.getCallback("onSuccess");
        if(!TextUtils.isEmpty(jsonStr)){
            try {
                JSONObject jsParams = new JSONObject(jsonStr);
                // Every top-level key is stored as a string through optString. For example
                // {"TOKEN":"x","N":5} sets TOKEN to "x" and N to "5". The callback runs with no
                // arguments only after all keys are stored.
                Iterator<String> ite = jsParams.keys();
                while (ite.hasNext()){
                    String key = ite.next();
                    String value = jsParams.optString(key);
                    DE.setGlobalVar(key,value);
                }
                if(callback != null){
                    callback.apply();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private void saveTempUserInfo(JsBridgeMap params){
        try {
            String jsonString = params.getString("params");
            JSONObject jsonObject = new JSONObject(jsonString);

            // Only fields present in the JSON are updated; an absent field keeps its previous
            // value. An empty value is still written, except for phone.
            if(jsonObject.has("account")){
                String account = jsonObject.optString("account");
                UserInfoSingle.getInstance().setAccount(account);
                DE.setGlobalVar("ACCOUNT",account);
            }

            if(jsonObject.has("phone")){
                String phone = jsonObject.optString("phone");
                if(!TextUtils.isEmpty(phone)){
                    UserInfoSingle.getInstance().setPhone(phone);
                    DE.setGlobalVar("PHONE",phone);
                }
            }

            if(jsonObject.has("bmxxId")){
                String bmxxId = jsonObject.optString("bmxxId");
                UserInfoSingle.getInstance().setBmxxId(bmxxId);
                DE.setGlobalVar("BMXX_ID",bmxxId);
            }

            if(jsonObject.has("realName")){
                String realName = jsonObject.optString("realName");
                UserInfoSingle.getInstance().setRealName(realName);
                DE.setGlobalVar("REAL_NAME",realName);
            }

            // idCardNumber, sfxmdm and ywlxdm go only to UserInfoSingle, with no DE copy.
            if(jsonObject.has("idCardNumber")){
                String idCardNumber = jsonObject.optString("idCardNumber");
                UserInfoSingle.getInstance().setIdCardNumber(idCardNumber);
            }

            if(jsonObject.has("sfxmdm")){
                String sfxmdm = jsonObject.optString("sfxmdm");
                UserInfoSingle.getInstance().setSfxmdm(sfxmdm);
            }

            if(jsonObject.has("ywlxdm")){
                String ywlxdm = jsonObject.optString("ywlxdm");
                UserInfoSingle.getInstance().setYwlxdm(ywlxdm);
            }

            if(jsonObject.has("userId")){
                String userId = jsonObject.optString("userId");
                UserInfoSingle.getInstance().setUserId(userId);
                DE.setGlobalVar("USER_ID",userId);
            }

            if(jsonObject.has("ksCode")){
                String ksCode = jsonObject.optString("ksCode");
                UserInfoSingle.getInstance().setKsCode(ksCode);
                DE.setGlobalVar("KS_CODE",ksCode);
            }

            if(jsonObject.has("lshCode")){
                String lshCode = jsonObject.optString("lshCode");
                UserInfoSingle.getInstance().setLshCode(lshCode);
                DE.setGlobalVar("LSH_CODE",lshCode);
            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String getModuleName() {
        return "domainStorage";
    }
}
