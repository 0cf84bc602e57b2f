/*
 * Manages Omid activation and verification error pings. Media-config loads are handled on the main
 * thread, where the latest MediaConfig is stored. When the script URL is new and absent from
 * storage, a background download is started. If the config is enabled, Omid is activated and a
 * partner object is created. omidState is guarded by lock. It starts as INACTIVE, or NO_SDK when
 * OmidApi is unavailable, and activation moves it to ACTIVE or ERROR. Separately,
 * reportVerificationNotExecuted reports an error and schedules the reason-coded tracking URLs.
 */
package com.elvovia.ad.internal.omid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ad.third_party.VerificationParams;
import com.elvovia.ad.internal.ad.third_party.VerificationResource;
import com.elvovia.ad.internal.ad.third_party.VerificationStatus;
import com.elvovia.ad.internal.ad.third_party.VerificationVendor;
import com.elvovia.ad.internal.bgtask.BackgroundTask;
import com.elvovia.ad.internal.cache.CacheEvent;
import com.elvovia.ad.internal.cache.CacheListener;
import com.elvovia.ad.internal.Scheduler;
import com.elvovia.ad.internal.media_config.MediaConfig;
import com.elvovia.ad.internal.media_config.MediaConfigResponse;
import com.elvovia.ad.internal.media_config.MediaConfigSettings;
import com.elvovia.ad.internal.storage.AdStorage;
import com.elvovia.ad.internal.util.Result;

public class OmidVerificationManager implements CacheListener, OmidImpressionTracker.SessionStateListener {
    public final Context context;
    public final AdStorage storage;
    public final Scheduler scheduler;
    public final ErrorReporter errorReporter;

    /**
     * All config handling is posted here, so mediaConfig and omidPartner are written only on the
     * main thread in this class.
     */
    public final Handler mainHandler;

    public MediaConfig mediaConfig;

    /**
     * This lock guards only omidState. mediaConfig and omidPartner are not accessed under it.
     */
    public final Object lock = new Object();
    public OmidState omidState;
    public Object omidPartner;

    /**
     * Reason codes substituted for "[REASON]" in verification tracking URLs.
     */
    public enum VerificationErrorCode {
        VERIFICATION_RESOURCE_REJECTED(1),
        VERIFICATION_NOT_SUPPORTED(2),
        ERROR_DURING_RESOURCE_LOAD(3);

        public final int code;

        VerificationErrorCode(int code) {
            this.code = code;
        }
    }

    public OmidVerificationManager(
            Context context,
            AdStorage storage,
            Scheduler scheduler,
            ErrorReporter errorReporter) {
        this.context = context;
        this.storage = storage;
        this.scheduler = scheduler;
        this.errorReporter = errorReporter;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.mediaConfig = null;
        this.omidPartner = null;
        // Only INACTIVE lets activation proceed, so NO_SDK blocks it permanently.
        this.omidState = OmidApi.isAvailable ? OmidState.INACTIVE : OmidState.NO_SDK;
    }

    public final void reportVerificationNotExecuted(
            VerificationErrorCode errorCode,
            VerificationParams verificationParams,
            AdError error) {
        errorReporter.report(error.toErrorInfo());
        // Every "[REASON]" is replaced. For example, VERIFICATION_NOT_SUPPORTED turns a URL ending
        // in r=[REASON] into one ending in r=2. Each such URL is scheduled.
        for (VerificationVendor vendor : verificationParams.vendors) {
            for (VerificationResource verificationResource : vendor.resources) {
                // Resources with any other status are skipped, so only non-executed verifications
                // are pinged.
                if (verificationResource.status != VerificationStatus.verificationNotExecuted) {
                    continue;
                }
                String url = verificationResource.url.replace(
                        "[REASON]", Integer.toString(errorCode.code));
                scheduler.schedule(url);
            }
        }
    }

    @Override
    public void onMediaConfigLoaded(final CacheEvent event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MediaConfigResponse config = event.response;
                MediaConfigSettings settings = config.settings;
                // When settings or the config are missing, the earlier mediaConfig stays in place.
                if (settings == null) {
                    return;
                }
                MediaConfig newMediaConfig = settings.mediaConfig;
                if (newMediaConfig == null) {
                    return;
                }
                // The previous config is kept only to detect a first config or a changed script
                // URL; an unchanged URL triggers no download check.
                MediaConfig prevMediaConfig = mediaConfig;
                mediaConfig = newMediaConfig;
                // Download the javascript from the server.
                if (prevMediaConfig == null || !prevMediaConfig.url.equals(mediaConfig.url)) {
                    // A null result means the script is not stored, so the download task is queued
                    // on the scheduler's executor.
                    if (OmidVerificationManager.this.storage.find(mediaConfig.url) == null) {
                        // The OMID script is not in storage yet; enqueue a background task for it.
                        Scheduler scheduler = OmidVerificationManager.this.scheduler;
                        scheduler.taskExecutor.execute(new BackgroundTask(
                                mediaConfig.url, scheduler.httpClient, scheduler.storage,
                                scheduler.errorReporter));
                    }
                }
                // Enable if the server told us to.
                if (mediaConfig.enabled) {
                    // The state is checked once under the lock, while activation runs outside it.
                    // ACTIVE, ERROR and NO_SDK all stop here, so a failed activation is not
                    // retried on later configs.
                    synchronized (lock) {
                        if (omidState != OmidState.INACTIVE) {
                            return;
                        }
                    }
                    Result<?> res = OmidApi.invokeOmid(
                            OmidApi.activateMethod, void.class, null, context);
                    // A failed activation sets ERROR, reports the error, and skips partner
                    // creation.
                    if (!res.isSuccess) {
                        synchronized (lock) {
                            omidState = OmidState.ERROR;
                        }
                        errorReporter.report(res.error.toErrorInfo());
                        return;
                    }

                    String partnerName = "Linecorp1";
                    String partnerVersion = "2.5.20221226";
                    // The partner is created from fixed name and version strings, passed with a
                    // null first argument like the activate call.
                    Result<?> partnerResult = OmidApi.invokeOmid(
                            OmidApi.createPartnerMethod, OmidApi.partnerClass,
                            null, partnerName, partnerVersion);
                    if (partnerResult.isSuccess) {
                        // The partner is stored before ACTIVE is set under the lock.
                        omidPartner = partnerResult.value;
                        synchronized (lock) {
                            omidState = OmidState.ACTIVE;
                        }
                    } else {
                        synchronized (lock) {
                            omidState = OmidState.ERROR;
                        }
                        errorReporter.report(partnerResult.error.toErrorInfo());
                    }
                }
            }
        });
    }
}
