/*
 * Carries three text values, a message body, its recipient and a template type, through plain
 * getters and setters; each starts null and nothing here checks or formats them.
 */
package com.cyvavik.umovandroid.model;

/**
 * Content data of a WhatsApp message.
 */
public class WhatsAppMessageData {

	private String content;
	private String recipient;
	private String templateType;

	public String getContent() {
		return content;
	}

	public String getRecipient() {
		return recipient;
	}

	public String getTemplateType() {
		return templateType;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public void setTemplateType(String templateType) {
		this.templateType = templateType;
	}

}
