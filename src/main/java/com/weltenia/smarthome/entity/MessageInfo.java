/*
 * Nested model of one paged message response: data holds a total and one page of DataListBean
 * messages. Each message is Parcelable, so it can be handed to another screen. Only status and
 * confirm can change after creation, so marking a message read or answering a request updates the
 * same object.
 */
package com.weltenia.smarthome.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 消息分页: message/user/{uid}/ 的整个应答
 */
public class MessageInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int total;
        private List<DataListBean> dataList;

        /**
         * Separate from the size of dataList, which holds only the current page.
         */
        public int getTotal() {
            return total;
        }

        public List<DataListBean> getDataList() {
            return dataList;
        }

        /**
         * 一条消息; messageData为json串(friendName, nickName, picUrl, equipments),
         * status 0为未读, confirm 0待处理 1已同意 2已拒绝
         */
        public static class DataListBean implements Parcelable {
            private int messageId;
            private int status;
            private String content;
            private long createTime;
            private int messageType;
            private String messageTypeName;
            private String messageData;
            private int confirm;

            public int getMessageId() {
                return messageId;
            }

            public int getStatus() {
                return status;
            }

            /**
             * Lets a caller mark the message as read locally without reloading the page.
             */
            public void setStatus(int status) {
                this.status = status;
            }

            public String getContent() {
                return content;
            }

            public long getCreateTime() {
                return createTime;
            }

            public int getMessageType() {
                return messageType;
            }

            public String getMessageTypeName() {
                return messageTypeName;
            }

            public String getMessageData() {
                return messageData;
            }

            public int getConfirm() {
                return confirm;
            }

            /**
             * Lets a caller record a local answer using the same 0/1/2 codes.
             */
            public void setConfirm(int confirm) {
                this.confirm = confirm;
            }

            /**
             * Returns 0 because the parcel holds only ints, longs and strings, and no file
             * descriptors.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The write order must match the read order in CREATOR; a new field has to be
                // added at the same place in both, or every later field is read into the wrong
                // slot.
                dest.writeInt(messageId);
                dest.writeInt(status);
                dest.writeString(content);
                dest.writeLong(createTime);
                dest.writeInt(messageType);
                dest.writeString(messageTypeName);
                dest.writeString(messageData);
                dest.writeInt(confirm);
            }

            public static final Creator<DataListBean> CREATOR = new Creator<DataListBean>() {
                @Override
                public DataListBean createFromParcel(Parcel in) {
                    // Fields are assigned directly after the no-argument constructor, since there
                    // is no constructor taking a Parcel; the reads follow writeToParcel's order.
                    DataListBean bean = new DataListBean();
                    bean.messageId = in.readInt();
                    bean.status = in.readInt();
                    bean.content = in.readString();
                    bean.createTime = in.readLong();
                    bean.messageType = in.readInt();
                    bean.messageTypeName = in.readString();
                    bean.messageData = in.readString();
                    bean.confirm = in.readInt();
                    return bean;
                }

                @Override
                public DataListBean[] newArray(int size) {
                    // Parcelable requires this to create typed arrays of messages.
                    return new DataListBean[size];
                }
            };
        }
    }
}
