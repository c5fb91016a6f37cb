package com.lorvivel.standalonesdk.engagement;

import com.lorvivel.sync.JsonAttribute;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EngagementUserAttribute extends JsonAttribute {

    private EngagementUserAttribute() {
        mAttribute = new JSONObject();
    }
    @Override
    public JSONObject toJson() {
        return mAttribute;
    }



    public static class Builder{
        private EngagementUserAttribute mUserAttr;
        public Builder(){
            mUserAttr=new EngagementUserAttribute();
        }
        public Builder add(String name, String[] value){
            JSONArray arrayValue = new JSONArray();
            JSONObject objectValue = new JSONObject();

            for (String str : value){
                arrayValue.put(str);
            }

            try {
                if (mUserAttr.mAttribute.isNull(name)){
                    objectValue.put("add", arrayValue);
                    mUserAttr.mAttribute.accumulate(name, objectValue);
                } else {
                    mUserAttr.mAttribute.getJSONObject(name).put("add", arrayValue);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public Builder remove(String name, String[] value){
            JSONArray arrayValue = new JSONArray();
            JSONObject objectValue = new JSONObject();

            for (String str : value){
                arrayValue.put(str);
            }

            try {
                if (mUserAttr.mAttribute.isNull(name)){
                    objectValue.put("remove", arrayValue);
                    mUserAttr.mAttribute.accumulate(name, objectValue);
                } else {
                    mUserAttr.mAttribute.getJSONObject(name).put("remove", arrayValue);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public Builder inc(String name, int value) {
            JSONObject jsonValue = new JSONObject();
            try {
                jsonValue.put("inc", value);
                mUserAttr.mAttribute.put(name, jsonValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public Builder setParam(String name, int value) {
            try {
                mUserAttr.mAttribute.put(name, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public Builder setParam(String name, String value) {
            try {
                mUserAttr.mAttribute.put(name, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public Builder setParam(String name, boolean value) {
            try {
                mUserAttr.mAttribute.put(name, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * See details in {@link java.util.Date#toString()}
         * */
        public Builder setParam(String name, Date param) {
            try {
                mUserAttr.mAttribute.put(name, param.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public EngagementUserAttribute build() {
            return mUserAttr;
        }
    }
}
