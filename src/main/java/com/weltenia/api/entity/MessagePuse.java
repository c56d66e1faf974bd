/*
 * Holds one pushed message's content, creation time and type name; there are only getters, so
 * nothing in this class sets the fields.
 */
package com.weltenia.api.entity;

/**
 * 服务器推送消息的内容 (HTTP message/{id} 的 data)
 */
public class MessagePuse {
	private String content;
	private long createTime;
	private String messageTypeName;

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getMessageTypeName() {
		return messageTypeName;
	}
}
