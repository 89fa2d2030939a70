package com.rendaza.milangames;

import static org.junit.Assert.assertEquals;
import static stubs.Phone.until;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class PointAddActivityTest {
    final Phone phone = new Phone();

    @Before
    public void start() throws IOException {
        phone.start();
    }

    @After
    public void stop() {
        phone.stop();
    }

    static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void opensWithTheSignedInUsersProfile() {
        PointAddActivity activity = phone.open("1");
        until(() -> !text(activity, R.id.walletBalance).isEmpty());
        assertEquals("Ravi Kumar\n9876543210", text(activity, R.id.userdetails));
        assertEquals("₹1,250\nCurrent Balance", text(activity, R.id.walletBalance));
    }

    @Test
    public void unknownUserGetsThePanelsMessage() {
        PointAddActivity activity = phone.open("99");
        until(() -> "User not found".equals(text(activity, R.id.snackbar_text)));
        assertEquals("", text(activity, R.id.walletBalance));
    }

    @Test
    public void emptyPointsAreRefused() {
        PointAddActivity activity = phone.open("1");
        until(() -> !text(activity, R.id.walletBalance).isEmpty());
        activity.btnsubmit.performClick();
        until(() -> "Please enter your point".equals(text(activity, R.id.snackbar_text)));
    }
}
