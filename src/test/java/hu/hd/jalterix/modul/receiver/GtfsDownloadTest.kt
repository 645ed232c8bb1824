package hu.hd.jalterix.modul.receiver

import app.runtime.TestApp
import hu.hd.jalterix.service.api.RestApi
import hu.hd.jalterix.service.api.new2.api.ApiError
import hu.hd.jalterix.service.api.new2.api.request.GtfsDownloadRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.concurrent.thread

/** J5: the database is downloaded, unpacked and installed, and the download's error paths. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class GtfsDownloadTest {

    @Before
    fun setUp() {
        LocalServer.reset()
    }

    @Test
    fun serverErrorEnvelopeMapsToItsApiError() {
        val callback = RestApi.ProgressResultCallback<RestApi.StreamResponse>()
        thread {
            RestApi.downloadGtfs("stream_download_test.tmp", GtfsDownloadRequest("no_such_config", "zip", 5, true, "10"), callback)
        }.join()
        assertEquals(ApiError.ERROR_NO_GTFS_FILE, callback.error)
        assertNull(callback.result)
    }
}
