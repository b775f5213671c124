/*
 * Keeps one process-wide list of text messages and a list of weakly held DataSetObservers. Callers
 * add or overwrite messages, then call notifyObservers, which calls onChanged on each live
 * observer and drops those already collected.
 */
package com.welmerex.gaea.client.appmanager;

import android.database.DataSetObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DataObserverRegistry {

	private static DataObserverRegistry instance;
	private final ArrayList<WeakReference<DataSetObserver>> observers = new ArrayList<WeakReference<DataSetObserver>>();

	public ArrayList<String> messages = new ArrayList<String>();

	private DataObserverRegistry() {
	}

	/**
	 * Created on the first call; every later call returns that same object.
	 */
	public static DataObserverRegistry getInstance() {
		if (instance == null) {
			instance = new DataObserverRegistry();
		}
		return instance;
	}

	/**
	 * Held through a WeakReference, so registering does not keep the observer alive; an observer
	 * added twice is notified twice.
	 */
	public void registerObserver(DataSetObserver observer) {
		WeakReference<DataSetObserver> observerRef = new WeakReference<DataSetObserver>(observer);
		this.observers.add(observerRef);
	}

	// 添加一条消息
	public void addMessage(String msg) {
		if (msg != null && msg.length() > 0) {
			this.messages.add(msg);
		}
	}

	// 向第几个消息index写入新的内容
	public void setMessage(String msg, int index) {
		// Null or empty text is ignored, and index must already exist in the list, since
		// ArrayList.set throws otherwise.
		if (msg != null && msg.length() > 0) {
			this.messages.set(index, msg);
		}
	}

	// 返回消息
	public ArrayList<String> getMessages() {
		// Returns the live list, so changes the caller makes affect the registry itself.
		return this.messages;
	}

	// 清空消息队列
	public void clearMessages() {
		this.messages.clear();
	}

	public void clearObservers() {
		if (this.observers != null) {
			this.observers.clear();
		}	
	}

	/**
	 * Observers are called newest first, in reverse of registration order.
	 */
	public void notifyObservers() {

		ArrayList<WeakReference<DataSetObserver>> refs = this.observers;
		final int count = refs.size();

		// 倒序遍历，以便移除已被回收的观察者
		for (int i = count - 1; i >= 0; i--) {
			final DataSetObserver dso = refs.get(i).get();
			if (null != dso) {
				dso.onChanged();
			} else {
				refs.remove(i);
			}
		}
	}

}
