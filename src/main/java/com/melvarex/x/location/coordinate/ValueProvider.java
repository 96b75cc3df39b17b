/*
 * Generic supplier with one no-argument method returning a T.
 */
package com.melvarex.x.location.coordinate;

public interface ValueProvider<T> {
	T get();
}
