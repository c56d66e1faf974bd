/*
 * Draws a circular temperature dial and turns finger drags on it into a setpoint. onDraw draws a
 * background bitmap and a pointer bitmap rotated by curDegree. dispatchTouchEvent moves the
 * pointer one degreeDelta step per event toward the finger; the angle then maps to curTpt in 0.5
 * steps above minTpt. While dragging, the value goes to an optional Handler and out as a
 * broadcast. On release, a changed value is committed to the SmartDevice. initData must run before
 * touch input, since it sets degreeDelta, minTpt and the device.
 */
package com.weltenia.smarthome.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.DataSendDelegate;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.UmengUtil;

import java.text.DecimalFormat;
import java.util.HashMap;

public class ThermalControlView extends View {
	private final static String TAG = ThermalControlView.class.getSimpleName();

	private float centerX, centerY;
	private int radius;
	/**
	 * Pointer angle, kept in 0..360 by the wrap steps in computeNewRotateDegree; it is drawn and
	 * converted with a +60 offset, so the minimum temperature sits at 300.
	 */
	private float curDegree;
	private float lastX, lastY;
	private Bitmap bgBitmap;
	private Bitmap pointerBitmap;
	/**
	 * Degrees of pointer travel per 0.5 temperature step; it stays 0 until initData sets it.
	 */
	private int degreeDelta;
	private Matrix rotateMatrix = new Matrix();
	private Matrix transMatrix = new Matrix();

	private int deviceType;

	public float curTpt = 0;
	/**
	 * Temperature shown at pointer angle 300 (offset angle 0); taken from the device in initData,
	 * otherwise 0.
	 */
	private float minTpt = 0;
	/** 是否可以旋转 */
	private boolean isRotate = false;

	// 设备热力类型
	private static final int SMARTDEVICE_TYPE_HEAT = 1;
	private static final int SMARTDEVICE_TYPE_AIR = 101;
	private Handler mHandler;

	private SmartDevice device;

	/** 是否更新完成 */
	private boolean isUpdate = true;
	/** 圆点pading */
	private int curPaddingDip = 20;
	/**
	 * The 20 dip padding converted to pixels for this display, e.g. 40 px at a density of 2.
	 */
	private int curPaddingPx = 0;
	private int screenHeight;

	/**
	 * Last setpoint loaded or committed; on release, the device is written only when curTpt
	 * differs from it.
	 */
	public float lastTpt = curTpt;

	@SuppressWarnings("deprecation")
	public ThermalControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		curPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, curPaddingDip,
				context.getResources().getDisplayMetrics());

		init(context, deviceType);
	}

	public ThermalControlView(Context context, AttributeSet attrs) {
		super(context, attrs);

		curPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, curPaddingDip,
				context.getResources().getDisplayMetrics());

		init(context, deviceType);
	}

	@SuppressWarnings("deprecation")
	public ThermalControlView(Context context) {
		super(context);

		curPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, curPaddingDip,
				context.getResources().getDisplayMetrics());

		init(context, deviceType);
	}

	/**
	 * Decodes the dial and pointer bitmaps, which onMeasure and onDraw read without null checks;
	 * both device-type branches load the same background resource.
	 */
	private void init(Context context, int deviceType) {
		Resources r = context.getResources();

		if (deviceType == 0 || deviceType == SMARTDEVICE_TYPE_HEAT) {
			bgBitmap = BitmapFactory.decodeResource(r, R.mipmap.round_main_bg_red);
		}

		if (deviceType == SMARTDEVICE_TYPE_AIR) {
			bgBitmap = BitmapFactory.decodeResource(r, R.mipmap.round_main_bg_red);
		}

		pointerBitmap = BitmapFactory.decodeResource(r, R.mipmap.switch_main);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is taken from the spec size whatever its mode; the measured height is also kept in
		// screenHeight for onDraw.
		int size = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(size, measureHeight(heightMeasureSpec));
		screenHeight = measureHeight(heightMeasureSpec);
	}

	private int measureWidth(int measureSpec) {
		int result = 0;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = bgBitmap.getWidth();

			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, measureSpec);
			}
		}

		return result;
	}

	/**
	 * With EXACTLY the spec size wins; otherwise the background height is used, capped by the spec
	 * size under AT_MOST.
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = bgBitmap.getHeight();

			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
	 	WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);  
        DisplayMetrics mDisplayMetrics = new DisplayMetrics(); 
        Display display = windowManager.getDefaultDisplay(); 
        display.getMetrics(mDisplayMetrics);
        int width = mDisplayMetrics.widthPixels;
        int height = mDisplayMetrics.heightPixels;
        
        // Half the measured height is used as the pivot for both scale steps below.
        int centery1 = this.screenHeight / 2;

		// The dial is centred on the display width, not the view width; centerY and radius come
		// from the unscaled background, and the touch maths uses these same values.
		centerX = width / 2;
		centerY = bgBitmap.getHeight() / 2;
		radius = bgBitmap.getWidth() / 2;
		
		int bitWidth = bgBitmap.getWidth();
		float scaleX =(width-curPaddingPx*2)/( float) bitWidth;

		// 平移绘制图片位图到中心位置
		transMatrix.setTranslate(centerX - bgBitmap.getWidth() / 2, 0);
		// preScale applies the scale before the translation, so it scales the bitmap about the
		// pivot in bitmap coordinates.
		transMatrix.preScale(COMPUTE_DEGREE, COMPUTE_DEGREE, centery1, centery1);
		canvas.drawBitmap(bgBitmap, transMatrix, null);

		// 平移根据旋转角度旋转后再绘制指针图片
		rotateMatrix.setTranslate(-pointerBitmap.getWidth() / 2, -pointerBitmap.getHeight() / 2);
		rotateMatrix.postRotate(curDegree + 60);
		rotateMatrix.postTranslate(centerX, centerY);
		rotateMatrix.preScale(COMPUTE_DEGREE, COMPUTE_DEGREE, centery1, centery1);
		canvas.drawBitmap(pointerBitmap, rotateMatrix, null);
	}

	/**
	 * Scale factor applied to both bitmaps in onDraw.
	 */
	private static final float COMPUTE_DEGREE = 0.82758623f;

	/** 计算点在圆上的距离 */
	private double computeDistance(float x, float y) {
		return Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY));
	}

	/** 计算点与圆中心所成的角度 */
	private int computeTouchDegree(float x, float y, double distance) {
		// acos gives 0..180 from the horizontal offset and is negated below the centre, so the
		// result runs clockwise on screen: left 0, up 90, right 180, down 270. A touch exactly at
		// the centre gives NaN, which casts to 0 and returns 180.
		int tempDegree = (int) (Math.acos((x - centerX) / distance) * 180 / Math.PI);
		
		if (y > centerY) {
			tempDegree = -tempDegree;
		}
		
		return 180 - tempDegree;
	}

	/** 计算需要旋转的角度 */
	private float computeNewRotateDegree(float x, float y, int degree) {
		// Moves at most one degreeDelta step per call. Within one step of the finger it only
		// re-enables rotation. Steps that would enter the bottom gap, between about 240 and 300,
		// return curDegree unchanged and clear isRotate, so MOVE events stop until the finger
		// comes back within one step of the pointer.
		float offsetDegree = degree - curDegree;
		float newDegree = curDegree;

		if (Math.abs(offsetDegree) < degreeDelta) {
			isRotate = true;
			return curDegree;
		}

		// Upper-left: above 270 the pointer goes forward through 360 to 0; otherwise it steps
		// toward the finger.
		if (x < centerX) {
			if (y <= centerY) {
				if (curDegree > 270) {
					newDegree += degreeDelta;

					if (newDegree >= 360) {
						newDegree -= 360;
					}
				} else {
					newDegree = offsetDegree > 0 ? (curDegree + degreeDelta) : (curDegree - degreeDelta);
				}
			} else {
				// Lower-left below 280 is inside the bottom gap.
				if (degree < 280) {
					isRotate = false;
					return curDegree;
				}

				if (curDegree < 270) {
					newDegree -= degreeDelta;

					if (newDegree < 0) {
						newDegree += 360;
					}
				} else {
					newDegree = offsetDegree > 0 ? (curDegree + degreeDelta) : (curDegree - degreeDelta);

					if (newDegree < 300) {
						isRotate = false;
						return curDegree;
					}
				}
			}
		} else {
			// Right half: a touch below the centre past 260 is inside the gap, and a step past 240
			// is refused.
			if (y > centerY && degree > 260) {
				isRotate = false;
				return curDegree;
			}

			if (curDegree > 270) {
				newDegree += degreeDelta;

				if (newDegree >= 360) {
					newDegree -= 360;
				}
			} else {
				newDegree = offsetDegree > 0 ? (newDegree + degreeDelta) : (newDegree - degreeDelta);

				if (newDegree > 240) {
					isRotate = false;
					return curDegree;
				}
			}
		}

		return newDegree;
	}

	/**
	 * Sends what = 1 with the temperature boxed as a Float; does nothing until setmHandler has
	 * been called.
	 */
	private void updateSettingTpt(float tptValue) {
		if (mHandler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = tptValue;

			mHandler.sendMessage(msg);
		}
	}

	protected void adjust() {
		boolean isSquirrel = getContext().getString(R.string.app_channel).equals("squirrel");
		// curTpt * 10 % 10 is the tenths digit. On the "squirrel" channel, 24.7 becomes 24.5 and
		// 24.3 becomes 24; other channels truncate to a whole degree.
		if (curTpt * 10 % 10 != 0 && isSquirrel) {
			if (curTpt * 10 % 10 >= 5) {
				curTpt = (int) curTpt + 0.5f;
				if (device != null && curTpt > device.getMaxTptSetting()) {
					curTpt = device.getMaxTptSetting();
				}
			} else {
				curTpt = (int) curTpt;
			}
		} else {
			curTpt = (int) curTpt;
		}
		// Clamps to the device maximum in every branch.
		if (device != null && curTpt > device.getMaxTptSetting()) {
			curTpt = device.getMaxTptSetting();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {// View 接受事件的处理方法

		float newX = event.getX();
		float newY = event.getY();

		double distance = computeDistance(newX, newY);

		int degree = computeTouchDegree(newX, newY, distance);
		// Computed before the switch, so even ACTION_DOWN may change isRotate here before it is
		// set again below.
		float newDegree = computeNewRotateDegree(newX, newY, degree);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press outside the radius is ignored; a press inside moves the pointer one step,
			// without rounding or broadcasting.
			isRotate = true;

			if (distance > radius) {
				isRotate = false;
				// 跳出函数，继续下次点击
				return true;
			}

			if (newDegree != curDegree) {
				curDegree = newDegree;
				lastX = newX;
				lastY = newY;
				invalidate();
				getTptByDegree(minTpt);

				updateSettingTpt(curTpt);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (distance > radius) {
				isRotate = false;
				// 跳出函数，继续下次点击
				return true;
			}
			if (isRotate && newDegree != curDegree) {// 根据需要旋转的角度和当前指针的角度对比，判断是否需要旋转指针
				curDegree = newDegree;
				lastX = newX;
				lastY = newY;
				invalidate();// 更新视图 ，更新后 会调用ondraw()方法
				getTptByDegree(minTpt);
				Log.e("e", "set t = " + curTpt);

				// Rounds after the angle-to-temperature conversion, then reports it to the handler
				// and broadcasts it with refresh false.
				adjust();

				updateSettingTpt(curTpt);

				broadcaseSettings(false);
			}

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRotate = false;
			if (this.device != null) {
				// lastTpt is set before adjust, so it keeps the unrounded value. isUpdate stays
				// false until a caller resets it through setUpdate.
				if (curTpt != lastTpt) {
					final float old = this.lastTpt;

					isUpdate = false;
					this.lastTpt = curTpt;

					adjust();

					device.setTptSetting(curTpt);
					device.commit(new DataSendDelegate() {

						@Override
						public void notifyTcpPacketSendSucceed(Object dataField) {
						}

						@Override
						public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
							// Posted to the main looper so the Toast is made on the UI thread,
							// whatever thread runs the callback.
							new Handler(Looper.getMainLooper()).post(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(getContext(), R.string.network_error_fail, Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
					Log4j.e("设置温度 = " + curTpt);
					broadcaseSettings(true);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("T", curTpt + "");
					params.put("device", device.getDeviceEntity().getPrdtype());
					UmengUtil.Event(getContext(), UmengUtil.UmengEventId.EventChangeT, params);
				}
			}
			break;
		}

		// Every event is consumed, including those outside the dial.
		return true;
	}

	/**
	 * 广播
	 */
	private void broadcaseSettings(boolean refresh) {
		// refresh is true only after a commit on release; changeTpt is always true.
		Intent intent = new Intent();
		intent.setAction("smartdevice.data.change");
		intent.putExtra("refresh", refresh);
		intent.putExtra("changeTpt", true);
		getContext().sendBroadcast(intent);
	}

	/** 获取以角度计算的温度 */
	private void getTptByDegree(float minTpt) {
		float myCurDegree = curDegree + 60;

		if (myCurDegree >= 360) {
			myCurDegree -= 360;
		}

		// For example, with minTpt 16, degreeDelta 11 and curDegree 94: (94 + 60) / 11 * 0.5 = 7,
		// so curTpt is 23.
		curTpt = (float) (minTpt + (myCurDegree / degreeDelta * 0.5));

		if (curTpt * 10 % 5 != 0) {
			System.out.println("curDegree = " + curDegree + " , curTpt = " + curTpt);
		}

		System.out.println("curDegree = " + curDegree + " , curTpt = " + curTpt);
	}

	/** 获取以温度计算出来的角度 */
	private void getDegreeByTpt(float newTpt, float minTpt) {
		if (newTpt == curTpt) {
			return;
		}

		// Inverse of getTptByDegree: 23 with minTpt 16 and degreeDelta 11 gives 7 / 0.5 * 11 - 60
		// = 94. The minimum gives -60, which wraps to 300. The result is truncated to whole
		// degrees.
		float myCurDegree = (newTpt - minTpt) / 0.5f * degreeDelta - 60;

		if (myCurDegree < 0) {
			myCurDegree += 360;
		}

		curDegree = (int) myCurDegree;
		invalidate();
	}

	/** 获取以温度计算出来的角度 */
	public void getDegreeByTpt(float newTpt) {
		// Uses the minTpt field. It moves only the pointer, leaves curTpt unchanged, and returns
		// early when the value equals curTpt.
		if (newTpt == curTpt) {
			return;
		}

		float myCurDegree = (newTpt - minTpt) / 0.5f * degreeDelta - 60;

		if (myCurDegree < 0) {
			myCurDegree += 360;
		}

		curDegree = (int) myCurDegree;
		invalidate();
	}

	public boolean isRotate() {
		return isRotate;
	}

	public double getCurTpt() {
		return curTpt;
	}

	/** 初始化设备数据 */
	public void initData(SmartDevice device) {
		// Without a device, 20 is used with 6 degrees per 0.5 step; minTpt is not changed here.
		if (device == null) {
			this.lastTpt = 20;
			this.curTpt = 20;
			this.degreeDelta = 6;

			getDegreeByTpt(this.curTpt, minTpt);
		} else {
			this.device = device;

			this.minTpt = device.getMinTptSetting();
			// Spreads 300 degrees over the range in half steps. For min 16 and max 30, degreeF is
			// 300 / 14 ≈ 21.43, which is not even, so 10.71 is floored to 10.7, reduced by 0.1 and
			// rounded to 11. For a span of 25, degreeF is 12, which is even, so the half-value 6
			// is used. A span of 0 makes tempDegree infinite and sets it to 0.
			float tempDegree = 300f / (device.getMaxTptSetting() - device.getMinTptSetting()) / 2f;
			float degreeF = 300f / (device.getMaxTptSetting() - device.getMinTptSetting());
			if (degreeF % 2 == 0) {
				DecimalFormat df = new DecimalFormat("##0.0");
				// The comma replace lets Float.valueOf parse output from locales that use a
				// decimal comma.
				this.degreeDelta = Math.round(Float.valueOf(df.format(((float) Math.floor(tempDegree * 10)) / 10f).replace(",", ".")));
			} else {
				if (Float.isInfinite(tempDegree)) {
					tempDegree = 0;
				}
				DecimalFormat df = new DecimalFormat("##0.0");
				this.degreeDelta = Math.round(Float.valueOf(df.format(((float) Math.floor(tempDegree * 10)) / 10f - 0.1f).replace(",", ".")));
			}

			// Runs before curTpt is updated, because getDegreeByTpt returns early when the target
			// equals curTpt.
			getDegreeByTpt(device.getTptSetting(), minTpt);
			this.lastTpt = device.getTptSetting();
			this.curTpt = device.getTptSetting();
		}

		// Decodes both bitmaps again for the stored deviceType.
		init(getContext(), this.deviceType);
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}
}
