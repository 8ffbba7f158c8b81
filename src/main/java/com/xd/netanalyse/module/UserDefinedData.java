/*
 * Fields of the caller's own choosing that travel with every report.
 */
package com.xd.netanalyse.module;

import com.xd.netanalyse.parser.JsonSerializable;

import java.util.Map;

import org.json.JSONObject;

public class UserDefinedData implements JsonSerializable {
    private Map<String, String> fields;

    public UserDefinedData(Map<String, String> fields) {
        this.fields = fields;
    }

    @Override
    public JSONObject toJson() {
        return new JSONObject(fields);
    }
}
