/*
 * Carries the three texts of an instruction dialog across an Intent as a Parcelable, rebuilt
 * through CREATOR.
 */
package com.tallatia.mobile.verifimelib.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An instruction dialog a capture screen shows first, passed to it as the "dialogDescription"
 * extra.
 */
public class DialogDescription implements Parcelable {

    private final String title;
    private final String message;
    private final String okButton;

    public DialogDescription(String title, String message, String okButton) {
        this.title = title;
        this.message = message;
        this.okButton = okButton;
    }

    private DialogDescription(Parcel in) {
        // Reads title, message and okButton in the same order writeToParcel writes them. Changing
        // one order without the other swaps the fields.
        this(in.readString(), in.readString(), in.readString());
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getOkButton() {
        return okButton;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(message);
        out.writeString(okButton);
    }

    @Override
    public int describeContents() {
        // Zero means the contents include no file descriptors.
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild the object when the dialogDescription
     * extra is read back.
     */
    public static final Creator<DialogDescription> CREATOR = new Creator<DialogDescription>() {
        @Override
        public DialogDescription createFromParcel(Parcel in) {
            return new DialogDescription(in);
        }

        @Override
        public DialogDescription[] newArray(int size) {
            return new DialogDescription[size];
        }
    };
}
