/*
 * Lists the timers of the device named by the handle extra and lets the user add, open, toggle or
 * delete them. The timer info is fetched from the kit when views are found and again whenever
 * event 4 arrives, and the adapter draws rows straight from that shared object. A row click or the
 * add button starts PluginTimerEditActivity with the handle and a timer id, where zero means a new
 * timer. Toggle and delete call the kit directly and redraw the list at once.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.wukit.clibinterface.ClibBaseTimer;
import com.ixnezo.wukit.clibinterface.ClibPeriodTimer;
import com.ixnezo.wukit.clibinterface.ClibTimerInfo;
import com.ixnezo.wukit.kitapis.KitTimerApi;
import com.ixnezo.wukit.kits.WukitEventHandler;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;

public class PluginTimerListActivity extends BaseActivity implements View.OnClickListener,WukitEventHandler,AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener
{
	private ListView mTimerListView;
	private ActionBar mActionBar;
	private int handle;
	/**
	 * Latest result of timerGetInfo; while it is null the adapter shows no rows.
	 */
	private ClibTimerInfo timerInfo;
	private TimerAdapter adapter = new TimerAdapter();
	/**
	 * Null unless the global kit implements KitTimerApi.
	 */
	private KitTimerApi timerApi;
	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_plugin_timer_list);
		handle = getIntent().getIntExtra("handle", 0);
		
		if(GlobalApplication.getKit() instanceof KitTimerApi)
		{
			timerApi = (KitTimerApi) GlobalApplication.getKit();
		}
	}
	
	@Override
	protected void onFindViews() {
		super.onFindViews();
		mTimerListView = (ListView) findViewById(R.id.timer_list);
		mTimerListView.setAdapter(adapter);
		mTimerListView.setOnItemLongClickListener(this);
		mTimerListView.setOnItemClickListener(this);
		
		mActionBar = (ActionBar)findViewById(R.id.actionbar);
		mActionBar.setTitle(R.string.timer);
		mActionBar.getSumbitView().setText(R.string.add);
		mActionBar.getSumbitView().setOnClickListener(this);
		
		// The registration for events 0 to 99 on this handle lasts until onDestroy. The first load
		// follows, so the list has data before any event arrives.
		GlobalApplication.getKit().registerEvent(0, 99, handle, this);
		timerInfo = timerApi.timerGetInfo(handle);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_action:
		{
			Intent it = new Intent();
			it.putExtra("handle", handle);
			it.putExtra("timerId", 0);
			it.setClass(this, PluginTimerEditActivity.class);
			startActivity(it);
		}
			break;
		}
	}

	@Override
	public void callback(int wukitEvent, int obj_handle, int err_no) {
		
		// Only event 4 is handled: it reloads the timer info for this screen's handle and redraws.
		// The callback ignores other events, obj_handle and err_no.
		switch(wukitEvent)
		{
		case 4:
			timerInfo = timerApi.timerGetInfo(handle);
			adapter.notifyDataSetChanged();
			break;
		}
	}
	
	/**
	 * Returns bit n of status as 0 or 1. Example: status 6 and n 1 give 6&2 = 2, shifted right to
	 * 1.
	 */
	protected int getBitN(int status,int n){
		double temp = Math.pow(2, n);
		return (status&(int)temp)>>n;
	}

	/**
	 * Returns the repeat label rather than setting a view: the day strings for bits 0 to 6 in
	 * order, the everyday string when all seven are set, and the no-repeat string when none are.
	 */
	protected String setWeekViews(byte week)
	{
		int bit0 = getBitN(week, 0);
		int bit1 = getBitN(week, 1);
		int bit2 = getBitN(week, 2);
		int bit3 = getBitN(week, 3);
		int bit4 = getBitN(week, 4);
		int bit5 = getBitN(week, 5);
		int bit6 = getBitN(week, 6);
		boolean isAll = true;
		StringBuffer sb = new StringBuffer();
		
		
		if(bit0 == 1) sb.append(getString(R.string.week1));
		else isAll=false;
		if(bit1 == 1) sb.append(getString(R.string.week2));
		else isAll=false;
		if(bit2 == 1) sb.append(getString(R.string.week3));
		else isAll=false;
		if(bit3 == 1) sb.append(getString(R.string.week4));
		else isAll=false;
		if(bit4 == 1) sb.append(getString(R.string.week5));
		else isAll=false;
		if(bit5 == 1) sb.append(getString(R.string.week6));
		else isAll=false;
		if(bit6 == 1) sb.append(getString(R.string.week7));
		else isAll=false;

		if(isAll)
			return getString(R.string.everyday);
		if(TextUtils.isEmpty(sb.toString())){
			return getString(R.string.no_repeat);
		}
		return sb.toString();
	}
	
	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder
	{
		public TextView stime,etime,days;
		public ImageView enable;
		public View bar;
		public void initView(View parent)
		{
			stime = (TextView) parent.findViewById(R.id.stime);
			etime = (TextView) parent.findViewById(R.id.etime);
			days = (TextView) parent.findViewById(R.id.days);
			enable = (ImageView) parent.findViewById(R.id.deviceToggle);
			bar = (View) parent.findViewById(R.id.container);
		}
	}
	
	class TimerAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			// Zero rows when no info is loaded or the info has no timer list.
			if(timerInfo == null) return 0;
			return timerInfo.timers != null ? timerInfo.timers.size() : 0;
		}

		@Override
		public ClibBaseTimer getItem(int arg0) {
			if(timerInfo == null) return null;
			return timerInfo.timers.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Takes the holder from the recycled view's tag or makes a new one, then fills start, end
		 * and days from the timer. Period timers show an end time derived from the duration; plain
		 * timers hide the end view.
		 */
		@Override
		public View getView(final int pos, View conv, ViewGroup arg2) {
			ViewHolder holder;
			if(conv == null)
			{
				holder = new ViewHolder();
				conv = LayoutInflater.from(PluginTimerListActivity.this).inflate(R.layout.timer_item, null);
				holder.initView(conv);
				conv.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) conv.getTag();
			}
			final ClibBaseTimer timer = getItem(pos);
			
			if(timerInfo!=null){//定时器信息不为空
				if(timerInfo.is_support_period_timer){//支持周期定时器
					ClibPeriodTimer periodTimer = (ClibPeriodTimer) timer;
					holder.stime.setText(String.format("%02d", periodTimer.hour)+":"+String.format("%02d", periodTimer.minute)+getString(R.string.enable));
					// The end time is start plus duration, wrapped once it reaches 1440. Example: 23:00
					// with duration 90 gives 1470-1440 = 30, shown as 00:30.
					int stmin = periodTimer.hour*60+periodTimer.minute; 
					int etmin = stmin + periodTimer.duration;
					if(etmin>=1440){
						etmin -= 1440;
					}
					int hour = etmin/60;
					int minute = etmin%60;
					holder.etime.setVisibility(View.VISIBLE);
					holder.etime.setText(String.format("%02d", hour)+":"+String.format("%02d", minute)+getString(R.string.disable));
					holder.days.setText(setWeekViews(periodTimer.week));
				}else{
					holder.stime.setText(String.format("%02d", timer.hour)+":"+String.format("%02d", timer.minute));
					holder.etime.setVisibility(View.GONE);
					holder.days.setText(setWeekViews(timer.week));
				}
				if(timer.enable)
				{
					holder.enable.setImageResource(R.mipmap.switch_on);
				}
				else
				{
					holder.enable.setImageResource(R.mipmap.switch_off);
				}
				// The toggle flips enable on the entry held in timerInfo, sends it with timerSet
				// and redraws, so the row changes before any reload from the device.
				holder.enable.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ClibBaseTimer timer = getItem(pos);
						timer.enable = !timer.enable;
						timerApi.timerSet(handle, timer);
						notifyDataSetChanged();
					}
				});
			}
			return conv;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
			long id) {
		// Returning true consumes the long press, so onItemClick does not also fire.
		ClibBaseTimer timer = (ClibBaseTimer) parent.getItemAtPosition(pos);
		popupDeleteItem(timer);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		ClibBaseTimer timer = (ClibBaseTimer) parent.getItemAtPosition(pos);
		Intent it = new Intent();
		it.putExtra("handle", handle);
		// timer.id is a byte, so the extra is stored as a byte for the edit screen's getByte.
		it.putExtra("timerId", timer.id);
		it.setClass(this, PluginTimerEditActivity.class);
		startActivity(it);
	}
	
	/**
	 * Asks before deleting, and skips timers whose id is 0. The redraw uses the current timerInfo,
	 * which is replaced the next time event 4 arrives.
	 */
	protected void popupDeleteItem(final ClibBaseTimer timer){
		AlertDialog.Builder builder = new AlertDialog.Builder(PluginTimerListActivity.this);
		builder.setMessage(R.string.del_timer);
		builder.setTitle(R.string.prompt);
		builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				byte timeId = timer.id;
				if(timeId != 0){
					timerApi.timerDelete(handle,timeId);
					adapter.notifyDataSetChanged();
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onFindViews.
		GlobalApplication.getKit().unRegisterEvent(this);
	}
}
