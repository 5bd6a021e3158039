// Stand-in for AMap's POI search result page (AMap search SDK): the app only declares a field of
// this type.
package com.amap.api.search.poisearch;

public class PoiPagedResult {
}
