/*
 * Builds a view showing up to two achievements, each in its own slot of the fragment_achievement
 * layout. Callers set either slot, then call getView, which inflates a fresh view each time. Both
 * slots start invisible and each is shown only when its Achievement is non-null. A slot whose date
 * is non-empty counts as earned and gets the lit trophy, lit background and white text; otherwise
 * the layout's own images and colours stay.
 */
package com.velnofen.android.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.velnofen.android.R;
import com.velnofen.android.classes.Achievement;

public class AchievementFragment {

    /**
     * A null slot is left hidden in the built view; the setters accept null to clear a slot.
     */
    Achievement achievement1 = null;
    Achievement achievement2 = null;

    public AchievementFragment() {
    }

    public void setAchievement1(Achievement achievement1) {
        this.achievement1 = achievement1;
    }

    public void setAchievement2(Achievement achievement2) {
        this.achievement2 = achievement2;
    }

    public View getView(Context context, ViewGroup container){
        // Gets the inflater from the given Context, so text colours and images resolve against
        // that context's resources.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false, so container only supplies layout parameters and the caller must
        // add the returned view.
        View view = inflater.inflate(R.layout.fragment_achievement, container, false);
        FrameLayout layoutAchievement1 = view.findViewById(R.id.contentAchievement1);
        FrameLayout layoutAchievement2 = view.findViewById(R.id.contentAchievement2);

        // Both slots are hidden first so an unset achievement leaves no empty frame visible.
        layoutAchievement1.setVisibility(View.INVISIBLE);
        layoutAchievement2.setVisibility(View.INVISIBLE);

        if (achievement1 != null){

            layoutAchievement1.setVisibility(View.VISIBLE);

            ImageView imgTrophy = view.findViewById(R.id.imgTrophy1);
            TextView title = view.findViewById(R.id.titleAchievement1);
            TextView desc = view.findViewById(R.id.descAchievement1);
            TextView date = view.findViewById(R.id.dateAchievement1);

            title.setText(achievement1.getName());
            desc.setText(achievement1.getDesc());
            // The date is shown as given even when null or empty, clearing the text view in that
            // case.
            date.setText(achievement1.getDate());

            // A non-null, non-empty date is the only sign of an earned achievement; an empty
            // string counts as not earned.
            if (achievement1.getDate() != null &&
                    !achievement1.getDate().isEmpty()) {
                // The first slot uses the trophy2_on image while the second uses trophy1_done, so
                // the two slots look different when earned.
                imgTrophy.setImageResource(R.mipmap.trophy2_on);
                ImageView imgBack = view.findViewById(R.id.backAchievement1);
                imgBack.setImageResource(R.mipmap.back_achievement_on);

                // Colours change only on earned entries; unearned ones keep whatever colour the
                // layout defines.
                title.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.colorWhite, null));
                desc.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.colorWhite, null));
                date.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.colorWhite, null));

            }
        }
        // Checked on its own, so the second slot can show while the first stays hidden.
        if (achievement2 != null) {

            layoutAchievement2.setVisibility(View.VISIBLE);

            ImageView imgTrophy = view.findViewById(R.id.imgTrophy2);
            TextView title = view.findViewById(R.id.titleAchievement2);
            TextView desc = view.findViewById(R.id.descAchievement2);
            TextView date = view.findViewById(R.id.dateAchievement2);

            title.setText(achievement2.getName());
            desc.setText(achievement2.getDesc());
            date.setText(achievement2.getDate());

            if (achievement2.getDate() != null &&
                    !achievement2.getDate().isEmpty()) {
                // Same earned rule as the first slot: the trophy, background and three text
                // colours change together.
                imgTrophy.setImageResource(R.mipmap.trophy1_done);
                ImageView imgBack = view.findViewById(R.id.backAchievement2);
                imgBack.setImageResource(R.mipmap.back_achievement_on);

                title.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.colorWhite, null));
                desc.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.colorWhite, null));
                date.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.colorWhite, null));
            }
        }

        return view;
    }
}
