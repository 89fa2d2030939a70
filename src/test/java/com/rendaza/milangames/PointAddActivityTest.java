package com.rendaza.milangames;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.rendaza.milangames.Utility.AppConstent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointAddActivityTest {

    @Test
    public void emptyPointsAreRefused() {
        AppConstent.baseUrl = "http://127.0.0.1:9/";
        PointAddActivity activity = Robolectric.buildActivity(PointAddActivity.class).setup().get();
        shadowOf(activity).setCurrentFocus(activity.edtpoint);
        activity.btnsubmit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Please enter your point", text.getText().toString());
    }
}
