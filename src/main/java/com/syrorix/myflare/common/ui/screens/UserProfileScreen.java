/*
 * Collects the user's profile (name, email, birth date, gender, height, weight, allergies,
 * conditions, medications and a photo path) and saves it as eleven newline-separated lines.
 * onCreate finds the views and labels them, hooks up the photo picker, then fills the fields from
 * the saved profile file. The photo path is kept in imageFilePath: it comes from line index 10 of
 * userinfo.txt or from a gallery pick, and it is written as the eleventh line. Whether
 * config_status.txt exists decides the button labels and where Back and Next lead: Next either
 * saves and moves to OptionsScreen, or passes the text on to ConfirmationScreen.
 */
package com.syrorix.myflare.common.ui.screens;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflare.common.utils.AlertAppCommonFunctions;
import com.syrorix.myflare.common.utils.AlertUtils;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflare.common.utils.OptionsRecord;
import com.syrorix.myflare.common.utils.ScreenUtils;
import com.syrorix.myflarealert.R;

import java.util.List;

public class UserProfileScreen extends Activity implements View.OnClickListener
{

	Bundle bundle;
	/**
	 * Read from the IS_CONFIGURE_APP extra and passed unchanged to the confirmation screen.
	 */
	String isConfigureApp;

	Button btnNext;
	Button btnBack;

	EditText edtUserName;
	EditText edtUserEmail;
	EditText edtUserDOB;
	EditText edtUserHeightFt;
	EditText edtUserHeightIn;
	EditText edtUserWeightLbs;
	EditText edtUserAllergies;
	EditText edtUserMedConds;
	EditText edtUserMedications;

	CheckBox chkGenderMale;
	CheckBox chkGenderFemale;

	// stores the data entered by user
	String profileData;
	/**
	 * Stays null if userinfo.txt is missing and no picture is picked. Concatenating null then
	 * writes the text "null", which is the marker checked in setListenersForButtons.
	 */
	String imageFilePath;

	String txtName;
	String txtEmail;
	String txtDOB;
	String txtGender;
	String txtHeightFt;
	String txtHeightIn;
	String txtWeight;
	String txtAllergies;
	String txtMedConds;
	String txtMedicines;
	String txtPhoto;

	ImageView imgUserPhoto;

	/**
	 * Request code that onActivityResult matches to recognise the gallery pick result.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	public static int count = 0;

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Get the bundle
		bundle = getIntent().getExtras();
		// Extract the value
		isConfigureApp = bundle.getString("IS_CONFIGURE_APP");		
		setContentView(R.layout.userprofile_screen);

		// The order matters: setListenersForButtons assigns the edit fields and checkboxes that
		// setTextFieldValues fills. capUserPhotoAndSave then replaces the click listener the first
		// call put on the camera icon.
		setListenersForButtons();
		setupOnScreenStrings();
		capUserPhotoAndSave();
		setTextFieldValues();		
	}

	/**
	 * Makes the two checkboxes exclusive, like a radio group. Only check events are acted on.
	 * Unchecking a box does nothing, so both can end up unchecked. Clearing the other box fires
	 * this listener again with isChecked false, which is ignored, so the calls do not loop.
	 */
	private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() 
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			if (isChecked) 
			{
				if (buttonView.getId() == R.id.chckUserProfileGenderMale) 
				{
					chkGenderMale.setChecked(true);
					chkGenderFemale.setChecked(false);
				} 
				else if (buttonView.getId() == R.id.chckUserProfileGenderFemale) 
				{
					chkGenderFemale.setChecked(true);
					chkGenderMale.setChecked(false);
				}
			}
		}
	};

	public void setListenersForButtons() 
	{
		btnNext = (Button) findViewById(R.id.btnUserProfileNext);
		btnNext.setText(ApplicationData.getXmlArrayValueByTag(this,R.array.nextbuttonlabel));
		btnNext.setOnClickListener(this);

		btnBack = (Button) findViewById(R.id.btnUserProfileBack);
		btnBack.setText(R.string.backButton);
		btnBack.setOnClickListener(this);

		ImageView imgUserCamerIcon = (ImageView) findViewById(R.id.imgUserCamerIcon);
		imgUserCamerIcon.setOnClickListener(this);

		edtUserName = (EditText) findViewById(R.id.txtUserProfileName);
		edtUserEmail = (EditText) findViewById(R.id.txtUserProfileEmail);
		edtUserDOB = (EditText) findViewById(R.id.txtUserProfileDOB);
		edtUserHeightFt = (EditText) findViewById(R.id.txtUserProfileHeightFt);
		edtUserHeightIn = (EditText) findViewById(R.id.txtUserProfileHeightIn);
		edtUserWeightLbs = (EditText) findViewById(R.id.txtUserProfileWeightLbs);
		edtUserAllergies = (EditText) findViewById(R.id.txtUserProfileAllergies);
		edtUserMedConds = (EditText) findViewById(R.id.txtUserProfileMedConds);
		edtUserMedications = (EditText) findViewById(R.id.txtUserProfileMedicines);

		chkGenderMale = (CheckBox) findViewById(R.id.chckUserProfileGenderMale);
		chkGenderMale.setOnCheckedChangeListener(listener);
		chkGenderFemale = (CheckBox) findViewById(R.id.chckUserProfileGenderFemale);
		chkGenderFemale.setOnCheckedChangeListener(listener);

		edtUserDOB.setOnClickListener(this);
		edtUserName.setOnClickListener(this);
		edtUserEmail.setOnClickListener(this);
		edtUserHeightFt.setOnClickListener(this);
		edtUserHeightIn.setOnClickListener(this);
		edtUserWeightLbs.setOnClickListener(this);
		edtUserAllergies.setOnClickListener(this);
		edtUserMedConds.setOnClickListener(this);
		edtUserMedications.setOnClickListener(this);

		imgUserPhoto = (ImageView) findViewById(R.id.imgUserProfilePhoto);
		imgUserPhoto.setOnClickListener(this);
		
		// Line index 10 (the eleventh line) of userinfo.txt holds the photo path, so the file
		// needs at least eleven lines or get(10) throws.
		boolean isFileAvailable = FileUtils.isFileAvailable(UserProfileScreen.this, "userinfo.txt");
		
		if(isFileAvailable)
		{
			List<String> userFileData = FileUtils.readFileLines(UserProfileScreen.this, "userinfo.txt");
			imageFilePath=userFileData.get(10);
			// The literal "null" means no photo was ever chosen, and the default image is shown
			// instead.
			if(imageFilePath.equalsIgnoreCase("null")==false)
			{
				//to get resized users profile pic.
				   BitmapFactory.Options options = new BitmapFactory.Options();
	   			   options.inSampleSize = 8;
	   			   Bitmap bitmap = AlertAppCommonFunctions.getUserProfilePic(UserProfileScreen.this, imageFilePath); 	   
				   imgUserPhoto.setImageBitmap(bitmap);
			}
			else
			{
			imgUserPhoto.setImageResource(R.drawable.default_image);
			}
			
		}
		else{
		imgUserPhoto.setImageResource(R.drawable.default_image);
		}
		// The same file check is repeated in onClick. There it picks where Back and Next lead, so
		// these labels match that behaviour.
		boolean istodisplaysavecancelbutton=FileUtils.isFileAvailable(getApplicationContext(), "config_status.txt");
		if(istodisplaysavecancelbutton)
		{
			btnBack.setText(ApplicationData.getXmlArrayValueByTag(getApplicationContext(),R.array.cancelbuttonlabel));
			btnNext.setText(ApplicationData.getXmlArrayValueByTag(getApplicationContext(),R.array.savebuttonlabel));
		}
	}
	
	/**
	 * Opens the gallery for any image. The result comes back to onActivityResult under
	 * RESULT_LOAD_IMAGE. Because this listener replaces the earlier one, clicks on the camera icon
	 * never reach this activity's onClick.
	 */
	public void capUserPhotoAndSave()
	{
	      ImageView btnCamera  = (ImageView ) findViewById(R.id.imgUserCamerIcon);
	      btnCamera.setOnClickListener(new View.OnClickListener() 
	      {
	          @Override 
	          public void onClick(View v) 
	          {		        	
	        	Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	        	startActivityForResult(i, RESULT_LOAD_IMAGE);		        	 
	          }
	      });
	}
	/**
	 * Name and email labels come from ApplicationData's tagged arrays; the rest come from fixed
	 * string resources.
	 */
	public void setupOnScreenStrings()
	{
		TextView lblUserProfileName = (TextView) findViewById(R.id.lblUserProfileName);
		TextView lblUserProfileEmail = (TextView) findViewById(R.id.lblUserProfileEmail);
		TextView lblUserProfileDOB = (TextView) findViewById(R.id.lblUserProfileDOB);
		TextView lblUserProfileGender = (TextView) findViewById(R.id.lblUserProfileGender);
		TextView lblUserProfileGenderMale = (TextView) findViewById(R.id.lblUserProfileGenderMale);
		TextView lblUserProfileGenderFemale = (TextView) findViewById(R.id.lblUserProfileGenderFemale);
		TextView lblUserProfileHeight = (TextView) findViewById(R.id.lblUserProfileHeight);
		TextView lblUserProfileHeightFt = (TextView) findViewById(R.id.lblUserProfileHeightFt);
		TextView lblUserProfileHeightIn = (TextView) findViewById(R.id.lblUserProfileHeightIn);
		TextView lblUserProfileWeight = (TextView) findViewById(R.id.lblUserProfileWeight);
		TextView lblUserProfileWeightLbs = (TextView) findViewById(R.id.lblUserProfileWeightLbs);
		TextView lblUserProfileAllergies = (TextView) findViewById(R.id.lblUserProfileAllergies);
		TextView lblUserProfileMedConds = (TextView) findViewById(R.id.lblUserProfileMedConds);
		TextView lblUserProfileMedicines = (TextView) findViewById(R.id.lblUserProfileMedicines);

		lblUserProfileName.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.namelabel));
		lblUserProfileEmail.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.emaillabel));
		lblUserProfileDOB.setText(R.string.userprofile_dob);
		lblUserProfileGender.setText(R.string.userprofile_sex);
		lblUserProfileGenderMale.setText(R.string.userprofile_sexmale);
		lblUserProfileGenderFemale.setText(R.string.userprofile_sexfemale);
		lblUserProfileHeight.setText(R.string.userprofile_height);
		lblUserProfileHeightFt.setText(R.string.userprofile_height_ft);
		lblUserProfileHeightIn.setText(R.string.userprofile_height_in);
		lblUserProfileWeight.setText(R.string.userprofile_weight);
		lblUserProfileWeightLbs.setText(R.string.userprofile_weight_lbs);
		lblUserProfileAllergies.setText(R.string.userprofile_allergies);
		lblUserProfileMedConds.setText(R.string.userprofile_medconds);
		lblUserProfileMedicines.setText(R.string.userprofile_medicines);
	}

	/**
	 * Clicks on the edit fields and the photo also arrive here but match neither branch, so they
	 * do nothing.
	 */
	public void onClick(View v) 
	{
		if(v.getId() == R.id.btnUserProfileBack)
		{
			// With config_status.txt present, Back returns to MainMenu. Without it, Back goes to
			// AssignEmailRecipients with "false" as the flag.
			boolean istodisplaysavecancelbutton=FileUtils.isFileAvailable(getApplicationContext(), "config_status.txt");
			if(istodisplaysavecancelbutton)
			{
				ScreenUtils.unloadMeAndLoadScreen(this, MainMenu.class);
			}
			else
			{
				ScreenUtils.proceedToConfigurationScreen(this, AssignEmailRecipients.class, "false");
			}
			
		}
		else if (v.getId() == R.id.btnUserProfileNext)
		{
			// Only name and email are required; every other field may be saved empty.
			if (edtUserName.getText().toString().length() == 0 || edtUserEmail.getText().toString().length() == 0)
			{
				AlertUtils.AlertDialogDisplay(UserProfileScreen.this,"Please enter Name and Email.");
				return;
			}

			if (ScreenUtils.isEmailValid(edtUserEmail.getText().toString()) == false) 
			{
				AlertUtils.AlertDialogDisplay(UserProfileScreen.this,"Please enter valid Email.");
				return;
			}

			// Female is the default whenever the male box is unchecked, including when neither box
			// is checked.
			String userGender = "Female";
			if (chkGenderMale.isChecked())
				userGender = "Male";
			boolean istodisplaysavecancelbutton=FileUtils.isFileAvailable(this, "config_status.txt");
			// When config_status.txt is absent, the profile is written here and the flow moves on.
			// When it exists, nothing is written here and the text goes to the confirmation screen
			// instead.
			if(istodisplaysavecancelbutton==false)
			{
					// The saved line stores the path returned for the resized copy, not the raw
					// picked path.
					String resizedbmppath=AlertAppCommonFunctions.saveNewUserProfilePic(this, imageFilePath);
					profileData = edtUserName.getText().toString() + "\n"
							+ edtUserEmail.getText().toString() + "\n"
							+ edtUserDOB.getText().toString() + "\n"
							+ userGender + "\n"
							+ edtUserHeightFt.getText().toString() + "\n"
							+ edtUserHeightIn.getText().toString() + "\n"
							+ edtUserWeightLbs.getText().toString() + "\n"
							+ edtUserAllergies.getText().toString() + "\n"
							+ edtUserMedConds.getText().toString() + "\n"
							+ edtUserMedications.getText().toString() + "\n"
							+ resizedbmppath + "\n";
					FileUtils.writeTextFile(this,getResources().getString(R.string.userprofileFile), profileData);
					ScreenUtils.proceedToConfigurationScreen(this,OptionsScreen.class, "false");
			}
			else
			{	
					profileData = edtUserName.getText().toString() + "\n"
							+ edtUserEmail.getText().toString() + "\n"
							+ edtUserDOB.getText().toString() + "\n"
							+ userGender + "\n"
							+ edtUserHeightFt.getText().toString() + "\n"
							+ edtUserHeightIn.getText().toString() + "\n"
							+ edtUserWeightLbs.getText().toString() + "\n"
							+ edtUserAllergies.getText().toString() + "\n"
							+ edtUserMedConds.getText().toString() + "\n"
							+ edtUserMedications.getText().toString() + "\n"
							+ imageFilePath + "\n";
					// The unsaved profile text travels with "user profile", and isConfigureApp is
					// passed unchanged.
					ScreenUtils.proceedToConfirmationScreen(this, ConfirmationScreen.class, isConfigureApp,profileData, "user profile");
			}

		}
	}

	/**
	 * Turns the picked image's content URI into a file path by querying the MediaStore DATA
	 * column.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{	
       super.onActivityResult(requestCode, resultCode, data);

       if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) 
       {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
			// No cursor, no row or no file path also leaves the current photo and path unchanged.
			if (cursor == null)
				return;
			try
			{
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// If the cursor has no first row or the column is missing or null, the method
				// returns early. The finally block still closes the cursor.
				if (!cursor.moveToFirst() || columnIndex < 0 || cursor.isNull(columnIndex))
					return;
				imageFilePath = cursor.getString(columnIndex);
			}
			finally
			{
				cursor.close();
			}
		
			//to get resized users profile pic.
   			   Bitmap bitmap = AlertAppCommonFunctions.getUserProfilePic(UserProfileScreen.this, imageFilePath);
			   imgUserPhoto.setImageBitmap(bitmap);
			   
       }
	}
	
	public void setTextFieldValues()
	{	
		List<String> userProfileData = FileUtils.readFileLines(this,getResources().getString(R.string.userprofileFile));	
		// fetch the email address from the options record
		
		boolean isAlertApp = ApplicationData.getAppName(UserProfileScreen.this).equalsIgnoreCase("alert");
		OptionsRecord optionsData = AlertAppCommonFunctions.readOptionsRecord(this);
		
		if(isAlertApp && optionsData != null)
		{
			edtUserEmail.setText(optionsData.strPrefEmail);
		}
		
		if( userProfileData != null)
		{
			edtUserName.setText(userProfileData.get(0));
			edtUserEmail.setText(userProfileData.get(1));
			edtUserDOB.setText(userProfileData.get(2));
			edtUserHeightFt.setText(userProfileData.get(4));
			edtUserHeightIn.setText(userProfileData.get(5));
			edtUserWeightLbs.setText(userProfileData.get(6));
			edtUserAllergies.setText(userProfileData.get(7));
			edtUserMedConds.setText(userProfileData.get(8));
			edtUserMedications.setText(userProfileData.get(9));

			// Any stored value other than "Male", ignoring case, checks the female box.
			String sex = userProfileData.get(3);	
			if (sex.equalsIgnoreCase("Male")) 
			{
				chkGenderMale.setChecked(true);
			} 
			else
			{
				chkGenderFemale.setChecked(true);
			}
		}
	}	
	
	/**
	 * Does not call super. It returns false for the back key and true (handled) for every other
	 * key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(keyCode == KeyEvent.KEYCODE_BACK) 
		{
	        return false;
	    }
	    return true;
	}
	
}
