/*
 * Represents one RunKeeper fitness activity as an ActivityType. It can be built from a
 * fitness-activity response item or rebuilt from a stored calories event prototype, and
 * toEventPrototype turns it back into a prototype. The name is the activity's type, and burned
 * calories are the activity's own total rather than a value computed from duration. The
 * description shows the duration as hours:minutes and the distance in km with three decimals.
 */
package com.cynevia.darioandroid.fragments.entry;

import android.widget.ImageView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.crypto.Crypto;
import com.cynevia.darioandroid.database.event.EventPrototype.RunKeeperCaloriesEventPrototype;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.response.RunKeeperFitnessActivitiesResponse;
import com.cynevia.darioandroid.resource.DarioResources;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RunKeeperActivityType extends ActivityType
{
    /**
     * Both constants are counts of seconds (60 and 3600), used to split the duration, which is in
     * seconds.
     */
    public static final long   MINUTE = 60;
    public static final long   HOUR   = MINUTE * 60;
    public static final String PATTERN              = "ccc dd MMM yyyy HH:mm:ss";

    private RunKeeperFitnessActivitiesResponse.FitnessActivityItem mFitnessActivityItem;

    public RunKeeperActivityType(RunKeeperFitnessActivitiesResponse.FitnessActivityItem fitnessActivityItem)
    {
        this.mFitnessActivityItem = fitnessActivityItem;
    }

    /**
     * The prototype holds start_time as text (toEventPrototype writes it with PATTERN), and here
     * it is parsed back through the Date(String) constructor.
     */
    public RunKeeperActivityType(RunKeeperCaloriesEventPrototype prototype)
    {
        this.mFitnessActivityItem = new RunKeeperFitnessActivitiesResponse.FitnessActivityItem();
        mFitnessActivityItem.duration = prototype.kRunKeeperActivityDictionaryKey.duration;
        mFitnessActivityItem.has_path = prototype.kRunKeeperActivityDictionaryKey.has_path;
        mFitnessActivityItem.source = prototype.kRunKeeperActivityDictionaryKey.source;
        mFitnessActivityItem.start_time = new Date(prototype.kRunKeeperActivityDictionaryKey.start_time);
        mFitnessActivityItem.total_calories = prototype.kRunKeeperActivityDictionaryKey.total_calories;
        mFitnessActivityItem.total_distance = prototype.kRunKeeperActivityDictionaryKey.total_distance;
        mFitnessActivityItem.type = prototype.kRunKeeperActivityDictionaryKey.type;
        mFitnessActivityItem.uri = prototype.kRunKeeperActivityDictionaryKey.uri;
    }

    @Override
    public RunKeeperCaloriesEventPrototype toEventPrototype()
    {
        // The start time is formatted with English day and month names in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);

        final RunKeeperCaloriesEventPrototype eventDescriptionPrototypeRunKeeper = new RunKeeperCaloriesEventPrototype();
        // The UID is a fixed prefix plus the MD5 of the activity uri, so the same uri always
        // yields the same UID.
        eventDescriptionPrototypeRunKeeper.kEventPrototypeUID = "RunKeeperCaloriesEventPrototype:" + Crypto.md5Encrypt(mFitnessActivityItem.uri);
        eventDescriptionPrototypeRunKeeper.kRunKeeperActivityDictionaryKey = new RunKeeperCaloriesEventPrototype.RunKeeperActivity();
        eventDescriptionPrototypeRunKeeper.kRunKeeperActivityDictionaryKey.duration = mFitnessActivityItem.duration;
        eventDescriptionPrototypeRunKeeper.kRunKeeperActivityDictionaryKey.has_path = mFitnessActivityItem.has_path;
        eventDescriptionPrototypeRunKeeper.kRunKeeperActivityDictionaryKey.source = mFitnessActivityItem.source;
        eventDescriptionPrototypeRunKeeper.kRunKeeperActivityDictionaryKey.start_time = format.format(mFitnessActivityItem.start_time);
        eventDescriptionPrototypeRunKeeper.kRunKeeperActivityDictionaryKey.total_calories = mFitnessActivityItem.total_calories;
        eventDescriptionPrototypeRunKeeper.kRunKeeperActivityDictionaryKey.total_distance = mFitnessActivityItem.total_distance;
        eventDescriptionPrototypeRunKeeper.kRunKeeperActivityDictionaryKey.type = mFitnessActivityItem.type;
        eventDescriptionPrototypeRunKeeper.kRunKeeperActivityDictionaryKey.uri = mFitnessActivityItem.uri;

        Date date = new Date();
        // The creation time is stored as seconds since the epoch in a float, computed from the
        // current milliseconds divided by 1000.
        eventDescriptionPrototypeRunKeeper.kCaloriesEventPrototypeCreationDateKey = date.getTime() / 1000.0f;

        return eventDescriptionPrototypeRunKeeper;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality depends entirely on the wrapped fitness item's equals.
        return o instanceof RunKeeperActivityType && mFitnessActivityItem.equals(((RunKeeperActivityType) o).mFitnessActivityItem);
    }

    @Override
    public void fillIcon(ImageView imageView, int position)
    {
        imageView.setImageResource(R.drawable.runkeeper);
    }

    @Override
    public String getName()
    {
        return mFitnessActivityItem.type;
    }

    @Override
    protected RunKeeperActivityType clone() throws CloneNotSupportedException
    {
        RunKeeperActivityType clone = (RunKeeperActivityType) super.clone();
        // A shallow copy: the clone shares the same fitness item object with the original.
        clone.mFitnessActivityItem = mFitnessActivityItem;
        return clone;
    }

    @Override
    public float getBurnedCalories(float duartionInSeconds, DarioResources resources)
    {
        // Both parameters are ignored; the result is the activity's total_calories whatever
        // duration is passed.
        return mFitnessActivityItem.total_calories;
    }

    @Override
    public String getDescription(ArrayList<String> errors, final DarioResources resources)
    {
        final String kmLocalizedStr = resources.getString("SelectedEntryCellKmLabel");
        final String hoursLocalizedString = resources.getString("SelectedEntryCellHoursLabel");

        // For a duration of 3725 s: 3725 / 3600 = 1 hour, and (3725 % 3600) / 60 = 125 / 60 = 2
        // minutes, giving "1:02".
        String minutes = String.valueOf(((int) mFitnessActivityItem.duration / HOUR) + ":" + String.format(Locale.US, "%02d", (int) (mFitnessActivityItem.duration % HOUR) / MINUTE));
        // The distance is split into whole km and a zero-padded remainder, so 5234 gives "5.234"
        // followed by the km label; the errors list is not used.
        return minutes + hoursLocalizedString + ", " + ((int) mFitnessActivityItem.total_distance / 1000) + "." + String.format(Locale.US, "%03d", (int) mFitnessActivityItem.total_distance % 1000) + kmLocalizedStr;
    }

    @Override
    public boolean showActionSheet()
    {
        // RunKeeper entries never open an action sheet.
        return false;
    }
}
