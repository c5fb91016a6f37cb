/*
 * A Button that draws its text in one of two bundled Trebuchet faces and can emboss that text with
 * a mask filter on its paint. The emboss mode comes from the emboss_mode XML attribute when the
 * view is inflated. It can also be set later through the static setEmbossMode, which also switches
 * the view's layer type to suit the filter.
 */
package com.cynevia.darioandroid.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.assets.Typefaces;

public class FontButton extends Button {
	

	
    /**
     * Values read from emboss_mode; any other value matches no case in setEmbossMode, so the paint
     * and layer stay unchanged.
     */
    public static final int EMBOSS_MODE_NONE = 0;
    public static final int EMBOSS_MODE_PRESSEDIN = 0x1;
    public static final int EMBOSS_MODE_PRESSEDOUT = 0x2;

	
	public FontButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public FontButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public FontButton(Context context){
		super(context);
		init(context);
	}
	  
	@Override
	public void setTypeface(Typeface tf, int style) {
		// In the layout editor the asset typefaces are skipped, so the preview keeps its default
		// font.
		if (isInEditMode()) {
			return ;
		}
		Typeface normalTypeface = Typefaces.get(getContext(), getResources().getString(R.string.font_trebuchet_normal));
		Typeface boldTypeface = Typefaces.get(getContext(), getResources().getString(R.string.font_trebuchet_bold));
	    // The Typeface argument is ignored, and only a style of exactly BOLD picks the bold face,
	    // so ITALIC or BOLD_ITALIC get the normal face.
	    if (style == Typeface.BOLD) {
	        super.setTypeface(boldTypeface);
	    } else {
	        super.setTypeface(normalTypeface);
	    }
	  }
	
    private void init(Context context, AttributeSet as){
    	// The code-only constructor passes null here, so such buttons never read or apply an
    	// emboss mode.
    	if(as == null) {
    		return ;
    	}
    	 TypedArray a = context.obtainStyledAttributes(as, R.styleable.FontButton, 0, 0);

         FontButton.setEmbossMode(this, a.getInt(R.styleable.FontButton_emboss_mode, EMBOSS_MODE_NONE));
         // recycle hands the TypedArray back to the system, so it must not be read after this
         // line.
         a.recycle();
    }
    
    private void init(Context context) {
    	init(context, null);
	}
    
    public static void setEmbossMode(FontButton fb, int emboss_mode) {
        Paint p = null;

        switch (emboss_mode) {
            case EMBOSS_MODE_NONE:
                // EmbossMaskFilter is not drawn under hardware acceleration, so the emboss cases
                // below move to a software layer and this case returns to a hardware one.
                setLayerType(fb, View.LAYER_TYPE_HARDWARE, null);
                p = fb.getPaint();
                p.setMaskFilter(null);
                break;
            case EMBOSS_MODE_PRESSEDIN:
                setLayerType(fb, View.LAYER_TYPE_SOFTWARE, null);
                p = fb.getPaint();
                float[] lightSource = new float[] {0, -1, 0.5f};
                // Arguments are light direction, ambient, specular and blur radius; the
                // pressed-out case uses a different direction and values.
                EmbossMaskFilter maskFilter = new EmbossMaskFilter(lightSource, 0.8f, 50, 2.7f);
                p.setMaskFilter(maskFilter);
                break;
            case EMBOSS_MODE_PRESSEDOUT:
                setLayerType(fb, View.LAYER_TYPE_SOFTWARE, null);
                p = fb.getPaint();
                float[] lightSource_Out = new float[] {-0.3f, 0, 0.2f};
                EmbossMaskFilter maskFilter_Out = new EmbossMaskFilter(lightSource_Out, 0.2f, 19.2f, 3);
                p.setMaskFilter(maskFilter_Out);
                break;
        }
    }
    
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void setLayerType(FontButton fb, int layerType, Paint layerPaint) {
        // Before API 11 views have no layers, so the call is skipped and only the mask filter
        // changes.
        if (Build.VERSION.SDK_INT >= 11) {
            fb.setLayerType(layerType, layerPaint);
        }
    }
    



}
