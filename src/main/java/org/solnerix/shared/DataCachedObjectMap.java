package org.solnerix.shared;

import java.util.HashMap;
import java.util.Map;

/**
 * A cache of objects by key; get returns null for a key that holds nothing.
 */
public class DataCachedObjectMap<K, V> {

	private Map<K, V> m_map = new HashMap<K, V>();

	public V get(K key){
		return m_map.get(key);
	}

	public void put(K key, V value){
		m_map.put(key, value);
	}
}
