/*
 * Parses a server reply into a thing model made of a profile plus lists of services, events and
 * properties. parse first checks the envelope: 'code' must be the number 200 and 'data' must be an
 * object, otherwise an empty model comes back. Gson maps only the plain string fields of 'data'.
 * The exclusion strategy hides the profile and the lists from Gson, so parse fills them by hand
 * afterwards. isValid and the three exists methods then read the filled model.
 */
package com.zennetra.picamera.tsl;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.annotation.TargetJsonORM;

import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The marker is required because the exclusion strategy below skips every non-java class without
 * it, including this one when parse maps it.
 */
@TargetJsonORM
public class AliTSLModel {
	private static final String TAG = "AliTSLModel";
	
	/**
	 * schema and link are the only fields Gson fills directly from 'data'; all others carry
	 * IgnoreJsonORM and are set by parse.
	 */
	@SerializedName("schema")
	private String schema;
	@SerializedName("link")
	private String link;
	@IgnoreJsonORM
	private Profile profile;
	@IgnoreJsonORM
	private List<ServiceIdentifier> services = new ArrayList<>();
	@IgnoreJsonORM
	private List<EventIdentifier> events = new ArrayList<>();
	@IgnoreJsonORM
	private List<PropertyIdentifier> properties = new ArrayList<>();



	/**
	 * 解析入口。
	 * @param json 待解析的json字符串。
	 * @return 返回一个AliTSLModel对象。方法不会返回null。
	 */
	public static AliTSLModel parse(String json) {
		// excludeFieldsWithModifiers replaces Gson's default modifier set, so final and volatile
		// fields are skipped as well as static and transient ones.
		Gson gson = new GsonBuilder()
				.excludeFieldsWithModifiers(
						Modifier.STATIC, Modifier.TRANSIENT, Modifier.FINAL, Modifier.VOLATILE)
				.setExclusionStrategies(new ExclusionStrategy() {

					/**
					 * 跳过带有IgnoreJsonORM注解的字段。
					 */
					@Override
					public boolean shouldSkipField(FieldAttributes f) {
						// This keeps Gson away from profile and the three lists, leaving them
						// exactly as the no-argument constructor created them.
						return (f.getAnnotation(IgnoreJsonORM.class) != null);
					}

					// Decides per type: primitives, arrays and classes under the java. package
					// pass; any other class passes only if it carries TargetJsonORM.
					@Override
					public boolean shouldSkipClass(Class<?> clazz) {
						// primitive types are never skipped
						if (clazz.isPrimitive()) {
							return false;
						}

						// arrays are never skipped
						if (clazz.isArray()) {
							return false;
						}

						// basic java types are never skipped
						if (clazz.getName().startsWith("java.")) {
							return false;
						}

						// only classes annotated with TargetJsonORM are kept
						boolean shouldSkip = clazz.getAnnotation(TargetJsonORM.class) == null;
						// The warning is suppressed for classes that are also marked
						// IgnoreJsonORM, so only unexpected skips are logged.
						if (shouldSkip && (clazz.getAnnotation(IgnoreJsonORM.class) == null)) {
							Log.w(TAG, "parse ExclusionStrategy::shouldSkipClass true. class: " + clazz.getName());
						}
						return shouldSkip;
					}
				})
				.serializeNulls().create();

		// Malformed JSON, or a root that is not an object, throws here instead of returning the
		// empty instance.
		JsonObject jsonRoot = new JsonParser().parse(json).getAsJsonObject();
		// Returned on every envelope failure; its profile is null, so isValid on it is false.
		AliTSLModel instance = new AliTSLModel();
		
		// 首先判断code
		JsonElement jsonCode = jsonRoot.get("code");
		// 'code' must be a JSON number, so a string such as "200" is rejected here.
		if ((jsonCode == null) || !jsonCode.isJsonPrimitive() || !jsonCode.getAsJsonPrimitive().isNumber()) {
			Log.w(TAG, "parse failed. json element of 'code' is not exits, or 'code' is not number. json --> " + json);
			return instance;
		}
		
		int code = jsonCode.getAsInt();
		// Only 200 counts as success; for example a code of 401 returns the empty instance.
		if (HttpURLConnection.HTTP_OK != code) {
			Log.w(TAG, "parse failed. json element of 'code': " + code + ". json --> " + json);
			return instance;
		}
		
		// 首先看到 data 这样的key存在
		JsonElement jsonData = jsonRoot.get("data");
		// A missing 'data', a JSON null or an array all end parsing here.
		if ((jsonData == null) || !jsonData.isJsonObject()) {
			Log.w(TAG, "parse failed. json element of 'data' is not exits, or 'data' is json null. json --> " + json);
			return instance;
		}


		// 解析正式开始
		JsonObject jsonObject = jsonData.getAsJsonObject();
			
		// 解析核心代码
		AliTSLModel model = gson.fromJson(jsonObject, AliTSLModel.class);

		// 解析 profile
		JsonElement tempJsonElement = jsonObject.get("profile");
		// Profile is parsed on its own, and only when it is an object; otherwise profile stays
		// null.
		if ((tempJsonElement != null) && tempJsonElement.isJsonObject()) {
			model.setProfile(gson.fromJson(tempJsonElement, Profile.class));

		} else {
			Log.w(TAG, "parse 'profile' element is null or not exists");
		}
		
		// 解析 services
		tempJsonElement = jsonObject.get("services");
		if ((tempJsonElement != null) && tempJsonElement.isJsonArray()) {
			// getServices returns the list built by the field initializer, and parsed items are
			// appended to it in array order.
			List<ServiceIdentifier> identifierList = model.getServices();
			JsonArray jsonArray = tempJsonElement.getAsJsonArray();
			int count = jsonArray.size();
			JsonObject tempObject = null;
			for (int i = 0; i < count; i++) {
				// Elements that are not objects are skipped, so [{...}, 5, {...}] yields two
				// entries.
				if (jsonArray.get(i).isJsonObject()) {
					tempObject = jsonArray.get(i).getAsJsonObject();
					identifierList.add(ServiceIdentifier.parse(gson, tempObject));

				} else {
					Log.w(TAG, "parse 'service' json array's child[" + i + "] is not json object");
				}
			}
			
		} else {
			Log.w(TAG, "parse 'service' element is null or not exists or not json array");
		}
		
		// 解析 events
		tempJsonElement = jsonObject.get("events");
		// Same handling as services: only object elements are parsed, and a missing or non-array
		// value leaves the list empty.
		if ((tempJsonElement != null) && tempJsonElement.isJsonArray()) {
			List<EventIdentifier> eventList = model.getEvents();
			JsonArray jsonArray = tempJsonElement.getAsJsonArray();
			int count = jsonArray.size();
			JsonObject tempObject = null;
			for (int i = 0; i < count; i++) {
				if (jsonArray.get(i).isJsonObject()) {
					tempObject = jsonArray.get(i).getAsJsonObject();
					eventList.add(EventIdentifier.parse(gson, tempObject));
					
				} else {
					Log.w(TAG, "parse 'events' json array's child[" + i + "] not a json object.");
				}
			}
			
		} else {
			Log.w(TAG, "parse 'events' element is null or not exists or not json array");
		}
		
		// 解析 properties
		tempJsonElement = jsonObject.get("properties");
		// Same handling as services and events.
		if ((tempJsonElement != null) && tempJsonElement.isJsonArray()) {
			List<PropertyIdentifier> propertyList = model.getProperties();
			JsonArray jsonArray = tempJsonElement.getAsJsonArray();
			int count = jsonArray.size();
			JsonObject tempObject = null;
			for (int i = 0; i < count; i++) {
				if (jsonArray.get(i).isJsonObject()) {
					tempObject = jsonArray.get(i).getAsJsonObject();
					propertyList.add(PropertyIdentifier.parse(gson, tempObject));
					
				} else {
					Log.w(TAG, "parse 'properties' json array's child[" + i + "] not a json object");
				}
			}
			
		} else {
			Log.w(TAG, "parse 'properties' element is null or not exists or not json array");
		}
			
		return model;
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, which is the only one logged. A
	 * model with a product key and properties but no events fails at the events check.
	 */
	public boolean isValid() {
		if (profile == null) {
			Log.w(TAG, "isValid false. profile: " + "null");
			return false;
		}
		
		if (TextUtils.isEmpty(profile.getProductKey())) {
			Log.w(TAG, "isValid false. profile.getProductKey() is empty");
			return false;
		}
		
		if (properties.isEmpty()) {
			Log.w(TAG, "isValid false. properties is empty");
			return false;
		}
		
		if (events.isEmpty()) {
			Log.w(TAG, "isValid false. events is empty");
			return false;
		}
		
		if (services.isEmpty()) {
			Log.w(TAG, "isValid false. services is empty");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Linear scan. TextUtils.equals treats two nulls as equal, so a null targetId matches an item
	 * whose identifier is null.
	 */
	public boolean isEventExists(String targetId) {
		for (EventIdentifier item : events) {
			if (TextUtils.equals(item.getIdentifier(), targetId)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Same linear lookup over services.
	 */
	public boolean isServiceExists(String targetId) {
		for (ServiceIdentifier item : services) {
			if (TextUtils.equals(item.getIdentifier(), targetId)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Same linear lookup over properties.
	 */
	public boolean isPropertyExists(String targetId) {
		for (PropertyIdentifier item : properties) {
			if (TextUtils.equals(item.getIdentifier(), targetId)) {
				return true;
			}
		}
		
		return false;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * Returns the live list, which parse appends to; a list passed to setServices replaces it.
	 */
	public List<ServiceIdentifier> getServices() {
		return services;
	}

	public void setServices(List<ServiceIdentifier> services) {
		this.services = services;
	}

	public List<EventIdentifier> getEvents() {
		return events;
	}

	public void setEvents(List<EventIdentifier> events) {
		this.events = events;
	}

	public List<PropertyIdentifier> getProperties() {
		return properties;
	}

	public void setProperties(List<PropertyIdentifier> properties) {
		this.properties = properties;
	}

	/**
	 * Carries TargetJsonORM so Gson does not skip it when parse maps 'profile' directly.
	 */
	@TargetJsonORM
	public static class Profile {
		@SerializedName("productKey")
		private String productKey;
		@SerializedName("deviceName")
		private String deviceName;
		
		public String getProductKey() {
			return productKey;
		}
		
		public void setProductKey(String productKey) {
			this.productKey = productKey;
		}
		
		public String getDeviceName() {
			return deviceName;
		}
		
		public void setDeviceName(String deviceName) {
			this.deviceName = deviceName;
		}
	}
}
