package com.eldedex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.EditText;
import android.widget.TextView;

import com.eldedex.applock.R;
import com.eldedex.applock.Screens;
import com.eldedex.applock.StartFlowTest;
import com.eldedex.applock.views.LockPatternView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppPrefs;
import unnamed.AppSettings;
import unnamed.MailTransport;

/** Forgot password: the passcode mailed to the recovery address lets the user set a new secret. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    private static final String OWNER = "owner@example.com";
    private Application app;
    private File outbox;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Screens.checkDeclared();
        AppPrefs.initialize(app);
        AppSettings.setSetupCompleted(true);
        AppSettings.setPattern("1236");
        LockScreenTest.installApp(LockScreenTest.NOTES);
        AppSettings.setLocked(LockScreenTest.NOTES, true);
        // The mails go to a folder of the test's own.
        outbox = Files.createTempDirectory("outbox").toFile();
        AppPrefs.putString(MailTransport.KEY_OUTBOX_FOLDER, outbox.getPath());
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), online);
    }

    /** The forgot link of the lock screen, once the lock screen has set it up. */
    private static TextView forgotLink(Activity lock) {
        Screens.waitFor(() -> lock.findViewById(R.id.pattern_forget_pattern_text) != null
                && lock.findViewById(R.id.pattern_forget_pattern_text).hasOnClickListeners());
        return lock.findViewById(R.id.pattern_forget_pattern_text);
    }

    /** The passcode in the one mail of the outbox, addressed to the owner. */
    private String mailedPasscode() throws Exception {
        Screens.waitFor(() -> outbox.listFiles().length > 0);
        File[] mails = outbox.listFiles();
        assertEquals(1, mails.length);
        String mail = new String(Files.readAllBytes(mails[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(mail, mail.startsWith("To: " + OWNER + "\n"));
        Matcher code = Pattern.compile("\\b(\\d{6})\\b").matcher(mail);
        assertTrue(mail, code.find());
        return code.group(1);
    }

    private static void enter(Activity passcodeScreen, String passcode) {
        ((EditText) passcodeScreen.findViewById(R.id.passcodeEditText)).setText(passcode);
        passcodeScreen.findViewById(R.id.verifyButton).performClick();
        Screens.idle();
    }

    @Test
    public void theMailedPasscodeLetsTheUserSetANewPatternWhichTheLockTakes() throws Exception {
        AppSettings.setRecoveryEmail(OWNER);
        Activity lock = LockScreenTest.openLock(LockScreenTest.NOTES);
        forgotLink(lock).performClick();
        String passcode = mailedPasscode();

        Activity passcodeScreen = Screens.follow(lock);
        assertEquals(PasscodeActivity.class, passcodeScreen.getClass());
        // Going on to the passcode screen is no leaving by home, also once the lock is gone: the app
        // is not locked again.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(lock);
        host.callActivityOnStop(lock);
        host.callActivityOnDestroy(lock);
        Screens.idle();
        assertFalse(((BaseLockActivity) lock).leftByHome);
        enter(passcodeScreen, passcode.equals("123456") ? "654321" : "123456");
        assertEquals(app.getString(R.string.passcode_invalid), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(passcodeScreen.isFinishing());

        enter(passcodeScreen, passcode);
        Activity reset = Screens.follow(passcodeScreen);
        assertEquals(ResetPatternActivity.class, reset.getClass());
        LockPatternView setup = reset.findViewById(R.id.lockPatternView);
        StartFlowTest.draw(setup, 7, 8, 9, 6);
        Screens.idle();
        StartFlowTest.draw(setup, 7, 8, 9, 6);
        Screens.waitFor(() -> AppSettings.getPattern().equals("7896"));
        assertEquals("7896", AppSettings.getPattern());

        Activity again = LockScreenTest.openLock(LockScreenTest.NOTES);
        StartFlowTest.draw(again.findViewById(R.id.lock_view), 7, 8, 9, 6);
        Screens.waitFor(again::isFinishing);
        assertTrue(again.isFinishing());
    }

    @Test
    public void aMailThatCannotGoOutLeavesTheForgotLinkForAnotherTry() throws Exception {
        AppSettings.setRecoveryEmail(OWNER);
        // The outbox folder can't be made under a plain file, so the mail fails.
        File plainFile = File.createTempFile("outbox", null);
        AppPrefs.putString(MailTransport.KEY_OUTBOX_FOLDER, new File(plainFile, "outbox").getPath());
        Activity lock = LockScreenTest.openLock(LockScreenTest.NOTES);
        TextView forgot = forgotLink(lock);
        forgot.performClick();
        Screens.waitFor(() -> forgot.getText().toString().equals(app.getString(R.string.mail_cannot_be_sent)));
        assertTrue(forgot.isEnabled());
    }

    @Test
    public void withoutARecoveryAddressTheLockAsksForOne() {
        Activity lock = LockScreenTest.openLock(LockScreenTest.NOTES);
        forgotLink(lock).performClick();
        Activity setMail = Screens.follow(lock);
        assertEquals(SetMailActivity.class, setMail.getClass());
        assertTrue(Screens.visibleTexts(setMail).contains(app.getString(R.string.set_mail_description)));
        assertEquals(0, outbox.listFiles().length);
    }

    @Test
    public void thePasscodeScreenSendsAnotherPasscodeWhichIsTheOneItTakes() throws Exception {
        AppSettings.setRecoveryEmail(OWNER);
        Activity passcodeScreen = Screens.start(new Intent(app, PasscodeActivity.class));
        TextView sendAgain = passcodeScreen.findViewById(R.id.sendAgainTextView);
        sendAgain.performClick();
        String passcode = mailedPasscode();
        // The screen hears of the sent mail after the mail is out.
        Screens.waitFor(() -> !sendAgain.getText().toString().equals(app.getString(R.string.sending_email)));

        enter(passcodeScreen, passcode);
        assertEquals(ResetPatternActivity.class, Screens.follow(passcodeScreen).getClass());
    }
}
