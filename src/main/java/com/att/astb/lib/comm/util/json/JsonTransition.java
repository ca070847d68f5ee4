/*
 * Final subclass of JSONObject that adds no behaviour, so instances act as plain JSONObjects.
 */
package com.att.astb.lib.comm.util.json;

import org.json.JSONObject;

public final class JsonTransition extends JSONObject {
}
