/*
 * Edits or creates one timer on the device named by the handle extra, where a timerId extra of
 * zero means a new timer. onCreate fetches the timer info from the kit, finds the timer with the
 * matching id (or makes a fresh one, period or plain depending on is_support_period_timer) and
 * fills the start, end and repeat views. save repeats the same lookup, reads the views back and
 * sends the timer with timerSet. The end time is kept only as text and becomes a duration in
 * minutes on save. The repeat days live in the week field as a seven-bit mask shared by
 * setWeekViews, showSettingDialog and save.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixnezo.wukit.clibinterface.ClibBaseTimer;
import com.ixnezo.wukit.clibinterface.ClibPeriodTimer;
import com.ixnezo.wukit.clibinterface.ClibTimerInfo;
import com.ixnezo.wukit.kitapis.KitTimerApi;
import com.ixnezo.wukit.kits.WukitEventHandler;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.DateUtil;
import com.weltenia.smarthome.widget.ActionBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PluginTimerEditActivity extends BaseActivity implements WukitEventHandler,View.OnClickListener {

	/**
	 * Stays null unless the global kit implements KitTimerApi; every later timer call goes through
	 * it.
	 */
	private KitTimerApi timerApi;
	private TextView mModeTv,mTempTv,mSTimeTv,mETimeTv,mRepeatTv;
	private ActionBar mActionBar;

	/**
	 * Id of the timer being edited, read from the extras; zero selects the create path in onCreate
	 * and save and makes onClickDel skip the delete.
	 */
	private byte timerId;
	/**
	 * Repeat days as a bit mask, from bit 0 for the first day string to bit 6 for the seventh; the
	 * day dialog changes it and save writes it into the timer.
	 */
	private byte week;
	/**
	 * Device handle from the extras, used for every timer call and for event registration.
	 */
	private int handle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_edit);
		
		mModeTv = (TextView)findViewById(R.id.mode);
		mTempTv = (TextView)findViewById(R.id.t);
		mSTimeTv = (TextView)findViewById(R.id.stime);
		mETimeTv = (TextView)findViewById(R.id.etime);
		mRepeatTv = (TextView)findViewById(R.id.repeat);
		
		mModeTv.setOnClickListener(this);
		mTempTv.setOnClickListener(this);
		mSTimeTv.setOnClickListener(this);
		mETimeTv.setOnClickListener(this);
		mRepeatTv.setOnClickListener(this);
		
		mActionBar = (ActionBar)findViewById(R.id.actionbar);
		mActionBar.setTitle(R.string.timer);
		mActionBar.getSumbitView().setText(R.string.save);
		mActionBar.getSumbitView().setOnClickListener(this);
		Bundle extras = getIntent().getExtras();
		
		handle = extras.getInt("handle",0);
		timerId = extras.getByte("timerId");
		
		if(GlobalApplication.getKit() instanceof KitTimerApi)
		{
			timerApi = (KitTimerApi)GlobalApplication.getKit();
		}
		ClibTimerInfo timerInfo = timerApi.timerGetInfo(handle);
		ClibBaseTimer timer = null;
		ClibPeriodTimer periodTimer = null;
		
 		// A nonzero id means an existing timer taken from the fetched list; if no entry matches,
 		// both locals stay null and the method returns at the check below with the views unfilled.
 		if(timerId != 0)
		{
			if( timerInfo == null )	return;
			for(ClibBaseTimer bTimer : timerInfo.timers)
			{
				if( bTimer.id == timerId)
				{
					if(timerInfo.is_support_period_timer){
						// On devices that support period timers the list entries are cast to
						// ClibPeriodTimer, so the stored timers must be of that type.
						periodTimer = (ClibPeriodTimer) bTimer;
					}else{
						timer = bTimer;
					}
					break;
				}
			}
		}
		else
		{
			if( timerInfo == null )	return;
			if(timerInfo.is_support_period_timer){
				periodTimer = new ClibPeriodTimer();
			}else{
				timer = new ClibBaseTimer();
			}
		}
		if( periodTimer == null && timer == null )	return;

		// The end time is start plus duration in minutes, wrapped at midnight. Example: 22:30
		// with duration 120 gives 1350+120=1470, minus 1440 = 30, shown as 00:30.
		if(timerInfo.is_support_period_timer){
			periodTimer.id = timerId;
			int stmin = periodTimer.hour*60+periodTimer.minute; 
			int etmin = stmin + periodTimer.duration;
			if(etmin >= 1440){
				etmin -= 1440;
			}
			int temp_hour = etmin/60;
			int temp_minute = etmin%60;
			mSTimeTv.setText(String.format("%02d",periodTimer.hour)+":"+String.format("%02d",periodTimer.minute));
			mETimeTv.setText(String.format("%02d",temp_hour)+":"+String.format("%02d",temp_minute));
			this.week = periodTimer.week;
			setWeekViews(this.week);
			
		}else{
			// Plain timers have no duration, so only the repeat text is filled here; the start and
			// end views are not set for them.
			timer.id = timerId;
			this.week = timer.week;
			setWeekViews(this.week);
		}
	}

	/**
	 * Builds the repeat label from bits 0 to 6 of week, appending the day strings in bit order;
	 * when all seven are set the everyday string is shown instead, and with none set the label is
	 * empty. Example: week 5 (bits 0 and 2) shows the first and third day strings.
	 */
	protected void setWeekViews(byte week)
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
			mRepeatTv.setText(getString(R.string.everyday));
		else
			mRepeatTv.setText(sb.toString());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Listens for events 400 to 499 on this handle only while the screen is visible; onStop
		// makes the paired unregister, and the callback below ignores them all.
		GlobalApplication.getKit().registerEvent(400, 499, handle, this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		GlobalApplication.getKit().unRegisterEvent(this);
	}
	
	/**
	 * Returns the minutes from start to end and adds a day when end is earlier. Example: 22:30 to
	 * 00:30 gives 30+1440-1350 = 120; equal times give 0.
	 */
	private short calcDuration(byte sth, byte stm, byte eth, byte etm)
	{
		int start, end;
		if( eth == 255 )	return (short) 0xffff;
		start = sth*60 + stm;
		end = eth*60 + etm;
		if( end >= start )
			return (short) (end - start);
		return (short) ((end+24*60) - start);
	}

	/**
	 * Deletes only a timer that already has an id; for a new one it just closes the screen.
	 */
	public void onClickDel(View v){
		if(timerId != 0){
			timerApi.timerDelete(handle,timerId);
		}
		finish();
	}
	
	@Override
	public void callback(int wukitEvent, int handle, int err_no) {
	}

	/**
	 * Opens a 24-hour picker preset from the view's text when that text has the form H:M. On OK it
	 * writes the picked time back zero-padded as HH:mm, the form save parses. An empty view is
	 * given the current time in HH-mm form, which has no colon, so the picker is not preset from
	 * it.
	 */
	protected void popupTimePicker(final TextView textview){
		String date = textview.getText().toString();
		if(date == null||TextUtils.isEmpty(date)){
			Date dat = new Date();
			SimpleDateFormat matter1=new SimpleDateFormat("HH-mm");
			date=matter1.format(dat);
		}
		LayoutInflater inflater1 = LayoutInflater.from(this);
		final View view = inflater1.inflate(R.layout.dialog_date_selector, null);
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.un_group);
		dialog.setView(view);
		dialog.create();
		final TimePicker mPicker = (TimePicker)view.findViewById(R.id.date);
		mPicker.setIs24HourView(true);
		String[] time = date.split(":");
		if(time.length == 2){
			int hour = Integer.parseInt(time[0]);
			int min = Integer.parseInt(time[1]);
			mPicker.setCurrentHour(hour);
			mPicker.setCurrentMinute(min);
		}
		// show returns the dialog, so the OK and cancel buttons inside the custom view can dismiss
		// it.
		final AlertDialog dialog2 = dialog.show();
		view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int hour = mPicker.getCurrentHour();
				int minute = mPicker.getCurrentMinute();
				String date=String.format("%02d", hour)+":"+String.format("%02d", minute);
				textview.setText(date);
				dialog2.dismiss();
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog2.dismiss();
			}
		});
	}

	
	/**
	 * Reads start and end from the views, derives the duration, and looks the timer up again the
	 * same way as onCreate, since only the views and week carry over between the two. The timer is
	 * switched on; plain timers get start and week but no duration. If no info or no matching
	 * timer is found it returns without a toast and without finishing.
	 */
	protected void save()
	{	
		String starttime = mSTimeTv.getText().toString();
		String endtime = mETimeTv.getText().toString();
		Date start_date = DateUtil.parseDate(starttime, "HH:mm");
		Date end_date = DateUtil.parseDate(endtime, "HH:mm");
		//set time
		byte sth =(byte) start_date.getHours();
		// Only the hour and minute fields of the parsed Dates are used; their date part plays no
		// role.
		byte stm =(byte) start_date.getMinutes();
		byte eth =(byte) end_date.getHours();
		byte etm =(byte) end_date.getMinutes();

		short duration = calcDuration(sth, stm, eth, etm);
		
		ClibTimerInfo timerInfo = timerApi.timerGetInfo(handle);
		ClibBaseTimer timer = null;
		ClibPeriodTimer periodTimer = null;
		if(timerId != 0)
		{
			if( timerInfo == null ) return;
			for(ClibBaseTimer bTimer : timerInfo.timers)
			{
				if( bTimer.id == timerId)
				{
					if(timerInfo.is_support_period_timer){
						periodTimer = (ClibPeriodTimer)bTimer;
					}else{
						timer = bTimer;
					}
					break;
				}
			}
		}
		else
		{
			if( timerInfo == null ) return;
			if(timerInfo.is_support_period_timer){
				periodTimer = new ClibPeriodTimer();
			}else{
				timer = new ClibBaseTimer();
			}
		}
		if( periodTimer == null && timer == null ) return;
		if(timerInfo.is_support_period_timer){
			periodTimer.id = timerId;
			periodTimer.hour = sth;
			periodTimer.minute = stm;
			periodTimer.week = this.week;
			periodTimer.onoff = true;
			periodTimer.duration = duration;
			timerApi.timerSet(handle, periodTimer);
		}else{
			timer.id = timerId;
			timer.hour = sth;
			timer.minute = stm;
			timer.week = this.week;
			timer.onoff = true;
			timerApi.timerSet(handle, timer);
		}
		
		toast(getString(R.string.set_success));
	
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only the save button, the two time views and the repeat view have cases. Clicks on the
		// mode and temperature views, which also use this listener, do nothing.
		switch(v.getId())
		{
		case R.id.submit_action:
			save();
			break;
		case R.id.stime:
			popupTimePicker(mSTimeTv);
			break;
		case R.id.etime:
			popupTimePicker(mETimeTv);
			break;
		case R.id.repeat:
			showSettingDialog();
			break;	
		}
	}


	/**
	 * Returns bit n of status as 0 or 1 by masking with 2^n and shifting back. Example: status 5
	 * and n 2 give 5&4 = 4, shifted right by 2 to 1.
	 */
	protected int getBitN(int status,int n){
		double temp = Math.pow(2, n);
		return (status&(int)temp)>>n;
	}
	
	/**
	 * Shows seven day check boxes preset from the week bits. OK rebuilds week with box i setting
	 * bit i, then refreshes the repeat label; cancel leaves week unchanged. Example: ticking only
	 * the first and third boxes gives 1|4 = 5.
	 */
	protected void showSettingDialog() {
		LayoutInflater inflater1 = LayoutInflater.from(this);
		final View view = inflater1.inflate(R.layout.dialog_edit_week, null);
		final CheckBox dayCb1 = (CheckBox)view.findViewById(R.id.day1);
		final CheckBox dayCb2 = (CheckBox)view.findViewById(R.id.day2);
		final CheckBox dayCb3 = (CheckBox)view.findViewById(R.id.day3);
		final CheckBox dayCb4 = (CheckBox)view.findViewById(R.id.day4);
		final CheckBox dayCb5 = (CheckBox)view.findViewById(R.id.day5);
		final CheckBox dayCb6 = (CheckBox)view.findViewById(R.id.day6);
		final CheckBox dayCb7 = (CheckBox)view.findViewById(R.id.day7);

		int bit0 = getBitN(week, 0);
		int bit1 = getBitN(week, 1);
		int bit2 = getBitN(week, 2);
		int bit3 = getBitN(week, 3);
		int bit4 = getBitN(week, 4);
		int bit5 = getBitN(week, 5);
		int bit6 = getBitN(week, 6);
		
        dayCb1.setChecked(bit0 == 1);
        dayCb2.setChecked(bit1 == 1);
        dayCb3.setChecked(bit2 == 1);
        dayCb4.setChecked(bit3 == 1);
        dayCb5.setChecked(bit4 == 1);
        dayCb6.setChecked(bit5 == 1);
        dayCb7.setChecked(bit6 == 1);
        
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.select_date);
		dialog.setView(view);
		dialog.create();
		final AlertDialog dialog2 = dialog.show();

		Button bt_test = (Button) view.findViewById(R.id.ok);
		bt_test.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<CheckBox> checkBoxs = new ArrayList<CheckBox>();
				checkBoxs.add(dayCb1);
				checkBoxs.add(dayCb2);
				checkBoxs.add(dayCb3);
				checkBoxs.add(dayCb4);
				checkBoxs.add(dayCb5);
				checkBoxs.add(dayCb6);
				checkBoxs.add(dayCb7);
				// Cleared first, so unticked days drop out of the mask.
				week = 0;
				for(int i = 0;i<checkBoxs.size();i++){
					if(checkBoxs.get(i).isChecked()){
						week |= 1<<i;
					}
				}
				setWeekViews(week);
				dialog2.dismiss();
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog2.dismiss();
			}
		});
	}
	
}
