package com.WellaVik.mVaccine.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Nullable Parcelable in a transaction, as AIDL writes one: int 0 for null, else 1 and the object.
 */
class ParcelHelper
{
    static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        if (parcel.readInt() != 0) {
            return creator.createFromParcel(parcel);
        }
        return null;
    }

    static void writeParcelable(Parcel parcel, Parcelable value, int flags) {
        if (value != null) {
            parcel.writeInt(1);
            value.writeToParcel(parcel, flags);
        } else {
            parcel.writeInt(0);
        }
    }
}
