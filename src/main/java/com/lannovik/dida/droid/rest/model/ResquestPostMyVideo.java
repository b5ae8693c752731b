/*
 * Serializable type with no fields, so an instance carries no data.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body of the my-video post. No current screen sends it.
 */
public class ResquestPostMyVideo implements Serializable {

	private static final long serialVersionUID = 1L;
}
