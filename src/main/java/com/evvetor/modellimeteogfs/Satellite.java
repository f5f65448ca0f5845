/*
 * Shows a satellite image for a region picked on one spinner, downloads it off the UI thread and
 * saves the displayed image as a JPEG in the same external folder MainActivity uses. onCreate
 * wires up the views and ads and fetches the default image in urlt. The refresh button maps the
 * spinner position to a region code, rebuilds urlt and n_file from it, and starts a
 * DownloadImageTask. The save button writes what the ImageView shows under the current n_file.
 */
package com.evvetor.modellimeteogfs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Satellite extends ActionBarActivity {

// Spinner values	
String loc;

/**
 * 	Get the date in String
 */
Calendar c = Calendar.getInstance(); 
SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy_HH.mm.ss");
/**
 * Set once per activity instance, so repeated saves of the same region reuse one file name and
 * overwrite it.
 */
String fdate = df.format(c.getTime());

// This variables control the n.file and url
String n_file="sat_eur"+fdate+".jpg";	
/**
 * The default image, loaded by onCreate before any region is chosen.
 */
String urlt="http://images.intellicast.com/WxImages/Satellite/hieusat.gif";

/**
* Interstitial ad
**/
 InterstitialAd mInterstitialAd;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_satellite);
	
    // Add Google Ad Mob Banner
	AdView mAdView = (AdView)findViewById(R.id.adviews);
    AdRequest adRequest = new AdRequest.Builder().build();
    mAdView.loadAd(adRequest);
    
    // Add Interstitial
    mInterstitialAd = new InterstitialAd(this);
    mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    // Starts loading the first interstitial; the listener added at the end of onCreate reloads one
    // after each close.
    requestNewInterstitial();
    
    // Button add image
    final Button agg = (Button)findViewById(R.id.buttons1);
    
    // Button save image
    final Button down = (Button)findViewById(R.id.buttons2);
        
    // Image view
    final ImageView image = (ImageView)findViewById(R.id.imageViews1);

    // Name of spinner in the xml
    final Spinner sploc = (Spinner)findViewById(R.id.spinners1);   
    
       // Set image to download
    new DownloadImageTask(image).execute(urlt);
    // The ad is shown only if it has already loaded at this point.
    if (mInterstitialAd.isLoaded()) {
    	mInterstitialAd.show();
    }   
   
    // Add button value
    agg.setOnClickListener(new View.OnClickListener() {
		
		
		@Override
		public void onClick(View v) {
			
		// Loc logic	
		switch(sploc.getSelectedItemPosition()){
			// Positions 0 to 11 each map to a code; any other position keeps the previous loc.
			case 0:
				loc="eusat";
				break;
			case 1:
				loc="usa";
				break;
			case 2:
				loc="sasat";
				break;			
			case 3:
				loc="cansat";
				break;
			case 4:
				loc="afsat";
				break;	
			case 5:
				loc="assat";
				break;	
			case 6:
				loc="ausat";
				break;	
			case 7:
				loc="cbsat";
				break;	
			case 8:
				loc="mideast";
				break;	
			case 9:
				loc="npole";
				break;	
			case 10:
				loc="atlsat";
				break;	
			case 11:
				loc="pacsat";
				break;	
			}
			// Example: position 1 sets loc to usa, giving a URL ending hiusa.gif and a file
			// sat_usa_<timestamp>.jpg.
			urlt = "http://images.intellicast.com/WxImages/Satellite/hi"+loc+".gif";
			n_file = "sat_"+loc+"_"+fdate+".jpg";
			
			// Logs the built URL, tagged with the spinner's string form.
			Log.i(String.valueOf(sploc), urlt);
					
			// Create the download
			new DownloadImageTask(image).execute(urlt);
		}
	});
    
    // Button Save the image in the sdcard
    down.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mInterstitialAd.isLoaded()) {
		    	mInterstitialAd.show();
		    }
			
			Toast toast;
	        
			// Captures the view as drawn, at its on-screen size, not the downloaded bytes.
			image.buildDrawingCache();
			Bitmap bm = image.getDrawingCache();
			OutputStream fOut = null;
			// Used only in the success message; it names the same file created below from root and
			// n_file.
			String path = Environment.getExternalStorageDirectory() 
					+ File.separator
					+ "Modelli Meteo GFS" + File.separator
					+ n_file;
			try {
			    File root =
				     new File(Environment.getExternalStorageDirectory() 
				      + File.separator
				      + "Modelli Meteo GFS"
				      + File.separator);
			    root.mkdirs();
			    File imageFile =
			     new File(root, n_file);
			    Uri.fromFile(imageFile);
			    fOut = new FileOutputStream(imageFile);
			   } catch (Exception e) {
				    toast = Toast.makeText(getApplicationContext(), "Errore nel salvataggio dell'immagine!",
				    	    Toast.LENGTH_LONG);
				   	toast.show();
				   	// Stops before compress so nothing is written to a null stream.
				   	return;
			   }

			   try {
			    // Writes the whole bitmap at JPEG quality 100, then flushes and closes the stream.
			    bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			    fOut.flush();
			    fOut.close();
			    toast = Toast.makeText(getApplicationContext(), "Immagine salvata in "+path,
				    	    Toast.LENGTH_LONG);
				   	toast.show();
				   	
			   } catch (Exception e) {
				   // Best-effort close after a write failure; its errors are swallowed so the
				   // error toast still shows.
				   try { fOut.close(); } catch (Exception e2) { }
				   toast = Toast.makeText(getApplicationContext(), "Errore nel salvataggio dell'immagine!",
				    	    Toast.LENGTH_LONG);
				   	toast.show();
			   }

			
			
		}
	});
    
    
    
  //When finish the add request an other Interstitial
    mInterstitialAd.setAdListener(new AdListener() {
        @Override
        public void onAdClosed() {
            // Reloads so a fresh ad is ready for the next save click.
            requestNewInterstitial();
            
        }
    });
    
}

  // Create an ad request.
private void requestNewInterstitial() {
	AdRequest adRequest = new AdRequest.Builder().build();

	  // Begin loading your interstitial.
	mInterstitialAd.loadAd(adRequest);
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_satellite, menu);
    return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Each item starts a new activity instance, even for this screen; the superclass result is
    // returned.
    switch (id)
    {
    case R.id.satellite:
    	// Go to satellite activity
    	Intent a_sat = new Intent(getApplicationContext(), Satellite.class);
		startActivity(a_sat);
      break;
    case R.id.modellogfs:
        // Go to main activity 
      	Intent a_mod = new Intent(getApplicationContext(), MainActivity.class);
  		startActivity(a_mod);
        break;
    default:
      break;
    }

    return super.onOptionsItemSelected(item);
}

/**
 * Downloads one image on a background thread and sets it on the given ImageView on the UI thread.
 */
private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    ImageView bmImage;

    public DownloadImageTask(ImageView bmImage) {
        this.bmImage = bmImage;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        String urldisplay = urls[0];
        Bitmap bitmap = null;
        try {
            // Failures are logged and leave bitmap null; data that BitmapFactory cannot decode
            // also yields null.
            InputStream in = new URL(urldisplay).openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // A null result clears the view.
        bmImage.setImageBitmap(result);
    }
}

}
