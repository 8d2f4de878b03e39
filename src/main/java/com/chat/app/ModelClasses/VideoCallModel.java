/*
 * Holds one contact's profile strings, the local user's name, email and UID, and a lastCall
 * string, and passes them between components as a Parcelable. The empty constructor leaves every
 * field null. The Parcel constructor reads back the eleven strings that writeToParcel writes, and
 * the two must keep the same order.
 */
package com.chat.app.ModelClasses;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoCallModel implements Parcelable {

    /**
     * Contact profile fields; with only getters declared, this class sets them only while
     * unparcelling.
     */
    private String about,country,dob,gender,name,profile,userEmail,userUID;
    /**
     * Local-user fields and lastCall, which are the only ones with setters.
     */
    private String myName,myEmail,myUid,lastCall;

    public VideoCallModel(){

    }

    /**
     * Reads values by position, so the order must match writeToParcel exactly, including myUid
     * before myEmail.
     */
    protected VideoCallModel(Parcel in) {
        about = in.readString();
        country = in.readString();
        dob = in.readString();
        gender = in.readString();
        name = in.readString();
        profile = in.readString();
        userEmail = in.readString();
        userUID = in.readString();
        myName = in.readString();
        myUid = in.readString();
        myEmail = in.readString();
    }

    /**
     * Used by the framework to recreate instances; newArray yields a null-filled array of the
     * given size.
     */
    public static final Creator<VideoCallModel> CREATOR = new Creator<VideoCallModel>() {
        @Override
        public VideoCallModel createFromParcel(Parcel in) {
            return new VideoCallModel(in);
        }

        @Override
        public VideoCallModel[] newArray(int size) {
            return new VideoCallModel[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getProfile() {
        return profile;
    }

    public String getGender() {
        return gender;
    }

    public String getDob() {
        return dob;
    }

    public String getCountry() {
        return country;
    }

    public String getAbout() {
        return about;
    }
    public String getUserUID(){
        return userUID;
    }
    public String getLastCall(){
        return lastCall;
    }
    public void setMyName(String myName) {
        this.myName = myName;
    }

    public void setMyEmail(String myEmail) {
        this.myEmail = myEmail;
    }

    public void setMyUid(String myUid) {
        this.myUid = myUid;
    }

    public void setLastCall(String lastCall) {
        this.lastCall = lastCall;
    }

    public String getMyName() {
        return myName;
    }

    public String getMyEmail() {
        return myEmail;
    }

    public String getMyUid() {
        return myUid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(about);
        parcel.writeString(country);
        parcel.writeString(dob);
        parcel.writeString(gender);
        parcel.writeString(name);
        parcel.writeString(profile);
        parcel.writeString(userEmail);
        parcel.writeString(userUID);
        parcel.writeString(myName);
        parcel.writeString(myUid);
        parcel.writeString(myEmail);
    }
}
