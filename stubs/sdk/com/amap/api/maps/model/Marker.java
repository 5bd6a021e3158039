// Stand-in for AMap's Marker (AMap maps SDK): the app only compares markers; the stand-in map
// draws none.
package com.amap.api.maps.model;

public class Marker {
}
