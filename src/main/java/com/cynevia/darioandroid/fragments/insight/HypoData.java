/*
 * Builds the display text for one low-reading insight: the count, a description sentence chosen by
 * that count, and a "MMM dd - MMM dd" header for the date range. All text is computed once in the
 * constructor from localized resource strings by placeholder substitution, and the getters only
 * return the stored results. When the time-window flag is set, a second sentence with a percentage
 * and start and end times is appended to the description.
 */
package com.cynevia.darioandroid.fragments.insight;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.resource.DarioResources;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HypoData {

    private final int count;
    private DarioResources mRes;
    private String description;
    private final String header;

    private final boolean b4hexist;
    private int b4h_hh_start;
    private int b4h_min_start;
    private int b4h_hh_end;
    private int b4h_min_end;
    private String percentEvents;

    public HypoData(int lowsCount, Date startDate, Date endDate,
                    boolean _b4hexist, int _b4h_hh_start, int _b4h_min_start, int _b4h_hh_end, int _b4h_min_end, float _percentEvents) {

        count = lowsCount;
        mRes = Dario.getInstance().getDarioResources();

        // Zero and one each get their own fixed string; any other count uses the plural string
        // with the number filled in.
        if (count == 0) {
            description = mRes.getString("IPNoLowMeasurements");
        }else if (count==1) {
            description = mRes.getString("IPOneLowMeasurements");
        }
        else
        {
            description=mRes.getString("IPTwoOrMoreLowMeasurements");
            // Both "%d" and "d%" are replaced, so the count goes in whichever form the localized
            // string uses; for example, 5 lows gives "5".
            description=description.replace("%d",""+lowsCount);
            description=description.replace("d%",""+lowsCount);
        }
        // The month name is formatted in the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd");
        header = sdf.format(startDate) + " - " + sdf.format(endDate);

        b4hexist = _b4hexist;
        if (b4hexist){
            b4h_hh_start = _b4h_hh_start;
            b4h_min_start = _b4h_min_start;
            b4h_hh_end  = _b4h_hh_end;
            b4h_min_end  = _b4h_min_end;
            // At most one fraction digit is kept and trailing zeros are dropped: 12.34 gives
            // "12.3" and 50.0 gives "50".
            percentEvents = new DecimalFormat("###.#").format(_percentEvents);
            // Placeholders are filled in the appended sentence only
            description+=". "+mRes.getString("IPpercentOccurent")
                    .replace("%dd",""+lowsCount)
                    .replace("dd%",""+lowsCount)
                    .replace("%@%%",percentEvents+"%");

            // This must run after "%@%%" has been replaced, or that token's "%@" would take the
            // time. The first remaining "%@" gets the start and the next one the end. Minutes are
            // padded to two digits and hours are not, so 7 and 5 give "7:05".
            description=description.replaceFirst("%@",b4h_hh_start+":"+new DecimalFormat("#00").format(b4h_min_start));
            description=description.replaceFirst("%@",b4h_hh_end+":"+new DecimalFormat("#00").format(b4h_min_end));
        }

    }

    public int getCount() {
        return count;
    }

    public String getDescription() {
        return description;
    }

    public String getHeaderText() {
        return header;
    }
}
