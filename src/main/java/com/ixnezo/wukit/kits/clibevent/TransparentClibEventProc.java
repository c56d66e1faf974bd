/*
 * Forwards SDK events to the event pump with their error codes mapped through KitRs.clibErrMap,
 * and keeps no cached data. isCareEvent turns away the codes in notCareEvents before deferring to
 * the base class.
 */
package com.ixnezo.wukit.kits.clibevent;

import com.ixnezo.wukit.kits.KitRs;

/**
 * 不需要进行数据缓存更新
 *
 */
public class TransparentClibEventProc extends BaseClibEventThread {
	/**
	 * These are the same eight codes that UserClibEventProc handles.
	 */
	private int[] notCareEvents = {
	4,
	901,
	3,
	
	1,
	11,
	13,
	24,
	17
	};
	
	public TransparentClibEventProc(String name){
		super(name);
	}
	
	public TransparentClibEventProc(String name, int prio){
		super(name, prio);
	}
	
	@Override
	public boolean doEventProce(int event, int user_handle, int err, long id) {
		err = KitRs.clibErrMap(err);
		ClibEventPump.getInstance().pumpMsg(event, user_handle, err, id);
		return true;
	}
	
	@Override
	public boolean isCareEvent(int event) {
		for(int i = 0; i < notCareEvents.length; i++){
			if(notCareEvents[i] == event)
				return false;
		}
		return super.isCareEvent(event);
	}
}
