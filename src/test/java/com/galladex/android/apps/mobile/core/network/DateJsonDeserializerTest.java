/*
 * Registers DateJsonDeserializer for Date on a Gson instance and parses a one-field holder class.
 * It checks the /Date(millis±offset)/ form, negative millis, null, and the rejection of a plain
 * ISO string.
 */
package com.galladex.android.apps.mobile.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** API dates reach the models through the deserializer the API tasks register. */
@RunWith(RobolectricTestRunner.class)
public class DateJsonDeserializerTest {

    static class Dated {
        Date CreatedDate;
    }

    private final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateJsonDeserializer()).create();

    @Test
    public void parsesTheApiDateFormsAsUtcMilliseconds() {
        // The offset suffix leaves the milliseconds unchanged: +0100 and -0000 both give the same
        // getTime.
        assertEquals(1700000000000L, gson.fromJson("{\"CreatedDate\":\"/Date(1700000000000+0100)/\"}", Dated.class).CreatedDate.getTime());
        assertEquals(1700000000000L, gson.fromJson("{\"CreatedDate\":\"/Date(1700000000000-0000)/\"}", Dated.class).CreatedDate.getTime());
        // A form without an offset parses too, and so do negative milliseconds, which fall before
        // the epoch.
        assertEquals(-86400000L, gson.fromJson("{\"CreatedDate\":\"/Date(-86400000)/\"}", Dated.class).CreatedDate.getTime());
        assertNull(gson.fromJson("{\"CreatedDate\":null}", Dated.class).CreatedDate);
    }

    @Test(expected = JsonParseException.class)
    public void anUnparsableDateFailsTheWholeParse() {
        // A plain ISO date is not the API form, so fromJson throws JsonParseException instead of
        // leaving the field null.
        gson.fromJson("{\"CreatedDate\":\"2016-01-01\"}", Dated.class);
    }
}
