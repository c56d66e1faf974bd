/*
 * Shows one feedback item and its answers. The item arrives as the Parcelable extra "recode", and
 * its id builds a GET to user/feedback/{id}/answers whose JSON reply Gson parses into
 * RecodeDetail. The success callback fills the question text, a grid of picture URLs and a list of
 * answer texts. It also sets two relative-time labels, which showTime computes from the question's
 * creation time and the first answer's. The request is started from onFindViews after all views
 * are found, since the callback writes into them.
 */
package com.weltenia.smarthome.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.adapter.GridItemAdapter;
import com.weltenia.smarthome.adapter.ListItemAdapter;
import com.weltenia.smarthome.entity.RecodeDetail;
import com.weltenia.smarthome.entity.RecodeInfo;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.TimeUtils;
import com.weltenia.smarthome.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Detail_Recode extends BaseActivity {
    private ActionBar mActionBar;
    private TextView mRecode_question;
    private TextView mQuestion_time;
    private TextView mAnswer_time;
    private GridView mGrid;
    private ListView mRecode_answer;
    private TextView mText_system;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_detail_recode);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar= (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(getString(R.string.my_msg));
        mRecode_question = (TextView) findViewById(R.id.recode_question);
        mQuestion_time = (TextView) findViewById(R.id.question_time);
        mAnswer_time = (TextView) findViewById(R.id.answer_time);
        mGrid = (GridView) findViewById(R.id.gridV);
        mRecode_answer = (ListView) findViewById(R.id.recode_answer);
        mText_system = (TextView) findViewById(R.id.text_system);
        // 接口请求数据
           initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // Both getExtras and the recode extra must be present; without them this line throws
        // NullPointerException.
        RecodeInfo.DataBean.DataListBean recode = (RecodeInfo.DataBean.DataListBean) intent.getExtras().getParcelable("recode");
        String feedbackid = recode.getId();
        Rest rest = new Rest("user/feedback/"+feedbackid+"/answers");
          rest.get(new Callback() {
              // Creation time of the first answer, or the current time when there are none; it
              // feeds the answer-time label.
              private long mAnswerTime;
              @Override
              public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                  Gson gson = new Gson();
                  final RecodeDetail detail = gson.fromJson(rawJsonObj.toString(), RecodeDetail.class);
                  String content = detail.getData().getUserFeedback().getContent();
                  mRecode_question.setText(content);
                  //获取图片Url
                   String[] urls  = detail.getData().getUserFeedback().getPicurl().split(";");
                  //加载图片
                  GridItemAdapter GridAdapter = new GridItemAdapter(Activity_Detail_Recode.this, urls);
                  mGrid.setAdapter(GridAdapter);
                  //设置Listview内容

                  List<RecodeDetail.DataBean.AnswersBean> answers = detail.getData().getAnswers();
                  // A null answer list becomes empty so the loop and the size check below need no
                  // special case.
                  if (answers == null) {
                      answers = new ArrayList<>();
                  }
                  List<String> data = new ArrayList<>();
                  for (RecodeDetail.DataBean.AnswersBean answer : answers) {
                      String s = answer.getContent();
                      data.add(s);
                  }
                  //计算时间
                   long currentTime = TimeUtils.getCurrentTimeInLong();
                   long questionTime = detail.getData().getUserFeedback().getCreateTime();
                  //如果回复内容不为空
                  if(answers.size()!=0&&answers!=null){
                       // Only the first answer's time is used for the answer label.
                       mAnswerTime = answers.get(0).getCreateTime();
                  }else{
                      //数据为空时，默认是当前计算时间
                      mAnswerTime = TimeUtils.getCurrentTimeInLong();
                      //并且影藏text_system
                      mText_system.setVisibility(View.INVISIBLE);
                  }
                    // Both differences are elapsed times, which showTime reads as milliseconds.
                    long qtime = currentTime - questionTime;
                    long atime = currentTime - mAnswerTime;
                  //问题更新时间
                  showTime(qtime,mQuestion_time,questionTime);
                  //回复更新时间
                  showTime(atime,mAnswer_time,mAnswerTime);
                  ListItemAdapter ListAdapter = new ListItemAdapter(Activity_Detail_Recode.this, data);
                  mRecode_answer.setAdapter(ListAdapter);
              }

              @Override
              public void onFailure(JSONObject rawJsonObj, int state, String msg) {
              }

              @Override
              public void onError() {

              }
          });


    }
    /**
     * Maps elapsed milliseconds to a label. Above 60,000 and below 3,540,000 gives one_min_ago;
     * below 86,400,000 gives one_hour_ago; below 172,800,000 gives one_day_ago; from there on it
     * shows the date of foreTime. Up to 60,000, or negative, clears the text. Two hours,
     * 7,200,000, shows one_hour_ago. The largest product, 172,800,000, still fits in an int.
     */
    private void showTime(long time,TextView tv,long foreTime) {

        if(time>(1000*60)&&time<(1000*60*59)){
            //一小时之内
            tv.setText(R.string.one_min_ago);
        }else if(time>=(1000*60*59)&&time<(1000*60*60*24)){
            //一天之内
            tv.setText(R.string.one_hour_ago);
        }else if(time>=(1000*60*60*24)&&time<(1000*60*60*24*2)){
            //未满2天前
            tv.setText(R.string.one_day_ago);
        }else if(time>=(1000*60*60*24*2)){
            //两天前
            tv.setText(TimeUtils.getTime(foreTime, TimeUtils.DATE_FORMAT_DATE));
        }else{
            tv.setText("");
        }
    }
}
