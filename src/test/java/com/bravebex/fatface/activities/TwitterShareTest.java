package com.bravebex.fatface.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bravebex.fatface.R;
import com.bravebex.fatface.TestSupport;
import com.bravebex.fatface.util.SessionStore;
import com.bravebex.fatface.util.StoragePaths;
import com.bravebex.fatface.util.TwitterSender;

import java.io.File;
import java.nio.file.Files;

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
public class TwitterShareTest {
    /**
     * Holds what the service saves. The first Twitter upload lands as twitter-1.png and
     * twitter-1.txt, because the service counts each kind from 1.
     */
    @Rule
    public TemporaryFolder received = new TemporaryFolder();
    private StandInService service;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshPhone();
        // The service must be running before any screen posts. Only this account is accepted; any
        // other gets a 401 answer whose body the refusal dialog shows.
        service = StandInService.start(8642, received.getRoot(), "alice", "secret", "Alice Example");
        savePhoto(ctx);
    }

    @After
    public void tearDown() {
        // The report test stops the service itself and sets this field to null, so the service is
        // not stopped twice.
        if (service != null) {
            service.stop();
        }
    }

    /** Current photo 7: the rendered one 320 wide, the original 160 wide. */
    static void savePhoto(Context ctx) throws Exception {
        TestSupport.writePicture(new File(StoragePaths.photoDir + "7_r.jpg"), 320, 470, Bitmap.CompressFormat.JPEG);
        TestSupport.writePicture(new File(StoragePaths.photoDir + "7_o.jpg"), 160, 235, Bitmap.CompressFormat.JPEG);
        SessionStore.getInstance(ctx).setPhotoId("7");
        SessionStore.getInstance(ctx).setMode("rendered");
    }

    /** Asserts that the service got a PNG of the rendered photo and returns the text it saved. */
    static String receivedPost(File dir, String kind) throws Exception {
        File png = new File(dir, kind + "-1.png");
        // A PNG file starts with byte 0x89 followed by the ASCII letters PNG, so bytes 1 to 3
        // identify the format.
        assertEquals("PNG", new String(Files.readAllBytes(png.toPath()), 1, 3, "US-ASCII"));
        // 320 is the width of 7_r.jpg while the original is 160 wide, so this tells which of the
        // two files was sent.
        assertEquals(320, BitmapFactory.decodeFile(png.getPath()).getWidth());
        return new String(Files.readAllBytes(new File(dir, kind + "-1.txt").toPath()), "UTF-8");
    }

    private TwitterShareActivity shareScreen(String password) {
        // Builds the posting screen as if the login screen had started it with remember set,
        // skipping the login steps.
        Intent intent = new Intent(ctx, TwitterShareActivity.class).putExtra("username", "alice")
                .putExtra("password", password).putExtra("remember", true);
        return Robolectric.buildActivity(TwitterShareActivity.class, intent).setup().get();
    }

    /** Log in, post the photo with a message, and the login is remembered. */
    @Test
    public void postsPhotoAndRemembersLogin() throws Exception {
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class).setup().get();
        result.findViewById(R.id.twitterButton).performClick();
        TwitterConnectShareActivity connect = Robolectric.buildActivity(TwitterConnectShareActivity.class,
                shadowOf(result).getNextStartedActivity()).setup().get();
        // Clicking login with empty fields only shows the notice dialog and starts no screen.
        connect.findViewById(R.id.loginButton).performClick();
        assertEquals(ctx.getString(R.string.twitter_notice),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(connect).getNextStartedActivity());

        ((EditText) connect.findViewById(R.id.usernameEditText)).setText("alice");
        ((EditText) connect.findViewById(R.id.passwordEditText)).setText("secret");
        ((CheckBox) connect.findViewById(R.id.rememberCheckBox)).setChecked(true);
        connect.findViewById(R.id.loginButton).performClick();
        // The filled-in login hands the password and the remember flag to the next screen in its
        // extras.
        Intent login = shadowOf(connect).getNextStartedActivity();
        assertEquals("secret", login.getStringExtra("password"));
        assertTrue(login.getBooleanExtra("remember", false));

        TwitterShareActivity share = Robolectric.buildActivity(TwitterShareActivity.class, login).setup().get();
        share.messageField.setText("Look at me");
        share.findViewById(R.id.postButton).performClick();
        // The post is checked only after TestSupport.idle(), and the screen finishes once the post
        // succeeds.
        TestSupport.idle();
        assertTrue(share.isFinishing());
        String text = receivedPost(received.getRoot(), "twitter");
        // The service writes the username line followed by a newline, so this checks the exact
        // name.
        assertTrue(text.contains("username: alice\n"));
        assertTrue(text.contains("message: Look at me"));

        // A new login screen with no extras forwards straight to the posting screen with the saved
        // username and closes itself, which shows that the login was remembered.
        TwitterConnectShareActivity again = Robolectric.buildActivity(TwitterConnectShareActivity.class).setup().get();
        Intent direct = shadowOf(again).getNextStartedActivity();
        assertEquals(TwitterShareActivity.class.getName(), direct.getComponent().getClassName());
        assertEquals("alice", direct.getStringExtra("username"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void wrongPasswordShowsRefusalThenCloses() throws Exception {
        TwitterShareActivity share = shareScreen("wrong");
        share.findViewById(R.id.postButton).performClick();
        TestSupport.idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // This text is the body of the service's 401 answer, shown unchanged in the dialog.
        assertEquals("Could not authenticate you: wrong username or password.", shadowOf(dialog).getMessage());
        assertFalse(share.isFinishing());
        // A refused login is not remembered, and the screen stays open until the dialog's negative
        // button is pressed.
        assertFalse(SessionStore.getInstance(ctx).isRemembered());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertTrue(share.isFinishing());
        assertFalse(new File(received.getRoot(), "twitter-1.png").exists());
    }

    @Test
    public void missingPhotoShowsErrorAndPostsNothing() throws Exception {
        // Without the rendered file, the post fails while reading the picture, before anything is
        // sent.
        new File(StoragePaths.photoDir + "7_r.jpg").delete();
        TwitterShareActivity share = shareScreen("secret");
        share.findViewById(R.id.postButton).performClick();
        TestSupport.idle();

        assertEquals(ctx.getString(R.string.error_read_sd_card),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(share.isFinishing());
        assertFalse(SessionStore.getInstance(ctx).isRemembered());
        assertFalse(new File(received.getRoot(), "twitter-1.png").exists());
    }

    @Test
    public void countsCharactersLeftUpTo105() {
        TwitterShareActivity share = shareScreen("secret");
        TextView left = share.findViewById(R.id.charactersTextView);
        assertEquals("105 characters left", left.getText().toString());
        share.messageField.setText("hello");
        assertEquals("100 characters left", left.getText().toString());
        // Sets 120 x characters, but the field keeps only 105, which leaves 0. By the same count,
        // "hello" left 105 - 5 = 100.
        share.messageField.setText(new String(new char[120]).replace('\0', 'x'));
        assertEquals(105, share.messageField.length());
        assertEquals("0 characters left", left.getText().toString());
    }

    @Test
    public void reportWithoutServiceFailsQuietly() {
        // With the service stopped, send() must return a code other than 200 instead of throwing.
        service.stop();
        service = null;
        assertNotEquals(200, TwitterSender.getInstance(ctx).send());
    }
}
