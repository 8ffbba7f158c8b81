/*
 * A bean that writes itself as a JSONObject for reports and callbacks.
 */
package com.xd.netanalyse.parser;

import org.json.JSONObject;

public interface JsonSerializable {

    JSONObject toJson();
}
