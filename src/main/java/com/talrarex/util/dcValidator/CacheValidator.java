package com.talrarex.util.dcValidator;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheValidator {

	/**
	 * The rows that each data chooser last gave in each activity, with the criteria and the custom
	 * keys they were asked for.
	 */
	public static class DataChooserCache {

		private static final DataChooserCache instance = new DataChooserCache();

		private final Map<String, Object[]> entries = new ConcurrentHashMap<String, Object[]>();

		public static DataChooserCache get() {
			return instance;
		}

		public void put(String dataChooserId, String activityId, Map<String, String> criteria,
				Map<String, String> customKeys, List<Map<String, String>> records) {
			// Chooser dc1 in activity a7 is keyed dc1#a7. A new put for the same pair replaces the
			// old entry; nothing here removes entries.
			entries.put(dataChooserId + "#" + activityId, new Object[] { criteria, customKeys, records });
		}
	}
}
