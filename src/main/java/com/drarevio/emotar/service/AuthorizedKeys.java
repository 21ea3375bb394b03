package com.drarevio.emotar.service;

import java.lang.annotation.Retention;

import javax.inject.Qualifier;

import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Marks the map of caller package names to the signature digests allowed to use creator mode.
 */
@Qualifier @Retention(RUNTIME)
public @interface AuthorizedKeys {
}
