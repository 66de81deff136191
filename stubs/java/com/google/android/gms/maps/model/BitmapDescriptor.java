// Stand-in for a map marker icon: carries nothing.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
