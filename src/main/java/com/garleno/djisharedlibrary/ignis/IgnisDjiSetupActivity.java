/*
 * Setup screen for the dropping device, built on the shared app.ignis object. render mirrors its
 * armed state, status text and device type onto the views, and each button handler forwards one
 * command to it. onCreate binds the views that render writes to.
 */
package com.garleno.djisharedlibrary.ignis;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garleno.djisharedlibrary.DjiStaticApp;
import com.garleno.djisharedlibrary.R;
import com.garleno.sharedlibrary.PeriodicRenderingActivity;

public class IgnisDjiSetupActivity extends PeriodicRenderingActivity {
    DjiStaticApp app;
    Button startButton;
    int defaultColor, disabledColor;
    StringBuilder statusStringBuilder = new StringBuilder();
    TextView statusTextView, fillA, emptyA, fillB, emptyB;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = DjiStaticApp.getInstance();
        setContentView(R.layout.activity_ignis_dji_setup);

        startButton = findViewById(R.id.ignis_start);
        // The button's starting text colour is captured so render can restore it after greying.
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
        // Grey start-button text marks the device as not armed.
        if (app.ignis.isArmed()) {
            startButton.setTextColor(defaultColor);
        } else {
            startButton.setTextColor(disabledColor);
        }

        // The same builder field is passed on every render.
        app.ignis.buildStatusString(statusStringBuilder);
        statusTextView.setText(statusStringBuilder.toString());

        // Type 1 labels the four buttons fill and empty; other types label them forward and
        // backward.
        if (app.ignis.getIgnisType() == 1) {
            fillA.setText(R.string.ignis_fill_a);
            emptyA.setText(R.string.ignis_empty_a);
            fillB.setText(R.string.ignis_fill_b);
            emptyB.setText(R.string.ignis_empty_b);
        } else {
            fillA.setText(R.string.ignis_forward_a);
            emptyA.setText(R.string.ignis_backward_a);
            fillB.setText(R.string.ignis_forward_b);
            emptyB.setText(R.string.ignis_backward_b);
        }
    }

    public void onClickStartDropping(View view)
    {
        // Requests a group of 10000 drops, against 2 in onClickDrop2.
        app.ignis.dropGroup(10000, true);
    }

    public void onClickStopDropping(View view)
    {
        app.ignis.stopDropping();
    }

    public void onClickEmptyA(View view)
    {
        app.ignis.emptyA();
    }

    public void onClickEmptyB(View view)
    {
        app.ignis.emptyB();
    }

    public void onClickFillA(View view)
    {
        app.ignis.fillA();
    }

    public void onClickFillB(View view)
    {
        app.ignis.fillB();
    }

    public void onClickPurgeA(View view)
    {
        app.ignis.purgeA();
    }

    public void onClickPurgeB(View view)
    {
        app.ignis.purgeB();
    }

    public void onClickAgitate(View view)
    {
        app.ignis.agitate();
    }

    public void onClickInjectMore(View view)
    {
        // Steps of 10; onClickInjectLess passes -10 through the same method.
        app.ignis.increaseInjectionAmount(10);
    }

    public void onClickInjectLess(View view)
    {
        app.ignis.increaseInjectionAmount(-10);
    }

    public void onClickDrop2(View view) {
        app.ignis.dropGroup(2,true);
    }
}
