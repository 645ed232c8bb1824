/*
 * Fetches a map layer's style from the layer style service and, for custom layer types, keeps the
 * returned zipped style files on disk under the app files directory. loadCustomLayer records the
 * layer id, type and callback in fields, works out the local directory and releases any earlier
 * request. It then starts LayerStyleRequestCallable with the two handler classes. The success
 * handler refreshes the local files when needed and passes the directory path to the callback,
 * while the error handler only logs. Every step reads and writes the same instance fields, which a
 * new loadCustomLayer call overwrites.
 */
package com.huawei.hms.maps.provider.cache;

import V9.b_2;

import W9.c_2;

import android.text.TextUtils;
import android.util.Base64;

import com.huawei.hms.maps.MapClientIdentify;
import com.huawei.hms.maps.foundation.consts.ResponseCode;
import com.huawei.hms.maps.provider.client.layerstyle.LayerStyleClient;
import com.huawei.hms.maps.provider.client.layerstyle.dto.LayerStyleRequestDTO;
import com.huawei.hms.maps.provider.client.layerstyle.dto.LayerStyleResponseDTO;
import com.huawei.hms.maps.provider.util.CustomLayerUtil;
import com.huawei.hms.maps.provider.util.FileUtil;
import com.huawei.hms.maps.utils.LogM;
import com.huawei.secure.android.common.util.SafeBase64;

import ha.a_2;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

public class LayerStyleCache {
    private static final String TAG = "LayerStyleCache";

    /**
     * Handle of the running request; both handlers end by calling unsubscribe, which releases it
     * and clears this field.
     */
    private c_2 subscription;

    /**
     * Directory holding the current custom layer's files, files/custom-layer/<id>. It is set to
     * null when the service returns empty layer data, and it is passed as is to the callback.
     */
    private String filePath = null;

    private String layerId;

    private int layerType;

    private CustomLayerUtil.CustomLayerCallback callback;

    /**
     * Reads the version from info.txt inside the layer directory. The text must be one
     * version=<digits> line plus at most one more line, because . in the pattern does not cross
     * line breaks. Example: "version=12\nabc" gives a start of 0+8=8 and an end at the newline,
     * index 10, so "12" and 12. Any other shape returns 0, which any server version above 0 beats.
     */
    private long readLocalVersion() {
        String version = FileUtil.readFile(filePath + File.separator + "info.txt");
        if (!version.matches("version=\\d+\\n.*")) {
            return 0;
        }
        String ver = version.substring(version.indexOf("version=") + 8, version.indexOf("\n"));
        if (!ver.matches("\\d+")) {
            return 0;
        }
        return Long.parseLong(ver);
    }

    /**
     * Checks the layer directory itself, not info.txt.
     */
    private boolean hasLocalCache() {
        File infoFile = new File(filePath);
        return infoFile.exists();
    }

    private void unsubscribe() {
        // a() runs only when d() returns false, and the field is cleared only in that case.
        if (subscription != null && !subscription.d()) {
            subscription.a();
            subscription = null;
            LogM.d(TAG, "unSubscribe");
        }
    }

    public void loadCustomLayer(int type, String id, CustomLayerUtil.CustomLayerCallback callback) {
        LogM.d(TAG, "getCustomLayerAsync");
        layerId = id;
        layerType = type;
        this.callback = callback;

        // Only custom types get a local directory; for types 1 and 2, filePath is not set here.
        if (isCustomLayerType(type)) {
            try {
                filePath = MapClientIdentify.getAppContext().getFilesDir().getCanonicalPath()
                        + File.separator + "custom-layer" + File.separator + id;
            } catch (IOException e) {
                // If the canonical path cannot be resolved, the error is logged and filePath keeps
                // its earlier value.
                LogM.e(TAG, "init filePath dir IOException");
            }
        }
        // Releases any request still held from an earlier call before the field is replaced below.
        unsubscribe();

        subscription = b_2.m(new LayerStyleRequestCallable())
                .x(a_2.b())
                .A(a_2.b())
                .p(U9.c_2.e())
                .u(new CustomLayerSuccessHandler(), new CustomLayerErrorHandler());
    }

    class CustomLayerSuccessHandler implements Y9.c_2<LayerStyleResponseDTO> {

        private CustomLayerSuccessHandler() {
        }

        @Override
        public void accept(LayerStyleResponseDTO layerStyleResponseDTO) {
            onSuccess(layerStyleResponseDTO);
        }

        public void onSuccess(LayerStyleResponseDTO result) {
            LogM.d(TAG, "get Custom Layer from map service success ");
            // On a success code, a custom type with empty layer data sends a null path to the
            // callback. Otherwise the path is sent whether or not the files were rewritten.
            if (ResponseCode.SUCCESS.matches(result.getReturnCode())) {
                if (isCustomLayerType(layerType)) {
                    if (TextUtils.isEmpty(result.getLayerData())) {
                        filePath = null;
                    } else {
                        updateLocalLayer(result);
                    }
                }
                if (callback != null) {
                    callback.addCustomLayer(filePath, result.getCdnEnable());
                }
            } else {
                callback.addCustomLayerErr(result.getReturnCode());
            }
            unsubscribe();
        }
    }

    /**
     * Any type other than 1 or 2 counts as custom: such layers are cached on disk and requested
     * with isPublic 0.
     */
    private boolean isCustomLayerType(int type) {
        return type != 1 && type != 2;
    }

    class CustomLayerErrorHandler implements Y9.c_2<Throwable> {

        private CustomLayerErrorHandler() {
        }

        @Override
        public void accept(Throwable throwable) {
            onError(throwable);

        }

        /**
         * Only logs and releases the request; the callback receives nothing on this path.
         */
        public void onError(Throwable throwable) {
            LogM.e(TAG, "get Custom Layer failed!  throwable = " + throwable.getMessage());
            unsubscribe();
        }
    }


    private void updateLocalLayer(LayerStyleResponseDTO result) {
        // The condition short-circuits, so with no local directory the server version is never
        // parsed. Example: local version=3 and server version 5 rewrite the files, while server
        // version 3 keeps them.
        if (!hasLocalCache() || Long.parseLong(result.getVersion()) > readLocalVersion()) {
            try {
                String tempLayerPath = MapClientIdentify.getAppContext().getCacheDir().getCanonicalPath() + File.separator +
                        "custom-layer-" + layerId + ".zip";
                String filesDir = filePath;
                String layerTempPath = MapClientIdentify.getAppContext().getCacheDir().getCanonicalPath() + File.separator +
                        "custom-layer-" + layerId + "-temp";
                // The Base64 layer data is a zip archive; it is written to the cache directory and
                // then unzipped.
                byte[] styleData = SafeBase64.decode(result.getLayerData(), Base64.DEFAULT);
                if (FileUtil.writeFile(styleData,
                        tempLayerPath)) {
                    unzipLayerFiles(tempLayerPath, filesDir, layerTempPath);
                } else {
                    LogM.e(TAG, "unzip map style failed");
                }
            } catch (Exception e) {
                LogM.e(TAG, "init zip dir IOException");
            }
        }
    }


    /**
     * Extracts into a temp directory first, so the existing layer directory is deleted only after
     * the archive unpacks. The directory is then recreated and the temp contents are copied in.
     */
    private void unzipLayerFiles(String dataFile, String filesDir, String layerTempPath) {
        boolean unZipSuc =
                FileUtil.unzip(dataFile,
                        layerTempPath,
                        true,
                        true);
        if (unZipSuc) {
            LogM.d(TAG, "unzip layer style files success");
            File layerTemp = new File(layerTempPath);
            File layerFile = new File(filesDir);
            FileUtil.deleteFile(layerFile);
            if (!layerFile.exists()) {
                boolean result = layerFile.mkdirs();
                LogM.d(TAG, "mkdirs result " + result);
            }
            boolean upSuc = FileUtil.copyDir(layerTemp, layerFile, true);
            LogM.d(TAG, "update local layer style files " + layerId + " " + (upSuc ? "success" : "failed"));

        } else {
            LogM.e(TAG, "unzip layer style failed: " + layerId);
        }
    }


    class LayerStyleRequestCallable implements Callable<LayerStyleResponseDTO> {

        public LayerStyleRequestCallable() {
        }

        @Override
        public LayerStyleResponseDTO call() {
            return requestLayerStyle();
        }

        public LayerStyleResponseDTO requestLayerStyle() {

            LayerStyleRequestDTO requestDTO = new LayerStyleRequestDTO();
            requestDTO.setLayerId(layerId);
            // layerId and layerType are read from the outer instance when this runs, not when the
            // callable is created.
            requestDTO.setIsPublic(isCustomLayerType(layerType) ? 0 : 1);

            return new LayerStyleClient()
                    .getLayerStyle(requestDTO);
        }
    }
}
