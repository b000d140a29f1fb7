/*
 * Drives the Facebook sharing path from the result screen. Each test starts its own
 * StandInService, which writes what it receives under a temporary folder, and has a photo saved by
 * TwitterShareTest.savePhoto. The share screen is launched with the intent ResultActivity started.
 * One test signs in and posts; the other removes the rendered photo first and expects an error
 * dialog with nothing received. tearDown stops the service so the next test can start a new one.
 */
package com.bravebex.fatface.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bravebex.fatface.R;
import com.bravebex.fatface.TestSupport;
import com.bravebex.fatface.util.StoragePaths;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInService;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {
    @Rule
    public TemporaryFolder received = new TemporaryFolder();
    private StandInService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshPhone();
        service = StandInService.start(8642, received.getRoot(), "alice", "secret", "Alice Example");
        TwitterShareTest.savePhoto(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /** Sign in, see the account name, post the photo with a message. */
    @Test
    public void signsInAndPostsPhoto() throws Exception {
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class).setup().get();
        result.findViewById(R.id.facebookButton).performClick();
        // The click only starts FacebookShareActivity; the flag is still false on the result
        // screen afterwards.
        assertFalse(result.sharingToFacebook);
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(FacebookShareActivity.class.getName(), next.getComponent().getClassName());

        // Built from the started intent so the share screen gets the same extras the result screen
        // put in.
        FacebookShareActivity share = Robolectric.buildActivity(FacebookShareActivity.class, next).setup().get();
        TestSupport.idle();
        // The account name shown is the one given to the service in setUp, so it can only appear
        // once the sign-in has completed.
        assertEquals("Alice Example", ((TextView) share.findViewById(R.id.accountName)).getText().toString());
        share.messageField.setText("Fat me");
        share.findViewById(R.id.postButton).performClick();
        TestSupport.idle();

        assertTrue(share.isFinishing());
        String text = TwitterShareTest.receivedPost(received.getRoot(), "facebook");
        // Matching the trailing newline as well checks that the message line holds exactly the
        // typed text.
        assertTrue(text.contains("message: Fat me\n"));
    }

    /** A photo that cannot be loaded is not shared: the error shows and the screen stays. */
    @Test
    public void missingPhotoShowsErrorAndStays() throws Exception {
        // Deleting 7_r.jpg from the photo directory leaves the share screen without a photo it can
        // load.
        new File(StoragePaths.photoDir + "7_r.jpg").delete();
        Robolectric.buildActivity(ResultActivity.class).setup().get().findViewById(R.id.facebookButton).performClick();
        FacebookShareActivity share = Robolectric.buildActivity(FacebookShareActivity.class).setup().get();
        TestSupport.idle();
        share.findViewById(R.id.postButton).performClick();
        TestSupport.idle();

        assertEquals(share.getString(R.string.error_share),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(share.isFinishing());
        // No facebook-1.png in the service folder shows that nothing was posted.
        assertFalse(new File(received.getRoot(), "facebook-1.png").exists());
    }
}
