/*
 * Shows and updates a status-bar notification that tracks one download through a custom
 * RemoteViews layout. showNotification must run first, because it sets the manager, notification,
 * title and itemId that updateProgress and removeNotification reuse. Both post under an id parsed
 * from itemId, or -1 when it does not parse, so each update replaces the same entry. The cancel
 * button broadcasts a package-scoped delete action that carries the item id, and tapping the body
 * opens the welcome screen.
 */
package com.welmerex.gaea.client.appmanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.welmerex.gaea.client.util.Logger;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.html.activity.WelcomActivity;

import java.text.DecimalFormat;

public class DownloadNotification {

    public Context context;
    public NotificationManager manager;
    public Notification notification;
    public String title;
    public String itemId;

    public DownloadNotification(Context context) {
        super();
        this.context = context;
    }

    /**
     * manager is set only in showNotification, so calling this earlier fails.
     */
    public void removeNotification(int notifyId) {
        Logger.log("removeNotification===" + notifyId);
        manager.cancel(notifyId);
    }

    /**
     * The percent is complete/total*100, truncated; for example, 1536 of 3072 bytes gives 50 and
     * the text "1.50K/3.00K 50%". A negative complete or a total of zero or less shows "0/0" and
     * 0%.
     */
    public void updateProgress(int complete, int total) {
        int total_pro = 0;
        String co = "0";
        String to = "0";
        if (complete < 0 || total <= 0) {
            total_pro = 0;
        } else {
            total_pro = (int) (complete * 1.0f / total * 100);
            DecimalFormat decimalFormat = new DecimalFormat("###.00");
            // 1 MB and above shows in M, and below that in K. The "###.00" pattern prints no
            // integer digit under 1, so a 0 is prefixed: 512 bytes formats as ".50" and becomes
            // "0.50K".
            if (complete >= 1024 * 1024) {
                co = decimalFormat.format(complete / 1024.00 / 1024.00) + "M";
            } else if (complete < 1024) {
                co = "0" + decimalFormat.format(complete / 1024.00) + "K";
            } else {
                co = decimalFormat.format(complete / 1024.00) + "K";
            }

            if (total >= 1024 * 1024) {
                to = decimalFormat.format(total / 1024.00 / 1024.00) + "M";
            } else if (total < 1024) {
                to = "0" + decimalFormat.format(total / 1024.00) + "K";
            } else {
                to = decimalFormat.format(total / 1024.00) + "K";
            }
        }
        // Without the custom layout, nothing is updated or reposted.
        if (notification.contentView != null) {
            notification.contentView.setTextViewText(ViewUtils.getResourceId(context, "R.id.exmobi_uploading_item_info_filename"), title);
            notification.contentView.setTextViewText(ViewUtils.getResourceId(context, "R.id.exmobi_uploading_item_info_progress"), co + "/" + to + "       " + total_pro + "%");
            // The bar's maximum is 100, so the percent maps directly, and false keeps the bar
            // determinate.
            notification.contentView.setProgressBar(ViewUtils.getResourceId(context, "R.id.exmobi_uploading_item_info_progress_horizontal"), 100, total_pro, false);
            // Same id as showNotification used, so notify replaces the existing entry instead of
            // adding one.
            int notifyId = ViewUtils.parseInt(itemId, -1);
            manager.notify(notifyId, notification);
        }
    }

    public void showNotification(String title, String itemId) {
        Logger.log("setUpNotification===" + itemId);
        this.title = title;
        this.itemId = itemId;
        manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = ViewUtils.getResourceId(context, "R.drawable.exmobi_exmobi");
        long when = System.currentTimeMillis();
        notification = new Notification(icon, title, when);
        //点击后自动清除
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        RemoteViews bdownLoadView = new RemoteViews(
                context.getPackageName(),
                ViewUtils.getResourceId(context,
                        "R.layout.exmobi_bgservice_uploading_item"));

        bdownLoadView.setTextViewText(ViewUtils.getResourceId(context, "R.id.exmobi_uploading_item_info_filename"), title);
        // The progress text starts at 0% until the first updateProgress call.
        bdownLoadView.setTextViewText(ViewUtils.getResourceId(context, "R.id.exmobi_uploading_item_info_progress"), "任务玩命下载中..." + "       " + 0 + "%");

        notification.contentView = bdownLoadView;

        // The action is the package name plus ".download.notify.delete", so only receivers
        // registered for this package's action get the cancel broadcast.
        String actionName = context.getApplicationInfo().packageName
                + ".download.notify.delete";
        Intent deleteIntent = new Intent(actionName);
        deleteIntent.putExtra("ItemId", itemId);
        int notifyId = ViewUtils.parseInt(itemId, -1);

        // The notify id is the request code, so each download gets its own broadcast
        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes its ItemId extra on reuse.
        PendingIntent cancelIntent = PendingIntent.getBroadcast(context,
                notifyId, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        bdownLoadView.setOnClickPendingIntent(
                ViewUtils.getResourceId(context,
                        "R.id.exmobi_uploading_item_cancel"),
                cancelIntent);

        Intent install = new Intent(context, WelcomActivity.class);
        // Request code 0 is used for every download, so all of them share one content
        // PendingIntent to the welcome screen.
        PendingIntent contentItent = PendingIntent.getActivity(context, 0,
                install, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentItent;

        manager.notify(notifyId, notification);
    }

}
