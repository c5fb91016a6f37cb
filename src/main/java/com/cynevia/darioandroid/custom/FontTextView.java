package com.cynevia.darioandroid.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.assets.Typefaces;

/**
 * TextView with the app fonts, optional emboss and auto-shrinking text. It steps down 2 px at a
 * time from the base size toward mMinTextSize, then cuts the text to fit and adds an ellipsis.
 */
public class FontTextView extends TextView {
	// constants       
    public static final float MIN_TEXT_SIZE = 20;
  
    // Interface for resize notifications      
    public interface OnTextResizeListener {              
        public void onTextResize(TextView textView, float oldSize, float newSize);      
    } 
    
    public static final int EMBOSS_MODE_NONE = 0;       
    public static final int EMBOSS_MODE_PRESSEDIN = 0x1;       
    public static final int EMBOSS_MODE_PRESSEDOUT = 0x2;  
    
	private boolean mAutoResizeEnabled = true;
	private boolean mNeedsResize = false;
	/**
	 * Upper size limit in px. Set from the base size by resetTextSize; 0 means no limit.
	 */
	private float mMaxTextSize = 0;
	private float mMinTextSize = MIN_TEXT_SIZE;
	private float mSpacingMult = 1.0f;
	private float mSpacingAdd = 0.0f;
	/**
	 * Base size in px. While it is 0, resizeText does nothing.
	 */
	private float mTextSize;
	private OnTextResizeListener mTextResizeListener;
	private boolean mAddEllipsis = true;
	/**
	 * When true, every onLayout forces the big-mode text size and turns auto resize off.
	 */
	public boolean  bigmode;


	public FontTextView(Context context) {		
		super(context);
        init(context);
	}     
 
	public FontTextView(Context context, AttributeSet attrs) {		
        super(context, attrs);
        init(context, attrs);
	}     
  
	public FontTextView(Context context, AttributeSet attrs, int defStyle){     
		super(context, attrs, defStyle);   
		init(context,attrs);
	}        
	  
	@Override
	public void setTypeface(Typeface tf, int style) {
		if (isInEditMode()) {
			return ;
		}
		Typeface normalTypeface = Typefaces.get(getContext(), getResources().getString(R.string.font_trebuchet_normal));
		Typeface boldTypeface = Typefaces.get(getContext(), getResources().getString(R.string.font_trebuchet_bold));
	    if (style == Typeface.BOLD) {
	        super.setTypeface(boldTypeface);
	    } else {
	        super.setTypeface(normalTypeface);
	    }
	  }
	
	private void init(Context context) {
		init(context, null);
	}
	
	/**
	 * With null attrs nothing is read and mTextSize stays 0, so resizing stays off until
	 * setTextSize is called.
	 */
	private void init(Context context, AttributeSet attrs) {
		if (attrs == null) {
			return ;
		}
        // Load attributes                           
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontTextView, 0, 0);                                                     
        // Only attributes actually present are visited, so omitted ones keep their field defaults.
        final int N = a.getIndexCount(); 
        
        int index = 0;
        int embossMode = 0;
        for (int i = 0 ; i < N ; i ++) {    
            index = a.getIndex(i);  
            switch (index) {         
            case R.styleable.FontTextView_auto_resize:  
            	mAutoResizeEnabled = a.getBoolean(index, true);
                break;      
            case R.styleable.FontTextView_emboss_mode:    
            	embossMode = a.getInt(index, EMBOSS_MODE_NONE);
                break;    
    		}   
        }  
        a.recycle();
 
        FontTextView.setEmbossMode(this, embossMode);
         
        // The flag is read only here, to decide whether the XML text size becomes the base size. A
        // later setTextSize sets the base size regardless of the flag.
        if(mAutoResizeEnabled) {
	        mTextSize = this.getTextSize();
        }
	}


	public static void setEmbossMode(TextView tv, int emboss_mode) {
        Paint p;             
        switch (emboss_mode) {          
        	case EMBOSS_MODE_NONE:      
        		setLayerType(tv, View.LAYER_TYPE_HARDWARE, null);   
        		p = tv.getPaint();    
        		p.setMaskFilter(null);   
        		break;   
        	case EMBOSS_MODE_PRESSEDIN:     
           		setLayerType(tv, View.LAYER_TYPE_SOFTWARE, null); 
           		p = tv.getPaint();  
                float[] lightSource = new float[] {0, -1, 0.5f};  
                EmbossMaskFilter maskFilter = new EmbossMaskFilter(lightSource, 0.8f, 50, 2.7f);  
                p.setMaskFilter(maskFilter);  
                break;         
            case EMBOSS_MODE_PRESSEDOUT:    
            	setLayerType(tv, View.LAYER_TYPE_SOFTWARE, null); 
            	p = tv.getPaint();
                float[] lightSource_Out = new float[] {-0.3f, 0f, 0.2f};  
                EmbossMaskFilter maskFilter_Out = new EmbossMaskFilter(lightSource_Out, 0.2f, 19.2f, 3);  
                p.setMaskFilter(maskFilter_Out);
                break;      
        } 
    }
	
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)    
    private static void setLayerType(TextView tv, int layerType, Paint layerPaint) {    
        if (Build.VERSION.SDK_INT >= 11) {             
            tv.setLayerType(layerType, layerPaint);     
        }    
    }

    
    /**
     * New text starts again from the full base size, and the next layout shrinks it as needed.
     */
    @Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {
        mNeedsResize = true;
        // Since this view may be reused, it is good to reset the text size
        resetTextSize();
	}
	
    @Override      
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {      
        // Only a real size change forces a resize; a layout pass with the same size does not.
        if (w != oldw || h != oldh) {
            mNeedsResize = true;
    	}
    } 
	
    /**     
     * Set the text size of the text and remember it as the base size for resizing.
     *      
     * @see android.widget.TextView#setTextSize(int, float)      
     */      
    @Override      
    public void setTextSize(float size) {    
        super.setTextSize(size);
        mTextSize = this.getTextSize();
    }       


    /**    
     * {@inheritDoc}  
     *   
     * @see android.widget.TextView#setTextSize(int, float)    
     */  
    @Override   
    public void setTextSize(int unit, float size) {               
        super.setTextSize(unit, size);      
        mTextSize = this.getTextSize();
    }      
  
  
    /**    
     * {@inheritDoc}      
     *      
     * @see android.widget.TextView#setLineSpacing(float, float)      
     */      
    @Override      
    public void setLineSpacing(float add, float mult) {     
        super.setLineSpacing(add, mult);  
        mSpacingMult = mult;   
        mSpacingAdd = add;    
    }
	
    /**       
     * Restore the base text size and use it as the upper text size limit
     */      
    public void resetTextSize() {                            
        if (mTextSize > 0) {       
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize); 
            mMaxTextSize = mTextSize;      
        }    
    }      
    
    /**
     * The resize runs before super.onLayout so this pass lays out the new size. Compound padding
     * is used so drawables are excluded from the room left for text.
     */
    @Override      
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {                              
        if(changed || mNeedsResize) {     
            int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();                                                  
            int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();      
            resizeText(widthLimit, heightLimit);                    
        }     
        super.onLayout(changed, left, top, right, bottom);    
        
        
        // The px dimension divided by density gives dp, which setTextSize then reads as sp. For
        // example, 48 px at density 2 gives 24, applied as 24 sp. setAutoResize(false) sets
        // bigmode true again, so this runs on every layout.
        if(bigmode) {
     	   Resources r =  getResources(); 
     	   float fontSize =  r.getDimension(R.dimen.font_text_view_big_mode_text_size);

   		   float fontScale = r.getDisplayMetrics().density;
   		   fontSize = (fontSize / fontScale);
   		   
   		   this.setAutoResize(false);
   		   this.setPadding(5, 3, 5, 3);
   		   this.resizeText();
   		   if (mTextSize != TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize, r.getDisplayMetrics())) {
   			   this.setTextSize(fontSize);
   		   }
   		   
        }
   		
    }  
  
  
    /**     
     * Resize the text size with default width and height     
     */     
    public void resizeText() {            
        int heightLimit = getHeight() - getPaddingBottom() - getPaddingTop();           
        int widthLimit = getWidth() - getPaddingLeft() - getPaddingRight();     
        resizeText(widthLimit, heightLimit);       

    }      
	

	
    /**      
     * Resize the text size with specified width and height     
     */      
    public void resizeText(int width, int height) {     
        CharSequence text = getText();         
        // Do not resize if the view does not have dimensions or there is no text     
        if (text == null || text.length() == 0 || height <= 0 || width <= 0 || mTextSize == 0) {     
            return;      
        }           
          
        // Get the text view's paint object       
        TextPaint textPaint = this.getPaint();          
            
        // Store the current text size      
        float oldTextSize = textPaint.getTextSize();         
        
        // If there is a max text size set, use the lesser of that and the default text size       
        float targetTextSize = mMaxTextSize > 0 ? Math.min(mTextSize, mMaxTextSize) : mTextSize;               
            
        // Get the required text height      
        int textHeight = getTextHeight(text, textPaint, width, targetTextSize);  
            
        // Until we either fit within our text view or we had reached our min text size, incrementally try smaller sizes                  
        while (textHeight > height && targetTextSize > mMinTextSize) {        
            // Clamped to the minimum. For example, a base of 31 tries 29, 27 … 21 and then 20
            // rather than 19.
            targetTextSize = Math.max(targetTextSize - 2, mMinTextSize);
            textHeight = getTextHeight(text, textPaint, width, targetTextSize);
        }                              
            // If we had reached our minimum text size and still don't fit, append an ellipsis      
        if (mAddEllipsis && targetTextSize == mMinTextSize && textHeight > height) {    
            // Draw using a static layout               
            StaticLayout layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, false);      
            // Check that we have a least one line of rendered text            
            if (layout.getLineCount() > 0) {    
                // Since the line at the specific vertical position would be cut off,        
                // we must trim up to the previous line    
                int lastLine = layout.getLineForVertical(height) - 1;      
                // If the text would not even fit on a single line, clear it          
                if (lastLine < 0) {   
                    setText("");                    
                }      
                // Otherwise, trim to the previous line and add an ellipsis 
                else {      
                    int start = layout.getLineStart(lastLine);         
                    int end = layout.getLineEnd(lastLine);    
                    float lineWidth = layout.getLineWidth(lastLine);  
                    float ellipseWidth = textPaint.measureText(mEllipsis);                                                                               
                    // Trim characters off until we have enough room to draw the ellipsis      
                    while (width < lineWidth + ellipseWidth && start >= 0 && start < text.length() && end >= 0 && end < text.length() && start < end) {
                        lineWidth = textPaint.measureText(text.subSequence(start, --end + 1).toString());                    
                    } 
                    if(end > 0 && end < text.length()) {
                    	// setText triggers onTextChanged, which restores the base size and flags
                    	// another resize.
                    	setText(text.subSequence(0, end) + mEllipsis);       
                    }                      
                }                    
            }             
        }                            
        // Some devices try to auto adjust line spacing, so force default line spacing      
        // and invalidate the layout as a side effect    
        textPaint.setTextSize(targetTextSize);          
        // Re-applies the stored spacing; the override only stores the same values again.
        setLineSpacing(mSpacingAdd, mSpacingMult);       
            
        // Notify the listener if registered        
        if (mTextResizeListener != null) {     
            mTextResizeListener.onTextResize(this, oldTextSize, targetTextSize);       
        }                         
        // Reset force resize flag        
        mNeedsResize = false;                 
    }        
	
   /**
    * Side effect: leaves paint at textSize, which resizeText relies on after its loop.
    */
   private int getTextHeight(CharSequence source, TextPaint paint, int width, float textSize) {        
       // Update the text paint object     
       paint.setTextSize(textSize);     
       // Draw using a static layout     
       StaticLayout layout = new StaticLayout(source, paint, width, Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, true);      
       return layout.getHeight();      
   }    
    @Override      
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {      
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);                       
      int width = getMeasuredWidth();          
      int height = getMeasuredHeight(); 
      setMeasuredDimension(width, height);    
    } 
 
	private static final String mEllipsis = "...";
	
	/**
	 * Auto resize and bigmode are always opposite: false turns big mode on, true turns it off.
	 */
	public void setAutoResize(boolean b) {
		mAutoResizeEnabled = b;
 	   bigmode = !b;
	}

	



	
}
