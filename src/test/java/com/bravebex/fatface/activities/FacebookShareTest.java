package com.bravebex.fatface.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bravebex.fatface.R;
import com.bravebex.fatface.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /** Job 13: sign in, see the account name, post the photo with a message. */
    @Test
    public void signsInAndPostsPhoto() throws Exception {
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class).setup().get();
        result.findViewById(R.id.facebookButton).performClick();
        assertFalse(result.sharingToFacebook);
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(FacebookShareActivity.class.getName(), next.getComponent().getClassName());

        FacebookShareActivity share = Robolectric.buildActivity(FacebookShareActivity.class, next).setup().get();
        TestSupport.idle();
        assertEquals("Alice Example", ((TextView) share.findViewById(R.id.accountName)).getText().toString());
        share.messageField.setText("Fat me");
        share.findViewById(R.id.postButton).performClick();
        TestSupport.idle();

        assertTrue(share.isFinishing());
        String text = TwitterShareTest.receivedPost(received.getRoot(), "facebook");
        assertTrue(text.contains("message: Fat me\n"));
    }
}
