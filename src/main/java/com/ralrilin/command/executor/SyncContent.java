/*
 * Downloads a content file named by a command into a destination folder on the device and reports
 * the outcome through the callback that executeImpl stores. processCommand pulls the link,
 * destination path, destination type and media-store flag from the params into processContent.
 * processContent checks the destination and fetches the content metadata as JSON over HTTP. It
 * rejects a duplicate of a cached download with the same hash, name and path, then creates and
 * starts a Download whose listener ends the command. When the destination needs a storage grant,
 * it publishes a request on the EventBus and waits for a grant event, whose runnable re-enters
 * processCommand. sendCommandStatus reports the status and unsubscribes this instance from the
 * bus.
 */
package com.ralrilin.command.executor;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.alviza.installer.download.ContentInfo;
import com.alviza.installer.download.Download;
import com.alviza.installer.download.DownloadCache;
import com.alviza.installer.download.DownloadImpl;
import com.alviza.installer.download.DownloadInfoBuilder;
import com.alviza.installer.download.DownloadNotifier;
import com.ralrilin.SelvarexApplication;
import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.lazy.HttpClientFactory;
import com.ralrilin.observer.EventBus;
import com.ralrilin.elrarex.api.ContentApi;
import com.ralrilin.elrarex.models.PathStatus;
import com.ralrilin.elrarex.models.SyncContentResponse;
import com.ralrilin.elrarex.utils.DpcBaseUtils;
import com.ralrilin.elrarex.utils.ExecutorUtils;
import com.ralrilin.elrarex.utils.ExtensionsKt;

import com.google.gson.Gson;

import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.FileUtils2;
import io.selvarex.commons.MediaStoreUtils;

import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import app.sync.LoggerKt;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class SyncContent extends AbstractExecuter {

    private static final String TAG = "SyncContent";

    /**
     * Set by processContent and read by the permission runnable to rebuild the tree URI of the
     * pending destination. The local of the same name in processCommand shadows it.
     */
    private String destinationPath;
    /**
     * Set by executeImpl and read by sendCommandStatus, which only logs if it is still null.
     */
    private Callback callback;
    /**
     * Lock held by this instance only. It orders cache lookup and download creation between calls
     * on this SyncContent, such as a 403 retry started from the listener, but not between separate
     * executor instances.
     */
    private final Object lock = new Object();
    /**
     * Counts the 403 re-fetches of this command; after three, a 403 fails the command.
     */
    private int forbiddenRetries;

    /**
     * Returns true when the granted tree URI is the destination tree URI or one of its parents.
     */
    private static boolean grantCovers(String granted, String destination) {
        // The granted URI may match anywhere inside the destination. The text after the match then
        // decides. Granted "primary%3A" with destination "primary%3ADocs" leaves "Docs", and the
        // grant ends in %3A, so it is true. Granted "primary%3ADoc" with destination
        // "primary%3ADocs" leaves "s", so it is false, and a sibling folder that only shares a
        // prefix is rejected.
        int index = destination.indexOf(granted);
        if (index < 0) return false;
        String rest = destination.substring(index + granted.length());
        return rest.isEmpty() || rest.startsWith("%2F") || granted.endsWith("%3A") || granted.endsWith("%2F");
    }

    /**
     * On API 30 and above the event data is ignored and only all-files access is checked. Below
     * that, the event map must hold the command id and granted Uri. An event for another command
     * id returns without a status, so the subscription stays in place for the next event. Any
     * exception, such as a bad cast, a missing id or a null uri, is reported as a permission
     * failure.
     */
    private Runnable createStoragePermissionRunnable(Object eventData, Command command) {
        return () -> {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        processCommand(command);
                    } else {
                        sendCommandStatus(false, "All files Permission wasn't granted");
                    }

                } else {
                    HashMap<String, Object> data = (HashMap<String, Object>) eventData;
                    // Unboxing a missing "commandId" throws NullPointerException, which the catch
                    // below turns into a failure status.
                    long eventCommandId = (long) data.get("commandId");
                    if (command != null && eventCommandId != command.getId()) {
                        Logger.debug(TAG, "getStoragePermissionGrantedRunnable: event is not for this command");
                        return;
                    }
                    Uri uri = (Uri) data.get("contentDestinationPath");
                    Logger.debug(TAG, "getStoragePermissionGrantedRunnable: URI = " + uri);

                    // The destination tree URI is rebuilt from the field stored by the last
                    // processContent call, not from the event.
                    String path = FileUtils2.getTranslatedPath(context, destinationPath);
                    Uri destinationURI = FileUtils2.getTreeUri(path);
                    // A grant is accepted when its URI is the destination's tree URI or a
                    // parent folder of it.
                    if (grantCovers(uri.toString(), destinationURI.toString())) {
                        processCommand(command);
                    } else {
                        Logger.debug(TAG, "getStoragePermissionGrantedRunnable: Destination URI = " + destinationURI.toString());
                        Logger.debug(TAG, "getStoragePermissionGrantedRunnable:  Granted URI = " + uri.toString());
                        sendCommandStatus(false, "Permission wasn't granted to specified Location");
                    }
                }
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "getStoragePermissionGrantedRunnable: error", e);
                sendCommandStatus(false, "Permission wasn't granted to specified Location");
            }
        };
    }

    /**
     * Parameters are read again from the command on each call, so retries after a grant or a 403
     * start from the original params.
     */
    private void processCommand(Command command){
        Map<String, String> params = command.getParams();
        final String content_link = params.get("contentLink");
        final String destinationPath = params.get("contentDestinationPath");
        final String destinationType = params.get("contentDestinationType");
        final String addToMediaStore = params.get("contentAddToMediaStore");
        processContent(command, content_link, destinationPath, destinationType, addToMediaStore);
    }

    private void processContent(Command command,
                               String content_link,
                               String destinationPath,
                               String destinationType,
                               String addToMediaStore) {

        // Stored for the permission runnable, which runs later on a grant event.
        this.destinationPath = destinationPath;
        Logger.debug(TAG, "processContent :: destinationType "+ destinationType +" : destinationPath : "+ destinationPath+ " : content_link: " + content_link + " : addToMediaStore: " + addToMediaStore);

        PathStatus pathStatus;
        try {
            // An IllegalStateException from path creation and a null status both fail the command,
            // with different messages.
            pathStatus = FileUtils2.verifyAndGetPathStatus(context, destinationPath, destinationType);
        } catch (IllegalStateException ex) {
            LoggerKt.logFailureThrowable("processContent :: create path failed - " + destinationPath, ex, FailureEvents.commandFailure(getTag(), "COMMAND", "CMS"));
            sendCommandStatus(false, "Download folder/file creation failed ");
            return;
        }

        if(pathStatus == null) {
            sendCommandStatus(false, "Unable to Sync Content, not able to create file in device at " + destinationPath);
            return;
        }

        if (!pathStatus.isSuccess()) {
            // Only a destination that needs a storage grant on a device without privileged access
            // waits for one. The callback is not called here, and the command stays open until the
            // grant event arrives. Subscribing with this as the key lets sendCommandStatus remove
            // the subscription later. The grant handler runs through ExecutorUtils.runDefault
            // rather than directly in the event delivery.
            if (pathStatus.requiresSAF() && !CommandUtils.getDpcInterface().hasPrivilegedAccess(context)) {
                EventBus.publish("ASK_STORAGE_PERMISSION",command);
                EventBus.subscribe("STORAGE_PERMISSION_GRANTED", this, (eventData) -> ExecutorUtils.runDefault(() -> createStoragePermissionRunnable(eventData, command).run()), false);
            } else {
                LoggerKt.logFailure("processContent :: create path failed - " + destinationPath + " -- " + pathStatus.getMessage(), FailureEvents.commandFailure(getTag(), "COMMAND", "CMS"));
                sendCommandStatus(false, pathStatus.getMessage());
            }
            return;
        }
        final String path = pathStatus.getPath();

        // With an empty contentLink nothing is downloaded, and no status is sent from this method.
        if (!TextUtils.isEmpty(content_link)) {
            // The content API base URL comes from the auth details bundle through CommonsUtils.
            String commandUrl =  CommonsUtils.getEnvironmentBaseUrl(DpcBaseUtils.getAuthDetailsBundle(context));
            Call<ResponseBody> fileDownloadCall = HttpClientFactory.getClient(commandUrl).create(ContentApi.class).downloadFile(content_link);
            try {
                // The request runs synchronously on this thread. The body is read once into a
                // String and reused for the log, the Gson parse and the ContentInfo.
                Response<ResponseBody> responseResult = fileDownloadCall.execute();
                if (responseResult != null && responseResult.isSuccessful() && responseResult.body() != null) {

                    String content = responseResult.body().string();
                    Logger.debug(TAG, "processContent :: Response of content api: " + content);
                    // Gson returns null for an empty body, which the next check reports as a
                    // failure.
                    SyncContentResponse contentResponse = new Gson().fromJson(content, SyncContentResponse.class);
                    if (contentResponse == null) {
                        Logger.debug(TAG, "processContent :: Unable to fetch File info");
                        sendCommandStatus(false, "Unable to fetch File Info");
                        return;
                    }
                    String mimeType = contentResponse.getKind();
                    Logger.debug(TAG, "processContent :: mime TYPE = " + mimeType);
                    // A destination that needs a storage grant cannot create its document file
                    // without a MIME type, so an empty kind fails only in that case.
                    if (pathStatus.requiresSAF() && TextUtils.isEmpty(mimeType)) {
                        Logger.debug(TAG, "processContent :: MimeType not specified, thus can't create document file");
                        sendCommandStatus(false, "Unable to fetch File type to save in this location");
                        return;
                    }
                    synchronized (lock) {
                        DownloadCache cache = DownloadCache.INSTANCE;

                        String contentHash = contentResponse.getHash();
                        DownloadImpl downloadImpl = cache.findByContentHash(contentHash);
                        if (downloadImpl != null) {
                            Logger.debug(TAG, "processContent :: downloadImpl exists for hash, verifying file ...");
                            // Rejects only the same hash with the same local name and the same
                            // full save path. With a cached entry for hash H at "/x/a.pdf", a new
                            // "a.pdf" into "/x" builds "/x" + "/" + "a.pdf" and is refused, while
                            // "a.pdf" into "/y" starts a new download.
                            if (downloadImpl.getLocalName().equals(contentResponse.getName()) &&
                                    downloadImpl.getSavePath().equals((path + File.separator + contentResponse.getName()))) {
                                Logger.debug(TAG, "processContent :: download already running for same file in same path, thus failing the command");
                                sendCommandStatus(false, "Download already in progress or exists");
                                return;
                            }
                        }

                        DownloadInfoBuilder builder = new DownloadInfoBuilder(contentResponse.getDownloadUrl(), 7);
                        // ContentInfo keeps the hash, the content link and the raw metadata JSON
                        // with the download.
                        builder.setContentInfo(new ContentInfo(contentResponse.getHash(), content_link, content));
                        builder.setPath(path);
                        builder.setLocalName(contentResponse.getName());
                        builder.setRequiresSAF(pathStatus.requiresSAF());
                        builder.setMimeType(mimeType);
                        Download download = SelvarexApplication.getDownloader().createDownload(builder.build());
                        if (download == null) {
                            sendCommandStatus(false, "Unable to create download");
                            return;
                        }

                        // The listener ends the command: terminal failures, a fourth 403 and
                        // completion all go through sendCommandStatus.
                        download.addListener(new Download.DownloadObserver() {
                            @Override
                            public void post(Runnable task) {
                                // Tasks the downloader posts are run on the default executor and
                                // are not run inline.
                                ExecutorUtils.runDefault(task);
                                Logger.debug(TAG, "processContent :: From DownloadManager: dispatch: " + download.getBytesDownloaded());
                            }

                            @Override
                            public void onFailed(Download download) {
                                Logger.debug(TAG, "processContent :: DownloadManager: onFailed: " + download.getLastError());
                                int errCode = download.getLastErrorCode();
                                // The listed codes are terminal: the entry is removed and the
                                // command fails with the last error. 900 only logs, leaving the
                                // command open. 403 removes the entry and starts again from
                                // processCommand, which fetches the content info again, three
                                // times at most; a 403 after that fails the command.
                                switch (errCode) {
                                    case -1:
                                    case 400:
                                    case 404:
                                    case 406:
                                    case 410:
                                    case 416:
                                    case 501:
                                    case 515:
                                        // Listed codes remove the download entry before reporting,
                                        // so no stale entry is left for the duplicate check.
                                        download.remove();
                                        sendCommandStatus(false, download.getLastError());
                                        break;
                                    case 900:
                                        Logger.debug(TAG, "processContent :: Download paused due to network error");
                                        break;
                                    case 403:
                                        //Retry
                                        download.remove();
                                        // Post-increment compares the old count, so 403s seen with
                                        // counts 0, 1 and 2 retry, and the fourth sees 3 and
                                        // fails. The field is never reset for this instance.
                                        if (forbiddenRetries++ < 3) {
                                            processCommand(command);
                                        } else {
                                            sendCommandStatus(false, download.getLastError());
                                        }
                                        break;
                                    default:
                                        // Unlisted codes fail the command but, unlike the listed
                                        // ones, leave the download entry in place.
                                        sendCommandStatus(false, download.getLastError());

                                }
                            }

                            @Override
                            public void onCompleted(Download download) {
                                Logger.debug(TAG, "processContent :: DownloadManager: onCompleted: "
                                        + "size" + download.getBytesDownloaded()
                                        + " path: " + download.getSavePath());

                                // Only for ANDROID Q and above
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q  && ExtensionsKt.parseBooleanOrFalse(addToMediaStore)) {
                                    // The saved file is copied into the public Downloads
                                    // collection through MediaStoreUtils, reading it from the
                                    // download's file handle with its MIME type.
                                    MediaStoreUtils.saveToDownloads(context, download.getLocalName(), download.getFileHandle().getMimeType(), download.getFileHandle().openInputStream());
                                }

                                // Completion calls softRemove, where the failure paths call
                                // remove, and then reports the local name and save path.
                                download.softRemove();
                                sendCommandStatus(true, "File : " + download.getLocalName() + " downloaded at " + download.getSavePath());

                            }

                            @Override
                            public void onProgress(Download download, boolean commit) {
                                Logger.debug(TAG, "processContent :: DownloadManager: onProgress: "
                                        + download.getBytesDownloaded());
                            }

                            @Override
                            public void onStarted(Download download) {
                                // Started, stopped and queued events only forward to
                                // DownloadNotifier and never change the command status.
                                DownloadNotifier.notifyStarted(this, download);
                            }

                            @Override
                            public void onStopped(Download download) {
                                DownloadNotifier.notifyStopped(this, download);
                            }

                            @Override
                            public void onQueued(Download download) {
                                DownloadNotifier.notifyQueued(this, download);
                            }
                        }); //addListener
                        // The listener is attached before start, so callbacks fired by the
                        // download from its first step reach it.
                        download.start();
                    } //synchronized
                } else { // check for response result
                    // A null response, a non-2xx code or a null body all end here.
                    sendCommandStatus(false, "Unable to fetch File Info");
                }
            } catch (IOException e) {
                e.printStackTrace();
                // IOException from the request or from reading the body string fails the command.
                sendCommandStatus(false, "Unable to fetch File Info");
            }
        } //content link check
    }

    public SyncContent(Context context) {
        super(context);
    }


    /**
     * Called on every path that ends the command. It unsubscribes this instance even when no
     * callback is set, so later grant events no longer reach it.
     */
    private void sendCommandStatus (boolean isSuccess,String message) {
        if (this.callback != null) {
            if (isSuccess)
                this.callback.onSuccessWithReason(message);
            else this.callback.onFailure(message);
        } else
            Logger.debug(TAG, "sendCommandStatus: callback null");
        EventBus.unsubscribe(this);
    }
    @Override
    protected void executeImpl(Command command, Callback callback) {
        // The callback is stored before processing, because every later report, including those
        // from listener threads, reads the field.
        this.callback = callback;
        processCommand(command);

     }


    @Override
    protected String getTag() {
      return SyncContent.class.getSimpleName();
    }
}
