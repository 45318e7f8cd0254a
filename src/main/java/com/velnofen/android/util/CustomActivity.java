package com.velnofen.android.util;

import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.velnofen.android.R;
import com.velnofen.android.classes.Achievement;
import com.velnofen.android.classes.DailyTask;
import com.velnofen.android.classes.User;
import com.velnofen.android.components.AchievementFragment;
import com.velnofen.android.components.CharacterFragment;
import com.velnofen.android.components.CoinsFragment;
import com.velnofen.android.components.NotificationTaskCompleted;
import com.velnofen.android.components.PopupConfirmBuy;
import com.velnofen.android.components.PopupDeleteUser;
import com.velnofen.android.components.PopupDownloadSF2;
import com.velnofen.android.components.PopupGame;
import com.velnofen.android.components.PopupGameLevel;
import com.velnofen.android.components.PopupGameMelody;
import com.velnofen.android.components.PopupGameOver;
import com.velnofen.android.components.PopupLevelCompleted;
import com.velnofen.android.components.PopupNoCoins;
import com.velnofen.android.components.PopupNoWifi;

import java.io.File;
import java.util.ArrayList;

/**
 * Base of the screens that show the character, the coin total, the daily task notification and
 * the shared popups. The screen's layout provides the containers: contentCharacter for
 * addCharacter, contentCoins for addCoins, viewContentPopup for the game popups and
 * notifications (dashboard) for the achievement notifications. The task notification and the
 * Wi-Fi and download popups go over the whole window (android.R.id.content).
 */
public class CustomActivity extends AppCompatActivity {

    public CharacterFragment character;
    public View vCharacter;

    private CoinsFragment coinsFragment;
    private View popupNoWifi;
    private View popupDownloadSF2;
    private BasicTime.TaskHandle intervalDownloadSF2;

    /**
     * Builds the character into contentCharacter; showCharacter then loads and reveals it.
     */
    public void addCharacter() {
        FrameLayout container = (FrameLayout) findViewById(R.id.contentCharacter);
        character = new CharacterFragment();
        character.setContext(this);
        vCharacter = character.getView(this, container);
        container.addView(vCharacter);
    }

    /**
     * Dresses the character as the active user saved it and reveals it behind the smoke.
     */
    public void showCharacter() {
        character.loadCharacterSaved();
        character.reloadCharacter();
        character.showCharacter();
    }

    public void addCoins() {
        FrameLayout container = (FrameLayout) findViewById(R.id.contentCoins);
        coinsFragment = new CoinsFragment();
        coinsFragment.setContext(this);
        container.addView(coinsFragment.getView(this, container));
        refreshCoins();
    }

    /**
     * Reading the active user brings Util's cached total in line with storage; with no active user
     * (a player being created) the cached total is shown as it is. Screens without addCoins only
     * update the cache.
     */
    public void refreshCoins() {
        Storage.getInstance().getActiveUser(this);
        if (coinsFragment != null) {
            coinsFragment.refresh();
        }
    }

    private void addCoinsToActiveUser(int coins) {
        User user = Storage.getInstance().getActiveUser(this);
        user.setTotalCoins(user.getTotalCoins() + coins);
        Storage.getInstance().saveUser(this, user);
        refreshCoins();
    }

    /**
     * Completes today's task matching check and datum, once: it is marked done, its points are
     * credited, the notification shows, and the daily task and achievement checks run. A task
     * already done, or no matching task, changes nothing. option is not needed for the match:
     * every caller passes "".
     */
    public void checkDailyTask(UtilTasks.CheckDailyTask check, String datum, String option, Util.AchievementType achievementType) {
        DailyTask task = UtilTasks.getInstance().checkDailyTasks(check, datum);
        if (task == null || task.getChecked()) {
            return;
        }
        task.setChecked(true);
        task.setCompleted(true);
        ArrayList<DailyTask> tasks = new ArrayList<>();
        tasks.add(task);
        Storage.getInstance().saveDailyTasks(this, tasks);

        addCoinsToActiveUser(task.getPoints());

        final ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        NotificationTaskCompleted notification = new NotificationTaskCompleted();
        notification.setContext(this);
        final View view = notification.getView(this, root);
        placeAtTop(view, Util.convertDpToPixel(20, this));
        root.addView(view);
        BasicTime.setTimeout(new Runnable() {
            @Override
            public void run() {
                root.removeView(view);
            }
        }, 3000);

        // Achievements earned here are queued in Util and shown on the dashboard.
        if (UtilTasks.getInstance().checkAllDailyTaskCompleted()) {
            Util.getInstance().checkAchievementsCompleted("", Util.AchievementType.DAILY_TASKS);
        }
        Util.getInstance().checkAchievementsCompleted("", achievementType);
    }

    /**
     * After delay ms adds the achievement, as its AchievementFragment row, to the screen's
     * notifications container, offset px from its top; the caller credits the coins and clears the
     * container.
     */
    public void showNotificationAchievementCompleted(final Achievement achievement, final int offset, int delay) {
        final FrameLayout notifications = (FrameLayout) findViewById(R.id.notifications);
        BasicTime.setTimeout(new Runnable() {
            @Override
            public void run() {
                AchievementFragment fragment = new AchievementFragment();
                fragment.setAchievement1(achievement);
                View view = fragment.getView(CustomActivity.this, notifications);
                placeAtTop(view, offset);
                notifications.addView(view);
                Util.getInstance().playSound(Util.SOUND_ACHIEVEMENT);
            }
        }, delay);
    }

    /**
     * Keeps the view's inflated size and puts it at the top centre of a FrameLayout parent.
     */
    private void placeAtTop(View view, int topMargin) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(view.getLayoutParams());
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.topMargin = topMargin;
        view.setLayoutParams(params);
    }

    /**
     * Shows the delete popup in container with the user's saved picture, when there is one.
     */
    public void showPopupDeleteUser(FrameLayout container, String userId, View.OnClickListener listenerConfirm, View.OnClickListener listenerClose) {
        PopupDeleteUser popup = new PopupDeleteUser();
        popup.listenerConfirm = listenerConfirm;
        popup.listenerClose = listenerClose;
        File picture = new File(getDir("users", MODE_PRIVATE), userId + ".png");
        if (picture.exists()) {
            popup.mbCharacter = BitmapFactory.decodeFile(picture.getAbsolutePath());
        }
        container.removeAllViews();
        container.addView(popup.getView(this, container));
    }

    public void showPopupNoCoins(FrameLayout container) {
        container.removeAllViews();
        container.addView(new PopupNoCoins().getView(this, container));
    }

    /**
     * The purchasable type is not needed here: PopupConfirmBuy tells a song from clothes by its
     * image.
     */
    public void showPopupConfirmBuy(FrameLayout container, Util.Purchasable type, int resourceImage, int price, String title,
                                    String subtitle, View.OnClickListener listenerConfirm, View.OnClickListener listenerClose) {
        PopupConfirmBuy popup = new PopupConfirmBuy();
        popup.resourceImage = resourceImage;
        popup.price = price;
        popup.title = title;
        popup.subtitle = subtitle;
        popup.listenerConfirm = listenerConfirm;
        popup.listenerClose = listenerClose;
        container.removeAllViews();
        container.addView(popup.getView(this, container));
    }

    /**
     * The game popups replace whatever viewContentPopup holds; the games empty and hide it when
     * play starts.
     */
    private FrameLayout getGamePopupContainer() {
        FrameLayout container = (FrameLayout) findViewById(R.id.viewContentPopup);
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        return container;
    }

    public void showPopupGame(View.OnClickListener listenerStart, int highScore, String title) {
        FrameLayout container = getGamePopupContainer();
        PopupGame popup = new PopupGame();
        popup.listeneStart = listenerStart;
        container.addView(popup.getView(this, container));
        popup.txtGame.setText(title);
        popup.txtScore.setText(Util.getInstance().getHighScoreString(this, highScore));
    }

    public void showPopupGameOver(View.OnClickListener listenerRetry, int score, int highScore) {
        FrameLayout container = getGamePopupContainer();
        PopupGameOver popup = new PopupGameOver();
        popup.listeneStart = listenerRetry;
        container.addView(popup.getView(this, container));
        popup.txtScore.setText(Util.getInstance().getScoreString(this, score));
        popup.txtGame.setText(Util.getInstance().getHighScoreString(this, highScore));
    }

    /**
     * Credits the level's coins to the active user and closes itself after 2000 ms, when the game
     * goes on.
     */
    public void showPopupGameLevel(String title, int coins) {
        final FrameLayout container = getGamePopupContainer();
        PopupGameLevel popup = new PopupGameLevel();
        final View view = popup.getView(this, container);
        popup.txtLevel.setText(title);
        popup.txtCoins.setText("+" + coins);
        container.addView(view);
        addCoinsToActiveUser(coins);
        BasicTime.setTimeout(new Runnable() {
            @Override
            public void run() {
                // Only this popup is removed, in case another one has replaced it meanwhile.
                if (view.getParent() == container) {
                    container.removeView(view);
                    container.setVisibility(View.INVISIBLE);
                }
            }
        }, 2000);
    }

    /**
     * Credits the coins to the active user; the popup stays until the next game popup replaces
     * it.
     */
    public void showPopupLevelCompleted(String title, int coins, int resourceIcon) {
        FrameLayout container = getGamePopupContainer();
        PopupLevelCompleted popup = new PopupLevelCompleted();
        container.addView(popup.getView(this, container));
        popup.txtTitle.setText(title);
        popup.txtCoins.setText("+" + coins);
        popup.imgIcon.setImageResource(resourceIcon);
        addCoinsToActiveUser(coins);
    }

    public void showPopupGameMelody(AdapterView.OnItemClickListener listener) {
        FrameLayout container = getGamePopupContainer();
        PopupGameMelody popup = new PopupGameMelody();
        container.addView(popup.getView(this, container));
        popup.listView.setOnItemClickListener(listener);
    }

    public void showPopupNoWifi(View.OnClickListener listenerCancel, View.OnClickListener listenerTryAgain) {
        hidePopupWifi();
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        PopupNoWifi popup = new PopupNoWifi();
        popup.eventBtnCancel = listenerCancel;
        popup.eventBtnTryAgain = listenerTryAgain;
        popupNoWifi = popup.getView(this, root);
        root.addView(popupNoWifi);
    }

    public void hidePopupWifi() {
        if (popupNoWifi != null) {
            ((ViewGroup) popupNoWifi.getParent()).removeView(popupNoWifi);
            popupNoWifi = null;
        }
    }

    /**
     * Shows the download popup with the character dancing; its bar follows
     * Util.progressDownloadSF2 and it closes once the sound font is unzipped or the download has
     * ended (DownloadSF2 sets 100 whatever the outcome).
     */
    public void showPopupDownloadSF2() {
        hidePopupDownloadSF2();
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        final PopupDownloadSF2 popup = new PopupDownloadSF2();
        popupDownloadSF2 = popup.getView(this, root);
        root.addView(popupDownloadSF2);

        CharacterFragment dancer = new CharacterFragment();
        dancer.setContext(this);
        popup.contentCharacter.addView(dancer.getView(this, popup.contentCharacter));
        dancer.loadCharacterSaved();
        dancer.reloadCharacter();
        dancer.showCharacter();
        dancer.playAnimation(CharacterFragment.animationFramesDance, true, null);

        popup.progressBar.setMax(100);
        popup.progressBar.setProgress(Math.max(Util.getInstance().progressDownloadSF2, 0));
        intervalDownloadSF2 = BasicTime.setInterval(new Runnable() {
            @Override
            public void run() {
                popup.progressBar.setProgress(Math.max(Util.getInstance().progressDownloadSF2, 0));
                if (Util.getInstance().existsSF2() || Util.getInstance().progressDownloadSF2 >= 100) {
                    hidePopupDownloadSF2();
                }
            }
        }, 500);
    }

    public void hidePopupDownloadSF2() {
        if (intervalDownloadSF2 != null) {
            intervalDownloadSF2.invalidate();
            intervalDownloadSF2 = null;
        }
        if (popupDownloadSF2 != null) {
            ((ViewGroup) popupDownloadSF2.getParent()).removeView(popupDownloadSF2);
            popupDownloadSF2 = null;
        }
    }
}
