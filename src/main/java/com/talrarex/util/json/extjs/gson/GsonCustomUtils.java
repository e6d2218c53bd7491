/*
 * Serialises a JsonStore with a default Gson, which leaves null fields out of the JSON.
 */
package com.talrarex.util.json.extjs.gson;

import com.google.gson.Gson;
import com.talrarex.util.json.extjs.objects.JsonStore;

public class GsonCustomUtils {

	public String getJsonForExtJsonStore(JsonStore jsonStore) {
		return new Gson().toJson(jsonStore);
	}
}
