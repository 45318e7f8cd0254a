/*
 * Presents the saved users as pages of a ViewPager, led by an add-player page, and lets the user
 * pick, add or delete one. Every resume clears the stored active user, hides the shared popup
 * container and rebuilds the pager from Storage through loadUsers. Picking a page stores that
 * user's list index as active and opens MainActivity. Adding collects a name in a popup and passes
 * it to YouActivity through Util. Deleting asks in the same popup container, removes the user by
 * index and rebuilds the pager.
 */
package com.velnofen.android;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.velnofen.android.classes.User;
import com.velnofen.android.components.NewPlayerFragment;
import com.velnofen.android.components.PagerAdapter;
import com.velnofen.android.components.PopupNewUserFragment;
import com.velnofen.android.util.CustomActivity;
import com.velnofen.android.util.Storage;
import com.velnofen.android.util.Util;

import java.io.File;
import java.util.ArrayList;

public class SelectUserActivity extends CustomActivity {

    /**
     * Single container shared by the new-user and delete popups; closing either one empties and
     * hides it.
     */
    FrameLayout contentPopup;
    ViewPager viewPager;
    /**
     * Kept so the confirm listener can read the typed name from the popup's view.
     */
    View vPopupNewUserFragment;
    ArrayList<User> users;

    int widthScreen = 0;
    int heightScreen = 0;
    int widthFragment = 0;
    int marginLeftAddUser = 0;
    int heightCharacter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Util.getInstance().device == Util.DeviceType.TABLET){
            setContentView(R.layout.activity_select_user_tablet_pager);
        }else{
            setContentView(R.layout.activity_select_user_pager);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Util.getInstance().saveAnalyticsScreen(this, "Select Character");

        // -1 matches no list index, so no user is active until a page is tapped.
        Storage.getInstance().saveActiveUser(SelectUserActivity.this, - 1);

        viewPager = (ViewPager)findViewById(R.id.viewPager);

        contentPopup = (FrameLayout)findViewById(R.id.contentPopup);
        if (contentPopup != null) {
            contentPopup.setVisibility(View.INVISIBLE);
        }

        loadUsers();
    }

    private void loadUsers(){
        // Views and page listeners are cleared first so loadUsers can run again after a delete
        // without a second listener being stacked.
        viewPager.removeAllViews();
        viewPager.clearOnPageChangeListeners();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        widthScreen = size.x;
        heightScreen = size.y;
        widthFragment = ((widthScreen / 3) * 2);
        marginLeftAddUser = (widthScreen / 2) - ((widthScreen / 3) * 2) / 2;

        if (Util.getInstance().device == Util.DeviceType.TABLET){
            widthFragment = (((widthScreen / 3) * 2) / 3);
            marginLeftAddUser = (widthScreen / 2) - ((widthScreen / 3) * 2) / 4;
        }

        final PagerAdapter adapter = new PagerAdapter();

        NewPlayerFragment newPlayerFragment = new NewPlayerFragment();
        View vAdd = newPlayerFragment.getView(this,viewPager);
        vAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
                showPopupNewUser();
            }
        });

        if (Util.getInstance().device == Util.DeviceType.PHONE){
            // Pager height in dp; a device type other than phone or tablet keeps the previous
            // value, which is 0 on the first load.
            heightCharacter = 300;
        }else if (Util.getInstance().device == Util.DeviceType.TABLET){
            heightCharacter = 400;
        }

        if (Util.getInstance().device == Util.DeviceType.PHONE){
            // Together with setClipToPadding(false) below, the 100 px right padding leaves space
            // in which part of the next page is drawn.
            viewPager.setPadding(0, 0, 100, 0);
        }

        // Page 0 is always the add page, so user i sits at page i + 1.
        adapter.addView(vAdd);

        users = Storage.getInstance().getUsers(this);

        for(int i = 0; i < users.size(); i++){
            adapter.addView(addCharacter(viewPager, 40, users.get(i), i));
        }

        viewPager.setAdapter(adapter);

        // Full screen width and heightCharacter converted to pixels, for example 300 dp at density
        // 2.0 gives a 600 px tall pager.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(widthScreen,
                Util.convertDpToPixel(heightCharacter, this));
        viewPager.setLayoutParams(lp);

        viewPager.setClipToPadding(false);

        if (users.size() > 0){
            // When any users exist, the pager opens on the first user and shows that page's delete
            // button.
            viewPager.setCurrentItem(1);
            adapter.getView(1).findViewById(R.id.btnDelete).setAlpha(1.0f);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Starts at 1 because page 0, the add page, is not searched for a delete button;
                // afterwards only the selected user page shows one.
                for (int i=1; i < adapter.getCount(); i++){
                    adapter.getView(i).findViewById(R.id.btnDelete).setAlpha(0.0f);
                }

                if(position > 0 && adapter.getCount() > position){
                    adapter.getView(position).findViewById(R.id.btnDelete).setAlpha(1.0f);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private int getRelativeLeft(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

    private View addCharacter(final ViewGroup masterContainer, int marginTop, final User user,
                              final int index){
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the adapter, not the inflater, adds this view to the
        // pager.
        View characterView = inflater.inflate(R.layout.fragment_character_image, masterContainer, false);

        TextView txtName = (TextView)characterView.findViewById(R.id.txtName);
        txtName.setText(user.getName());

        characterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
                // index is the position in the list loaded by loadUsers; every delete rebuilds the
                // pager, so the indices match the stored list again.
                Storage.getInstance().saveActiveUser(SelectUserActivity.this, index);
                Intent intent = new Intent().setClass(SelectUserActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        try {
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File directory = cw.getDir("users", Context.MODE_PRIVATE);
            // The picture is read from "<user id>.png" in the app's private "users" directory;
            // when the file is missing the layout's own image stays, and exceptions are only
            // printed.
            File myPath = new File(directory, user.getId() + ".png");
            if (myPath.exists()) {
                Bitmap b = BitmapFactory.decodeFile(myPath.getAbsolutePath());
                ImageView imgCharacter = (ImageView) characterView.findViewById(R.id.imgCharacter);
                imgCharacter.setImageBitmap(b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        View btnDelete = characterView.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
                contentPopup.setVisibility(View.VISIBLE);
                showPopupDeleteUser(contentPopup, user.getId(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting before loadUsers means the rebuilt pager reads the list without
                        // this user.
                        Storage.getInstance().deleteUser(SelectUserActivity.this, index);
                        loadUsers();
                        contentPopup.removeAllViews();
                        contentPopup.setVisibility(View.INVISIBLE);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contentPopup.removeAllViews();
                        contentPopup.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });

        return characterView;
    }

    private void showPopupNewUser(){
        contentPopup.setVisibility(View.VISIBLE);
        PopupNewUserFragment newUserFragment = new PopupNewUserFragment();
        newUserFragment.listenerClose = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
                contentPopup.removeAllViews();
                contentPopup.setVisibility(View.INVISIBLE);
            }
        };
        newUserFragment.listenerConfirm = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
                // Reads from the popup view stored in vPopupNewUserFragment, which is set further
                // down when the popup is built.
                EditText inputName = (EditText)vPopupNewUserFragment.findViewById(R.id.inputName);
                String name = inputName.getText().toString();
                // An empty name opens nothing and leaves the popup showing; otherwise the name
                // goes through Util.userCurrentName and YouActivity receives newUser = true.
                if (!name.isEmpty()){
                    Util.getInstance().userCurrentName = name;
                    Intent intent = new Intent().setClass(SelectUserActivity.this, YouActivity.class);
                    intent.putExtra("newUser", true);
                    startActivity(intent);
                }
                contentPopup.setVisibility(View.VISIBLE);
            }
        };
        vPopupNewUserFragment = newUserFragment.getView(this, contentPopup);
        contentPopup.addView(vPopupNewUserFragment);

    }
}
