/*
 * Builds a chain that queries the map data version and retries failed queries. The callable turns
 * any non-success return code into an IllegalArgumentException. The chain is given a
 * DataVersionRetryFunction, whose handleRetryError answers each error either with a 5000 ms y(...)
 * or with h(e), depending on its count.
 */
package com.huawei.hms.maps.provider.cache;

import U9.c_2;

import V9.b_2;
import V9.e_2;

import Y9.d_2;

import com.huawei.hms.maps.foundation.consts.ResponseCode;
import com.huawei.hms.maps.provider.client.dataversion.DataVersionClient;
import com.huawei.hms.maps.provider.client.dataversion.dto.QueryDataVersionResponseDTO;
import com.huawei.hms.maps.utils.LogM;

import ha.a_2;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class MapDataVersionCache {

    private static final String TAG = "MapDataVersionCache";

    /**
     * A new retry function is created on every call, so each returned chain counts its retries
     * from 0.
     */
    public static b_2<QueryDataVersionResponseDTO> queryDataVersion() {
        return b_2.m(new QueryDataVersionCallable())
                .x(a_2.b())
                .A(a_2.b())
                .p(c_2.e())
                .r(new DataVersionRetryFunction());
    }

    public static class QueryDataVersionCallable implements Callable<QueryDataVersionResponseDTO> {

        public QueryDataVersionCallable() {
        }

        @Override
        public QueryDataVersionResponseDTO call() {
            return requestDataVersion();
        }

        public QueryDataVersionResponseDTO requestDataVersion() {
            QueryDataVersionResponseDTO queryDataVersionResponseDTO =
                    DataVersionClient.queryDataVersion();
            // Throwing here, rather than returning the failed response, is what makes a bad return
            // code reach the retry function.
            if (!ResponseCode.SUCCESS.matches(queryDataVersionResponseDTO.getReturnCode())) {
                LogM.e(TAG, "mapStyleVersion is invalid, start retry...");
                throw new IllegalArgumentException("get map style version invalid.");
            }
            return queryDataVersionResponseDTO;
        }
    }

    static class DataVersionRetryFunction implements d_2<b_2<? extends Throwable>, e_2<?>> {
        /**
         * Counts every error seen by this instance and is never reset, so a success between errors
         * does not restart the count.
         */
        private int retryCount;

        private DataVersionRetryFunction() {
            this.retryCount = 0;
        }

        @Override
        public e_2<?> apply(b_2<? extends Throwable> errors) {
            return this.createRetryFlow(errors);
        }

        public b_2<?> createRetryFlow(b_2<? extends Throwable> errors) {
            return errors.i(e -> handleRetryError(e));
        }

        // retries up to 3 times, then passes the error on
        private e_2 handleRetryError(Throwable e) {
            ++retryCount;
            // Example: errors 1, 2 and 3 raise the count to 1, 2 and 3 and each gets a delay. The
            // fourth raises it to 4, so the error itself is returned.
            if (retryCount <= 3) {
                LogM.d(TAG, "Get map data version failed, retry counter :" + retryCount);
                // retry interval set to 5s
                return b_2.y(5000, TimeUnit.MILLISECONDS);
            }
            return b_2.h(e);
        }
    }
}
