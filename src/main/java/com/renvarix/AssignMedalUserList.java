/*
 * Holds one row of the medal-assignment list: the user's id, name, picture and location plus two
 * flags, isMedalAssigned for a medal the server already reports and isNewMedal for a pick that
 * AssignMedal_Submit will send.
 */
package com.renvarix;

public class AssignMedalUserList {
	
	private int userId;
	private String profilepic;
	private String username;
	private boolean isMedalAssigned;
	/**
	 * Starts false under the no-argument constructor that AssignMedal uses.
	 */
	private boolean isNewMedal;
	private String location;
	
	
	public AssignMedalUserList() {
		//empty constructor
	}
	/**
	 * Location comes between the two flags in the argument order, so the booleans are not
	 * adjacent.
	 */
	public AssignMedalUserList(int userId, String profilepic, String username, boolean isMedalAssigned, String location,boolean isNewMedal) {
		super();
		this.userId = userId;
		this.profilepic = profilepic;
		this.username = username;
		this.isMedalAssigned = isMedalAssigned;
		this.location = location;
		this.isNewMedal = isNewMedal;
	}
	
	public int getuserId() {
		return userId;
	}
	public String getprofilepic() {
		return profilepic;
	}
	public String getUserName() {
		return username;
	}
	public boolean getisMedalAssigned() {
		return isMedalAssigned;
	}
	
	public boolean getisNewMedal() {
		return isNewMedal;
	}
	
	public String getlocation() {
		return location;
	}
	
    public void setuserId(int userId) {
		this.userId = userId;
	}
	
	public void setprofilepic(String profilepic) {
		this.profilepic = profilepic;
	} 

	public void setUserName(String username) {
		this.username = username;
	} 	
	public void setisMedalAssigned(boolean isMedalAssigned) {
		this.isMedalAssigned = isMedalAssigned;
	} 	
	
	public void setisNewMedal(boolean isNewMedal) {
		this.isNewMedal = isNewMedal;
	} 	
	
	public void setlocation(String location) {
		this.location = location;
	} 	
}
