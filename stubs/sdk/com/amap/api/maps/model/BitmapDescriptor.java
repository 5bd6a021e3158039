// Stand-in for AMap's BitmapDescriptor (AMap maps SDK), a map icon: the stand-in map draws none.
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
