/*
 * Carries an app picked from a list between components as a Parcelable. writeToParcel and the
 * Parcel constructor must keep the same order, label then packageName, because reading follows the
 * order of writing. icon is never written, so a copy rebuilt from a parcel always has a null icon.
 */
package app.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app chosen in AllAppActivity. Only label and packageName travel in an intent; the icon does
 * not.
 */
public class AddAppResult implements Parcelable {
    public String label;
    public Drawable icon;
    public String packageName;

    public AddAppResult() {
    }

    public AddAppResult(Parcel in) {
        label = in.readString();
        packageName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(packageName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AddAppResult> CREATOR = new Creator<AddAppResult>() {
        @Override
        public AddAppResult createFromParcel(Parcel in) {
            return new AddAppResult(in);
        }

        @Override
        public AddAppResult[] newArray(int size) {
            return new AddAppResult[size];
        }
    };
}
