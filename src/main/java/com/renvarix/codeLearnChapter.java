/*
 * Mutable holder with a getter and setter per field and no other logic. The eight-argument
 * constructor fills caseid through FeedCommentID. Address, Experience and userRole are set only
 * through their setters and remain null otherwise.
 */
package com.renvarix;

public class codeLearnChapter {
    private int caseid;
    private String profilepic;
    private String username;
    private String Comment;
    private String CreatedOn;
    private String pic;
    private String isEditable;
    private String Address;

    public String getExperience() {
        return Experience;
    }

    public void setExperience(String experience) {
        Experience = experience;
    }

    private String Experience;

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    /**
     * Leaves every String null and both ints 0 until the setters are called.
     */
    public codeLearnChapter() {

    }

    /**
     * Set only by the eight-argument constructor or setFeedCommentID; it is 0 when neither has
     * run.
     */
    private int FeedCommentID;

    /**
     * Arguments are stored as given, with no null or range checks; isEditable stays text and is
     * never parsed to a boolean.
     */
    public codeLearnChapter(int caseid, String profilepic, String username, String Comment, String CreatedOn, String pic, String isEditable, int FeedCommentID) {
        this.caseid = caseid;
        this.profilepic = profilepic;
        this.username = username;
        this.isEditable = isEditable;
        this.Comment = Comment;
        this.CreatedOn = CreatedOn;
        this.pic = pic;
        this.FeedCommentID = FeedCommentID;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    /**
     * Not covered by any constructor, so it is null until setUserRole is called.
     */
    private String userRole;

    public int getCaseId() {
        return caseid;
    }

    public String getprofilepic() {
        return profilepic;
    }

    public String getUserName() {
        return username;
    }

    public String getComment() {
        return Comment;
    }

    public String getCreatedOn() {
        return CreatedOn;
    }

    public String getpic() {
        return pic;
    }

    /**
     * Returns the stored text unchanged, so callers must compare strings rather than test a
     * boolean.
     */
    public String getisEditable() {
        return isEditable;
    }

    public int getFeedCommentID() {
        return FeedCommentID;
    }

//setters
    public void setCaseId(int caseid) {
        this.caseid = caseid;
    }

    public void setprofilepic(String profilepic) {
        this.profilepic = profilepic;
    }

    public void setUserName(String username) {
        this.username = username;
    }

    public void setComment(String Comment) {
        this.Comment = Comment;
    }

    public void setCreatedOn(String CreatedOn) {
        this.CreatedOn = CreatedOn;
    }

    public void setpic(String pic) {
        this.pic = pic;
    }

    public void setisEditable(String isEditable) {
        this.isEditable = isEditable;
    }

    public void setFeedCommentID(int FeedCommentID) {
        this.FeedCommentID = FeedCommentID;
    }
}
