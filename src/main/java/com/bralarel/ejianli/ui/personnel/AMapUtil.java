/*
 * Copies latitude and longitude from the search service's point type into the map library's
 * coordinate type.
 */
package com.bralarel.ejianli.ui.personnel;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * 地图坐标转换
 */
public class AMapUtil {

	/** 搜索结果的坐标转为地图坐标 */
	public static LatLng convertToLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
