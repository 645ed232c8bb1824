/*
 * Immutable snapshot of build-time constants that AppConfig, BaseApp and ProcessNameProvider read
 * through AppContext.buildConfig. The members after the constructor are alternate property and
 * function spellings of the same fields.
 */
package app.runtime

data class BuildConfigModel(
    val DEBUG: Boolean,
    val BUILD_TYPE: String,
    val FLAVOR: String,
    val APPLICATION_ID: String,
    val BASE_APPLICATION_ID: String,
    val VERSION_CODE: Int,
    val VERSION_NAME: String,
    val APPLICATION_VERSION: String,
    val APPLICATION_VERSION_GROUP: String,
    val APP_EXPIRED_IN_DAYS: Int,
    val BUILD_DATE_FORMAT: String,
    val BUILD_DATE_TIME: Long,
    val BUILD_DATE_TIME_FORMAT: String,
    val BUILD_TIME_FORMAT: String,
    val BUILD_TYPE_DEBUG: String,
    val BUILD_TYPE_RELEASE: String,
    val PROCESS_MAIN: String,
    val PROCESS_CUSTOM_CRASH: String,
    val REPORT_CRASHES: Boolean,
    val CUSTOM_CRASH_ACTIVITY: Boolean
) {
    val versionName: String get() = VERSION_NAME
    val applicationId: String get() = APPLICATION_ID

    /**
     * Functions and properties named alike can coexist because the properties compile to
     * getVersionName-style getters.
     */
    fun versionCode(): Int = VERSION_CODE
    fun versionName(): String = VERSION_NAME

    /** The plain semantic version, without the channel suffix ("4.0.1"). */
    fun versionSemantic(): String = APPLICATION_VERSION
}
