// Stand-in for the push client's RemoteMessage: a data message (key/value map) from a sender, made with
// RemoteMessage.Builder; it never carries a notification payload.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String mFrom;
    private final Map<String, String> mData;

    private RemoteMessage(String from, Map<String, String> data) {
        mFrom = from;
        mData = data;
    }

    public String getFrom() {
        return mFrom;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return null;
    }

    public static class Notification {
        public String getBody() {
            return null;
        }
    }

    public static class Builder {
        private final String mAddress;
        private final Map<String, String> mData = new HashMap<>();

        /** The address given here is what getFrom() of the built message reports. */
        public Builder(String address) {
            mAddress = address;
        }

        public Builder addData(String key, String value) {
            mData.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(mAddress, new HashMap<>(mData));
        }
    }
}
