package wait.what.bassbooster;

/**
 * TypefacedTextView reads index 0 of attrs, so order matters.
 */
public final class FontAttrs {
    // Styleable attribute holding the font asset path read by TypefacedTextView
    public static final int[] attrs = { 2130903303 };
}
