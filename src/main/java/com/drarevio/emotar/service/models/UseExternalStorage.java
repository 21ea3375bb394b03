package com.drarevio.emotar.service.models;

import java.lang.annotation.Retention;

import javax.inject.Qualifier;

import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Marks the stored choice between external and internal storage for installed models.
 */
@Qualifier @Retention(RUNTIME)
public @interface UseExternalStorage {
}
