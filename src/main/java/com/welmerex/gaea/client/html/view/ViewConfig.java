/*
 * Plain holder of public fields: a layer value defaulting to ResourceColors.defaultColor,
 * IndicatorMetrics, a path, an AlbumView and an enabled flag.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.graphics.IndicatorMetrics;
import com.welmerex.gaea.client.common.ResourceColors;

public class ViewConfig {
	public int layer = ResourceColors.defaultColor;
	public IndicatorMetrics rect = null;
	public String path = null;
	public AlbumView drawable = null;
	public boolean enabled = false;
}
