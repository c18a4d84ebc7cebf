/*
 * A TextView that reads a font asset path from the first attribute in FontAttrs.attrs and applies
 * it as the typeface. In the layout editor preview the lookup is skipped. When the attribute is
 * absent, the default typeface stays.
 */
package wait.what.bassbooster;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypefacedTextView extends TextView {

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode())
            return;

        TypedArray a = context.obtainStyledAttributes(attrs, FontAttrs.attrs);
        String font = a.getString(0);
        // The TypedArray is recycled right after reading the single value, because it is a pooled
        // resource.
        a.recycle();

        if (font != null) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), font);
            setTypeface(tf);
        }
    }
}
