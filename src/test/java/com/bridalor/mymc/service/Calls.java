package com.bridalor.mymc.service;

import static org.junit.Assert.assertTrue;

import com.bridalor.mymc.Host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One listener for every ServiceApiListeners interface (their method names are unique), keeping
 * the arguments of the last call of each method by name.
 */
final class Calls implements InvocationHandler {
	final Map<String, Object[]> got = new ConcurrentHashMap<String, Object[]>();
	private final Object listener = Proxy.newProxyInstance(ServiceApiListeners.class.getClassLoader(),
			ServiceApiListeners.class.getClasses(), this);

	@SuppressWarnings("unchecked")
	<T> T listener() {
		return (T) listener;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		if (method.getDeclaringClass() == Object.class) {
			return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "Calls";
		}
		got.put(method.getName(), args);
		return null;
	}

	/** Runs the main looper until the method was called, then returns its first argument and forgets every call. */
	@SuppressWarnings("unchecked")
	<T> T await(String method) {
		assertTrue(method + " not called", Host.waitFor(() -> got.containsKey(method), 15000));
		T first = (T) got.get(method)[0];
		got.clear();
		return first;
	}
}
