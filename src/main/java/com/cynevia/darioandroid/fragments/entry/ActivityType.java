/*
 * Represents one logged activity entry: key, name, icon path, MET values as strings, an intensity
 * index, a duration in hours and minutes, and an optional date. The static fromEventPrototype
 * methods build an entry from option maps keyed by the activity key, and toEventPrototype turns it
 * into a LocalizationCaloriesEventPrototype with the duration in seconds. getBurnedCalories and
 * getDescription both use the intensity as a list index. Entries sort by date, undated ones first.
 */
package com.cynevia.darioandroid.fragments.entry;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.database.event.EventPrototype.CaloriesEventPrototype;
import com.cynevia.darioandroid.database.event.EventPrototype.LocalizationCaloriesEventPrototype;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

public class ActivityType extends ExtendedItem implements Comparable<ActivityType>{

	private String mKey;
	/**
	 * Used as a list index by getBurnedCalories and getDescription, so it must be a valid position
	 * in those lists.
	 */
	private int mIntensity;
	private int mHours;
	private int mMinutes;

	private Date mDate;

	

	public void setmDate(Date mDate) {
		this.mDate = mDate;
	}

	/**
	 * Parsed to floats only in toEventPrototype, where a non-numeric entry throws
	 * NumberFormatException.
	 */
	private ArrayList<String> mMetValues;

	public Date getmDate() {
		return mDate;
	}


	public ActivityType(String key, String name, String iconPath, ArrayList<String> metValues){
		mKey = key;
		mName = name;
		mIconPath =  iconPath;
		mMetValues = metValues;
	}

	protected ActivityType(){
		
	}


	public int getIntensity() {
		return mIntensity;
	}
	public void setIntensity(int mIntensity) {
		this.mIntensity = mIntensity;
	}
	public int getHours() {
		return mHours;
	}
	public void setHours(int mHours) {
		this.mHours = mHours;
	}
	public int getMinutes() {
		return mMinutes;
	}
	public void setMinutes(int mMinutes) {
		this.mMinutes = mMinutes;
	}

	/**
	 * Duration in fractional hours, e.g. 1 hour 30 minutes gives 1 + 30/60 = 1.5.
	 */
	public float getTime(){
		return mHours + mMinutes/60.0F;
	}

	public String getIconPath() {
		return mIconPath;
	}

	public void setIconPath(String iconPath) {
		mIconPath = iconPath;
	}

	public String getName() {
		return mName;
	}
	public void setName(String name) {
		mName = name;
	}

	/**
	 * On IOException the trace is printed and the view keeps whatever image it had.
	 */
	public void fillIcon(ImageView view, int position){
		InputStream in;
		try {
			in = Dario.getInstance().getDarioResources().getFileInputStreamFromPath(getIconPath());
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			view.setImageBitmap(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	public String getKey() {
		return mKey;
	}
	public void setKey(String mKey) {
		this.mKey = mKey;
	}

	@Override
	public int compareTo(ActivityType activityType) {
		Date itemDate = activityType.mDate;
		if(mDate == null){
			if(itemDate == null){
				return 0;
			}else{
				return -1;
			}
		}else if(itemDate == null){
			return 1;
		}
		return mDate.compareTo(activityType.mDate);
	}

	public void setDate(Date mDate) {
		this.mDate = mDate;
	} 


	@Override
	public boolean equals(Object obj) {
		if(obj == this){
			return true;
		}

		if(obj == null || obj.getClass()!= this.getClass()){
			return false;
		}

		ActivityType tmp = (ActivityType)obj;

		boolean result = ((this.mId == tmp.mId) && 
				(this.mIntensity == tmp.mIntensity) && 
				(this.mHours == tmp.mHours) && 
				((this.mKey == tmp.getKey())||(mKey!=null && mKey.equals(tmp.getKey()))) &&
				((this.mName == tmp.getName())||(mName!=null && mName.equals(tmp.getName()))) && 
				((this.mIconPath == tmp.getIconPath())||(mIconPath!=null && mIconPath.equals(tmp.getIconPath()))));

		return result;
	}


	@Override
	public int hashCode() {
		int hash = 1;
		hash = 31 * hash + (mName == null ? 0 : mName.hashCode());
		hash = 31 * hash + mId;
		hash = 31 * hash + mIntensity;
		hash = 31 * hash + mHours;
		hash = 31 * hash + (mKey == null ? 0 : mKey.hashCode());
		hash = 31 * hash + (mIconPath != null ? mIconPath.hashCode() : 0);
		return hash;
	}


	protected ActivityType clone() throws CloneNotSupportedException {
		ActivityType clone =  (ActivityType)super.clone();
		clone.mId = this.mId;
		clone.mIntensity = this.mIntensity;
		clone.mHours = this.mHours;
		clone.mMinutes = this.mMinutes;
		clone.mIconResource = this.mIconResource;
		clone.mKey = this.mKey;
		clone.mName = this.mName;
		clone.mIconPath = this.mIconPath;

		return clone;
	}

	public CaloriesEventPrototype toEventPrototype(){
		LocalizationCaloriesEventPrototype prototype = new LocalizationCaloriesEventPrototype();
		prototype.kCaloriesEventPrototypeDatabaseNameKey = this.mKey;	
		prototype.kCaloriesEventPrototypeMETValuesKey = new Float[this.mMetValues.size()];
		for(int i=0; i<this.mMetValues.size();i++){
			prototype.kCaloriesEventPrototypeMETValuesKey[i]=Float.valueOf(this.mMetValues.get(i));
		}
		// Seconds, e.g. 1 hour 30 minutes gives 3600 + 1800 = 5400.
		prototype.kCaloriesEventPrototypeDurationKey = this.mHours*60*60 + this.mMinutes*60;
		prototype.kCaloriesEventPrototypeIntensityKey = this.mIntensity;
		// Every prototype for the same key gets the same UID.
		prototype.kEventPrototypeUID = "LocalizationCaloriesEventPrototype:"+this.mKey;
		
		// Creation time in seconds since the epoch, as a float.
		prototype.kCaloriesEventPrototypeCreationDateKey = new Date().getTime()/1000.0F;
		
		return prototype;
	}

	/**
	 * A key with no option entry leaves ent null and the constructor call throws
	 * NullPointerException. mDate is always null on the new object, so only strDate decides
	 * whether a date is parsed.
	 */
	public static ActivityType fromEventPrototype(LinkedHashMap<String, Object> event, LinkedHashMap<String, Object> eventOptions, String strDate){
		String key = (String)event.get("kCaloriesEventPrototypeDatabaseNameKey");
		HashMap<String, Object> ent = (HashMap)eventOptions.get(key);
		ActivityType activity = new ActivityType(key, (String)ent.get("localization"), ent.get("image").toString(), (ArrayList<String>)ent.get("values")); 
		if(activity.mDate == null && strDate!=null){
			// Z is quoted as a literal, so the time is read in the default time zone; an
			// unparseable string leaves the date null.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			try {

				activity.mDate = dateFormat.parse(strDate);

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return activity;
	}

	public static ActivityType fromEventPrototype(String key, LinkedHashMap<String, Object> eventOptions, String strDate){

		HashMap<String, Object> ent = (HashMap)eventOptions.get(key);
		ActivityType activity = new ActivityType(key, (String)ent.get("localization"), ent.get("image").toString(), (ArrayList<String>)ent.get("values")); 
		if(activity.mDate == null && strDate!=null){
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			try {

				activity.mDate = dateFormat.parse(strDate);

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return activity;
	}

	public float getBurnedCalories(float currentWeight, DarioResources resources) {
		// Takes the MET string at the intensity index for this key; a null list from
		// getActivityMetValues throws NullPointerException here.
		float METValue = Float.parseFloat(getActivityMetValues(resources, getKey()).get(getIntensity()));

		return DarioUtils.calculateBurnedCalories(METValue, currentWeight, getTime());
	}

	/**
	 * Returns null when the key is null, has no entry, or reading the options throws.
	 */
	private ArrayList<String> getActivityMetValues(DarioResources resources, String activityKey)
	{
		ArrayList<String> result = null;
		try
		{
			if (activityKey != null)
			{
				HashMap<String, Object> dic = resources.getOptions("METValues");

				HashMap<String, Object> ae = (HashMap<String, Object>) dic.get(activityKey);
				if (ae != null)
				{
					result = (ArrayList<String>)ae.get("values");
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return result;	
	}
	
	public String getDescription(ArrayList<String> intensities, DarioResources resources){
		
		String minutes = resources.getString("SelectedEntryCellMinutesLabel");
		String hours = resources.getString("SelectedEntryCellHoursLabel");
		
		// e.g. 1 hour 5 minutes gives "1:05 " plus the hours label, a comma and the intensity
		// label; 0 hours 45 minutes gives "45:00 " plus the minutes label.
		int time = getMinutes();
		if(getHours()>0){
			return getHours()+":"+(time>9?time:("0"+time))+" "+hours+","+intensities.get(getIntensity());
		}
		
		return time+":00 "+minutes+","+intensities.get(getIntensity());
	}

}
