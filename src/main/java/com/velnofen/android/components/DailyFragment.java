/*
 * Builds one row of the daily task list: the task name, a checked or empty box, and the coin
 * reward for open tasks. setDailyTask must be called before getView, and the listener from
 * setListener is attached to the whole row.
 */
package com.velnofen.android.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnofen.android.R;
import com.velnofen.android.classes.DailyTask;

public class DailyFragment {

    private Context context;
    private DailyTask dailyTask;
    private View.OnClickListener listener;

    public void setDailyTask(DailyTask dailyTask) {
        this.dailyTask = dailyTask;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setContext(Context context) { this.context =context;  }

    public View getView(Context context, ViewGroup container) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.fragment_daily, container, false);


        TextView lblTask = view.findViewById(R.id.lblTask);
        lblTask.setText(dailyTask.getName());

        ImageView imgCheck = view.findViewById(R.id.imgCheck);
        // A done task gets the checked image, hides its coin reward and fades the name to 60%
        // opacity; an open task keeps the reward and full opacity.
        if(dailyTask.getChecked())
        {
                imgCheck.setImageResource(R.mipmap.daily_checked);



                ImageView imgCoins = (ImageView)view.findViewById(R.id.imgCoins);
                TextView lblCoins = (TextView)view.findViewById(R.id.lblCoins);

                imgCoins.setVisibility(View.INVISIBLE);
                lblCoins.setVisibility(View.INVISIBLE);

                   lblTask.setAlpha(0.60f);
        }
        else {
            imgCheck.setImageResource(R.mipmap.daily_box);
        }

        // One listener can be shared by many rows; it receives the clicked row view.
        view.setOnClickListener(listener);

        return view;
    }



}
