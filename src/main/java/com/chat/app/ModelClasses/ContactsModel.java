/*
 * Holds one contact's profile strings together with the local user's name, email and UID and a
 * status string, and moves them between components as a Parcelable. The empty constructor leaves
 * every field null for the setters to fill. The Parcel constructor rebuilds an instance from
 * whatever writeToParcel wrote.
 */
package com.chat.app.ModelClasses;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactsModel implements Parcelable {
    /**
     * Contact profile fields; only getters exist, so in this class they are set solely by the
     * Parcel constructor.
     */
    private String about,country,dob,gender,name,profile,userEmail,userUID;
    /**
     * The local user's details, which, with status, are the only fields that have setters.
     */
    private String myName,myEmail,myUid;
    private String status;

    public ContactsModel(){

    }

    /**
     * A Parcel carries values by position, not by name, so this must read the twelve strings in
     * writeToParcel's order; myUid comes before myEmail on both sides.
     */
    protected ContactsModel(Parcel in) {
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
        status = in.readString();
    }

    /**
     * Lets the framework rebuild instances from a Parcel; newArray returns an array of nulls of
     * the requested length.
     */
    public static final Creator<ContactsModel> CREATOR = new Creator<ContactsModel>() {
        @Override
        public ContactsModel createFromParcel(Parcel in) {
            return new ContactsModel(in);
        }

        @Override
        public ContactsModel[] newArray(int size) {
            return new ContactsModel[size];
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
    public void setMyName(String myName) {
        this.myName = myName;
    }

    public void setMyEmail(String myEmail) {
        this.myEmail = myEmail;
    }

    public void setMyUid(String myUid) {
        this.myUid = myUid;
    }

    public void setStatus(String status){
        this.status = status;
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
    public String getStatus(){
        return status;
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
        parcel.writeString(status);
    }
}
