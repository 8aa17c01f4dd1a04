package in.gov.velrozo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

public class MainActivity extends Activity {


	
	ImageView animation;
	ImageView childMissed;
	ImageView sight;

	boolean REG_FLAG=false;
	boolean LOGIN_FLAG=false;
	String sUserName;
	public final static String APPPREFS = "childAppPreferences" ;
	TextView register;
	MyAnimationView imageView;
	TextView login;
	TextView pipe1;
	TextView txtView5;
	TextView txtView6;
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_main);
		 
		 SharedPreferences myPreferences = this.getSharedPreferences(APPPREFS, MODE_PRIVATE);
		 
		 REG_FLAG = myPreferences.getBoolean("RegFlag", REG_FLAG);
		 LOGIN_FLAG = myPreferences.getBoolean("LoginFlag", LOGIN_FLAG);
		 sUserName = myPreferences.getString("Name", "");
		 sUserName = UpperCaseWords(sUserName);
		
		 
		 login = (TextView) findViewById(R.id.textView1);
		 pipe1 = (TextView) findViewById(R.id.textView2);
	     register =(TextView) findViewById(R.id.textView3);
		 childMissed=(ImageView)findViewById(R.id.imageView3);
		 sight =(ImageView)findViewById(R.id.imageView4);
	     animation = (ImageView) findViewById(R.id.imageView2);
		 animate(animation, new int[]{
	                	R.drawable.banner1,      
	                	R.drawable.banner3,
	                	R.drawable.banner2
	                	}, 0, false);

			login.setVisibility(View.GONE);
			pipe1.setVisibility(View.GONE);

		 register.setText(sUserName);
		   
		//On Click Event of 'boy' i.e My Child is Missed 
		childMissed.setOnClickListener(new View.OnClickListener(){
		
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getApplicationContext(),MissedChildActivity.class));
				
			}});
		
		//On Click Event of 'Angel' i.e My Child is Found
		sight.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),SightedChildActivityNew.class));
			
			}});
		

				
	}

	 public void animate(final ImageView imageView, final int images[], final int imageIndex, final boolean forever) {
	                
			//imageView <-- The View which displays the images
			//images[] <-- Holds R references to the images to display
			//imageIndex <--index of the first image to show in images[]
			//forever <-- If equals true then after the last image it starts all over again with the first image resulting in an infinite loop. You have been warned.
			int fadeInDuration = 300; // Configure time values here
			int fadeOutDuration = 100;
			imageView.setVisibility(View.INVISIBLE);    //Visible or invisible by default - this will apply when the animation ends
			imageView.setImageResource(images[imageIndex]);

			Animation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setInterpolator(new DecelerateInterpolator());
			fadeIn.setDuration(fadeInDuration);

			Animation fadeOut = new AlphaAnimation(1, 0);
			fadeOut.setInterpolator(new AccelerateInterpolator());
			
			fadeOut.setStartOffset(6300);
			fadeOut.setDuration(fadeOutDuration);
			
			AnimationSet animation = new AnimationSet(false);
			animation.addAnimation(fadeIn);
			animation.addAnimation(fadeOut);
			animation.setRepeatCount(1);
			
			imageView.setAnimation(animation);
			

			animation.setAnimationListener(new Animation.AnimationListener() {
	        	@Override
				public void onAnimationEnd(Animation animation){
					// if there are more images then the next one
					if(images.length-1>imageIndex){
						animate(imageView,images,imageIndex+1,forever);
					}else{
						if(forever==true){
							animate(imageView,images,0,forever);  //Calls itself to start the animation all over again with image 0. 
						}
					}
					
					if (imageIndex==2)
						
						animate(imageView,images,imageIndex-1,forever);
					if (imageIndex==1)
				
						animate(imageView,images,imageIndex-1,forever);
					if (imageIndex==0)
						animate(imageView,images,imageIndex+2,forever);
				}
				@Override public void onAnimationRepeat(Animation animation) {
					animate(imageView,null,0,forever);
				}
				@Override public void onAnimationStart(Animation animation) {
					
				}
				
			});
	}
	    
	    @SuppressLint("DefaultLocale")
		public String UpperCaseWords(String line){
	    	String[] data = line.trim().toLowerCase().split("\\s");
	    	String s = "";
	    	for (int i =0 ; i<data.length;i++){
	    		if (data[i].length()>1)
	    		   s += data[i].substring(0,1).toUpperCase() + data[i].substring(1) + " ";
	    		else
	    			s += data[i].toUpperCase() + (data[i].isEmpty() ? "" : " ");
	    	}
	    
	    	return s.trim();

	    }
	    
	  
	    	    	    
}
