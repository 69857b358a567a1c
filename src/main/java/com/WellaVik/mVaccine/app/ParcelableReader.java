package com.WellaVik.mVaccine.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The callback side's reader of a nullable Parcelable (same format as ParcelHelper).
 */
class ParcelableReader
{
    static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        return ParcelHelper.readParcelable(parcel, creator);
    }
}
