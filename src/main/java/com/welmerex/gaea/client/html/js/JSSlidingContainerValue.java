package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.CarouselView;
import com.welmerex.gaea.client.html.view.HtmlElement;

import org.mozilla.javascript.Function;

/**
 * A sliding container (carousel of items) in scripts: currentIndex is the item shown, callback
 * the function called when it changes.
 */
public class JSSlidingContainerValue extends JSScrollValue {

	/**
	 * This number is shared with JSPageView and JSRecordValue. Serialization also keys on the
	 * class name.
	 */
	private static final long serialVersionUID = -4520241682985948759L;

	private CarouselView carousel_;

	@Override
	public String getClassName() {
		return "JSSlidingContainerValue";
	}

	public String jsGet_objName() {
		return "slidingcontainer";
	}

	@Override
	public void setView(HtmlElement view) {
		super.setView(view);
		// super.setView runs first so that scroll_ is also set. The view must be both a
		// ScrollableView and a CarouselView.
		carousel_ = (CarouselView) view;
	}

	@Override
	public CarouselView getView() {
		return carousel_;
	}

	public int jsGet_currentIndex() {
		// currentIndex has no setter, so scripts can only read it.
		return carousel_.getCurrentIndex();
	}

	public Function jsGet_callback() {
		return carousel_.getCallback();
	}

	public void jsSet_callback(Function callback) {
		carousel_.setCallback(callback);
	}
}
