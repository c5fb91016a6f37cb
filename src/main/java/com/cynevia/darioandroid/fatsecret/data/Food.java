/*
 * Holds one food entry in two sets of fields: raw underscore fields, filled by the six-argument
 * constructor or their setters, and plain fields, which parseIncomingJSON copies them into and the
 * getters read. getFormattedDescription runs that copy itself. It then splits the description on
 * "|" and "-" to build a display line, with carbs and calories turned into ValueObjects through
 * ValueFactory, and caches the line in formattedDescription. The whole object, with both field
 * sets, the favorite flag and the servings list, travels through a Parcel as a single Bundle, and
 * the Parcel constructor reads the same keys back.
 */
package com.cynevia.darioandroid.fatsecret.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.util.ArrayList;
import java.util.List;

public class Food implements Parcelable {
    /**
     * Plain fields read by the getters; they stay null until parseIncomingJSON, a setter or the
     * Parcel constructor fills them.
     */
    private String id;
    private String name;
    private String type;
    private String url;
    private ArrayList<Serving> servings;
    private String description;
    private String brandName;
    private boolean favorite;
    /**
     * Cache for getFormattedDescription: once it is non-null, even "", it is returned without
     * reparsing.
     */
    private String formattedDescription;

    /**
     * Raw fields with underscore names, the source that parseIncomingJSON copies from.
     */
    private String food_id;
    private String food_description;
    private String food_name;
    private String food_type;
    private String food_url;
    private String brand_name;

    /**
     * Overwrites id, description, name, type, url and brandName with their raw counterparts. A
     * value set through setName or setId is therefore replaced, by null if the raw field is null.
     * Servings, favorite and formattedDescription are untouched, and only the name is trimmed.
     */
    public void parseIncomingJSON() {
        this.id = food_id;
        this.description = food_description;
        this.name = food_name;
        if(this.name != null) {
            this.name = this.name.trim();
        }
        this.type = food_type;
        this.url = food_url;
        this.brandName = brand_name;
    }

    public Food() {
    }

    /**
     * Fills only the raw fields; call parseIncomingJSON or getFormattedDescription before reading
     * the getters.
     */
    public Food(
            String food_id,
            String food_description,
            String food_name,
            String food_type,
            String food_url,
            String brand_name
    ) {
        this.food_id = food_id;
        this.food_description = food_description;
        this.food_name = food_name;
        this.food_type = food_type;
        this.food_url = food_url;
        this.brand_name = brand_name;
    }


    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public String getBrandName() {
        return brandName;
    }


    /**
     * Returns the field itself, so changes the caller makes to the list are seen by this object.
     */
    public ArrayList<Serving> getServings() {
        return servings;
    }

    /*
    * Calories: 78kcal | Fat: 2.82g | Carbs: 10.36g | Protein: 3.35g
    * */
    public String getFormattedDescription(DarioResources darioResources, DarioEventStaticDataChange carbsUnit, DarioEventStaticDataChange unit) {
        // The line is computed on the first call that finds the cache null. A null description
        // leaves the cache null, so later calls retry, while too few rows caches "" for good. Once
        // cached, the resources and unit arguments of later calls have no effect.
        if(this.formattedDescription == null) {
            this.parseIncomingJSON();
            if(this.getDescription() != null) {
                // Both delimiters are regexes, so "|" must be escaped; rows come from the whole
                // description and subRows only from its first piece.
                String delimetr1 = "\\|";
                String delimetr2 = "\\-";

                // For "Per 100g - Calories: 78kcal | Fat: 2.82g | Carbs: 10.36g | Protein: 3.35g",
                // rows holds four pieces and subRows splits the first into "Per 100g " and "
                // Calories: 78kcal ".
                String rows[] = this.getDescription().split(delimetr1);
                String subRows[] = null;
                // split drops trailing empty strings, so a description made only of "|" gives no
                // rows and leaves the cache null.
                if(rows.length > 0)
                    subRows = rows[0].split(delimetr2);

                if(subRows != null) {
                    this.formattedDescription = this.descriptionRowMake(darioResources, carbsUnit, unit, rows, subRows);
                }
            }

        }

        return this.formattedDescription;
    }

    /**
     * Builds "<serving> - <carbs label>: <value> <unit>", then appends ", <calories label>:
     * <value> <unit>" when the first row contains a "-". Carbs are always read from the third row,
     * so the description must keep them there.
     */
    private String descriptionRowMake(DarioResources darioResources, DarioEventStaticDataChange carbsUnit, DarioEventStaticDataChange unit, String[] rows, String[] subRows) {
        StringBuilder stringBuilder = new StringBuilder();
        List<String> rowsList = this.trimmedStringsList(rows);
        List<String> subRowsList = this.trimmedStringsList(subRows);

        // Fewer than three rows means there is no carbs row, so an empty string is returned and
        // cached.
        if(rowsList.size() < 3)
            return "";

        // Without "(" the serving text is taken word by word: "Per 100g - Calories: 78kcal" splits
        // on spaces into "Per", "100g", "-" and so on, and the second and third words give "100g
        // -".
        if(!rowsList.get(0).contains("("))
        {
            String tempDescription[] = rowsList.get(0).split("\\ ");
            if(tempDescription.length > 2) {
                stringBuilder.append(tempDescription[1]);
                stringBuilder.append(" ");
                stringBuilder.append(tempDescription[2]);
            } else {
                stringBuilder.append(tempDescription[1]);
            }
        } else {
            // With "(" only the bracketed text is kept: "Per 1 cup (240ml) - ..." gives "(240ml",
            // and removing the brackets leaves "240ml".
            stringBuilder.append(this.stringStartsWithPound(rowsList.get(0)).replaceAll("\\(","").replaceAll("\\)",""));
        }

        // Adds the dash separator only when the serving text lacks one, so "100g -" is left alone
        // and "240ml" becomes "240ml -".
        if(stringBuilder.length()>0 && stringBuilder.indexOf("-")<0)
            stringBuilder.append(" -");

        // Strips every character except digits and dots, so "Carbs: 10.36g" gives 10.36, which
        // becomes the initial value. Float.valueOf throws NumberFormatException if nothing numeric
        // is left.
        ValueObject carbValueObject = ValueFactory.newObjectForCarbsWithInitialSIValue(darioResources, carbsUnit, unit, Float.valueOf(rowsList.get(2).replaceAll("[^\\d.]", "")));

        //get CARBOHYDRATE
        stringBuilder.append(" ");
        stringBuilder.append(darioResources.getString("FELabelCarbsTitleText"));
        // Shows the value and label the ValueObject gives for user units, with the value rounded
        // by DarioUtils.floatToStringRound.
        stringBuilder.append(": "+ DarioUtils.floatToStringRound(Float.valueOf(carbValueObject.getValueInUserUnits().floatValue()))+ " " + carbValueObject.getLabelForUserUnits());

        // Calories come from the second "-" piece of the first row, where "Calories: 78kcal" gives
        // 78. Without a "-" the calories part is left out.
        if(subRowsList.size() > 1) {
            ValueObject calorieValueObject = ValueFactory.newObjectForCaloriesWithInitialSIValue(darioResources, Float.valueOf(subRowsList.get(1).replaceAll("[^\\d.]", "")));
            // get calories
            stringBuilder.append(", ");
            stringBuilder.append(darioResources.getString("FELabelCaloriesTitleText"));
            stringBuilder.append(": "+DarioUtils.floatToStringRound(Float.valueOf(calorieValueObject.getValueInUserUnits().floatValue()))+ " "+calorieValueObject.getLabelForUserUnits());
        }

        return stringBuilder.toString();
    }

    /**
     * Trims each piece; otherwise a leading space would make the first word empty and shift which
     * words descriptionRowMake reads.
     */
    private List<String> trimmedStringsList(String strings[]) {
        List<String> list = new ArrayList<>();
        for(String string : strings) {
            list.add(string.trim());
        }
        return list;
    }

    /**
     * Returns the text from the first "(" up to, but not including, the closing ")", or to the end
     * when there is none, and "" when there is no "(". If a ")" comes before the "(", the search
     * restarts after the "(": "a) b (c) d" gives "(c".
     */
    private String stringStartsWithPound(String string) {
        int startWithPound = string.indexOf("(");
        int endWithPound = string.indexOf(")");

        if(endWithPound<startWithPound && startWithPound != -1) {
            endWithPound = string.indexOf(")", startWithPound);
        }

        if(startWithPound != -1) {
            if(endWithPound != -1) {
                return string.substring(startWithPound, endWithPound);
            } else {
                return string.substring(startWithPound);
            }
        }

        return "";
    }


    public void setServings(ArrayList<Serving> servingsValues) {
        this.servings = servingsValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field into one Bundle under fixed keys; the Parcel constructor must read the
     * same keys, so renaming one on either side loses that field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString("id", this.id);
        bundle.putString("name", this.name);
        bundle.putString("type", this.type);
        bundle.putString("url", this.url);
        bundle.putString("description", this.description);
        bundle.putString("brandName", this.brandName);
        bundle.putString("formattedDescription", this.formattedDescription);

        bundle.putString("food_id", this.food_id);
        bundle.putString("food_description", this.food_description);
        bundle.putString("food_type", this.food_type);
        bundle.putString("food_name", this.food_name);
        bundle.putString("food_url", this.food_url);
        bundle.putString("brand_name", this.brand_name);

        bundle.putBoolean("favorite", this.favorite);
        // The Serving items are written through their own writeToParcel.
        bundle.putParcelableArrayList("servings", this.servings);

        dest.writeBundle(bundle);
    }

    public Food(Parcel parcel) {
        // Passing Food's class loader lets the Bundle rebuild the Serving objects under
        // "servings"; absent string keys read back as null, and favorite as false.
        Bundle bundle = parcel.readBundle(Food.class.getClassLoader());
        this.id = bundle.getString("id");
        this.name = bundle.getString("name");
        this.type = bundle.getString("type");
        this.url = bundle.getString("url");
        this.description = bundle.getString("description");
        this.brandName = bundle.getString("brandName");
        this.formattedDescription = bundle.getString("formattedDescription");

        this.food_id = bundle.getString("food_id");
        this.food_description = bundle.getString("food_description");
        this.food_type = bundle.getString("food_type");
        this.food_name = bundle.getString("food_name");
        this.food_url = bundle.getString("food_url");
        this.brand_name = bundle.getString("brand_name");

        this.favorite = bundle.getBoolean("favorite");
        this.servings = bundle.getParcelableArrayList("servings");
    }

    /**
     * Android uses this to rebuild Food objects and Food arrays from a Parcel.
     */
    public static final Creator<Food> CREATOR = new Creator<Food>() {
        @Override
        public Food createFromParcel(Parcel parcel) {
            return new Food(parcel);
        }

        @Override
        public Food[] newArray(int size) {
            return new Food[size];
        }
    };

    @Override
    public String toString() {
        return "Food{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", description='" + description + '\'' +
                ", brandName='" + brandName + '\'' +
                ", favorite=" + favorite +
                ", formattedDescription='" + formattedDescription + '\'' +
                ", servings=" + servings +
                ", food_id='" + food_id + '\'' +
                ", food_description='" + food_description + '\'' +
                ", food_name='" + food_name + '\'' +
                ", food_type='" + food_type + '\'' +
                ", food_url='" + food_url + '\'' +
                ", brand_name='" + brand_name + '\'' +
                '}';
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setFormattedDescription(String formattedDescription) {
        this.formattedDescription = formattedDescription;
    }

    /**
     * Setters for the raw fields; their values reach the getters only after parseIncomingJSON
     * runs.
     */
    public void setFood_id(String food_id) {
        this.food_id = food_id;
    }

    public void setFood_description(String food_description) {
        this.food_description = food_description;
    }

    public void setFood_name(String food_name) {
        this.food_name = food_name;
    }

    public void setFood_type(String food_type) {
        this.food_type = food_type;
    }

    public void setFood_url(String food_url) {
        this.food_url = food_url;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }
}
