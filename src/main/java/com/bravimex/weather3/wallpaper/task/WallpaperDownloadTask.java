/*
 * Downloads a URL into a local file with resume support and reports progress through abstract
 * hooks that subclasses implement along with getDownloadUrl and getDownloadFile. A manager submits
 * the task to an executor and passes the returned Future to setFuture; isRunning reads that
 * Future, and cancelDownload either aborts the live HTTP request or cancels the Future. run()
 * executes on the executor thread, so every hook it calls runs there too unless the subclass posts
 * to mUIHandler, which is bound to the main looper.
 */
package com.bravimex.weather3.wallpaper.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bravimex.weather3.utils.CommonUtils;
import com.bravimex.weather3.wallpaper.WallpaperDownloadType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 描述：封装壁纸下载任务，方便回调相关用户接口
 * 1.可以取消下载
 * 2.Demo：图片下载，主题包下载
 */
public abstract class WallpaperDownloadTask extends BaseTask implements Runnable {

    protected Context mContext;
    protected static Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * Checked between reads in run(); run() clears it at its start, so a flag set before the task
     * begins does not stop a later run.
     */
    private volatile boolean isCancel = false;
    private Future<?> mFuture;
    /**
     * Non-null only while run() has a request in flight, which is how cancelDownload tells a live
     * transfer from a queued task.
     */
    private volatile HttpGet mHttpGet;
    // log var
    private static final String TAG = "WallpaperDownloadTask";
    // global var
    private static final int BUFFER_SIZE = 1024 * 4;
    private static final String RANGE = "RANGE";
    private static final String BYTES = "bytes=";
    private static final String DIVIDE = "-";
    /**
     * On resume the last 1024 bytes already on disk are fetched again and overwritten, so a partly
     * written tail is replaced.
     */
    private static final int FAULT_TOLERANT_BUFFER = 1024;

    /**
     * 构造函数
     */
    protected WallpaperDownloadTask(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * 执行下载任务，用于取消操作
     *
     * @param future
     */
    public void setFuture(Future<?> future) {
        this.mFuture = future;
    }

    /**
     * 返回任务下载状态
     *
     * @return true : 下载正在进行 false : 没有下载
     */
    public boolean isRunning() {
        // isDone() is also true after cancellation, so a null, finished or cancelled Future all
        // count as not running.
        if (mFuture == null
                || mFuture.isDone()
                || mFuture.isCancelled()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 取消任务：
     * 1.如果下载正在进行:停止网络请求
     * 2.如果下载没有进行:取消任务
     */
    public void cancelDownload() {
        // Setting the flag first makes the read loop stop at its next check even if the abort
        // below does not interrupt it.
        isCancel = true;
        if (isRunning()) {
            if (mHttpGet != null) {
                try {
                    // Aborting makes the blocked execute() or read() throw; the catch in run()
                    // sees isCancel set and reports onDownloadPause instead of a failure.
                    mHttpGet.abort();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mFuture.cancel(false)) {
                // Still queued: cancelling the future keeps run() from starting.
                onDownloadPause();
            }
        } else {
            // Pause is reported whether or not the Future could still be cancelled; with no Future
            // the task was never submitted and nothing is reported.
            if (mFuture != null) {
                mFuture.cancel(true);
                onDownloadPause();
            }
        }
    }

    /**
     * 执行下载过程
     */
    @Override
    public void run() {
        // The network and URL checks fail before onDownloadStart, so a listener can receive
        // onDownloadFail without a start.
        isCancel = false;
        // 网络状态
        boolean isNetwork = CommonUtils.isNetworkOpen(mContext);
        if (!isNetwork) {
            onDownloadFail("network is not open");
            return;
        }
        // 下载资源地址
        String downloadUrl = getDownloadUrl();
        if (TextUtils.isEmpty(downloadUrl)) {
            onDownloadFail("downloadUrl is null");
            return;
        }
        onDownloadStart();
        BufferedInputStream bis = null;
        RandomAccessFile raf = null;
        DefaultHttpClient httpClient = null;
        try {
            httpClient = getWallpaperHttpClient();
            mHttpGet = new HttpGet(downloadUrl);
            // 1.open local file, and find download point
            long downloadSize = 0;
            long totalSize = 0;
            File tempFile = getDownloadFile();
            if (tempFile == null) {
                onDownloadFail("download file is error");
                return;
            } else {
                long fileSize = 0;
                if (tempFile.exists() && tempFile.isFile()) {
                    fileSize = tempFile.length();
                }
                // Example: an existing 5000-byte file gives downloadSize 3976 and the header
                // RANGE: bytes=3976-; a file of 1024 bytes or less is downloaded from the
                // beginning.
                if (fileSize > FAULT_TOLERANT_BUFFER) {
                    downloadSize = fileSize - FAULT_TOLERANT_BUFFER;
                    mHttpGet.addHeader(RANGE, BYTES + downloadSize + DIVIDE);
                }
            }
            // 2.resolve result, and filter result
            HttpResponse response = httpClient.execute(mHttpGet);
            StatusLine status = response.getStatusLine();
            if (status.getStatusCode() == HttpStatus.SC_OK
                    || status.getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
                HttpEntity httpEntity = response.getEntity();
                long entityContentLength = httpEntity.getContentLength();
                // A 200 reply means the server sent the whole body instead of the range, so
                // writing restarts at offset 0.
                if (status.getStatusCode() == HttpStatus.SC_OK) {
                    downloadSize = 0;
                }
                // For a 206 reply to the example, a 1500-byte body gives totalSize 3976 + 1500 =
                // 5476; a full reply of 1024 bytes or less leaves totalSize at 0.
                if (downloadSize > 0) {
                    totalSize = downloadSize + entityContentLength;
                } else if (entityContentLength > FAULT_TOLERANT_BUFFER) {
                    totalSize = entityContentLength;
                }
                // 3.download file
                bis = new BufferedInputStream(httpEntity.getContent());
                raf = new RandomAccessFile(tempFile, "rw");
                // Seeking to downloadSize writes the new bytes over the re-fetched tail, or over
                // the start of the file after a 200 reply.
                raf.seek(downloadSize);
                onDownloadProgress(downloadSize, totalSize);
                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead;
                while (!isCancel) {
                    bytesRead = bis.read(buffer, 0, BUFFER_SIZE);
                    // Progress is reported before the counter advances, so each call carries the
                    // size written up to the previous read.
                    onDownloadProgress(downloadSize, totalSize);
                    if (bytesRead == -1) {
                        break;
                    }
                    downloadSize += bytesRead;
                    raf.write(buffer, 0, bytesRead);
                }
                if (!isCancel) {
                    onDownloadFinish();
                } else {
                    onDownloadPause();
                }
            } else {
                onDownloadFail("response code return error : " + status.getStatusCode());
            }
        } catch (Exception e) {
            // An exception after cancellation, such as the one abort() causes, is reported as a
            // pause rather than a failure.
            if (!isCancel) {
                onDownloadFail(e.getMessage());
            } else {
                onDownloadPause();
            }
            e.printStackTrace();
        } finally {
            // Cleared so a cancelDownload after this run no longer tries to abort a finished
            // request; a new client is built per run, so shutting down its connection manager
            // releases its connections.
            mHttpGet = null;
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * 开始下载接口
     */
    protected abstract void onDownloadStart();

    /**
     * 下载进度接口
     */
    protected abstract void onDownloadProgress(long downloadSize, long totalSize);

    /**
     * 下载停止接口
     */
    protected abstract void onDownloadPause();

    /**
     * 下载完成接口
     */
    protected abstract void onDownloadFinish();

    /**
     * 下载失败接口
     */
    protected abstract void onDownloadFail(String errorMsg);

    /**
     * 获取壁纸下载类型
     *
     * @return 下载类型
     */
    protected abstract WallpaperDownloadType getDownloadType();

    /**
     * 获取壁纸下载链接
     *
     * @return 下载地址
     */
    protected abstract String getDownloadUrl();

    /**
     * 获取存放文件
     *
     * @return
     */
    protected abstract File getDownloadFile();

}
