/*
 * Connection manager of kind 1 that turns queued RequestInfo entries into HTTP requests.
 * processQueue first removes finished entries, aborting and closing their connections, then builds
 * a request for each remaining entry that has none, choosing URL, body and follow-up by
 * requestType. Types 9, 15, 26, 27, 16 and the default finish in the same pass, with types 9 and
 * the default also registering a download; type 18 is posted to the sender thread instead. Several
 * branches hand the view host of the window-0 CoreWindow to the entry and set that window's state
 * to ShowNcView. Every request built here gets a timeout of 45000.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;
import android.os.Message;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.http.HttpRequest;
import com.welmerex.gaea.client.common.download.DownloadListener;
import com.welmerex.gaea.client.appmanager.DownloadManager;
import com.welmerex.gaea.client.appmanager.RequestInfo;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.ConnectState;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.MenuEvent;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.core.message.ViewState;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.html.view.ExmobiViewHost;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpConnectionManager extends ConnectManager {
    /**
     * The single instance made by getInstance.
     */
    private static HttpConnectionManager instance;
    /**
     * The CoreWindow whose viewHost and viewState the loading branches of processQueue change.
     */
    private CoreWindow ncManager;

    public HttpConnectionManager() {
        super(1);
        // Window id 0 is looked up once here and cast to CoreWindow; processQueue changes views
        // only through it.
        this.ncManager = (CoreWindow) CoreManager.getInstance().getWindow((short) 0);
        // The sender thread and HTTP client are created and started only when not already set.
        if (sendThread == null) {
            sendThread = new RequestSender(this);
            sendThread.start();
        }
        if (httpClient == null) {
            httpClient = new DefaultHttpClient(httpParams);
        }
    }

    /**
     * Built on the first call and returned unchanged afterwards.
     */
    public static HttpConnectionManager getInstance() {
        if (instance == null) {
            instance = new HttpConnectionManager();
        }
        return instance;
    }

    @Override
    public int processQueue(Context context) {
        FileEntity uploadEntity;
        // The context is stored so the sender thread's handler can pass it to RequestInfo.process
        // later.
        this.context = context;
        // drop finished requests and release their connections
        for (int i = this.requestList.size() - 1; i >= 0; i--) {
            // The walk runs from the end so remove(i) never shifts an entry not yet visited: with
            // finished entries at 1 and 3 of five, 3 goes first and index 1 still names the same
            // entry.
            RequestInfo info = this.requestList.get(i);
            if (info.isFinished()) {
                // Only the removal is done under the lock; the abort and close that follow run
                // outside it.
                synchronized (lock) {
                    this.requestList.remove(i);
                }
                // An entry that never got an httpRequest has no connection to release.
                if (info.httpRequest != null) {
                    info.httpRequest.abort();
                    info.httpRequest.close();
                }
            }
        }
        // requestUrl is shared across iterations; every branch that uses it sets it first.
        String requestUrl = null;
        for (int i = 0; i < this.requestList.size(); i++) {
            RequestInfo info = this.requestList.get(i);
            // An entry that already has an httpRequest is skipped here, so a request built on an
            // earlier pass is not rebuilt.
            if (info.httpRequest == null) {
                // requestType picks the branch; the branches differ in URL source, body choice,
                // view-host handling, whether setMode is called and whether a download is
                // registered.
                switch (info.requestType) {
                    case 9:
                        // Method 5 may first take over the view host; after that it builds exactly
                        // the same request as the other type-9 path below.
                        if (info.method == 5) {
                            // The view host is taken over only when the entry wants ShowNcView and
                            // ncShown is set.
                            if (info.viewState == ViewState.ShowNcView && info.ncShown) {
                                ExmobiViewHost nowViewHost = this.ncManager.viewHost;

                                // When the window was not already in ShowNcView, the host is
                                // hidden and updated with zeros and RevcData before it is
                                // reassigned.
                                if(this.ncManager.viewState != ViewState.ShowNcView){
                                    nowViewHost.visible = false;
                                    nowViewHost.update(0, 0, ConnectState.RevcData, context);
                                }
                                // The host takes this entry's viewId and is marked clean, the
                                // entry is marked handled, and the window's state becomes
                                // ShowNcView.
                                nowViewHost.viewId = info.viewId;
                                info.handled = true;
                                nowViewHost.dirty = false;
                                this.ncManager.viewState = ViewState.ShowNcView;
                                // After the switch a MenuEvent with a null target is dispatched
                                // through the view manager.
                                MenuEvent menuEvent = new MenuEvent();
                                menuEvent.target = null;
                                AppContext.getViewManager().dispatch(menuEvent);
                            }
                            info.httpRequest = new HttpRequest();
                            info.httpRequest.setHttpClient(httpClient);
                            info.httpRequest.requestInfo = info;
                            info.httpRequest.setMode(this.mode);
                            // The URL comes from AppConfig by request type, which on this path is
                            // always 9.
                            requestUrl = AppConfig.getInstance().getRequestUrl(info.httpRequest.requestInfo.requestType);
                            info.httpRequest.setUrl(requestUrl);
                            info.httpRequest.setTimeout(45000);
                            // A null uploadFiles counts as zero and gives a byte-array body; one
                            // or more files give the upload entity.
                            int sizeOfUploadFile = info.uploadFiles != null ? info.uploadFiles.size() : 0;
                            if (sizeOfUploadFile > 0) {
                                uploadEntity = ConnectManager.buildUploadEntity(info, AppContext.getAppContext());
                                info.httpRequest.setEntity(uploadEntity);
                            } else {
                                ByteArrayEntity byteArrayEntity = ConnectManager.buildByteArrayEntity(info,
                                        AppContext.getAppContext());
                                info.httpRequest.setEntity(byteArrayEntity);
                            }
                            // In this one pass the request is executed, the entry's fileName,
                            // viewId and url are added to the DownloadManager, and the entry is
                            // finished.
                            info.execute();
                            DownloadManager downloadManager = DownloadManager.getInstance((DownloadListener) null);
                            downloadManager.add(info.fileName, info.viewId, info.url, context);
                            info.finish(context);
                            break;
                        }
                        // Any other method under type 9 skips the view-host step but otherwise
                        // follows the same path as method 5.
                        info.httpRequest = new HttpRequest();
                        info.httpRequest.setHttpClient(httpClient);
                        info.httpRequest.requestInfo = info;
                        info.httpRequest.setMode(this.mode);
                        requestUrl = AppConfig.getInstance().getRequestUrl(
                                info.httpRequest.requestInfo.requestType);
                        info.httpRequest.setUrl(requestUrl);
                        info.httpRequest.setTimeout(45000);
                        int sizeOfUploadFile2 = info.uploadFiles != null ? info.uploadFiles.size() : 0;
                        if (sizeOfUploadFile2 > 0) {
                            uploadEntity = ConnectManager.buildUploadEntity(info,
                                    AppContext.getAppContext());
                            info.httpRequest.setEntity(uploadEntity);
                        } else {
                            ByteArrayEntity byteArrayEntity = ConnectManager.buildByteArrayEntity(info,
                                    AppContext.getAppContext());
                            info.httpRequest.setEntity(byteArrayEntity);
                        }
                        info.execute();
                        DownloadManager downloadManager = DownloadManager.getInstance((DownloadListener) null);
                        downloadManager.add(info.fileName, info.viewId, info.url, context);
                        info.finish(context);
                        break;
                    // Types 15, 26 and 27 are sent to the server URL rather than a per-type URL,
                    // and register no download.
                    case 15:
                    case 26:
                    case 27:
                        // With showLoading set, the entry takes over the view host, the window's
                        // state becomes ShowNcView and the entry's loading flag is set.
                        if (info.showLoading) {
                            ExmobiViewHost nowViewHost = this.ncManager.viewHost;
                            if(this.ncManager.viewState != ViewState.ShowNcView)
                                nowViewHost.visible = true;
                            // visible ends up true whatever the window's prior state, since this
                            // line sets it anyway.
                            nowViewHost.visible = true;
                            nowViewHost.viewId = info.viewId;
                            info.handled = true;
                            nowViewHost.dirty = false;
                            this.ncManager.viewState = ViewState.ShowNcView;
                            info.setLoading(true);
                        }
                        // Unlike type 9 and the default path, setMode is not called here.
                        info.httpRequest = new HttpRequest();
                        info.httpRequest.setHttpClient(httpClient);
                        info.httpRequest.requestInfo = info;
                        // info.url is overwritten with the server URL, so the entry keeps the URL
                        // it was sent to.
                        info.url = AppConfig.getInstance().getServerUrl();
                        info.httpRequest.setUrl(info.url);
                        int downTimeout = 45000;
                        info.httpRequest.setTimeout(downTimeout);
                        int size = 0;
                        // Upload files win; type 27 otherwise counts its multipart file fields to decide on
                        // a multipart body.
                        if (info.uploadFiles != null) {
                            size = info.uploadFiles.size();
                        } else if (info.requestType == 27 && info.multipart != null) {
                            size = info.multipart.fileFields.size();
                        }
                        // For example a type-27 entry with null uploadFiles and a multipart
                        // holding two file fields gets size 2 and an upload entity, while type 15
                        // with null uploadFiles gets size 0 and a byte-array body; a non-null but
                        // empty uploadFiles gives 0 even when multipart has file fields.
                        if (size > 0) {
                            uploadEntity = ConnectManager.buildUploadEntity(info,
                                    AppContext.getAppContext());
                            info.httpRequest.setEntity(uploadEntity);
                        } else {
                            ByteArrayEntity byteArrayEntity = ConnectManager.buildByteArrayEntity(info,
                                    AppContext.getAppContext());
                            info.httpRequest.setEntity(byteArrayEntity);
                        }
                        // The request is executed and the entry finished in this same pass.
                        info.execute();
                        info.finish(context);
                        break;
                    // Type 16 sets no URL or body here; info.prepare() does the entry's own setup,
                    // and the entry is finished without execute being called in this method.
                    case 16:
                        info.httpRequest = new HttpRequest();
                        info.httpRequest.setHttpClient(httpClient);
                        info.httpRequest.requestInfo = info;
                        info.prepare();
                        int noBusinessTimeout = 45000;
                        // The timeout is set after prepare, so this value is the one the request
                        // keeps.
                        info.httpRequest.setTimeout(noBusinessTimeout);
                        info.finish(context);
                        break;
                    // Type 18 is the only type handed to the sender thread, whose handler later
                    // calls RequestInfo.process with the stored context.
                    case 18:
                        // Loading is shown only when the entry wants ShowNcView and hasLoading is
                        // set.
                        if (info.viewState == ViewState.ShowNcView && info.hasLoading) {
                            ExmobiViewHost nowViewHost2 = this.ncManager.viewHost;
                            if(this.ncManager.viewState != ViewState.ShowNcView)
                                nowViewHost2.visible = true;
                            nowViewHost2.visible = true;
                            nowViewHost2.viewId = info.viewId;
                            info.handled = true;
                            nowViewHost2.dirty = false;
                            this.ncManager.viewState = ViewState.ShowNcView;
                            info.setLoading(true);
                        }
                        info.httpRequest = new HttpRequest();
                        info.httpRequest.setHttpClient(httpClient);
                        info.httpRequest.requestInfo = info;
                        // The command goes to the gateway's URL for its type.
                        info.url = AppConfig.getInstance().getRequestUrl(info.requestType);
                        info.httpRequest.setUrl(info.url);
                        int startTimeout = 45000;
                        info.httpRequest.setTimeout(startTimeout);
                        // The entry's callback is attached to the request before it leaves this
                        // thread.
                        info.httpRequest.setCallback(info.callback);
                        // parseParams runs first so that jsonParams can be read on the next line.
                        info.parseParams();
                        // An EXITCLIENT command is finished at once and never posted to the sender
                        // thread.
                        if ("EXITCLIENT".equals(info.jsonParams.getString("cmd"))) {
                            info.finish(context);
                        } else if (this.sendThread != null) {
                            Message message = new Message();
                            message.what = 2;
                            message.obj = info;
                            this.sendThread.post(message);
                            break;
                        } else {
                            // With no sender thread, one is made and started before the message is
                            // posted.
                            this.sendThread = new RequestSender(this);
                            this.sendThread.start();
                            Message message2 = new Message();
                            message2.what = 2;
                            message2.obj = info;
                            this.sendThread.post(message2);
                            break;
                        }
                        // Reached only on the EXITCLIENT path.
                        break;
                    // Any other type builds like type 9 without the view-host step: per-type URL,
                    // setMode, upload or byte-array body, then execute, download registration and
                    // finish.
                    default:
                        info.httpRequest = new HttpRequest();
                        info.httpRequest.setHttpClient(httpClient);
                        info.httpRequest.requestInfo = info;
                        info.httpRequest.setMode(this.mode);
                        requestUrl = AppConfig.getInstance().getRequestUrl(
                                info.httpRequest.requestInfo.requestType);
                        info.httpRequest.setUrl(requestUrl);
                        int certForAllTimeout =  45000;
                        info.httpRequest.setTimeout(certForAllTimeout);
                        int size2 = info.uploadFiles != null ? info.uploadFiles.size() : 0;
                        if (size2 > 0) {
                            uploadEntity = ConnectManager.buildUploadEntity(info,
                                    AppContext.getAppContext());
                            info.httpRequest.setEntity(uploadEntity);
                        } else {
                            ByteArrayEntity byteArrayEntity = ConnectManager.buildByteArrayEntity(info,
                                    AppContext.getAppContext());
                            info.httpRequest.setEntity(byteArrayEntity);
                        }
                            info.execute();
                            DownloadManager downloadManager2 = DownloadManager.getInstance((DownloadListener) null);
                            downloadManager2.add(info.fileName, info.viewId, info.url, context);
                            info.finish(context);
                            break;
                }

            }
        }
        // Always returns 0, whatever was processed.
        return 0;
    }

    @Override
    public boolean addStandardRequest(Request request) {
        // Defers fully to ConnectManager and returns its result, where AsyncConnectionManager
        // always returns true.
        return super.addStandardRequest(request);
    }

    /**
     * Counts every entry in the list, finished ones included, until the next processQueue removes
     * them.
     */
    public int getTaskCount() {
        return this.requestList.size();
    }

}
