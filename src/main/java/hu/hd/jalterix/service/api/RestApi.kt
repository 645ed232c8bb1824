/*
 * Wraps a Retrofit/OkHttp client for the app's backend and turns every call into one success or
 * ApiError callback. Public methods build a Call from ApiService, then callApi (JSON) or
 * downloadFile (streamed body) wrap the caller's callback in a CallbackAdapter, report
 * NO_INTERNET_CONNECTION without touching the network when offline, and otherwise enqueue or
 * execute synchronously depending on ThreadFactoryHolder.isAsync. JSON replies go through
 * handleResponse, which unwraps ApiResult and maps server error names or HTTP codes to ApiError.
 * Streamed replies go through handleStreamResponse, which copies the body into the cache directory
 * while reporting progress. The Gson, client and Retrofit instances are built once in init and
 * shared by all calls.
 */
package hu.hd.jalterix.service.api

import app.runtime.AppConfig
import app.context.AppContext
import app.crash.CrashReporter
import app.io.FileHelper
import app.maps.NetworkStatus
import maps.StorageInfo
import network.ApiService
import network.AppInterceptor
import app.preferences.AppPreferences
import app.serialization.DollarStrippingNamingStrategy
import app.threading.ThreadFactoryHolder
import app.ui.util.ToastHelper
import core.Empty
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.service.api.new2.api.ApiError
import hu.hd.jalterix.service.api.new2.api.request.GtfsDownloadRequest
import hu.hd.jalterix.service.api.new2.api.request.GtfsInfoRequest
import hu.hd.jalterix.service.api.new2.api.request.NewsRequest
import hu.hd.jalterix.service.api.new2.api.response.AppUpdatesResponse
import hu.hd.jalterix.service.api.new2.api.response.GtfsInfoResponse
import hu.hd.jalterix.service.api.new2.api.response.NewsResponse
import hu.hd.jalterix.service.api.new2.api.response._base.ApiResult
import hu.hd.jalterix.service.api.new2.api.response._base.PagingApiResponse
import hu.hd.jalterix.service.api.new2.gson.de_serializer.BooleanDeSerializer
import hu.hd.jalterix.service.api.new2.gson.de_serializer.LazyDeSerializer
import log.LogFacade
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.internal.http2.StreamResetException
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException

/**
 * A singleton whose init block runs on first access, so the HTTP stack is built the first time any
 * member is used.
 */
object RestApi {

    /**
     * Default base URL; Retrofit requires a base URL ending in a slash.
     */
    private const val API_URL = "https://api.service.example/"
    /**
     * Sent as the Service-Version header on every request.
     */
    private const val SERVICE_VERSION = "3.0.0"
    /**
     * Sent after "Basic " in the Authorization header by addCommonHeaders.
     */
    private const val API_BASE_64 = "<BASIC_AUTH_CREDENTIALS>"

    /**
     * The server the app talks to: the system property `jalterix.api.url` when set (a local
     * server), else [API_URL].
     */
    private val baseUrl: String = System.getProperty("jalterix.api.url") ?: API_URL
    
    /**
     * Shared by the Retrofit converter and by handleStreamResponse, which parses JSON error bodies
     * from the downloaded file with it.
     */
    private val gson: Gson
    private val client: OkHttpClient
    private val retrofit: Retrofit
    /**
     * Generated ApiService implementation; every public request method builds its Call from this.
     */
    private val apiService: ApiService

    init {
        // Bodies are logged only when both logging and debug mode are on; otherwise the
        // interceptor logs nothing.
        val loggingInterceptor = HttpLoggingInterceptor(::logLine).apply {
            level = if (LogFacade.isLoggingEnabled() && AppConfig.isDebugEnabled()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        }

        // Registered below as a network interceptor, so the headers are added on every network
        // hop, including redirects and retries.
        val commonHeadersInterceptor = Interceptor { addCommonHeaders(it) }

        // Application interceptors run before network interceptors, so the logging interceptor
        // sees each request before addCommonHeaders adds its headers.
        val clientBuilder = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .addInterceptor(AppInterceptor())
            .addNetworkInterceptor(commonHeadersInterceptor)

        // Lenient parsing accepts JSON that strict mode rejects; Lazy and Boolean values use the
        // custom deserializers, and field names go through DollarStrippingNamingStrategy.
        gson = GsonBuilder().setLenient()
            .registerTypeAdapter(Lazy::class.java, LazyDeSerializer)
            .registerTypeAdapter(Boolean::class.java, BooleanDeSerializer)
            .setFieldNamingStrategy(DollarStrippingNamingStrategy())
            .create()
        client = clientBuilder.build()

        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            // Async callbacks land on the main thread, as Retrofit's Android platform hands them
            // (on a plain JVM it would call back on OkHttp's threads)
            .callbackExecutor { ThreadFactoryHolder.schedule(it::run, 0) }
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        apiService = retrofit.create(ApiService::class.java)
    }

    /**
     * Logs the request path relative to baseUrl together with a status code or a label. For a
     * request to baseUrl plus news?page=1 it logs and returns news?page=1; if anything throws, the
     * exception is reported and null is returned.
     */
    private fun logCallResult(call: Call<*>, result: Any) : String?{
        try {
            var url = call.request().url.toString()
            url = url.substringAfter(baseUrl)
            LogFacade.debug({ "HTTP" }, { "url => '$url' result => '$result'" })
            FlowHelper.logApiCall(url, result.toString())
            return url
        } catch (t: Exception) {
            CrashReporter.reportException(t)
        }
        return null
    }

    /**
     * Turns a thrown failure into one ApiError for the callback. The default is CANCELED or
     * UNKNOWN; being offline overrides everything, and otherwise the throwable's type may choose a
     * more specific error and decides how loudly it is reported.
     */
    private fun <T> handleFailure(
        call: Call<*>,
        t: Throwable,
        callback: ResponseCallback<T>?
    ) {
        val isCanceled = call.isCanceled
        // Counts as a timeout either a SocketTimeoutException or an InterruptedIOException whose
        // message is exactly "timeout".
        val isTimeout =
            t is SocketTimeoutException ||
                    t is InterruptedIOException && "timeout" == t.message
        // Timeout takes precedence over cancellation for the logged label.
        if (isTimeout) {
            logCallResult(call, "TIMEOUT")
        } else if (isCanceled) {
            val url = logCallResult(call, "CANCELED")
            val message = { "Canceled API call => '$url'" }
            if (AppConfig.isToastEnabled()) ToastHelper.show(message())
            LogFacade.warn({ TAG }, message)
        } else logCallResult(call, "ERROR")
        // Every failure blocks the current thread for 250 ms before the callback fires.
        ThreadFactoryHolder.sleep(250)
        var error: ApiError = if (isCanceled) ApiError.CANCELED else ApiError.UNKNOWN

        // When offline, no branch below runs, so nothing is sent to the crash reporter.
        if (!NetworkStatus.isNetworkConnected()) error = ApiError.NO_INTERNET_CONNECTION
        else if (t is OutOfMemoryError) {
            error = ApiError.OUT_OF_MEMMORY
            error.errorDetails = t.localizedMessage
            CrashReporter.reportException(t)
        } else if (t is JsonSyntaxException || t is JsonParseException) {
            if (AppConfig.isToastEnabled()) ToastHelper.show(t.stackTraceToString())
            CrashReporter.reportException(t)
        } else if (isTimeout) {
            error = ApiError.TIMEOUT_ERROR
            CrashReporter.reportExceptionIfDebugLog(t)
        } else if (t is ConnectException) {
            CrashReporter.reportExceptionIfDebugLog(t)
        } else if (t is SocketException) {
            CrashReporter.reportExceptionIfDebugLog(t)
        } else if (t is EOFException) {
            if (isCanceled) {
                CrashReporter.reportExceptionIfDebugLog(t)
            } else CrashReporter.reportExceptionIfDebugLog(t)
        } else if (t is StreamResetException) {
            CrashReporter.reportExceptionIfDebugLog(t)
            error = ApiError.STREAM_DOWNLOAD_ERROR
        } else if (t is IOException) {
            // SSL failures become SSL_SERVER_ERROR; unknown hosts keep the default error. Any
            // other IOException is fully reported unless the call was canceled.
            val isSSL = t is SSLException
            if (isSSL || t is UnknownHostException) {
                if (isSSL) {
                    CrashReporter.reportExceptionIfDebugLog(t)
                    error = ApiError.SSL_SERVER_ERROR
                } else {
                    CrashReporter.reportExceptionIfDebugLog(t)
                }
            } else if (!isCanceled) {
                CrashReporter.reportException(t)
            } else CrashReporter.reportExceptionIfDebugLog(t)
        } else if (!isCanceled) {
            CrashReporter.reportException(t)
        } else CrashReporter.reportExceptionIfDebugLog(t)
        callback?.onError(error)
    }

    /**
     * Success needs a 2xx status and non-null data, unless the envelope sets allowEmpty.
     * Everything else ends in exactly one onError call.
     */
    private fun <T> handleResponse(
        call: Call<*>,
        response: Response<ApiResult<T>>,
        callback: ResponseCallback<T>?
    ) {
        var httpCode = response.code()
        // Retrofit parses the body only for 2xx replies, so on an error status responseBody is
        // null and only the HTTP status can choose the error.
        var responseBody = if (response.isSuccessful) response.body() else null
        val data = responseBody?.data
        val allowEmpty = responseBody?.allowEmpty ?: false
        val errorBody = response.errorBody()
        logCallResult(call, httpCode)
        // Example: a 200 whose envelope has null data and allowEmpty false is handled as an error,
        // even though the HTTP call succeeded.
        if (httpCode !in 200..<300 || (data == null && !allowEmpty)) {
            // Picks the ApiError whose code equals the HTTP status; a 502 with no matching entry
            // leaves null, which becomes UNKNOWN below.
            var errorCode = ApiError.entries.firstOrNull{ it.code == httpCode }
            if (responseBody == null) {
                errorCode = errorCode ?: ApiError.UNKNOWN
                callback?.onError(errorCode)
                return
            }

            // Example: an envelope with errorCode "TIMEOUT_ERROR" yields ApiError.TIMEOUT_ERROR
            // whatever the HTTP status. An unknown name such as "FOO" is reported and falls back
            // to the status match or UNKNOWN.
            val code = responseBody.errorCode
            val errorReason = responseBody.errorDetails
            // A match by error name takes precedence over the match by HTTP status
            errorCode = ApiError.entries.firstOrNull{ it.name == code } ?: errorCode

            if (!code.isNullOrEmpty() && errorCode == null) {
                val message = "Undefinied error: '${code} ($httpCode)"
                CrashReporter.reportException(RuntimeException(message))
                if (AppConfig.isDebugEnabled()) ToastHelper.show(message)
            }


            // ApiError entries are enum constants, so errorDetails set here stays on the shared
            // entry for later readers.
            errorCode?.errorDetails = errorReason
            callback?.onError(errorCode ?: ApiError.UNKNOWN)
            return
        }
        // The cast lets Empty be delivered when allowEmpty accepted a null data field. The online
        // flag is always true here.
        if (data != null) (callback as? ResponseCallback<Any?>)?.onSuccess(data, true)
        else (callback as? ResponseCallback<Any?>)?.onSuccess(Empty, true)
    }

    /**
     * Copies a streamed reply into a file named fileName in the app's cache directory. It returns
     * the file path only for a non-JSON "File Transfer" reply that copied fully and is non-empty.
     * Otherwise it reads any JSON error envelope from the file, reports an error and deletes the
     * file.
     */
    private fun handleStreamResponse(
        call: Call<ResponseBody>,
        response: Response<ResponseBody>,
        fileName: String,
        callback: StreamCallback<StreamResponse>?
    ) {
        val httpCode = response.code()
        val responseHeaders = response.headers()
        val downloadFileContentType = responseHeaders["content-type"]
        val downloadFileContentLength = responseHeaders["content-length"]?.toLongOrNull()
        // Custom header giving the size after decompression, used only for the storage check.
        val downloadFileContentUncompressLength =
            responseHeaders["Gtfs-File-Length-With-Uncompress"]?.toLongOrNull()
        val isFileTransfer = "File Transfer" == responseHeaders["Content-Description"]
        // Only this exact value counts; a value carrying parameters such as a charset is treated
        // as not JSON.
        val isJsonContent = "application/json" == downloadFileContentType
        logCallResult(call, httpCode)
        // For a non-2xx status no stream is read, so the file stays empty and the reply ends as
        // STREAM_DOWNLOAD_ERROR.
        val body = if (response.isSuccessful) response.body() else null
        val inputStream = body?.byteStream()
        val cacheDir = AppContext.context.cacheDir
        val cacheFile = File(cacheDir, fileName)
        val cacheFilePath = cacheFile.path
        val isStorageCheck = AppPreferences.settingsInfo.storageCheck
        // The uncompressed size is checked before the transfer size. Example: with 500 MB free,
        // 300 MB to transfer and 800 MB uncompressed, the download is refused and canceled. When
        // free space is unknown, both checks are skipped.
        if (isStorageCheck) {
            val availableSpace = StorageInfo.availableSpace(cacheDir)
            if (availableSpace != null) {
                if (downloadFileContentUncompressLength != null) {
                    if (availableSpace < downloadFileContentUncompressLength) {
                        (callback as? ResponseCallback<Any?>)?.onError(ApiError.STREAM_NO_ENOUGH_STORAGE_ERROR)
                        call.cancel()
                        return
                    }
                }
                if (downloadFileContentLength != null) {
                    if (availableSpace < downloadFileContentLength) {
                        (callback as? ResponseCallback<Any?>)?.onError(ApiError.STREAM_NO_ENOUGH_STORAGE_ERROR)
                        call.cancel()
                        return
                    }
                }
            }
        }
        if (!cacheDir.exists()) cacheDir.mkdirs()
        // Precondition: no file named fileName may already exist in the cache directory. The
        // exception reaches handleFailure through the callers' catch blocks.
        if (cacheFile.exists()) throw RuntimeException("The cache file already exits at => '" + cacheFilePath + "'")
        // A failed create is only reported; the copy below still tries to write the file.
        if (!cacheFile.createNewFile()) CrashReporter.reportException(
            RuntimeException(
                "Error while create temporary stream file at => '" + cacheFilePath + "' exits => '" + (if (cacheFile.exists()) "true" else "false") + "'"
            )
        )
        // success is true only when a stream existed and the copy loop finished; the comparison
        // with true turns a missing stream into false.
        val success = try {
        inputStream?.use { iS ->
            cacheFile.outputStream().use { oS ->
                val buf = ByteArray(8192)
                var downloaded: Long = 0
                var len = iS.read(buf)
                while (len >= 0) {
                    oS.write(buf, 0, len)
                    downloaded = downloaded + len
                    len = iS.read(buf)
                    // Progress is reported only when the transfer size is known and positive.
                    // Example: 4096 bytes of an 8192-byte body gives 50 percent.
                    if (downloadFileContentLength != null && downloadFileContentLength > 0 && callback != null) callback.onProgress(
                        (downloaded * 100 / downloadFileContentLength).toInt(), downloadFileContentLength
                    )
                }
                true
            }
        } == true
        } catch (t: Throwable) {
            // Any failure during the copy removes the partial file before rethrowing, so a retry
            // with the same file name does not hit the check above.
            cacheFile.delete()
            throw t
        }
        val isFileValid = cacheFile.exists() && cacheFile.length() > 0
        // On success the file stays in the cache directory and the callback receives its path.
        if (!isJsonContent && isFileTransfer && success && isFileValid) {
            callback?.onSuccess(StreamResponse(cacheFilePath, downloadFileContentType), true)
            return
        }
        var result = ApiResult<Empty>()
        // Only a JSON reply with a non-empty file is parsed. Otherwise result stays an empty
        // ApiResult, which leads to STREAM_DOWNLOAD_ERROR.
        if (isJsonContent && isFileValid) {
            try {
                val responseString = FileHelper.readText(cacheFile, Charsets.UTF_8);
                try {
                    val type = object : TypeToken<ApiResult<Empty?>?>() {}.type
                    result = gson.fromJson<ApiResult<Empty>>(responseString, type) ?: ApiResult()
                } catch (t: Exception) {
                    CrashReporter.reportException(RuntimeException("Errow while parse http response => '$responseString'"))
                }
            } catch (t: Exception) {
                CrashReporter.reportException(t)
            }
        }
        val code = result.errorCode
        val errorReason = result.errorDetails
        // Unlike handleResponse, only the envelope's error name is matched here, never the HTTP
        // status.
        var errorCode = ApiError.entries.firstOrNull{ it.name == code }
        if (!code.isNullOrEmpty() && errorCode == null) {
            val message = "Undefinied error: '${code} ($httpCode)"
            CrashReporter.reportException(RuntimeException(message))
            if (AppConfig.isDebugEnabled()) ToastHelper.show(message)
        }


        errorCode?.errorDetails = errorReason
        callback?.onError(errorCode ?: ApiError.STREAM_DOWNLOAD_ERROR)
        // On every error path the downloaded file is deleted after the callback has run.
        try {
            FileHelper.delete(cacheFile)
        } catch (t: Exception) {
            CrashReporter.reportException(t)
        }
    }

    /**
     * Runs the call on the mode ThreadFactoryHolder.isAsync selects at call time.
     */
    private fun <T> enqueueCall(
        call: Call<ApiResult<T>>,
        callback: ResponseCallback<T>?
    ) {
        if (ThreadFactoryHolder.isAsync) enqueueAsync(call, callback)
        else executeSync(call, callback)
    }

    private fun <T> enqueueAsync(
        call: Call<ApiResult<T>>,
        callback: ResponseCallback<T>?
    ) {
        // Results are delivered through the callback executor set on the Retrofit builder.
        call.enqueue(object : Callback<ApiResult<T>> {
            override fun onResponse(
                call: Call<ApiResult<T>>,
                response: Response<ApiResult<T>>
            ) {
                handleResponse(call, response, callback)
            }

            override fun onFailure(call: Call<ApiResult<T>>, t: Throwable) {
                handleFailure(call, t, callback)
            }
        })
    }

    private fun enqueueStreamAsync(
        call: Call<ResponseBody>,
        fileName: String,
        callback: StreamCallback<StreamResponse>?
    ) {
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Errors thrown while writing the file, including the existing-file check, are
                // routed to handleFailure.
                try {
                    handleStreamResponse(call, response, fileName, callback)
                } catch (t: Throwable) {
                    handleFailure(call, t, callback)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                handleFailure(call, t, callback)
            }
        })
    }

    /**
     * Blocks the calling thread. Anything thrown inside handleResponse, including by the
     * callback's own onSuccess, is passed to handleFailure and so ends in onError.
     */
    private fun <T> executeSync(
        call: Call<ApiResult<T>>,
        callback: ResponseCallback<T>?
    ) {
        try {
            val response = call.execute()
            handleResponse(call, response, callback)
        } catch (t: Throwable) {
            handleFailure(call, t, callback)
        }
    }

    private fun executeStreamSync(
        call: Call<ResponseBody>,
        fileName: String,
        callback: StreamCallback<StreamResponse>?
    ) {
        try {
            val response = call.execute()
            handleStreamResponse(call, response, fileName, callback)
        } catch (t: Throwable) {
            handleFailure(call, t, callback)
        }
    }

    private fun executeStream(
        call: Call<ResponseBody>,
        fileName: String,
        callback: StreamCallback<StreamResponse>?
    ) {
        if (ThreadFactoryHolder.isAsync) enqueueStreamAsync(call, fileName, callback)
        else executeStreamSync(call, fileName, callback)
    }

    /**
     * Returns the handle at once. When offline the call is never executed, and the error is
     * delivered through postError.
     */
    private fun <T> callApi(
        call: Call<ApiResult<T>>,
        externalCallback: ResponseCallback<T>?
    ): Cancelable {
        val internalCallback = CallbackAdapter<T>(externalCallback)
        val cancelable = CancelableCall(call, internalCallback)
        if (!NetworkStatus.isNetworkConnected()) postError(
            externalCallback,
            internalCallback,
            ApiError.NO_INTERNET_CONNECTION
        )
        else enqueueCall(call, internalCallback)
        return cancelable
    }

    private fun <T> postError(
        externalCallback: ResponseCallback<T>?,
        internalCallback: ResponseCallback<T>,
        error: ApiError
    ) {
        // Blocking result callbacks get the error immediately, others after a short delay
        if (externalCallback is ResultCallback<*>) internalCallback.onError(error)
        else ThreadFactoryHolder.schedule({ sendError(internalCallback, error) }, 50)
    }

    private fun <T> sendError(
        internalCallback: ResponseCallback<T>,
        error: ApiError
    ) {
        internalCallback.onError(error)
    }

    /**
     * Streaming counterpart of callApi, using postStreamError when offline.
     */
    private fun downloadFile(
        call: Call<ResponseBody>,
        fileName: String,
        externalCallback: StreamCallback<StreamResponse>?
    ): Cancelable {
        val internalCallback = CallbackAdapter<StreamResponse>(externalCallback)
        val cancelable = CancelableCall(call, internalCallback);
        if (!NetworkStatus.isNetworkConnected()) postStreamError(
            externalCallback,
            internalCallback,
            ApiError.NO_INTERNET_CONNECTION
        )
        else executeStream(call, fileName, internalCallback)
        return cancelable
    }

    private fun <T> postStreamError(
        externalCallback: StreamCallback<T>?,
        internalCallback: StreamCallback<T>,
        error: ApiError
    ) {
        // Only ProgressResultCallback gets the error synchronously, because a plain ResultCallback
        // is not a StreamCallback.
        if (externalCallback is ProgressResultCallback<*>) internalCallback.onError(error)
        else ThreadFactoryHolder.schedule({ sendStreamError(internalCallback, error) }, 50)
    }

    private fun <T> sendStreamError(
        internalCallback: StreamCallback<T>,
        error: ApiError
    ) {
        internalCallback.onError(error)
    }

    /**
     * Formats the current time with the pattern below, in the device's default time zone.
     */
    val currentTimestamp: String
        get() = createDateFormat().format(Calendar.getInstance().time)

    /**
     * Each call returns a new instance, so threads never share a SimpleDateFormat, which is not
     * thread-safe. The Z pattern writes the zone offset as sign, hours and minutes with no colon.
     */
    fun createDateFormat(): SimpleDateFormat {
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
    }

    /**
     * The caller must pass a fileName that is not already present in the cache directory; see
     * handleStreamResponse.
     */
    fun downloadGtfs(
        fileName: String,
        request: GtfsDownloadRequest,
        callback: StreamCallback<StreamResponse>
    ): Cancelable {
        val call = apiService.gtfsDownload(
            request.configID,
            request.type,
            request.dbVersion,
            request.forceDownload,
            request.timetablePeriod
        )
        return downloadFile(call, fileName, callback)
    }

    /**
     * Returns the Cancelable from callApi; getNews and getAppUpdates discard theirs.
     */
    fun getGtfsInfo(request: GtfsInfoRequest, callback: ResponseCallback<GtfsInfoResponse>) =
        callApi(
            apiService.gtfsInfo(
                request.configID,
                request.timetablePeriod,
                request.dbVersion
            ), callback
        )

    fun getNews(request: NewsRequest, callback: ResponseCallback<PagingApiResponse<NewsResponse>>) {
        callApi(
            apiService.news(
                request.pageRequested,
                request.pageSize,
                request.feedGroupID,
                request.placeIDs?.joinToString(","),
                request.categories?.joinToString(","),
                request.locale
            ), callback
        )
    }

    fun getAppUpdates(callback: ResponseCallback<AppUpdatesResponse>) {
        callApi(apiService.appUpdates(), callback)
    }

    /**
     * Path of the file left in the cache directory, plus the reply's content-type header, which
     * may be null.
     */
    data class StreamResponse(
        val downloadedFilePath: String,
        val downloadFileContentType: String?
    )

    /**
     * A handle interface with no members.
     */
    interface Cancelable

    /**
     * Holds the call and its adapter for as long as the returned handle is referenced.
     */
    private class CancelableCall(call: Call<*>, callback: CallbackAdapter<*>) : Cancelable {
        private val call: Call<*>
        private val internalCallback: CallbackAdapter<*>

        init {
            this.call = call
            internalCallback = callback
        }
    }

    /**
     * Adds the same headers to every network request. Content-Type is removed first so exactly one
     * value remains. Accept is appended, so an existing Accept header would be kept next to it.
     */
    private fun addCommonHeaders(chain: Interceptor.Chain): okhttp3.Response {
        val originalRequest = chain.request()
        val requestBuilder = originalRequest.newBuilder()

        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.removeHeader("Content-Type")
        requestBuilder.addHeader("Content-Type", "application/json")
        requestBuilder.addHeader("User-Application-Version", AppContext.buildConfig.versionName)
        requestBuilder.addHeader("User-Application-ID", AppContext.buildConfig.applicationId)
        requestBuilder.addHeader("Service-Version", SERVICE_VERSION)
        requestBuilder.addHeader("Authorization", "Basic $API_BASE_64")

        return chain.proceed(requestBuilder.build())
    }

    private val TAG = "RestApi"

    /**
     * Forwards each log line to OkHttp's default logger.
     */
    private fun logLine(log: String) {
        HttpLoggingInterceptor.Logger.DEFAULT.log(log)
    }

    /**
     * Each request ends in either onSuccess or onError.
     */
    interface ResponseCallback<T> {
        /**
         * Every call site in RestApi passes true for online.
         */
        fun onSuccess(response: T, online: Boolean);

        fun onError(error: ApiError)
    }

    interface StreamCallback<T> : ResponseCallback<T> {
        fun onProgress(percent: Int, contentLength: Long)
    }

    /**
     * Null-safe wrapper put around every external callback. Progress is forwarded only when the
     * wrapped callback is a StreamCallback, so a plain ResponseCallback simply receives no
     * progress.
     */
    private class CallbackAdapter<T>(private val callback: ResponseCallback<T>?) : StreamCallback<T> {
        override fun onSuccess(response: T, online: Boolean) {
            callback?.onSuccess(response, online)
        }

        override fun onProgress(percent: Int, contentLength: Long) {
            if (callback is StreamCallback<*>) callback.onProgress(percent, contentLength)
        }

        override fun onError(error: ApiError) {
            callback?.onError(error)
        }

    }

    /**
     * Stores the outcome for callers that read it after the request returns. Each outcome clears
     * the other field, so after a call only result or only error is set, unless onSuccess received
     * a null value.
     */
    open class ResultCallback<T> : ResponseCallback<T> {
        var result: T? = null
            private set

        var error: ApiError? = null
            private set

        override fun onSuccess(response: T, online: Boolean) {
            result = response
            error = null
        }

        override fun onError(error: ApiError) {
            result = null
            this.error = error
        }
    }

    /**
     * Keeps the last reported percent in a private field.
     */
    open class ProgressResultCallback<T> : ResultCallback<T>(), StreamCallback<T> {
        private var progress: Int = 0

        override fun onProgress(percent: Int, contentLength: Long) {
            this.progress = percent
        }
    }
}
