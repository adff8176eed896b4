/*
 * Subclasses the support library FileProvider unchanged, adding no behavior of its own.
 */
package com.bridalor.mymc.core;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
	
}
