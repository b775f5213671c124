package com.welmerex.xpush.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A push channel of an app as the gateway lists it (GETCHANNELLIST) and as a SUBSCRIBE names it:
 * its id, its name, and its parameters, each a LinkedHashMap of the param element's attributes
 * ("key" and "name", the value a subscriber gives).
 */
public class ChannelInfo {

	public String id;
	public String name;
	/**
	 * Starts empty; ChannelListParser adds one map per param element, in document order.
	 */
	public List params = new ArrayList();
}
