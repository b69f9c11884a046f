package com.selteza.eg4mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void shortMobileNumberIsRefused() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView number = activity.findViewById(R.id.txt_mobile_number);
        FloatingActionButton verify = activity.findViewById(R.id.btn_verify_num);
        assertNotNull(verify);
        number.setText("12345");
        verify.performClick();
        assertEquals("Mobile number is invalid!", ShadowToast.getTextOfLatestToast());
    }
}
