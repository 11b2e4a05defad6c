/*
 * A plain Activity subclass that adds no fields, methods or overrides.
 */
package com.evvizo.tiku.activity;

import android.app.Activity;

public class DownloadCrutch extends Activity{

}
