package com.lorvivel.standalonesdk.events;

import android.text.TextUtils;

import com.lorvivel.sync.TimeUtils;

import org.json.JSONObject;

public class LorvivelEvent {

    private String mIdentifier;
    private String mUserId;
    private String mState;
    private String mEventName;
    private long mEventTimestamp;
    private String mLorvivelId;
    private Metadata mMetadata;

    public LorvivelEvent(JSONObject jsonObject) {
        mIdentifier = jsonObject.optString("identifier");
        mUserId = jsonObject.optString("userId");
        mState = jsonObject.optString("state");
        JSONObject eventObject = jsonObject.optJSONObject("event");
        if (eventObject != null) {
            mEventName = eventObject.optString("name");
            mEventTimestamp = eventObject.optLong("timestamp", 0);
            mLorvivelId = eventObject.optString("lorvivelId");
            mMetadata = new Metadata(eventObject.optJSONObject("metadata"));
        }
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getState() {
        return mState;
    }

    public String getEventName() {
        return mEventName;
    }

    public long getEventTimestamp() {
        return mEventTimestamp;
    }

    public String getLorvivelId() {
        return mLorvivelId;
    }

    public Metadata getMetadata() {
        return mMetadata;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Event : ").append(mEventName);
        builder.append(", Identifier : ").append(mIdentifier);
        builder.append(TextUtils.isEmpty(mState) ? "" : ", State : " + mState);
        builder.append(", UserId : ").append(mUserId);
        builder.append(", Timestamp : ").append(mEventTimestamp).append("(Date : ")
                .append(TimeUtils.formatDateTime(mEventTimestamp * 1000)).append(")");
        builder.append(mMetadata == null ? "" : mMetadata.toString());
        return builder.toString();
    }

    public class Metadata {
        private PlaceMetadata from;
        private PlaceMetadata to;
        private String by;

        public Metadata(JSONObject jsonObject) {
            if (jsonObject == null) {
                return;
            }
            from = new PlaceMetadata(jsonObject.optJSONObject("from"));
            to = new PlaceMetadata(jsonObject.optJSONObject("to"));
            by = jsonObject.optString("by");
        }

        public PlaceMetadata getFrom() {
            return from;
        }

        public PlaceMetadata getTo() {
            return to;
        }

        public String getBy() {
            return by;
        }

        @Override
        public String toString() {
            String text = "";
            text += (mMetadata.getFrom() == null || TextUtils.isEmpty(mMetadata.getFrom().toString()) ? "" : " From : " + mMetadata.getFrom().toString());
            text += (mMetadata.getTo() == null || TextUtils.isEmpty(mMetadata.getTo().toString()) ? "" : " To : " + mMetadata.getTo().toString());
            text += (TextUtils.isEmpty(mMetadata.getBy()) ? "" : " By : " + mMetadata.getBy());
            if (TextUtils.isEmpty(text)) {
                return "";
            } else {
                return " Metadata : " + text;
            }
        }

        public class PlaceMetadata {
            private String nodeId;
            private String name;
            private double latitude;
            private double longitude;

            public PlaceMetadata(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }
                nodeId = jsonObject.optString("nodeId");
                name = jsonObject.optString("nodeName");
                JSONObject location = jsonObject.optJSONObject("location");
                if (location != null) {
                    latitude = location.optDouble("lat");
                    longitude = location.optDouble("lon");
                }
            }

            public double getLatitude() {
                return latitude;
            }

            public double getLongitude() {
                return longitude;
            }

            public String getNodeId() {
                return nodeId;
            }

            public String getName() {
                return name;
            }

            @Override
            public String toString() {
                boolean isEmpty = TextUtils.isEmpty(name) && TextUtils.isEmpty(nodeId) && latitude == 0 && longitude == 0;

                if (isEmpty) {
                    return null;
                } else {

                    final StringBuilder builder = new StringBuilder();

                    builder.append(TextUtils.isEmpty(name) ? "" : "name :" + name);
                    builder.append(" nodeId:").append(nodeId);
                    builder.append(" latitude :").append(latitude);
                    builder.append(" longitude :").append(longitude);

                    return builder.toString();
                }
            }
        }
    }

}
