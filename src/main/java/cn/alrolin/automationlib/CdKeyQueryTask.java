/*
 * Turns a scanned CD-key payload into a list of key records. Input prefixed alrolin:CDKEY carries
 * the key list inline, and alrolin:URL names an address whose response body becomes the key list;
 * any other input yields null. The key list is then posted, with the cached user as device_id, to
 * a query endpoint. A reply with code 0 has its data array parsed into
 * AutomationActivity.CDKeyInfo objects.
 */
package cn.alrolin.automationlib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import cn.alrolin.ltlibrary.IoUtils;

import okhttp3.FormBody;
import okhttp3.Request;

public final class CdKeyQueryTask implements Callable {
    public final String rawInput;

    public CdKeyQueryTask(String rawInput) {
        this.rawInput = rawInput;
    }

    @Override
    public final Object call() throws IOException, JSONException {
        Object result = new ArrayList<>();
        String keyList;
        String input = this.rawInput;
        if(input.startsWith("alrolin:CDKEY")) {
            // String.replace strips every occurrence of the prefix before trimming, so
            // "alrolin:CDKEY abc" becomes "abc".
            keyList = input.replace("alrolin:CDKEY", "").trim();
        }else if(input.startsWith("alrolin:URL")){
            String url = input.replace("alrolin:URL", "").trim();
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            Request request = builder.build();
            keyList = ApiClient.createClient().newCall(request).execute().body().string();
        }else{
            return null;
        }
        //下面开始查询
        String uid = AppPrefs.cachedUser;
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("device_id", uid);
        formBodyBuilder.add("key_list", keyList);
        FormBody formBody = formBodyBuilder.build();
        Request.Builder builder = new Request.Builder();
        builder.url("https://api.vendor.example/app/query_qr_info.php");
        builder.method("POST", formBody);
        Request request = builder.build();
        String jsonText = ApiClient.createClient().newCall(request).execute().body().string();
        JSONObject json = new JSONObject(jsonText);
        // optInt yields 0 when code is absent, so a reply without that field takes the success
        // branch; any nonzero code returns null.
        int code = json.optInt("code");
        if(code == 0){
            jsonText = json.optJSONArray("data").toString();
            result = IoUtils.parseArray(AutomationActivity.CDKeyInfo.class, jsonText);
        }else{
            result = null;
        }
        return result;
    }
}
