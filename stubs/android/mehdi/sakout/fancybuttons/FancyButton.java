/*
 * Stand-in for mehdi.sakout.fancybuttons.FancyButton, a library that no registry serves.
 * A plain button with a coloured border; only the members that the app calls.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class FancyButton extends Button {
    private final GradientDrawable background = new GradientDrawable();

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setColor(Color.parseColor("#1565C0"));
        background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setBorderColor(Color.WHITE);
    }

    public void setText(String text) {
        super.setText(text);
    }

    public void setBorderColor(int color) {
        background.setStroke((int) (2 * getResources().getDisplayMetrics().density), color);
        invalidate();
    }
}
