/*
 * Builds the task-completed notification view: getView inflates its layout with the context passed
 * to it and returns it unattached, leaving the caller to add it to parent.
 */
package com.velnofen.android.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnofen.android.R;

public class NotificationTaskCompleted {

    private Context context;

    public void setContext(Context context){
        this.context = context;
    }

    public View getView(Context context, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.notification_task_completed, parent, false);
    }


}
