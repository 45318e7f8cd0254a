/*
 * Builds and runs the app's home dashboard: a room scene of ElementScreen images, an animated
 * character from CharacterFragment, and seven tappable icons that each start another activity.
 * onCreate picks the layout, wires the music toggle and drawer buttons, places the character and
 * calls loadElements, which must run before any icon field is used; the icons then pop in one by
 * one. Each onResume reloads the character, starts a two-minute sleep timeout that onPause
 * invalidates, rebuilds the daily-task list, pays out and announces pending achievements, and
 * after four seconds rebuilds the tooltip bubbles that addTooltip anchors beside the icons. Coins,
 * music choice and the tooltip flag are read from and written to Storage and Util.
 */
package com.velnofen.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnofen.android.classes.Achievement;
import com.velnofen.android.classes.DailyTask;
import com.velnofen.android.classes.ElementScreen;
import com.velnofen.android.classes.Lesson;
import com.velnofen.android.classes.User;
import com.velnofen.android.components.CharacterFragment;
import com.velnofen.android.components.DailyFragment;
import com.velnofen.android.listeners.ListenerAnimationCompletion;
import com.velnofen.android.util.BasicTime;
import com.velnofen.android.util.CustomActivity;
import com.velnofen.android.util.Storage;
import com.velnofen.android.util.Util;
import com.velnofen.android.util.UtilTasks;

import java.util.ArrayList;

public class MainActivity extends CustomActivity {

	/**
	 * Panel that holds the tooltip bubbles; addTooltips empties and refills it, and its visibility
	 * is the open or closed state that listenerBtnShowTooltips tests.
	 */
	FrameLayout contentTooltips;
	/**
	 * Backdrop that is switched together with contentTooltips and btnCloseTooltips; every place
	 * that shows or hides one of the three does the same to the other two.
	 */
	FrameLayout backContentTooltips;
	/**
	 * Screen elements kept in fields, unlike the room pieces that only use a local, so addTooltips
	 * can pass each icon's element along with its image; they are assigned only in loadElements.
	 */
	ElementScreen elementCharacter, elementChords, elementGames;
	ElementScreen elementEmmy, elementDrums, elementSongs, elementLessons;
	/**
	 * Icon views assigned in loadElements, so all are null before it runs. They start INVISIBLE,
	 * are revealed by animateIcon, serve as anchors for the tooltip bubbles and are raised to the
	 * top in onResume.
	 */
	ImageView imgCharacter, imgChords, imgGames, imgSongs, imgLessons, imgDrums, imgEmmy;
	/**
	 * The selected state stands for music off: selected shows btn_music_off, unselected shows
	 * btn_music_on, and the click listener flips between the two.
	 */
	private ImageButton btnSound;
    private ImageButton btnCloseTooltips;
    /**
     * Handle of the two-minute sleep timeout, replaced on every onResume and passed to invalidate
     * in onPause. Android calls onResume before any onPause, so the field is set by the time
     * onPause reads it.
     */
    BasicTime.TaskHandle timerSleepCharacter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Phones and any device that is neither PHONE nor TABLET get activity_main; only TABLET
		// gets activity_main_tablet.
		if(Util.getInstance().device == Util.DeviceType.PHONE) { 
			setContentView(R.layout.activity_main);		
		} else { 
			if(Util.getInstance().device == Util.DeviceType.TABLET) setContentView(R.layout.activity_main_tablet);
			else setContentView(R.layout.activity_main);
		}
				
		// The button's starting state comes from the stored music preference: a stored on leaves
		// it unselected with the on icon, a stored off makes it selected with the off icon.
		btnSound = (ImageButton)findViewById(R.id.btnSound);
	    btnCloseTooltips = (ImageButton)findViewById(R.id.btnCloseTooltips);
	    //Estado del boton de musica
	    if(Util.getInstance().getMusicOnOff(this)) {
	        btnSound.setSelected(false);
	    	btnSound.setImageResource(R.mipmap.btn_music_on);
	    } else {
	        btnSound.setSelected(true);
	    	btnSound.setImageResource(R.mipmap.btn_music_off);
	    }		
	    //Musica
	    btnSound.setOnClickListener(new View.OnClickListener() {	        
	        @Override
	        public void onClick(View v) {
	            //Comprobar el estado actual de la pausa
	            if(btnSound.isSelected()) {
	                // Selected meant music was off, so this tap restarts the background music and
	                // saves on, which the next onCreate reads back to set the same button state.
	                btnSound.setSelected(false);
	                btnSound.setImageResource(R.mipmap.btn_music_on);
	                //Reanudar Musica
	                Util.getInstance().startBackgroundMusic();
	                Util.getInstance().saveMusicOnOff(MainActivity.this, true);	                
	            } else {
	                // Unselected meant music was playing, so this tap stops it and saves off.
	                btnSound.setSelected(true);
	                btnSound.setImageResource(R.mipmap.btn_music_off);
	                //Pausar Musica
	                Util.getInstance().stopBackgroundMusic();
	                Util.getInstance().saveMusicOnOff(MainActivity.this, false);
	                
	            }	            
	        }
	    });			
		
		contentTooltips = (FrameLayout) findViewById(R.id.contentTooltips);
		backContentTooltips = (FrameLayout) findViewById(R.id.backContentTooltips);
        
		// The open button and the close button share one toggle listener, so either of them closes
		// an open panel; the close button is only visible while the panel is open.
		findViewById(R.id.btnTooltips).setOnClickListener(listenerBtnShowTooltips);
		btnCloseTooltips.setOnClickListener(listenerBtnShowTooltips);
        
        // All tooltip parts start hidden; onResume opens them after four seconds only when the
        // stored tooltip flag is 0, otherwise the user opens them with btnTooltips.
        contentTooltips.setVisibility(View.INVISIBLE);
        backContentTooltips.setVisibility(View.INVISIBLE);    
        btnCloseTooltips.setVisibility(View.INVISIBLE);
        
        
        // A tap on the background closes both drawers. viewContentMenu and viewContentTasks are
        // only assigned a few lines below, which is enough because no tap can reach this listener
        // until onCreate has returned.
        findViewById(R.id.main).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewContentTasks.setVisibility(View.INVISIBLE);
				viewContentMenu.setVisibility(View.INVISIBLE);
			}
		});   
        
        viewContentMenu = (LinearLayout) findViewById(R.id.viewContentMenu);
        viewContentMenu.setVisibility(View.INVISIBLE);
        viewContentTasks = (LinearLayout) findViewById(R.id.viewContentTasks);
        viewContentTasks.setVisibility(View.INVISIBLE);
        
        FrameLayout contentElements = (FrameLayout) findViewById(R.id.contentElements);

        // vCharacter is created here from the fragment but only added to contentElements inside
        // loadElements, after its size and position are set; a tap on it opens YouActivity.
        characterFragment = new CharacterFragment();
        characterFragment.setContext(this);
        vCharacter = characterFragment.getView(this, contentElements);
        vCharacter.setOnClickListener(listenerBtnYou);
        
        // Defaults for any device class not matched below, such as PLUS, PLUS_L or plain TABLET: a
        // 600 by 600 box and the default point.
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(600, 600);
        Point posCharacter = Util.getInstance().getPositionScreenPorc(0.36f, 0.3f, 200, 200);
        // Each matched device class replaces the point and the square size together; MEDIUM, for
        // example, gets a 350 by 350 box and its own point.
        if(Util.getInstance().getDevice() == Util.Devices.TABLET_L) {
        	posCharacter = Util.getInstance().getPositionScreenPorc(0.47f, 0.55f, 600, 600);
        	layout = new FrameLayout.LayoutParams(700, 700);
        } else if(Util.getInstance().getDevice() == Util.Devices.MEDIUM) {
        	posCharacter = Util.getInstance().getPositionScreenPorc(0.42f, 0.5f, 300, 300);
        	layout = new FrameLayout.LayoutParams(350, 350);
        } else if(Util.getInstance().getDevice() == Util.Devices.TABLET_MEDIUM) {
        	posCharacter = Util.getInstance().getPositionScreenPorc(0.44f, 0.52f, 500, 500);
        	layout = new FrameLayout.LayoutParams(550, 550);
        } else if(Util.getInstance().getDevice() == Util.Devices.TABLET_SMALL) {
        	posCharacter = Util.getInstance().getPositionScreenPorc(0.44f, 0.5f, 250, 250);
        	layout = new FrameLayout.LayoutParams(300, 300);
        }
        // A zero-duration property animation jumps the view straight to the computed x and y; the
        // layout params set next give it the box size chosen for the device class.
        vCharacter.animate()
        	.x(posCharacter.x)
        	.y(posCharacter.y)
        	.setDuration(0)
        	.start();
        vCharacter.setLayoutParams(layout);
        
        findViewById(R.id.btnMenu).setOnClickListener(listenerBtnMenu);
        findViewById(R.id.btnDailyTasks).setOnClickListener(listenerBtnTasks);
        findViewById(R.id.btnYourLoog).setOnClickListener(listenerBtnYourLoog);
        findViewById(R.id.btnParents).setOnClickListener(listenerBtnParents);
        findViewById(R.id.btnDemoTuner).setOnClickListener(listenerBtnTuner);
        findViewById(R.id.btnHallOfFame).setOnClickListener(listenerBtnHallOfFame);
        findViewById(R.id.btnChangeUser).setOnClickListener(listenerBtnChangeUser);
        findViewById(R.id.btnTips).setOnClickListener(listenerBtnTips);
        findViewById(R.id.btnCredits).setOnClickListener(listenerBtnCredits);
                
        addCoins();
        
        // Test button: reads the active user, adds 100 coins, saves the user and redraws the coin
        // display, so repeated taps keep adding on top of the saved total.
        findViewById(R.id.btnDemoCoins).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				User user = Storage.getInstance().getActiveUser(MainActivity.this);
				user.setTotalCoins(user.getTotalCoins() + 100);
				Storage.getInstance().saveUser(MainActivity.this, user);
				refreshCoins();
			}
		});     
        
        // Test button that fills the task drawer with generated test tasks; these rows get no
        // click listener or tag, and the next onResume clears them and builds the day's real list.
        findViewById(R.id.btnDemoDaily).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<DailyTask> listTasks = UtilTasks.getInstance().generateTestDailyTasks();

				LinearLayout tasksContent = (LinearLayout) findViewById(R.id.dailyTasks);
				tasksContent.removeAllViews();
				for(DailyTask task : listTasks) {
					DailyFragment fragment = new DailyFragment();
					fragment.setContext(MainActivity.this);
					fragment.setDailyTask(task);
					View view = fragment.getView(MainActivity.this, tasksContent);
					
					tasksContent.addView(view);
				}				
			}
		});         
        
        // The achievement notification area stays hidden until onResume has achievements to show.
        findViewById(R.id.notifications).setVisibility(View.INVISIBLE);
        
        // loadElements must run before the animateIcon calls, because it assigns the icon fields.
        // The icons then pop in 500 ms apart, from imgCharacter at 2000 ms to imgEmmy at 5000 ms.
        loadElements();
        
        //Animar iconos
        animateIcon(imgCharacter, 2000);
        animateIcon(imgChords, 2500);
        animateIcon(imgGames, 3000);
        animateIcon(imgSongs, 3500);
        animateIcon(imgLessons, 4000);
        animateIcon(imgDrums, 4500);
        animateIcon(imgEmmy, 5000);

	}

    /**
     * Tap handlers for the icons and menu buttons. Each is a field set when the activity object is
     * built, so it exists before onCreate or loadElements attaches it. This one is attached to
     * imgEmmy; like the others it plays the select sound and then starts its activity.
     */
    View.OnClickListener listenerBtnAchievements = new View.OnClickListener() {
     
    	@Override
      public void onClick(View v) {

    		//Sonido
    		Util.getInstance().playSound(Util.SOUND_SELECT_STICKER);
    		
          Intent intent = new Intent().setClass(MainActivity.this, AchievementsActivity.class);
          startActivity(intent);                
        }
    };       
    
    /**
     * Attached to imgGames in loadElements.
     */
    View.OnClickListener listenerBtnGame = new View.OnClickListener() {
        
    	@Override
      public void onClick(View v) {

    		//Sonido
    		Util.getInstance().playSound(Util.SOUND_SELECT_STICKER);
    		
          Intent intent = new Intent().setClass(MainActivity.this, GamesActivity.class);
          startActivity(intent);                
        }
    };    
    
    /**
     * Attached to imgSongs in loadElements.
     */
    View.OnClickListener listenerBtnSongs = new View.OnClickListener() {
        
    	@Override
      public void onClick(View v) {

    		//Sonido
    		Util.getInstance().playSound(Util.SOUND_SELECT_STICKER);
    		
          Intent intent = new Intent().setClass(MainActivity.this, SongsActivity.class);
          startActivity(intent);                
        }
    };       
    
    /**
     * Attached to imgChords in loadElements.
     */
    View.OnClickListener listenerBtnChords = new View.OnClickListener() {
        
    	@Override
      public void onClick(View v) {

    		//Sonido
    		Util.getInstance().playSound(Util.SOUND_SELECT_STICKER);
    		
          Intent intent = new Intent().setClass(MainActivity.this, ChordsActivity.class);
          startActivity(intent);                
        }
    };       
    
    /**
     * Attached to imgCharacter, the mirror element built in loadElements, and not to the animated
     * character view vCharacter.
     */
    View.OnClickListener listenerBtnAR = new View.OnClickListener() {
        
    	@Override
      public void onClick(View v) {

    		//Sonido
    		Util.getInstance().playSound(Util.SOUND_SELECT_STICKER);
    		
          Intent intent = new Intent().setClass(MainActivity.this, GuitarAugmentActivity.class);
          startActivity(intent);                
        }
    };            
    
    /**
     * Attached to imgLessons in loadElements.
     */
    View.OnClickListener listenerBtnLessons = new View.OnClickListener() {
        
    	@Override
      public void onClick(View v) {

    		//Sonido
    		Util.getInstance().playSound(Util.SOUND_SELECT_STICKER);
    		
          Intent intent = new Intent().setClass(MainActivity.this, LessonsActivity.class);
          startActivity(intent);                
        }
    };    
    
    /**
     * Attached to imgDrums in loadElements.
     */
    View.OnClickListener listenerBtnDrumer = new View.OnClickListener() {
        
    	@Override
      public void onClick(View v) {

    		//Sonido
    		Util.getInstance().playSound(Util.SOUND_SELECT_STICKER);
    		
          Intent intent = new Intent().setClass(MainActivity.this, DrummerActivity.class);
          startActivity(intent);                
        }
    };        
    
    /**
     * Attached to btnChangeUser in onCreate.
     */
    View.OnClickListener listenerBtnChangeUser = new View.OnClickListener() {
        
    	@Override
      public void onClick(View v) {

    		//Sonido
    		Util.getInstance().playSound(Util.SOUND_SELECT_STICKER);
    		
          Intent intent = new Intent().setClass(MainActivity.this, SelectUserActivity.class);
          startActivity(intent);                
        }
    };    
    
    /**
     * Attached to btnDemoTuner in onCreate; tuning tasks in the daily list open the same activity
     * through their own listener.
     */
    View.OnClickListener listenerBtnTuner = new View.OnClickListener() {
        
    	@Override
      public void onClick(View v) {

    		//Sonido
    		Util.getInstance().playSound(Util.SOUND_SELECT_STICKER);
    		
          Intent intent = new Intent().setClass(MainActivity.this, TunnerActivity.class);
          startActivity(intent);                
        }
    };        
    
    /**
     * Attached to vCharacter, the animated character view, in onCreate.
     */
    View.OnClickListener listenerBtnYou = new View.OnClickListener() {
        
    	@Override
      public void onClick(View v) {

    		//Sonido
    		Util.getInstance().playSound(Util.SOUND_SELECT_STICKER);
    		
          Intent intent = new Intent().setClass(MainActivity.this, YouActivity.class);
          startActivity(intent);                
        }
    };      
    
    /**
     * Attached to btnYourLoog in onCreate.
     */
    View.OnClickListener listenerBtnYourLoog = new View.OnClickListener() {
        
    	@Override
      public void onClick(View v) {

    		//Sonido
    		Util.getInstance().playSound(Util.SOUND_SELECT_STICKER);
    		
          Intent intent = new Intent().setClass(MainActivity.this, YourLoogActivity.class);
          startActivity(intent);                
        }
    };     
    
    /**
     * Attached to btnParents in onCreate.
     */
    View.OnClickListener listenerBtnParents = new View.OnClickListener() {
        
    	@Override
      public void onClick(View v) {

    		//Sonido
    		Util.getInstance().playSound(Util.SOUND_SELECT_STICKER);
    		
          Intent intent = new Intent().setClass(MainActivity.this, ParentsActivity.class);
          startActivity(intent);                
        }
    };       

    /**
     * Attached to btnHallOfFame in onCreate.
     */
    View.OnClickListener listenerBtnHallOfFame = new View.OnClickListener() {
        
    	@Override
      public void onClick(View v) {

    		//Sonido
    		Util.getInstance().playSound(Util.SOUND_SELECT_STICKER);
    		
          Intent intent = new Intent().setClass(MainActivity.this, HallOfFameActivity.class);
          startActivity(intent);                
        }
    };       

    /**
     * Attached to btnTips in onCreate.
     */
    View.OnClickListener listenerBtnTips = new View.OnClickListener() {
        
    	@Override
      public void onClick(View v) {

    		//Sonido
    		Util.getInstance().playSound(Util.SOUND_SELECT_STICKER);
    		
          Intent intent = new Intent().setClass(MainActivity.this, TipActivity.class);
          startActivity(intent);                
        }
    };       

    /**
     * Attached to btnCredits in onCreate.
     */
    View.OnClickListener listenerBtnCredits = new View.OnClickListener() {
        
    	@Override
      public void onClick(View v) {

    		//Sonido
    		Util.getInstance().playSound(Util.SOUND_SELECT_STICKER);
    		
          Intent intent = new Intent().setClass(MainActivity.this, CreditsActivity.class);
          startActivity(intent);                
        }
    }; 
    
    /**
     * The two drawers. At most one of them is visible at a time: each toggle hides the other one
     * first, and a tap on the main view hides both.
     */
    private LinearLayout viewContentMenu;
    private LinearLayout viewContentTasks;
    
	/**
	 * Owns the animated character; onCreate takes vCharacter from it and every onResume reloads,
	 * shows and animates it.
	 */
	private CharacterFragment characterFragment;
    
    View.OnClickListener listenerBtnMenu = new View.OnClickListener() {
        
    	@Override
      public void onClick(View v) {

    		// Closing the task drawer first keeps the two drawers from showing together; the menu
    		// then flips between VISIBLE and INVISIBLE.
    		viewContentTasks.setVisibility(View.INVISIBLE);
    		
    		//Sonido
    		Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
    		
    		if(viewContentMenu.getVisibility() == View.VISIBLE) {
    			viewContentMenu.setVisibility(View.INVISIBLE);
    		} else {
    			viewContentMenu.setVisibility(View.VISIBLE);
    		}
          
        }
    };      
    
    View.OnClickListener listenerBtnTasks = new View.OnClickListener() {
        
    	@Override
      public void onClick(View v) {

    		// Same as listenerBtnMenu with the two drawers swapped.
    		viewContentMenu.setVisibility(View.INVISIBLE);
    		
    		//Sonido
    		Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
    		
    		if(viewContentTasks.getVisibility() == View.VISIBLE) {
    			viewContentTasks.setVisibility(View.INVISIBLE);
    		} else {
    			viewContentTasks.setVisibility(View.VISIBLE);
    		}
    		
          
        }
    }; 
    
    //Accion Mostrar Tips
    View.OnClickListener listenerBtnShowTooltips = new View.OnClickListener() {	        
        @Override
      public void onClick(View v) {
        	
        	// Only INVISIBLE counts as closed; this code never sets the panel to GONE, so the test
        	// works as a plain toggle. Opening rebuilds every bubble, which restarts their
        	// staggered slide-in.
        	if(contentTooltips.getVisibility() == View.INVISIBLE) {
        		addTooltips();
        		contentTooltips.setVisibility(View.VISIBLE);
        		backContentTooltips.setVisibility(View.VISIBLE);
        		btnCloseTooltips.setVisibility(View.VISIBLE);
        	} else {
        		contentTooltips.setVisibility(View.INVISIBLE);
        		backContentTooltips.setVisibility(View.INVISIBLE);
        		btnCloseTooltips.setVisibility(View.INVISIBLE);
        	}
          
        }
    };     
    
    /**
     * Clears the old bubbles and adds one per icon, seven in all, with slide delays from 100 ms
     * rising by 200 ms up to 1300 ms. Only Games gets flip -1, which mirrors its bubble image; the
     * two integers before the delay are pixel offsets added to the computed x and y.
     */
    void addTooltips() {

    	contentTooltips.removeAllViews();
    	
    	addTooltip(elementChords, imgChords, getResources().getString(R.string.TOOLTIP_CHORD_SCHOOL), 0.3f, 1, 10, 0, 100);
    	addTooltip(elementEmmy, imgEmmy, getResources().getString(R.string.TOOLTIP_ACHIEVEMENTS), 0.3f, 1, 0, 30, 300);
    	addTooltip(elementDrums, imgDrums, getResources().getString(R.string.TOOLTIP_JAM), 0.3f, 1, -60, 150, 500);
    	addTooltip(elementGames, imgGames, getResources().getString(R.string.TOOLTIP_GAMES), 0.3f, -1, 0, 30, 700);
    	addTooltip(elementLessons, imgLessons, getResources().getString(R.string.TOOLTIP_LESSONS), 0.3f, 1, -20, 140, 900);
    	addTooltip(elementSongs, imgSongs, getResources().getString(R.string.TOOLTIP_SONGS), 0.3f, 1, -20, 30, 1100);
        addTooltip(elementCharacter, imgCharacter, getResources().getString(R.string.TOOLTIP_MAGIC_MIRROR), 0.3f, 1, 10, 40, 1300);
    }
    
    /**
     * Inflates one bubble into contentTooltips and picks a background image and text box size from
     * the text. The bubble stays hidden until a pre-draw listener has placed it beside img, and
     * after delay ms it slides 50 px to the right.
     */
    void addTooltip(final ElementScreen element, final ImageView img, String text, final float scale, final float flip, final int difX, final int difY, final int delay) {
    	
    	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
    	// With attachToRoot false the bubble gets FrameLayout params from contentTooltips, which
    	// the casts below rely on, and it is added to the panel explicitly further down.
    	final View tooltip = inflater.inflate(R.layout.tooltip_dashboard, contentTooltips, false);

    	final TextView textTooltip = (TextView)tooltip.findViewById(R.id.text);
    	final ImageView tooltip_img = (ImageView)tooltip.findViewById(R.id.img);
    	textTooltip.setText(text);
    	
    	// Cases are tested in order, so any text with a space gets the tall two-line bubble
    	// whatever its length. Otherwise a word under 4 characters gets the short bubble with a 60
    	// dp margin, a word over 5 characters the large one at 250 by 60 dp, and a word of exactly
    	// 4 or 5 characters skips both tests and gets the short bubble at 200 by 60 dp in the
    	// final branch, keeping the margin from the inflated layout.
    	if(text.indexOf(" ") > -1) {
    		tooltip_img.setImageResource(R.mipmap.tooltip_double_short);
    		textTooltip.getLayoutParams().width = Util.convertDpToPixel(170, MainActivity.this);
    		textTooltip.getLayoutParams().height = Util.convertDpToPixel(90, MainActivity.this);
    		((FrameLayout.LayoutParams)textTooltip.getLayoutParams()).leftMargin = Util.convertDpToPixel(55, MainActivity.this);
    	} else
    	if(text.length() < 4) {
    		((FrameLayout.LayoutParams)textTooltip.getLayoutParams()).leftMargin = Util.convertDpToPixel(60, MainActivity.this);
    		tooltip_img.setImageResource(R.mipmap.tooltip_simple_short);
    		textTooltip.getLayoutParams().width = Util.convertDpToPixel(200, MainActivity.this);
    		textTooltip.getLayoutParams().height = Util.convertDpToPixel(60, MainActivity.this);    		
    	} else
    	if(text.length() > 5) {
    		tooltip_img.setImageResource(R.mipmap.tooltip_simple_large);
    		textTooltip.getLayoutParams().width = Util.convertDpToPixel(250, MainActivity.this);
    		textTooltip.getLayoutParams().height = Util.convertDpToPixel(60, MainActivity.this);
    	} else {
    		tooltip_img.setImageResource(R.mipmap.tooltip_simple_short);
    		textTooltip.getLayoutParams().width = Util.convertDpToPixel(200, MainActivity.this);
    		textTooltip.getLayoutParams().height = Util.convertDpToPixel(60, MainActivity.this);
    	}    	
    	
    	// Only the background image is mirrored, so the text still reads normally; a flipped
    	// bubble replaces whatever left margin a branch above set with 20 dp.
    	tooltip_img.setScaleX(flip);
    	if(flip == -1) {
    		((FrameLayout.LayoutParams)textTooltip.getLayoutParams()).leftMargin = Util.convertDpToPixel(20, MainActivity.this);
    	}
    	
    	// The whole bubble, text included, is drawn at the given scale, 0.3 for every call from
    	// addTooltips; measured sizes stay unscaled, which is why the positioning below multiplies
    	// them by scale.
    	tooltip.setScaleX(scale);
    	tooltip.setScaleY(scale);

    	// Added, raised and hidden before it is positioned, so it is not drawn at its default spot
    	// before the pre-draw listener moves it.
    	contentTooltips.addView(tooltip);    	
    	tooltip.bringToFront();
    	tooltip.setVisibility(View.INVISIBLE);
    	

		// Positioning waits for a pre-draw pass because the measured sizes of the bubble image and
		// of img are only valid after layout has run.
		tooltip_img.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
						
						@Override
						public boolean onPreDraw() {
							
							// A tooltip removed by a rebuild takes its listener with it.
							if(tooltip.getParent() == null) {
								contentTooltips.getViewTreeObserver().removeOnPreDrawListener(this);
								return true;
							}
							// Worked case, unflipped: with img.getX() at 400, a bubble image
							// measured 600 wide, scale 0.3 and convertPixelsToDp(50) giving 25, x
							// is 400 - 180 - 25 = 195, then plus img's width of 200 gives 395,
							// then plus difX of 10 gives 405. The flipped branch instead subtracts
							// twice the scaled width passed through convertPixelsToDp, which moves
							// the bubble further left.
							float x = 0;
							if(flip == -1) {
								x = img.getX() - tooltip_img.getMeasuredWidth() * scale - Util.convertPixelsToDp(50, MainActivity.this);
								x-=(Util.convertPixelsToDp(tooltip_img.getMeasuredWidth() * scale, MainActivity.this) * 2);
								x += difX;
								
							} else {
								x = img.getX() - tooltip_img.getMeasuredWidth() * scale - Util.convertPixelsToDp(50, MainActivity.this);
								x += img.getMeasuredWidth();  
								x += difX;
							}
							// Worked case: with img.getY() at 300, a measured height of 200, scale
							// 0.3 and convertPixelsToDp(20) giving 10, y is 300 - 60 - 10 = 230,
							// and difY is added after that.
							float y = img.getY() - tooltip_img.getMeasuredHeight() * scale - Util.convertPixelsToDp(20, MainActivity.this);
							y += difY;
							if(flip == -1)
								tooltip.setX(x);
							else tooltip.setX(x);
							tooltip.setY(y);
							
							// The bubble becomes visible only here, once its first position has
							// been set.
							tooltip.setVisibility(View.VISIBLE);
							// Returning true lets the current frame draw; the listener stays while
							// the tooltip is in the panel, so the position is recomputed before every
							// draw of the image.
							return true;
						}
				
				});    	
		
		// The slide starts from whatever X the bubble has when the timeout fires; addTooltips
		// gives each bubble a later delay, so they move in one after another.
		BasicTime.setTimeout(new Runnable() {
			
				@Override
				public void run() {
					
					tooltip.animate()
								.x(tooltip.getX() + 50)
								.setDuration(100)
								.start();
				}
			}, delay);
    }
    
    /**
     * Shrinks the icon to 10% at once. After delay ms it shows the icon with the sticker sound,
     * grows it to 120% in 200 ms and then brings it back to full size in 100 ms. The icon must
     * already be INVISIBLE, as loadElements leaves it, or it would show at 10% until the timeout
     * fires.
     */
    void animateIcon(final ImageView image, final long delay) {
    	
    	image.setScaleX(0.1f);
    	image.setScaleY(0.1f);
    	
    	BasicTime.setTimeout(
			new Runnable() {
				
				@Override
				public void run() {		
					
					image.setVisibility(View.VISIBLE);

					//Sonido
	         	 Util.getInstance().playSound(Util.SOUND_STICKERS);
	         	 
					image.animate()
						.scaleX(1.2f)
						.scaleY(1.2f)
						.setDuration(200)
						.setListener(new AnimatorListenerAdapter() {
							
							@Override
							public void onAnimationEnd(Animator animation) {
								// Without start() this second animation still runs, because a
								// ViewPropertyAnimator starts itself on the next frame; the listener
								// is cleared first so its end does not start it again.
								image.animate()
									.setListener(null)
									.scaleX(1)
									.scaleY(1)
									.setDuration(100);
							}
						});
				}
			}, delay);
    }
    
    /**
     * Cargar elementos de la pantalla
     */
    void loadElements() {

    	// Children of a FrameLayout draw in the order they were added, so the order of the addView
    	// calls below is the room's depth order, back to front.
    	FrameLayout contentElements = (FrameLayout) findViewById(R.id.contentElements);
    
    	// Each screen element gets one set of values per device class: its scale, then x and y as
    	// fractions of the screen width and height left beside it.
    	ElementScreen element = new ElementScreen("room_lamp");
    	element.setValues(1f, 0.5f, -0.1f, Util.Devices.TABLET_L);
    	element.setValues(1f, 0.5f, -0.2f, Util.Devices.TABLET_MEDIUM);
    	element.setValues(0.9f, 0.5f, -0.3f, Util.Devices.TABLET_SMALL);
    	element.setValues(0.9f, 0.5f, -0.3f, Util.Devices.TABLET);
    	element.setValues(0.8f, 0.5f, -0.3f, Util.Devices.PLUS_L);
    	element.setValues(0.8f, 0.5f, -0.3f, Util.Devices.PLUS);
    	element.setValues(0.8f, 0.5f, -0.3f, Util.Devices.MEDIUM);
    	contentElements.addView(element.getImageView(this));
    	
    	element = new ElementScreen("room_sofa");
    	element.setValues(1f, 0.5f, 0.52f, Util.Devices.TABLET_L);
    	element.setValues(0.8f, 0.5f, 0.5f, Util.Devices.TABLET_MEDIUM);
    	element.setValues(0.8f, 0.5f, 0.5f, Util.Devices.TABLET_SMALL);
    	element.setValues(0.8f, 0.5f, 0.5f, Util.Devices.TABLET);
    	element.setValues(0.6f, 0.5f, 0.5f, Util.Devices.PLUS_L);
    	element.setValues(0.5f, 0.5f, 0.5f, Util.Devices.PLUS);
    	element.setValues(0.5f, 0.5f, 0.5f, Util.Devices.MEDIUM);
    	contentElements.addView(element.getImageView(this));
    	
    	// The mirror is kept as imgCharacter and opens GuitarAugmentActivity when tapped; it is a
    	// separate view from the animated character vCharacter.
    	elementCharacter = new ElementScreen("mirror1");
    	elementCharacter.setValues(0.9f, 0.72f, 0.46f, Util.Devices.TABLET_L);
    	elementCharacter.setValues(0.7f, 0.72f, 0.4f, Util.Devices.TABLET_MEDIUM);
    	elementCharacter.setValues(0.7f, 0.72f, 0.4f, Util.Devices.TABLET_SMALL);
    	elementCharacter.setValues(0.7f, 0.72f, 0.4f, Util.Devices.TABLET);
    	elementCharacter.setValues(0.55f, 0.72f, 0.4f, Util.Devices.PLUS_L);
    	elementCharacter.setValues(0.5f, 0.7f, 0.4f, Util.Devices.PLUS);
    	elementCharacter.setValues(0.5f, 0.7f, 0.4f, Util.Devices.MEDIUM);
    	imgCharacter = elementCharacter.getImageView(this);
    	contentElements.addView(imgCharacter);
    	imgCharacter.setOnClickListener(listenerBtnAR);    	
    	
    	element = new ElementScreen("room_carpet");
    	element.setValues(0.9f, 0.5f, 0.87f, Util.Devices.TABLET_L);
    	element.setValues(0.6f, 0.5f, 0.87f, Util.Devices.TABLET_MEDIUM);
    	element.setValues(0.6f, 0.5f, 0.87f, Util.Devices.TABLET_SMALL);
    	element.setValues(0.6f, 0.5f, 0.87f, Util.Devices.TABLET);
    	element.setValues(0.5f, 0.5f, 0.82f, Util.Devices.PLUS_L);
    	element.setValues(0.5f, 0.5f, 0.82f, Util.Devices.PLUS);
    	element.setValues(0.5f, 0.5f, 0.82f, Util.Devices.MEDIUM);
    	contentElements.addView(element.getImageView(this));
    	
    	element = new ElementScreen("room_table");
    	element.setValues(0.9f, 0.5f, 0.85f, Util.Devices.TABLET_L);
    	element.setValues(0.6f, 0.5f, 0.85f, Util.Devices.TABLET_MEDIUM);
    	element.setValues(0.6f, 0.5f, 0.85f, Util.Devices.TABLET_SMALL);
    	element.setValues(0.6f, 0.5f, 0.85f, Util.Devices.TABLET);
    	element.setValues(0.5f, 0.5f, 0.8f, Util.Devices.PLUS_L);
    	element.setValues(0.5f, 0.5f, 0.8f, Util.Devices.PLUS);
    	element.setValues(0.5f, 0.5f, 0.8f, Util.Devices.MEDIUM);
    	// The table is added, then vCharacter, and then the table is raised, which leaves carpet,
    	// character and table in that order from back to front, so the table draws over the
    	// character.
    	View tableView = element.getImageView(this);
    	contentElements.addView(tableView);
    	contentElements.addView(vCharacter);    	
    	// bringToFront only moves the table to the end of the current children; every element
    	// added after this line still draws above it.
    	tableView.bringToFront();
    	
    	element = new ElementScreen("room_window");
    	element.setValues(0.9f, 0.94f, 0.3f, Util.Devices.TABLET_L);
    	element.setValues(0.6f, 0.94f, 0.3f, Util.Devices.TABLET_MEDIUM);
    	element.setValues(0.6f, 0.94f, 0.3f, Util.Devices.TABLET_SMALL);
    	element.setValues(0.6f, 0.94f, 0.3f, Util.Devices.TABLET);
    	element.setValues(0.5f, 0.96f, 0.3f, Util.Devices.PLUS_L);
    	element.setValues(0.5f, 0.96f, 0.3f, Util.Devices.PLUS);
    	element.setValues(0.5f, 0.96f, 0.3f, Util.Devices.MEDIUM);
    	contentElements.addView(element.getImageView(this));
    	
    	element = new ElementScreen("room_estante");
    	element.setValues(0.9f, 0.15f, 0.15f, Util.Devices.TABLET_L);
    	element.setValues(0.65f, 0.15f, 0.15f, Util.Devices.TABLET_MEDIUM);
    	element.setValues(0.65f, 0.15f, 0.15f, Util.Devices.TABLET_SMALL);
    	element.setValues(0.65f, 0.15f, 0.15f, Util.Devices.TABLET);
    	element.setValues(0.5f, 0.15f, 0.15f, Util.Devices.PLUS_L);
    	element.setValues(0.5f, 0.15f, 0.15f, Util.Devices.PLUS);
    	element.setValues(0.5f, 0.15f, 0.15f, Util.Devices.MEDIUM);
    	contentElements.addView(element.getImageView(this));
    	
    	element = new ElementScreen("room_plant");
    	element.setValues(0.9f, 0.05f, 0.55f, Util.Devices.TABLET_L);
    	element.setValues(0.65f, 0.05f, 0.55f, Util.Devices.TABLET_MEDIUM);
    	element.setValues(0.65f, 0.05f, 0.55f, Util.Devices.TABLET_SMALL);
    	element.setValues(0.65f, 0.05f, 0.55f, Util.Devices.TABLET);
    	element.setValues(0.55f, 0.05f, 0.55f, Util.Devices.PLUS_L);
    	element.setValues(0.5f, 0.05f, 0.5f, Util.Devices.PLUS);
    	element.setValues(0.5f, 0.05f, 0.5f, Util.Devices.MEDIUM);
    	contentElements.addView(element.getImageView(this));
    	
    	element= new ElementScreen("room_book");
    	element.setValues(0.7f, 0.56f, 0.78f, Util.Devices.TABLET_L);
    	element.setValues(0.55f, 0.56f, 0.78f, Util.Devices.TABLET_MEDIUM);
    	element.setValues(0.55f, 0.56f, 0.78f, Util.Devices.TABLET_SMALL);
    	element.setValues(0.55f, 0.56f, 0.78f, Util.Devices.TABLET);
    	element.setValues(0.45f, 0.56f, 0.73f, Util.Devices.PLUS_L);
    	element.setValues(0.45f, 0.56f, 0.73f, Util.Devices.PLUS);
    	element.setValues(0.45f, 0.56f, 0.73f, Util.Devices.MEDIUM);
    	contentElements.addView(element.getImageView(this));
    	
    	// From here the remaining six icons are mixed in with room pieces; each icon view is kept
    	// in a field and given the listener that opens its activity.
    	elementChords= new ElementScreen("btn_chords");
    	elementChords.setValues(0.8f, 0.44f, 0.81f, Util.Devices.TABLET_L);
    	elementChords.setValues(0.6f, 0.44f, 0.81f, Util.Devices.TABLET_MEDIUM);
    	elementChords.setValues(0.6f, 0.44f, 0.81f, Util.Devices.TABLET_SMALL);
    	elementChords.setValues(0.6f, 0.44f, 0.81f, Util.Devices.TABLET);
    	elementChords.setValues(0.5f, 0.44f, 0.76f, Util.Devices.PLUS_L);
    	elementChords.setValues(0.5f, 0.44f, 0.76f, Util.Devices.PLUS);
    	elementChords.setValues(0.5f, 0.44f, 0.76f, Util.Devices.MEDIUM);
    	imgChords = elementChords.getImageView(this);
    	contentElements.addView(imgChords);
    	imgChords.setOnClickListener(listenerBtnChords);
    	
    	element = new ElementScreen("room_ball");
    	element.setValues(0.9f, 0.9f, 0.9f, Util.Devices.TABLET_L);
    	element.setValues(0.6f, 0.9f, 0.9f, Util.Devices.TABLET_MEDIUM);
    	element.setValues(0.6f, 0.9f, 0.9f, Util.Devices.TABLET_SMALL);
    	element.setValues(0.6f, 0.9f, 0.9f, Util.Devices.TABLET);
    	element.setValues(0.5f, 0.9f, 0.9f, Util.Devices.PLUS_L);
    	element.setValues(0.5f, 0.9f, 0.9f, Util.Devices.PLUS);
    	element.setValues(0.5f, 0.9f, 0.9f, Util.Devices.MEDIUM);
    	contentElements.addView(element.getImageView(this));
    	
    	element = new ElementScreen("room_furniture");
    	element.setValues(0.9f, 0.17f, 0.53f, Util.Devices.TABLET_L);
    	element.setValues(0.65f, 0.17f, 0.53f, Util.Devices.TABLET_MEDIUM);
    	element.setValues(0.65f, 0.17f, 0.53f, Util.Devices.TABLET_SMALL);
    	element.setValues(0.65f, 0.17f, 0.53f, Util.Devices.TABLET);
    	element.setValues(0.55f, 0.17f, 0.5f, Util.Devices.PLUS_L);
    	element.setValues(0.5f, 0.15f, 0.5f, Util.Devices.PLUS);
    	element.setValues(0.5f, 0.15f, 0.5f, Util.Devices.MEDIUM);
    	contentElements.addView(element.getImageView(this));
    	
    	elementGames = new ElementScreen("btn_games");
    	elementGames.setValues(0.9f, 0.95f, 0.75f, Util.Devices.TABLET_L);
    	elementGames.setValues(0.6f, 0.95f, 0.75f, Util.Devices.TABLET_MEDIUM);
    	elementGames.setValues(0.6f, 0.95f, 0.75f, Util.Devices.TABLET_SMALL);
    	elementGames.setValues(0.6f, 0.95f, 0.75f, Util.Devices.TABLET);
    	elementGames.setValues(0.5f, 0.95f, 0.7f, Util.Devices.PLUS_L);
    	elementGames.setValues(0.5f, 0.95f, 0.7f, Util.Devices.PLUS);
    	elementGames.setValues(0.5f, 0.95f, 0.7f, Util.Devices.MEDIUM);
    	imgGames = elementGames.getImageView(this);
    	contentElements.addView(imgGames);
    	imgGames.setOnClickListener(listenerBtnGame);
    	
    	elementEmmy = new ElementScreen("btn_emmy");
    	elementEmmy.setValues(0.9f, 0.2f, 0.06f, Util.Devices.TABLET_L);
    	elementEmmy.setValues(0.6f, 0.2f, 0.06f, Util.Devices.TABLET_MEDIUM);
    	elementEmmy.setValues(0.6f, 0.2f, 0.06f, Util.Devices.TABLET_SMALL);
    	elementEmmy.setValues(0.6f, 0.2f, 0.06f, Util.Devices.TABLET);
    	elementEmmy.setValues(0.5f, 0.2f, 0.05f, Util.Devices.PLUS_L);
    	elementEmmy.setValues(0.5f, 0.2f, 0.05f, Util.Devices.PLUS);
    	elementEmmy.setValues(0.5f, 0.2f, 0.05f, Util.Devices.MEDIUM);
    	imgEmmy = elementEmmy.getImageView(this);
    	contentElements.addView(imgEmmy);
    	imgEmmy.setOnClickListener(listenerBtnAchievements);
    	
    	elementSongs = new ElementScreen("btn_songs");
    	elementSongs.setValues(0.9f, 0.22f, 0.38f, Util.Devices.TABLET_L);
    	elementSongs.setValues(0.6f, 0.22f, 0.38f, Util.Devices.TABLET_MEDIUM);
    	elementSongs.setValues(0.6f, 0.22f, 0.38f, Util.Devices.TABLET_SMALL);
    	elementSongs.setValues(0.6f, 0.22f, 0.38f, Util.Devices.TABLET);
    	elementSongs.setValues(0.5f, 0.22f, 0.35f, Util.Devices.PLUS_L);
    	elementSongs.setValues(0.5f, 0.2f, 0.36f, Util.Devices.PLUS);
    	elementSongs.setValues(0.5f, 0.2f, 0.36f, Util.Devices.MEDIUM);
    	imgSongs = elementSongs.getImageView(this);
    	contentElements.addView(imgSongs);
    	imgSongs.setOnClickListener(listenerBtnSongs);
    	
    	elementLessons = new ElementScreen("btn_lessons");
    	elementLessons.setValues(0.9f, 0.77f, 0.88f, Util.Devices.TABLET_L);
    	elementLessons.setValues(0.6f, 0.77f, 0.88f, Util.Devices.TABLET_MEDIUM);
    	elementLessons.setValues(0.6f, 0.77f, 0.88f, Util.Devices.TABLET_SMALL);
    	elementLessons.setValues(0.6f, 0.77f, 0.88f, Util.Devices.TABLET);
    	elementLessons.setValues(0.5f, 0.77f, 0.87f, Util.Devices.PLUS_L);
    	elementLessons.setValues(0.5f, 0.77f, 0.87f, Util.Devices.PLUS);
    	elementLessons.setValues(0.5f, 0.77f, 0.87f, Util.Devices.MEDIUM);
    	imgLessons = elementLessons.getImageView(this);
    	contentElements.addView(imgLessons);
    	imgLessons.setOnClickListener(listenerBtnLessons);
    	
    	elementDrums = new ElementScreen("btn_drums");
    	elementDrums.setValues(0.9f, 0.13f, 0.88f, Util.Devices.TABLET_L);
    	elementDrums.setValues(0.65f, 0.13f, 0.88f, Util.Devices.TABLET_MEDIUM);
    	elementDrums.setValues(0.65f, 0.15f, 0.88f, Util.Devices.TABLET_SMALL);
    	elementDrums.setValues(0.65f, 0.15f, 0.88f, Util.Devices.TABLET);
    	elementDrums.setValues(0.55f, 0.15f, 0.88f, Util.Devices.PLUS_L);
    	elementDrums.setValues(0.5f, 0.1f, 0.87f, Util.Devices.PLUS);
    	elementDrums.setValues(0.5f, 0.1f, 0.87f, Util.Devices.MEDIUM);
    	imgDrums = elementDrums.getImageView(this);
    	contentElements.addView(imgDrums);
    	imgDrums.setOnClickListener(listenerBtnDrumer);
    	
    	//Ocultar los iconos
    	imgCharacter.setVisibility(View.INVISIBLE);
    	// These icons, imgCharacter included, are made INVISIBLE rather than GONE, so they stay
    	// measured and placed; tooltips can anchor to them before animateIcon reveals them.
    	imgChords.setVisibility(View.INVISIBLE);
    	imgGames.setVisibility(View.INVISIBLE);
    	imgSongs.setVisibility(View.INVISIBLE);
    	imgLessons.setVisibility(View.INVISIBLE);
    	imgDrums.setVisibility(View.INVISIBLE);
    	imgEmmy.setVisibility(View.INVISIBLE);    	
    	
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Android only calls onPause after onResume, which set this handle, so it is not null
		// here.
		timerSleepCharacter.invalidate();
	}	
	
	@Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the dashboard, so coins, character, tasks and tooltips are
        // rebuilt each time, not only in onCreate.
        refreshCoins();
        Util.getInstance().saveAnalyticsScreen(MainActivity.this, "Dashboard");
        
        //Cargar usuario actual para actualizar personaje
        characterFragment.loadCharacterSaved();
        // The stored character is loaded first, then rebuilt and shown, so the view reflects the
        // saved state before any animation starts.
        characterFragment.reloadCharacter();
        characterFragment.showCharacter();

        // Starts animationCustomA with an empty completion listener, so nothing runs when it ends.
        characterFragment.playAnimation(CharacterFragment.animationCustomA, true, new ListenerAnimationCompletion() {
			
			@Override
			public void endAnimation() {
				
			}
		});
        
        //A los 2 minutos ejecutar la animacion de dormir
		timerSleepCharacter = BasicTime.setTimeout(new Runnable() {
			
			@Override
			public void run() {
				// Fires 120000 ms (1000 × 60 × 2) after this resume and switches the character to
				// animationFramesSleep; onPause passes this timeout's handle to invalidate.
				characterFragment.playAnimation(CharacterFragment.animationFramesSleep, true, null);
			}
		}, (1000 * 60 * 2));
        
        //Generar tareas diarias
		ArrayList<DailyTask> listTasks = UtilTasks.getInstance().generateDailyTasks();
			

		// The drawer is cleared and rebuilt on each resume, so rows from an earlier visit or from
		// the test button are dropped. Each row view carries its task as a tag, which the click
		// listener reads back.
		LinearLayout tasksContent = (LinearLayout) findViewById(R.id.dailyTasks);
		tasksContent.removeAllViews();
		for(DailyTask task : listTasks) {
			DailyFragment fragment = new DailyFragment();
			fragment.setContext(MainActivity.this);
			fragment.setDailyTask(task);
			fragment.setListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The cast relies on v being the row view tagged with setTag below. The
					// branches that follow are tested in order with contains and the first match
					// wins, so getCheckTask must not be null; a task that matches none starts
					// nothing but still closes the drawer.
					DailyTask dailyTask = (DailyTask)v.getTag();
					
					//Dependiendo de la tarea llamar al layout especial que corresponda
					if(dailyTask.getCheckTask().contains("TUNE_GUITAR")) {
						//Sonido
						Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
						Intent intent = new Intent().setClass(MainActivity.this, TunnerActivity.class);
						startActivity(intent); 
						
					} else
					if(dailyTask.getCheckTask().contains("WATCH_LESSON_")) {
						//Sonido
						Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
						// The task's name ends with its lesson's title; LessonActivity reads lessonSelected.
						for (Lesson lesson : UtilTasks.getInstance().lessons)
							if (dailyTask.getName().endsWith(" " + lesson.getTitle())) Util.getInstance().lessonSelected = lesson;
						// The lesson loop checks every lesson and the last match wins. The leading
						// space stops partial matches: a task named Watch Intro matches the title
						// Intro, but Watch BigIntro does not. With no match, lessonSelected keeps
						// its earlier value when LessonActivity starts.
						Intent intent = new Intent().setClass(MainActivity.this, LessonActivity.class);
						startActivity(intent); 	
						
					} else
					if(dailyTask.getCheckTask().contains("UNLOCK_SONG")) {
						//Sonido
						Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
						// Unlocking a song and playing a song both open the same SongsActivity.
						Intent intent = new Intent().setClass(MainActivity.this, SongsActivity.class);
						startActivity(intent); 	
						
					} else
					if(dailyTask.getCheckTask().contains("PLAY_SONG_")) {
						//Sonido
						Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
						Intent intent = new Intent().setClass(MainActivity.this, SongsActivity.class);
						startActivity(intent); 						
						
					} else 
					if(dailyTask.getCheckTask().contains("PRACTICE_CHORD")) {
						//Sonido
						Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
						// The chord of the task is stored on the shared Util instance before
						// starting the practice screen, which reads it.
						Util.getInstance().lessonChordSelected = dailyTask.getOption();
						Intent intent = new Intent().setClass(MainActivity.this, PracticeChordActivity.class);
						startActivity(intent); 						
						
					} else 
					if(dailyTask.getCheckTask().contains("PLAY_FOLLOW_THE_MELODY")) {
						//Sonido
						Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
						// The three game task kinds all open GamesActivity, and no particular game
						// is preselected.
						Intent intent = new Intent().setClass(MainActivity.this, GamesActivity.class);
						startActivity(intent); 							
						
					} else 
					if(dailyTask.getCheckTask().contains("PLAY_DUELING_GUITAR")) {
						//Sonido
						Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
						Intent intent = new Intent().setClass(MainActivity.this, GamesActivity.class);
						startActivity(intent); 				
						
					} else 
					if(dailyTask.getCheckTask().contains("PLAY_COMPLETE_THE_CHORD")) {
						//Sonido
						Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
						Intent intent = new Intent().setClass(MainActivity.this, GamesActivity.class);
						startActivity(intent); 	
					}
					
					// Runs after any branch, including a task that matched none.
					viewContentTasks.setVisibility(View.INVISIBLE);					
					
				}
			});
			
			// The fragment builds the row; the tag set next is the only link between a tapped row
			// and its task.
			View view = fragment.getView(MainActivity.this, tasksContent);
			view.setTag(task);
			tasksContent.addView(view);
		}		
		
		//Mostrar notificaciones de los Logros Completados
		int offset = 20;
		// Worked case with three achievements: the notifications get offsets of 20, 20 + 85 dp and
		// 20 + 170 dp in pixels and delays of 500, 1200 and 1900 ms; the loop leaves delay at
		// 2600, so the area is cleared at 4600 ms.
		int delay = 500;
		// A null list and an empty list both skip the whole block.
		if(Util.getInstance().listAchievementsToShow != null && Util.getInstance().listAchievementsToShow.size() > 0) {
			final FrameLayout notifications = (FrameLayout)findViewById(R.id.notifications);
			notifications.removeAllViews();
			notifications.setVisibility(View.VISIBLE);
			
			// The user is read once, the loop adds every achievement's coins, and one save
			// follows, so all rewards are stored together.
			User user = Storage.getInstance().getActiveUser(Util.context);
			//Guardar las coins que se rescatan
			for(Achievement ac : Util.getInstance().listAchievementsToShow) {
				showNotificationAchievementCompleted(ac, offset, delay);
				offset += Util.convertDpToPixel(85, Util.context);
				delay += 700;
				user.setTotalCoins(user.getTotalCoins() + ac.getCoins());
				
			}
			Storage.getInstance().saveUser(Util.context, user);
			// The coin display is redrawn after the save; the list is cleared at the end of this
			// block, which keeps the next onResume from paying the same coins a second time.
			refreshCoins();
			
			//Ocultar 2 segundos despues de la ultima notificacion
			delay += 2000;
			BasicTime.setTimeout(new Runnable() {
				
				@Override
				public void run() {
					notifications.removeAllViews();
					notifications.setVisibility(View.INVISIBLE);
				}
			}, delay);
			
			//Limpiar lista despues de guardar el usuario
			Util.getInstance().listAchievementsToShow.clear();
		}
		
		// bringToFront only reorders a view within its own parent: the tooltip panel is raised in
		// its parent, and each icon moves to the end of contentElements, above the room pieces and
		// vCharacter, with imgSongs, raised last, on top.
		contentTooltips.bringToFront();
		imgCharacter.bringToFront();
		imgChords.bringToFront();
		imgDrums.bringToFront();
		imgEmmy.bringToFront();
		imgGames.bringToFront();
		imgLessons.bringToFront();
		imgSongs.bringToFront();
		
		// After 4000 ms the bubbles are rebuilt on every resume, while the panel opens by itself
		// only when the stored tooltip flag is 0; saveShowTooltips is called before the panel is
		// shown. Icons not yet revealed by animateIcon are INVISIBLE but laid out, so they can
		// already serve as anchors.
		BasicTime.setTimeout(new Runnable() {
			
			@Override
			public void run() {	
				addTooltips();
				if(Storage.getInstance().getShowTooltips(MainActivity.this) == 0) {
					Storage.getInstance().saveShowTooltips(MainActivity.this);
					contentTooltips.setVisibility(View.VISIBLE);
					backContentTooltips.setVisibility(View.VISIBLE);
					btnCloseTooltips.setVisibility(View.VISIBLE);
				}
			}
		}, 4000);
		
    }
}
