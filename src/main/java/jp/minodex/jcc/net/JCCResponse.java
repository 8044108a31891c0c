/*
 * Holds one parsed content object and carries it through a Parcel by delegating to the content's
 * own Parcelable methods.
 */
package jp.minodex.jcc.net;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One parsed JCC answer. Parcelable, so a screen can keep it in its saved state.
 */
public class JCCResponse<T extends JCCResponseContent> implements Parcelable {
    private T content;

    public JCCResponse(T content) {
        this.content = content;
    }

    public T get() {
        return this.content;
    }

    /**
     * readParcelable needs the stored class to declare a CREATOR and be found through this class's
     * loader, or reading fails.
     */
    protected JCCResponse(Parcel in) {
        this.content = in.readParcelable(JCCResponse.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.content, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A raw type: the restored content is not checked against T.
     */
    public static final Parcelable.Creator<JCCResponse> CREATOR = new Parcelable.Creator<JCCResponse>() {
        @Override
        public JCCResponse createFromParcel(Parcel in) {
            return new JCCResponse(in);
        }

        @Override
        public JCCResponse[] newArray(int size) {
            return new JCCResponse[size];
        }
    };
}
