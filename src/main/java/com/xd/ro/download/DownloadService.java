/*
 * Runs as a bound Android service that turns download and unzip events into a foreground progress
 * notification and into task objects run on DownloadManager.EXECUTOR. setDownloadParams hands this
 * service's ServiceHandler to the DownloadManager singleton, which then posts messages whose what
 * code selects a handler branch; each branch calls a notify or update method. Message 16448 must
 * come first, because the notification builder it creates gates every later notification update.
 * Unbinding or destruction clears the builder, so updates silently stop. The allDone and
 * downloadSucceeded flags are shared between these methods and decide which text and progress the
 * notification shows.
 */
package com.xd.ro.download;

import tasks.AllDoneTask;
import tasks.DownloadCompleteTask;
import tasks.DownloadDoneTask;
import tasks.DownloadFailureTask;
import tasks.ProgressTextTask;
import tasks.UnzipCompleteTask;
import tasks.UnzipFailureTask;
import tasks.UnzipProgressTask;
import helper.AppHelper;
import util.StringUtils2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.File;

public class DownloadService extends Service {
        /**
         * Returned from onBind; the client reaches the service through getService.
         */
        public final LocalBinder binder = new LocalBinder();
        public NotificationManager notificationManager;
        /**
         * Created by initForegroundNotification and set to null on unbind and destroy. Every
         * notification update checks it first, so null means no notification is touched.
         */
        public Notification.Builder notificationBuilder;
        /**
         * Created in onCreate with the no-argument Handler constructor, so it is bound to the
         * looper of the thread running onCreate, and every branch below runs there.
         */
        public ServiceHandler handler;
        public DownloadManager downloadManager;
        public DownloadHandlerForCSharp downloadHandler;
        public UnzipHandlerForCSharp unzipHandler;
        public String logTag = getClass().getSimpleName();
        public static final int DEFAULT_ERROR = 0;

        public String downloadingTip;
        public String unzipingTip;
        public String allDoneTip;
        public String partialDoneTip;
        public String downloadDoneTip;

        public String unzipFailureTip;

        // 标记下载过程是否全部完成
        public boolean allDone = false;

        // 标记下载是否成功
        // 为true时才会在通知中显示解压缩进度
        public boolean downloadSucceeded = false;

        public final class LocalBinder extends Binder {
                public DownloadService getService() {
                        return DownloadService.this;
                }
        }

        public final class ServiceHandler extends Handler {
                @Override
                public final void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        // All branches share these two bundle values; getString returns null for a
                        // key the message did not carry.
                        Bundle bundle = msg.getData();
                        String outputFilePath = bundle.getString("ZIPFILEPATH");
                        String url = bundle.getString("DOWNLOADURL");

                        switch (msg.what) {
                                // 启动前台通知
                                case 16448: {
                                        initForegroundNotification(DownloadService.this);
                                        break;
                                }
                                // 下载进度
                                case 514: {
                                        // The progress key ends with a space here and in the unzip
                                        // branch, so the sender must use exactly that key;
                                        // otherwise getFloat returns 0.
                                        float progress = bundle.getFloat("PROGRESS ");
                                        long speed = bundle.getLong("DOWNLOADSPEED");
                                        updateProgressNotification(DownloadService.this, url, progress, speed, true);
                                        break;
                                }
                                // 下载失败
                                case 4112: {
                                        // The failure branch takes its data from obj, arg1 and
                                        // arg2 instead of the bundle: the message text, the error
                                        // scope and the response value.
                                        String message = (String) msg.obj;
                                        int errorScope = msg.arg1;
                                        int response = msg.arg2;
                                        notifyDownloadFailure(url, errorScope, message, response);
                                        break;
                                }
                                // 文件下载完成
                                case 1028: {
                                        notifyDownloadComplete(url, outputFilePath);
                                        break;
                                }
                                // 解压缩进度
                                case 65792: {
                                        long speed = bundle.getLong("DOWNLOADSPEED");
                                        float progress = bundle.getFloat("PROGRESS ");
                                        updateProgressNotification(DownloadService.this, outputFilePath, progress, speed, false);
                                        break;
                                }
                                // 解压缩失败
                                case 263168: {
                                        String errorMessage = bundle.getString("UNZIPERROR");
                                        notifyUnzipFailure(outputFilePath, errorMessage, msg.arg1);
                                        break;
                                }
                                // 解压缩完成
                                case 131584: {
                                        notifyUnzipComplete(outputFilePath);
                                        break;
                                }
                                // 全部完成
                                case 1052672: {
                                        String errorMessage = bundle.getString("UNZIPERROR");
                                        notifyDownloadAllDone(DownloadService.this, errorMessage);
                                        break;
                                }
                                // 下载结束
                                case 32896: {
                                        // obj is the done message; notifyDownloadDone treats null
                                        // or empty as success.
                                        notifyDownloadDone(DownloadService.this, (String) msg.obj);
                                        break;
                                }
                        }
                }
        }

        /**
         * Builds the notification only once. A non-null builder makes repeated 16448 messages
         * no-ops, and because the builder is cleared on unbind or destroy, the next call rebuilds
         * it.
         */
        public static void initForegroundNotification(DownloadService service) {

                if (null == service.notificationBuilder) {
                        service.notificationBuilder = new Notification.Builder(service.getApplicationContext());

                        // A null context clears the builder again, so progress updates skip the
                        // notification and the next call retries this setup.
                        Context context=XDDownload.mContext;
                        if (context==null){
                                service.notificationBuilder = null;
                                return;
                        }
                        // Tapping the notification starts the class of that stored context, with
                        // the INTENTFROMNTF extra and action act. FLAG_IMMUTABLE is required for
                        // PendingIntents on Android 12 and later.
                        Intent notificationIntent = new Intent(service, context.getClass());
                        notificationIntent.putExtra("INTENTFROMNTF", 0x2020);
                        notificationIntent.setAction("act");
                        PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        service.notificationBuilder.setContentIntent(pendingIntent);

                        // The icon and app name are looked up by resource name at runtime, so
                        // those resources must exist in the host package.
                        int notificationIconResId = AppHelper.getResId(service.getBaseContext(), "app_s_icon", "drawable");
                        service.notificationBuilder.setSmallIcon(notificationIconResId);

                        String channelDescription = "";

                        String channelID = "";
                        int appNameResId = AppHelper.getResId(service.getBaseContext(), "app_name", "string");
                        String appName = service.getResources().getString(appNameResId);

                        service.notificationBuilder.setContentTitle(appName);
                        service.notificationBuilder.setContentText("loading...");

                        service.notificationBuilder.setTicker("download");

                        int importance = NotificationManager.IMPORTANCE_LOW;

                        // getIdentifier returns 0 for a missing name, and getString then throws
                        // Resources.NotFoundException, so chanelID and chanelDesc must be defined
                        // as strings.
                        channelID = service.getResources().getString(service.getResources().getIdentifier("chanelID", "string", service.getPackageName()));
                        channelDescription = service.getResources().getString(service.getResources().getIdentifier("chanelDesc", "string", service.getPackageName()));

                        // Low importance, with vibration, lights and sound turned off, keeps the
                        // frequent progress re-posts silent.
                        NotificationChannel channel = new NotificationChannel(channelID, channelDescription, importance);
                        channel.enableVibration(false);
                        channel.setVibrationPattern(null);
                        channel.enableLights(false);
                        channel.setSound(null,null);
                        service.notificationManager = service.getSystemService(NotificationManager.class);
                        service.notificationManager.createNotificationChannel(channel);

                        service.notificationBuilder.setChannelId(channelID);
                        service.notificationBuilder.setSound(null);
                        service.notificationBuilder.setVibrate(null);

                        service.notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);

                        Notification notification = service.notificationBuilder.build();
                        notification.sound=null;
                        // This initial bar is set after build, so it appears only in notifications
                        // built by later notify calls.
                        service.notificationBuilder.setProgress(100, 0, false);


                        // 2056 is the id every later notify call uses, so those calls replace this
                        // foreground notification rather than adding new ones.
                        service.startForeground(2056, notification);
                }
        }
        @Override
        public final void onCreate() {
                AppHelper.log(logTag, "onCreate()");
                super.onCreate();
                // 创建异步处理消息Handler对象
                handler = new ServiceHandler();
                // The singleton is shared with the queued tasks and released in onDestroy.
                downloadManager = DownloadManager.getInstance();


                // 读取xml中配置的字符资源
                int downloadingTipResId = AppHelper.getResId(getBaseContext(), "downloading_tip", "string");
                // All tip texts are resolved by resource name once here, so the notification
                // methods read fields instead of resources.
                downloadingTip = getResources().getString(downloadingTipResId);

                int unzipingTipResId = AppHelper.getResId(getBaseContext(), "unziping_tip", "string");
                unzipingTip = getResources().getString(unzipingTipResId);

                int allDoneTipResId = AppHelper.getResId(getBaseContext(), "all_done_tip", "string");
                allDoneTip = getResources().getString(allDoneTipResId);

                int partialDoneTipResId = AppHelper.getResId(getBaseContext(), "partial_done_tip", "string");
                partialDoneTip = getResources().getString(partialDoneTipResId);

                int downloadDoneResId = AppHelper.getResId(getBaseContext(), "download_done", "string");
                downloadDoneTip = getResources().getString(downloadDoneResId);

                int downloadFailResId = AppHelper.getResId(getBaseContext(), "download_failure", "string");
                String downloadFailureTip = getResources().getString(downloadFailResId);

                int unzipDoneResId = AppHelper.getResId(getBaseContext(), "unzip_done", "string");
                String unzipDoneTip = getResources().getString(unzipDoneResId);

                int unzipFailResId = AppHelper.getResId(getBaseContext(), "unzip_failure", "string");
                unzipFailureTip = getResources().getString(unzipFailResId);


                // Both flags start cleared, so unzip progress stays off the bar until
                // notifyDownloadDone reports success.
                allDone = false;
                downloadSucceeded = false;
        }







        @Override
        public final IBinder onBind(Intent intent) {
                AppHelper.log(logTag, "onBind()");
                return binder;
        }

        /**
         * 配置本次下载所需的参数，并清理下载目录中的 using_files 文件
         *
         * @param downloadPath    保存下载文件所使用的路径
         * @param zipFileName     本次下载的文件名称
         */
        public final void setDownloadParams(long totalSize, long downloadedSize, String downloadPath, String zipFileName) {
                // The values are written straight onto the shared DownloadManager singleton. This
                // is also how the manager receives the handler that posts every message to
                // ServiceHandler, so it has nothing to report to until this runs.
                DownloadManager manager = downloadManager;
                manager.downloadPath = downloadPath;
                manager.downloadDir = downloadPath;
                File downloadDir = new File(manager.downloadPath);
                if (!downloadDir.exists()) {
                        downloadDir.mkdirs();
                }
                // Any leftover using_files entry in the download directory is deleted, so each
                // configured download starts without it.
                File usingFiles = new File(manager.downloadPath, "using_files");
                if (usingFiles.exists()) {
                        usingFiles.delete();
                }
                manager.zipFileName = zipFileName;
                manager.downloadHandler = handler;
                manager.downloadedSize = downloadedSize;
                manager.totalSize = totalSize;

        }

        /**
         * 下载任务已完成，通知Handler进行处理
         *
         * @param errorMessage 解压缩失败消息，当全部文件下载成功却解压缩失败时该参数会存放异常消息信息
         */
        public static void notifyDownloadAllDone(DownloadService service, final String errorMessage) {
                // The task is queued before the notification is touched, so it runs on the
                // executor whether or not a notification exists.
                AllDoneTask task = new AllDoneTask(service);
                DownloadManager.EXECUTOR.submit(task);
                //标记下载服务是否全部完成
                if (service.notificationBuilder != null) {
                    service.notificationBuilder.setProgress(100, 100, false);
                    service.notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                    // An empty error message marks allDone and shows the all-done tip. Any text
                    // shows the unzip failure tip and clears allDone.
                    if (StringUtils2.isEmpty(errorMessage)) {
                            service.notificationBuilder.setContentText(service.allDoneTip);
                            service.allDone = true;
                    } else {
                            service.notificationBuilder.setContentText(service.unzipFailureTip);
                            service.allDone = false;
                    }
                    // Posted after the progress, icon and text change, so the tip shows at once.
                    service.notificationManager.notify(2056, service.notificationBuilder.build());
                }
        }

        /**
         * @param doneMessage 为null或空时表示成功，否则为错误信息
         */
        public static void notifyDownloadDone(DownloadService service, String doneMessage) {
                // Null is mapped to empty, so the task never receives null and the emptiness check
                // below counts it as success.
                if (doneMessage == null) {
                        doneMessage = "";
                }
                AppHelper.log(service.logTag, "notifyDownloadAllDone errorMsg：" + doneMessage);

                DownloadDoneTask task = new DownloadDoneTask(service, doneMessage);
                DownloadManager.EXECUTOR.submit(task);
                Log.d(service.logTag + "downloadDone:", Thread.currentThread().getName() + ";" + Thread.currentThread().getId());
                if (service.notificationBuilder == null) {
                        return;
                }
                // Success sets downloadSucceeded, which lets later unzip progress drive the bar. A
                // failure message clears both flags and shows the partial-done tip.
                if (StringUtils2.isEmpty(doneMessage)) {
                        service.notificationBuilder.setContentText(service.downloadDoneTip);
                        service.downloadSucceeded = true;
                } else {
                        service.notificationBuilder.setContentText(service.partialDoneTip);
                        service.allDone = false;
                        service.downloadSucceeded = false;
                }
                service.notificationBuilder.setProgress(100, 100, false);
                service.notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                service.notificationManager.notify(2056, service.notificationBuilder.build());

        }

        /**
         * 解压缩完成通知处理
         *
         * @param zipFilePath 被解压缩文件名称
         */
        private void notifyUnzipComplete(String zipFilePath) {
                // Only queues a task; the notification is left as it is.
                AppHelper.log(logTag, "notifyUnzipComplete:" + zipFilePath);

                UnzipCompleteTask task = new UnzipCompleteTask(this, zipFilePath);
                DownloadManager.EXECUTOR.submit(task);
                Log.d(logTag + "unzip:", Thread.currentThread().getName() + ";" + Thread.currentThread().getId());
        }

        /**
         * 网络下载错误处理
         *
         * @param downloadUrl  正在下载的URL
         * @param errorScope   错误代码标识
         * @param errorMessage 错误信息
         */
        private void notifyDownloadFailure(String downloadUrl, int errorScope, String errorMessage, int response) {
                // Logs all four values, then leaves all handling to the queued task; the
                // notification is not changed here.
                AppHelper.log(logTag, "notifyDownloadFailure downloadUrl:" + downloadUrl + ";errorScope:" + errorScope + ";message:" + errorMessage + ";response:" + response);

                DownloadFailureTask task = new DownloadFailureTask(this, downloadUrl, errorScope, errorMessage, response);
                DownloadManager.EXECUTOR.submit(task);
        }

        /**
         * 文件下载完成通知处理
         *
         * @param zipFilePath 被下载的文件名称
         */
        private void notifyDownloadComplete(String downloadUrl, String zipFilePath) {
                AppHelper.log(logTag, ("notifyDownloadComplete downloadUrl：" + downloadUrl + ";downloadedFilePath:" + zipFilePath));

                // Hands the url and file path to a task on the executor; the log line records the
                // thread this ran on.
                DownloadCompleteTask task = new DownloadCompleteTask(this, downloadUrl, zipFilePath);
                DownloadManager.EXECUTOR.submit(task);
                Log.d(logTag, Thread.currentThread().getName() + ";" + Thread.currentThread().getId());
        }

        /**
         * 下载文件解压缩失败通知处理
         *
         * @param outputPath   解压缩文件名称
         * @param errorMessage 错误信息
         * @param errorCode    错误代码
         */
        private void notifyUnzipFailure(String outputPath, String errorMessage, int errorCode) {
                // Only queues the task. Unzip-failure text reaches the notification through
                // notifyDownloadAllDone when its error message is non-empty.
                UnzipFailureTask task = new UnzipFailureTask(this, outputPath, errorMessage, errorCode);
                DownloadManager.EXECUTOR.submit(task);
        }

        /**
         * 下载进度或者解压缩进度通知处理
         *
         * @param zipFilePath 被下载的文件名称
         * @param progress    下载进度值
         * @param speed       网络下载速度
         * @param isDownload  true:下载进度 false：解压缩进度
         */

        public static void updateProgressNotification(DownloadService service, String zipFilePath, float progress, long speed, boolean isDownload) {
                String strSpeed;
                // Speeds under 1024 print as bytes. Larger speeds take the power of 1024 from the
                // logarithm and its letter from KMGTPE: 1536 gives 1 group and "1.5 KB/s", and
                // 5000000 gives 2 groups and "4.8 MB/s".
                if (speed < 1024) {
                        strSpeed = speed + " B/s";
                } else {
                        int digitGroups = (int) (Math.log(speed) / Math.log(1024));
                        strSpeed = String.format("%.1f %sB/s",
                                speed / Math.pow(1024, digitGroups),
                                "KMGTPE".charAt(digitGroups - 1));
                }
                String tipText;
                Runnable task;
                // The task from either branch is queued before the notification checks, so
                // progress reaches the tasks even with no notification. Only the download task
                // also receives the formatted speed.
                if (isDownload) {
                        tipText = service.downloadingTip;
                        task = new ProgressTextTask(service, zipFilePath, progress, strSpeed);

                } else {
                        tipText = service.unzipingTip;
                        task = new UnzipProgressTask(service, zipFilePath, progress);

                }
                // 放入线程池处理
                DownloadManager.EXECUTOR.submit(task);

                //更新进度条
                if (service.notificationBuilder == null)
                        return;
                // Unzip progress reaches the bar only after a successful download, so a failed
                // download keeps its partial-done text.
                if (!(isDownload || service.downloadSucceeded)) {
                        return;
                }
                // progress is a fraction, so 0.42 becomes 42 on a bar whose maximum is 100.
                service.notificationBuilder.setProgress(100, (int) (progress * 100), false);
                service.notificationBuilder.setContentText(String.format("%s %s", tipText, strSpeed));
                service.notificationManager.notify(2056, service.notificationBuilder.build());
        }

        @Override
        public final boolean onUnbind(Intent intent) {
                AppHelper.log(logTag, "onUnbind()");
                // Clearing the builder makes every later notification update a no-op and lets the
                // next 16448 message rebuild it.
                notificationBuilder = null;
                return super.onUnbind(intent);
        }

        /**
         * 解除绑定并清空通知构建器
         *
         * @param name 要解除绑定的连接
         */
        @Override
        public final void unbindService(ServiceConnection name) {
                AppHelper.log(logTag, "unbindService()");
                super.unbindService(name);
                // Cleared here too, so unbinding from inside the service stops notification
                // updates just as onUnbind does.
                notificationBuilder = null;
        }

        @Override
        public final void onDestroy() {
                AppHelper.log(logTag, "onDestroy()");
                super.onDestroy();
                notificationBuilder = null;
                // stopForeground(true) removes the notification together with the foreground
                // state, and the shared manager is released afterwards.
                stopForeground(true);
                downloadManager.release();
        }
}
