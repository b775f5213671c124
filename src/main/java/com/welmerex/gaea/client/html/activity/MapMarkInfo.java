package com.welmerex.gaea.client.html.activity;

/**
 * A point of a map element: a marker, or a vertex of a line or polygon (those share a group). A
 * coordinate of -1 means "not known yet"; such a point waits for a POI search of its address in
 * its city.
 */
public class MapMarkInfo {

	/** The id a script updates the mark by. */
	public String markId;
	public String name = "";
	/**
	 * -1 in either coordinate marks the point as not located; it is then searched by its address
	 * and city.
	 */
	public double latitude = -1;
	public double longitude = -1;
	/** Coordinate system of latitude and longitude (bd09ll by default). */
	public String coordType = "bd09ll";
	public String address = "";
	public String city = "";
	/** The link opened when the point's info window is tapped. */
	public String src = "";
	/** Marker image file; the element's default marker when empty. */
	public String icon = "";
	public String poiName = "";
	public String poiAddress = "";
	public String phone = "";
	/** The line or polygon the point belongs to; null for a marker. */
	public String group;
	public boolean visible = true;
	/**
	 * Search_Mark by default: a point of the page's markup.
	 */
	public MapSearchType searchType = MapSearchType.Search_Mark;
}
