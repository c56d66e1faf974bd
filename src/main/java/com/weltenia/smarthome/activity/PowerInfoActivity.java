/*
 * Shows a device's electricity report: current power, total use, the start and use of the last-on
 * period, and a line chart of use per month built from daily readings. The readings come from the
 * kit as KitElecApi, addressed by the integer "handle" extra read in onInit. initData fills the
 * text views and rebuilds mList_time and mList_elec; getLineData turns those lists into chart data
 * and showChart draws it. Tapping the last-on row asks for confirmation, clears the readings
 * through the kit and redraws the screen the same way.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.wukit.clibinterface.ClibElecDaysInfo;
import com.ixnezo.wukit.clibinterface.ClibElecInfo;
import com.ixnezo.wukit.clibinterface.ClibElecItem;
import com.ixnezo.wukit.kitapis.KitElecApi;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.TimeUtils;
import com.weltenia.smarthome.widget.ActionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PowerInfoActivity extends BaseActivity{
	private ActionBar mActionBar;
	private LineChart mChart;
	private TextView mPower_current;
	private TextView mPower_total;
	private TextView mPower_stage_startime;
	private TextView mPower_stage;
	private LinearLayout mLinearlaout_stage;
	/**
	 * The handle the kit uses to address this device's readings; it is passed to elecGetInfo and
	 * elecClear.
	 */
	private int mHandle;
	private ClibElecInfo mElecInfo;
	
	
	/**
	 * Month labels and month totals, kept index-aligned. initData replaces both lists, so readers
	 * must take them from the fields after it runs.
	 */
	private List<String> mList_time = new ArrayList<String>();
	private List<Integer> mList_elec = new ArrayList<Integer>();
	
	
	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_powerinfo);
		mHandle = getIntent().getExtras().getInt("handle");
	}
	
	@Override
	protected void onFindViews() {
		super.onFindViews();
		mActionBar = (ActionBar) findViewById(R.id.actionbar);	
		mActionBar.setTitle(R.string.elec_report);
		
		mPower_current = (TextView) findViewById(R.id.power_current);
		mPower_total = (TextView) findViewById(R.id.power_total);		
		mPower_stage_startime = (TextView) findViewById(R.id.power_stage_startime);
		mPower_stage = (TextView) findViewById(R.id.power_stage);
		mLinearlaout_stage = (LinearLayout) findViewById(R.id.linearlaout_stage);
		mChart = (LineChart) findViewById(R.id.chart);
		

		mLinearlaout_stage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogClear();
			}
		});

		// Must run before building the chart; if the kit is not KitElecApi or returns no info,
		// both lists stay empty and the chart shows no data.
		initData();
		
		LineData mLineData = getLineData(mList_time, mList_elec);
        showChart(mChart, mLineData, -1);
		
	}

	private void DialogClear() {
		  // Not cancelable, so the dialog closes only through its two buttons.
		  new AlertDialog.Builder(this)
		  .setTitle(R.string.prompt)
		  .setMessage(R.string.clear_elec_data)
		  .setCancelable(false)
		  .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int which) {
		    dialog.dismiss();
		   }
		   })
		  .setPositiveButton(R.string.clear, new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int which) {
			   clear();
		   }
		  }).create().show();

	}
	
	private void clear() {
		
	      // Clears the data through the kit, then shows what it holds as the screen does when it opens.
	      ((KitElecApi) GlobalApplication.getKit()).elecClear(mHandle);
	      initData();
	      showChart(mChart, getLineData(mList_time, mList_elec), -1);
	}

	private void showChart(LineChart lineChart, LineData lineData, int color) {
        lineChart.setDrawBorders(false);  //是否在折线图上添加边框  
        lineChart.setDescription("");// 数据描述
        // 如果没有数据的时候，会显示这个，类似listview的emtpyview  
        lineChart.setNoDataTextDescription("You need to provide data for the chart.");  
        lineChart.setAlpha(0.8f);

        lineChart.getAxisLeft().setDrawGridLines(false);
        lineChart.getAxisLeft().setGridColor(Color.TRANSPARENT);

        
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        lineChart.getAxisRight().setDrawGridLines(false);
        
        lineChart.setDrawGridBackground(false);

        lineChart.setGridBackgroundColor(0x70FFFFFF);
  
        // Touch, drag and zoom are all off, so the chart is display only.
        lineChart.setTouchEnabled(false); // 设置是否可以触摸  
  
        lineChart.setDragEnabled(false);// 是否可以拖拽  

        lineChart.setScaleEnabled(false);// 是否可以缩放  
  
        lineChart.setPinchZoom(false);
  
        // The caller passes -1, which as a color int is opaque white.
        lineChart.setBackgroundColor(color);// 设置背景  
  
        lineChart.setData(lineData); // 设置数据  
        
        Legend mLegend = lineChart.getLegend(); // 设置比例图标示，就是那个一组y的value的  
  
        mLegend.setEnabled(false);
  
        mLegend.setForm(Legend.LegendForm.LINE);  
  
        mLegend.setFormSize(6f);  
  
        mLegend.setTextColor(Color.WHITE);
 
        lineChart.invalidate();
        
    }
   
    private LineData getLineData(List<String> mList_time, List<Integer> mList_elec) {
    	
    	     	
        List<Entry> entry_list = new ArrayList<Entry>();
  
        // The cast holds because both the field initializer and initData create ArrayLists.
        ArrayList<String> xValues = (ArrayList<String>) mList_time;
        
        ArrayList<Entry> yValues = new ArrayList<Entry>();
        
        for (int i = 0; i < mList_elec.size(); i++) {
			int j = mList_elec.get(i);
			// Each reading is divided by 100 and truncated to a whole number, e.g. 1234 becomes
			// 12.34 and then 12.
			double d =(double) j / 100;
			int i1 = (int) d;
		
        	// Takes the value first, then the x index, so point i lines up with the month label at
        	// index i.
        	yValues.add(new Entry(i1, i));
		}

        
        LineDataSet set1 = new LineDataSet(yValues, "");

        set1.setLineWidth(2f);//跟多的设置可以自己去看文档
  
        set1.setCircleSize(5f);

        set1.setDrawCircles(true);

        set1.setDrawValues(false);

        set1.setHighLightColor(Color.rgb(244, 117, 117));

        set1.setColor(Color.rgb(155, 192, 54));//设置曲线颜色  

        set1.setCircleColor(Color.rgb(246, 99, 21)); // 这里可以 修改点的颜色
  
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
  
        dataSets.add(set1); // 在这里可以添加多条曲线
  
        LineData lineData = new LineData(xValues, dataSets);

  
        return lineData;
        
    }

    private void initData() {
		
    	// Either early return leaves the views and both lists as they were, so a redraw after a
    	// clear shows the old lists.
    	if(!(GlobalApplication.getKit() instanceof KitElecApi)) return;
    	KitElecApi kit = (KitElecApi) GlobalApplication.getKit();
        mElecInfo = kit.elecGetInfo(mHandle);
        if(mElecInfo == null) return;
		// 当前功率		
	      float cur_power = mElecInfo.cur_milli_power / 1000f;
	        
	        mPower_current.setText(cur_power + "W");
	      // 累计用电量	      
	        int elec = mElecInfo.total_elec.elec;
	        // The total is divided by 1000 for display, e.g. 2500 shows as 2.5 followed by the
	        // unit string.
	        mPower_total.setText((double)elec/1000 + getString(R.string.degree));
	      // 上次开机时期和用电量  last_on_elec

	        ClibElecItem elecStage = mElecInfo.last_on_elec;
	        // Converts seconds to milliseconds; the long literal keeps the product in long
	        // arithmetic.
	        long begin_time = elecStage.begin_time * 1000L;
	        mPower_stage_startime.setText(getString(R.string.energy_date_duration, TimeUtils.getTime(begin_time, TimeUtils.DEFAULT_DATE_FORMAT)));
	        mPower_stage.setText((double)elecStage.elec/1000+getString(R.string.degree));
	      // 按天用电量，按月汇总      
	        ClibElecDaysInfo elecDays = mElecInfo.elec_days_info;
	        int count = elecDays.days_count;
	        // elec_data[0] is the day at nearest_data_time, and each higher index is one more day
	        // back.
	        long t = elecDays.nearest_data_time * 1000L;
	        short[] eles = elecDays.elec_data;
	        // 86,400,000 ms fits in an int; i*dayMs below is computed as a long because dayMs is
	        // long.
	        long dayMs = 1000 * 60 * 60 * 24;
	        mList_time = new ArrayList<String>();
	        mList_elec = new ArrayList<Integer>();
	        int monthTotal = 0;
	        String time = null;
	        // Walks from the newest day to the oldest. A month label is added when first seen, and
	        // the previous month's running total is pushed at that moment, so totals land in the
	        // same order as labels. Example: three days, two in month M (5 and 7) and one in month
	        // M-1 (9). At i=0 M is added and its total starts at 5; at i=1 it becomes 12; at i=2
	        // M-1 is added, 12 is pushed and M-1 starts at 9, which the check after the loop
	        // pushes.
	        for (int i = 0; i < count; i++) {
				long t1 = t-(i*dayMs);
				String time1 = TimeUtils.getTime(t1, TimeUtils.DATE_FORMAT_DATE);
				String time2 = TimeUtils.getTime(t1, TimeUtils.DATE_FORMAT_MONTH);

				if (mList_time.contains(time2)) {
					// When the last day falls in a month already seen, its reading is added and
					// that month's total pushed here. The lists are then equal in length, so the
					// step after the loop adds nothing.
					if (i == count - 1) {
						int j = monthTotal += eles[i];
						mList_elec.add(j);
					}
				} else {
					mList_time.add(time2);
					time = time2;
					if (i != 0) {
						mList_elec.add(monthTotal);
					}
					monthTotal = 0;
				}

				// A day counts toward the running total only when its date string contains the
				// current month label.
				if (time1.contains(time)) {
					monthTotal += eles[i];
				}
			}
	        // 最后一天开始新月份时补上该月用电量
	        if (mList_elec.size() < mList_time.size()) {
	        	mList_elec.add(monthTotal);
	        }
	        // Reversed so the chart runs from the oldest month to the newest, e.g. labels [M, M-1]
	        // become [M-1, M].
	        Collections.reverse(mList_time);
	        Collections.reverse(mList_elec);
	}
}
