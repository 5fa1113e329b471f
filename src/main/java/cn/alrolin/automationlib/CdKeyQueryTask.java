package cn.alrolin.automationlib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import cn.alrolin.ltlibrary.IoUtils;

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
            keyList = input.replace("alrolin:CDKEY", "").trim();
        }else if(input.startsWith("alrolin:URL")){
            String url = input.replace("alrolin:URL", "").trim();
            t2.x_2.a_2 builder = new t2.x_2.a_2();
            builder.e(url);
            t2.x_2 request = builder.b();
            keyList = ApiClient.createClient().a(request).a().n.m();
        }else{
            return null;
        }
        //下面开始查询
        String uid = AppPrefs.cachedUser;
        t2.n_2.a_2 formBodyBuilder = new t2.n_2.a_2();
        formBodyBuilder.a("device_id", uid);
        formBodyBuilder.a("key_list", keyList);
        t2.n_2 formBody = new t2.n_2(formBodyBuilder.a, formBodyBuilder.b);
        t2.x_2.a_2 builder = new t2.x_2.a_2();
        builder.e("https://api.vendor.example/app/query_qr_info.php");
        builder.d("POST", formBody);
        t2.x_2 request = builder.b();
        String jsonText = ApiClient.createClient().a(request).a().n.m();
        JSONObject json = new JSONObject(jsonText);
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
