/*
 * Base for the app's screens. The final onCreate adds each instance to a shared static list and
 * forces portrait. It then sets the layout from getResourceId, binds views with ButterKnife, and
 * calls initView then initData. While resumed, the screen marks itself current and follows the
 * device angle to switch between portrait and reverse portrait; pausing undoes both. The shared
 * list lets exitApp finish every screen still open.
 */
package com.belvivel.bletemperature.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.OrientationEventListener;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.belvivel.bletemperature.utils.MLog;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Adds and removes are synchronized on the list itself, because instances join and leave it
     * from their own lifecycle calls.
     */
    public static List<Activity> mActivities = new LinkedList<Activity>();
    protected Bundle savedInstanceState;
    private static Activity mCurrentActivity;
    private OrientationEventListener eventListener;
    private static long mPreTime;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        synchronized (mActivities) {
            mActivities.add(this);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        eventListener = new  OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                MLog.logD("onOrientationChanged: "+orientation);
                // The angle is unknown, for example, when the device lies flat.
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;
                // Angles from 0 to 9 or from 351 upward request portrait, and 171 to 189 request
                // reverse portrait. Every other angle changes nothing. For example, 5 gives
                // portrait, 180 gives reverse portrait, and 90 or 270 keep the current
                // orientation.
                if ((orientation <= 350) && (orientation >= 10)) {
                    if ((orientation <= 80) || (orientation >= 100)) {
                        if ((orientation > 170) && (orientation < 190)) {
                            setReversePortraitScreen();
                        }
                    }
                }else {
                    setPortraitScreen();
                }
            }
        };

        // The layout must be set before ButterKnife binds, so injected views exist by the time
        // initView runs.
        setContentView(getResourceId());
        ButterKnife.bind(this);
        initView();
        initData();
    }

    private  void setPortraitScreen() {
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void setReversePortraitScreen() {
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
    }

    protected abstract int getResourceId();

    public void initView(){}

    public void initData(){}

    @Override
    protected void onResume() {
        super.onResume();
        // This is cleared in onPause, so getCurrentActivity returns null whenever no screen is
        // resumed.
        mCurrentActivity = this;
        // The listener only runs between resume and pause, so a screen in the background never
        // changes orientation.
        eventListener.enable();
    }


    @Override
    protected void onPause() {
        super.onPause();
        mCurrentActivity = null;
        eventListener.disable();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (mActivities) {
            mActivities.remove(this);
        }
    }


    public static void exitApp() {
        ListIterator<Activity> iterator = mActivities.listIterator();
        while (iterator.hasNext()) {
            // Each activity leaves the list later, in its own onDestroy, not during this loop.
            iterator.next().finish();
        }
    }

    public static Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    BroadcastReceiver scanDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ismart.action.input_text")) {
                try {
                    // read scanner code
                    intent.getStringExtra("text");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
