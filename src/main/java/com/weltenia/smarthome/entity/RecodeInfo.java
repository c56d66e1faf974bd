/*
 * Mirrors one page of the feedback list response: data holds the server's total count and the rows
 * of this page. Each row can be written to a Parcel, so a single feedback entry can travel in an
 * Intent or Bundle.
 */
package com.weltenia.smarthome.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 反馈记录分页: user/{uid}/feedbacks 的整个应答
 */
public class RecodeInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Count across all pages as sent by the server, not the size of dataList.
         */
        private int total;
        private List<DataListBean> dataList;

        public int getTotal() {
            return total;
        }

        public List<DataListBean> getDataList() {
            return dataList;
        }

        public static class DataListBean implements Parcelable {
            private String id;
            private String content;
            private long createTime;

            public String getId() {
                return id;
            }

            public String getContent() {
                return content;
            }

            public long getCreateTime() {
                return createTime;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Write order must match the read order in createFromParcel (id, content,
                // createTime); Parcel fields are positional, so reordering one side garbles the
                // values.
                dest.writeString(id);
                dest.writeString(content);
                dest.writeLong(createTime);
            }

            public static final Creator<DataListBean> CREATOR = new Creator<DataListBean>() {
                @Override
                public DataListBean createFromParcel(Parcel in) {
                    // Builds through the implicit no-arg constructor and assigns the private
                    // fields directly, which the anonymous class nested inside DataListBean is
                    // allowed to do.
                    DataListBean bean = new DataListBean();
                    bean.id = in.readString();
                    bean.content = in.readString();
                    bean.createTime = in.readLong();
                    return bean;
                }

                @Override
                public DataListBean[] newArray(int size) {
                    return new DataListBean[size];
                }
            };
        }
    }
}
