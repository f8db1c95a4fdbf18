package com.galladex.android.apps.mobile.model.request;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Answer of users/@me/QuestionsCount and users/@me/QuestionsRepliedCount: how many questions the
 * user has asked or replied to. ApiAsyncTask parses it with Gson, so the count is accepted as a bare
 * JSON number, as a quoted number, or wrapped in an object whose first numeric member holds it.
 */
@JsonAdapter(MyQuestionCount.Deserializer.class)
public class MyQuestionCount {

    private int mIntValue;

    public MyQuestionCount() {}

    public MyQuestionCount(int intValue) {
        mIntValue = intValue;
    }

    public int getIntValue() {
        return mIntValue;
    }

    public static class Deserializer implements JsonDeserializer<MyQuestionCount> {

        @Override
        public MyQuestionCount deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            if (json == null || json.isJsonNull()) {
                return null;
            }
            if (json.isJsonPrimitive()) {
                return new MyQuestionCount(parseCount(json.getAsJsonPrimitive()));
            }
            if (json.isJsonObject()) {
                JsonObject jsonObject = json.getAsJsonObject();
                for (Map.Entry<String, JsonElement> member : jsonObject.entrySet()) {
                    JsonElement value = member.getValue();
                    if (value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                        return new MyQuestionCount(value.getAsInt());
                    }
                }
            }
            throw new JsonParseException("No question count in " + json);
        }

        private static int parseCount(JsonPrimitive primitive) {
            if (primitive.isNumber()) {
                return primitive.getAsInt();
            }
            try {
                return Integer.parseInt(primitive.getAsString().trim());
            } catch (NumberFormatException e) {
                throw new JsonParseException("Question count is not a number: " + primitive, e);
            }
        }
    }
}
