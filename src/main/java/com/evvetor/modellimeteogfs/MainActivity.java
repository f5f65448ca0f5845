/*
 * Shows a GFS forecast map chosen with three spinners, downloads it off the UI thread and saves
 * the displayed image as a JPEG on external storage. onCreate wires up the views, loads a banner
 * and an interstitial ad, and fetches the default map in urlt. The refresh button turns the
 * spinner choices into the loc, gio and alt suffixes, rebuilds urlt and n_file from them, and
 * starts a DownloadImageTask that puts the bitmap into the ImageView. The save button reads back
 * what the ImageView is drawing and writes it under n_file.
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
import android.widget.ArrayAdapter;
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

public class MainActivity extends ActionBarActivity {


 /**
 *	Spinners values
 **/
String ssploc[]={"Europa", "America", "Sud America", "Est Asia", "Australia"};	
/**
 * Order matters here and in ssploc: the refresh listener maps each position to a URL token, so
 * inserting or reordering entries shifts every mapping.
 */
String sspgio[]={"Oggi", "Domani", "Tra 2 giorni", "Tra 3 giorni", "Tra 4 giorni","Tra 5 giorni", "Tra 6 giorni", "Tra 7 giorni", "Tra 8 giorni", "Tra 9 giorni", "Pannello 9 giorni"};
/**
 * The altitude is matched by these exact label texts, not by position, so changing a label without
 * changing its case in the listener leaves alt unchanged.
 */
String sspalt[]={"500 mB (5500 m)", "700 mB (3100 m)", "850 mB (1500 m)"};
	
/**
* This variables control the n.file and url
**/
String loc="_eur", gio="init", alt="_500";

/**
 * 	Get the date in String
 */
Calendar c = Calendar.getInstance(); 
SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy_HH.mm.ss");
/**
 * Formatted once when the activity is created, so every file saved by this instance carries the
 * same timestamp, and saving the same selection twice overwrites the earlier file.
 */
String fdate = df.format(c.getTime());

/**
* name of image file and url image
**/
String n_file="gfs_eur_500_"+fdate+".jpg";	
/**
 * The starting values match the first spinner entries (loc _eur, gio init, alt _500), so the map
 * shown at start agrees with the default selection.
 */
String urlt="http://weather.unisys.com/gfs/init/gfs_500_init_eur.gif";

/**
* Interstitial ad
**/
 InterstitialAd mInterstitialAd;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
	
    // Add Google Ad Mob Banner
	AdView mAdView = (AdView)findViewById(R.id.adviewm);
    AdRequest adRequest = new AdRequest.Builder().build();
    mAdView.loadAd(adRequest);
    
    // Add Interstitial
    mInterstitialAd = new InterstitialAd(this);
    mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    // Starts loading the first interstitial; the listener set at the end of onCreate loads the
    // next one each time an ad is closed.
    requestNewInterstitial();
   
    // Button add image
    final Button agg = (Button)findViewById(R.id.buttonm1);
    
    // Button save image
    final Button down = (Button)findViewById(R.id.buttonm2);
        
    // Image view
    final ImageView image = (ImageView)findViewById(R.id.imageViewm1);

    // Name of spinner in the xml
    final Spinner sploc = (Spinner)findViewById(R.id.spinnerm1);   
    final Spinner spgio = (Spinner)findViewById(R.id.spinnerm2);    
    final Spinner spalt = (Spinner)findViewById(R.id.spinnerm3);    
    // Each spinner lists its array in order, so the selected position is the array index read in
    // the refresh listener.
    sploc.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ssploc));
    spgio.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sspgio));
    spalt.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sspalt));
    
    // Set image to download
    new DownloadImageTask(image).execute(urlt);
    // The ad is shown only if it has already finished loading at this point.
    if (mInterstitialAd.isLoaded()) {
    	mInterstitialAd.show();
    }
   
   
    // Add button value
    agg.setOnClickListener(new View.OnClickListener() {
		
		

		@Override
		public void onClick(View v) {
			
		// LOC LOGIC	
		switch(sploc.getSelectedItemPosition()){
			// Position 1 maps to an empty suffix, so that map has no region part: America, Oggi,
			// 500 gives a URL ending init/gfs_500_init.gif and a file gfs_500_<timestamp>.jpg.
			case 0:
				loc="_eur";
				break;
			case 1:
				loc="";
				break;
			case 2:
				loc="_sam";
				break;			
			case 3:
				loc="_easia";
				break;
			case 4:
				loc="_aus";
				break;	
			}
			
			// TIME LOGIC
			switch(spgio.getSelectedItemPosition()){
			case 0:
				gio="init";
				break;
			case 1:
				gio="24h";
				break;
			case 2:
				gio="48h";
				break;	
			case 3:
				gio="3d";
				break;
			case 4:
				gio="4d";
				break;
			case 5:
				gio="5d";
				break;
			case 6:
				gio="6d";
				break;
			case 7:
				gio="7d";
				break;
			case 8:
				gio="8d";
				break;
			case 9:
				gio="9d";
				break;
			case 10:
				gio="9panel";
				break;
			}		
			
			// ALT LOGIC
			String tData = spalt.getItemAtPosition(spalt.getSelectedItemPosition()).toString();
			// A switch on a String compares with equals, so each case text must match its sspalt
			// entry exactly.
			switch(tData){
			case "500 mB (5500 m)":
				alt="_500";
				break;
			case "700 mB (3100 m)":
				alt="_700";
				break;
			case "850 mB (1500 m)":
				alt="_850";
				break;
			}		
			
			
			// SELECT OF IMAGE TO DOWNLOAD
			urlt = "http://weather.unisys.com/gfs/"+gio+"/gfs"+alt+"_"+gio+loc+".gif";
			// Example: Europa, Domani, 700 mB gives loc _eur, gio 24h and alt _700, a URL ending
			// 24h/gfs_700_24h_eur.gif, and a file gfs_eur_700_<timestamp>.jpg. gio goes only into
			// the URL, so different days of one region and level share a file name.
			n_file="gfs"+loc+alt+"_"+fdate+".jpg";
						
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
	        
			// The drawing cache is a bitmap of what the view currently renders, so the save
			// captures the image as displayed, at the view's size.
			image.buildDrawingCache();
			Bitmap bm = image.getDrawingCache();
			OutputStream fOut = null;
			// path is used only for the success message; the file is created from root and n_file
			// below, which give the same location.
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
				   	// Returning here keeps compress from running against a null stream.
				   	return;
			   }

			   try {
			    // Quality 100 is the highest JPEG quality; the whole bitmap is written into fOut
			    // before the flush and close.
			    bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			    fOut.flush();
			    fOut.close();
			    toast = Toast.makeText(getApplicationContext(), "Immagine salvata in "+path,
				    	    Toast.LENGTH_LONG);
				   	toast.show();
				   	
			   } catch (Exception e) {
				   // Closes quietly in case the failure came before close; any error from this
				   // close is ignored so the error toast still shows.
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
            // Loading the next ad as soon as one closes keeps one ready for the next isLoaded
            // check.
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
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Both items start a new activity instance, even when it is the current screen; the superclass
    // result is then returned.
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
 * Fetches one image URL on a background thread and hands the decoded bitmap to the given ImageView
 * on the UI thread.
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
            InputStream in = new URL(urldisplay).openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            // Network and URL failures are logged and leave bitmap null; data that BitmapFactory
            // cannot decode also yields null.
            Log.e("Error", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // A null result clears the view instead of keeping the previous map.
        bmImage.setImageBitmap(result);
    }
}

}
