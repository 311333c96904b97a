/* Stand-in for the Adobe AIR runtime's launcher activity (the runtime is a host program, not served):
 * the Activity the game runs in, handed to each extension context. */
package com.adobe.air;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class AppEntry extends Activity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(new FrameLayout(this));
  }
}
