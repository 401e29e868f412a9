package com.cyvavik.umovandroid.service;

import android.content.Context;

/**
 * Base of the app's services: keeps the context they work in and a provider that hands out the
 * other services on the same context.
 */
public class Service {

	private final Context context;
	/**
	 * Not final because it is created lazily in getServiceProvider, so it stays null until then.
	 */
	private ServiceProvider serviceProvider;

	public Service(Context context) {
		// Every service built by this service's provider shares this context.
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Built on first use, so a service that never asks for another one creates no provider.
	 */
	public ServiceProvider getServiceProvider() {
		if (serviceProvider == null) {
			serviceProvider = new ServiceProvider(context);
		}
		return serviceProvider;
	}
}
