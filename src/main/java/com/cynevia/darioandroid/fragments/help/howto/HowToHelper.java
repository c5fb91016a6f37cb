/*
 * Starts a video by handing a URL to whatever installed app handles the video MIME type.
 * HowToVideo constants are first turned into URLs through the activity's localized strings.
 */
package com.cynevia.darioandroid.fragments.help.howto;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.cynevia.darioandroid.BaseActivity;
import com.cynevia.darioandroid.utils.DarioUtils;

public class HowToHelper {
    private static final String DATA_TYPE = "video/*";

    public static void playVideoFromUrl(Activity context, String uri)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(uri), DATA_TYPE);

        try
        {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e)
        {
            DarioUtils.logE(e.getMessage());
            Toast.makeText(context, "No service to play video was found", Toast.LENGTH_SHORT).show();
        }
    }

    public static void playVideo(BaseActivity context, HowToVideo video)
    {
        // The video's key is resolved through the activity's resources, so the URL can differ per
        // localization.
        playVideoFromUrl(context, context.getRes().getString(video.getUriKey()));
    }

    public static void playHowToMeasureVideo(BaseActivity context)
    {
        playVideo(context, HowToVideo.HOW_TO_MEASURE);
    }
}
