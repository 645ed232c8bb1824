/*
 * Exposes topic fetching through an abstract class whose one shown subclass forwards each request
 * to a wrapped manager; callers get an instance from create, which yields null whenever w_2.a.a
 * returns null for the context.
 */
package topics

import C0.b_2
import Sb.M_2
import Sb.c0_2
import Sb.g_2
import android.content.Context
import androidx.privacysandbox.ads.adservices.topics.c_2
import androidx.privacysandbox.ads.adservices.topics.i_2
import androidx.privacysandbox.ads.adservices.topics.w_2
import com.google.common.util.concurrent.d_2

abstract class TopicsFutures {

    abstract fun fetchTopics(request: c_2): d_2<i_2>

    private class TopicsApiImpl(
        private val topicsManager: w_2
    ) : TopicsFutures() {
        override fun fetchTopics(request: c_2): d_2<i_2> =
            b_2.c(
                g_2.b(M_2.a(c0_2.c())) {
                    // The request reaches the manager unchanged, from inside the block passed to
                    // g_2.b.
                    topicsManager.a(request)
                }
            )
    }

    companion object Provider {

        // returns null when the topics API is not available on this device
        @JvmStatic
        fun create(context: Context): TopicsFutures? =
            w_2.a.a(context)?.let {
                TopicsApiImpl(it)
            }
    }
}
