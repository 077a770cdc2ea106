/*
 * A plain holder with a getter and setter for each field and no logic; each setter stores its
 * value as given. Comments.caseOf returns these objects straight from shared lists, so a setter
 * called on one changes what its feed row shows. Coordinates, distance, comment count and amount
 * are all kept as text.
 */
package com.renvarix;

/** One rescue case of the feed, as read from a row of the case lists the server sends. */
public class FeedItem {

	private int caseId;
	private int totalPage;
	private String userName;
	private String casePicture;
	private String description;
	private String profilepic;
	private String timestamp;
	private String timestampHeader;
	private String caseStatus;
	/**
	 * The field and its accessors keep this spelling, so callers use getIsAmbulaceCase and
	 * setIsAmbulaceCase.
	 */
	private boolean isAmbulaceCase;
	private int responseCode;
	private String km;
	/**
	 * The count as text; Comments.LoadComments writes the number of comments it read here.
	 */
	private String comments;
	private String tags;
	private String location;
	private String landmark;
	private String fullLocation;
	/**
	 * Text, not a number; Comments passes it on to the server as it is.
	 */
	private String lat;
	/**
	 * Read through getLong and written through setLong.
	 */
	private String longitude;
	private String userRole;
	private String userExperience;
	private String userAddress;
	private String amount;

	public int getCaseId() {
		return caseId;
	}

	public void setCaseId(int caseId) {
		this.caseId = caseId;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCasePicture() {
		return casePicture;
	}

	public void setCasePicture(String casePicture) {
		this.casePicture = casePicture;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Lower-case accessor names, so callers use getprofilepic and setprofilepic.
	 */
	public String getprofilepic() {
		return profilepic;
	}

	public void setprofilepic(String profilepic) {
		this.profilepic = profilepic;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getTimestampHeader() {
		return timestampHeader;
	}

	public void setTimestampHeader(String timestampHeader) {
		this.timestampHeader = timestampHeader;
	}

	public String getCaseStatus() {
		return caseStatus;
	}

	public void setCaseStatus(String caseStatus) {
		this.caseStatus = caseStatus;
	}

	public boolean getIsAmbulaceCase() {
		return isAmbulaceCase;
	}

	public void setIsAmbulaceCase(boolean isAmbulaceCase) {
		this.isAmbulaceCase = isAmbulaceCase;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getKm() {
		return km;
	}

	public void setKm(String km) {
		this.km = km;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getLocation() {
		return location;
	}

	/**
	 * The setter is setlocation with a lower-case l, while the getter is getLocation.
	 */
	public void setlocation(String location) {
		this.location = location;
	}

	public String getLandmark() {
		return landmark;
	}

	public void setLandmark(String landmark) {
		this.landmark = landmark;
	}

	public String getFullLocation() {
		return fullLocation;
	}

	public void setFullLocation(String fullLocation) {
		this.fullLocation = fullLocation;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	/**
	 * Returns the longitude text, not a long number.
	 */
	public String getLong() {
		return longitude;
	}

	public void setLong(String longitude) {
		this.longitude = longitude;
	}

	public String getUserRole() {
		return userRole;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}

	public String getUserExperience() {
		return userExperience;
	}

	public void setUserExperience(String userExperience) {
		this.userExperience = userExperience;
	}

	public String getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
