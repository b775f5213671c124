/*
 * List adapter for app categories, where each row is a String array: index 0 is shown as the name
 * and used as the category code by both click listeners, index 1 is the description, and index 2
 * is the icon URL. getView reuses rows through a holder stored as the view's tag. It shows the
 * cached icon file if one exists and the default grid icon otherwise. For an icon neither on disk
 * nor already queued, it posts an IconLoadRunnable 300 ms later and records the URL in
 * pendingIcons.
 */
package com.welmerex.gaea.client.nativeapp.applist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.nativeapp.NativeAppManager;
import com.welmerex.gaea.client.nativeapp.net.DownloadTask;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;

/**
  所有应用分类的adapter
 */ 
public class AppMarkAdapter extends BaseAdapter {
    /**
     * Replaced in the constructor, so the adapter holds the same list object as NativeAppManager's
     * categories field and sees changes made to it there.
     */
    ArrayList apps = new ArrayList();
    /**
     * Icon URLs already queued for download; getView compares them case-insensitively with a row's
     * URL so a URL listed here is not queued again.
     */
    public ArrayList pendingIcons;
    private Context context;
    /**
     * Created with this adapter and handed to every DownloadTask that IconLoadRunnable starts.
     */
    ItemIconLoader iconLoader;

  
    public AppMarkAdapter(Context context) {
        pendingIcons = new ArrayList();
        this.context = context;
        apps = NativeAppManager.getInstance().categories;
        iconLoader = new ItemIconLoader(this);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MarkItemHolder holder;
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered; the holder set as its tag
            // lets recycled rows skip these lookups.
            convertView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(
                    ViewUtils.getResourceId(context, "R.layout.exmobi_native_appmark_list_item"), null);
            holder = new MarkItemHolder(this);
            holder.nameText = (TextView) convertView
                    .findViewById(ViewUtils.getResourceId(context, "R.id.exmobi_emp_mark_list_item_text_nane"));
            holder.tipView = (ImageView) convertView
                    .findViewById(ViewUtils.getResourceId(context, "R.id.exmobi_emp_mark_list_tip"));
            holder.logo = (ImageView) convertView
                    .findViewById(ViewUtils.getResourceId(context, "R.id.exmobi_emp_mark_item_logo"));
            holder.itemLayout = (RelativeLayout) convertView
                    .findViewById(ViewUtils.getResourceId(context, "R.id.exmobi_emp_mark_list_item"));
            holder.contentText = (TextView) convertView
                    .findViewById(ViewUtils.getResourceId(context, "R.id.exmobi_emp_mark_list_item_text_cont"));
            convertView.setTag(holder);
        } else {
            holder = (MarkItemHolder) convertView.getTag();
        }
        // Local cache path derived from the row's icon URL; the same File is checked again below
        // to decide whether a download is still needed.
        String iconPath = DownloadTask.getLocalPath(((String[]) apps.get(position))[2]);
        File tempFile = new File(iconPath);
        Drawable tempD = null;
        if (tempFile.exists()) {
            tempD = FileUtils.loadDrawable(iconPath, context);
        } else {
            tempD = (Drawable) context.getResources().getDrawable(
                    ViewUtils.getResourceId(context, "R.drawable.exmobi_native_grid_icon"));
        }
        // Covers a null from either branch above, falling back to the default grid icon resource.
        if (tempD != null) {
            holder.logo.setImageDrawable(tempD);
        } else {
            holder.logo.setImageResource(ViewUtils.getResourceId(context, "R.drawable.exmobi_native_grid_icon"));
        }
        holder.nameText.setText(((String[]) apps.get(position))[0]);
        holder.contentText.setText(((String[]) apps.get(position))[1]);
        // Rows with a null or empty icon URL never queue a download.
        if (((String[]) apps.get(position))[2] != null && ((String[]) apps.get(position))[2].length() > 0) {
            boolean synced = false;
            for (int i = 0; i < pendingIcons.size(); i++) {
                String value = (String) pendingIcons.get(i);
                if (value.equalsIgnoreCase(((String[]) apps.get(position))[2])) {
                    synced = true;
                    break;
                }
            }
            if (tempFile.exists()) {
                synced = true;
            }
            // Example: a URL not on disk and not in pendingIcons is posted with a 300 ms delay and
            // added to the list, so rebinding the row before the file arrives posts nothing more.
            if (!synced) {
                ViewUtils.handler.postDelayed(new IconLoadRunnable(this, position), 300);
                pendingIcons.add(((String[]) apps.get(position))[2]);
            }
        }
        // New listeners on every bind because each captures the position, which changes when a
        // recycled row is bound again.
        holder.tipView.setOnClickListener(new CategoryStatClickListener(this, position));
        holder.itemLayout.setOnClickListener(new CategoryItemClickListener(this, position));
        return convertView;
    }
}
