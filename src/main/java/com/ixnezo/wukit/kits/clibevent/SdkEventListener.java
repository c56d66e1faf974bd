/*
 * Keeps one handler's subscription to SDK events as two lists: event ranges with min inclusive and
 * max exclusive, and user handles, where a stored 0 matches any handle. A dispatcher can test an
 * incoming event with isCareEvent and pass it on with onEventReceived, which hands it straight to
 * the handler. addRange and addHandle grow the subscription without duplicates, removeRange and
 * removeHandle shrink it, and isCareNothing reports when either list has emptied.
 */
package com.ixnezo.wukit.kits.clibevent;

import com.ixnezo.wukit.kits.KitClibService;
import com.ixnezo.wukit.kits.WukitEventHandler;

import java.util.ArrayList;

public class SdkEventListener {
	private WukitEventHandler handler;
	private ArrayList<KitClibService.SdkEventRange> eventRanges = new ArrayList<KitClibService.SdkEventRange>();
	private ArrayList<Integer> careHandles = new ArrayList<Integer>();
	
	public SdkEventListener(WukitEventHandler h, int regEventMin, int regEventMax, int careHandle){
		handler = h;
		careHandles.add(careHandle);
		KitClibService.SdkEventRange lastRange = new KitClibService.SdkEventRange(regEventMin, regEventMax);
		eventRanges.add(lastRange);
	}
	
	/**
	 * An event matches only when its handle is cared for and it falls inside some range; for
	 * example, range (0, 100) accepts 99 but not 100.
	 */
	public boolean isCareEvent(int event, int user_handle){
		if(!isCarehandle(user_handle))
			return false;
		
		for(KitClibService.SdkEventRange iter : eventRanges){
			if(event >= iter.min && event < iter.max)
				return true;
		}
		return false;
	}
	
	public void onEventReceived(int event, int user_handle, int err){
		handler.callback(event, user_handle, err);
	}
	
	public KitClibService.SdkEventRange findRange(int min, int max){
		for(KitClibService.SdkEventRange iter : eventRanges){
			if(iter.isSame(min, max))
				return iter;
		}
			
		return null;
	}
	
	public void addRange(int min, int max){
		KitClibService.SdkEventRange eRange = findRange(min, max);
		if(eRange == null){
			KitClibService.SdkEventRange newRange = new KitClibService.SdkEventRange(min, max);
			eventRanges.add(newRange);
		}
	}
	
	public void addHandle(int handle){
		// A result of -5 from findHandle means absent, so a handle is stored at most once.
		if(findHandle(handle) == -5)
			careHandles.add(handle);
	}
	
	public void removeHandle(int handle){
		// Handle 0 clears every stored handle instead of removing a stored 0, which leaves the
		// listener caring for nothing.
		if(handle == 0){
			careHandles.clear();
			return;
		}
		
		int index = findHandle(handle);
		if(index != -5)
			careHandles.remove(index);
	}
	
	/** 未找到时返回 -5 */
	private int findHandle(int handle){
		for(int i = 0; i < careHandles.size(); i++)
		{
			if(careHandles.get(i) == handle)
				return i;
		}
		
		return -5;
	}
	
	/** handle 为 0 表示关注所有 handle */
	private boolean isCarehandle(int handle){
		// One stored 0 makes every user handle pass, whatever else the list holds.
		for(Integer iter : careHandles){
			if(iter == 0)
				return true;
			else{
				if(iter == handle)
					return true;
			}
		}
		
		return false;
	}
	
	public boolean isSame(SdkEventListener listener){
		// Listeners compare equal by handler identity, not by their ranges or handles.
		return handler == listener.handler;
	}
	
	public boolean isSamehandler(WukitEventHandler h){
		return handler == h;
	}
	
	public void removeRange(int min, int max){
		// Only the first range with exactly this min and max is removed; the break right after
		// removal keeps the loop from stepping on through the changed list.
		for(KitClibService.SdkEventRange iter : eventRanges){
			if(iter.min == min && iter.max == max){
				eventRanges.remove(iter);
				break;
			}
		}
	}
	
	public boolean isCareNothing(){
		// True once either list is empty, because isCareEvent can then never return true.
		return (eventRanges.size() == 0 || careHandles.size() == 0);
	}
}
