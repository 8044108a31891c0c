package jp.minodex.jcc.net;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the payloads a JCCResponse carries. It writes nothing of its own to a Parcel, so a
 * subclass reads back exactly what it writes after calling super.writeToParcel. A subclass that is
 * parcelled (JCCResponse writes its content with writeParcelable) declares its own CREATOR.
 */
public abstract class JCCResponseContent implements Parcelable {
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
