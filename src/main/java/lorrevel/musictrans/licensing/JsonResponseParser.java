/*
 * Downloads a JSON body and hands each object to the subclass's parseObject. fetch expects a
 * single object, while fetchList expects an array whose elements are parsed in order into a list.
 */
package lorrevel.musictrans.licensing;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.Lombok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lorrevel.privcore.NetUtils;

public abstract class JsonResponseParser {

	public Object fetch(String path) throws IOException, JSONException, LicenseException {
		byte[] response = NetUtils.fetchBytesSimple(path);
		// The body is decoded with the platform default charset and trimmed before parsing.
		String data = new String(response).trim();
		return parseObject(new JSONObject(data));
	}

	protected JSONArray rejectObject(JSONObject jsonObject) {
		throw Lombok.sneakyThrow(new Exception("Result is an object, but list was expected"));
	}

	public abstract Object parseObject(JSONObject object) throws JSONException, LicenseException;

	public List fetchList(String path) throws IOException, JSONException, LicenseException {
		List list = new ArrayList();
		byte[] response = NetUtils.fetchBytesSimple(path);
		String data = new String(response).trim();
		// A body starting with "{" goes to rejectObject, which throws its checked Exception
		// undeclared, so an object reply never becomes a list.
		JSONArray array = data.startsWith("{") ? rejectObject(new JSONObject(
				data)) : new JSONArray(data);

		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(parseObject(array.getJSONObject(i)));
		}
		return list;
	}
}
