/*
 * Shows a WorkingDialog on a Robolectric activity and checks, through its shadow, that the given
 * title and message appear. It then checks that a dialog built with a null title and message shows
 * no title.
 */
package com.alvetec.vipsample.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WorkingDialogTest {
    @Test
    public void showsItsTitleAndMessageAndLeavesOutWhatIsNull() {
        Activity screen = Robolectric.setupActivity(Activity.class);
        WorkingDialog dialog = new WorkingDialog(screen, "Deposit", "Sending your check...", ProgressDialog.STYLE_SPINNER);
        dialog.show();
        // getLatestDialog confirms that show() went through the platform dialog path.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        assertEquals("Deposit", shadowOf(dialog).getTitle().toString());
        assertEquals("Sending your check...", shadowOf(dialog).getMessage().toString());

        WorkingDialog plain = new WorkingDialog(screen, null, null, ProgressDialog.STYLE_HORIZONTAL);
        plain.show();
        CharSequence title = shadowOf(plain).getTitle();
        // Either a null or an empty title passes; the null message is not checked.
        assertTrue(title == null || title.length() == 0);
    }
}
