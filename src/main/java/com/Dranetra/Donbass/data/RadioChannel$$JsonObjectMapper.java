/*
 * Reads and writes RadioChannel as JSON through Jackson's streaming parser and generator, as a
 * LoganSquare JsonMapper. parse creates a channel with default values and then walks each field of
 * the JSON object, passing the field name and parser to parseField and skipping whatever nested
 * value is left. serialize writes the object braces only when writeStartAndEnd is true.
 */
package com.Dranetra.Donbass.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class RadioChannel$$JsonObjectMapper extends JsonMapper<RadioChannel> {

    @Override
    public RadioChannel parse(JsonParser jsonParser) throws IOException {
        RadioChannel object = new RadioChannel();
        // At the start of a stream no token is current yet, so the parser first advances to the
        // first one.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A value that is not an object, such as an array, is skipped whole and yields null
        // instead of a channel.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(object, fieldName, jsonParser);
            // If the value is an object or array, this skips to its end, so the loop's next token
            // is the following field name. For scalar values it does nothing.
            jsonParser.skipChildren();
        }
        return object;
    }

    @Override
    public void parseField(RadioChannel object, String fieldName, JsonParser jsonParser) throws IOException {

    }

    @Override
    public void serialize(RadioChannel object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
