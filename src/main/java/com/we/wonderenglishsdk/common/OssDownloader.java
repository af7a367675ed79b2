/*
 * Downloads one object from an Alibaba Cloud OSS bucket into a local file and reports progress,
 * failure and completion to a DownloadListener. download checks its arguments, cancels any task
 * still held, and starts an asynchronous get with CRC64 checking. On success the object is
 * streamed to destDir/destFileName; on failure one generic error message is sent. The instance
 * keeps only the latest listener, keyFilter and task, so each new download replaces them.
 * cancelTask uses keyFilter to decide whether a cancel request applies to the current download.
 */
package com.we.wonderenglishsdk.common;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OssDownloader {

    /**
     * Set to null after onComplete or an error, so each download reports its end at most once.
     */
    private DownloadListener listener;
    private OSS oss;
    private String bucketName;
    private OSSAsyncTask task;
    /**
     * Text checked by cancelTask: a cancel value that does not occur in it is ignored.
     */
    private String keyFilter;
    /**
     * A new object for each download. The failure callback compares the token it captured with
     * this field and stays silent for downloads that have since been replaced.
     */
    private Object downloadToken;
    private static String resumableTag = "resumableObject";

    public interface DownloadListener {
        void onError(String msg);

        void onProgress2(int progress);

        void onComplete();
    }

    public OssDownloader() {
    }

    public OssDownloader(OSS oss, String bucketName) {
        this.oss = oss;
        this.bucketName = bucketName;
    }

    public void download(final String objectName, final String destDir, final String destFileName, String keyFilter, DownloadListener listener) {
        this.keyFilter = keyFilter;
        this.listener = listener;
        final Object token = new Object();
        this.downloadToken = token;

        // Each check sends a fixed message and returns before any task starts, so no later
        // callback follows.
        if(oss == null) {
            if(this.listener != null) {
                this.listener.onError("授权登录已过期，请重新登录");
            }
            Log.w("asyncGetObject", " mOss is null");
            return;
        }
        if(TextUtils.isEmpty(objectName)) {
            if(this.listener != null) {
                this.listener.onError("无效的下载链接");
            }
            Log.w("asyncGetObject", "Object object is empty");
            return;
        }
        if(TextUtils.isEmpty(destDir)) {
            if(this.listener != null) {
                this.listener.onError("无效的下载目录");
            }
            Log.w("asyncGetObject", "Object  destFileDir is empty");
            return;
        }
        if(TextUtils.isEmpty(destFileName)) {
            if(this.listener != null) {
                this.listener.onError("无效的文件名");
            }
            Log.w("asyncGetObject", "Object  destFileName is empty");
            return;
        }

        // 构造下载文件请求
        GetObjectRequest get = new GetObjectRequest(bucketName, objectName);
        // 设置CRC校验开启。
        get.setCRC64(OSSRequest.CRC64Config.YES);

        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                updateProgress(request, currentSize, totalSize);
            }

            public void updateProgress(GetObjectRequest request, long currentSize, long totalSize) {
                // 100 * currentSize is computed as a long before the division. Example: 3,000,000
                // of 12,000,000 bytes gives 25.
                int progress = (int) (100 * currentSize / totalSize);
                // Clamped to 0..100 before it reaches the listener.
                if(progress > 100) {
                    progress = 100;
                } else if(progress < 0) {
                    progress = 0;
                }

                if(OssDownloader.this.listener != null) {
                    OssDownloader.this.listener.onProgress2(progress);
                }
            }
        });

        // The earlier task is cancelled before the new one starts, so this instance holds one
        // request at a time.
        if(task != null) {
            task.cancel();
            task = null;
        }
        task = oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                handleSuccess(request, result);
            }

            // Copies the object content to destFile in 2048-byte chunks, creating the directories
            // first and overwriting any existing file of that name.
            public void handleSuccess(GetObjectRequest request, GetObjectResult result) {
                InputStream inputStream = result.getObjectContent();
                byte[] buffer = new byte[2048];
                int len;
                FileOutputStream fout = null;

                try {
                    File destFileDir = new File(destDir);
                    if(! destFileDir.exists()) {
                        destFileDir.mkdirs();
                    }

                    File destFile = new File(destFileDir, destFileName);
                    fout = new FileOutputStream(destFile);

                    while (true) {
                        len = inputStream.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        fout.write(buffer, 0, len);
                    }
                    fout.flush();

                } catch (IOException e) {
                    if(OssDownloader.this.listener != null) {
                        // cancelTask nulls task, so an IOException after a cancel sends the cancel
                        // message, while a live task sends the download-error message.
                        if(task != null && !task.isCanceled()) {
                            OssDownloader.this.listener.onError("下载错误");
                        } else {
                            OssDownloader.this.listener.onError("下载取消");
                        }
                    }
                    // Dropping the listener here stops the onComplete below from following an
                    // error.
                    OssDownloader.this.listener = null;
                    e.printStackTrace();
                } finally {
                    // Both streams are closed even after a failure; errors on close are ignored.
                    if(inputStream != null) {
                        try{
                            inputStream.close();
                        }catch(IOException e) {
                        }
                    }
                    if(fout != null) {
                        try{
                            fout.close();
                        }catch(IOException e) {
                        }

                    }
                }

                // Reached only when no IOException cleared the listener.
                if(OssDownloader.this.listener != null) {
                    OssDownloader.this.listener.onComplete();
                    OssDownloader.this.listener = null;
                }
            }

            // request, 请求参数
            // clientExcepion, 本地异常如网络异常等
            // serviceException, 服务异常
            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                handleFailure(request, clientException, serviceException);
            }

            // Any client or service failure of the current download gives the listener one generic
            // error, then drops it; the details only go to the log.
            public void handleFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // A failure of a download that has been replaced by a newer download call is only
                // logged.
                if(downloadToken == token) {
                    if(OssDownloader.this.listener != null) {
                        OssDownloader.this.listener.onError("下载错误");
                    }
                    OssDownloader.this.listener = null;
                }
                if (clientException != null) {
                    // 本地异常如网络异常等
                    // local exception, such as a network exception
                    clientException.printStackTrace();
                    clientException.toString();
                }
                if (serviceException != null) {
                    // 服务异常
                    // service exception
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());

                    serviceException.toString();
                }
            }
        });
    }


    /**
     * A null value or an unset keyFilter always cancels. Otherwise the value must occur in
     * keyFilter: with keyFilter "unit3/lesson1", "lesson1" cancels and "lesson2" returns early.
     */
    public void cancelTask(final String value) {
        if(value != null && this.keyFilter != null && ! this.keyFilter.contains(value)) {
            return;
        }
        if (task != null) {
            Log.i("OSS_Service" , "OSSAsyncTask task cancel!  task: " + task);
            // Nulling task makes a later IOException in the success path send the cancel message.
            task.cancel();
            task = null;
        }
    }

}
