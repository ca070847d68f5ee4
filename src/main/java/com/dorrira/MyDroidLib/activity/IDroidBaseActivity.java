/*
 * Base activity that, in onCreate, hides the title bar, adds itself to the shared ActivityStack,
 * passes itself to ContactSelection.view().inject, and then requests whichever permissions from
 * the subclass's list are not yet granted. onResume marks the instance as current on that stack
 * again, and onDestroy removes it from the stack. Subclasses supply the permission list through
 * allPermissionsNeedToCheck.
 */
package com.dorrira.MyDroidLib.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorrira.MyDroidLib.inject.ContactSelection;
import com.dorrira.MyDroidLib.util.ActivityStack;

import java.util.ArrayList;

public abstract class IDroidBaseActivity extends Activity
{

    /**
     * Called once from onCreate; returning null or an empty array skips the permission request
     * entirely.
     */
    public abstract String[] allPermissionsNeedToCheck();

    /**
     * Request code sent with every permission request made by this class.
     */
    public final int DEFAULT_PERMISSION_REQUEST_CODE = 20;

    /* 申明所有要申请的权限 */
    private String[] PERMISSIONS;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content view is set, so subclasses should
        // call setContentView only after this super call.
        super.onCreate(savedInstanceState);
        /* remove the title bar */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityStack.getInstance().addActivity(this);

        ContactSelection.view().inject(this);

        // Runs last, after registration and injection; the request is asynchronous, so onCreate
        // returns before the user answers.
        checkPermission();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
        System.gc();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ActivityStack.getInstance().resetCurrentActivity(this);
    }

    /**
     * Narrows the subclass list to the permissions not yet granted. For example, [CAMERA,
     * INTERNET] with only INTERNET granted leads to a request for [CAMERA]; if all are granted, no
     * request is made.
     */
    private void checkPermission()
    {
        /* request the permissions that are not granted yet */
        PERMISSIONS = allPermissionsNeedToCheck();
        if (PERMISSIONS != null && PERMISSIONS.length != 0)
        {
            ArrayList<String> requestPermission = new ArrayList<>();
            for (String permission : PERMISSIONS)
            {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                {
                    requestPermission.add(permission);
                }
            }

            if (!requestPermission.isEmpty())
            {
                // Copies the list into the array form that requestPermissions takes, keeping the
                // subclass's order.
                int index = 0;
                String[] arrayRequestPermission = new String[requestPermission.size()];
                for (String key : requestPermission)
                {
                    arrayRequestPermission[index] = key;
                    index++;
                }
                ActivityCompat.requestPermissions(this, arrayRequestPermission, DEFAULT_PERMISSION_REQUEST_CODE);
            }
        }

    }

}
