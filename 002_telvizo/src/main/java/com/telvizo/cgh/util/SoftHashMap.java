package com.telvizo.cgh.util;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A cache whose values the garbage collector may drop when memory runs short.
 */
public class SoftHashMap {

	private final Map<Object, SoftReference<Object>> map;

	public SoftHashMap(int initialCapacity) {
		map = new HashMap<Object, SoftReference<Object>>(initialCapacity);
	}

	public synchronized Object get(Object key) {
		SoftReference<Object> ref = map.get(key);
		return ref == null ? null : ref.get();
	}

	public synchronized void put(Object key, Object value) {
		map.put(key, new SoftReference<Object>(value));
	}
}
