/*
 * Holds one contact's profile strings, the local user's name, email and UID, and a lastCall
 * string, and transfers them as a Parcelable. The no-argument constructor leaves every field null.
 * The protected Parcel constructor restores the eleven strings that writeToParcel emits, so the
 * two lists must stay in the same order.
 */
package com.chat.app.ModelClasses;

import android.os.Parcel;
import android.os.Parcelable;

public class VoiceCallModel implements Parcelable {
    /**
     * Profile fields of the contact; getters only, so within this class they are filled only from
     * a Parcel.
     */
    private String about,country,dob,gender,name,profile,userEmail,userUID;
    /**
     * The local user's details, which can be set directly unlike the profile fields.
     */
    private String myName,myEmail,myUid;
    private String lastCall;

    public VoiceCallModel(){

    }

    /**
     * Position-based reads: any change to the order here or in writeToParcel shifts values into
     * the wrong fields, as myUid precedes myEmail on both sides.
     */
    protected VoiceCallModel(Parcel in) {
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
     * The framework uses this to recreate instances from a Parcel; newArray returns an array of
     * nulls.
     */
    public static final Creator<VoiceCallModel> CREATOR = new Creator<VoiceCallModel>() {
        @Override
        public VoiceCallModel createFromParcel(Parcel in) {
            return new VoiceCallModel(in);
        }

        @Override
        public VoiceCallModel[] newArray(int size) {
            return new VoiceCallModel[size];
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

    public String getMyName() {
        return myName;
    }

    public String getMyEmail() {
        return myEmail;
    }

    public String getMyUid() {
        return myUid;
    }

    public void setLastCall(String lastCall) {
        this.lastCall = lastCall;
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
