package com.melneza.magnezio;

import static org.junit.Assert.*;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstLaunchAsksForAgreement() {
        Host.launch(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.agree).performClick();
        assertEquals(1, MagnezioConfig.NDKpreferenceGetInt("Agreed", 0));
        assertFalse(dialog.isShowing());
    }
}
