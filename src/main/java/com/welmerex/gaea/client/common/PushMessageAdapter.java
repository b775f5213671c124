/*
 * Keeps push messages in its own list and shows each one as a row with an icon that depends on
 * attachments, an arrow, the title and the receive date. Every mutator notifies the list right
 * after changing the items, so the view reads the count and the rows again. Rows are recycled
 * through a PushItemHolder stored as the view's tag.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.xpush.model.PushMessage;

import java.util.ArrayList;

/**
 * 推送消息的列表适配器  
 *
 */
public class PushMessageAdapter extends BaseAdapter {
	private Context context;
	/**
	 * A raw public list. getView casts each entry to PushMessage, so only PushMessage objects
	 * belong here, and a change made directly needs notifyDataSetChanged called by hand.
	 */
	public ArrayList items;

	public PushMessageAdapter(Context context) {
		this.context = context;
		items = new ArrayList();
	}

	public void clearItems(){
		items.clear();
		this.notifyDataSetChanged();
	}
	/**
	 * An index outside 0 to size-1 is ignored without notifying; with 3 items, index 3 does
	 * nothing.
	 */
	public void removeItem(int index) {
		if(index>=0 && index<items.size()){
			items.remove(index);
			this.notifyDataSetChanged();
		}
	}

	public void addItem(PushMessage push){
		items.add(push);
		this.notifyDataSetChanged();
	}
	
	
	/**
	 * Inserts at position 0 so the newest message shows at the top and the rest shift down.
	 */
	public void addItemFirst(PushMessage push){
		items.add(0, push);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		PushMessage item = (PushMessage) items.get(pos);
		PushItemHolder holder;
		if (view == null) {
			view = ((LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(ViewUtils.getResId(context,
					"R.layout.exmobi_push_list_item"), null);
			holder = new PushItemHolder();
			holder.icon = (ImageView) view.findViewById(ViewUtils.getResId(context,
					"R.id.exmobi_push_list_item_icon"));
			holder.tip = (ImageView) view.findViewById(ViewUtils.getResId(context,
					"R.id.exmobi_push_list_tip"));
			holder.title = (TextView) view.findViewById(ViewUtils.getResId(context,
					"R.id.exmobi_push_list_item_text_title"));
			holder.date = (TextView) view.findViewById(ViewUtils.getResId(context,
					"R.id.exmobi_push_list_item_text_revdate"));
			view.setTag(holder);
		} else {
			holder = (PushItemHolder) view.getTag();
		}
		
		// The attachment flag is a string compared without regard to case, so "TRUE" also picks
		// the attachment icon; any other value gets the plain icon.
		if(item.hasAttachment.equalsIgnoreCase("true")){
			holder.icon.setBackgroundResource(ViewUtils.getResId(context,
					"R.drawable.exmobi_syspage_pushmsg_attach"));
		}else{
			holder.icon.setBackgroundResource(ViewUtils.getResId(context,
					"R.drawable.exmobi_syspage_pushmsg"));
		}
		
		holder.tip.setBackgroundResource(ViewUtils.getResId(context,
					"R.drawable.exmobi_icon_arrow"));
		holder.title.setText(item.title);
		holder.date.setText(item.receiveDate);
		
		return view;
	}
}
