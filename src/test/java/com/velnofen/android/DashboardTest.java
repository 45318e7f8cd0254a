/*
 * Drives the dashboard and the screens reached from it under Robolectric, through the Host helper,
 * which taps views by id name, finds them by their text and advances the clock. Nearly every test
 * first saves an active player with the player helper, because coins, items bought, achievement
 * stats and daily tasks are read and written for the active player in Storage. The @Before method
 * resets fields of the Util and UtilTasks singletons, which otherwise carry state from one test
 * into the next in the same process. Some tests use reflection on views, animators and tree
 * observers to check state that the screens do not expose.
 */
package com.velnofen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnofen.android.classes.Achievement;
import com.velnofen.android.classes.AchievementsStats;
import com.velnofen.android.classes.DailyTask;
import com.velnofen.android.classes.DailyTaskStats;
import com.velnofen.android.classes.ItemBought;
import com.velnofen.android.classes.Lesson;
import com.velnofen.android.classes.Purchasable;
import com.velnofen.android.classes.User;
import com.velnofen.android.util.Logger;
import com.velnofen.android.util.Storage;
import com.velnofen.android.util.Util;
import com.velnofen.android.util.UtilPurchasables;
import com.velnofen.android.util.UtilTasks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The dashboard and what hangs from it (jobs 4-10): room objects and menu entries, daily tasks,
 * achievements, clothes bought with coins, your guitar, parents, credits, tips and the logger;
 * and the rules they rest on: the day's task set and the per-player storage keys.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest {

    /** Util and UtilTasks are singletons that outlive a test; a new process starts them empty. */
    @Before
    public void freshProcess() {
        // Achievements queued by one test would otherwise show up as notifications on the next
        // test's dashboard.
        Util.getInstance().listAchievementsToShow.clear();
        // Emptied so that ownership of clothes has to come from Storage, which the restart half of
        // the clothes test depends on.
        Util.getInstance().listItemsBought = new ArrayList<>();
        // These Util fields start null in each test, as they would in a new process.
        Util.getInstance().mpBackground = null;
        Util.getInstance().player = null;
        Util.getInstance().lessonSelected = null;
        // With lastTasks emptied, the first daily task set generated in a test sees no previous
        // set.
        UtilTasks.getInstance().lastTasks = new ArrayList<>();
    }

    /** Saves a new active player dressed as the character's defaults, as YouActivity's next button does. */
    private static User player(String id, int coins) {
        // The id is also passed as the user's second argument, so a player's id and name match.
        User user = Host.user(id, id);
        user.setTotalCoins(coins);
        // saveUser then makes the saved user active: coins() right after player("bo", 20) reads
        // 20. Later, saveActiveUser(context, 0) switches back to the first player saved, so
        // players are addressed by the order they were saved in.
        Storage.getInstance().saveActiveUser(Util.context, -1);
        Storage.getInstance().saveUser(Util.context, user);
        return user;
    }

    private static int coins() {
        // Coins are read back through Storage's active user, not a held User object, so the value
        // reflects what the screens saved.
        return Storage.getInstance().getActiveUser(Util.context).getTotalCoins();
    }

    private static Host click(Host host, View view) {
        view.performClick();
        // Every click is followed by settle, so the caller's assertions see what the click caused.
        host.settle();
        return host;
    }

    /** Taps a list row by its text, as a finger on the row would reach the row's listener. */
    private static Host row(Host host, String text) {
        // The TextView holding the text often has no listener of its own. The loop below climbs to
        // the first parent that has one, which is usually the list row.
        View view = host.find(text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        return click(host, view);
    }

    private static Host close(Host host) {
        // Finishing the current activity brings back the screen below it on the back stack. This
        // works for screens whose back button is not under test.
        host.current().finish();
        host.settle();
        return host;
    }

    private static String text(View root, int id) {
        // The root can be a single list row or the whole decor view, so an id repeated in several
        // rows is resolved within the given row.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void roomObjectsAndMenuOpenTheirScreensTooltipsShowOnceAndTheMusicChoiceIsKept() {
        player("ana", 0);
        // From the launcher, as the splash measures the screen that the room objects are placed on.
        Host host = new Host().launch().waitFor(MainActivity.class);
        MainActivity main = (MainActivity) host.current();
        // These are the seven animated room icons. vCharacter is tapped later but is not an icon,
        // so it is not in this list.
        ImageView[] icons = {main.imgCharacter, main.imgChords, main.imgGames, main.imgSongs, main.imgLessons, main.imgDrums, main.imgEmmy};
        // Just after launch, no icon has appeared yet.
        for (ImageView icon : icons) assertFalse(icon.isShown());
        // The icons pop in between 2 and 5 s; at 4 s the tooltips show by themselves, one an icon.
        host.waitFor(5500);
        // At 5.5 s, past the 5 s limit, every icon is visible and the tooltips have opened without
        // a tap.
        for (ImageView icon : icons) assertTrue(icon.isShown());
        assertTrue(main.contentTooltips.isShown());
        // There is one tooltip child for each of the seven icons.
        assertEquals(7, main.contentTooltips.getChildCount());
        host.tap("btnCloseTooltips");
        assertFalse(main.contentTooltips.isShown());
        // btnTooltips reopens the tooltips on demand.
        host.tap("btnTooltips");
        assertTrue(main.contentTooltips.isShown());
        host.tap("btnCloseTooltips");

        // A finger on the middle of each room object reaches it, not a top-bar button.
        Object[][] room = {{"imgCharacter", GuitarAugmentActivity.class}, {"vCharacter", YouActivity.class},
                {"imgChords", ChordsActivity.class}, {"imgGames", GamesActivity.class},
                {"imgEmmy", AchievementsActivity.class}, {"imgSongs", SongsActivity.class},
                {"imgLessons", LessonsActivity.class}, {"imgDrums", DrummerActivity.class}};
        // Each pair is a view id to tap and the activity it must open. For example, imgCharacter
        // opens GuitarAugmentActivity while vCharacter opens YouActivity. close then returns to
        // MainActivity, so each object is tapped from the dashboard.
        for (Object[] object : room) {
            host.tap((String) object[0]).waitFor(1000);
            assertEquals(object[1], host.current().getClass());
            assertEquals(MainActivity.class, close(host).current().getClass());
        }
        // btnMenu toggles the menu: the first tap shows it and the second hides it.
        host.tap("btnMenu");
        assertTrue(host.find("viewContentMenu").isShown());
        host.tap("btnMenu");
        assertFalse(main.findViewById(R.id.viewContentMenu).isShown());
        // The menu stays open while its screens come and go.
        host.tap("btnMenu");
        // The menu is opened once before this loop and never again, so each entry is found only
        // because the menu stays open.
        Object[][] menu = {{"btnYourLoog", YourLoogActivity.class}, {"btnDemoTuner", TunnerActivity.class},
                {"btnChangeUser", SelectUserActivity.class}};
        for (Object[] entry : menu) {
            host.tap((String) entry[0]);
            assertEquals(entry[1], host.current().getClass());
            assertEquals(MainActivity.class, close(host).current().getClass());
        }
        // Back on the dashboard the tooltips are not shown again by themselves.
        host.waitFor(4500);
        // The dashboard has been back on screen for 4.5 s, past the 4 s mark, and the tooltips
        // still stay closed.
        assertFalse(main.contentTooltips.isShown());

        // One tap turns music off in the saved setting. A newly launched MainActivity shows
        // btnSound selected, so "selected" means off, and a second tap turns music back on.
        host.tap("btnSound");
        assertFalse(Util.getInstance().getMusicOnOff(main));
        MainActivity again = (MainActivity) host.launch(MainActivity.class, new Intent()).current();
        assertTrue(again.findViewById(R.id.btnSound).isSelected());
        host.tap("btnSound");
        assertTrue(Util.getInstance().getMusicOnOff(again));
    }

    @Test
    public void aDailyTaskOpensItsScreenAndIsCreditedOnceWhenDone() {
        player("ana", 0);
        Lesson lesson = new Lesson();
        lesson.setTitle("Strumming");
        lesson.setDescription("Down and up strokes");
        lesson.setVideo("strumming.mp4");
        // Only one lesson is stored, so the watch-lesson task names it.
        Storage.getInstance().saveLessons(Util.context, new ArrayList<>(Collections.singletonList(lesson)));
        // With every chord practised and no songs, the one lesson is the only task in sequence.
        DailyTaskStats stats = new DailyTaskStats();
        // Setting the last chord practised to the length of the chord array marks every chord as
        // done.
        stats.setLastChordPracticed(UtilTasks.getInstance().chords.length);
        Storage.getInstance().saveDailyTaskStats(Util.context, stats);

        Host host = new Host().launch(MainActivity.class, new Intent());
        // The task's row text is the localized prefix, a space, and the lesson title.
        String watch = host.current().getString(R.string.DAILY_TASK_PLAY_WATCH_LESSON) + " Strumming";
        host.tap("btnDailyTasks");
        assertTrue(host.texts().containsAll(Arrays.asList(host.current().getString(R.string.TUNER_TUNE_YOUR_LOOG), watch)));
        // Tapping the row opens the lesson and completes the task at once. The task is credited
        // 100 coins and its entry at index 1 is checked; index 0 is the tuning task.
        row(host, watch);
        assertEquals(LessonActivity.class, host.current().getClass());
        assertTrue(host.texts().contains("Daily task completed!"));
        assertEquals(100, coins());
        assertTrue(Storage.getInstance().getTodayDailyTasks(Util.context).get(1).getChecked());

        // The list shows it done; watched again it is not credited twice.
        close(host).tap("btnDailyTasks");
        // In the refreshed list, the coins label of the completed row is hidden.
        assertFalse(((View) host.find(watch).getParent()).findViewById(R.id.lblCoins).isShown());
        row(host, watch);
        assertEquals(LessonActivity.class, host.current().getClass());
        // A second viewing gives neither the message nor coins, so the total stays 100.
        assertFalse(host.texts().contains("Daily task completed!"));
        assertEquals(100, coins());
    }

    @Test
    public void anAchievementIsEarnedAtItsCountCreditedOnTheDashboardAndListed() {
        player("ana", 0);
        List<Achievement> queue = Util.getInstance().listAchievementsToShow;
        AchievementsStats stats = Storage.getInstance().getAchievementsStats(Util.context);
        // Only tunings 1 and 3 earn something: 0 earns nothing, 1 queues "tune_1", 2 queues
        // nothing and 3 queues "tune_3".
        int[] tunings = {0, 1, 2, 3};
        String[] earned = {"", "tune_1", "", "tune_3"};
        for (int i = 0; i < tunings.length; i++) {
            stats.setTune(tunings[i]);
            Storage.getInstance().saveAchievementsStats(Util.context, stats);
            int before = queue.size();
            // Newly earned achievements are appended to listAchievementsToShow, so a new one sits
            // at index before.
            Util.getInstance().checkAchievementsCompleted("", Util.AchievementType.TUNE_GUITAR);
            assertEquals(earned[i], queue.size() == before ? "" : queue.get(before).getId());
            assertEquals(earned[i].isEmpty() ? before : before + 1, queue.size());
        }

        Host host = new Host().launch(MainActivity.class, new Intent());
        MainActivity main = (MainActivity) host.current();
        // Opening the dashboard credits both queued achievements, 300 coins together, and empties
        // the queue.
        assertEquals(300, coins());
        assertTrue(queue.isEmpty());
        host.waitFor(1300);
        ViewGroup notifications = (ViewGroup) main.findViewById(R.id.notifications);
        // After 1.3 s the two notifications are shown, tune_1 first.
        assertEquals(2, notifications.getChildCount());
        assertEquals(main.getString(R.string.ACHIEVEMENT_tune_1_title), text(notifications.getChildAt(0), R.id.titleAchievement1));

        click(host, main.imgEmmy);
        ViewGroup rows = (ViewGroup) host.find("contentScrollView");
        // The achievements screen has 24 rows, each holding two achievements. Both slots of the
        // first row are dated today, and the second row's first slot is undated because it was not
        // earned.
        assertEquals(24, rows.getChildCount());
        assertEquals(Util.getCurrentDate(), text(rows.getChildAt(0), R.id.dateAchievement1));
        assertEquals(Util.getCurrentDate(), text(rows.getChildAt(0), R.id.dateAchievement2));
        assertEquals("", text(rows.getChildAt(1), R.id.dateAchievement1));
    }

    @Test
    public void clothesAreBoughtOnlyWithEnoughCoinsAndStayTheBuyersAfterARestart() throws Exception {
        player("ana", 0);
        List<Purchasable> hats = UtilPurchasables.getInstance().getClothesHats();
        int hat = 0;
        while (hats.get(hat).getPrice() == 0) hat++;
        String img = hats.get(hat).getCloth().getImg();
        int price = hats.get(hat).getPrice();

        Host host = new Host().launch(YouActivity.class, new Intent());
        YouActivity you = (YouActivity) host.current();
        host.tap("btnHats");
        click(host, you.linearLayoutScroll.getChildAt(hat));
        // With 0 coins the tap shows the message, the hat is not worn, and the popup is gone after
        // 2.1 s.
        assertTrue(host.texts().contains("Not enough coins!"));
        assertNotEquals(img, you.character.hatSelected);
        host.waitFor(2100);
        assertFalse(you.contentPopup.isShown());

        User ana = Storage.getInstance().getActiveUser(Util.context);
        // Giving price + 50 coins leaves exactly 50 after the purchase, as the next assertion
        // expects.
        ana.setTotalCoins(price + 50);
        Storage.getInstance().saveUser(Util.context, ana);
        host.tap("btnHats");
        click(host, you.linearLayoutScroll.getChildAt(hat)).tap("btnConfirm");
        assertEquals(50, coins());
        assertEquals(img, Storage.getInstance().getActiveUser(Util.context).getHatSelected());
        // Once the hat is owned, its price label is hidden.
        assertFalse(you.linearLayoutScroll.getChildAt(hat).findViewById(R.id.txtPrice).isShown());

        // The camera shows the polaroid and writes a PNG named after the player's id into the
        // app's "users" directory.
        host.tap("btnCamera");
        assertTrue(you.contentPolaroid.isShown());
        assertTrue(you.imgPolaroid.getDrawable() != null);
        assertTrue(new File(you.getDir("users", 0), "ana.png").exists());

        // After a restart (nothing bought in memory) the hat is Ana's: worn at once, no popup.
        Util.getInstance().listItemsBought = new ArrayList<>();
        // A new YouActivity with the in-memory bought list emptied: the hat must be recognised as
        // owned from Storage alone.
        host = new Host().launch(YouActivity.class, new Intent());
        you = (YouActivity) host.current();
        host.tap("btnHats");
        assertFalse(you.linearLayoutScroll.getChildAt(hat).findViewById(R.id.txtPrice).isShown());
        click(host, you.linearLayoutScroll.getChildAt(hat));
        assertFalse(you.contentPopup.isShown());
        // Wearing the owned hat costs nothing, so coins stay at 50.
        assertEquals(50, coins());

        // Another player has to buy it.
        player("bo", 1000);
        host = new Host().launch(YouActivity.class, new Intent());
        you = (YouActivity) host.current();
        host.tap("btnHats");
        // Bo has 1000 coins but still sees the price and is asked to confirm, because ownership is
        // kept per player.
        assertTrue(you.linearLayoutScroll.getChildAt(hat).findViewById(R.id.txtPrice).isShown());
        click(host, you.linearLayoutScroll.getChildAt(hat));
        assertTrue(host.find("btnConfirm").isShown());
    }

    @Test
    public void yourGuitarSwitchesTypesNamesThePartsAndOpensTips() {
        // No player is saved in this test. YourLoogActivity is launched directly.
        Host host = new Host().launch(YourLoogActivity.class, new Intent());
        YourLoogActivity loog = (YourLoogActivity) host.current();
        host.tap("btnLoogElectric");
        assertTrue(host.find("frameElectric").isShown());
        assertFalse(loog.findViewById(R.id.frameAcoustic).isShown());
        host.tap("btnElectricVolume");
        // Each part button writes its title into txtGame and its description into txtDesc.
        assertEquals(loog.getString(R.string.YOUR_LOOG_ELECTRIC_VOLUMEKNOB_TITLE), text(loog.getWindow().getDecorView(), R.id.txtGame));
        assertEquals(loog.getString(R.string.YOUR_LOOG_ELECTRIC_VOLUMEKNOB_DESC), text(loog.getWindow().getDecorView(), R.id.txtDesc));
        host.tap("btnLoogMini").tap("btnMiniNeck");
        assertEquals(loog.getString(R.string.YOUR_LOOG_MINI_NECK_TITLE), text(loog.getWindow().getDecorView(), R.id.txtGame));
        host.tap("btnTip");
        assertEquals(TipActivity.class, host.current().getClass());
        // btnBack returns from the tip to the guitar screen.
        assertEquals(YourLoogActivity.class, host.tap("btnBack").current().getClass());
    }

    @Test
    public void parentsOpensTheSiteAndParentsCreditsAndTipsGoBack() {
        player("ana", 0);
        Host host = new Host().launch(MainActivity.class, new Intent());
        Object[][] menu = {{"btnParents", ParentsActivity.class}, {"btnCredits", CreditsActivity.class}, {"btnTips", TipActivity.class}};
        host.tap("btnMenu");
        // The menu is opened once and stays open. Each entry opens its screen, and btnBack returns
        // to MainActivity.
        for (Object[] entry : menu) {
            host.tap((String) entry[0]);
            assertEquals(entry[1], host.current().getClass());
            if (entry[1] == ParentsActivity.class) {
                host.tap("btnGoToLoogWeb");
                // host.opened() lists the intents sent outside the app. Exactly one VIEW intent
                // for the site is expected.
                assertEquals(Collections.singletonList("android.intent.action.VIEW http://www.brand-site.example"), host.opened());
            }
            assertEquals(MainActivity.class, host.tap("btnBack").current().getClass());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loggedLinesArePostedToTheLogEndpoint() throws Exception {
        Host host = new Host();
        // gameServer is a private static field of Host, read by reflection to reach its recorded
        // requests.
        Field field = Host.class.getDeclaredField("gameServer");
        field.setAccessible(true);
        List<String> requests = ((server.GameServer) field.get(null)).requests;
        Logger.getInstance().startApp();
        Logger.getInstance().log("dashboard test line");
        String line = URLEncoder.encode("dashboard test line", "UTF-8");
        String post = null;
        // This polls up to 100 times at 100 ms intervals, about 10 s. It keeps the first POST to
        // /latest/log that contains the URL-encoded line. If none arrives, post stays null and the
        // next assertion throws.
        for (int t = 0; t < 100 && post == null; t++) {
            host.waitFor(100);
            // The list is scanned while holding its own lock, so the scan cannot overlap with
            // writes made under the same lock.
            synchronized (requests) {
                for (String request : requests) {
                    if (request.startsWith("POST /latest/log ") && request.contains(line)) post = request;
                }
            }
        }
        assertTrue(post.contains("folder=LOOG-ANDROID&key=host&"));
        // The start-app entry comes from the startApp call made before the line was logged.
        assertTrue(post.contains("start-app"));
    }

    @Test
    public void aDaysTasksAreTheTuneAndTwoOthersKeptThroughTheDayForEachPlayer() {
        Lesson lesson = new Lesson();
        lesson.setTitle("Strumming");
        Storage.getInstance().saveLessons(Util.context, new ArrayList<>(Collections.singletonList(lesson)));
        DailyTaskStats stats = new DailyTaskStats();
        stats.setLastChordPracticed(UtilTasks.getInstance().chords.length);
        player("ana", 0);
        // Lessons are saved before the player, but stats after, because stats belong to the active
        // player.
        Storage.getInstance().saveDailyTaskStats(Util.context, stats);
        // The three tasks are: tuning first, the single lesson as the in-sequence task second, and
        // a random task third.
        List<DailyTask> ana = UtilTasks.getInstance().generateDailyTasks();
        assertEquals(3, ana.size());
        assertEquals(UtilTasks.CheckDailyTask.TUNE_GUITAR, ana.get(0).getCheckType());
        assertEquals(UtilTasks.CheckDailyTask.WATCH_LESSON, ana.get(1).getCheckType());
        assertEquals(UtilTasks.DailyTaskType.RANDOM, ana.get(2).getType());
        // Generating again on the same day returns the same random third task, so a day's set is
        // kept.
        assertEquals(ana.get(2).getName(), UtilTasks.getInstance().generateDailyTasks().get(2).getName());

        // Bo has watched the lesson: nothing is left in sequence for him, whatever Ana had.
        player("bo", 0);
        // With the one lesson watched and every chord done, Bo's second slot is random too, and
        // his two random tasks differ in type.
        stats.setLastLessonWatched(1);
        Storage.getInstance().saveDailyTaskStats(Util.context, stats);
        List<DailyTask> bo = UtilTasks.getInstance().generateDailyTasks();
        assertEquals(3, bo.size());
        assertEquals(UtilTasks.DailyTaskType.RANDOM, bo.get(1).getType());
        assertNotEquals(bo.get(1).getTypeRandom(), bo.get(2).getTypeRandom());

        // Yesterday's set gives way to a new one.
        DailyTask old = bo.get(0);
        // 24 * 3600 * 1000L is 86,400,000 ms, one day back. The stored set is dated yesterday.
        old.setDate(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
        Storage.getInstance().saveDailyTasksTesting(Util.context, new ArrayList<>(Collections.singletonList(old)));
        // The one-task set from yesterday is replaced by a full set of three.
        assertEquals(3, UtilTasks.getInstance().generateDailyTasks().size());

        Storage.getInstance().saveActiveUser(Util.context, 0);
        // Switching back to Ana (index 0) finds her saved set with the lesson task, untouched by
        // Bo's generation.
        assertEquals(ana.get(1).getName(), Storage.getInstance().getTodayDailyTasks(Util.context).get(1).getName());
    }

    @Test
    public void storageKeepsEachPlayersValuesUnderTheirOwnId() {
        player("ana", 10);
        Storage.getInstance().saveItemsBought(Util.context, new ArrayList<>(Collections.singletonList(new ItemBought("characterhat3"))));
        AchievementsStats stats = new AchievementsStats();
        stats.setTune(2);
        Storage.getInstance().saveAchievementsStats(Util.context, stats);

        player("bo", 20);
        // Bo, just saved, sees none of Ana's items or stats and only his own 20 coins.
        assertTrue(Storage.getInstance().getItemsBought(Util.context).isEmpty());
        assertEquals(0, Storage.getInstance().getAchievementsStats(Util.context).getTune());
        assertEquals(20, coins());

        Storage.getInstance().saveActiveUser(Util.context, 0);
        assertEquals("characterhat3", Storage.getInstance().getItemsBought(Util.context).get(0).getItem());
        assertEquals(2, Storage.getInstance().getAchievementsStats(Util.context).getTune());
        assertEquals(10, coins());
        // Values are stored under keys prefixed by the player's id and an underscore, here
        // "ana_listItemsBought" in the "listItemsBought" preferences.
        assertTrue(Util.context.getSharedPreferences("listItemsBought", 0).contains("ana_listItemsBought"));
    }

    @Test
    public void theOnlyTaskInSequenceIsGivenInOrderThoughTheLastSetHadItToo() {
        // No songs or lessons stored: practising chords is the only task in sequence.
        player("ana", 0);
        // No songs or lessons are stored and nothing has been practised, so the second task is the
        // first chord, "Em".
        assertEquals("Em", UtilTasks.getInstance().generateDailyTasks().get(1).getOption());
        player("bo", 0);
        // lastTasks now holds Ana's set, which includes Em, yet Bo is still given Em.
        DailyTask bo = UtilTasks.getInstance().generateDailyTasks().get(1);
        assertEquals(UtilTasks.CheckDailyTask.PRACTICE_CHORD, bo.getCheckType());
        assertEquals("Em", bo.getOption());
        // Generating the set moves Bo's stored counter from 0 to 1.
        assertEquals(1, Storage.getInstance().getDailyTaskStats(Util.context).getLastChordPracticed());
    }

    @Test
    public void theIconsComeToRestAndRebuiltTooltipsLeaveNoListenerBehind() {
        player("ana", 0);
        Host host = new Host().launch(MainActivity.class, new Intent());
        MainActivity main = (MainActivity) host.current();
        host.waitFor(6000);
        ImageView[] icons = {main.imgCharacter, main.imgChords, main.imgGames, main.imgSongs, main.imgLessons, main.imgDrums, main.imgEmmy};
        for (int frame = 0; frame < 5; frame++, host.waitFor(20)) {
            // An empty animator map on each icon, over five checks 20 ms apart, means no icon
            // animation is still running.
            for (ImageView icon : icons) assertTrue(((Map<?, ?>) ReflectionHelpers.getField(icon.animate(), "mAnimatorMap")).isEmpty());
        }
        // The decor view's pre-draw listeners are counted before the tooltips are rebuilt.
        Object preDraw = ReflectionHelpers.getField(main.getWindow().getDecorView().getViewTreeObserver(), "mOnPreDrawListeners");
        int listeners = ReflectionHelpers.callInstanceMethod(preDraw, "size");
        // Closing and reopening twice must leave the same count, so each rebuild removes the
        // listener it added.
        host.tap("btnCloseTooltips").tap("btnTooltips").tap("btnCloseTooltips").tap("btnTooltips").waitFor(100);
        assertEquals(listeners, (int) ReflectionHelpers.callInstanceMethod(preDraw, "size"));
    }

    @Test
    public void aCategoryTappedAfterTheSixStringGuitarsShowsItsOwnList() {
        player("ana", 0);
        Host host = new Host().launch(YouActivity.class, new Intent());
        YouActivity you = (YouActivity) host.current();
        // The open panel covers the lower buttons: it is closed before the guitars are tapped again.
        host.tap("btnLoog").waitFor(600).tap("btn6String").tap("btnCloseClothing").waitFor(600).tap("btnLoog");
        // After the panel is closed and btnLoog is tapped again, the list holds exactly the
        // six-string guitars.
        assertEquals(UtilPurchasables.getInstance().getClothesLoogs6String().size(), you.linearLayoutScroll.getChildCount());
        host.waitFor(600).tap("btnHats");
        // Switching to hats replaces those rows with the hat list, not adding to it.
        assertEquals(UtilPurchasables.getInstance().getClothesHats().size(), you.linearLayoutScroll.getChildCount());
    }

    @Test
    public void yourGuitarNamesItsPartsUnderATurkishLocale() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            Host host = new Host().launch(YourLoogActivity.class, new Intent());
            host.tap("btnAcousticBridge");
            assertEquals(host.current().getString(R.string.YOUR_LOOG_ACOUSTIC_BRIDGE_TITLE), text(host.current().getWindow().getDecorView(), R.id.txtGame));
        } finally {
            // The default is restored in finally, so later tests in the same JVM run with the
            // original locale.
            Locale.setDefault(locale);
        }
    }
}
