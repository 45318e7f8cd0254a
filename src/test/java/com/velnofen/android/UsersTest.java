/*
 * Drives the app's user flows end to end through the Host helper and checks each outcome on screen
 * and in Storage. Each test launches the app and waits for the select-user screen. addUser is the
 * shared path that creates a user from there and ends on the dashboard. Storage.getInstance() is
 * the state read after each step: songs and lessons after start-up, the active user after creating
 * or choosing one, and the user list after a delete. The last test pauses and resumes screens by
 * hand and inspects the pager's listener list by reflection.
 */
package com.velnofen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.velnofen.android.classes.User;
import com.velnofen.android.util.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Jobs 1-3: the start, a new user, choosing, switching and deleting users. */
@RunWith(AppTestRunner.class)
public class UsersTest {

    /** From the select-user screen, creates a user through the new-player popup and the outfit screen. */
    private static void addUser(Host host, String name) {
        ((ViewPager) host.current().findViewById(R.id.viewPager)).setCurrentItem(0, false);
        // The name typed into inputName and confirmed with btnOk leads to YouActivity, the outfit
        // screen.
        host.waitFor(100).tap("New player").type("inputName", name).tap("btnOk").waitFor(YouActivity.class);
        // btnNextSave saves the outfit and lands on MainActivity.
        host.tap("btnNextSave").waitFor(MainActivity.class);
    }

    private static ArrayList<User> users(Host host) {
        return Storage.getInstance().getUsers(host.current());
    }

    @Test
    public void startFetchesDataThenOpensSelectUserOrTheActiveUsersDashboard() {
        Host host = new Host().launch().waitFor(SelectUserActivity.class);
        assertFalse(Storage.getInstance().getSongs(host.current()).isEmpty());
        assertFalse(Storage.getInstance().getLessons(host.current()).isEmpty());

        addUser(host, "Ana");
        // A second launch, with an active user now stored, skips the select-user screen and opens
        // MainActivity directly.
        new Host().launch().waitFor(MainActivity.class);
    }

    @Test
    public void newUserNeedsANameAndIsSavedActiveWithItsOutfit() {
        Host host = new Host().launch().waitFor(SelectUserActivity.class);
        // Confirming with no name typed must leave the app on the select-user screen.
        host.tap("New player").tap("btnOk");
        assertEquals(SelectUserActivity.class, host.current().getClass());

        addUser(host, "Ana");
        assertEquals(MainActivity.class, host.current().getClass());
        User user = Storage.getInstance().getActiveUser(host.current());
        assertEquals("Ana", user.getName());
        assertTrue(user.getBodySelected() != null && user.getShirtSelected() != null);
        // The dashboard must show the new user's coin total among its texts.
        assertTrue(host.texts().contains(String.valueOf(user.getTotalCoins())));
    }

    @Test
    public void usersAreChosenSwitchedAndDeleted() {
        Host host = new Host().launch().waitFor(SelectUserActivity.class);
        addUser(host, "Ana");
        // The menu's change-user entry returns to the select-user screen, so addUser can make a
        // second user, who becomes active.
        host.tap("btnMenu").tap("btnChangeUser");
        addUser(host, "Bo");
        assertEquals("Bo", Storage.getInstance().getActiveUser(host.current()).getName());

        host.tap("btnMenu").tap("btnChangeUser");
        assertEquals(SelectUserActivity.class, host.current().getClass());
        // Tapping a user's name chooses that user and opens the dashboard.
        host.tap("Ana");
        assertEquals(MainActivity.class, host.current().getClass());
        assertEquals("Ana", Storage.getInstance().getActiveUser(host.current()).getName());

        host.tap("btnMenu").tap("btnChangeUser");
        ViewPager pager = host.current().findViewById(R.id.viewPager);
        // The card on page 2 must be Bo's, since only Ana is expected to remain after the delete.
        pager.setCurrentItem(2, false);
        // The delete button tapped is the one of the card in view.
        host.waitFor(100).tap("btnDelete").tap("btnConfirm");
        assertEquals(1, users(host).size());
        assertEquals("Ana", users(host).get(0).getName());
    }

    @Test
    public void aScreenResumedAgainDoesNotRepeatItsWork() {
        // The intro paused and resumed before its end opens the next screen once.
        Host host = new Host().launch();
        // Pause and resume go through the Instrumentation so the activity's lifecycle callbacks
        // run as they would on a device.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(host.current());
        system.callActivityOnResume(host.current());
        // The extra second gives a repeated intro time to open a second select-user screen.
        host.waitFor(SelectUserActivity.class).waitFor(1000);
        // Select user resumed again keeps one page listener on its pager.
        Activity select = host.current();
        system.callActivityOnPause(select);
        system.callActivityOnResume(select);
        // mOnPageChangeListeners is ViewPager's private list, read by reflection; a listener added
        // again on resume would make its size 2.
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(select.findViewById(R.id.viewPager), "mOnPageChangeListeners")).size());
        // Back from the select-user screen must leave it rather than reveal a second copy opened
        // by a repeated intro.
        assertFalse(host.back().current() instanceof SelectUserActivity);
    }
}
