package com.fendaro.host;

import com.androidplot.util.Configurator;

import java.lang.reflect.Method;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix: androidplot's Configurator takes the first setter of a name, which on this JVM is
 * Paint.setColor(long), and then fails on the long parameter. This prefers the other overloads.
 */
@Implements(value = Configurator.class, isInAndroidSdk = false)
public class ShadowConfigurator {

	@Implementation
	protected static Method getSetter(Class clazz, String fieldId) throws NoSuchMethodException {
		Method found = null;
		for (Method method : clazz.getMethods()) {
			if (method.getName().equalsIgnoreCase("set" + fieldId)
					&& (found == null || found.getParameterTypes()[0] == long.class)) {
				found = method;
			}
		}
		if (found == null) {
			throw new NoSuchMethodException("No such public method (case insensitive): set" + fieldId + " in " + clazz);
		}
		return found;
	}
}
