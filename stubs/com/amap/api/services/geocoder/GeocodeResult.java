// Stand-in for AMap search's GeocodeResult: forward geocoding is never requested, so it carries nothing.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
