/*
 * Converts a POI search result into MapMarkInfo records, wraps each one in a JSMapMark, and passes
 * the array with status 0 to the page script's polygonCallback. A failed search reports -1. Hits
 * with usable coordinates are also appended to owner.points. owner.processSearchResult runs before
 * anything else. A RefreshTask2Listener is posted to the main handler when there was at least one
 * hit.
 */
package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.html.activity.MapMarkInfo;
import com.welmerex.gaea.client.html.js.JSMapMark;
import com.welmerex.gaea.client.html.js.RhinoHelper;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.NativeArray;

/*
 * 在地图中根据地址搜索的回调
 */
class MapPoiSearchListener extends OnGetPoiSearchResultListener
{

	final BaiduMapElement owner;
	final String city;
	
	MapPoiSearchListener(BaiduMapElement mapEle,String city)
	{
		owner = mapEle;
		this.city=city;
	}
	
	@Override
	public void onGetPoiResult(PoiResult result) 
	{
		owner.processSearchResult();
		// A null result or any error reports -1 with a null list to polygonCallback and
		// stops here.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) 
		{
			if(owner.polygonCallback!=null && owner.getPage() != null && owner.getPage().scriptEngine != null)
			{
				owner.getPage().scriptEngine.callJSFunction(owner.polygonCallback, new Object[]{null,-1});
			}
            return;
        }
		ArrayList<JSMapMark> addrInfos=new ArrayList<JSMapMark>();
		// A zero count still calls polygonCallback, with an empty array and status 0, but posts no
		// refresh.
		if(result.getTotalPoiNum()>0)
		{
			List<PoiInfo> mPoiInfoList = result.getAllPoi();
			for(int i=0;i<mPoiInfoList.size();i++)
			{
				PoiInfo poiInfo=mPoiInfoList.get(i);
				MapMarkInfo info=new MapMarkInfo();
				info.longitude=poiInfo.location.longitude;
				info.latitude=poiInfo.location.latitude;
				info.city=city;
				info.name=poiInfo.name;
				info.address=poiInfo.address;
				
				// A coordinate of -1.0 keeps the point out of owner.points, but the mark still
				// reaches the script. For example, latitude -1.0 with longitude 116.4 is reported
				// to the script but not added.
				if(info.latitude != -1.0 && info.longitude != -1.0)
				{
					owner.points.add(info); //点数组
				}
				
				JSMapMark item=new JSMapMark();
				item.setMarkInfo(info);
				addrInfos.add(item);
			}
			
			ViewUtils.mainHandler.post(new RefreshTask2Listener(MapPoiSearchListener.this));
		}

		if (owner.polygonCallback != null && owner.getPage() != null && owner.getPage().scriptEngine != null)
		{
			NativeArray nativeArray = RhinoHelper.newArray(addrInfos);
            owner.getPage().scriptEngine.callJSFunction(owner.polygonCallback, new Object[]{ nativeArray ,0});
		}
		
	}
	
	
	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult)
	{
	}
}
