package app.runtime

/**
 * The app's own start-up (BaseApp) with a build config of its own. Its main process is named
 * "test", which is not this one, so the main-process start (crash screen, Play services) stays
 * out of the tests; AppContext is set up as in the app.
 */
class TestApp : BaseApp() {
    override fun createBuildConfig() = AppBuildConfig(
        isDebug = false, buildType = "release", flavor = "mav", packageName = "hu.hd.jalterix",
        componentId = "hu.hd.jalterix", versionCode = 401, versionName = "4.0.1_stabile",
        localVersionName = "4.0.1", distributionType = "stabile", debugKeyHash = -1,
        dateFormat = "yyyyMMdd", dateTimestamp = 202505041542L, longTimeFormat = "yyyyMMddHHmm",
        timeFormat = "HHmm", infoDbName = "debug", compressedInfoDbName = "release",
        fileProviderName = "test", crashViewerPackage = "crash_viewer", showAds = true,
        returnCodeCheck = true
    )

    override fun onStartMigrate(currentVersionCode: Int, storedVersionCode: Int?) {}
    override fun setupLibraries() {}
    override fun onInit(isFirstRun: Boolean) {}
    override fun onInitComplete() {}
    override fun onAppResume() {}
}
