// Stand-in for android-gif-drawable's GifImageView: the served package's decoder is native code
// with no build for this host, so the guide's pictures show as a plain ImageView (first frame).
package pl.droidsonroids.gif;

import android.content.Context;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    /**
     * Only the Context constructor exists here; the library's GifImageView also has AttributeSet
     * constructors, which layout inflation uses.
     */
    public GifImageView(Context context) {
        super(context);
    }
}
