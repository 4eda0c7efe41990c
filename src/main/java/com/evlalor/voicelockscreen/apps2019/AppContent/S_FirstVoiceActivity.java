/*
 * Guides the user through setting a spoken lock-screen password, first checking the old one when
 * one is already stored. onCreate shows an ad-progress overlay, loads a full-screen ad, sets up a
 * SpeechRecognizer that reports back to this activity, and picks the starting mode from shared
 * preferences. recordFirstVoice starts listening and a mic animation. The listener callbacks stop
 * that animation and put the top recognized phrase into tv_voice_text. saveAndNext then moves
 * through states held in voiceConfrmPassFlag and voicePassFlag: check the old phrase, capture the
 * new one, confirm it, then store it and leave.
 */
package com.evlalor.voicelockscreen.apps2019.AppContent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.evlalor.voicelockscreen.apps2019.R;

import java.util.ArrayList;
import java.util.List;

public class S_FirstVoiceActivity extends Activity implements RecognitionListener
{
	private SpeechRecognizer speech=null;
	private Intent        recognizerIntent;
	/**
	 * Last recognized phrase; it is kept between recognitions, and the confirmation dialog reads
	 * it.
	 */
	private String text="";
	/**
	 * First spoken phrase of a new password, held until the user confirms it.
	 */
	private String voicePassString="";	
	private AnimationDrawable frame_Animation;
	/**
	 * voiceConfrmPassFlag true means the screen is creating a new password; voicePassFlag true
	 * means the first phrase is captured and the next save is the confirmation.
	 */
	private boolean voicePassFlag, voiceConfrmPassFlag;
	private RelativeLayout rlFirstVoice;
	private TextView tv_voice_text , tv_voicepass_instruction; 
	private ImageButton imgBtnRecording;
	private Animation animShake,animBounce;
	private ImageView btnSave;
	
	private InterstitialAd interstitialAd;
	
	private RelativeLayout ll_Ad_Progress;
	
	
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	
	/**
	 * A missing "password_not_set" key counts as true, so the save button stays visible until
	 * false has been stored under that key.
	 */
	private void checkIfFirst()
	{
		boolean b=sharedPreferences.getBoolean("password_not_set", true);
		if(!b)
		{
			btnSave.setVisibility(View.INVISIBLE);
		}
	}
	
	private void intitVars()
	{
		rlFirstVoice=findViewById(R.id.rl_First_voie);
		tv_voice_text=findViewById(R.id.tv_showing_recorded_voice_text);
		tv_voicepass_instruction=findViewById(R.id.tv_voicepass_instruction);
		imgBtnRecording=findViewById(R.id.btn_first_record_voice);
		btnSave=findViewById(R.id.btn_save_voice_and_next);
	}
	
	/**
	 * When the ad loads, the overlay is hidden and the ad is shown; on an error the overlay is
	 * hidden after 2 seconds instead.
	 */
	private void showFbFullAd()
	{
		interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));
	
		InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
			
			@Override
			public void onInterstitialDisplayed(Ad ad) {
			}
			
			@Override
			public void onInterstitialDismissed(Ad ad) {
			}

			@Override
			public void onError(Ad ad, AdError adError)
			{
				Log.i("hr","onError:n "+adError.getErrorCode()+" "+adError.getErrorMessage());

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						ll_Ad_Progress.setVisibility(View.GONE);
					}
				}, 2000);

			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Skips showing if the ad was released or is not actually loaded.
				if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
					return;
				}
				ll_Ad_Progress.setVisibility(View.GONE);
				// Show the ad
				interstitialAd.show();

			}
			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
		};
		interstitialAd.setAdListener(interstitialAdListener);
		interstitialAd.loadAd();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_first_voice);
		
		ll_Ad_Progress=findViewById(R.id.ll_Ad_Progress);
		ll_Ad_Progress.setVisibility(View.VISIBLE);
		
		// 5-second fallback, so the overlay disappears even if neither ad callback arrives.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				ll_Ad_Progress.setVisibility(View.GONE);
			}
		}, 5000);
		showFbFullAd();

		sharedPreferences=getSharedPreferences("voice_recognition_preference", Context.MODE_PRIVATE);
		editor=sharedPreferences.edit();

		speech = SpeechRecognizer.createSpeechRecognizer(this);
		speech.setRecognitionListener(this);
		// Only one result is requested, so onResults reads index 0.
		recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,
				"en");
		recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
				this.getPackageName());

		recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
		recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

		intitVars();
		// Index 3 is used when no background has been chosen.
		rlFirstVoice.setBackgroundResource(S_HomeVoiceLockScreen.backgroundImages[sharedPreferences.getInt("bg_image", 3)]);
		voicePassFlag=false;
		voiceConfrmPassFlag=false;
		// Needs both the views from intitVars and sharedPreferences, so it must run after both are
		// set.
		checkIfFirst();
		// The default true means no password has been saved yet, so the screen starts in create
		// mode. A successful save stores false, so later launches start in verify mode.
		if(sharedPreferences.getBoolean("recorded_voice_stored", true))
		{
			voiceConfrmPassFlag=true;
			tv_voicepass_instruction.setText("Tap on MIC\nto record Voice Password");
		}	
		animBounce = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_bounc);
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if (speech != null) {
			speech.destroy();
		}
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}

	}

	@Override
	public void onBeginningOfSpeech() {}

	@Override
	public void onBufferReceived(byte[] buffer)
	{

	}

	@Override
	public void onEndOfSpeech()
	{
		// frame_Animation is assigned by recordFirstVoice. This callback and onError reset the
		// button to the still mic image.
		frame_Animation.stop();
		imgBtnRecording.setBackgroundResource(R.drawable.mike1);

	}

	@Override
	public void onError(int errorCode) {

		// The error code is turned into readable text by S_VoiceLockScreen.getErrorText.
		String errorMessage = S_VoiceLockScreen.getErrorText(errorCode);
		Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
		frame_Animation.stop();
		imgBtnRecording.setBackgroundResource(R.drawable.mike1);
	}

	@Override
	public void onEvent(int eventType, Bundle params)
	{

	}

	@Override
	public void onPartialResults(Bundle partialResults) {

	}

	@Override
	public void onReadyForSpeech(Bundle params)
	{

	}

	@Override
	public void onResults(Bundle results)
	{
		ArrayList<String> matches = results
				.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		// An empty result list leaves text unchanged, so the previous phrase is shown again.
		if(matches.size()>0)
			text=matches.get(0);
		tv_voice_text.setText(text);	
	}

	@Override
	public void onRmsChanged(float rmsdB)
	{

	}


	@Override
	protected void onStop()
	{
		super.onStop();
	}


	public void recordFirstVoice(View view)
	{
		
		try
		{
			PackageManager pm = getApplicationContext()
					.getPackageManager();
			List<ResolveInfo> activities = pm
					.queryIntentActivities(new Intent(
							RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
			// With no speech-recognition activity installed, the tap does nothing.
			if (activities.size() == 0)
			{
				
			} 
			else
			{
				speech.startListening(recognizerIntent);
				// The frm_animation background is read back and cast to AnimationDrawable so it
				// can be started and stopped.
				imgBtnRecording
				.setBackgroundResource(R.drawable.frm_animation);
				// Get the background, which has been compiled to an
				// AnimationDrawable object.
				frame_Animation = (AnimationDrawable) imgBtnRecording
						.getBackground();
				frame_Animation.start();
				Toast.makeText(this, "Please speak something to Record..",
						Toast.LENGTH_SHORT).show();
			}

		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	
	}
	public void saveAndNext(View view)
	{
		// tv_voice_text carries the phrase from onResults, and every branch below reads it.
		if(tv_voice_text.getText().toString().length()<=0)
		{
			Toast.makeText(this, "Please speak something First to Record", Toast.LENGTH_SHORT).show();
		}
		else
		{	if(voiceConfrmPassFlag)
		 	{
				// First press in create mode: capture the phrase and ask the user to say it again.
				if(!voicePassFlag)
				{
					imgBtnRecording.clearAnimation();
					voicePassString=tv_voice_text.getText().toString();
					tv_voice_text.setText("");
					voicePassFlag=true;
				    tv_voicepass_instruction.setText("Now speak again to confirm your Voice Password.");
				    btnSave.setImageResource(R.drawable.btn_ok);
				    return;
				}
				else
				{
					// The match ignores case, so "Open Door" confirms "open door".
					if(voicePassString.equalsIgnoreCase(tv_voice_text.getText().toString()))
					{
						editor.putString("recorded_voice",tv_voice_text.getText().toString());
						// false marks a password as stored, so the next onCreate starts in verify
						// mode.
						editor.putBoolean("recorded_voice_stored",false);
						editor.commit();
						tv_voice_text.setText("");
						// A missing key counts as true, which leads to the instructions screen.
						if(sharedPreferences.getBoolean("alternative_password_stored", true))
						{ 
							startActivity(new Intent(this,S_ThanksAndInstruction.class));
							finish();
							return;
						}
						else
						{
							//Shows a confirmation dialog with the recorded voice text.
							final Dialog dialog = new Dialog(S_HomeVoiceLockScreen.homeContext);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setCanceledOnTouchOutside(false);
							
							dialog.setContentView(R.layout.pass_dialog);
							TextView tvDonePass=dialog.findViewById(R.id.tv_done_pass);
							// Appends the last recognized phrase in quotes to the dialog's
							// existing message.
							tvDonePass.setText(tvDonePass.getText().toString()+"\n\""+text+"\"");

							TextView tv = dialog.findViewById(R.id.btn_done_pass);
							tv.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View view) {

									dialog.dismiss();
								}
							});
							dialog.show();
							
							//size the dialog relative to the screen
							WindowManager wm =   ( WindowManager ) getSystemService(Context.WINDOW_SERVICE);
							Display display = wm.getDefaultDisplay();
							   
							// Integer math: on a 1080x1920 display the dialog becomes 925 wide
							// (6480/7) and 960 high.
							dialog.getWindow().setLayout(display.getWidth()*6/7, display.getHeight()/2); //Controlling width and height.
							
							finish();
							return;
						}
					}
					else
					{
						// voicePassFlag stays true, so the next attempt is compared with the same
						// first phrase. Execution then falls through to playSound(false).
						tv_voicepass_instruction.setText("Voice-password does not match.");	
						animShake = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.shake);
						tv_voicepass_instruction.setAnimation(animShake);
					}	
				}
		 	}
			else
			{
				// If no phrase is stored, "hello" is used for the comparison.
				String voiceRecorded=sharedPreferences.getString("recorded_voice", "hello");
				if(voiceRecorded.equalsIgnoreCase(tv_voice_text.getText().toString()))
				{
				   // After a correct check the screen switches to create mode; voicePassFlag is
				   // still false, so the next save captures the new phrase.
				   voiceConfrmPassFlag=true;
				   tv_voice_text.setText("");
				   tv_voicepass_instruction.setText("Create new Voice Password now.");
				   imgBtnRecording.setAnimation(animBounce);
				   S_HomeVoiceLockScreen.playSound(true);
				   return;
				}
				else
				{
					Toast.makeText(this, "Voice Password does not match", Toast.LENGTH_SHORT).show();
				}
			}
			// Reached only from the two mismatch branches, because each success path returns
			// earlier.
			S_HomeVoiceLockScreen.playSound(false);
		}
		
	}
}
