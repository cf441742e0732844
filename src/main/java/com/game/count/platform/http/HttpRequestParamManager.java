/*
 * Keeps request parameters in insertion order, with each key present at most once. Two parallel
 * lists are kept index-aligned, so entry i in params always belongs to key i in paramKeys. Adding
 * a key that already exists replaces the entry in place and keeps its position. Adding a new key
 * appends to both lists, and removal deletes from both.
 */
package com.game.count.platform.http;

import java.util.ArrayList;
import java.util.List;

public class HttpRequestParamManager {
	/**
	 * Invariant: params and paramKeys always have the same length and order. Every mutation
	 * touches both lists, and size() reads paramKeys.
	 */
	private List<HttpRequestParam> params = new ArrayList<HttpRequestParam>();
	private List<String> paramKeys = new ArrayList<String>();

	public HttpRequestParamManager() {
	}

	/**
	 * Goes through the byte-array overload, so the copy carries the key, value, file type and
	 * bytes.
	 */
	public void add(HttpRequestParam param) {
		add(param.getKey(), param.getValue(), param.getFileType(),
				param.getFileByte());
	}

	/**
	 * Replacing swaps in a whole new parameter, so file fields from the old entry are dropped.
	 * Example: add("a","1"), add("b","2"), add("a","3") leaves the order a, b, with a set to "3".
	 */
	public void add(String key, String value) {
		HttpRequestParam param = new HttpRequestParam();
		param.setKey(key);
		param.setValue(value);
		int location = getLocation(key);
		if (location == -1) {
			params.add(param);
			paramKeys.add(key);
		} else {
			params.set(location, param);
		}
	}

	/**
	 * A non-null fileType marks the entry as a file part. The path is only read at upload time,
	 * when the file is loaded as an image.
	 */
	public void add(String key, String value, String fileType, String filePath) {
		HttpRequestParam param = new HttpRequestParam();
		param.setKey(key);
		param.setValue(value);
		param.setFileType(fileType);
		param.setFilePath(filePath);
		int location = getLocation(key);
		if (location == -1) {
			params.add(param);
			paramKeys.add(key);
		} else {
			params.set(location, param);
		}
	}
	
	public void add(String key, String value, String fileType, byte[] fileByte) {
		HttpRequestParam param = new HttpRequestParam();
		param.setKey(key);
		param.setValue(value);
		param.setFileType(fileType);
		param.setFileByte(fileByte);
		int location = getLocation(key);
		if (location == -1) {
			params.add(param);
			paramKeys.add(key);
		} else {
			params.set(location, param);
		}
	}
	
	/**
	 * Copies in the other manager's order. Keys already present are overwritten in place rather
	 * than duplicated.
	 */
	public void addAll(HttpRequestParamManager params){
		int size = params.size();
		for(int i = 0; i < size; i++){
			add(params.getParam(i));
		}
	}
	
	public void clear(){
		params.clear();
		paramKeys.clear();
	}
	
	/**
	 * Counts the entries whose file type is non-null, the same test hasFile uses.
	 */
	public int getFilesNum(){
		int num = 0;
		int size = paramKeys.size();
		for(int i = 0; i < size; i++){
			if(params.get(i).getFileType() != null)
				num ++;
		}
		return num;
	}

	public String getKey(int location) {
		// An out-of-range index gives "" instead of throwing.
		if (location < 0 || location >= size())
			return "";
		return paramKeys.get(location);
	}

	/**
	 * A linear scan using equals. It returns -1 for an absent key, which every caller treats as
	 * "not found".
	 */
	public int getLocation(String key) {
		int size = paramKeys.size();
		for (int i = 0; i < size; i++) {
			if (paramKeys.get(i).equals(key))
				return i;
		}
		return -1;
	}

	public HttpRequestParam getParam(int location) {
		// Out-of-range indexes, including -1 from a failed lookup, return null. getParam(String)
		// therefore yields null for unknown keys.
		if (location < 0 || location >= paramKeys.size())
			return null;
		return params.get(location);
	}

	public HttpRequestParam getParam(String key) {
		int location = getLocation(key);
		return getParam(location);
	}

	public boolean hasFile() {
		int size = paramKeys.size();
		boolean result = false;
		for (int i = 0; i < size; i++) {
			if (params.get(i).getFileType() != null) {
				result = true;
				break;
			}
		}
		return result;
	}

	public boolean remove(int location) {
		if (location < 0 || location >= size())
			return false;
		// Both lists are removed at the same index to keep them aligned. Later entries shift down
		// by one.
		params.remove(location);
		paramKeys.remove(location);
		return true;
	}

	public boolean remove(String key) {
		int location = getLocation(key);
		return remove(location);
	}

	public int size() {
		return paramKeys.size();
	}

}
