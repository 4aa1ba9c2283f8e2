/*
 * Defect reporting screen whose layout holds a form fragment and a photo fragment. The send action
 * builds an ACTION_SEND_MULTIPLE mail to a configured address and subject. The body is formatted
 * from the form's topic, location and message, and the taken photos are attached as file URIs. A
 * chooser then lets the user pick the mail app.
 */
package de.selnora.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.selnora.android.R;
import de.selnora.android.activity.fragment.PhotoMakerFragment;
import de.selnora.android.activity.fragment.ReportDefectsFragment;

import java.io.File;
import java.util.ArrayList;

public class ReportDefectsActivity extends ActionBarActivityBase {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_reportdefects);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_reportdefects, menu);
		// Returning true keeps the inflated send action visible.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		
		if(item.getItemId() == R.id.action_send_report) {
			// Send Report
		    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		    
		    // The plain-text type goes together with the EXTRA_STREAM attachments of a multi-send
		    // intent.
		    emailIntent.setType("text/plain");
		    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.reportDefects_email_address)});
		    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.reportDefects_email_subject));

		    ReportDefectsFragment defectsFrag = (ReportDefectsFragment) getSupportFragmentManager().findFragmentById(R.id.frag_reportDefects);
		    PhotoMakerFragment photoFrag = (PhotoMakerFragment) getSupportFragmentManager().findFragmentById(R.id.frag_photo_maker);
		 
		    if(defectsFrag != null || photoFrag != null) {
				// The body resource is formatted with five values in this order: topic, latitude,
				// longitude, accuracy and message.
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.reportDefects_email_body, defectsFrag.getTopic(), defectsFrag.getLocation().getLatitude(), defectsFrag.getLocation().getLongitude(), defectsFrag.getLocation().getAccuracy(), defectsFrag.getMessage()));
		    	
		    	ArrayList<Uri> uris = new ArrayList<Uri>();
		    	// Each stored image path becomes a file URI for the attachment list.
		    	for(String filePath : photoFrag.getImagePaths()) {		    	    
		    	    File fileIn = new File(filePath);
		    	    Uri uri = Uri.fromFile(fileIn);
		    	    uris.add(uri);
		    	}
		    	// EXTRA_STREAM is added only when there is at least one photo, so a report without
		    	// pictures is sent as text alone.
		    	if(uris.size() > 0)
		    		emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
		    	
		    	// The chooser lets the user pick which installed app sends the mail.
		    	startActivity(Intent.createChooser(emailIntent, getString(R.string.reportDefects_intent_chooser_title)));
		    }
		    else
		    	ret = super.onOptionsItemSelected(item);
		}
		else
			ret = super.onOptionsItemSelected(item);
		
		return ret;
	}
}
