/*
 * Wraps a service object in a Binder, so a client bound in the same process can get the service
 * back through getService.
 */
package com.mivorio.dev86290.app255458;

import android.os.Binder;

/** Hands a local service itself to the activities and services that bind to it. */
final class ServiceBinder<T> extends Binder {
	private final T service;

	ServiceBinder(T service) {
		this.service = service;
	}

	T getService() {
		return service;
	}
}
