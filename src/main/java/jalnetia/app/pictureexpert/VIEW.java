/*
 * Shows one image full-screen from a URI passed in the launching intent, with a banner ad below
 * it. onCreate reads the "param1" extra, splits it into a path and a screen mode, then loads the
 * image and the ad. onDestroy releases the ad view that onCreate created.
 */
package jalnetia.app.pictureexpert;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class VIEW extends Activity {

	
	   String path="";
	   String screen_mode="1";
	   
	    public AdView adView;
	    
	     private static final String     MY_AD_UNIT_ID   = "YOUR_AD_UNIT_ID";
	      

	    /** Called when the activity is first created. */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        // The title feature has to be requested before setContentView, or the request fails.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

	       setContentView(R.layout.saveview);

	        
	        String []parts = getIntent().getStringExtra("param1").split (":::");

	        
	        // Any other part count, such as a value without ":::", keeps the field defaults.
	        if (parts.length == 2) {
	        	
	        path = parts[0];
	        screen_mode = parts[1];	  	
	        }


	        Log.e("VIEW",path);
	        
	        ImageView photoView = findViewById(R.id.saveview);
	        
	        Uri uri = Uri.parse(path);

	        photoView.setImageURI(uri);

	     // 광고 부분 
	        
	        
	        // Create the adView.
	        adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
	        // The saveview_main_admop view must be a LinearLayout.
	        LinearLayout layout = findViewById(R.id.saveview_main_admop);
	        layout.addView(adView);
	        adView.setBackgroundColor(Color.BLACK);
	        // Initiate a generic request to load it with an ad.
	        adView.loadAd(new AdRequest());
	        
	    }

	    @Override
	    protected void onDestroy() {
	        // This releases the banner created in onCreate before the activity itself is torn
	        // down.
	        adView.destroy();
	        super.onDestroy();
	    }
}
