/*
 * Runs a numeric keypad screen that either verifies the saved PIN or records a new four- or
 * six-digit one in the default shared preferences. Each key press goes through keypadListener,
 * which appends the digit to currentInput, plays the click, redraws the dots with updateDots and
 * then calls checkEntry, which acts only once the input reaches the required length. The intent
 * flags fix the mode, while inNewPasswordPhase and isConfirming advance as entries succeed, so a
 * full-length entry counts as "old PIN", "first new PIN" or "confirmation" depending on them. A
 * failed check starts the shake animation, whose end listener clears the input. The activity
 * returns RESULT_OK only after a successful verify or save.
 */
package fp.lockscreen;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.customviews.BackgroundTransformation;

import java.util.ArrayList;

public class SetPinActivity  extends AppCompatActivity implements View.OnClickListener {
	/**
	 * The digits typed in the current phase; its length alone drives the dot display and decides
	 * when checkEntry acts.
	 */
	String currentInput = "";
	Animation shakeAnimation, scaleAnimation;
	TextView promptText;

	/**
	 * isChangeMode, isConfirmation and isSixDigit are set once in onCreate from intent extras;
	 * inNewPasswordPhase turns true once the old PIN matches and isConfirming once the first new
	 * entry is taken, and neither is ever reset, so each phase is passed at most once per
	 * activity.
	 */
	boolean isChangeMode, isConfirmation, inNewPasswordPhase, isConfirming,isSixDigit, soundEnabled, vibrateEnabled, soundLoaded;
	ToggleButton pinDot1, pinDot2, pinDot3, pinDot4,pinDot5, pinDot6;
	SharedPreferences preferences;
	/**
	 * storedPassword is read once in onCreate and compared only in change mode; firstEntry holds
	 * the first new entry until the confirmation entry is compared against it.
	 */
	String storedPassword, firstEntry;
	/**
	 * Kept in step with currentInput: each key press adds one element, and delete or a reset
	 * removes them, but only currentInput is read for comparisons.
	 */
	ArrayList<String> inputDigits = new ArrayList<String>();
	SharedPreferences.Editor editor;
	SoundPool soundPool;
	Typeface typeface;
	int soundId;
	float soundVolume;
	Vibrator vibrator;
	View dotsLayout;
	Button cancelButton,deleteButton;
	/**
	 * Vibrates 20 ms if enabled, then does nothing but swap cancel for delete until the length
	 * equals 4, or 6 in six-digit mode. Example: in change mode with "1234" stored, typing 1, 2,
	 * 3, 4 matches, so unless isConfirmation is set the screen moves to "Create New Password" and
	 * the next two full entries become the new PIN and its confirmation.
	 */
	private void checkEntry() {

		if (vibrateEnabled) {
			vibrator.vibrate(20);
		}
		if (currentInput.length() == (isSixDigit ? 6 : 4)) {

			if (isChangeMode && !inNewPasswordPhase) {
				// If no password is saved, the default read in onCreate has three characters, so
				// no full-length entry equals it.
				if (currentInput.equals(storedPassword)) {
					if (isConfirmation) {
						setResult(RESULT_OK);
						finish();
					} else {
						inNewPasswordPhase = true;
						promptText.setText("Create New Password");
						getSupportActionBar().setTitle("Setup Unlock Passcode");
						// The input is cleared now but the dots are redrawn only 200 ms later, so
						// the last filled dot stays visible briefly before the new phase starts
						// empty.
						currentInput = "";
						inputDigits.clear();
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								updateDots();

							}
						}, 200);
					}
				} else {
					// The input is not cleared here; the shake animation's end listener in
					// onCreate empties it and redraws the dots once the shake finishes.
					dotsLayout.startAnimation(shakeAnimation);
					promptText.setText("Incorrect password");
					Toast.makeText(SetPinActivity.this, "Try again", Toast.LENGTH_LONG).show();
				}
			} else if (!isConfirming) {
				// First-time setup reaches this on the first full entry; change mode reaches it
				// only after the old PIN was verified.
				firstEntry = currentInput;
				updateDots();
				isConfirming = true;
				currentInput = "";
				inputDigits.clear();
				promptText.setText("Confirm Password");
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						updateDots();

					}
				}, 200);

			} else {
				if (currentInput.equals(firstEntry)) {
					// Changing writes only the password and the isPattern flag; a first-time setup
					// also records that a PIN is on, its length, and a secPosition of 2 for six
					// digits or 1 for four.
					editor.putString("password", currentInput);
					editor.putBoolean("isPattern", false);
					if (!isChangeMode) {
						editor.putBoolean("chkPin", true);
						editor.putBoolean("is6dig", isSixDigit);
						editor.putInt("secPosition", isSixDigit ? 2:1);
					}
					// commit writes synchronously, so the values are stored before finish returns
					// control to the caller.
					editor.commit();
					setResult(RESULT_OK);
					finish();
				} else {
					dotsLayout.startAnimation(shakeAnimation);
					promptText.setText("Wrong match password");
					Toast.makeText(SetPinActivity.this, "Try again", Toast.LENGTH_LONG).show();
				}
			}
		}else{	
			// Any partial entry shows delete instead of cancel; updateDots switches them back when
			// the length drops to 0.
			cancelButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
		}
	}

	// The fifth and sixth dots exist only in six-digit mode
	void updateDots() {

		// Each case fills exactly the first n dots and pulses dot n, so after a delete the new
		// last filled dot pulses too. Lengths above 6 match no case and leave the dots as they
		// are.
		switch (currentInput.length()) {
		case 0:
			cancelButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
			pinDot1.setChecked(false);
			pinDot2.setChecked(false);
			pinDot3.setChecked(false);
			pinDot4.setChecked(false);
			// pinDot5 and pinDot6 are assigned together in onCreate, so checking one covers both.
			if(pinDot5!=null){
				pinDot5.setChecked(false);
				pinDot6.setChecked(false);
			}
			break;
		case 1:
			pinDot1.setChecked(true);
			pinDot2.setChecked(false);
			pinDot3.setChecked(false);
			pinDot4.setChecked(false);
			if(pinDot5!=null){
				pinDot5.setChecked(false);
				pinDot6.setChecked(false);
			}
			pinDot1.startAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.scale_btn));
			break;
		case 2:
			pinDot1.setChecked(true);
			pinDot2.setChecked(true);
			pinDot3.setChecked(false);
			pinDot4.setChecked(false);
			if(pinDot5!=null){
				pinDot5.setChecked(false);
				pinDot6.setChecked(false);
			}
			pinDot2.startAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.scale_btn));
			break;
		case 3:
			pinDot1.setChecked(true);
			pinDot2.setChecked(true);
			pinDot3.setChecked(true);
			pinDot4.setChecked(false);
			if(pinDot5!=null){
				pinDot5.setChecked(false);
				pinDot6.setChecked(false);
			}
			pinDot3.startAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.scale_btn));
			break;
		case 4:
			pinDot1.setChecked(true);
			pinDot2.setChecked(true);
			pinDot3.setChecked(true);
			pinDot4.setChecked(true);
			if(pinDot5!=null){
				pinDot5.setChecked(false);
				pinDot6.setChecked(false);
			}
			pinDot4.startAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.scale_btn));
			break;
		case 5:
			pinDot1.setChecked(true);
			pinDot2.setChecked(true);
			pinDot3.setChecked(true);
			pinDot4.setChecked(true);
			if(pinDot5!=null){
				pinDot5.setChecked(true);
				pinDot6.setChecked(false);
				pinDot5.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.scale_btn));
			}
			break;
		case 6:
			pinDot1.setChecked(true);
			pinDot2.setChecked(true);
			pinDot3.setChecked(true);
			pinDot4.setChecked(true);
			if(pinDot5!=null){
				pinDot5.setChecked(true);
				pinDot6.setChecked(true);
				pinDot6.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.scale_btn));
			}
			break;
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void createSoundPoolWithAttributes() {

		// On Lollipop and later the pool is built with sonification attributes and at most six
		// simultaneous streams.
		AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
		soundPool = new SoundPool.Builder().setAudioAttributes(audioAttributes).setMaxStreams(6).build();
	}

	protected void createLegacySoundPool() {

		// Earlier releases use the constructor form: ten streams on the music stream, with a
		// quality argument of 0.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	}

	/**
	 * Shared by all ten digit buttons; it maps the button id to its digit, then plays the click,
	 * redraws and checks in that order, so updateDots shows the full length before checkEntry may
	 * clear it.
	 */
	View.OnClickListener keypadListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {

			switch (v.getId()) {
			case R.id.lock_btn_one:

				inputDigits.add("1");
				currentInput = currentInput + "1";
				break;
			case R.id.lock_btn_two:

				inputDigits.add("2");
				currentInput = currentInput + "2";
				break;
			case R.id.lock_btn_three:
				inputDigits.add("3");
				currentInput = currentInput + "3";
				break;
			case R.id.lock_btn_four:
				inputDigits.add("4");
				currentInput = currentInput + "4";
				break;
			case R.id.lock_btn_five:
				inputDigits.add("5");
				currentInput = currentInput + "5";
				break;
			case R.id.lock_btn_six:
				inputDigits.add("6");
				currentInput = currentInput + "6";
				break;
			case R.id.lock_btn_seven:
				inputDigits.add("7");
				currentInput = currentInput + "7";
				break;
			case R.id.lock_btn_eight:
				inputDigits.add("8");
				currentInput = currentInput + "8";
				break;
			case R.id.lock_btn_nine:
				inputDigits.add("9");
				currentInput = currentInput + "9";
				break;
			case R.id.lock_btn_zero:
				currentInput = currentInput + "0";
				inputDigits.add("0");
				break;
			}
			// soundLoaded is set by the load callback whatever its status, and stays false when no
			// sample was loaded because the keypad preference is 0.
			if (soundLoaded && soundEnabled) {
				soundPool.play(soundId, soundVolume,
						soundVolume, 1, 0, 1.0f);
			}
			updateDots();
			checkEntry();
		}
	};

	/**
	 * Handles only the cancel and delete buttons; digit buttons go through keypadListener.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.delete:
			// drop the last entered digit
			currentInput = currentInput.replaceFirst(".$", "");
			// On an empty input the regex matches nothing and this check skips removal, so both
			// stay empty and the dots redraw as case 0.
			if (!inputDigits.isEmpty()) {
				inputDigits.remove(inputDigits.size() - 1);
			}
			updateDots();
			break;
		default:
			break;
		}
	}

	/**
	 * The mode extras are read first because the six-digit flag decides whether the fifth and
	 * sixth dots are looked up; the sound pool must exist before its listener and load call, and
	 * preferences before the stored password and editor are taken.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_lock);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		isChangeMode = getIntent().getBooleanExtra("isChange", false);
		isConfirmation = getIntent().getBooleanExtra("isConfirmation", false);
		isSixDigit = getIntent().getBooleanExtra("is6dig", false);
		// When isSixDigit is false pinDot5 and pinDot6 stay null, which the null checks in
		// updateDots rely on.
		if(isSixDigit){
			pinDot5 = (ToggleButton) findViewById(R.id.imageView5);
			pinDot6 = (ToggleButton) findViewById(R.id.imageView6);
			pinDot5.setVisibility(View.VISIBLE);
			pinDot6.setVisibility(View.VISIBLE);
		}
		typeface = Typeface.createFromAsset(getAssets(), "fonts/tf03.otf");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			createSoundPoolWithAttributes();
		} else {

			createLegacySoundPool();
		}
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {

				soundLoaded = true;
			}
		});
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// setting keypad sound
		soundId = preferences.getInt("keypad", R.raw.click10);
		// A stored value of 0 skips loading; otherwise the raw resource id is replaced by the
		// pool's sample id, which is what play expects.
		if (soundId != 0) {
			soundId = soundPool.load(this, soundId, 1);
		}
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Current over maximum music volume, for example 5 of 15 gives about 0.33, used for both
		// channels; it is read once, so later volume changes are not picked up.
		soundVolume = (float) audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ (float) audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		soundEnabled = preferences.getBoolean("chkSound", true);
		vibrateEnabled = preferences.getBoolean("chkVib", false);
		storedPassword = preferences.getString("password", "123");
		// One editor is created here and reused by checkEntry for the final save.
		editor = preferences.edit();

		promptText = (TextView) findViewById(R.id.lock_textView1);
		if (isChangeMode) {
			promptText.setText("Enter Old password");
			getSupportActionBar().setTitle("Verify Identity");
		}
		findViewById(R.id.ivFinger).setVisibility(View.GONE);
		// The cast requires the prompt to sit in a RelativeLayout; only the top margin of its
		// existing params is changed.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) promptText
				.getLayoutParams();
		params.topMargin = 10;

		ImageButton one = (ImageButton) findViewById(R.id.lock_btn_one);
		ImageButton two = (ImageButton) findViewById(R.id.lock_btn_two);
		ImageButton three = (ImageButton) findViewById(R.id.lock_btn_three);
		ImageButton four = (ImageButton) findViewById(R.id.lock_btn_four);
		ImageButton five = (ImageButton) findViewById(R.id.lock_btn_five);
		ImageButton six = (ImageButton) findViewById(R.id.lock_btn_six);
		ImageButton seven = (ImageButton) findViewById(R.id.lock_btn_seven);
		ImageButton eight = (ImageButton) findViewById(R.id.lock_btn_eight);
		ImageButton nine = (ImageButton) findViewById(R.id.lock_btn_nine);
		ImageButton zero = (ImageButton) findViewById(R.id.lock_btn_zero);
		
		cancelButton = (Button)findViewById(R.id.cancel);
		deleteButton = (Button)findViewById(R.id.delete);
		cancelButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		zero.setOnClickListener(keypadListener);
		one.setOnClickListener(keypadListener);
		two.setOnClickListener(keypadListener);
		three.setOnClickListener(keypadListener);
		four.setOnClickListener(keypadListener);
		five.setOnClickListener(keypadListener);
		six.setOnClickListener(keypadListener);
		seven.setOnClickListener(keypadListener);
		eight.setOnClickListener(keypadListener);
		nine.setOnClickListener(keypadListener);

		pinDot1 = (ToggleButton) findViewById(R.id.imageView1);
		pinDot2 = (ToggleButton) findViewById(R.id.imageView2);
		pinDot3 = (ToggleButton) findViewById(R.id.imageView3);
		pinDot4 = (ToggleButton) findViewById(R.id.imageView4);

		((TextView) findViewById(R.id.textView1)).setTypeface(typeface);
		((TextView) findViewById(R.id.textView2)).setTypeface(typeface);
		((TextView) findViewById(R.id.TextView01)).setTypeface(typeface);
		((TextView) findViewById(R.id.textView23)).setTypeface(typeface);
		((TextView) findViewById(R.id.textView12)).setTypeface(typeface);
		((TextView) findViewById(R.id.TextView014)).setTypeface(typeface);
		((TextView) findViewById(R.id.textView25)).setTypeface(typeface);
		((TextView) findViewById(R.id.TextView02)).setTypeface(typeface);
		((TextView) findViewById(R.id.TextView016)).setTypeface(typeface);
		((TextView) findViewById(R.id.TextView029)).setTypeface(typeface);

		// Target of the shake animation on a failed check.
		dotsLayout = (LinearLayout) findViewById(R.id.ll_dots);
		ImageView ivMain = (ImageView) findViewById(R.id.ivMain);
		Glide.with(this).load(R.drawable.main_bg).bitmapTransform(new Transformation[]{new BackgroundTransformation(getApplicationContext())}).crossFade().into(ivMain);
		scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.scale_btn);
		shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.shake);
		shakeAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing happens only when the shake ends, so the rejected dots stay filled
				// while it plays.
				currentInput = "";
				inputDigits.clear();
				updateDots();
			}
		});
	}

	@Override
	protected void onDestroy() {

		if (soundPool != null) {

			// autoPause stops playing streams before release frees the pool; nulling the field
			// lets the null check skip a second release.
			soundPool.autoPause();
			soundPool.release();
			soundPool = null;
		}
		// Undoes the keep-screen-on flag added in onCreate.
		getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		System.gc();
		super.onDestroy();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The action-bar up arrow behaves like back; the call still falls through to super, whose
		// return value is passed on.
		if (item.getItemId() == android.R.id.home)
			onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Sets the pending transition so the incoming screen fades in while this one leaves with
		// the slideout animation.
		overridePendingTransition(android.R.anim.fade_in, R.anim.slideout);
		super.onPause();
	}
}
