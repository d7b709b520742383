/*
 * Holds one message: a numeric id, content type and status, plus a text title, brief text, full
 * content and a creation time kept as a string. It is either built empty and filled through
 * setters, or filled all at once by the full constructor.
 */
package com.obsalia.bean;

import com.obsalia.view.SlideView;

import java.io.Serializable;

public class MessageBean implements Serializable {
	private static final long serialVersionUID = -6136553755523247229L;
	private int id;
	private int ContentType;
	private String MessageTitle;
	private String BriefMessage;
	private String MessageContent;

	private String CreateTime;
	private int Status;
	/**
	 * slideView is public with no accessor; the full constructor assigns it along with the data
	 * fields. It is transient: a row is serialized without its view.
	 */
	public transient SlideView slideView;

	public int getContentType() {
		return ContentType;
	}

	public void setContentType(int contentType) {
		ContentType = contentType;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMessageTitle() {
		return MessageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		MessageTitle = messageTitle;
	}

	public String getBriefMessage() {
		return BriefMessage;
	}

	public void setBriefMessage(String briefMessage) {
		BriefMessage = briefMessage;
	}

	public String getMessageContent() {
		return MessageContent;
	}

	public void setMessageContent(String messageContent) {
		MessageContent = messageContent;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	/**
	 * Leaves the strings null and the ints zero until setters fill them.
	 */
	public MessageBean() {
	}

	/**
	 * Only id and slideView need this. to tell field from parameter, because the other fields are
	 * capitalized and their parameters are not.
	 */
	public MessageBean(int id, int contentType, String messageTitle,
			String briefMessage, String messageContent, String createTime,
			int status, SlideView slideView) {
		super();
		this.id = id;
		ContentType = contentType;
		MessageTitle = messageTitle;
		BriefMessage = briefMessage;
		MessageContent = messageContent;
		CreateTime = createTime;
		Status = status;
		this.slideView = slideView;
	}

}
