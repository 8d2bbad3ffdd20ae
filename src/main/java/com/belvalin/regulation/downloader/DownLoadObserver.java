package com.belvalin.regulation.downloader;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Base observer for DownloadApkManager.download. It keeps the subscription and the latest
 * progress; subclasses implement onComplete and may override onNext to show progress.
 */
public abstract class DownLoadObserver implements Observer<DownloadInfo> {

    protected Disposable disposable;//可用于取消注册的监听者
    protected DownloadInfo downloadInfo;

    @Override
    public void onSubscribe(Disposable d) {
        this.disposable = d;
    }

    @Override
    public void onNext(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }
}
