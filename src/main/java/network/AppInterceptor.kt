/*
 * Adds the device locale's language tag, such as hu-HU, to every request before passing it down
 * the chain.
 */
package network

import okhttp3.Interceptor
import okhttp3.Response
import java.util.Locale

/**
 * Application interceptor of the REST client: runs once per call (redirects and retries are not
 * seen again) and tells the server the device language, in which it answers texts such as news.
 */
class AppInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // header replaces any Accept-Language already set, so the device locale always wins.
        val request = chain.request().newBuilder()
            .header("Accept-Language", Locale.getDefault().toLanguageTag())
            .build()
        return chain.proceed(request)
    }
}
