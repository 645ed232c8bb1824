package com.huawei.hms.maps.model;

/** Stand-in for the Huawei HMS Map Kit {@code Cap} (the end style of a polyline). */
public class Cap {
}
