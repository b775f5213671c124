/*
 * Form that subscribes to or unsubscribes from push channels. On submit it sorts form fields into
 * channel lists and extra parameters, restores saved push server settings when needed and sends
 * the lists to a SubscriptionClient for the page's app. On attach it sets channel checkboxes from
 * the saved push settings and ticks the "ispush" checkbox when any channel is on.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.content.SharedPreferences;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.xpush.manager.PushManager;
import com.welmerex.xpush.model.ChannelSubscription;
import com.welmerex.xpush.subscribe.SubscriptionClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PushChannelView extends FormView {

	public PushChannelView(HtmlNode node) {
		super(node);
	}

	@Override
	public void submit(){
		GestureEvent subchannel =getFormData();
		List<ChannelSubscription> pubChannles = new ArrayList();
		List<ChannelSubscription> unpubChannles = new ArrayList();
		GestureEvent extraEntries = new GestureEvent();
		for(int i = 0; i < subchannel.size(); i ++){
			String key = subchannel.getKey(i);
			String value = subchannel.getValue(i);
			// Fields named push_channel and unpush_channel with empty values are skipped, the
			// ispush field is read later, and every other field becomes an extra parameter.
			if(key.equals("push_channel")){
				if(value.length() > 0){
					ChannelSubscription sub = new ChannelSubscription();
					sub.channel = value;
					pubChannles.add(sub);
				}
			}else if(key.equals("unpush_channel")){
				if(value.length() > 0){
					ChannelSubscription sub = new ChannelSubscription();
					sub.channel = value;
					unpubChannles.add(sub);
				}
			}else if(!key.equals("ispush")){
				extraEntries.put(key, value);
			}
		}
		// Each extra field goes to every subscribe channel as its own one-entry map in field
		// order; unsubscribe channels get none.
		for(ChannelSubscription instance :pubChannles){
			for(int i = 0; extraEntries != null && i < extraEntries.size(); i ++){
				Map entry = new LinkedHashMap();
				String key = extraEntries.getKey(i);
				String value = extraEntries.getValue(i);
				entry.put(key, value);
				instance.params.add(entry);
			}
		}
		// Push settings are reloaded from SharedPreferences when the version is empty or its first
		// character is below 4: for example "3.2" gives 3 and triggers the reload, and "4.0" does
		// not. A first character that is not a digit throws a NumberFormatException.
		if(PushManager.serverVersion == null || PushManager.serverVersion.length() == 0 || (PushManager.serverVersion != null
				&& PushManager.serverVersion.length() > 0 && Integer.parseInt(PushManager.serverVersion.substring(0, 1)) < 4)){
			SharedPreferences preferences = AppContext.getContext().getSharedPreferences(AppContext.getContext().getPackageName(), Context.MODE_PRIVATE);
			PushManager.serverVersion = preferences.getString("pushServerVersion", "");
			PushManager.pnsUrl = preferences.getString("pushPNSUrl", "");
			PushManager.subscribed = preferences.getBoolean("pushSubscribed", false);
		}
		SubscriptionClient client = new SubscriptionClient(getPage().pageStack.appInfo);
		String value = subchannel.get("ispush");
		// Any non-blank ispush value picks one call: exactly "true" subscribes the push_channel
		// list, and any other value, including "True", sends that same list with false when it is
		// not empty.
		if(value != null && value.trim().length() > 0){
			if(value.equals("true") && pubChannles != null && pubChannles.size() > 0){
				client.updateSubscription(pubChannles, true, getPageName());
			}else if(unpubChannles != null && pubChannles.size() > 0){
				client.updateSubscription(pubChannles, false, getPageName());
			}
		}else{
			// With no ispush field both lists are sent: for example push_channel=news and
			// unpush_channel=sports subscribe news and then unsubscribe sports.
			if(pubChannles != null && pubChannles.size() > 0){
				client.updateSubscription(pubChannles, true, getPageName());
			}
			if(unpubChannles != null && unpubChannles.size() > 0){
				client.updateSubscription(unpubChannles, false, getPageName());
			}
		}
	}

	@Override
	public void onLayoutChanged(int left, int top, int right, int bottom, Context context){
		super.onLayoutChanged(left, top, right, bottom, context);
		// The superclass layout runs first, and then only the x of the measured bounds is replaced
		// with left.
		measuredBounds.x = left;
	}

	/**
	 * Restores the checked state from ClientSettings.pushChannels, where a channel counts as on only
	 * when its stored value is "true".
	 */
	@Override
	public void attachTo(HtmlElement parent, Context context){
		super.attachTo(parent, context);
		ArrayList<HtmlElement> elements = new ArrayList();
		collectValues("push_channel", elements);
		ClientSettings app = AppConfig.getSettings();
		// The containsKey check before get keeps a channel missing from the settings from being
		// dereferenced as null.
		boolean haveChecked = false;
		for(int i = 0; i < elements.size(); i ++){
			HtmlElement element = elements.get(i);
			if(element.getType() == 51 && element.getSubtitle().equals("checkbox")){
				CheckBoxView checkBox = (CheckBoxView)element;
				if(app.pushChannels.containsKey(checkBox.getInputValue()) && app.pushChannels.get(checkBox.getInputValue()).equals("true")){
					checkBox.setChecked(true);
					haveChecked = true;
				}
			}else if(element.getType() == 51 && element.getSubtitle().equals("hidden")){
				HiddenFieldView hiddenField = (HiddenFieldView)element;
				if(app.pushChannels.containsKey(hiddenField.getFieldValue()) && app.pushChannels.get(hiddenField.getFieldValue()).equals("true")){
					haveChecked = true;
				}
			}
		}
		ArrayList<HtmlElement> pumshs= new ArrayList();
		collectValues("ispush", pumshs);
		// Every ispush checkbox ends up matching haveChecked, so it is cleared again when no
		// channel is stored as "true".
		for(int i =0; i < pumshs.size(); i ++){
			HtmlElement element = pumshs.get(i);
			if(element.getType() == 51 && element.getSubtitle().equals("checkbox")){
				CheckBoxView checkBox = (CheckBoxView)element;
				checkBox.setChecked(haveChecked);
			}
		}
	}

	@Override
	public void initFromAttributes(){
		super.initFromAttributes();
	}

}
