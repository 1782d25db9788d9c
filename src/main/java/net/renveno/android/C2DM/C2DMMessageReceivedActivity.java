package net.renveno.android.C2DM;

import android.app.Activity;
import android.os.Bundle;

/**
 * Only runs the default activity setup; APP_ID is never read here.
 */
public class C2DMMessageReceivedActivity extends Activity
{
	private static final int APP_ID = 0;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    }
}
