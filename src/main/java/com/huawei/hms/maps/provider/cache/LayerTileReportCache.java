/*
 * Reports a list of tile infos to the tile report service, allowing only one report at a time
 * across all instances. reportTileInfos stores the caller's callback and starts a task under a
 * static lock. The task's callable sets the shared reportResult to -1 while it runs, then to the
 * service return code, and it calls the callback on success. The success and error handlers store
 * the final code and release the static subscription. reportResult, the lock and the subscription
 * are static while the callback belongs to each instance, so a report running for any instance
 * causes new calls from every instance to be dropped.
 */
package com.huawei.hms.maps.provider.cache;

import V9.b_2;

import W9.c_2;

import com.huawei.hms.maps.foundation.cache.ErrorCodeCache;
import com.huawei.hms.maps.foundation.consts.ErrorCode;
import com.huawei.hms.maps.foundation.consts.ResponseCode;
import com.huawei.hms.maps.foundation.dto.BaseResponseDTO;
import com.huawei.hms.maps.provider.client.tile.TileReportClient;
import com.huawei.hms.maps.provider.client.tile.dto.LayerTileInfo;
import com.huawei.hms.maps.utils.LogM;

import ha.a_2;

import java.util.List;
import java.util.concurrent.Callable;

public class LayerTileReportCache {

    private static final String TAG = "LayerTileReportCache";

    /**
     * Shared result of the latest report. It is empty before any report, -1 while the callable
     * runs, and otherwise the service return code or the request-failed code.
     */
    public static volatile String reportResult = "";

    private static final Object lock = new Object();

    private TileIdsReportCallback callback = null;

    /**
     * Handle of the current report, shared by all instances and cleared through disposeReport
     * after each result or error.
     */
    private static c_2 reportSubscription;

    private static boolean isReporting() {
        if ("-1".equals(reportResult)) {
            LogM.w(TAG, "is reporting.");
            return true;
        } else {
            return false;
        }
    }

    private static void disposeReport() {
        if (reportSubscription != null && !reportSubscription.d()) {
            reportSubscription.a();
            reportSubscription = null;
            LogM.d(TAG, "disposable TileIdsReport");
        }
    }

    /**
     * Both handlers call this once the result is stored, so the shared handle is released after
     * every report.
     */
    static void resetReport() {
        disposeReport();
    }

    private void startReportTask(List<LayerTileInfo> tileInfos) {
        synchronized (lock) {
            // A report that arrives while reportResult is -1 is dropped without calling the
            // callback. The check and the start share one static lock, but -1 is set only once
            // doReport runs, not here.
            if (isReporting()) {
                return;
            }
            disposeReport();

            reportSubscription =
                    b_2.m(new TileIdsReportCallable(tileInfos))
                            .x(a_2.b())
                            .A(a_2.b())
                            .p(U9.c_2.e())
                            .u(new TileIdsReportSuccessHandler(), new TileIdsReportErrorHandler());
        }
    }

    public void reportTileInfos(List<LayerTileInfo> tileInfos, TileIdsReportCallback callback) {
        // The callable reads this field when the report finishes, so a later call on the same
        // instance replaces the callback for a report still running.
        this.callback = callback;
        startReportTask(tileInfos);
    }

    public interface TileIdsReportCallback {
        void reportTileIds();
    }

    static class TileIdsReportSuccessHandler implements Y9.c_2<String> {

        private TileIdsReportSuccessHandler() {
        }

        @Override
        public void accept(String s) {
            onReportResult(s);
        }

        public void onReportResult(String s) {
            // s is what doReport returned, so on success it already matches SUCCESS.
            reportResult = s;
            resetReport();
        }
    }

    static class TileIdsReportErrorHandler implements Y9.c_2<Throwable> {

        private TileIdsReportErrorHandler() {
        }

        @Override
        public void accept(Throwable throwable) {
            onReportError(throwable);
        }

        public void onReportError(Throwable throwable) {
            LogM.e(TAG, "tileIds report failed, errorMessage is " + throwable.getMessage());
            // Storing the request-failed code moves reportResult off -1, so isReporting lets the
            // next report start.
            reportResult = ErrorCode.REQUEST_FAILED.getCode();
            resetReport();
        }
    }

    class TileIdsReportCallable implements Callable<String> {

        private final List<LayerTileInfo> tileInfos;

        public TileIdsReportCallable(List<LayerTileInfo> tileInfos) {
            this.tileInfos = tileInfos;
        }

        @Override
        public String call() {
            return doReport();
        }

        public String doReport() {
            // "-1" marks a report in progress
            reportResult = "-1";
            reportResult = requestTileReport(tileInfos);
            if (ResponseCode.SUCCESS.matches(reportResult)) {
                LogM.d(TAG, "reportFlowInfo reportResult success");
                // The callback runs inside the callable, before the success handler stores the
                // result.
                if (callback != null) {
                    callback.reportTileIds();
                }
            } else {
                LogM.e(TAG, "reportFlowInfo reportResult err "
                        + ErrorCodeCache.get(reportResult).getMessage());
            }
            return reportResult;
        }


        private String requestTileReport(List<LayerTileInfo> tileInfos) {
            BaseResponseDTO baseResponseDTO =
                    new TileReportClient().reportTileIds(tileInfos);
            // A null response is turned into the request-failed code, so doReport always has a
            // code to match and log.
            if (baseResponseDTO == null) {
                LogM.e(TAG, "response is null ");
                return ErrorCode.REQUEST_FAILED.getCode();
            }
            String returnCode = baseResponseDTO.getReturnCode();
            LogM.d(TAG, "returnCode = " + returnCode);
            return returnCode;
        }
    }
}
