/*
 * Gson deserializer that turns API date strings into Date through DateUtils, throwing
 * JsonParseException for a string it cannot parse so Gson fails the whole parse rather than
 * leaving a null date.
 */
package com.galladex.android.apps.mobile.core.network;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.galladex.android.apps.mobile.util.DateUtils;

import java.lang.reflect.Type;
import java.util.Date;

public class DateJsonDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement jsonElement, Type typeOF,
                            JsonDeserializationContext context) throws JsonParseException {
        Date dateValue = null;
        if (jsonElement != null && jsonElement.getAsString() != null) {
            dateValue = DateUtils.parseApiDateString(jsonElement.getAsString());
            if (dateValue == null) {
                throw new JsonParseException("Unparseable date: \"" + jsonElement.getAsString());
            }
        }
        return dateValue;
    }

}
