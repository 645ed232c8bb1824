package com.huawei.hms.maps;

/** Stand-in for the Huawei HMS Map Kit {@code HuaweiMapOptions}; the app sets no options. */
public final class HuaweiMapOptions {
}
