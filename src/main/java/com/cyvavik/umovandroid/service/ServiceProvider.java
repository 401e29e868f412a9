package com.cyvavik.umovandroid.service;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out services built on one context. Each service class is built once per provider through
 * its (Context) constructor and handed out again on later requests.
 */
public class ServiceProvider {

	private final Context context;
	private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

	public ServiceProvider(Context context) {
		this.context = context;
	}

	public <T> T getService(Class<T> serviceClass) {
		Object service = services.get(serviceClass);
		if (service == null) {
			try {
				// Needs a public constructor taking exactly one Context, so a class such as
				// SoundPlayerService, whose constructor also takes an int, cannot be built here.
				service = serviceClass.getConstructor(Context.class).newInstance(context);
			} catch (Exception e) {
				// Any reflective failure, including an exception thrown by the constructor itself,
				// is wrapped with the class name.
				throw new IllegalArgumentException("Cannot create service " + serviceClass.getName(), e);
			}
			services.put(serviceClass, service);
		}
		// The stored object was built from serviceClass itself, so this cast holds.
		return serviceClass.cast(service);
	}
}
