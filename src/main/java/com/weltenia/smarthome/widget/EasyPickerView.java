package com.weltenia.smarthome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * 文字列表选择器 (消息与反馈的工作带来完整的控件): 数据列表与滚动回调
 */
public class EasyPickerView extends NumberPicker {

    public interface OnScrollChangedListener {
        void onScrollChanged(int curIndex);

        void onScrollFinished(int curIndex);
    }

    public EasyPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataList(List<String> list) {
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, list.size() - 1));
        setDisplayedValues(list.toArray(new String[0]));
    }

    public void setOnScrollChangedListener(final OnScrollChangedListener listener) {
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onScrollChanged(newVal);
                listener.onScrollFinished(newVal);
            }
        });
    }
}
