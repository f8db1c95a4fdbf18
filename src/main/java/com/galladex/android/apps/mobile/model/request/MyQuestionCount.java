/*
 * Wraps a count read from a bare JSON number. The class-level JsonAdapter makes Gson build it
 * through Deserializer, which reads the element as an int and returns an immutable holder.
 */
package com.galladex.android.apps.mobile.model.request;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * Answer of users/@me/QuestionsCount and users/@me/QuestionsRepliedCount: how many questions the
 * user has asked or replied to. The API sends the count as a bare JSON number, so Gson reads it
 * through the deserializer below.
 */
@JsonAdapter(MyQuestionCount.Deserializer.class)
public class MyQuestionCount {

    /**
     * Final and set only by the constructor, so a parsed count never changes.
     */
    private final int mIntValue;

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
            try {
                // getAsInt throws for elements that are not numbers. The catch turns any such
                // RuntimeException into JsonParseException, keeping the element in the message and
                // the original as the cause.
                return new MyQuestionCount(json.getAsInt());
            } catch (RuntimeException e) {
                throw new JsonParseException("Question count is not a number: " + json, e);
            }
        }
    }
}
