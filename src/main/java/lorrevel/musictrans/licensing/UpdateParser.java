/*
 * Reads the "update" flag from the update reply, answering false when the key is absent.
 */
package lorrevel.musictrans.licensing;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateParser extends JsonResponseParser {

	@Override
	public Object parseObject(JSONObject object) throws JSONException {
		return parseUpdate(object);
	}

	public Boolean parseUpdate(JSONObject object) throws JSONException {
		return object.has("update") ? object.getBoolean("update") : false;
	}
}
