/*
 * Builds a three-level tree of Area nodes from a raw resource once, in the constructor, then walks
 * that tree with a chain of list dialogs. Each pick opens the next level, and the third pick hands
 * the filled six-slot array to the callback. One result array is shared by the whole chain, and
 * cancelling any dialog ends it with onFail(null).
 */
package com.weltenia.smarthome.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.weltenia.api.util.Callback;
import com.weltenia.smarthome.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市区选择: 依次选省, 市, 区, 回调 {省代码, 省名, 市代码, 市名, 区代码, 区名}.
 * 数据在 res/raw/cities: 每行 "代码 名称", 市缩进一个tab, 区缩进两个tab
 */
public class CityPicker {

    private final Activity mActivity;
    private final Area mRoot = new Area(null, null);

    public CityPicker(Activity activity) {
        mActivity = activity;
        load();
    }

    public void showCity(View view, Activity activity, Callback callback) {
        // A fresh array on every call keeps an earlier pick out of this one.
        choose(mRoot, new String[6], 0, callback);
    }

    private void choose(final Area parent, final String[] result, final int level, final Callback callback) {
        String[] names = new String[parent.children.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = parent.children.get(i).name;
        }
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.select_area)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Area area = parent.children.get(which);
                        // Level n fills slots 2n and 2n+1: a level-1 pick writes its code to
                        // result[2] and its name to result[3].
                        result[level * 2] = area.code;
                        result[level * 2 + 1] = area.name;
                        if (level == 2) {
                            callback.onSuccess(result);
                        } else {
                            choose(area, result, level + 1, callback);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onFail(null);
                    }
                })
                .show();
    }

    private void load() {
        // last[d] is the newest node at depth d, so a line with d tabs becomes a child of
        // last[d-1], the nearest earlier line one tab shallower.
        Area[] last = new Area[3];
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                mActivity.getResources().openRawResource(R.raw.cities), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                int level = 0;
                while (line.charAt(level) == '\t') {
                    level++;
                }
                // Limit 2 splits only at the first space, so a name that contains spaces stays
                // whole.
                String[] parts = line.trim().split(" ", 2);
                Area area = new Area(parts[0], parts[1]);
                (level == 0 ? mRoot : last[level - 1]).children.add(area);
                last[level] = area;
            }
        } catch (IOException e) {
            // On a read error the tree keeps the lines that were read before it.
            e.printStackTrace();
        }
    }

    private static class Area {
        final String code;
        final String name;
        final List<Area> children = new ArrayList<>();

        Area(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }
}
