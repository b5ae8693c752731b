/*
 * Holds a list of Province entries on top of ResponseData; the list reference is stored and
 * returned as given, so a null or empty list passes through.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.Province;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

/**
 * 获取省市数据
 * 
 */
public class ResponseGetProvincesAndCities extends ResponseData implements Serializable {

	private static final long serialVersionUID = -4469480175965281514L;

	private List<Province> items;

	public List<Province> getItems() {
		return items;
	}

	public void setItems(List<Province> items) {
		this.items = items;
	}
}
