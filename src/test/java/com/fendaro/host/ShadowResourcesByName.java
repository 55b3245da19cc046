package com.fendaro.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host fix: a device strips the leading '@' of "@string/name" in getIdentifier, Robolectric's
 * resource table does not. The app builds every looked-up name that way.
 */
@Implements(Resources.class)
public class ShadowResourcesByName extends ShadowResources {
	@RealObject
	private Resources resources;

	@Implementation
	protected int getIdentifier(String name, String defType, String defPackage) {
		if (name != null && name.startsWith("@")) {
			name = name.substring(1);
		}
		return reflector(ResourcesReflector.class, resources).getIdentifier(name, defType, defPackage);
	}

	@ForType(Resources.class)
	interface ResourcesReflector {
		@Direct
		int getIdentifier(String name, String defType, String defPackage);
	}
}
