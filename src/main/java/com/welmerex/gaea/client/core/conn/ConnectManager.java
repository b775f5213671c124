/*
 * Keeps a queue of network requests built from incoming request messages, turns each into an HTTP
 * entity and hands it, one per processQueue call, to a background RequestSender that shares a
 * pooled DefaultHttpClient. The add methods fill a RequestInfo from their message and place it in
 * requestList, in mode 2 ordering it by group key; processQueue drops paused and timed-out
 * entries, then starts the first idle request. handleMessage, finishRequests, cancelRequests and
 * clearAll react to outcomes by marking, stopping or removing entries, and in modes 1 and 3
 * finishRequests updates DownloadManager records from the files on disk. Every write to
 * requestList takes lock, and the static hasTypeTwelve flag blocks new sends while a type 12
 * request is pending. Request bodies are runs of key:value records, each ended by a zero byte,
 * written by writeRequestBody.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;
import android.os.Message;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.DialogType;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.common.http.HttpRequestHelper;
import com.welmerex.gaea.client.appmanager.DownloadManager;
import com.welmerex.gaea.client.appmanager.DownloadNotification;
import com.welmerex.gaea.client.appmanager.DownloadRecord;
import com.welmerex.gaea.client.appmanager.RequestInfo;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Logger;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.core.event.AlertMessage;
import com.welmerex.gaea.client.core.event.CancelParams;
import com.welmerex.gaea.client.core.message.CommandMessage;
import com.welmerex.gaea.client.core.event.ConnMessage;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.message.FormRequestMessage;
import com.welmerex.gaea.client.core.event.JsonRequestMessage;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.core.event.SimpleRequestMessage;
import com.welmerex.gaea.client.core.event.SubmitRequestMessage;
import com.welmerex.gaea.client.core.callback.CoreWindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectManager
{
    /**
     * Shared by every instance and by the clients they build. The static block gives it a 15,000
     * ms connect timeout, and each constructor sets HTTP/1.1 on it, so a change here reaches all
     * managers.
     */
    public static HttpParams httpParams = new BasicHttpParams();
    /**
     * Static, so one pending type 12 request in any manager stops processQueue from starting
     * further requests in all of them. processQueue sets it when it meets a type 12 entry;
     * handleMessage and finishRequests clear it, while clearAll and cancelRequests leave it
     * unchanged.
     */
    public static boolean hasTypeTwelve = false;
    /**
     * Numbers temporary upload files. It is read, then incremented, and wraps to 0 once it passes
     * 100, so names run from uploadfile0 to uploadfile100 and later uploads reuse them. Both temp
     * files of one buildUploadEntity call draw from it.
     */
    private static int uploadCounter = 0;

    /**
     * Zero-length array used only as a monitor. Every add, remove and clear on requestList
     * synchronizes on it, while reads and iteration do not.
     */
    public Object[] lock = new Object[0];
    static{
        HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);
    }
    
    /**
     * Requests waiting to be sent or already running. Index 0 is the front that the mode 2
     * grouping looks at. Entries stay here until they are marked done and removed, or until the
     * list is cleared.
     */
    public ArrayList<RequestInfo> requestList;
    public Context context;
    /**
     * Set once per manager. Mode 2 orders new requests by group key. Modes 1 and 3 select the
     * handling in finishRequests and handleMessage, and in mode 3 processQueue also sets the
     * requeue flag by request type.
     */
    public int mode;
    protected DefaultHttpClient httpClient = null;
    public IdFactory idFactory;
    public boolean exitFlag;
    /**
     * Started lazily by processQueue on the first request it sends and stopped by release. It
     * receives messages with what 2 that carry the RequestInfo to send.
     */
    public RequestSender sendThread; 
    RequestInfo currentRequest = null;
    
    /**
     * Builds this manager's own DefaultHttpClient over a pooling connection manager with the
     * shared params. It takes the id source from CoreManager handler 3, which every add method
     * needs through nextId.
     */
    public ConnectManager(int mode) {
        if (requestList == null)
            requestList  = new ArrayList();
        this.mode = mode;
        
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        // a pool: the queue runs a request while the one before it may still hold its connection
        httpClient = new DefaultHttpClient(new PoolingClientConnectionManager(), httpParams);
        
        this.mode = mode;
        // Cast without a check. If handler 3 is not an IdFactory, construction throws
        // ClassCastException; if it is null, each later nextId call throws NullPointerException.
        idFactory = (IdFactory) CoreManager.getInstance().getHandler(3);
    }
    
    /**
     * Called repeatedly to drive the queue. First it removes at most one paused request and every
     * timed-out one. Then, unless a type 12 request is pending, it prepares and posts the first
     * request that has no worker yet. So each call starts at most one request, and it always
     * returns 0.
     */
    public int processQueue(Context context)
    {
        this.context = context;
        
        // Walks backward so that removing entry i leaves the indices still to visit unchanged.
        // Example: with three entries where index 2 has timed out, it is removed and the loop goes
        // on to index 1 and then 0.
        for (int i = requestList.size() - 1; i >= 0; i--) {
            RequestInfo req = requestList.get(i);
            // paused is set by handleMessage on event 18. The request is replaced by a new type 9
            // command to handler 3 that carries its app id, its url and any non-empty charset and
            // filename, with flags cleared. The entry is then removed from the list.
            if (req.paused) {
                CommandMessage msg = new CommandMessage(req.appId, 9);
                String url = (String)req.params.get("url");
                String charset = (String)req.params.get("charset");
                String filename = req.params.get("filename");
                msg.params.put("appid", req.appId);
                msg.params.put("url", url);
                if (filename != null && filename.length() > 0)
                    msg.fileName = filename;
                if (charset != null && charset.length() > 0)
                    msg.params.put("charset", charset);
                msg.flags = 0;
                
                // A cancellable request also has its task cancelled before the command goes out.
                if (req.cancellable) {
                    req.task.cancel();
                }
                
                CoreManager.getInstance().dispatch(3, msg, context);
                
                synchronized (lock) {
                    requestList.remove(i);
                }
                
                // Entries without a worker were never sent, so only started ones need abort and
                // release.
                if (req.worker != null) {
                    req.worker.abort();
                    req.worker.release();
                }
                // Stops the scan, so any other paused request and any timed-out entries at lower
                // indices wait for the next call.
                break;
            } else if (req.isTimeout()) {
                synchronized (lock) {
                    requestList.remove(i);
                }
                
                if (req.worker != null) {
                    req.worker.abort();
                    req.worker.release();
                }
            }
        }
        
        // While a type 12 request is pending, nothing new is started.
        if (!hasTypeTwelve)
        {
            int size = requestList.size();
            if (size > 0)
            {
                for (int i = 0; i < size; ++i)
                {
                    RequestInfo req = requestList.get(i);
                    // The flag is raised as soon as a type 12 entry is seen, even one that already
                    // has a worker, and it stays set after this call returns.
                    if(req.type == 12)
                    	hasTypeTwelve = true;
                    
                    // A helper is made for each entry visited, but only the entry attached below
                    // keeps its helper.
                    HttpRequestHelper helper = new HttpRequestHelper();
                    helper.setClient(httpClient);
                    
                    // Only entries never started and not yet expired are picked. The first such
                    // entry ends the loop through the break after posting.
                    if (req.worker == null && !req.isTimeout())
                    {
                        int count = 0;
                        // Type 24 never gets a file entity, even when it has file entries, because
                        // writeRequestBody skips its entries. Example: a type 7 form with two file
                        // entries gets buildUploadEntity, while the same entries on type 24 go to
                        // buildByteArrayEntity.
                        if (req.fileEntries != null && (req.type != 24))
                        {
                            count = req.fileEntries.size();
                        }
                        
                        // Uploads go through a temporary file on disk. Other bodies are built in
                        // memory, and that entity is null when nothing was written.
                        if (count > 0)
                        {
                            helper.setEntity(buildUploadEntity(req, AppContext.getContext()));
                        }
                        else
                        {
                            helper.setEntity(buildByteArrayEntity(req, AppContext.getContext()));
                        }   
                        // Attaching and then calling createWorker leaves req.worker set. The
                        // timeout lines below rely on that, and so does the no-worker test in
                        // later calls, which keeps this request from being posted twice.
                        req.attach(helper);
                        req.createWorker();
                        //各个请求的超时设置
                        if(req.type == 8){
                        	// Type 8 uses its own timeoutSec, so a value of 30 gives 30,000 ms.
                        	// All other types get 45,000 ms.
                        	req.worker.setTimeout(req.timeoutSec * 1000);	
                        }else{
                        	req.worker.setTimeout(45000);
                        }
                        // In mode 3 the requeue flag is chosen by type: type 5 only when
                        // downloadMode is not 1; types 6, 8, 10, 24, 101 and 102 always; types 4,
                        // 7 and 9 never; type 12 only when needLoad is set. Any other type keeps
                        // its current flag.
                        if (mode == 3) {
                        	switch (req.type)
                            {
                            case 5:
                            	if (req.downloadMode != 1)
                                {
                                    req.setRequeue(true);
                                }
                            	break;
                            case 6:
                            case 10:
                            case 24:
                            case 101:
                            case 102:
                            	req.setRequeue(true);
                                break;
                            case 8:
                            	req.setRequeue(true);
                            	break;
                            case 4:
                            case 7:
                            case 9:
                            	req.setRequeue(false);
                            	break;
                            case 12:
                            	if (req.needLoad){
                            		req.setRequeue(true);
                            	}
                            	break;
                            default:
                            	break;
                            }
						}

                        // The send thread is created and started on first use. Both branches then
                        // post the same message, with what 2 and the request, and stop the loop.
                        if (sendThread == null)
                        {
                        	sendThread = new RequestSender(this);
                        	sendThread.start();
    
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = req;
    
                            sendThread.post(msg);
                            
                            break;
                        }
                        else
                        {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = req;
    
                            sendThread.post(msg);
                            
                            break;
                        }
                    }
                }
            }
        }
        
        return 0;
    }
    
    /**
     * Applies a connection event to the request with the matching internal id. Events 17, 19 and
     * 20 mark it done (19 and 20 not in mode 1), event 9 marks it done and shows an alert, and
     * event 18 pauses it for processQueue. A second step then, by mode, refreshes download sizes
     * or clears the whole list after a type 12 request ends.
     */
    public void handleMessage(ConnMessage msgEvent, Context context)
    {
        int i;

        // Events 17, 9 and 18 return right after the first match and skip the mode step. When no
        // entry matches, they fall through to it.
        if (msgEvent.type == 17)
        {
            for (i = 0; i < requestList.size(); ++i)
            {
                RequestInfo req = requestList.get(i);
                if (req.id == msgEvent.requestId)
                {
                    req.setDone(true);
                    return;
                }
            }
        }
        else if (msgEvent.type == 9)
        {
            for (i = 0; i < requestList.size(); i++)
            {
                RequestInfo req = requestList.get(i);
                if (req.id == msgEvent.requestId)
                {
                    req.setDone(true);
                    
                    // The alert takes its title and its message from resource strings and is
                    // dispatched to handler 0 with the given context.
                    AlertMessage eventMsg =  
                        new AlertMessage(DialogType.ALERT_INFO, 
                        ResourceUtil.getString("EXMOBI_RES_MSG_TIP", context), 
                        ResourceUtil.getString("EXMOBI_RES_WMM_NOSUPPORT", context), 
                        "", "", null);
                    CoreManager.getInstance().dispatch(0, eventMsg, context);
                    return;
                }
            }
        }
        else if (msgEvent.type == 18)
        {
            for (i = 0; i < requestList.size(); i++)
            {
                RequestInfo req = requestList.get(i);
                if (req.id == msgEvent.requestId)
                {
                	// Only flags the entry. processQueue later turns it into a new command and
                	// removes it.
                	req.paused = true;
                    return;
                }
            }
        }
        else if (msgEvent.type == 19
        		|| msgEvent.type == 20)
        {
            for (i = 0; i < requestList.size(); i++)
            {
                RequestInfo req = requestList.get(i);
                if (req.id == msgEvent.requestId)
                {
                    // In mode 1, these events leave the request in place and not done.
                    if (mode != 1)
                    {
                        req.setDone(true);
                    }
                    break;
                }
            }
        }
        
        if (mode == 1 && msgEvent.type == 19)
        {
            for (i = 0; i < requestList.size(); i++)
            {
                RequestInfo req = requestList.get(i);
                if (req.id == msgEvent.requestId)
                {
                    break;
                }
            }
            
        }
        else if (mode == 3 && (msgEvent.type == 19 || msgEvent.type == 23 || msgEvent.type == 10))
        {
            // refresh the downloaded size from the file on disk
            for (i = 0; i < requestList.size(); i++)
            {
                // For the matching request, three kinds take their file's current length as
                // downloadedSize: a resumable native download (type 5, downloadMode 2), a type 4
                // download, or a type 9 request of subType 2. This happens only when some bytes
                // were already counted and the file exists. Example: downloadedSize 1,024 and a
                // 50,000-byte file give 50,000.
                RequestInfo req = requestList.get(i);
                if (req.id == msgEvent.requestId && req.type == 5 && req.downloadMode == 2 && req.downloadedSize > 0)
                {
                    File file = new File(req.filePath);
                    if (file.exists())
                    {
                        req.downloadedSize = (int) file.length();
                    }
                }
                else if (req.id == msgEvent.requestId && req.type == 4 && req.downloadedSize > 0)
                {
                    File file = new File(req.filePath);
                    if (file.exists())
                    {
                        req.downloadedSize = (int) file.length();
                    }
                }
                else if (req.id == msgEvent.requestId && req.type == 9 && req.subType == 2 && req.downloadedSize > 0)
                {
                    File file = new File(req.filePath);
                    if (file.exists())
                    {
                        req.downloadedSize = (int) file.length();
                    }
                }
                else if (req.type == 12 && requestList.size() > 0)
                {
                    // This branch ignores the event's request id. Any type 12 entry the loop
                    // reaches clears the whole queue and lifts the hasTypeTwelve block, and with
                    // the list now empty the loop ends.
                    synchronized (lock)
                    {
                        requestList.clear();
                    }
                    
                    hasTypeTwelve = false;
                }
            }
        }
        else if (mode == 2 && msgEvent.requestType == 12
                && (msgEvent.type == 19 || msgEvent.type == 23 || msgEvent.type == 10))
        {
            // In mode 2, the event's requestType decides, not a list entry. When a type 12 request
            // ends, every queued request is dropped and the block is lifted; with an empty list,
            // the flag stays as it is.
            if (requestList.size() > 0)
            {
            	synchronized (lock)
                {
            		requestList.clear();
                }
                
            	hasTypeTwelve = false;
            }
        }
    }
    
    /**
     * Stops the worker of each request whose appId equals the given one, ignoring case, then
     * empties the whole list, including requests of other apps and requests never started. Any
     * exception is only logged, and if it comes before the clear, the list stays as it was.
     */
    public void cancelRequests(String appid, Context context)
    {
        try
        {
            Iterator iterator = requestList.iterator();
            while (iterator.hasNext())
            {
                RequestInfo req = (RequestInfo) iterator.next();
                
                if (req.appId != null && req.appId.equalsIgnoreCase(appid))
                {
                    // Unstarted requests have nothing to stop, but the clear below still drops
                    // them.
                    if (req.worker == null)
                    	continue;
                    switch (mode)
                    {
                    case 1:
                        req.worker.stop();
                        break;
                    case 2:
                    case 3:
                        req.worker.stop();
                        break;
                    }	
                }
            }
            
            synchronized (lock)
            {
                requestList.clear();	
            }
        }
        catch(Exception e)
        {
        	Logger.log("exit application error!");
        }
    }
    
    /**
     * Copies a CommandMessage into a new RequestInfo with a fresh internal id, keeping the
     * message's own requestId alongside it, then queues it. It returns false only in mode 2 when
     * the front entry or the message has no group key, and in that case the request is still
     * queued, at the front.
     */
    public boolean addStandardRequest(Request request)
    {
        CommandMessage msg = (CommandMessage) request;
        
        RequestInfo req = new RequestInfo();
        req.id = nextId();
        req.requestId = msg.requestId;
        req.requestType = msg.type;
        req.handler = msg.handler;
        req.connectType = msg.connectType;
        req.sendMode = msg.sendMode;
        req.type = msg.type;
        req.cacheMode = msg.cacheMode;
        req.flags = msg.flags;
        req.params = msg.params;
        req.headers = msg.headers;
        req.appId = msg.appId;
        req.ownerTwo = msg.ownerTwo;
        req.source = msg.source;
        req.owner = msg.owner;
        req.token = msg.token;
        req.fileName = msg.fileName;
        req.savePath = msg.savePath;
        // Holds its own String copy of the group key, which the mode 2 ordering compares.
        req.groupKey = new String(msg.groupKey);
        req.data = msg.data;
        req.mode = mode;
        req.silent = msg.silent;
        
        req.subType = msg.subType;
        // a download asked to notify (JSUtil.download) is the kind that shows a notification
        if (msg.showNotify) req.subType = 5;
        req.retry = msg.retry;
        req.ttl = msg.ttl;
        req.tagOne = msg.tagOne;
        req.tagTwo = msg.tagTwo;
        req.tagThree = msg.tagThree;
        req.tagFour = msg.tagFour;
        req.groupIndex = msg.groupIndex;
        req.sequence = msg.sequence;
        req.maxRetry = msg.maxRetry;
        req.key = msg.key;
        req.flag = msg.flag;
        req.version = msg.version;
        
        req.isMain = msg.isMain;
        req.optionOne = msg.optionOne;
        req.optionTwo = msg.optionTwo;
        req.streamData = msg.streamData;
        req.optionThree = msg.optionThree;
        req.optionFour = msg.optionFour;
        req.optionFive = msg.optionFive;
        req.payload = msg.payload;
        req.optionSix = msg.optionSix;
        req.needLoad = msg.needLoad;
        req.optionSeven = msg.optionSeven;
        req.optionEight = msg.optionEight;
        req.timeoutSec = msg.timeout;
        // a script's download answers to its page's functions
        req.page = msg.page;
        req.onSuccess = msg.onSuccess;
        req.onError = msg.onError;
        // what the asker hands on to the reply (AppTask.userData)
        req.userData = msg.userData;
        // A non-silent subType 5 request gets a status-bar notification at once, tagged with its
        // internal id as text, before anything is sent.
        if (!req.silent && req.subType == 5) {
        	req.notification = new DownloadNotification(AppContext.context);
        	req.notification.showNotification("连接中...", req.id+"");
        }
            
        // Moves the multipart body onto the request and clears it on the message, so afterwards
        // only the request refers to it.
        if (msg.multipart != null)
        {
            req.multipart = msg.multipart;
            
            msg.multipart = null;
        }

        // Mode 2 keeps requests of the front entry's group together at the front. A new request of
        // that group goes just after the last of them, and any other group goes to index 0.
        // Example: with groups A, A, B, a new A lands at index 2 giving A, A, A, B, while a new C
        // gives C, A, A, B.
        if (mode == 2)
        {
            if (requestList.size() <= 0)
            {
                addRequest(req, -1);
            }
            else
            {
                RequestInfo top = requestList.get(0);
                if (top != null && top.groupKey != null && msg.groupKey != null)
                {
                    if (top.groupKey
                        .equalsIgnoreCase(new String(msg.groupKey)))
                    {
                        int index = -1;
                        // Finds the first entry of another group. If every entry shares the group,
                        // index stays -1 and the request is appended.
                        for (int i = 0; i < requestList.size(); i++)
                        {
                            RequestInfo test = requestList.get(i);
                            if (!test.groupKey.equalsIgnoreCase(new String(msg.groupKey)))
                            {
                                index = i;
                                break;
                            }
                        }
                        
                        if (index != -1) addRequest(req, index);
                        else addRequest(req, -1);
                    }
                    else addRequest(req, 0);
                }
                else
                {
                    // Missing group keys still queue the request at the front, but the call
                    // reports false.
                    addRequest(req, 0);
                    return false;
                }
            }
        }
        else
        {
            addRequest(req, -1);
        }
        
        return true; 
    }
    
    /**
     * Ends the request whose internal id matches the CancelParams id. It stops the request's
     * worker, records in DownloadManager how much of its file exists, marks it done and removes
     * it. It returns true when a matching id was found. In modes other than 1 and 3, the match is
     * only flagged as finished.
     */
    public boolean finishRequests(Request request, Context context)
    {
        CancelParams params = (CancelParams) request;
        int requestId = params.requestId;
        boolean result = false;
        ArrayList doneArray = new ArrayList();
        
        // Iterates without the lock. A failed next() is skipped rather than ending the call.
        Iterator iterator = requestList.iterator();
        while (iterator.hasNext())
        {
            RequestInfo req = null;
            try { req = (RequestInfo) iterator.next(); } catch (Exception e) {continue;}
            
            if (req.id == requestId)
            {
                result = true;
                
                req.finished = true;
                switch (mode)
                {
                case 1:
                    
                    if (req.worker != null)
                    {
                        req.worker.stop();
                    }
                    
                    // Types 15 and 18 skip the download bookkeeping, and their task is cancelled
                    // only when the request is cancellable.
                    if (req.type != 15 && req.type != 18){
	                    String recordKey = req.key;
	                    String recordType = new String(DownloadManager.typeFile);
	                    // The record is looked up by req.key under the file type. With a record,
	                    // the file on disk gives the new size and the task is restarted, while a
	                    // missing file fails the task. Without a record, a non-empty file at
	                    // req.filePath creates a task with an empty path and starts it; otherwise
	                    // the task fails.
	                    DownloadRecord record = DownloadManager.getInstance(null).findRecord(recordKey , recordType);
	                    if (record != null)
	                    {
	                        File file = new File(record.filePath);
	                        if (file.exists())
	                        {  
	                            long size = (int) file.length();
	                            DownloadManager.getInstance(null).updateRecord(req.key, size, record.totalSize);
	                            DownloadManager.getInstance(null).startTask(requestId, context);
	                        }
	                        else
	                        {
	                            DownloadManager.getInstance(null).failTask(requestId, context);
	                        }
	                    }
	                    else
	                    {
	                    	File file = new File(req.filePath);
	                    	if(file.exists() && file.length() > 0){
	                    		final String type = DownloadManager.typeFile;
	                    		DownloadManager.getInstance(null).addTask(req.id,req.key,type,"",req.priority);
	                    		DownloadManager.getInstance(null).startTask(requestId, context);
	                    	}else{
	                    		DownloadManager.getInstance(null).failTask(requestId, context);
	                    	}
	                    }
                    }else if (req.cancellable && req.task != null) {
						req.task.cancel();
					}
                    
                    // Done entries are gathered and removed together after the loop. Removing them
                    // from the list inside this iterator loop would make the iterator throw
                    // ConcurrentModificationException.
                    req.setDone(true);
                    
                    doneArray.add(req);
                    
                    break;
                case 3:
                	
                    if (req.worker != null)
                    {
                        req.worker.stop();
                    }
                    
                    // A type 9 request is tracked under its url with the version type. An existing
                    // record gets the current file length; otherwise a non-empty file becomes a
                    // new task, and an empty or absent file is deleted.
                    if (req.type == 9)
                    {
                        String url = (String)req.params.get("url");
                        String recordType = new String(DownloadManager.typeVersion);
                        DownloadRecord record = DownloadManager.getInstance(null).findRecord(url, recordType);
                        if (record != null)
                        {
                            File file = new File(req.filePath);
                            if (file.exists())
                            {  
                                long size = (int) file.length();
                                DownloadManager.getInstance(null).updateRecord(url, size, record.totalSize);
                            }
                        }
                        else
                        {
                        	File file = new File(req.filePath);
                        	if(file.exists() && file.length() > 0){
                        		final String type = DownloadManager.typeVersion;
                        		DownloadManager.getInstance(null).addTask(req.id,url,type,req.filePath,req.priority);
                        	}else{
                        		file.delete();
                        	}
                        }
                    }
                    else if (req.type == 12 && req.isMain)
                    {
                        // A main type 12 request drains the shared iterator, so the outer loop
                        // ends after it. requestId ends as the id of the last entry, and the main
                        // request is marked done once for each remaining entry.
                        Iterator wti = iterator;
                        while (wti.hasNext())
                        {
                            RequestInfo testing = null;
                            try { testing = (RequestInfo) wti.next(); } catch (Exception e) {continue;}
                            
                            requestId = testing.id;
                            
                            req.setDone(true);
                        }
                    }
                    else if (req.type == 5)
                    {
                        // Only resumable native downloads are recorded; other type 5 requests are
                        // just marked done.
                        if (req.downloadMode == 2)
                        {
                            String version = (String) req.params.get("version");
                            String appid = (String) req.params.get("appid");
                            String downloadFlag = (String) req.params.get("native");
                            String type = new String(DownloadManager.typeNative);
                           
                            CoreWindow win = (CoreWindow) CoreManager.getInstance()
                                                                     .getHandler(0);
                            // The window callback is shown with the version unless the request
                            // carries a non-empty native parameter or no callback is set.
                            if ((downloadFlag == null || downloadFlag.length() <= 0) && (win != null && win.getCallback() != null)) 
                            {
                                win.getCallback().show(context, version);
                            }
                            
                            // The record key is built from clientName, '_', clientVersion, appid,
                            // '_' and version. Example: client gaea at 3.0, appid news and package
                            // version 1.2 give gaea_3.0news_1.2.
                            StringBuffer sb = new StringBuffer();
                            ClientSettings config = AppConfig.getConfig();
                            sb.append(config.clientName).append('_');
                            sb.append(config.clientVersion).append(appid).append('_');
                            sb.append(version);
                            String recordKey = sb.toString();
                            DownloadRecord record = DownloadManager.getInstance(null).findRecord(recordKey, type);
                            if (record != null)
                            {
                                File file = new File(req.filePath);
                                if (file.exists())
                                {  
                                    long size = (int) file.length();
                                    DownloadManager.getInstance(null).updateRecord(recordKey, size, record.totalSize);
                                }
                            }
                            else
                            {
                            	File file = new File(req.filePath);
                            	if(file.exists() && file.length() > 0){
                            		final String type1 = DownloadManager.typeNative;
                            		// sb.toString() equals recordKey, so the new task uses the
                            		// same key as the lookup.
                            		DownloadManager.getInstance(null).addTask(req.id,sb.toString(),type1,req.filePath,req.priority);
                            	}else{
                            		file.delete();
                            	}
                            }
                        }
                        
                    }
                    else if (req.type == 4)
                    {
                        String version = (String) req.params.get("version");
                        String recordType = new String(DownloadManager.typeDownload);
                        
                        // Type 4 builds its key like the native one, but with the fixed text
                        // gaeaclientdownload in place of appid, for example
                        // gaea_3.0gaeaclientdownload_1.2.
                        StringBuffer sb = new StringBuffer();
                        ClientSettings config = AppConfig.getConfig();
                        sb.append(config.clientName).append('_');
                        sb.append(config.clientVersion).append("gaeaclientdownload").append('_');
                        sb.append(version);
                        String recordKey = sb.toString();
                        DownloadRecord record = DownloadManager.getInstance(null).findRecord(recordKey, recordType);
                        if (record != null)
                        {
                            File file = new File(req.filePath);
                            if (file.exists())
                            {  
                                long size = (int) file.length();
                                DownloadManager.getInstance(null).updateRecord(recordKey, size, record.totalSize);
                            }
                        }
                        else
                        {
                        	File file = new File(req.filePath);
                        	if(file.exists() && file.length() > 0){
                        		final String type = DownloadManager.typeDownload;
                        		DownloadManager.getInstance(null).addTask(req.id,recordKey,type,req.filePath,req.priority);
                        	}else{
                        		file.delete();
                        	}
                        }
                        // Afterwards, a non-empty pendingPath from the current config is opened.
                        if(AppConfig.getCurrentConfig().pendingPath.length() > 0)
                        	ViewUtils.openPath(AppConfig.getCurrentConfig().pendingPath,context, false);
                    }
                    
                    req.setDone(true);
                    
                    doneArray.add(req);
                    
                    break;
                default:
                    break;
                }	
            }
        }
        
        try
        {
        	// Removal runs under the lock. When the list is not empty, it also lifts the type 12
        	// block, even if nothing was removed. Exceptions here are swallowed.
        	if(requestList.size() > 0){
                synchronized (lock)
                {
	                requestList.removeAll(doneArray);
                }
                
                hasTypeTwelve = false;	
			}
        }
        catch (ConcurrentModificationException e) {}
        catch (Exception e) {}
        
        for(int i=0; i<requestList.size(); i++){
        }
        
        // Mode 1 calls startTask again after the loop, even when the match was already started or
        // failed above, and even when no entry matched.
        if(mode == 1)
        	DownloadManager.getInstance(null).startTask(requestId, context);
        
        return result;
    }
    
    /**
     * Queues a SimpleRequestMessage the same way addStandardRequest does, but copies fewer fields
     * and shows no notification. silentFlag mirrors silent, and the group key is used as given
     * rather than copied into a new String.
     */
    public boolean addSimpleRequest(Request request)
    {
        SimpleRequestMessage msg = (SimpleRequestMessage) request;
        
        RequestInfo req = new RequestInfo();
        req.id = nextId();
        req.requestId = msg.requestId;
        req.requestType = msg.type;
        req.payload = msg.payload;
        req.connectType = msg.connectType;
        req.type = msg.type;
        req.cacheMode = msg.cacheMode;
        req.flags = msg.flags;
        req.params = msg.params;
        req.appId = msg.appId;
        req.groupKey = msg.groupKey;
        req.data = msg.data;
        req.mode = mode;
        req.silent = msg.silent;
        req.silentFlag = msg.silent;
        req.key = msg.key;
        req.localPath = msg.localPath;
        req.extraData = msg.extraData;
        
        // Uses the same mode 2 group ordering and false result as addStandardRequest, comparing
        // the message's key directly.
        if (mode == 2)
        {
            if (requestList.size() <= 0)
            {
                addRequest(req, -1);
            }
            else
            {
                RequestInfo top = requestList.get(0);
                if (top != null && top.groupKey != null && msg.groupKey != null)
                {
                    if (top.groupKey
                        .equalsIgnoreCase(msg.groupKey))
                    {
                        int index = -1;
                        for (int i = 0; i < requestList.size(); i++)
                        {
                            RequestInfo test = requestList.get(i);
                            if (!test.groupKey.equalsIgnoreCase(msg.groupKey))
                            {
                                index = i;
                                break;
                            }
                        }
                        
                        if (index != -1) addRequest(req, index);
                        else addRequest(req, -1);
                    }
                    else addRequest(req, 0);
                }
                else
                {
                    addRequest(req, 0);
                    return false;
                }
            }
        }
        else
        {
            addRequest(req, -1);
        }
        
        return true;
    }
    
    /**
     * Stops every worker and empties the list; both switch branches do the same. The type 12 block
     * and the send thread are left as they are.
     */
    public void clearAll()
    {
        switch (mode)
        {

        case 1:
            for(int i = 0; i < requestList.size(); i++) {
                RequestInfo req = requestList.get(i);
                if(null != req.worker) req.worker.stop();
            }
            break;
            
        default:
            for(int i = 0; i < requestList.size(); i++) {
                RequestInfo req = requestList.get(i);
                if(null != req.worker) req.worker.stop();
            }
            break;
        }
        
        if (requestList != null) {
            synchronized (lock) {
                requestList.clear();
            }
        }
    }
    
    /**
     * Queues a type 7 form upload at the end whatever the mode, with no group ordering. It always
     * returns true, even when the add throws and only a stack trace is printed. Its file entries
     * later make processQueue choose the file-backed entity.
     */
    public boolean addFormRequest(Request request) {
    	FormRequestMessage msg = (FormRequestMessage) request;
        RequestInfo req = new RequestInfo();
        req.type = 7;
        req.appId = msg.appId;
        req.flags = msg.flags;
        req.connectType = msg.connectType;
        req.id = nextId();
        req.requestId = msg.requestId;
        
      
        req.headers = msg.headers;
        req.fileEntries = msg.files;
        req.mode = mode;
        req.formParams=msg.params;
        req.optionNine = msg.optionNine;
        req.formOwner = msg.formOwner;
        synchronized (lock) {
        	try {
        		requestList.add(req);
        	} catch (Exception e) {
        		e.printStackTrace();
			}
            return true;	
        }
    }
    /**
     * Queues a type 24 submit at the end with connectType -1 and the appId taken from the appid
     * entry of the form params; requestId is not copied. Its file entries are never streamed,
     * because both processQueue and writeRequestBody skip them for type 24.
     */
    public boolean addSubmitRequest(Request request) {
    	SubmitRequestMessage msg = (SubmitRequestMessage) request;
        RequestInfo req = new RequestInfo();
        req.type = 24;
      
        req.flags = msg.flags;
        req.connectType = -1;
        req.id = nextId();
        req.headers = msg.headers;
        req.fileEntries = msg.fileEntries;
        req.formParams=msg.formParams;
        req.formOwner=msg.formOwner;
        req.mode = mode;
        req.optionNine = msg.optionNine;
        req.appId=msg.formParams.get("appid");
        synchronized (lock) {
        	try {
        		requestList.add(req);	
        	} catch (Exception e) {
        		e.printStackTrace();
			}
            return true;	
        }
    }
    /**
     * Queues a JsonRequestMessage like addSimpleRequest, with the same mode 2 ordering. The
     * payload is rebuilt from its text into a new JSONObject, so the request holds its own object;
     * if that text does not parse, payload stays at the RequestInfo default.
     */
    public boolean addJsonRequest(Request request) {
    	JsonRequestMessage msg = (JsonRequestMessage) request;
        RequestInfo req = new RequestInfo();
        req.id = nextId();
        req.requestId = msg.requestId;
        req.requestType = msg.type;
		try {
			req.payload = new JSONObject(msg.payload.toString());
		} catch (JSONException e) {
		}
        req.connectType = msg.connectType;
        req.type = msg.type;
        req.cacheMode = msg.cacheMode;
        req.flags = msg.flags;
        req.params = msg.params;
        req.appId = msg.appId;
        req.groupKey = new String(msg.groupKey);
        req.data = msg.data;
        req.mode = mode;
        req.silent = msg.silent;
        req.silentFlag = msg.silent;
        req.key = msg.key;
        req.extraData=msg.extraData;
        req.localPath=msg.localPath;
        if (mode == 2) {
            if (requestList.size() <= 0)
                addRequest(req, -1);
            else {
                RequestInfo top = requestList.get(0);
                if (top != null && top.groupKey != null && msg.groupKey != null) {
                    if (top.groupKey.equalsIgnoreCase(new String(msg.groupKey))) {
                        int index = -1;
                        for (int i = 0; i < requestList.size(); i++){
                            RequestInfo test = requestList.get(i);
                            if (!test.groupKey.equalsIgnoreCase(new String(msg.groupKey))) {
                                index = i;
                                break;
                            }
                        }
                        if (index != -1)
                            addRequest(req, index);
                        else
                            addRequest(req, -1);
                    }else
                        addRequest(req, 0);
                } else {
                    addRequest(req, 0);
                    return false;
                }
            }
        } else {
            addRequest(req, -1);
        }
        
        return true;
    }
    /**
     * Inserts at index when it is 0 or more, otherwise appends, all under the lock. An index past
     * the end makes add throw, which is only logged, and the request is then left out of the
     * queue.
     */
    private void addRequest(RequestInfo req, int index) {
        synchronized (lock) {
            try
            {
                if (index >= 0) {
                    requestList.add(index, req);
                }else {
                    requestList.add(req);
                }
            } catch (Exception e) {
                Logger.log("ConnectManager setReqInfo(): " + e.getMessage());
            }
        }
    }
    public void reset() {
        clearAll();
    }

    /**
     * Ids come from the shared IdFactory and are the keys that handleMessage and finishRequests
     * match on.
     */
    public int nextId() {
        return idFactory.next();
    }
    
    /**
     * Stops all requests, ends the send thread, removes the default proxy setting and shuts down
     * the connection pool, leaving httpClient null. Failures are only printed.
     */
    public void release()
    {
        try
        {
            clearAll();
            
            if (sendThread != null)
            {	
                sendThread.terminate();
                sendThread = null;	
            }
            
            if (httpClient != null)
            {
                httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                ClientConnectionManager conmgr = httpClient.getConnectionManager();
                conmgr.shutdown();
                
                httpClient = null;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
    }


    /**
     * Writes the request body to a file under data/tmp in the base path and wraps it as a
     * multipart/form-data FileEntity. The file is named after the formsubmitid header when
     * present, and otherwise after uploadfile plus the counter. Write errors are ignored, so the
     * entity may hold a partial or empty body.
     */
    public static FileEntity buildUploadEntity(RequestInfo info, Context con)
    {
        String keyName = "";
        if (info.headers != null)
        {
        	keyName = (String) info.headers.get("formsubmitid");	
        }
        String dataFile = null;
        if (keyName != null && keyName.length() > 0)
        {
        	dataFile = AppConfig.getBasePath() + "data/tmp/" + keyName;
        }
        else
        {
        	dataFile = AppConfig.getBasePath() + "data/tmp/uploadfile"
                    + uploadCounter++;
            if (uploadCounter > 100) uploadCounter = 0;
        }
        
        File file = FileUtils.getFile(dataFile);
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(file);
            writeRequestBody(fos, info, con);
        }
        catch(Exception e)
        {}
        if (fos != null)
        {
            try
            {
                fos.close();
            }
            catch(IOException e) {}
        }
        
        FileEntity entity = null;
        
        // A Range header, parsed as a byte count with 0 as the default, decides how much of the
        // written body is skipped. With no headers the text is empty, so no bytes are skipped.
        String range = (String) (info.headers != null ? info.headers.get("Range") : "");
        long ranges = ViewUtils.parseLong(range, 0);
        Logger.log("tester@@@###!!~~~======range===="+ranges);
        // Example: a 10,000-byte body with Range 4000 yields a second temp file holding the last
        // 6,000 bytes when skip passes all 4,000, and that file becomes the entity. If the body
        // cannot be reopened, the new file holds a single zero byte.
        if(ranges > 0){
            // copy only the part of the body after the requested offset into a new file
            String rangeFile = AppConfig.getBasePath() + "data/tmp/uploadfile"
                    + uploadCounter++;
            if (uploadCounter > 100) uploadCounter = 0;
            file = FileUtils.getFile(rangeFile);
            fos = null;
            try {
                fos = new FileOutputStream(file);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            InputStream is = FileUtils.openStream(dataFile, AppContext.getContext());
            if (is != null) {
                try {
                    Logger.log("tester@@@@===skip==="+"byteconut==="+is.skip(ranges));
                    byte[] something = new byte[4096];
                    int j = 0;
                    while ((j = is.read(something)) > 0) {
                        fos.write(something, 0, j);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else {
                try {
                    fos.write(0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch(IOException e) {}
            }
            entity = new FileEntity(file, "multipart/form-data");
        }else {
			entity = new FileEntity(file, "multipart/form-data");
		}
        
        return entity;
    }
    
    /**
     * Builds the body in memory. It returns null when nothing was written, for example a type
     * other than 8, 9, 15, 26 or 27 that has no headers.
     */
    public static ByteArrayEntity buildByteArrayEntity(RequestInfo info, Context con)
    {
        ByteArrayEntity entity = null;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        writeRequestBody(bos, info, con);
        
        if (bos != null && bos.size() > 0)
        {
            entity = new ByteArrayEntity(bos.toByteArray());
            
            try
            {   
                bos.close();
            }
            catch(IOException e) {}
        }
        
        return entity;
    }
    
    /**
     * Writes the body as key:value records, each ended by a zero byte. The order is: raw data for
     * type 8; then, for types 9, 15, 26 and 27, the multipart fields followed by the buffered url
     * and option records; then every header; then the file entries. Keys have '$' turned into
     * '$dollar' and ':' into '$colon', so ':' only ever separates key from value. Most I/O
     * failures end the write early without notice.
     */
    private static void writeRequestBody(OutputStream os, RequestInfo requestInfo, Context con)
    {
        try
        {
            // Type 8 carries its data as one raw block, ended by a zero byte, before anything
            // else.
            if (requestInfo.data != null && requestInfo.type == 8)
            {
            	os.write(requestInfo.data);
            	os.write(0);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        // Url and option records are collected here and written only after the multipart fields,
        // so in the body they follow those fields.
        StringBuffer params = new StringBuffer();
        try
        {   
        	if (requestInfo.type == 15
        			|| requestInfo.type == 26 
        			|| requestInfo.type == 27
        			|| requestInfo.type == 9) {
        		String url = (String) requestInfo.params.get("url");
            	params.append("url");
                // url is always written, and a missing one appends the text null. Example: a url
                // value abc writes url:abc followed by a zero character.
                params.append(":").append(url).append('\0');

                // The remaining options are added only when present and non-empty, in a fixed
                // order: pagenum, md5, type, path, datatype, srcfilemd5, srcfileurl.
                String pagenum = (String) requestInfo.params.get("pagenum");
                if (pagenum != null && pagenum.length() > 0)
                {
                	params.append("pagenum");
                    params.append(":").append(pagenum).append('\0');
                }
                
            	String md5= (String) requestInfo.params.get("md5");
        		if (md5 != null && md5.length() > 0)
				{
        			params.append("md5");
                    params.append(":").append(md5).append('\0');
				}
        		
        		String type= (String) requestInfo.params.get("type");
        		if (type != null && type.length() > 0)
				{
        			params.append("type");
                    params.append(":").append(type).append('\0');
				}
        		
        		String path= (String) requestInfo.params.get("path");
        		if (path != null && path.length() > 0)
				{
        			params.append("path");
                    params.append(":").append(path).append('\0');
				}
        		
        		String datatype= (String) requestInfo.params.get("datatype");
        		if (datatype != null && datatype.length() > 0)
				{
        			params.append("datatype");
                    params.append(":").append(datatype).append('\0');
				}
        		
        		String srcfilemd5= (String) requestInfo.params.get("srcfilemd5");
        		if (srcfilemd5 != null && srcfilemd5.length() > 0)
				{
        			params.append("srcfilemd5");
                    params.append(":").append(srcfilemd5).append('\0');
				}
        		
        		String srcfileurl= (String) requestInfo.params.get("srcfileurl");
        		if (srcfileurl != null && srcfileurl.length() > 0)
				{
        			params.append("srcfileurl");
                    params.append(":").append(srcfileurl).append('\0');
				}			
        		
        		if (requestInfo.multipart != null) 
        		{
        			// Text fields go straight to the stream as UTF-8 key:value records, with the
        			// platform charset as a fallback for the key. An I/O error ends the whole body
        			// write.
        			if (requestInfo.multipart.textFields != null && requestInfo.multipart.textFields.size() > 0)
         			{
         				int size = requestInfo.multipart.textFields.size();
         				for (int ii = 0; ii < size; ii++)
         				{
         					// key特殊处理，将"$"转化为"$dollar"，":"转化为"$colon"
    	         			String key = requestInfo.multipart.textFields.key(ii).replace("$", "$dollar").replace(":","$colon");
    	         			
    	         			try
    	         			{
    	         			    try
    	                        {  
    	         			        os.write(key.getBytes("UTF-8")); 
    	                        }
    	                        catch (Exception ce)
    	                        {
    	                        	os.write(key.getBytes()); 
    	                        }
    	                        os.write(':');

    	                        try
    	                        {
    	                        	// Values are trimmed. Any appid value other than the home app
    	                        	// id (compared ignoring case) is lowercased, so News is sent
    	                        	// as news.
    	                        	String value = requestInfo.multipart.textFields.value(ii).trim();
    	                        	
    	                        	if(key.equals("appid")&& value!=null && !value.equalsIgnoreCase("home_exmobi@welmerex"))
    	                        	{
    	                        		value=value.toLowerCase();//首字母大写的appid转换成小写的
    	                        	}
                                    
    	                            os.write(value.getBytes("UTF-8"));
                                }
                                catch (Exception ce)
                                {
                                	os.write(requestInfo.headers.getValue(ii).getBytes());  
                                }

                                os.write('\0');
    	         			}
    	         			catch (IOException exception)
    	         			{
    	         				return;
    	         			}
         				}
         			}
        			
        			// The file-field loop runs when there are text fields, or for type 27 when
        			// there are file fields. In both cases it takes its bound from the size of
        			// fileFields.
        			if ((requestInfo.multipart.textFields != null && requestInfo.multipart.textFields.size() > 0)  
        					||(requestInfo.type == 27 && requestInfo.multipart.fileFields != null  &&  requestInfo.multipart.fileFields.size() > 0))
         			{
         				int size = requestInfo.multipart.fileFields.size();
         				for (int ii = 0; ii < size; ii++)
         				{
         					String key = requestInfo.multipart.fileFields.key(ii);
         					// path now holds the field prefix; the option of the same name was
         					// already buffered above.
         					path = "";
         					String filename = "";
         					// Only keys with .filename after at least one character are written
         					// here. .data keys are written with their owner below.
         					if(key != null)
							{
								if (key.indexOf(".filename") > 0) {
									
								}else{
									continue;
								}
							}else{
								continue;
							}
         					if (key.indexOf(".filename") >= 0)
                            {
                                path = key.substring(0, key.indexOf(".filename"));
                            }
         					
         					try {
         					// key特殊处理，将"$"转化为"$dollar"，":"转化为"$colon"
         					key = key.replace("$", "$dollar").replace(":","$colon");
         					// '$' is replaced before ':' so that the '$' added by '$colon' is not
         					// escaped again; for example, a:b$ becomes a$colonb$dollar. path is
         					// escaped the same way, so it still matches the escaped .data keys
         					// below.
         					path = path.replace("$", "$dollar").replace(":","$colon");
    	         			
    	         			filename = requestInfo.multipart.fileFields.value(ii).toString();
    	         			
    	         			try
    	                    {  
    	         			    os.write(key.getBytes("UTF-8")); 
    	                    }
    	                    catch (Exception ce)
    	                    {
    	                    	os.write(key.getBytes()); 
    	                    }
    	                    os.write(':');
    	         			try
    	                    {  
    	         			    os.write(filename.getBytes("UTF-8")); 
    	                    }
    	                    catch (Exception ce)
    	                    {
    	                    	os.write(requestInfo.multipart.fileFields.value(ii).getBytes()); 
    	                    }
    	                    os.write('\0');
    	         			
    	         			// write the data entry that belongs to this file name
    	         			for(int jj=0; jj<size; jj++)
    	         			{
    	         				// Each file field is scanned again for the key prefix.data, whose
    	         				// value names a file; its bytes follow key: and a closing zero
    	         				// byte. Example: photo.filename=a.jpg and photo.data=a.jpg write
    	         				// photo.filename:a.jpg and then photo.data: with the bytes of
    	         				// a.jpg.
    	         				key = requestInfo.multipart.fileFields.key(jj);
								key = key.replace("$", "$dollar").replace(":","$colon");
	        					if (key != null && key.toString().indexOf(".data") > 0)
								{
	        						String pathcompare = key.toString().substring(0, key.toString().indexOf(".data"));
	        						if (path.equals(pathcompare))
									{	
	        							String who ;
	        							try
	    	                            {   
	    	                            	who = key.toString();
	    	         			            os.write(who.getBytes("UTF-8"));
	    	                            }
	    	                            catch (Exception ce)
	    	                            {
	    	                            	os.write(key.toString().getBytes());
	    	                            }
	    	                            os.write(':');
	    	               
	    	         			        InputStream is = null;

	    	         			        if (requestInfo.multipart.fileFields.value(jj) != null)
	    	                            {
	    	         			        	is = FileUtils.openStream(requestInfo.multipart.fileFields.value(jj).toString(), AppContext.getContext());
	    	         			        	if (is != null)
		                                    {
			    	         			        byte[] something = new byte[1024];
		    	                           	    int j = 0;
		    	                           	    while ((j = is.read(something)) > 0) {
		    	                           	      os.write(something, 0, j);
		    	                           		}
		    	                           	    os.write(0);
		                                    }else {
												// A file that cannot be opened still gets an empty
												// value and its zero byte.
												os.write(0);
											}
	                            		}
									}
								}
	         			    }
						} catch (UnsupportedEncodingException exception) {
							return;
						} catch (IOException exception){
							return;
						}
         				}
         			}
        		}
        		else {
        			// Without multipart, method defaults to 1 and charset to GB2312, and filename
        			// is added only when given.
        			String method=(String) requestInfo.params.get("method");
        			if (method!=null && method.length()>0) {
        				params.append("method");
        				params.append(":").append(method).append('\0');
					}
        			else {
        				params.append("method");
        				params.append(":").append(1).append('\0');
					}
        			String charset= (String) requestInfo.params.get("charset");
        			if (charset!=null && charset.length()>0) {
        				params.append("charset");
        				params.append(":").append(charset).append('\0');
					}else {
        				//默认是GB2312编码
        				params.append("charset");
        				params.append(":").append("GB2312").append('\0');
					}
        			String filename= (String) requestInfo.params.get("filename");
        			if (filename!=null && filename.length()>0) {
        				params.append("filename");
        				params.append(":").append(filename).append('\0');
					}
				}
			    
                // The buffered records are written as UTF-8, or in the platform charset if that
                // fails.
                String whos = "";
                try
                {   
                	whos = params.toString();
 			        os.write(whos.getBytes("UTF-8"));
                }
                catch (Exception ce)
                {
                	try {
                		os.write(params.toString().getBytes());
	                } catch (IOException e) {
					}            
                }

            }
        }
        catch (Exception e)
        {
            // Any other failure in the block above writes whatever was buffered so far, in the
            // platform charset.
            try {
                os.write(params.toString().getBytes());
            } catch (Exception ie) {
            }  
        }

        // Headers are sent for every type as escaped key:value records, with appid values
        // lowercased except the home app id. An I/O error ends the body.
        if (requestInfo.headers != null && requestInfo.headers.size() > 0) {
            int size = requestInfo.headers.size();
            for (int ii = 0; ii < size; ii++) {
                // key特殊处理，将"$"转化为"$dollar"，":"转化为"$colon"
                String key = requestInfo.headers.getKey(ii).replace("$", "$dollar").replace(":","$colon");
                String value = "";
                try
                {
                    try
                    {  
                    	os.write(key.getBytes("UTF-8")); 
                    }
                    catch (Exception ce)
                    {
                        os.write(key.getBytes()); 
                    }
	                os.write(':');
	
	                try
	                {
	                	value = requestInfo.headers.getValue(ii).trim();
	                	
	                	if(key.equals("appid")&& value!=null && !value.equalsIgnoreCase("home_exmobi@welmerex"))
	                	{
	                		value=value.toLowerCase();//首字母大写的appid转换成小写的
	                	}
                        
                        os.write(value.getBytes("UTF-8"));
                    }
                    catch (Exception ce)
                    {
                        os.write(value.getBytes()); 
                    }
	                os.write('\0');
                }
                catch (IOException exception)
                {
                    return;
                }
            }
        }

        // File entries go out only when there are headers and the type is not 24. A null entry
        // list ends the write here.
        if (requestInfo.headers != null && requestInfo.headers.size() > 0)
        {
            if (requestInfo.type != 24)
            {
                int size = 0;
                if (requestInfo.fileEntries != null)
                {
                    size = requestInfo.fileEntries.size();
                } else {
                    return;
                }
            		
                for (int ii = 0; ii < size; ii++) {
                    // key特殊处理，将"$"转化为"$dollar"，":"转化为"$colon"
                    String key = requestInfo.fileEntries.getKey(ii).replace("$","$dollar").replace(":", "$colon");
                        
                    String path = "";
                    // path is the prefix before .filename, .description or .data. Other keys leave
                    // it empty and write nothing.
                    if (key.indexOf(".filename") >= 0) {
                        path = key.substring(0, key.indexOf(".filename"));
                    } else if (key.indexOf(".description") >= 0) {
                        path = key.substring(0, key.indexOf(".description"));
                    } else if (key.indexOf(".data") >= 0) {
                        path = key.toString().substring(0, key.toString().indexOf(
                            ".data"));
                    }              
                        
                    try {
                        String filename = requestInfo.fileEntries.getValue(ii);
                        	
                        // .filename and .description entries are written as plain text records.
                        if (key != null && (key.indexOf(".filename") > 0 || key.indexOf(".description") > 0))
                        {
                            try
                            {  
                                os.write(key.getBytes("UTF-8")); 
                            }
                            catch (Exception ce)
                            {
                                os.write(key.getBytes());  
                            }
                            os.write(':');
                            try
                            {
                                os.write(filename.getBytes("UTF-8"));
                            }
                            catch (Exception ce)
                            {
                                os.write(filename.getBytes());  
                            }
			                    
                            os.write('\0');
                        }
                        	
                        if (key != null && key.indexOf(".data") > 0) {
                               
                            String pathtemp;
                            //将"$"转化为"$dollar"，":"转化为"$colon"
                            pathtemp = requestInfo.fileEntries.getKey(ii).replace("$","$dollar").replace(":", "$colon");
                                 
                            // pathtemp is rebuilt from the same key as this entry, and its value
                            // is the same as filename. So the prefix and contains checks compare
                            // the entry with itself and pass whenever its value is set, and that
                            // value is the file path whose bytes follow.
                            if (pathtemp != null
                                && pathtemp.toString().indexOf(".data") > 0)
                            {
                                String pathcopy = pathtemp.toString().substring(0,
                                        pathtemp.toString().indexOf(".data"));
                                String pathtemp2 = requestInfo.fileEntries.getValue(ii);
	         				              
                                if (path.equals(pathcopy) && pathtemp2 != null
                                    && pathtemp2.contains(filename))
                                {
                                    pathtemp = pathtemp.toString();
                                     
                                    try
                                    {   
                                        os.write(pathtemp.getBytes("UTF-8"));
                                    }
                                    catch (Exception ce)
                                    {
                                        try {
                                            os.write(pathtemp.toString().getBytes());
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }            
                                    }
                            
                                    os.write(':');
    		                            
                                    InputStream is = null;

                                    // Here the stream is opened with the given context, unlike in
                                    // the multipart path. If the open fails, the record gets an
                                    // empty value ended by a zero byte.
                                    try
                                    {
                                        is = FileUtils.openStream(
                                                pathtemp2,
                                                con);
                                    } catch (Exception e) {
                                    }
                                    if (is != null) {
                                        byte[] something = new byte[1024];
                                        int j = 0;
                                        while ((j = is.read(something)) != -1) {
                                            os.write(something, 0, j);
                                        }
                                        os.write(0);
                                    } else {
                                        os.write(0);
                                    }    
                                }
                            }
                        }
                    }
                    catch (UnsupportedEncodingException exception) {
                        return;
                    }
                    catch (IOException exception){
                        return;
                    }
                }
            }
        }
    }
}
