/*
 * Builds Java objects from JSON text with org.json and reflection. Each public entry point parses
 * the text and follows a fixed path of keys and indexes to a JSONObject or JSONArray. setValues
 * then creates an instance and fills its fields from the keys of the same names; for a list, each
 * array element becomes one object. Parse and path errors mostly surface as
 * IllegalArgumentException or IllegalStateException. Mapping errors print a stack trace and yield
 * null.
 */
package com.zalritra.appframework.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json数据映射类
 * @ClassName: JsonResolver
 */
public class JsonResolver {
	
	//////////////////////// expose //////////////////////////
	
	/**
	 * This is a special scenes, the specified key must correspond 2 floors, such as： key = outer_root,not to direct access to number-one
	 * @param jsonString, a correct json init string
	 * @param key, defined to access member 
	 * @param innerMemberKey, defined to access first-floor member of outer_root
	 * @param object, transfer an object to bean fill
	 */
	public static <T> T fillBean2floor(String jsonString ,String key, String innerMemberKey, Class<T> object){
		T  t = null ;
		try {
			// For {"outer_root":{"user":{...}}} with key outer_root and innerMemberKey user, the
			// object under user is mapped. A JSONException here gives null, but a non-object at
			// innerMemberKey throws IllegalStateException from fillBean.
			JSONObject jobj = new JSONObject(jsonString).getJSONObject(key);
			t = fillBean(jobj, innerMemberKey, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return t ;
	}
	
	
	/**
	 * 将JSONString中的某段JSON代表的JSONObject的值填充到对应JavaBean的属性中<br>
	 * 值为字符串数组的字段如：["1","2"]<br>
	 * 你应使用String[]为JavaBean字段的类型 
	 * @param jsonString, a correct json init string
	 * @param key, defined to access member 
	 * @param object, transfer an object to bean fill
	 * @Attention should use fillBean2floor(String jsonString ,String key, String innerMemberKey, Class<T> object) while the json string is two floor json string
	 */
	public static <T> T fillBean(String jsonStr,String key,Class<T> object){
		JSONObject jobj = null;
		try {
			jobj = new JSONObject(jsonStr);
		} catch (JSONException e) {
			throw new IllegalArgumentException("jsonStr must be a String of 'json'!");
		}
		return fillBean(jobj, key, object);
	}
	
	
	public static <T> List<T> fillList(String jsonString ,String key, Class<T> object){
		JSONObject jobj = null;
		try {
			jobj =  new JSONObject(jsonString);
		} catch (JSONException e1) {
			throw new IllegalStateException("the jsonString must be a String of 'json'");
		}
		return fillList(jobj, key, object);
	}
	
	
	public static <T> List<T> fillList2floorOnlyArray(String jsonString ,String key ,int index, Class<T> object){
		JSONObject jobj = null;
		try {
			jobj = new JSONObject(jsonString);
		} catch (JSONException e) {
			throw new IllegalStateException("the jsonString must be a String of 'json'");
		}
		try {
			// The value at key must be an array of arrays: for {"k":[[{...}],[{...}]]} and index
			// 1, the second inner array is mapped.
			JSONArray array = jobj.getJSONArray(key).getJSONArray(index);
			return fillList(array,object);
		} catch (JSONException e1) {
			throw new IllegalStateException("the key doesn't exist or not a JSONArray");
		}
	}
	
	public static <T> List<T> fillList2floorBlend(String jsonString ,String firstKey, String secondKey, Class<T> object){
		JSONObject jobj = null;
		try {
			jobj = new JSONObject(jsonString);
		} catch (JSONException e) {
			throw new IllegalStateException("the jsonString must be a String of 'json'");
		}
		try {
			// Expected shape: {"a":{"b":[{...},{...}]}} with firstKey a and secondKey b.
			JSONArray array = jobj.getJSONObject(firstKey).getJSONArray(secondKey);
			return fillList(array,object);
		} catch (JSONException e1) {
			throw new IllegalStateException("the key doesn't exist or not a JSONArray");
		}
	}
	
	public static <T> List<T> fillList3floorBlend(String jsonString ,String firstKey, String secondKey, int index, Class<T> object){
		JSONObject jobj = null;
		try {
			jobj = new JSONObject(jsonString);
		} catch (JSONException e) {
			throw new IllegalStateException("the jsonString must be a String of 'json'");
		}
		try {
			// Expected shape: {"a":{"b":[[{...}],[{...}]]}}; index picks one inner array of b.
			JSONArray array = jobj.getJSONObject(firstKey).getJSONArray(secondKey).getJSONArray(index);
			return fillList(array,object);
		} catch (JSONException e1) {
			throw new IllegalStateException("the key doesn't exist or not a JSONArray");
		}
	}
	
	/**
	 * a special case
	 */
	public static <T> List<T> fillArray2List(String jsonString ,String firstKey, String secondKey, Class<T> object){
		List<T> beans = new ArrayList<T>() ; 
		try {
			JSONObject jobj = new JSONObject(jsonString);
			JSONArray array = jobj.getJSONArray(firstKey);
			// Each element at firstKey must hold an object at secondKey, as in
			// {"a":[{"b":{...}},{"b":{...}}]}. Any failure, invalid JSON included, makes the whole
			// result null.
			for(int i= 0 ; i < array.length() ; i++){
				JSONObject inner = array.getJSONObject(i).getJSONObject(secondKey);
				beans.add(setValues(object, inner));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null ;
		}
		return beans;
	}
	
	
	/////////////////////////////////////////////////////////
	
	public static <T> T setValues(Class<T> clazz, JSONObject jobj)  throws IllegalArgumentException, IllegalAccessException 
																				, JSONException, InstantiationException{
		// This needs an accessible no-argument constructor. The subclass's own fields are filled
		// first, then those of each superclass up to Object, whose empty field list adds nothing.
		T t = clazz.newInstance() ;
		setValue(clazz, t, jobj);
		Class<?> superClass = clazz ;
		while( (superClass = superClass.getSuperclass())!= null){
			setValue(superClass,t,jobj);
		}
		return t;
	} 
	
	private static <T> T fillBean(JSONObject jobj,String key,Class<T> object){
		JSONObject inner = null ;
		try{
			inner = jobj.getJSONObject(key);
		}catch (JSONException e){
			throw new IllegalStateException("the key="+key+" mapped must be a JSONObject!");
		}
		T t = null ;
		try {
			// Any mapping failure, such as a key missing for some field, is printed and gives null
			// instead of throwing.
			t = setValues(object,inner);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t ;
	}

	
	private static <T> void setValue(Class<T> clazz, Object obj, JSONObject jobj)  throws IllegalArgumentException, IllegalAccessException, JSONException {
		 Field[] fields = clazz.getDeclaredFields();
		 if(fields != null){
			 for(int i= 0 , size = fields.length ; i < size ; i++){
				 Field field = fields[i];
				 field.setAccessible(true);
				 String name = field.getName();
				 // Field names are used as JSON keys, except that a field named packageName reads
				 // the key package. Every declared field of clazz, static ones included, needs its
				 // key, since JSONObject.get throws JSONException when the key is missing.
				 if(name.equals("packageName")){
					 field.set(obj, jobj.get("package").toString());
				 }else if(field.getType() == String[].class){
					 // For the text ["a","b"], indexOf("]")-1 also drops the closing quote,
					 // leaving "a","b. After StringUtils.delete with a backslash and removal of
					 // double quotes, splitting on commas yields {a, b}.
					 String str = jobj.get(name).toString() ;
					 // [\"a.b.c\"] ===> a.b.c
					 field.set(obj, StringUtils.delete(str.substring(str.indexOf("[")+1, str.indexOf("]")-1),"\\").replaceAll("\"", "").split(","));
				 }else{
					 // The value's toString() is assigned, so other field types must accept a
					 // String, or Field.set throws IllegalArgumentException.
					 field.set(obj, jobj.get(name).toString());
				 }
			 }	
		 }
	}
	
	private static <T> List<T> fillList(JSONObject json,String key,Class<T> clazz){
		JSONArray jsonArray = null;
		try{
			jsonArray = json.getJSONArray(key);
		}catch(JSONException e){
			throw new IllegalStateException("the key ="+key+"mapped must be a JSONArray!");
		}
		return fillList(jsonArray, clazz);
	}

	private static <T> List<T> fillList(JSONArray array,Class<T> clazz){
		List<T> beans = new ArrayList<T>() ;
		try{
			for(int i= 0 , size = array.length() ; i < size ; i++){
				JSONObject jobj = array.getJSONObject(i);
				// One bad element discards the whole list, because the catch returns null; an
				// empty array gives an empty list.
				beans.add(JsonResolver.setValues(clazz, jobj));
			}
			return beans;
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}
	
}
