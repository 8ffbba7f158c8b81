/*
 * Base of the probe's result beans; subclasses such as PingDataBean add their keys to the object
 * that toJson starts.
 */
package com.xd.netanalyse.api.bean;

import com.xd.netanalyse.parser.JsonSerializable;

import org.json.JSONObject;

public class NetDataBean implements JsonSerializable {

    @Override
    public JSONObject toJson() {
        return new JSONObject();
    }
}
