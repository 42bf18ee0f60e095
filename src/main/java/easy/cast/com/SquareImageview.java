/*
 * An image view that measures as usual, then forces its height to equal its measured width, so it
 * always lays out as a square whatever height spec it receives.
 */
package easy.cast.com;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageview extends androidx.appcompat.widget.AppCompatImageView {
    public SquareImageview(Context context) {
        super(context);
    }

    public SquareImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Set a square layout.
        int size = getMeasuredWidth();
        // Example: a measured width of 300 gives a 300 × 300 view.
        setMeasuredDimension(size, size);

    }
}
