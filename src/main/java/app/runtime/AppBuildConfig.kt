/*
 * Gathers the build settings into one BuildConfigModel by passing the constructor's parameters on
 * by position. Because the call is positional, reordering parameters here or fields in the model
 * swaps values of the same type with no compile error, for example versionName and
 * localVersionName.
 */
package app.runtime

/**
 * The build settings as AppCore.createBuildConfig() names them. They are the fields of
 * [BuildConfigModel], one for one and in the same order; [model] is what AppContext hands out.
 */
class AppBuildConfig(
    isDebug: Boolean,
    buildType: String,
    flavor: String,
    packageName: String,
    componentId: String,
    versionCode: Int,
    versionName: String,
    localVersionName: String,
    distributionType: String,
    debugKeyHash: Int,
    dateFormat: String,
    dateTimestamp: Long,
    longTimeFormat: String,
    timeFormat: String,
    infoDbName: String,
    compressedInfoDbName: String,
    fileProviderName: String,
    crashViewerPackage: String,
    showAds: Boolean,
    returnCodeCheck: Boolean
) {
    val model = BuildConfigModel(
        isDebug, buildType, flavor, packageName, componentId, versionCode, versionName,
        localVersionName, distributionType, debugKeyHash, dateFormat, dateTimestamp, longTimeFormat,
        timeFormat, infoDbName, compressedInfoDbName, fileProviderName, crashViewerPackage, showAds,
        returnCodeCheck
    )
}
