/*
 * Moves an object's state through org.json: toJson writes it out, and fromJson reads such an
 * object back into an existing instance; both may fail with JSONException.
 */
package lorrevel.core.keyvalue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that is written to and read back from a JSON object.
 */
public interface JsonConvertible {

	void fromJson(JSONObject json) throws JSONException;

	JSONObject toJson() throws JSONException;
}
