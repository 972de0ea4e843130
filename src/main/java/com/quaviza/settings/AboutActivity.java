/*
 * Displays the about page with a fixed version label, and opens the project's web page in an
 * external viewer when the address view is tapped.
 */
package com.quaviza.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quaviza.nbvolunteer.BaseActivity;
import com.quaviza.nbvolunteer.R;

public class AboutActivity extends BaseActivity implements  View.OnClickListener  {
	   @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
    this.setActionTitle(R.string.about_app);
    findViewById(R.id.id_web_address).setOnClickListener(this);

    ((TextView)findViewById(R.id.app_version)).setText("当前版本:1.4.0");
  }

  @Override
  public void onClick(View v) {
    // Only the address view is registered with this listener, so every click opens the page
    // without checking the view id.
    Uri uri = Uri.parse("http://www.volunteer-portal.example");
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    startActivity(intent);
    
  }

}
