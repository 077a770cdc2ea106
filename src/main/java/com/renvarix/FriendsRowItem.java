/*
 * Serializable holder for one user row. The constructor fills it through the setters, and
 * FriendsListViewAdapter reads it when binding and when a tap sends the user id to the web
 * service.
 */
package com.renvarix;

import java.io.Serializable;

public class FriendsRowItem implements Serializable {
	private String userName;
	private String userImageUrl;
	private String location;
	private String medalCount;
	/**
	 * The adapter reads this either as "true"/"false" or as a base-2 digit string, where 0 is
	 * treated like "false" and 1 like "true".
	 */
	private String friendStatus;
	/**
	 * Boxed. The adapter unboxes it to compare with the stored user id, so it must be non-null
	 * whenever such a comparison runs.
	 */
	private Integer id;
	private String userRole;
	
	public FriendsRowItem(String userName, String userImageUrl, String location,
			String medalCount, String friendStatus,Integer id,String userRole) {
		this.setUserName(userName);
		this.setUserImageUrl(userImageUrl);
		this.setUserLocation(location);
		this.setUserMedalCount(medalCount);
		this.setUserFriendStatus(friendStatus);
		this.setUserId(id);
		this.setUserRole(userRole);
	}

	public String getUserRole() {
		return userRole;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserImageUrl() {
		return userImageUrl;
	}

	public void setUserImageUrl(String userImageUrl) {
		this.userImageUrl = userImageUrl;
	}

	public String getUserLocation() {
		return location;
	}

	public void setUserLocation(String location) {
		this.location = location;
	}

	public String getUserMedalCount() {
		return medalCount;
	}

	public void setUserMedalCount(String medalCount) {
		this.medalCount = medalCount;
	}

	public String getUserFriendStatus() {
		return friendStatus;
	}

	public void setUserFriendStatus(String friendStatus) {
		this.friendStatus = friendStatus;
	}

	public Integer getUserId() {
		return id;
	}

	public void setUserId(Integer id) {
		this.id = id;
	}
}
