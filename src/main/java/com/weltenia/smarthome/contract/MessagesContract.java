/*
 * MVP contract for the message list. The presenter loads one page per call, using a user id, a
 * start index, a page size and a message model. The page comes back to the view through
 * showMessages or loadMore.
 */
package com.weltenia.smarthome.contract;

import com.weltenia.smarthome.entity.MessageInfo;

import java.util.List;

/**
 * 消息列表的MVP约定
 */
public interface MessagesContract {

    interface View {
        void showMessages(List<MessageInfo.DataBean.DataListBean> messages);

        void loadMore(List<MessageInfo.DataBean.DataListBean> messages);
    }

    interface Presenter {
        void LoadMessages(String userId, int startIndex, int pageSize, int messageModel, Boolean isfresh);
    }
}
