package net.sf.lanrania.service.storage;

/**
 * An outside store of named texts, grouped in storages.
 */
public interface CloudStorage {

	void save(String storage, String name, String content);

	/**
	 * Null when the storage holds nothing under the name.
	 */
	String get(String storage, String name);

}
