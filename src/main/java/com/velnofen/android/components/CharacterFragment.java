/*
 * Builds and drives an animated character made of twelve stacked Lottie layers. Each layer loads a
 * raw resource named by one of the selection strings, and all layers play the same frame range in
 * step so they stay aligned. setContext must be called before getView, because reloadCharacter,
 * loadCharacterSaved and save read the stored context rather than the one passed to getView.
 * playAnimation sets the range on every layer and hangs the completion callback on the last layer
 * only. The custom A pair starts a timed idle routine held in timerCustomA, which every later play
 * or stop cancels.
 */
package com.velnofen.android.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.velnofen.android.R;
import com.velnofen.android.classes.User;
import com.velnofen.android.listeners.ListenerAnimationCompletion;
import com.velnofen.android.util.BasicTime;
import com.velnofen.android.util.Storage;
import com.velnofen.android.util.Util;

import java.util.ArrayList;

public class CharacterFragment {

    /**
     * Each pair is a {min, max} frame pair passed to setMinAndMaxFrame on a timeline shared by
     * every layer asset; the ranges run back to back, for example still covers frames 0 to 4 and
     * blink starts at 5.
     */
    public static int[] animationFramesTest = new int[]{0,1};
    public static int[] animationFramesStill = new int[]{0,4};
    public static int[] animationFramesBlink = new int[]{5,16};
    public static int[] animationFramesOh = new int[]{17,18};
    public static int[] animationFramesPlaying = new int[]{19,36};
    public static int[] animationFramesDance = new int[]{37,57};
    public static int[] animationFramesTap = new int[]{58,77};
    public static int[] animationFramesSleep = new int[]{78,108};


    public static int[] animationFramesHappy = new int[]{109,127};
    public static int[] animationFramesDrums = new int[]{128,147};

    public static int[] animationFramesTunningWait = new int[]{148,167};
    public static int[] animationFramesTunningWaitString1 = new int[]{168,187};
    public static int[] animationFramesTunningWaitString2 = new int[]{188,206};
    public static int[] animationFramesTunningWaitString3 = new int[]{207,225};

    public static int[] animationFramesTunningPlayString1 = new int[]{226,275};
    public static int[] animationFramesTunningPlayString2 = new int[]{276,325};
    public static int[] animationFramesTunningPlayString3 = new int[]{326,375};

    public static int[] animationFramesTunningString1 = new int[]{376,428};
    public static int[] animationFramesTunningString2 = new int[]{429,481};
    public static int[] animationFramesTunningString3 = new int[]{482,533};


    /**
     * Not a frame range: playAnimation compares a request against this pair by value and, on a
     * match, plays blink and starts the timed idle routine instead, so these numbers never reach
     * setMinAndMaxFrame.
     */
    public static int[] animationCustomA = new int[]{99990,99991};

    /**
     * Stored by setContext and used for resource lookup and user storage; it must be set before
     * getView runs.
     */
    private Context context;


    /**
     * Range most recently applied to the layers; after a custom A request it holds the blink
     * range, not the custom A pair.
     */
    public int[] actualAnimationFrames = new int[]{0,1};

    /** Pending step of the custom A sequence; any later play or stop cancels it. */
    private BasicTime.TaskHandle timerCustomA;

    private LottieAnimationView animationViewHandsFronts;
    private LottieAnimationView animationViewHandsBack;
    private LottieAnimationView animationViewLoog;
    private LottieAnimationView animationViewDrum;
    private LottieAnimationView animationViewSleeveRight;
    private LottieAnimationView animationViewSleeveLeft;
    private LottieAnimationView animationViewShirt;
    private LottieAnimationView animationViewPants;
    private LottieAnimationView animationViewShoes;
    private LottieAnimationView animationViewHat;
    private LottieAnimationView animationViewFace;
    private LottieAnimationView animationViewBody;

    private LottieAnimationView animationSmoke;

    private ImageButton btnDelete;

    /**
     * All twelve layers in the order getView adds them; the body layer is last, and playAnimation
     * listens on it for completion, so reordering the adds changes which layer reports the end.
     */
    private ArrayList<LottieAnimationView> animations;




    /**
     * Raw resource names resolved through Util.getRawId in reloadCharacter; these defaults stand
     * until loadCharacterSaved copies the active user's choices over them.
     */
    public String handsFrontsSelected = "characterhandsfront1";
    public String handsBackSelected = "characterhandsback1";
    public String loogSelected = "loogminiblack";
    public String drumSelected = "drums";
    public String sleeveSelectedRight = "characterrightsleeve0";
    public String sleeveSelectedLeft = "characterleftsleeve0";
    public String shirtSelected = "charactershirt0";
    public String pantsSelected = "characterpants0";
    public String shoesSelected = "charactershoes0";
    public String hatSelected = "characterhats0";
    public String faceSelected = "characterface0";
    public String bodySelected = "characterbody1";

    public ImageButton getBtnDelete() {
        return btnDelete;
    }

    public void setContext(Context ctx)
    {
        context = ctx;
    }


    /**
     * Inflates the layout, collects the layers, starts everything hidden and paused, and loads the
     * selected assets. A tap on the view plays the touch sound and the tap range, then hands over
     * to the custom A idle routine. The context argument is used only for inflation.
     */
    public View getView(final Context context, ViewGroup container)
    {

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view =  layoutInflater.inflate(R.layout.fragment_character, container, false);

        animationViewHandsFronts = view.findViewById(R.id.animationViewHandsFronts);
        animationViewHandsBack =view.findViewById(R.id.animationViewHandsBack);
        animationViewLoog =view.findViewById(R.id.animationViewLoog);
        animationViewDrum =view.findViewById(R.id.animationViewDrum);
        animationViewSleeveRight =view.findViewById(R.id.animationViewSleeveRight);
        animationViewSleeveLeft =view.findViewById(R.id.animationViewSleeveLeft);
        animationViewShirt =view.findViewById(R.id.animationViewShirt);
        animationViewPants =view.findViewById(R.id.animationViewPants);
        animationViewShoes =view.findViewById(R.id.animationViewShoes);
        animationViewHat =view.findViewById(R.id.animationViewHat);
        animationViewFace =view.findViewById(R.id.animationViewFace);
        animationViewBody=view.findViewById(R.id.animationViewBody);

        animations = new ArrayList<LottieAnimationView>();

        animations.add(animationViewHandsFronts);
        animations.add(animationViewHandsBack);
        animations.add(animationViewLoog);
        animations.add(animationViewDrum);
        animations.add(animationViewSleeveRight);
        animations.add(animationViewSleeveLeft);
        animations.add(animationViewShirt);
        animations.add(animationViewPants);
        animations.add(animationViewShoes);
        animations.add(animationViewHat);
        animations.add(animationViewFace);
        animations.add(animationViewBody);

        btnDelete = view.findViewById(R.id.btnDelete);
        btnDelete.setVisibility(View.INVISIBLE);
        // Hiding the character until it is shown
        showCharacter(View.INVISIBLE);

        // The smoke layer stays hidden until showCharacter() plays it as the entrance effect.
        animationSmoke =view.findViewById(R.id.animationSmoke);
        animationSmoke.setVisibility(View.INVISIBLE);


        // Pauses every layer and cancels any pending idle step, so the new view starts at rest.
        this.stopAnimation();

        // Uses the stored context from setContext, not the context passed to this method.
        reloadCharacter();


        // Adding click listener
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Util.getInstance().playSound(Util.SOUND_TOUCH_MONSTER);


                // This replaces the body layer's end listener, so a tap during the idle routine
                // cuts it short; once tap ends, custom A restarts the routine from its first 5000
                // ms wait.
                CharacterFragment.this.playAnimation(animationFramesTap, false, new ListenerAnimationCompletion() {
                    @Override
                    public void endAnimation() {
                        // Animation complete returning to custom A

                                CharacterFragment.this.playAnimation(animationCustomA,true,null);

                    }
                });
            }
        });

        return view;
    }

    /**
     * Entrance: plays the smoke layer, then 3000 ms later pauses and hides it and reveals all
     * layers. This timeout is not kept in timerCustomA, so stopAnimation does not cancel it.
     */
    public void showCharacter()
    {
        // Adding the character
        animationSmoke.setVisibility(View.VISIBLE);
        animationSmoke.playAnimation();


        BasicTime.setTimeout(new Runnable() {
            @Override
            public void run() {

                animationSmoke.pauseAnimation();
                animationSmoke.setVisibility(View.INVISIBLE);

                showCharacter(View.VISIBLE);

            }
        }, 3000);



    }

    /**
     * Applies one visibility value to each of the twelve layers; the smoke layer and the delete
     * button keep their own visibility.
     */
    public void showCharacter(int visibility)
    {
        // Setting the visibility of every character layer
        animationViewHandsFronts.setVisibility(visibility);
        animationViewHandsBack.setVisibility(visibility);
        animationViewLoog.setVisibility(visibility);
        animationViewDrum.setVisibility(visibility);
        animationViewSleeveRight.setVisibility(visibility);
        animationViewSleeveLeft.setVisibility(visibility);
        animationViewShirt.setVisibility(visibility);
        animationViewPants.setVisibility(visibility);
        animationViewShoes.setVisibility(visibility);
        animationViewHat.setVisibility(visibility);
        animationViewFace.setVisibility(visibility);
        animationViewBody.setVisibility(visibility);
    }

    /**
     * Cancels the pending idle step first, so a timer cannot restart playback after the pause;
     * frame ranges and listeners are left in place.
     */
    public void stopAnimation()
    {
        if (timerCustomA != null) timerCustomA.invalidate();
        animationViewHandsFronts.pauseAnimation();
        animationViewHandsBack.pauseAnimation();
        animationViewLoog.pauseAnimation();
        animationViewDrum.pauseAnimation();
        animationViewSleeveRight.pauseAnimation();
        animationViewSleeveLeft.pauseAnimation();
        animationViewShirt.pauseAnimation();
        animationViewPants.pauseAnimation();
        animationViewShoes.pauseAnimation();
        animationViewHat.pauseAnimation();
        animationViewFace.pauseAnimation();
        animationViewBody.pauseAnimation();
    }

    /**
     * Copies each selection from the active user when there is one; with no user the current
     * values stay. Only the strings change, so call reloadCharacter afterwards to show them.
     */
    public void loadCharacterSaved()
    {
        User activeUser = Storage.getInstance().getActiveUser(context);
        if(activeUser!=null)
        {
            loogSelected = activeUser.getLoogSelected();
            shoesSelected = activeUser.getShoesSelected();
            pantsSelected = activeUser.getPantsSelected();
            sleeveSelectedLeft = activeUser.getSleeveSelectedLeft();
            sleeveSelectedRight = activeUser.getSleeveSelectedRight();
            shirtSelected =   activeUser.getShirtSelected();
            faceSelected =   activeUser.getFaceSelected();
            bodySelected =   activeUser.getBodySelected();
            hatSelected =   activeUser.getHatSelected();
            drumSelected =   activeUser.getDrumSelected();
            handsBackSelected = activeUser.getHandsBackSelected();
            handsFrontsSelected = activeUser.getHandsFrontsSelected();
        }
    }

    /**
     * Writes the twelve selections into the active user and persists it; nothing happens unless
     * getActiveUserIndex returns 0 or more.
     */
    public void save()
    {


        if(Storage.getInstance().getActiveUserIndex(context)>-1)
        {
            User activeUser = Storage.getInstance().getActiveUser(context);
            activeUser.setBodySelected(bodySelected);
            activeUser.setDrumSelected(drumSelected);
            activeUser.setFaceSelected(faceSelected);
            activeUser.setHandsBackSelected(handsBackSelected);
            activeUser.setHandsFrontsSelected(handsFrontsSelected);
            activeUser.setHatSelected(hatSelected);
            activeUser.setLoogSelected(loogSelected);
            activeUser.setPantsSelected(pantsSelected);
            activeUser.setShirtSelected(shirtSelected);
            activeUser.setShoesSelected(shoesSelected);
            activeUser.setSleeveSelectedLeft(sleeveSelectedLeft);
            activeUser.setSleeveSelectedRight(sleeveSelectedRight);

            Storage.getInstance().saveUser(context,activeUser);

        }
    }

    /**
     * Sets each layer's asset from the raw resource named by its selection field; changing a field
     * alone does not touch the views, so call this after any change.
     */
    public void reloadCharacter()
    {
        animationViewHandsFronts.setAnimation(Util.getRawId(context, handsFrontsSelected));

        animationViewHandsBack.setAnimation(Util.getRawId(context, handsBackSelected));

        animationViewLoog.setAnimation(Util.getRawId(context, loogSelected));
        animationViewDrum.setAnimation(Util.getRawId(context, drumSelected));
        animationViewSleeveRight.setAnimation(Util.getRawId(context, sleeveSelectedRight));
        animationViewSleeveLeft.setAnimation(Util.getRawId(context, sleeveSelectedLeft));
        animationViewShirt.setAnimation(Util.getRawId(context, shirtSelected));
        animationViewPants.setAnimation(Util.getRawId(context, pantsSelected));
        animationViewShoes.setAnimation(Util.getRawId(context, shoesSelected));
        animationViewHat.setAnimation(Util.getRawId(context, hatSelected));
        animationViewFace.setAnimation(Util.getRawId(context, faceSelected));
        animationViewBody.setAnimation(Util.getRawId(context, bodySelected));
    }

    /**
     * Applies one range to all layers and starts them together. With loop true the range repeats
     * forever; with false the repeat count is 1, which by ValueAnimator rules plays the range once
     * more after the first pass before the end fires. A null listener means nothing runs at the
     * end.
     */
    public void playAnimation(final int[] frames, final boolean loop, final ListenerAnimationCompletion listener )
    {
        this.actualAnimationFrames = frames;
        // Cancels any pending idle step so an older routine cannot override this request.
        if (timerCustomA != null) timerCustomA.invalidate();


        // The match is by value, so any array holding 99990 and 99991 triggers the routine, not
        // only the shared constant.
        if(this.actualAnimationFrames[0] == animationCustomA[0]
                && this.actualAnimationFrames[1] == animationCustomA[1])
        {


            // Plays blink at once with the loop flag the caller passed; the calls in this class
            // pass true, so blink loops while the routine waits.
            this.actualAnimationFrames = CharacterFragment.animationFramesBlink;

            // After 5 seconds play tap, then blink, then dance after 3 more seconds

            timerCustomA = BasicTime.setTimeout(new Runnable() {
                @Override
                public void run() {

                    // Routine: after 5000 ms play tap, then loop blink; 3000 ms after tap ends
                    // play dance, then loop blink again. Each step goes through playAnimation,
                    // which invalidates the handle that has just fired, with no effect.
                    CharacterFragment.this.playAnimation(CharacterFragment.animationFramesTap, false, new ListenerAnimationCompletion() {
                        @Override
                        public void endAnimation() {
                            // Animation completed

                            CharacterFragment.this.playAnimation(CharacterFragment.animationFramesBlink,true, null);



                            // Assigned only after the blink call returns, because that call
                            // invalidates timerCustomA; scheduling first would cancel this dance
                            // step at once.
                            timerCustomA = BasicTime.setTimeout(new Runnable() {
                                @Override
                                public void run() {

                                    // When dance ends, blink loops with no further timer, so the
                                    // routine stops here until custom A is requested again.
                                    CharacterFragment.this.playAnimation(CharacterFragment.animationFramesDance, false, new ListenerAnimationCompletion() {
                                        @Override
                                        public void endAnimation() {
                                            // Animation completed

                                                CharacterFragment.this.playAnimation(CharacterFragment.animationFramesBlink,true, null);
                                        }
                                    });
                                }
                            }, 3000);
                        }
                    });

                }
            }, 5000);


        }


        // Every layer gets the same range, repeat count and repeat mode before any of them starts.
        for(LottieAnimationView animation: animations)
        {
            animation.setMinAndMaxFrame(actualAnimationFrames[0], actualAnimationFrames[1]);

            if(loop)
            {
                animation.setRepeatCount(ValueAnimator.INFINITE);
            }else
            {
                animation.setRepeatCount(1);
            }
            animation.setRepeatMode(LottieDrawable.RESTART);
        }

        // Started in a separate pass after all ranges are set, so no layer runs ahead on an old
        // range.
        for(LottieAnimationView animation: animations)
        {
            animation.playAnimation();
        }

        // Clears the previous request's listener so only this request's completion fires;
        // otherwise callbacks from earlier requests would pile up and restart old sequences.
        animations.get(animations.size()-1).removeAllAnimatorListeners();

        // Only the body layer, last in the list, reports the end; all layers share range, repeat
        // settings and speed, so it marks the end for the others.
        animations.get(animations.size()-1).addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if(listener!=null) {
                    listener.endAnimation();
                }

            }
        });
    }

    /**
     * Freezes the character on the first frame of the given range by setting min and max to that
     * frame and playing it; blink {5,16} holds frame 5. Like playAnimation it cancels the idle
     * timer, but it leaves repeat count and listeners as they were.
     */
    public void stopAnimation(int[] frames)
    {
        this.actualAnimationFrames = frames;
        if (timerCustomA != null) timerCustomA.invalidate();

        for(LottieAnimationView animation: animations)
        {
            animation.setMinAndMaxFrame(actualAnimationFrames[0], actualAnimationFrames[0]);
        }

        for(LottieAnimationView animation: animations)
        {
            animation.playAnimation();
        }
    }

    /**
     * Sets playback speed on every layer; playAnimation does not reset it, so it lasts across
     * later requests.
     */
    public void setAnimationSpeed(float speed)
    {
        for(LottieAnimationView animation: animations)
        {
            animation.setSpeed(speed);
        }
    }
}
