/*
 * Mirrors the whole feedback-detail response as nested read-only beans: data wraps the user's own
 * feedback (text, pictures, time) and the list of replies to it. Nothing here sets a default, so a
 * missing level stays null and callers must check each one.
 */
package com.weltenia.smarthome.entity;

import java.util.List;

/**
 * 一条反馈的详情: user/feedback/{id}/answers 的整个应答; picurl为";"分隔的图片地址
 */
public class RecodeDetail {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private UserFeedbackBean userFeedback;
        private List<AnswersBean> answers;

        public UserFeedbackBean getUserFeedback() {
            return userFeedback;
        }

        public List<AnswersBean> getAnswers() {
            return answers;
        }

        public static class UserFeedbackBean {
            private String content;
            private String picurl;
            private long createTime;

            public String getContent() {
                return content;
            }

            public String getPicurl() {
                return picurl;
            }

            public long getCreateTime() {
                return createTime;
            }
        }

        /**
         * One reply to the feedback, text and time only; unlike the feedback itself it carries no
         * pictures.
         */
        public static class AnswersBean {
            private String content;
            private long createTime;

            public String getContent() {
                return content;
            }

            public long getCreateTime() {
                return createTime;
            }
        }
    }
}
