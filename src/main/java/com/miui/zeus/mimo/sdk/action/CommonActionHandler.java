/*
 * Handles clicks on an ad. Depending on the ad and the device, it launches an installed app, opens
 * a URL in another package, starts an SDK download, or shows a landing page, and tracks an event
 * for each outcome. handleClickArea and handleClickAsync drop repeated clicks and then run
 * handleClick on a background executor. Some launches first show a confirmation dialog on the main
 * thread, and the work continues through a PopupCallback. Two broadcast receivers and
 * DownloadStateListener keep the downloading flag current and forward download events to the
 * listener set by setDownloadListener. release() undoes the registrations and dismisses the
 * dialog.
 */
package com.miui.zeus.mimo.sdk.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;

import com.miui.zeus.mimo.sdk.ActionUrlFormatter;
import com.miui.zeus.mimo.sdk.base.BaseMimoDownloadListener;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.click.ClickEventType;
import com.miui.zeus.mimo.sdk.AdLogger;
import com.miui.zeus.mimo.sdk.download.MarketDownloadBroadcastReceiver;
import com.miui.zeus.mimo.sdk.IdGenerator;
import com.miui.zeus.mimo.sdk.DownloadCallback;
import com.miui.zeus.mimo.sdk.AdError;
import com.miui.zeus.mimo.sdk.DownloadManager;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.AdManager;
import com.miui.zeus.mimo.sdk.DownloadTask;
import com.miui.zeus.mimo.sdk.TaskExecutor;
import com.miui.zeus.mimo.sdk.DeepLinkLauncher;
import com.miui.zeus.mimo.sdk.SdkCleaner;
import com.miui.zeus.mimo.sdk.ActivityChecker;
import com.miui.zeus.mimo.sdk.ParamsBuilder;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.track.AdEvent;
import com.miui.zeus.mimo.sdk.LandingPageCache;
import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.miui.zeus.mimo.sdk.ListenerRegistry;
import com.miui.zeus.mimo.sdk.view.MimoTemplateDeepLinkTipsView;
import com.miui.zeus.mimo.sdk.view.WebViewActivity;
import com.miui.zeus.mimo.sdk.StringUtils;
import com.miui.zeus.mimo.sdk.ActivityTracker;
import com.miui.zeus.mimo.sdk.ReportManager;
import com.miui.zeus.mimo.sdk.ExecutorHolder;
import com.miui.zeus.mimo.sdk.EventTracker;
import com.miui.zeus.mimo.sdk.InstallerProvider;
import com.miui.zeus.mimo.sdk.DeepLinkUtils;

import mimo_1011.strings.codec.StringDecoder;

/**
 * 公共交互行为事件处理器
 */
public final class CommonActionHandler<T extends BaseAdInfo> {
    private static final String LOG_TAG = StringDecoder.decode(new byte[]{}, "");
    /**
     * Lower bound for the version code read in checkMinVersion. Below it, openUriIntent returns
     * false and handleClick falls back to openLandingPage.
     */
    private static final int MIN_VERSION_CODE = 1914670;
    /**
     * Debounce window for shouldHandleClick.
     */
    private static final long CLICK_INTERVAL_MS = 1000;
    /**
     * Updated only when a click is accepted. Example: clicks at T, T+600 and T+1200 ms give
     * accept, reject (600 is not over 1000) and accept (1200 measured from T).
     */
    private long lastClickTime;
    /**
     * Set by handleClick to the most recently clicked ad. PackageReceiver, reportAction, showPopup
     * and DownloadStateListener read this field when they run, so a later click on another ad
     * changes what they see.
     */
    private T adInfo;
    private EventTracker eventTracker;
    private ActionCallback callback;
    /**
     * Used only by launchApp, when the ad enables launching through the remote proxy.
     */
    private RemoteInstallProxy remoteInstallProxy;
    /**
     * Application context, so no Activity is held. Both receivers are registered on it and must be
     * unregistered on it.
     */
    private Context context;
    /**
     * Created once by registerMarketReceiver and cleared only in release. Its package name
     * therefore stays fixed from the first registration.
     */
    private MarketDownloadBroadcastReceiver marketReceiver;
    /**
     * Non-null while registered. PackageReceiver and release set it back to null so a later click
     * can register again.
     */
    private CommonActionHandler<T>.PackageReceiver packageReceiver;
    /**
     * Written by DownloadStateListener and PackageReceiver, and read through isDownloading.
     */
    private boolean downloading;
    /**
     * One listener instance is shared by the market receiver and by DownloadManager tasks, so both
     * feed the same state.
     */
    private CommonActionHandler<T>.DownloadStateListener downloadStateListener = new DownloadStateListener();
    /**
     * Last task returned by DownloadManager. startDownload reuses it so a running download is not
     * started twice.
     */
    private DownloadTask downloadTask;
    /**
     * At most one confirmation dialog. showPopup returns while it is showing.
     */
    private Dialog dialog;
    /**
     * Null until setDownloadListener is called. It is the key openWebView registers mimoListener
     * under and the key release unregisters.
     */
    private String sessionId;

    /**
     * May be null. Every DownloadStateListener callback checks for that before forwarding.
     */
    private BaseMimoDownloadListener mimoListener;

    /**
     * eventTracker may be null; trackEvent creates one lazily. The context must be non-null
     * because getApplicationContext is called on it.
     */
    public CommonActionHandler(Context context, EventTracker eventTracker) {
        this.context =  context.getApplicationContext();
        this.eventTracker = eventTracker;
        this.remoteInstallProxy = new RemoteInstallProxy(InstallerProvider.get());
    }

    /**
     * 异步处理点击行为
     *
     * @param adInfo 广告信息
     */
    public void handleClickAsync(final T adInfo) {
        // The debounce check runs on the caller's thread before scheduling, so a rejected click
        // never reaches the executor.
        if (!shouldHandleClick()) {
            return;
        }
        TaskExecutor.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on TaskExecutor.EXECUTOR. Launches, receivers and callbacks started from
                // handleClick therefore begin off the caller's thread.
                handleClick(adInfo);
            }
        });
    }

    private boolean shouldHandleClick() {
        long now = System.currentTimeMillis();
        // The comparison is strict, so a click exactly 1000 ms after the last accepted one is
        // still rejected.
        if (now - lastClickTime > CLICK_INTERVAL_MS) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    /**
     * Branches first on isAppDownloadAd, then on whether the package is installed or whether a
     * deeplink exists. Each branch ends in notifyCallback, either directly or through a
     * PopupCallback or openLandingPage.
     */
    private void handleClick(T adInfo) {
        if (adInfo == null) {
            AdLogger.error(LOG_TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        // Stored before any branch so that the popup, the receivers and the download listener see
        // this ad.
        this.adInfo = adInfo;
        String jumpTargetType = adInfo.getJumpTargetType();
        // When true, openLandingPage sends even network URLs through tryOpenApp instead of the
        // WebView.
        final boolean isJumpTarget = TextUtils.equals(StringDecoder.decode(new byte[]{}, ""), jumpTargetType);
        if (adInfo.isAppDownloadAd()) {
            if (AndroidUtils.isAppInstalled(this.context, adInfo.getPackageName())) {
                // silent is false here, so the dialog appears whenever the ad asks for it. The
                // launch happens only after the user confirms.
                checkPopupThen(adInfo, false, new PopupCallback() {
                    @Override
                    public void onContinue(boolean manuallyClick) {
                        // 尝试拉起应用
                        if (!launchApp(adInfo)) {
                            // Fallback launch by package name. Its events reach the tracker only
                            // when the second argument is true, because trackEvent drops events
                            // when manuallyClick is false.
                            launchByPackageName(adInfo, DeepLinkUtils.isDeepLink(adInfo.getDeeplink()));
                        }
                        // Called whether or not either launch succeeded.
                        notifyCallback(manuallyClick);
                    }
                });
            } else {
                // 拉起sdk下载/跳转应用商店
                String url = TextUtils.isEmpty(adInfo.getFloatCardData()) ? adInfo.getLandingPageUrl() : adInfo.getFloatCardData();
                String message = StringDecoder.decode(new byte[]{}, "");
                AdLogger.debug(LOG_TAG, message + url + StringDecoder.decode(new byte[]{}, ""));
                // Registered before any market or download path starts, so install broadcasts for
                // this package are caught.
                registerPackageReceiver();
                if (!TextUtils.isEmpty(url)) {
                    // Only non-button-download ads try the URL. If openUriIntent returns false,
                    // the landing page opens instead. Button-download ads skip both steps but
                    // still get the market receiver.
                    if (!adInfo.isButtonDownload() && !openUriIntent(url)) {
                        openLandingPage(adInfo, isJumpTarget, false);
                    }
                    registerMarketReceiver(adInfo.getPackageName());
                } else {
                    // No URL at all, so the SDK downloads the package itself.
                    startDownload(adInfo);
                }
                // This branch shows no popup, so the callback always gets false here.
                notifyCallback(false);
            }
        } else { // 不是主动下载类
            // Non-download ad with a deeplink. Only a successful launch notifies here; on failure,
            // openLandingPage notifies if the landing URL is non-empty.
            if (!TextUtils.isEmpty(adInfo.getDeeplink())) {
                checkPopupThen(adInfo, false, new PopupCallback() {
                    @Override
                    public void onContinue(boolean manuallyClick) {
                        if (!launchApp(adInfo)) {
                            openLandingPage(adInfo, isJumpTarget, manuallyClick);
                        } else {
                            notifyCallback(manuallyClick);
                        }
                    }
                });
            } else {
                // No deeplink, so the landing page is the only target.
                openLandingPage(adInfo, isJumpTarget, false);
            }
        }
    }

    /**
     * Returns whether the app was launched. The error codes record the path taken: -10001/-10002
     * for a direct launch, and -10003/-10004 when the remote proxy was tried first. A Throwable
     * anywhere returns false without a fail event.
     */
    private boolean launchApp(BaseAdInfo adInfo) {
        try {
            String deeplink = adInfo.getDeeplink();
            boolean isDeepLink = DeepLinkUtils.isDeepLink(adInfo.getDeeplink());
            if (isDeepLink) {
                trackEvent(AdEvent.APP_LAUNCH_START_DEEPLINK, adInfo);
            } else {
                trackEvent(AdEvent.APP_LAUNCH_START_PACKAGENAME, adInfo);
            }
            // Direct path: only tryOpenApp is attempted.
            if (!adInfo.isHandleDeeplinkViaMsaEnable()) {
                boolean isSuccess = tryOpenApp(adInfo.getDeeplink(), adInfo.getPackageName());
                if (isSuccess) {
                    if (isDeepLink) {
                        trackEvent(AdEvent.APP_LAUNCH_SUCCESS_DEEPLINK, adInfo);
                    } else {
                        trackEvent(AdEvent.APP_LAUNCH_SUCCESS_PACKAGENAME, adInfo);
                    }
                } else {
                    if (isDeepLink) {
                        trackEvent(AdEvent.APP_LAUNCH_FAIL_DEEPLINK, adInfo, AdError.create(-10001, StringDecoder.decode(new byte[]{}, "")));
                    } else {
                        trackEvent(AdEvent.APP_LAUNCH_FAIL_PACKAGENAME, adInfo, AdError.create(-10002, StringDecoder.decode(new byte[]{}, "")));
                    }
                }
                return isSuccess;
            } else {
                // Reports are sent before and after the remote attempt, whatever the outcome.
                ReportManager.report(adInfo.getUpId(), StringDecoder.decode(new byte[]{}, ""), null, System.currentTimeMillis(), null);
                boolean msaLaunchResult = this.remoteInstallProxy.launchApp(adInfo.getValidationInfo(), adInfo.getPackageName(), deeplink);
                if (msaLaunchResult) {
                    AdLogger.debug(LOG_TAG, StringDecoder.decode(new byte[]{}, ""));
                } else {
                    AdLogger.debug(LOG_TAG, StringDecoder.decode(new byte[]{}, ""));
                }
                ReportManager.report(adInfo.getUpId(), msaLaunchResult ? StringDecoder.decode(new byte[]{}, "") : StringDecoder.decode(new byte[]{}, ""), null, System.currentTimeMillis(), null);
                boolean launched = msaLaunchResult;
                // If the remote proxy fails, the direct launcher is tried as a second chance.
                if (!msaLaunchResult) {
                    launched = tryOpenApp(adInfo.getDeeplink(), adInfo.getPackageName());
                }
                if (launched) {
                    if (isDeepLink) {
                        trackEvent(AdEvent.APP_LAUNCH_SUCCESS_DEEPLINK, adInfo);
                    } else {
                        trackEvent(AdEvent.APP_LAUNCH_SUCCESS_PACKAGENAME, adInfo);
                    }
                } else {
                    if (isDeepLink) {
                        trackEvent(AdEvent.APP_LAUNCH_FAIL_DEEPLINK, adInfo, AdError.create(-10003, StringDecoder.decode(new byte[]{}, "")));
                    } else {
                        trackEvent(AdEvent.APP_LAUNCH_FAIL_PACKAGENAME, adInfo, AdError.create(-10004, StringDecoder.decode(new byte[]{}, "")));
                    }
                }
                return launched;
            }
        } catch (Throwable e) {
            AdLogger.error(LOG_TAG, StringDecoder.decode(new byte[]{}, ""), e);
        }

        return false;
    }

    /**
     * Registers only when no receiver is held. Repeated clicks before an install broadcast
     * therefore never register twice.
     */
    private void registerPackageReceiver() {
        if (this.packageReceiver == null) {
            IntentFilter filter = new IntentFilter();
            // Priority 1000 on the filter, with three actions and one data scheme.
            filter.setPriority(1000);
            filter.addAction(StringDecoder.decode(new byte[]{}, ""));
            filter.addAction(StringDecoder.decode(new byte[]{}, ""));
            filter.addAction(StringDecoder.decode(new byte[]{}, ""));
            filter.addDataScheme(StringDecoder.decode(new byte[]{}, ""));
            PackageReceiver packageReceiver = new PackageReceiver();
            this.packageReceiver = packageReceiver;
            this.context.registerReceiver(packageReceiver, filter);
        }
    }

    /**
     * Returns true only if the URL passes isWebUrl and checkMinVersion and startActivity does not
     * throw. On false, the caller opens the landing page.
     */
    private boolean openUriIntent(String url) {
        if (!TextUtils.isEmpty(url) && isWebUrl(url)) {
            boolean minVersion = checkMinVersion(this.context);
            if (minVersion) {
                try {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    // The intent is bound to one package, so only that package can resolve it.
                    intent.setPackage(StringDecoder.decode(new byte[]{}, ""));
                    intent.addFlags(268435456);
                    intent.addFlags(8388608);
                    intent.addFlags(134217728);
                    // Started from the application context, not from an Activity.
                    this.context.getApplicationContext().startActivity(intent);
                    return true;
                } catch (Exception e) {
                    AdLogger.error(LOG_TAG, StringDecoder.decode(new byte[]{}, ""), e);
                }
            }
        }
        return false;
    }

    private boolean isWebUrl(String url) {
        // Case-sensitive prefix check. openUriIntent tests for emptiness first, so url is never
        // null here.
        return url.startsWith(StringDecoder.decode(new byte[]{}, "")) || url.startsWith(StringDecoder.decode(new byte[]{}, ""));
    }

    /**
     * Public. It uses >=, so a version code equal to MIN_VERSION_CODE passes.
     */
    public boolean checkMinVersion(Context context) {
        int minSupportedVersionCode = AndroidUtils.getVersionCode(context, StringDecoder.decode(new byte[]{}, ""));
        return minSupportedVersionCode >= MIN_VERSION_CODE;
    }

    /**
     * A null package name skips the launcher and goes straight to the fail event with -10005.
     */
    private void launchByPackageName(T adInfo, boolean manuallyClick) {
        trackEvent(AdEvent.APP_LAUNCH_START_PACKAGENAME, adInfo, null, manuallyClick);
        if (adInfo.getPackageName() != null && AndroidUtils.launchAppByPackageName(this.context, adInfo.getPackageName())) {
            trackEvent(AdEvent.APP_LAUNCH_SUCCESS_PACKAGENAME, adInfo, null, manuallyClick);
        } else {
            trackEvent(AdEvent.APP_LAUNCH_FAIL_PACKAGENAME, adInfo, AdError.create(-10005, StringDecoder.decode(new byte[]{}, "")), manuallyClick);
        }
    }

    /**
     * An empty landing URL does nothing at all: no event and no callback.
     */
    private void openLandingPage(final T adInfo, final boolean isJumpTarget, final boolean manuallyClick) {
        String url = adInfo.getLandingPageUrl();
        if (!TextUtils.isEmpty(url)) {
            trackEvent(AdEvent.APP_H5_LAUNCH_START, adInfo);
            // Example: a custom-scheme URL fails isNetworkUrl and goes to tryOpenApp behind the
            // popup. An http URL opens the WebView unless isJumpTarget is set.
            if (!URLUtil.isNetworkUrl(url) || isJumpTarget) {
                // manuallyClick is passed as silent. If the user already confirmed a deeplink
                // popup, no second dialog appears.
                checkPopupThen(adInfo, manuallyClick, new PopupCallback() {
                    @Override
                    public void onContinue(boolean confirmed) {
                        // A null package name leaves resolution of the URI to DeepLinkLauncher.
                        if (tryOpenApp(adInfo.getLandingPageUrl(), null)) {
                            trackEvent(AdEvent.APP_H5_LAUNCH_SUCCESS, adInfo);
                        } else {
                            trackEvent(AdEvent.APP_H5_LAUNCH_FAIL, CommonActionHandler.this.adInfo, AdError.create(-1008, StringDecoder.decode(new byte[]{}, "")));
                        }
                        // True if either the earlier click was confirmed or this popup was.
                        notifyCallback(manuallyClick || confirmed);
                    }
                });
            } else {
                openWebView(this.context, adInfo);
                // The WebView path never shows a popup, so it passes through the caller's flag.
                notifyCallback(manuallyClick);
            }
        }
    }

    /**
     * The ad is handed over through LandingPageCache under a fresh key. The activity receives that
     * key and sessionId as extras. Any exception records an H5 launch failure with -1007.
     */
    private void openWebView(Context context, T adInfo) {
        try {
            if (context == null || adInfo == null || TextUtils.isEmpty(adInfo.getLandingPageUrl())) {
                return;
            }

            String key = IdGenerator.generate();
            LandingPageCache.put(key, adInfo);

            // mimoListener is registered under sessionId before the activity starts, so
            // WebViewActivity can look it up.
            ListenerRegistry.getInstance().register(sessionId, mimoListener);

            Intent wIntent = new Intent(context, WebViewActivity.class);
            wIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            wIntent.putExtra(StringDecoder.decode(new byte[]{}, ""), key);
            wIntent.putExtra(StringDecoder.decode(new byte[]{}, ""), sessionId);
            if (!(context instanceof Activity)) {
                wIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(wIntent);
            AdLogger.info(LOG_TAG, StringDecoder.decode(new byte[]{}, ""));
        } catch (Exception e) {
            trackEvent(AdEvent.APP_H5_LAUNCH_FAIL, this.adInfo, AdError.create(-1007, StringDecoder.decode(new byte[]{}, "")));
            AdLogger.error(LOG_TAG, StringDecoder.decode(new byte[]{}, ""), e);
        }
    }

    /**
     * Delegates to DeepLinkLauncher with the application context and returns its result.
     * packageName may be null.
     */
    private boolean tryOpenApp(String uri, String packageName) {
        AdLogger.debug(LOG_TAG, new Object[]{StringDecoder.decode(new byte[]{}, ""), uri});
        return DeepLinkLauncher.getInstance().launch(this.context, uri, packageName);
    }

    private void registerMarketReceiver(String packageName) {
        // Registers only once. Later calls with another package name leave the first receiver in
        // place.
        if (this.downloadStateListener != null && this.marketReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(StringDecoder.decode(new byte[]{}, ""));
            this.marketReceiver = new MarketDownloadBroadcastReceiver(packageName);
            // Market download broadcasts reach the same listener as SDK downloads.
            this.marketReceiver.setDownloadCallback(this.downloadStateListener);
            this.context.registerReceiver(this.marketReceiver, intentFilter);
        }
    }

    /**
     * 带点击区域的处理点击行为
     *
     * @param adInfo       广告信息
     * @param clickAreaType 点击区域类型
     */
    public void handleClickArea(T adInfo, ClickAreaType clickAreaType) {
        if (adInfo == null) {
            AdLogger.error(LOG_TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        if (clickAreaType == null) {
            AdLogger.debug(LOG_TAG, StringDecoder.decode(new byte[]{}, ""));
            // With no area, the click is dispatched as is and the callback is also notified from
            // the caller's thread.
            handleClickAsync(adInfo);
            notifyCallback(false);
            return;
        }

        // The ad maps each area to a ClickEventType.
        ClickEventType clickEventType = adInfo.typeOf(clickAreaType);

        // Disabled areas only log and return. There is no callback, and lastClickTime is
        // untouched.
        if (clickEventType == ClickEventType.CLICK_DISABLE) {
            if (adInfo.isAppDownloadAd()) {
                String message = new StringBuilder(StringDecoder.decode(new byte[]{}, "")).append(clickAreaType.getDescribe())
                        .append(StringDecoder.decode(new byte[]{}, "")).toString();
                AdLogger.debug(LOG_TAG, message);

            } else {
                String message = new StringBuilder(StringDecoder.decode(new byte[]{}, "")).append(clickAreaType.getDescribe())
                        .append(StringDecoder.decode(new byte[]{}, "")).toString();
                AdLogger.debug(LOG_TAG, message);
            }
            return;
        }

        // Each case only logs. The dispatch below is the same for every enabled type.
        switch (clickEventType) {
            case CLICK_AUTO_DOWNLOAD:
                String autoDownloadMessage = new StringBuilder(StringDecoder.decode(new byte[]{}, "")).append(clickAreaType.getDescribe())
                        .append(StringDecoder.decode(new byte[]{}, "")).toString();
                AdLogger.debug(LOG_TAG, autoDownloadMessage);
                break;

            case CLICK_NO_AUTO_DOWNLOAD:
                String noAutoDownloadMessage = new StringBuilder(StringDecoder.decode(new byte[]{}, "")).append(clickAreaType.getDescribe())
                        .append(StringDecoder.decode(new byte[]{}, "")).toString();
                AdLogger.debug(LOG_TAG, noAutoDownloadMessage);
                break;

            case DEFAULT:
                if (adInfo.isAppDownloadAd()) {
                    String downloadAppMessage = new StringBuilder(StringDecoder.decode(new byte[]{}, "")).append(clickAreaType.getDescribe())
                            .append(StringDecoder.decode(new byte[]{}, "")).toString();
                    AdLogger.debug(LOG_TAG, downloadAppMessage);
                } else {
                    String openPageMessage = new StringBuilder(StringDecoder.decode(new byte[]{}, "")).append(clickAreaType.getDescribe())
                            .append(StringDecoder.decode(new byte[]{}, "")).toString();
                    AdLogger.debug(LOG_TAG, openPageMessage);
                }
                break;
        }
        // Stored on the ad before dispatch, so the background handling sees the chosen type.
        adInfo.setClickEventType(clickEventType);
        handleClickAsync(adInfo);
    }

    /**
     * 判断该点击区域是否允许点击
     *
     * @param adInfo        广告信息
     * @param clickAreaType 点击区域类型
     */
    public boolean isClickEnabled(T adInfo, ClickAreaType clickAreaType) {
        if (adInfo == null) {
            AdLogger.error(LOG_TAG, StringDecoder.decode(new byte[]{}, ""));
            return false;
        }
        if (clickAreaType != null && adInfo.typeOf(clickAreaType) == ClickEventType.CLICK_DISABLE) {
            if (adInfo.isAppDownloadAd()) {
                String message = StringDecoder.decode(new byte[]{}, "") + clickAreaType.getDescribe() + StringDecoder.decode(new byte[]{}, "");
                AdLogger.debug(LOG_TAG, message);
            } else {
                String message = StringDecoder.decode(new byte[]{}, "") + clickAreaType.getDescribe() + StringDecoder.decode(new byte[]{}, "");
                AdLogger.debug(LOG_TAG, message);
            }
            return false;
        }
        return true;
    }

    /**
     * 包广播接受者
     */
    public class PackageReceiver extends BroadcastReceiver {
        private PackageReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                Uri intentData = intent.getData();
                if (intentData == null) {
                    return;
                }

                // For a package intent, the scheme-specific part of the data URI is the package
                // name.
                String packageName = intentData.getSchemeSpecificPart();
                if (!TextUtils.isEmpty(packageName) && TextUtils.equals(CommonActionHandler.this.adInfo.getPackageName(), packageName)) {
                    String action = intent.getAction();
                    // Two of the actions end tracking: the flag is cleared, the receiver
                    // unregisters itself and the action is reported. The third action only clears
                    // the flag.
                    if (action.equals(StringDecoder.decode(new byte[]{}, "")) || action.equals(StringDecoder.decode(new byte[]{}, ""))) {
                        CommonActionHandler.this.setDownloading(false);
                        try {
                            // The field is nulled so registerPackageReceiver can register again on
                            // a later click. An IllegalArgumentException from unregistering is
                            // logged and ignored.
                            CommonActionHandler.this.context.unregisterReceiver(CommonActionHandler.this.packageReceiver);
                            CommonActionHandler.this.packageReceiver = null;
                        } catch (IllegalArgumentException e) {
                            AdLogger.error(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
                        }

                        CommonActionHandler.this.reportAction();
                    } else if (action.equals(StringDecoder.decode(new byte[]{}, ""))) {
                        CommonActionHandler.this.setDownloading(false);
                    }
                }
            }
        }
    }


    /**
     * 设置广告远程下载监听
     */
    public void setDownloadListener(BaseMimoDownloadListener mimoListener) {
        this.mimoListener = mimoListener;
        sessionId = IdGenerator.generate();
    }

    /**
     * 设置广告相关事件回调
     */
    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    /**
     * 释放资源
     */
    public void release() {
        try {
            if (this.marketReceiver != null) {
                // The market receiver is released before it is unregistered.
                this.marketReceiver.release();
                this.context.unregisterReceiver(this.marketReceiver);
                this.marketReceiver = null;
            }

            if (this.packageReceiver != null) {
                this.context.unregisterReceiver(this.packageReceiver);
                this.packageReceiver = null;
            }

            if (this.dialog != null) {
                this.dialog.dismiss();
                this.dialog = null;
            }

            ListenerRegistry.getInstance().unregister(sessionId);
            SdkCleaner.cleanUp();
        } catch (Exception e) {
            AdLogger.error(LOG_TAG, StringDecoder.decode(new byte[]{}, ""));
        }
    }

    /**
     * If a task is running, nothing happens. If the previous task has status 8 and a valid file
     * path, it is installed instead of downloaded again. Otherwise a new task starts.
     */
    private void startDownload(T adInfo) {
        if (this.downloadTask == null || !this.downloadTask.downloading) {
            if (this.downloadTask != null && this.downloadTask.status == 8 && StringUtils.isValid(this.downloadTask.filePath)) {
                this.downloadTask.install();
                return;
            }
            this.downloadTask = DownloadManager.getInstance().startDownload(this.context, adInfo, this.downloadStateListener);
        }
    }

    /**
     * Runs on ExecutorHolder.EXECUTOR. It reads the adInfo field when it runs, not when it is
     * scheduled.
     */
    private void reportAction() {
        ExecutorHolder.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The content joins the request parameters, the formatted action URL of the ad and
                // two decoded pieces.
                String content = ParamsBuilder.build(context) + StringDecoder.decode(new byte[]{}, "") + ActionUrlFormatter.format(adInfo.getActionUrl())
                        + StringDecoder.decode(new byte[]{}, "");
                StringUtils.process(content);
            }
        });

    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isDownloading() {
        return this.downloading;
    }

    /**
     * Defaults: no error and manuallyClick true, so the event is recorded.
     */
    private void trackEvent(AdEvent event, BaseAdInfo adInfo) {
        trackEvent(event, adInfo, null);
    }

    private void trackEvent(AdEvent event, BaseAdInfo adInfo, AdError adError) {
        trackEvent(event, adInfo, adError, true);
    }

    /**
     * When manuallyClick is false the event is dropped silently. The tracker is created on first
     * use if none was given.
     */
    private void trackEvent(AdEvent event, BaseAdInfo adInfo, AdError adError, boolean manuallyClick) {
        if (!manuallyClick) {
            return;
        }

        if (eventTracker == null) {
            eventTracker = new EventTracker();
        }

        eventTracker.track(event, adInfo, adError);
    }

    /**
     * Runs on whichever thread calls it: the caller's thread, the background executor or the popup
     * continuation.
     */
    private void notifyCallback(boolean manuallyClick) {
        if (this.callback != null) {
            this.callback.onResult(manuallyClick);
        }
    }

    public interface ActionCallback {
        void onResult(boolean manuallyClick);
    }

    // 需要时先在主线程弹出确认框, 否则直接继续
    private void checkPopupThen(final T adInfo, boolean silent, final PopupCallback popupCallback) {
        if (adInfo == null || silent || !adInfo.isShowSdkPopup()) {
            if (popupCallback != null) {
                popupCallback.onContinue(false);
            }
            return;
        }

        TaskExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showPopup(popupCallback);
            }
        });
    }

    private void showPopup(final PopupCallback popupCallback) {
        // The dialog is attached to the current top Activity, not to the stored application
        // context.
        final Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (ActivityChecker.isUnavailable(activity)) {
            return;
        }

        AdLogger.debug(LOG_TAG, StringDecoder.decode(new byte[]{}, ""));
        if (this.dialog != null && this.dialog.isShowing()) {
            return;
        }

        // Tracked only once the dialog is certain to be built, after both early returns.
        trackEvent(AdEvent.CUSTOM_POPUP_WINDOW_VIEW, this.adInfo);
        MimoTemplateDeepLinkTipsView tipsView = MimoTemplateDeepLinkTipsView.create(activity);
        // Empty listener, so touches on the tips view are consumed there.
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 消耗点击事件,避免误传递带监听view
            }
        });
        tipsView.setClickAbandonBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Abandon only closes the dialog. The pending launch is dropped.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        tipsView.setContinueCancelBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // The continuation moves off the main thread, matching where handleClick normally
                // runs.
                TaskExecutor.EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (popupCallback != null) {
                            popupCallback.onContinue(true);
                        }
                    }
                });
            }
        });

        this.dialog = new Dialog(activity, ResourceUtils.getStyle(StringDecoder.decode(new byte[]{}, "")));
        this.dialog.setContentView(tipsView);
        adjustDialogWindow(activity, this.dialog);
        // Neither outside touches nor the back key close it, so only the two buttons can.
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setCancelable(false);
        this.dialog.show();
    }

    /**
     * Landscape uses a fixed 349 dp width. Portrait uses the screen width minus 21.8 dp on each
     * side. Example: a 1080 px screen at density 3 loses about 65 px per side, giving about 950
     * px. The height wraps the content.
     */
    private void adjustDialogWindow(Activity activity, Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams == null) {
            return;
        }

        boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            layoutParams.width = AndroidUtils.dp2px(activity, 349.0f);
        } else {
            layoutParams.width = AndroidUtils.getScreenWidth(activity) - (2 * AndroidUtils.dp2px(activity, 21.8f));
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    public interface PopupCallback {
        void onContinue(boolean manuallyClick);
    }

    /**
     * 内部状态变化回调,如下载成功,安装失败等
     */
    public class DownloadStateListener implements DownloadCallback {
        private DownloadStateListener() {
        }

        @Override
        public void onDownloadStarted(DownloadTask task) {
            AdLogger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            setDownloading(true);
            if (mimoListener != null) {
                mimoListener.onDownloadStarted();
            }
            // A JSON clone of the current ad, stamped with the start time, is recorded with
            // AdManager. If no ad is held, null is recorded.
            BaseAdInfo taskInfo = null;
            if (adInfo != null) {
                taskInfo = adInfo.cloneByJson();
            }
            if (taskInfo != null) {
                taskInfo.setDownloadStartTime(System.currentTimeMillis());
            }
            AdManager.getInstance().recordDownload(taskInfo);
        }

        @Override
        public void onDownloadProgress(DownloadTask task, int progress) {
            AdLogger.debug(StringDecoder.decode(new byte[]{}, ""), new Object[]{StringDecoder.decode(new byte[]{}, ""), progress});
            setDownloading(true);
            if (mimoListener != null) {
                mimoListener.onDownloadProgressUpdated(progress);
            }
        }

        @Override
        public void onDownloadPaused(DownloadTask task) {
            AdLogger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            setDownloading(true);
            if (mimoListener != null) {
                mimoListener.onDownloadPaused();
            }
        }

        @Override
        public void onDownloadCancel() {
            AdLogger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            setDownloading(false);
            if (mimoListener != null) {
                mimoListener.onDownloadCancel();
            }
        }

        @Override
        public void onDownloadFailed(DownloadTask task, int errorType) {
            AdLogger.debug(StringDecoder.decode(new byte[]{}, ""), new Object[]{StringDecoder.decode(new byte[]{}, ""), errorType});
            setDownloading(false);
            if (mimoListener != null) {
                mimoListener.onDownloadFailed(errorType);
            }
        }

        @Override
        public void onInstallFailed(int errorCode) {
            AdLogger.error(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + errorCode);
            setDownloading(false);
            if (mimoListener != null) {
                mimoListener.onInstallFailed(errorCode);
            }
        }

        @Override
        public void onPackageReady(String pkgName) {
        }

        @Override
        public void onInstallStart() {
            AdLogger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            setDownloading(true);
            if (mimoListener != null) {
                mimoListener.onInstallStart();
            }
        }

        @Override
        public void onInstallSuccess() {
            AdLogger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            setDownloading(false);
            if (mimoListener != null) {
                mimoListener.onInstallSuccess();
            }
        }

        @Override
        public void onDownloadFinished(DownloadTask task, String filePath) {
            AdLogger.debug(StringDecoder.decode(new byte[]{}, ""), new Object[]{StringDecoder.decode(new byte[]{}, ""), filePath});
            // The flag stays true after the download finishes because installation follows.
            setDownloading(true);
            if (mimoListener != null) {
                mimoListener.onDownloadFinished();
            }
            // Installation starts only for a valid file path. Otherwise the finished download
            // stays in place.
            if (StringUtils.isValid(filePath)) {
                AndroidUtils.installApk(CommonActionHandler.this.context, filePath);
            }
        }
    }
}
