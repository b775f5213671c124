/*
 * Turns a POI search result into a list of JSAddrInfo records and passes the list, with status 0,
 * to the page script's markerCallback. A failed search reports -1 instead. Each record takes its
 * coordinates, name and address from one hit, plus the city given at construction.
 * owner.processSearchResult runs first for every result. A RefreshTask2 is posted to the main
 * handler whenever the search had at least one hit.
 */
package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.html.js.JSAddrInfo;
import com.welmerex.gaea.client.html.js.RhinoHelper;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.NativeArray;

/*
 * 地址搜索的回调
 */
class AddrSearchListener extends OnGetPoiSearchResultListener
{

	final BaiduMapElement owner;
	final String city;
	
	AddrSearchListener(BaiduMapElement mapEle,String city) 
	{
		owner = mapEle;
		this.city = city;
	}
	
	@Override
	public void onGetPoiResult(PoiResult result) 
	{
		// This call comes before the error check, so it also runs for failed or null results.
		owner.processSearchResult();
		// A null result or any error code reports -1 to the script with a null list.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) 
		{
			if(owner.markerCallback!=null && owner.getPage() != null && owner.getPage().scriptEngine != null)
			{
				// This path checks markerCallback, the page and its script, like the
				// success path below.
				owner.getPage().scriptEngine.callJSFunction(owner.markerCallback, new Object[]{null,-1});
			}
            return;
        }
		ArrayList<JSAddrInfo> addrInfos=new ArrayList<JSAddrInfo>();
		// With zero hits the script is still called, with an empty array and status 0, but no
		// RefreshTask2 is posted.
		if(result.getTotalPoiNum()>0)
		{
			List<PoiInfo> mPoiInfoList = result.getAllPoi();
			for(int i=0;i<mPoiInfoList.size();i++)
			{
				JSAddrInfo item=new JSAddrInfo();
				PoiInfo poiInfo=mPoiInfoList.get(i);
				// Concatenating with "" turns each double coordinate into its decimal string; for
				// example 39.9 becomes "39.9".
				item.latitude=poiInfo.location.latitude+"";
				item.longitude=poiInfo.location.longitude+"";
				item.name=poiInfo.name;
				item.address=poiInfo.address;
				item.city=city;
				addrInfos.add(item);
			}
			
			ViewUtils.mainHandler.post(new RefreshTask2(AddrSearchListener.this));
		}

		if (owner.markerCallback != null && owner.getPage() != null && owner.getPage().scriptEngine != null)
		{
			NativeArray nativeArray = RhinoHelper.newArray(addrInfos);
			owner.getPage().scriptEngine.callJSFunction(owner.markerCallback, new Object[]
					{ nativeArray ,0});
		}
		
	}
	
	
	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult)
	{
	}
}
