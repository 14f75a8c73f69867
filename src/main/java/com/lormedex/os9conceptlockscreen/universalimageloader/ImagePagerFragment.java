/*
 * Shows the theme backgrounds in a swipeable pager and lets the user apply or download the one on
 * screen. Each page position indexes two parallel URL arrays, one for the normal image and one for
 * its blurred version. Positions below 22 count as built-in and are applied by index. Higher
 * positions must first be downloaded by DownloadWallpaperTask, which writes both files to the
 * cache folder and records their paths and flags in the "MySettings" preferences. The page
 * listener and both buttons read those same flags, so the button state and the apply step follow
 * what the task has stored.
 */
package com.lormedex.os9conceptlockscreen.universalimageloader;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lormedex.os9conceptlockscreen.R;
import com.lormedex.os9conceptlockscreen.helper.BitmapHelper;
import com.lormedex.os9conceptlockscreen.lockscreen.UpdateService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The fragment's preferences fields are set in onCreateView, so the listeners created there assume
 * the view has been built before any click or page change arrives.
 */
public class ImagePagerFragment extends BaseFragment {

    public static final int INDEX = 2;

    
    
    SharedPreferences MySettings;
    SharedPreferences.Editor prefEditor;
	/**
	 * Indexed by pager position and read in step with imageUrlsBlur, so both arrays need at least
	 * as many entries as the pager has pages.
	 */
	String[] imageUrls = Constants.IMAGES;
	
	String[] imageUrlsBlur = Constants.IMAGES_BLUR;

    DisplayImageOptions options;
    Button downloadButton;
    Button setThemeButton;
    Button downloadSuccess;
    ViewPager pager;
    
    private ProgressDialog downloadProgressDialog;
    /**
     * Set by the download button just before the task starts; the task then prefixes it with
     * "Blur_" for the second file, so each download needs it freshly reset.
     */
    public String fileName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        // Images fill the view exactly, use RGB_565 to halve memory per pixel against ARGB_8888,
        // are cached on disk and fade in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error).resetViewBeforeLoading(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        // Created once per fragment and reused by every download; the task moves its bar and hides
        // it when done.
        downloadProgressDialog = new ProgressDialog(getActivity());
        downloadProgressDialog.setTitle("Downloading Theme");
        downloadProgressDialog.setMessage("Downloading in progress...");
        downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadProgressDialog.setProgress(50);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	// Fetched before the views are wired because every listener below reads or writes these
    	// settings.
    	MySettings = getActivity().getSharedPreferences("MySettings", Context.MODE_PRIVATE);
		prefEditor = MySettings.edit();
        
        
    	super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fr_image_pager, container, false);

        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pager.setAdapter(new ImageAdapter());
        // Opens on the position passed in the arguments, or the first page if none was given; the
        // change listener is attached afterwards, so it does not run for this first page.
        pager.setCurrentItem(getArguments().getInt(Constants.Extra.IMAGE_POSITION, 0));
        
        
        
        AdView mAdView = (AdView) rootView.findViewById(R.id.adViewPager);
		AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
        
        
        downloadButton = (Button)rootView.findViewById(R.id.downloadButton);
        setThemeButton = (Button)rootView.findViewById(R.id.setThemeButton);
        downloadSuccess = (Button)rootView.findViewById(R.id.buttonDownloadSuccess);
        
        
        // Swaps the download button for the "downloaded" button whenever a new page settles.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				
				String url1 = imageUrls[position];
				String url2 = imageUrlsBlur[position];
				
				// The "0" and "1" suffixed flags are written only after both files of a page have
				// downloaded, so each must be true for a page to count as ready.
				boolean urlBool1 = MySettings.getBoolean(url1 +"0", false);
				boolean urlBool2 = MySettings.getBoolean(url2 +"1", false);
				
				// The first 22 backgrounds need no download
				if((urlBool1 && urlBool2) || position < 22)
				{
					Log.d("IMAGESTATE", position + " true");
					downloadButton.setVisibility(View.GONE);
			        downloadSuccess.setVisibility(View.VISIBLE);
				}
				else
				{
					Log.d("IMAGESTATE", position + " false");
					downloadButton.setVisibility(View.VISIBLE);
			        downloadSuccess.setVisibility(View.GONE);
				}
			
				
					
								
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
        });
        
        // Applies the current page as the lock screen background if it is built-in or fully
        // downloaded; otherwise it warns and vibrates.
        setThemeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				
				
				int urlPosition = pager.getCurrentItem();
				String url1 = imageUrls[urlPosition];
				String url2 = imageUrlsBlur[urlPosition];
				
				boolean urlBool1 = MySettings.getBoolean(url1 +"0", false);
				boolean urlBool2 = MySettings.getBoolean(url2 +"1", false);
				
				Log.d("id picture", url1);
				 
				
				// Same readiness test as the page listener, so the button shown and the action
				// taken agree.
				if((urlBool1 && urlBool2) || urlPosition < 22)
				{
					
					if(urlPosition < 22)
					{
					
						// Built-in backgrounds are stored by index
						prefEditor.putString("ClockscreenBackground", urlPosition+"");
						prefEditor.putString("ClockscreenBackgroundBlur", urlPosition+"");
						prefEditor.commit();
						
					}
					else
					{
						
						// Downloaded backgrounds are stored by file path
						prefEditor.putString("ClockscreenBackground", MySettings.getString(url1, ""));
						prefEditor.putString("ClockscreenBackgroundBlur", MySettings.getString(url2, ""));
						prefEditor.commit();
						
					}
					
					
					
					
					// The player releases itself once the click sound ends, so no reference has to
					// be kept.
					MediaPlayer play = MediaPlayer.create(getActivity().getBaseContext(), R.raw.button16);
					play.start();
					play.setOnCompletionListener(MediaPlayer::release);
					Toast.makeText(getActivity().getBaseContext(), "Set Lockscreen Background Successfully!", Toast.LENGTH_SHORT).show();
					
					// Marks the background as coming from this pager rather than the gallery and
					// turns the lock screen on before the service is started to redraw it.
					prefEditor.putBoolean("checkImageFromGallery", false);
					prefEditor.putBoolean("enableLockScreenToggleButton", true);
					prefEditor.commit();
					
					
					prefEditor.putBoolean("Home", true);
					prefEditor.commit();
					// Update Clockscreen

					
					getActivity().startService(new Intent(getActivity().getBaseContext(), UpdateService.class));
					
			

				}
				else
				{
					Log.d("CHeck false = ", "yes");
					Toast.makeText(getActivity().getBaseContext(), "Please Download the Image first", Toast.LENGTH_SHORT).show();
					
					Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			        v.vibrate(200);
								
				}
				
				
				
				
				
				
			}
        });
        
        
        
        // Starts a download only for pages from 22 up that lack either flag; built-in or already
        // downloaded pages just show a success toast.
        downloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				int urlPosition = pager.getCurrentItem();
				String url1 = imageUrls[urlPosition];
				String url2 = imageUrlsBlur[urlPosition];
				
				boolean urlBool1 = MySettings.getBoolean(url1 +"0", false);
				boolean urlBool2 = MySettings.getBoolean(url2 +"1", false);
				
				
				if((urlPosition >= 22))
				
				{
					if(urlBool1 && urlBool2 )
					{
		    			
						Toast.makeText(getActivity().getBaseContext(), "Download Successfully!", Toast.LENGTH_SHORT).show();
						
						
					}
					else
					{
						
						downloadProgressDialog.show();
						
						Log.d("imageurl = ", url1);
						
						int length = url1.length();
						
						// Takes the last nine characters of the URL as the file name, so a URL
						// ending in "12345.jpg" is saved as "12345.jpg" and its blur as
						// "Blur_12345.jpg"; URLs shorter than nine characters would throw here.
						fileName = url1.substring(length-9, length);
						
					    DownloadWallpaperTask downloader = new DownloadWallpaperTask();
				        // The normal URL goes first and the blur URL second; the task depends on
				        // this order for its file names and result slots.
				        downloader.execute(url1,url2);
			        
					}
				}
				else
				{
					Toast.makeText(getActivity().getBaseContext(), "Download Successfully!", Toast.LENGTH_SHORT).show();
					
					
	
				}
				
				
			}
        });
        
        
        
        return rootView;
    }

    /**
     * Builds one image page per URL and loads it through the shared ImageLoader with the
     * fragment's display options.
     */
    private class ImageAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        ImageAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The page count comes from the normal URL array alone.
            return imageUrls.length;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            assert imageLayout != null;
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

            
            // Pages below 21 put the buttons into the downloaded state as soon as they are built.
            if( position < 21)
			{
				Log.d("IMAGESTATE1", position + " true");
				downloadButton.setVisibility(View.GONE);
		        downloadSuccess.setVisibility(View.VISIBLE);
			}

            
            
            // Loads asynchronously; the spinner shows while loading and hides on success or
            // failure.
            ImageLoader.getInstance()
                    .displayImage(imageUrls[position], imageView, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            spinner.setVisibility(View.VISIBLE);
                            imageView.setBackgroundResource(R.drawable.image_loading);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // Maps each failure type to a short message for the toast.
                            String message = null;
                            switch (failReason.getType()) {
                                case IO_ERROR:
                                    message = "No Internet Connection";
                                    break;
                                case DECODING_ERROR:
                                    message = "Image can't be decoded";
                                    break;
                                case NETWORK_DENIED:
                                    message = "Downloads are denied";
                                    break;
                                case OUT_OF_MEMORY:
                                    message = "Out Of Memory error";
                                    break;
                                case UNKNOWN:
                                    message = "Unknown error";
                                    break;
                            }
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                            spinner.setVisibility(View.GONE);
                            
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            spinner.setVisibility(View.GONE);
                        }
                    });

            // Inserted at index 0 of the pager; the same view is returned as the page's key
            // object.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Because instantiateItem returns the view itself as the key, a plain equality check
            // matches a page to its view.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No state is saved, so the restoreState above has nothing to read back.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }
    
    /**
     * Downloads the normal and blurred image of one page in the background, then records the saved
     * paths so the page counts as ready.
     */
    @SuppressLint("ServiceCast")
	public class DownloadWallpaperTask extends AsyncTask<String, Integer, String[]> {

    	SharedPreferences MySettings;
		SharedPreferences.Editor prefEditor;
		// The application's context outlives the screen, which the user may leave while the task runs.
		Context context = getActivity().getApplicationContext();
		
		
		
        @Override
        protected String[] doInBackground(String... sUrl) {
        	
        	
        	// Preferences are fetched on the worker thread; commit writes them synchronously
        	// there.
        	MySettings = context.getSharedPreferences("MySettings", Context.MODE_PRIVATE);
    		prefEditor = MySettings.edit();
    		// [file path, blur file path, url, blur url]
    		String[] paths = {"","",sUrl[0],sUrl[1]};
    		
        	try{
        		
        		
        		// Both URLs are parsed before any connection opens, so a malformed blur URL stops
        		// the task before either file is written.
        		URL[] url = {new URL(sUrl[0]), new URL(sUrl[1])};
        		
        		
        		Log.d("INFORMATION..", "FILE FOUNDED...." + sUrl[0]);
        		Log.d("INFORMATION..", "FILE FOUNDED 2...." + sUrl[1]);
        		Log.d("INFORMATION..", "FILE CONECTED....");
        		
        		File cacheFolder = BitmapHelper.getCacheFolder(context);
        		  int filesize = 0;
                // Runs exactly twice: index 0 is the normal image, index 1 the blurred one.
                for(int i= 0; i<= 1; i++)
                {
            		
            		HttpURLConnection urlConnection = (HttpURLConnection) url[i].openConnection();
                    urlConnection.setRequestMethod("GET");
                    
                    // The length of this file alone, as total restarts for each file.
                    // getContentLength gives -1 when the server sends no length.
                    filesize = urlConnection.getContentLength();
                    
                    
                    urlConnection.connect();
                    
                    // The second pass renames the shared file name with a "Blur_" prefix so the
                    // two files do not overwrite each other.
                    if(i == 1)
                    {
                    	fileName = "Blur_"+fileName;
                      
                    }
                    
                    File file = new File(cacheFolder,fileName);
                    
                    // Records the path even if the transfer later fails, so a result slot can hold
                    // a path to an incomplete file.
                    paths[i] = file.toString();
                    
                    
                    
                    FileOutputStream fileOutput = new FileOutputStream(file);
                    Log.d("INFORMATION..", "WRITTING TO FILE DOWNLOADED...." + file);
                    InputStream inputStream = urlConnection.getInputStream();
                    
                    
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    int total=0;
                   
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
                    	

                        fileOutput.write(buffer, 0, bufferLength);
                        total += bufferLength;
                        // Multiplying by 100L first keeps the product in long arithmetic; for
                        // example 51,200 of 102,400 bytes gives 50.
                        int percent = (int) (total * 100L / filesize);
                        publishProgress(percent);
                        
                        Log.d("INFORMATION..", "FILE DOWNLOADING....");
                
                
                        
                        
                    }
                    // The bar runs from 0 to 100, matching the percent values published above.
                    downloadProgressDialog.setMax(100);
                    fileOutput.close();
                    inputStream.close();
                    
                    
                    // Marks this one file as saved under its URL plus "bool"; onPostExecute checks
                    // both such flags to decide success.
                    prefEditor.putBoolean(sUrl[i]+"bool", true);
                    prefEditor.commit();
                    
                    
                  
                    
                    
                    Log.d("INFORMATION..", "FILE DOWNLOADING COMPLETED....");
                    
        			}
        		
        		
            	
            	
            
        	
        	} 
        	
        	catch (MalformedURLException e) {
                // Errors are only logged: the loop stops and the partly filled paths array is
                // still returned.
                e.printStackTrace();
            } catch (IOException e) {
            	
            	Log.d("ERRORR HERE, HELP ME", "----");
                e.printStackTrace();
            }
           
            // Holds the two saved paths followed by the two source URLs, which is the layout
            // onPostExecute reads.
            return paths;
        }
        
        @Override
        protected void onProgressUpdate(Integer... progress)  {
        	Log.d("PROGRESS = ", progress[0] + "");

         
        	
        	// Runs on the main thread, so the dialog can be updated here.
        	downloadProgressDialog.setProgress(progress[0]);
        	
        	
        }

        @Override
        protected void onPostExecute(String[] result) {
        	
        	// Hides rather than dismisses, so the same dialog can be shown again for the next
        	// download.
        	downloadProgressDialog.hide();
        	
        	MySettings = context.getSharedPreferences("MySettings", Context.MODE_PRIVATE);
    		prefEditor = MySettings.edit();
        	
        	
        	Log.d("DOWNLOAD = ", "" + MySettings.getBoolean(result[2]+"bool", false));
			Log.d("DOWNLOAD = ", "" + MySettings.getBoolean(result[3]+"bool", false));
			
			
			// Success requires the per-file flags of both URLs; otherwise the failure toast and a
			// vibration follow.
			if(MySettings.getBoolean(result[2]+"bool", false) && MySettings.getBoolean(result[3]+"bool", false))
			{
			
				Toast.makeText(context, "Download Successfully!", Toast.LENGTH_SHORT).show();
				MediaPlayer play = MediaPlayer.create(context, R.raw.button16);
				play.start();
				play.setOnCompletionListener(MediaPlayer::release);
				
				
				// Maps each URL to its saved file path; the apply button later reads these to set
				// the background.
				prefEditor.putString(result[2], result[0]);
				prefEditor.putString(result[3], result[1]);
				
				// These flags are what the page listener and both buttons test to treat the page
				// as downloaded.
				prefEditor.putBoolean(result[2] +"0", true);
				prefEditor.putBoolean(result[3] +"1", true);
				prefEditor.commit();
				
			}
			
			else
			{
				
				Toast.makeText(context, "Download Failed. Check Internet!", Toast.LENGTH_SHORT).show();
				Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		        v.vibrate(200);
				
				
			}
        	
        	
        
        }
    }
    
    
    
}
