/*
 * List adapter for local apps, the AppInfo items from NativeAppManager.getLocalApps(). Rows are
 * reused through LocalAppViewHolder. Listeners tied only to a row's views (more button, row,
 * operate panel) are attached once at inflation. Listeners tied to the app (detail, delete,
 * install) are reset on every bind, because a recycled row can show another app. For an installed
 * app, the delete button gets RemoveAppClickListener and the install button is made unclickable.
 * Otherwise the delete button gets DownloadClickListener and the install button gets
 * InstallAppClickListener.
 */
package com.welmerex.gaea.client.nativeapp.applist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.common.AppInfo;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.nativeapp.NativeAppManager;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.ArrayList;

public class LocalAppAdapter extends BaseAdapter {
    /**
     * Replaced in the constructor by the list object getLocalApps() returns; the initial empty
     * list is never read.
     */
    private ArrayList items = new ArrayList();
    Context context;
    private LayoutInflater inflater;
    LinearLayout container;

    final LocalAppPageListener callback = new LocalAppPageListener(this);

  
    public LocalAppAdapter(Context mContext) {
        context = mContext;
        items = NativeAppManager.getInstance().getLocalApps();
        // Fetched once by its service name and reused for every inflated row.
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
     
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Read first so the per-app listeners below capture this position's app.
        final AppInfo app = (AppInfo) items.get(position);
        LocalAppViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(
                    ViewUtils.getResourceId(context, "R.layout.exmobi_native_localapp_list_item"), null);
            holder = new LocalAppViewHolder(this);
            holder.itemLayout = (RelativeLayout) convertView
                    .findViewById(ViewUtils.getResourceId(context, "R.id.exmobi_emp_category_list_item"));
            holder.logo = (ImageView) convertView
                    .findViewById(ViewUtils.getResourceId(context, "R.id.exmobi_emp_category_item_logo"));
            holder.appName = (TextView) convertView
                    .findViewById(ViewUtils.getResourceId(context, "R.id.exmobi_emp_category_app_name"));
            holder.appVersion = (TextView) convertView
                    .findViewById(ViewUtils.getResourceId(context, "R.id.exmobi_emp_category_app_version"));
            holder.moreButton = (ImageView) convertView
                    .findViewById(ViewUtils.getResourceId(context, "R.id.exmobi_native_more_btn"));
            holder.downloadText = (TextView) convertView
                    .findViewById(ViewUtils.getResourceId(context, "R.id.exmobi_native_download_txt"));
            holder.removeText = (TextView) convertView
                    .findViewById(ViewUtils.getResourceId(context, "R.id.exmobi_native_remove_txt"));
            holder.operateLayout = (LinearLayout) convertView
                    .findViewById(ViewUtils.getResourceId(context, "R.id.exmobi_widget_view_operate"));
            holder.installButton = (ImageView) convertView
                    .findViewById(ViewUtils.getResourceId(context, "R.id.exmobi_native_appInstall_img"));
            holder.deleteButton = (ImageView) convertView
                    .findViewById(ViewUtils.getResourceId(context, "R.id.exmobi_native_appDelete_img"));
            holder.detailButton = (ImageView) convertView
                    .findViewById(ViewUtils.getResourceId(context, "R.id.exmobi_native_appDetial_img"));
           
            convertView.setTag(holder);

            // Attached only at inflation: these listeners capture the holder, which stays with the
            // view when it is recycled, so they remain correct for any later bind.
            holder.moreButton.setOnClickListener(new MoreButtonClickListener(this,holder));
            holder.itemLayout.setOnClickListener(new ItemClickListener(this,holder));
            // The operate panel starts hidden on inflation; a recycled row keeps whatever
            // visibility it had.
            holder.operateLayout.setVisibility(View.GONE);
            holder.operateLayout.setOnClickListener(new OperateClickListener(this));
        } else {
            holder = (LocalAppViewHolder) convertView.getTag();
        }
        // Reset on every bind because the listener captures the app, which differs after
        // recycling.
        holder.detailButton.setOnClickListener(new DetailButtonClickListener(this,app));
        Drawable appIcon = FileUtils.loadDrawable(app.iconPath, convertView.getContext());
        // When loadDrawable yields null for the app's iconPath, the default grid icon resource is
        // used.
        if (appIcon == null) {
            appIcon = context.getResources().getDrawable(
                    ViewUtils.getResourceId(context, "R.drawable.exmobi_native_grid_icon"));
        }
        holder.logo.setImageDrawable(appIcon);
        holder.appName.setText(app.name);

        if (app.installed) {
            holder.appVersion.setText(ResourceUtil.getString("exmobi_setuped", context));
        } else {
            holder.appVersion.setText(ResourceUtil.getString("exmobi_downloadmanager_downloaded", context));
        }
        // For installed apps the install button is made unclickable instead of cleared, so taps do
        // not reach any listener left over from a recycled row.
        if (app.installed) {
            holder.installButton.setClickable(false);
            holder.removeText.setText(ResourceUtil.getString("exmobi_res_msg_unload", context));
            holder.deleteButton.setOnClickListener(new RemoveAppClickListener(this,app));
        } else {
            holder.deleteButton.setOnClickListener(new DownloadClickListener(this,app));
            holder.removeText.setText(ResourceUtil.getString("exmobi_nativecategory_delete", context));
            // Made clickable again because a recycled row may have been bound to an installed app.
            holder.installButton.setClickable(true);
            holder.installButton.setOnClickListener(new InstallAppClickListener(this,app));
        }
        return convertView;
    }

  
}
