/*
 * Lets the player dress an avatar by category, buy priced items with coins, and store the result.
 * The category buttons set indexOptionSelected, and loadItems, getPurchasable and changeClothes
 * all switch on it to reach the same one of eight item lists. loadItems fills the horizontal strip
 * with one row per item and slides the clothing panel up. A row tap reaches
 * listenerClothingSelected, which refuses the item, asks to confirm a purchase, or applies a free
 * item through changeClothes; that method updates the character, saves it and plays an animation.
 * Leaving stores the character and a PNG snapshot from saveImage, except when a new user presses
 * back.
 */
package com.velnofen.android;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnofen.android.classes.ItemBought;
import com.velnofen.android.classes.Purchasable;
import com.velnofen.android.classes.User;
import com.velnofen.android.components.CharacterFragment;
import com.velnofen.android.components.ClothViewFragment;
import com.velnofen.android.listeners.ListenerAnimationCompletion;
import com.velnofen.android.listeners.ListenerClothingSelected;
import com.velnofen.android.util.BasicTime;
import com.velnofen.android.util.CustomActivity;
import com.velnofen.android.util.Storage;
import com.velnofen.android.util.Util;
import com.velnofen.android.util.UtilPurchasables;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class YouActivity extends CustomActivity {

    Button btn6String, btn3String;
    FrameLayout contentBtns6String;
    HorizontalScrollView scrollClothing;
    ImageButton btnSwipeBack;

    FrameLayout scene;
    FrameLayout contentPolaroid,contentPopup;

    ImageView imgPolaroid;

    LinearLayout linearLayoutScroll;

    /**
     * Selected category: 0 means none yet; 1 to 6 are bodies, hats, faces, shirts, pants and
     * shoes; 7 is the 3-string guitars and 8 the 6-string guitars.
     */
    int indexOptionSelected = 0;

    /**
     * Filled once in onCreate; a row's position in the strip is its index in the list of the
     * current category.
     */
    ArrayList<Purchasable> listClothesBodies;
    ArrayList<Purchasable> listClothesHats;
    ArrayList<Purchasable> listClothesFaces;
    ArrayList<Purchasable> listClothesShirts;
    ArrayList<Purchasable> listClothesPants;
    ArrayList<Purchasable> listClothesShoes;
    ArrayList<Purchasable> listClothesLoogs;
    ArrayList<Purchasable>  listClothesLoogs6String;

    /**
     * Read from the intent extra "newUser"; when true, back skips saving and onResume shows zero
     * coins.
     */
    boolean isNewUser = false;
    /**
     * Category name set by loadItems and passed to the achievement check when clothes change.
     */
    String clothesSelected = "";

    View.OnClickListener clickBtnOption = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears the strip before the category is read from the tapped button's tag and
            // reloaded.
            linearLayoutScroll.removeAllViews();

            // Only the category buttons tagged 1 to 7 pass through here. Index 8 is set only by
            // the 6-string button, and while it is active the guitar button (7) keeps it.
            if (indexOptionSelected != 8 || !v.getTag().equals(7)) // NO produce cambio de botones
                indexOptionSelected = Integer.parseInt(v.getTag().toString());

            loadItems();
        }
    };

    /**
     * The index is the item's position in the list of the category selected now, so it must be
     * read before indexOptionSelected changes.
     */
    private ListenerClothingSelected listenerClothingSelected = new ListenerClothingSelected() {
        @Override
        public void clothingSelected(final int index) {

            final Purchasable item = getPurchasable(index);

            // Items priced zero or less skip payment and are applied at once; priced items need
            // enough coins and a confirmation.
            if (item.getPrice() > 0) {
                if (item.getPrice() > Util.getInstance().currentTotalCoins) {
                    Util.getInstance().playSound(Util.SOUND_LOOSE);
                    contentPopup.setVisibility(View.VISIBLE);
                    showPopupNoCoins(contentPopup);

                    // The no-coins popup hides itself after 2000 ms. For example, a price of 30
                    // with 20 coins plays the lose sound and shows this popup.
                    BasicTime.setTimeout(new Runnable() {
                        @Override
                        public void run() {
                            contentPopup.setVisibility(View.INVISIBLE);
                        }
                    },2000);

                } else {
                    Util.getInstance().playSound(Util.SOUND_SWOOSH_OPEN);
                    contentPopup.setVisibility(View.VISIBLE);
                    // The first listener confirms the purchase and the second only closes the
                    // popup.
                    showPopupConfirmBuy(contentPopup, Util.Purchasable.CLOTHES,
                            Util.getImageId(YouActivity.this, item.getCloth().getImg()), item.getPrice(), "",
                            "", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    contentPopup.setVisibility(View.INVISIBLE);
                                    changeClothes(index);
                                    Util.getInstance().playSound(Util.SOUND_WIN_1);

                                    //descontar del total de monedas
                                    User currentUser = Storage.getInstance().getActiveUser(YouActivity.this);
                                    // Deducts from the stored active user, so a price of 30
                                    // against 50 coins saves 20, and refreshCoins then updates the
                                    // display.
                                    currentUser.setTotalCoins(currentUser.getTotalCoins() - item.getPrice());
                                    Storage.getInstance().saveUser(YouActivity.this, currentUser);
                                    refreshCoins();

                                    //guardar para no volverlo a comprar
                                    ArrayList<ItemBought> listBought = Storage.getInstance().getItemsBought(Util.context);
                                    // Records the item's image name as bought and refreshes the
                                    // cached list, so that loadItems redraws the row as owned.
                                    listBought.add(new ItemBought(item.getCloth().getImg()));
                                    Storage.getInstance().saveItemsBought(Util.context, listBought);
                                    Util.getInstance().listItemsBought = listBought;
                                    loadItems(); // para refescar el UI (para que actualize de $ a Equip

                                    // On a purchase the achievement check runs after the clothes
                                    // change; on a free item it runs before.
                                    Util.getInstance().
                                            checkAchievementsCompleted(clothesSelected, Util.AchievementType.CHANGE_AVATAR);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    contentPopup.setVisibility(View.INVISIBLE);
                                }
                            });
                }

            } else {
                Util.getInstance().
                        checkAchievementsCompleted(clothesSelected, Util.AchievementType.CHANGE_AVATAR);
                changeClothes(index);
            }

        }
    };

    View.OnClickListener listenerBtnBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new user has nothing stored yet, so back only sends analytics and closes.
            if (!isNewUser) {
                character.save();
                saveImage();
            }
            eventGA();
            finish();
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The phone layout is the default; only a tablet device switches to the tablet layout.
        int viewResourceId = R.layout.activity_you;

        if (Util.getInstance().device == Util.DeviceType.PHONE) {

        } else if (Util.getInstance().device == Util.DeviceType.TABLET) {
            viewResourceId = R.layout.activity_you_tablet;
        }

        setContentView(viewResourceId);
        // The items shown as owned are the active user's.
        Util.getInstance().listItemsBought = Storage.getInstance().getItemsBought(Util.context);

        scrollClothing = (HorizontalScrollView)findViewById(R.id.scrollClothing);
        btnSwipeBack = (ImageButton)findViewById(R.id.btnSwipeBack);
        contentBtns6String = (FrameLayout)findViewById(R.id.contentBtns6String);

        btn3String = (Button)findViewById(R.id.btn3String);
        btn6String = (Button)findViewById(R.id.btn6String);

        // The selected button gets the "off" background and the other the "on" one; tapping this
        // one switches the strip to the 3-string guitars (category 7).
        btn3String.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn3String.setSelected(true);
                btn3String.setBackgroundResource(R.mipmap.btn_drummerback_off);
                btn6String.setSelected(false);
                btn6String.setBackgroundResource(R.mipmap.btn_drummerback_on);

                linearLayoutScroll.removeAllViews();
                indexOptionSelected = 7;
                loadItems();
            }
        });

        // Mirrors the 3-string button but selects category 8, the 6-string guitars.
        btn6String.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn6String.setSelected(true);
                btn6String.setBackgroundResource(R.mipmap.btn_drummerback_off);
                btn3String.setSelected(false);
                btn3String.setBackgroundResource(R.mipmap.btn_drummerback_on);

                linearLayoutScroll.removeAllViews();
                indexOptionSelected = 8;
                loadItems();
            }
        });

        // No category is chosen yet, so the guitar type buttons start hidden with the narrow
        // margins.
        showButtons6String(false);

        events();

        scene = (FrameLayout) findViewById(R.id.scene);
        contentPopup = (FrameLayout) findViewById(R.id.contentPopup);
        contentPopup.setVisibility(View.INVISIBLE);

        listClothesBodies = UtilPurchasables.getInstance().getClothesBodies();
        listClothesHats = UtilPurchasables.getInstance().getClothesHats();
        listClothesFaces = UtilPurchasables.getInstance().getClothesFaces();
        listClothesShirts = UtilPurchasables.getInstance().getClothesShirts();
        listClothesPants = UtilPurchasables.getInstance().getClothesPants();
        listClothesShoes = UtilPurchasables.getInstance().getClothesShoes();
        listClothesLoogs = UtilPurchasables.getInstance().getClothesLoogs();
        listClothesLoogs6String =UtilPurchasables.getInstance().getClothesLoogs6String();

        //es una nueva cuenta, no es necesario cargar ni guardar
        Bundle bundle = getIntent().getExtras();
        // With no extras, isNewUser stays false and the screen acts on an existing user.
        if(bundle != null) {
            isNewUser = bundle.getBoolean("newUser");
        }

        // A zero-length animation puts the clothing panel 500 px down at once, so it starts out of
        // the way until showPurchasables slides it to 50.
        ObjectAnimator move = ObjectAnimator.ofFloat((FrameLayout)findViewById(R.id.contentClothing), "translationY", 500);
        move.setDuration(0);
        move.start();

        ((Button)findViewById(R.id.btnBack)).setOnClickListener(listenerBtnBack);

        ((ImageButton)findViewById(R.id.btnCloseClothing)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.getInstance().playSound(Util.SOUND_SWOOSH_CLOSE);
                // Reverses showPurchasables: the panel goes back to 500 and the scene from -200
                // back to 0, both over 500 ms.
                ObjectAnimator move = ObjectAnimator.ofFloat((FrameLayout)YouActivity.this.findViewById(R.id.contentClothing), "translationY", 500);
                move.setDuration(500);
                move.start();

                ObjectAnimator move2= ObjectAnimator.ofFloat(scene, "translationY", 0);
                move2.setDuration(500);
                move2.start();
            }
        });

        Button btnNextSave = (Button)findViewById(R.id.btnNextSave);
        btnNextSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.getInstance().playSound(Util.SOUND_INTERFACE_1);

                // Builds the new user from the character's current choice in every slot, then
                // stores it.
                User user = new User();
                user.setName(Util.getInstance().userCurrentName);

                user.setSleeveSelectedRight(character.sleeveSelectedRight);
                user.setSleeveSelectedLeft(character.sleeveSelectedLeft);
                user.setShoesSelected(character.shoesSelected);
                user.setShirtSelected(character.shirtSelected);
                user.setPantsSelected(character.pantsSelected);
                user.setLoogSelected(character.loogSelected);
                user.setHatSelected(character.hatSelected);
                user.setFaceSelected(character.faceSelected);
                user.setDrumSelected(character.drumSelected);
                user.setBodySelected(character.bodySelected);
                user.setHandsBackSelected(character.handsBackSelected);
                user.setHandsFrontsSelected(character.handsFrontsSelected);
                user.setId(Util.getInstance().getId());
                Storage.getInstance().saveUser(YouActivity.this, user);
                // Treats the last user in the stored list as the new one and makes it active,
                // which saveImage needs to name the snapshot file.
                Storage.getInstance().saveActiveUser(YouActivity.this, Storage.getInstance().getUsers(YouActivity.this).size()-1);

                saveImage();
                eventGA();

                // Opens the main screen and finishes this one so that back does not return here.
                Intent intent = new Intent().setClass(
                        YouActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        Button btnCamera = (Button)findViewById(R.id.btnCamera);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.getInstance().playSound(Util.SOUND_PHOTO);

                contentPolaroid.setVisibility(View.VISIBLE);

                // The same snapshot that is written to storage is shown in the polaroid view.
                Bitmap bitmap = saveImage();
                imgPolaroid.setImageBitmap(bitmap);

                //Id, Action, Label, Category
                Util.getInstance().saveAnalyticsEvent("id-Export Character", "Export Character", "Export", "ExportCharacter");
            }
        });

        ((Button)findViewById(R.id.btnClosePolaroid)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
                contentPolaroid.setVisibility(View.INVISIBLE);
            }
        });

        // The click listeners above read contentPolaroid and imgPolaroid only when tapped, after
        // onCreate has assigned them here.
        contentPolaroid = (FrameLayout) findViewById(R.id.contentPolaroid);
        contentPolaroid.setVisibility(View.INVISIBLE);
        imgPolaroid = (ImageView) findViewById(R.id.imgPolaroid);

        // An existing active user (index above -1) gets the camera and no save button; a new user
        // gets the save button and no camera.
        if(Storage.getInstance().getActiveUserIndex(this) > -1){
            btnNextSave.setVisibility(View.INVISIBLE);
        }else{
            btnCamera.setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.btnColors).setOnClickListener(clickBtnOption);
        findViewById(R.id.btnHats).setOnClickListener(clickBtnOption);
        findViewById(R.id.btnGlasses).setOnClickListener(clickBtnOption);
        findViewById(R.id.btnShirts).setOnClickListener(clickBtnOption);
        findViewById(R.id.btnPants).setOnClickListener(clickBtnOption);
        findViewById(R.id.btnShoes).setOnClickListener(clickBtnOption);
        findViewById(R.id.btnLoog).setOnClickListener(clickBtnOption);

        // clickBtnOption parses these tags, so they must stay 1 to 7 to match the cases in
        // loadItems, getPurchasable and changeClothes.
        findViewById(R.id.btnColors).setTag(1);
        findViewById(R.id.btnHats).setTag(2);
        findViewById(R.id.btnGlasses).setTag(3);
        findViewById(R.id.btnShirts).setTag(4);
        findViewById(R.id.btnPants).setTag(5);
        findViewById(R.id.btnShoes).setTag(6);
        findViewById(R.id.btnLoog).setTag(7);

        linearLayoutScroll = (LinearLayout) findViewById(R.id.linearLayoutScroll);

        // The character and coin display are added last, once all views and lists are ready.
        addCharacter();
        addCoins();
    }

    /**
     * Shows or hides the 3/6-string buttons and shifts the strip to make room: when shown,
     * swipe-back gets a 150 dp left margin and the strip 200 dp; when hidden, 0 and 50 dp.
     */
    void showButtons6String(boolean isInnvenio){
        System.out.println("ACMESTUDIO: "+isInnvenio);
        if (isInnvenio){
            contentBtns6String.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btnSwipeBack.getLayoutParams();
            params.setMargins(Util.convertDpToPixel(150, this), params.topMargin, params.rightMargin, params.bottomMargin);

            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) scrollClothing.getLayoutParams();
            params2.setMargins(Util.convertDpToPixel(200, this), params2.topMargin, params2.rightMargin, params2.bottomMargin);
        }else{
            contentBtns6String.setVisibility(View.INVISIBLE);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btnSwipeBack.getLayoutParams();
            params.setMargins(0, params.topMargin, params.rightMargin, params.bottomMargin);

            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) scrollClothing.getLayoutParams();
            params2.setMargins(Util.convertDpToPixel(50, this), params2.topMargin, params2.rightMargin, params2.bottomMargin);
        }

    }

    /**
     * Sends one analytics event for each of seven slots, using the chosen image name in both the
     * id ("id-" plus the name) and the action; sleeves, hands and drum are not reported.
     */
    void eventGA(){
        //Id, Action, Label, Category
        Util.getInstance().saveAnalyticsEvent("id-"+character.shirtSelected, character.shirtSelected, "Shirt", "ShirtSelected");
        Util.getInstance().saveAnalyticsEvent("id-"+character.hatSelected, character.hatSelected, "Hat", "HatSelected");
        Util.getInstance().saveAnalyticsEvent("id-"+character.bodySelected, character.bodySelected, "Body", "BodySelected");
        Util.getInstance().saveAnalyticsEvent("id-"+character.faceSelected, character.faceSelected, "Face", "FaceSelected");
        Util.getInstance().saveAnalyticsEvent("id-"+character.loogSelected, character.loogSelected, "Loog", "LoogSelected");
        Util.getInstance().saveAnalyticsEvent("id-"+character.pantsSelected, character.pantsSelected, "Pants", "PantsSelected");
        Util.getInstance().saveAnalyticsEvent("id-"+character.shoesSelected, character.shoesSelected, "Shoes", "ShoesSelected");
    }

    /**
     * Shows the list of the selected category and records its name; the guitar type buttons appear
     * only for the guitar categories.
     */
    private void loadItems(){

        // Starts true and each non-guitar case clears it, so only cases 7 and 8 show the
        // 3/6-string buttons.
        boolean isInnvenio =  true;

        switch(indexOptionSelected) {
            case 1:
                clothesSelected = "bodies";
                isInnvenio = false;
                showPurchasables(listClothesBodies);
                break;
            case 2:
                clothesSelected = "hats";
                isInnvenio = false;
                showPurchasables(listClothesHats);
                break;
            case 3:
                clothesSelected = "glasses";
                isInnvenio = false;
                showPurchasables(listClothesFaces);
                break;
            case 4:
                clothesSelected = "shirts";
                isInnvenio = false;
                showPurchasables(listClothesShirts);
                break;
            case 5:
                clothesSelected = "pants";
                isInnvenio = false;
                showPurchasables(listClothesPants);
                break;
            case 6:
                clothesSelected = "shoes";
                isInnvenio = false;
                showPurchasables(listClothesShoes);
                break;
            case 7:
                clothesSelected = "guitars";
                showPurchasables(listClothesLoogs);
                break;
            case 8:
                clothesSelected = "guitars";
                showPurchasables(listClothesLoogs6String);
                break;
            // Any other index, such as the starting 0, shows no list and hides the guitar buttons.
            default:
                isInnvenio = false;
                break;
        }
        showButtons6String(isInnvenio);
    }

    /**
     * Uses the same index-to-list mapping as loadItems, so a row index reaches the item that was
     * drawn; an index outside 1 to 8 gives null.
     */
    private Purchasable getPurchasable(int index){
        switch(indexOptionSelected) {
            case 1:
                return listClothesBodies.get(index);
            case 2:
                return listClothesHats.get(index);
            case 3:
                return listClothesFaces.get(index);
            case 4:
                return listClothesShirts.get(index);
            case 5:
                return listClothesPants.get(index);
            case 6:
                return listClothesShoes.get(index);
            case 7:
                return listClothesLoogs.get(index);
            case 8:
                return listClothesLoogs6String.get(index);
        }
        return null;
    }

    /**
     * Rebuilds the strip with one row per item, in list order, each told the current coin total so
     * it can draw its price against it, and each reporting taps to listenerClothingSelected.
     */
    private void showPurchasables(ArrayList<Purchasable> listPurchasables){
        Util.getInstance().playSound(Util.SOUND_SWOOSH_OPEN);

        linearLayoutScroll.removeAllViews();
        int count = 0;
        for(Purchasable item: listPurchasables){
            ClothViewFragment clothViewFragment = new ClothViewFragment();
            clothViewFragment.setContext(this);
            clothViewFragment.setItem(item);
            clothViewFragment.setTotalCoins(Util.getInstance().currentTotalCoins);
            clothViewFragment.setListener(listenerClothingSelected);

            View view = clothViewFragment.getView(this, linearLayoutScroll);
            // *agregarle el index al viewFragment
            view.setTag(count++);
            linearLayoutScroll.addView(view);
        }

        // Slides the panel up to 50 and the scene up to -200 over 500 ms so the character stays
        // visible above the list.
        ObjectAnimator move = ObjectAnimator.ofFloat((FrameLayout)findViewById(R.id.contentClothing), "translationY", 50);
        move.setDuration(500);
        move.start();

        ObjectAnimator move2= ObjectAnimator.ofFloat(scene, "translationY", -200);
        move2.setDuration(500);
        move2.start();
    }

    /**
     * Puts the chosen item's image name into the matching slot on the character, then redraws,
     * saves and animates.
     */
    private void changeClothes(int index){
        //CAMBIAR ROPA
        switch(indexOptionSelected) {
            case 1:
                character.bodySelected = listClothesBodies.get(index).getCloth().getImg();
                character.handsFrontsSelected = listClothesBodies.get(index).getCloth().getImg();
                // Hand images are derived from the body name: for example "body_blue" becomes
                // "handsfront_blue" and then "handsback_blue". Each replace changes every match in
                // the name.
                character.handsFrontsSelected = character.handsFrontsSelected.replace("body", "handsfront");
                character.handsBackSelected = character.handsFrontsSelected.replace("handsfront", "handsback");
                break;
            case 2:
                character.hatSelected = listClothesHats.get(index).getCloth().getImg(); //aqui se selecciono algun sombrero
                break;
            case 3:
                character.faceSelected = listClothesFaces.get(index).getCloth().getImg(); //aqui se selecciono alguna cara
                break;
            case 4:
                character.shirtSelected = listClothesShirts.get(index).getCloth().getImg();
                character.sleeveSelectedRight = listClothesShirts.get(index).getCloth().getImg();
                // Sleeves are derived from the shirt name in the same way: "shirt_red" gives
                // "rightsleeve_red" and "leftsleeve_red".
                character.sleeveSelectedRight = character.sleeveSelectedRight.replace("shirt", "rightsleeve");
                character.sleeveSelectedLeft = listClothesShirts.get(index).getCloth().getImg();
                character.sleeveSelectedLeft = character.sleeveSelectedLeft.replace("shirt", "leftsleeve");
                break;
            case 5:
                character.pantsSelected = listClothesPants.get(index).getCloth().getImg();
                break;
            case 6:
                character.shoesSelected = listClothesShoes.get(index).getCloth().getImg();
                break;
            case 7:
                character.loogSelected = listClothesLoogs.get(index).getCloth().getImg(); //aqui se selecciono algun loog
                break;
            case 8:
                character.loogSelected = listClothesLoogs6String.get(index).getCloth().getImg();
                break;
        }

        Util.getInstance().playSound(Util.SOUND_CHANGE_OUTFIT);

        // The redraw comes before save, and every slot change is saved at once, so leaving without
        // the save button keeps the outfit.
        character.reloadCharacter();
        //AL CAMBIAR ALGUN ATRIBUTO SE GUARDA AUTOMATICAMENTE
        character.save();

        // Plays the "Oh" frames once, then loops the blink frames when they end.
        character.playAnimation(CharacterFragment.animationFramesOh, false, new ListenerAnimationCompletion() {
            @Override
            public void endAnimation() {
                character.playAnimation(CharacterFragment.animationFramesBlink, true, null);
            }
        });
    }

    /**
     * Draws the character view into an ARGB_8888 bitmap of its current size, writes it as PNG, and
     * returns the bitmap. Bitmap.createBitmap throws on zero width or height, so the view must
     * already be laid out.
     */
    public Bitmap saveImage() {
        Bitmap bitmap = Bitmap.createBitmap(vCharacter.getWidth(), vCharacter.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vCharacter.draw(canvas);

        FileOutputStream fos = null;
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("users", Context.MODE_PRIVATE);
        // The file is "<active user id>.png" in the app-private "users" directory, so a later save
        // for the same user overwrites it.
        File file = new File(directory, Storage.getInstance().getActiveUser(this).getId()+".png");

        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            // A failed write is only logged; the bitmap is still returned and shown.
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    @Override
    protected void onResume() {
        // Reloads the saved character each time the screen comes forward, then loops the happy
        // animation.
        super.onResume();

        Util.getInstance().saveAnalyticsScreen(this, "Customize Character");

        character.loadCharacterSaved();
        character.reloadCharacter();
        character.showCharacter();
        character.playAnimation(CharacterFragment.animationFramesHappy, true, null);

        // A new user has no coins yet, so the shared total is set to zero before it is shown.
        if(isNewUser) Util.getInstance().currentTotalCoins = 0;

        refreshCoins();

        // A loog name containing "6" is treated as a 6-string guitar: the category becomes 8
        // without loading a list, so a later tap on the guitar button (tag 7) keeps the 6-string
        // list.
        if(character.loogSelected.contains("6")){
            indexOptionSelected = 8;
            btn6String.setSelected(true);
            btn6String.setBackgroundResource(R.mipmap.btn_drummerback_off);
            btn3String.setSelected(false);
            btn3String.setBackgroundResource(R.mipmap.btn_drummerback_on);
        }else{
            btn3String.setSelected(true);
            btn3String.setBackgroundResource(R.mipmap.btn_drummerback_off);
            btn6String.setSelected(false);
            btn6String.setBackgroundResource(R.mipmap.btn_drummerback_on);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    private void events(){

    }
}
