/*
 * Shows the state of the Ignis device and forwards button presses to the app-wide Ignis object
 * from StaticApp. onCreate inflates the layout and caches the views and the two text colors;
 * render then refreshes them from app.ignis each time it runs. The start button is greyed when the
 * Ignis is not armed. The four fill/empty labels switch wording with the Ignis type. Each onClick
 * handler takes a View and makes one call on app.ignis, with no local state.
 */
package com.garleno.sharedlibrary.ignis;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garleno.sharedlibrary.PeriodicRenderingActivity;
import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;

public class IgnisThroughDroneSetupActivity extends PeriodicRenderingActivity {

    StaticApp app;
    Button startButton;
    /**
     * Captured from the start button before any change, so render can restore the normal color
     * after it has been greyed.
     */
    int defaultColor;
    int disabledColor;
    TextView statusTextView;
    TextView fillA, emptyA;
    TextView fillB, emptyB;
    /**
     * Kept as a field so each render hands the same builder to buildStatusString rather than
     * allocating a new one.
     */
    StringBuilder statusStringBuilder = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = StaticApp.getInstance();

        setContentView(R.layout.activity_ignis_through_drone_setup);

        startButton = findViewById(R.id.ignis_start);
        defaultColor = startButton.getCurrentTextColor();
        disabledColor = getResources().getColor(R.color.grey);
        statusTextView = findViewById(R.id.ignis_status_text);
        fillA = findViewById(R.id.ignis_fill_a);
        emptyA = findViewById(R.id.ignis_empty_a);
        fillB = findViewById(R.id.ignis_fill_b);
        emptyB = findViewById(R.id.ignis_empty_b);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void render() {
        // Only the text color follows the armed state; the button is not disabled and its handler
        // still runs.
        if(app.ignis.isArmed()) {
            startButton.setTextColor(defaultColor);
        }
        else {
            startButton.setTextColor(disabledColor);
        }
        app.ignis.buildStatusString(statusStringBuilder);
        statusTextView.setText(statusStringBuilder.toString());
        // Type 1 labels the four views fill/empty; any other type reuses the same views with
        // forward/backward labels.
        if(app.ignis.getIgnisType() == 1) {
            fillA.setText(R.string.ignis_fill_a);
            emptyA.setText(R.string.ignis_empty_a);
            fillB.setText(R.string.ignis_fill_b);
            emptyB.setText(R.string.ignis_empty_b);
        }
        else {
            fillA.setText(R.string.ignis_forward_a);
            emptyA.setText(R.string.ignis_backward_a);
            fillB.setText(R.string.ignis_forward_b);
            emptyB.setText(R.string.ignis_backward_b);
        }
    }

    public void onClickStartDropping(View view) {
        // A long group drop of 10000 seconds with stopAtBoundary set; onClickDrop2 makes the same
        // call with 2.
        int seconds = 10000;
        boolean stopAtBoundary = true;
        app.ignis.dropGroup(seconds, stopAtBoundary);
    }

    public void onClickStopDropping(View view) {
        app.ignis.stopDropping();
    }

    public void onClickEmptyA(View view) {
        app.ignis.emptyA();
    }
    public void onClickEmptyB(View view) {
        app.ignis.emptyB();
    }
    public void onClickFillA(View view) {
        app.ignis.fillA();
    }
    public void onClickFillB(View view) {
        app.ignis.fillB();
    }
    public void onClickPurgeA(View view) {
        app.ignis.purgeA();
    }
    public void onClickPurgeB(View view) {
        app.ignis.purgeB();
    }
    public void onClickAgitate(View view) {
        app.ignis.agitate();
    }
    /**
     * One signed method serves both buttons, changing the amount by +10 or -10 per press.
     */
    public void onClickInjectMore(View view) {
        app.ignis.increaseInjectionAmount(+10);
    }
    public void onClickInjectLess(View view) {
        app.ignis.increaseInjectionAmount(-10);
    }

    public void onClickDrop2(View view) {
        app.ignis.dropGroup(2, true);
    }

}
