/*
 * Builds a clickable settings row that spans the parent's width, wraps its content's height, uses
 * a transparent button background and shows a white title label.
 */
package com.garleno.sharedlibrary;

import android.app.Activity;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SettingView extends RelativeLayout {
    /**
     * Static, so every SettingView shares these same LayoutParams instances; changing one changes
     * them all.
     */
    private static final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    private static final LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    TextView title;
    TextView description;

    SettingView(Activity activity) {
        super(activity);
        setLayoutParams(layoutParams);
        setClickable(true);
        setBackgroundResource(R.drawable.transparent_button);

        title = new TextView(activity);
        title.setLayoutParams(titleParams);
        title.setTextColor(0xFFFFFFFF);
        // getDimension already returns pixels, so the unit is PX to avoid scaling the size a
        // second time.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.major_text_size));
        title.setText(StaticApp.getStr(R.string.eula_dialogue_header));
        addView(title);
        description = new TextView(activity);
    }
}
