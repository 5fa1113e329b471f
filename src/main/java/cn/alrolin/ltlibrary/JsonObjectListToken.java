/*
 * Gson type token that captures ArrayList<JsonObject> for deserializing a JSON array.
 */
package cn.alrolin.ltlibrary;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class JsonObjectListToken extends TypeToken<ArrayList<JsonObject>> {
    public JsonObjectListToken() {
    }
}
