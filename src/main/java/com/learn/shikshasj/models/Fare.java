/*
 * Parcelable holder of three strings, a title with a hatchback rate and a sedan rate, so a Fare
 * can travel inside a Bundle or Intent.
 */
package com.learn.shikshasj.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Fare implements Parcelable {
    public String title;
    public String hatchbackRate;
    public String sedanRate;

    public Fare(String title, String hatchbackRate, String sedanRate) {
        this.title = title;
        this.hatchbackRate = hatchbackRate;
        this.sedanRate = sedanRate;
    }

    /**
     * Reads the strings in the exact order writeToParcel writes them; changing one order without
     * the other would swap the values between fields.
     */
    private Fare(Parcel in) {
        title = in.readString();
        hatchbackRate = in.readString();
        sedanRate = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild Fare objects and arrays
     * from a Parcel.
     */
    public static final Creator<Fare> CREATOR = new Creator<Fare>() {
        @Override
        public Fare createFromParcel(Parcel in) {
            return new Fare(in);
        }

        @Override
        public Fare[] newArray(int size) {
            return new Fare[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHatchbackRate() {
        return hatchbackRate;
    }

    public void setHatchbackRate(String hatchbackRate) {
        this.hatchbackRate = hatchbackRate;
    }

    public String getSedanRate() {
        return sedanRate;
    }

    public void setSedanRate(String sedanRate) {
        this.sedanRate = sedanRate;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(hatchbackRate);
        dest.writeString(sedanRate);
    }
}
