/*
 * Names storage folders and files, and builds three cache paths under the folder that
 * DidaStorageUtils returns. Those paths are computed once, when the class loads, by calling
 * App.getInstance().getContext(). The class must therefore first be used only after the App
 * instance is available.
 */
package com.lannovik.dida.droid.config;

import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.util.DidaStorageUtils;

import java.io.File;

public class StorageConfig {

	public static final String INTERNAL_DIR = "dida";
	public static final String EXTERNAL_DIR = "dida";
	
	public static final String USER_FOLDER = "user";
	public static final String USER_PORTRAIT_IMAGE_FILE_NAME = "portrait.jpg";
	
	/**
	 * 缓存
	 */
	public static final String IMAGE_CACHE_FOLDER = "cache_image";
	public static final String OFFLINE_DYNAMIC_PATH = DidaStorageUtils.getRootFileFolder(App.getInstance().getContext()) + File.separator  +"cache_dynamic";
	public static final String CREATE_DYNAMIC_CACHE_PATH = DidaStorageUtils.getRootFileFolder(App.getInstance().getContext()) + File.separator  +"cache_create_dynamic_";
	public static final String RESEND_DYNAMIC_CACHE_PATH = DidaStorageUtils.getRootFileFolder(App.getInstance().getContext()) + File.separator  +"cache_resend_dynamic_";
	
}
