/*
 * Runtime-retained qualifier; DragonflyModule requests the SharedPreferences bound under it.
 */
package com.drarevio.emotar.data;

import java.lang.annotation.Retention;

import javax.inject.Qualifier;

import static java.lang.annotation.RetentionPolicy.RUNTIME;

@Qualifier @Retention(RUNTIME)
public @interface GlobalPreferences {
}
