/*
 * Holds the data for one notification row: sender name and picture, message, date, contact number,
 * case id, and a type that NotificationAdapter uses to choose the visible controls.
 */
package com.renvarix;

public class NotificationList {

	private String profilepic;
	private String username;
	private String message;
	private String number;
	private String date;
	private long caseId;
	

	/**
	 * Package-private, unlike the other fields. In NotificationAdapter, 2 shows the phone views, 3
	 * shows the link, and any other value hides both.
	 */
	int NotificationType;

	public NotificationList() {
	}

	/**
	 * The argument order differs from the field order: the type comes before the date.
	 */
	public NotificationList(long caseId, String profilepic, String username,
			String message, String number, int NotificationType, String date) {
		this.caseId = caseId;
		this.profilepic = profilepic;
		this.username = username;
		this.message = message;
		this.number = number;
		this.date = date;
		this.NotificationType = NotificationType;
	}

	public long getcaseId() {
		return caseId;
	}

	public String getnumber() {
		return number;
	}

	public String getdate() {
		return date;
	}
	
	public String getprofilepic() {
		return this.profilepic;
	}

	public String getUserName() {
		return this.username;
	}

	public int getNotificationType() {
		return NotificationType;
	}

	public String getmessage() {
		return this.message;
	}

	public void setcaseId(long caseId) {
		this.caseId = caseId;
	}

	public void setnumber(String number) {
		this.number = number;
	}
	
	public void setdate(String date) {
		this.date = date;
	}
	
	public void setprofilepic(String profilepic) {
		this.profilepic = profilepic;
	}

	public void setNotificationType(int NotificationType) {
		this.NotificationType = NotificationType;
	}

	public void setUserName(String username) {
		this.username = username;
	}

	public void setmessage(String message) {
		this.message = message;
	}

}
