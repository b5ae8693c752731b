/*
 * Declares no fields, so an instance carries only its type and serial version.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body of the user location upload. No current screen sends it.
 */
public class RequestUploadUserLocation implements Serializable {

	private static final long serialVersionUID = 1L;
}
