/*
 * Shows the song catalogue, lets the user buy paid songs with coins, and sends a chosen song
 * either to the song screen or to the unlock screen. onCreate builds the layout, loads the
 * bought-items list into the Util singleton, shows a preloader and wires row clicks. onResume
 * fills the list from Util.listSongs or fetches it with GetSongs, then checks the SF2 file. State
 * is shared through Util: listSongs, songSelected, listItemsBought and currentTotalCoins. A row
 * click must set songSelected before goToSong or the purchase popup reads it.
 */
package com.velnofen.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.velnofen.android.adapters.SongsListAdapter;
import com.velnofen.android.asyncs.GetSongs;
import com.velnofen.android.classes.ItemBought;
import com.velnofen.android.classes.Song;
import com.velnofen.android.classes.User;
import com.velnofen.android.components.CharacterFragment;
import com.velnofen.android.components.PopupNoInternetFragment;
import com.velnofen.android.components.PreloaderFragment;
import com.velnofen.android.listeners.ListenerGetSongs;
import com.velnofen.android.listeners.ListenerPopupButtons;
import com.velnofen.android.util.BasicTime;
import com.velnofen.android.util.CustomActivity;
import com.velnofen.android.util.Logger;
import com.velnofen.android.util.Storage;
import com.velnofen.android.util.Util;

import java.util.ArrayList;
import java.util.Calendar;

public class SongsActivity extends CustomActivity {

    ListView listView;
    PreloaderFragment preloader;
    FrameLayout contentPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The tablet layout is used only when the device is TABLET; any other value, PHONE
        // included, gets the phone layout.
        if (Util.getInstance().device != Util.DeviceType.PHONE
                && Util.getInstance().device == Util.DeviceType.TABLET) {
            setContentView(R.layout.activity_songs_tablet);
        } else {
            setContentView(R.layout.activity_songs);
        }

        Logger.getInstance().log("on-create songs");

        findViewById(R.id.btnBack).setOnClickListener(listenerBtnBack);
        contentPopup = (FrameLayout) findViewById(R.id.contentPopup);
        // The popup container starts hidden; each popup path below makes it visible and hides it
        // again when done.
        contentPopup.setVisibility(View.INVISIBLE);


        // obtain list of items bought
        Util.getInstance().listItemsBought = Storage.getInstance().getItemsBought(Util.context);
        // show preloader
        preloader = new PreloaderFragment();
        // The preloader is kept out of the back stack, so Back never brings it back; onResume
        // removes it or replaces it with the no-internet popup.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, preloader)
                .disallowAddToBackStack()
                .commit();

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {

                // The click index maps straight into Util.listSongs because every adapter here is
                // built over that same list.
                Util.getInstance().songSelected = Util.getInstance().listSongs.get(index);

                // if the selected song is not free, check the coins
                if (Util.getInstance().songSelected.getPrice() > 0) {
                    // if coins are not enough, show popup
                    if (Util.getInstance().songSelected.getPrice() > Util.getInstance().currentTotalCoins) {

                        // Reached only when the price is strictly above currentTotalCoins, e.g.
                        // price 50 with 40 coins; with exactly 50 coins the confirm branch runs
                        // instead.
                        Util.getInstance().playSound(Util.SOUND_LOOSE);

                        contentPopup.setVisibility(View.VISIBLE);
                        showPopupNoCoins(contentPopup);
                        // delayed action to hide the popup
                        BasicTime.setTimeout(new Runnable() {
                            @Override
                            public void run() {
                                // Runs 2000 ms later through BasicTime and only hides the
                                // container.
                                contentPopup.setVisibility(View.INVISIBLE);
                            }
                        }, 2000);

                    } else { // enough coins, ask for confirmation
                        Util.getInstance().playSound(Util.SOUND_SWOOSH_OPEN);
                        contentPopup.setVisibility(View.VISIBLE);
                        // The title, artist and price of songSelected are handed to the popup; the
                        // first listener does the purchase and the second only closes the popup.
                        showPopupConfirmBuy(contentPopup, Util.Purchasable.SONG, R.mipmap.popup_icon_song, Util.getInstance().songSelected.getPrice(), Util.getInstance().songSelected.getTitle(), Util.getInstance().songSelected.getArtist(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // hide the popup
                                contentPopup.setVisibility(View.INVISIBLE);
                                Util.getInstance().playSound(Util.SOUND_INTERFACE_2);
                                // subtract coins
                                User user = Storage.getInstance().getActiveUser(SongsActivity.this);
                                // Coins are taken from the active user as stored, not from
                                // Util.currentTotalCoins, then saved back; e.g. 120 stored coins
                                // and price 50 leave 70.
                                user.setTotalCoins(user.getTotalCoins() - Util.getInstance().songSelected.getPrice());
                                Storage.getInstance().saveUser(SongsActivity.this, user);
                                // update screen with current amount
                                refreshCoins();
                                // obtain list
                                ArrayList<ItemBought> list = Storage.getInstance().getItemsBought(Util.context);
                                // modify list - add purchased song
                                list.add(new ItemBought(Util.getInstance().songSelected.getTitle()));
                                // save modified list
                                Storage.getInstance().saveItemsBought(Util.context, list);
                                // refresh variable that holds current list
                                Util.getInstance().listItemsBought = list;
                                // update list view
                                SongsListAdapter sla = new SongsListAdapter(SongsActivity.this, R.id.listView, Util.getInstance().listSongs);
                                // Rebuilding the adapter over the same song list redraws every row
                                // after listItemsBought has changed.
                                listView.setAdapter(sla);
                                // navigate to the song
                                goToSong();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                contentPopup.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                } else { // song is free
                    // Prices of 0 or below skip every coin check and popup.
                    goToSong();
                }
            }
        });

        // These helpers come from CustomActivity; onResume later calls showCharacter and
        // refreshCoins on what they set up.
        addCharacter();
        addCoins();
    }

    View.OnClickListener listenerBtnBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The SF2 download popup is hidden before finishing so it does not stay on screen.
            Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
            hidePopupDownloadSF2();
            finish();
        }
    };

    /**
     * The choice depends on Storage's unlocked-song ids, a separate list from the bought items,
     * which are keyed by title; a song only just bought opens SongActivity only if its id is
     * already among the unlocked songs.
     */
    public void goToSong() {
        // play sound
        Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
        // is song in the list?
        if (Storage.getInstance().getSongsUnlocked(Util.context).contains(Util.getInstance().songSelected.getId())) {
            // go to SONG
            startActivity(new Intent().setClass(SongsActivity.this, SongActivity.class));
        } else {
            // go to unlock screen
            startActivity(new Intent().setClass(SongsActivity.this, UnlockSongActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Util.getInstance().saveAnalyticsScreen(this, "Songs");

        // get songs
        if ((Util.getInstance().listSongs != null) && (Util.getInstance().listSongs.size() > 0)) {
            // list already loaded, just setup the adapter
            Logger.getInstance().log("songs no-empty-list");
            // A list cached by an earlier fetch, such as the splash screen's, is reused, so no
            // request is made on resume.
            SongsListAdapter sla = new SongsListAdapter(this, R.id.listView, Util.getInstance().listSongs);
            listView.setAdapter(sla);
            // remove preloader
            getSupportFragmentManager().beginTransaction().remove(preloader).commit();
        } else { // the list of songs is empty, fetch it
            Logger.getInstance().log("songs empty-list " + Calendar.getInstance().getTime());
            // This listener replaces the one set by the splash screen in the same Util field, so a
            // fetch started here or by the retry button updates this screen's list and removes its
            // preloader.
            Util.getInstance().listenerGetSongs = new ListenerGetSongs() {
                @Override
                public void listResult(ArrayList<Song> list) {

                    Logger.getInstance().log("songs get-from-async");

                    Util.getInstance().listSongs = list;

                    // update the list
                    SongsListAdapter sla = new SongsListAdapter(SongsActivity.this, R.id.listView, Util.getInstance().listSongs);
                    listView.setAdapter(sla);
                    // save
                    Storage.getInstance().saveSongs(Util.context, list);
                    // download midi files
                    for (Song song: list) {
                        // Each song's midi name is used both as the file name and as the suffix of
                        // the download URL after MIDIS_URL.
                        Util.getInstance().saveMidiFile(song.getMidi(), Util.MIDIS_URL + song.getMidi());
                    }
                    // remove preloader; the list may arrive after the screen has closed, when a
                    // plain commit would throw, so the removal is then dropped
                    getSupportFragmentManager().beginTransaction().remove(preloader).commitAllowingStateLoss();
                }
            };
            if (Util.getInstance().isOnline()) {
                Logger.getInstance().log("songs execute-async");
                // execute async-task to obtain the list
                new GetSongs().execute();
            } else {
                // When offline, the preloader is dropped and the no-internet popup takes the same
                // frame.
                getSupportFragmentManager().beginTransaction().remove(preloader).commit();
                final PopupNoInternetFragment popup = new PopupNoInternetFragment();
                popup.setContext(this);
                popup.setListener(new ListenerPopupButtons() {
                    @Override
                    public void btnLeft() {
                        // The left button gives up and closes the screen.
                        finish();
                    }

                    @Override
                    public void btnRight() {
                        // The right button retries only while online; otherwise the popup stays
                        // and nothing happens.
                        if (Util.getInstance().isOnline()) {
                            // The popup is removed before the fetch, and the preloader is not
                            // shown again while the list loads.
                            getSupportFragmentManager().beginTransaction().remove(popup).commit();
                            new GetSongs().execute();
                        }
                    }
                });
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frameLayout, popup)
                        .disallowAddToBackStack()
                        .commit();
            }
        }

        showCharacter();
        refreshCoins();

        character.playAnimation(CharacterFragment.animationFramesHappy, true, null);

        // download the SF2 file if it is missing
        if (!Util.getInstance().existsSF2()) {
            // The SF2 download needs Wi-Fi; progressDownloadSF2 of -1 means not started, so a
            // resume during a running download only shows the progress popup again.
            if (Util.getInstance().isWifiConnected()) {
                if (Util.getInstance().progressDownloadSF2 == -1) { // not started
                    // begin the downloading
                    Util.getInstance().startDownloadSF2();
                    showPopupDownloadSF2();
                } else { // already started
                    showPopupDownloadSF2();
                }
            } else {
                // Without Wi-Fi, the first listener closes the screen and the second starts the
                // download only if Wi-Fi is up by then, swapping the no-Wi-Fi popup for the
                // download popup.
                showPopupNoWifi(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (Util.getInstance().isWifiConnected()) {
                                            // begin the downloading
                                            Util.getInstance().startDownloadSF2();
                                            // hide popup-nowifi
                                            hidePopupWifi();
                                            // show the popup downloading
                                            showPopupDownloadSF2();
                                        }
                                    }
                                }
                );
            }
        }
    }
}
