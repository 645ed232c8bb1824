package com.huawei.hms.maps.model;

/** Stand-in for the Huawei HMS Map Kit {@code PatternItem} (a dash, dot or gap of a stroke). */
public class PatternItem {
}
