/*
 * Edits one stored contact slot. It reads a "vTag" extra of the form "page-seq" and loads the
 * phone, name and base64 photo for that slot from the database adapter or the shared preferences,
 * as chosen by MainActivity.USE_DB. The photo is shown as a circle. Tapping the picture opens
 * GalleryActivity for a file path, then a system crop activity whose 128x128 bitmap replaces the
 * picture. Tapping the edit button checks that the number is not empty, encodes the displayed
 * bitmap to base64, writes all three values back to the same slot and finishes.
 */
package com.beldefen.flashdialer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.Map;

public class InfoActivity extends Activity {
    private final static String TAG = "MyInfo:";
	protected EditText etName, etNumber;
	protected ImageView ivPicture;
	private int mPage, mSeq; 
    private MainActivity mActivity;
    private String base64Photo;
	/**
	 * Request codes let onActivityResult tell the gallery result from the crop result.
	 */
	private final static int INTENT_CODE_PICK_IMAGE = 777;  //從相簿選圖 
	private final static int INTENT_CODE_CROP_IMAGE = 888;  //剪裁圖 
	protected ImageButton btnEdit;
    private final static Boolean DEBUG = false;
	/**
	 * Holds the "page-seq" tag this screen edits, such as "2-5".
	 */
	protected String mCurrentViewTag;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        setMyViews();
     }

     private void setMyViews() {

		// Defaults are reset before the intent extras are read.
		mCurrentViewTag = "";
		mPage = 0;
		mSeq  = 0;
		base64Photo = "";
        MyBitmapHelper myBH = new MyBitmapHelper();
        mActivity =  new MainActivity();
        
        if (DEBUG)  Log.d(TAG, "InfoActivity -- setMyViews"); 

		etName	 		= (EditText)findViewById(R.id.etName);
        etNumber		= (EditText)findViewById(R.id.etNumber);
        ivPicture 		= (ImageView)findViewById(R.id.ivPicture);
        btnEdit			= (ImageButton)findViewById(R.id.btnEdit);

        // getExtras() returns null when the intent carries no extras, so the caller must always
        // supply "vTag".
        mCurrentViewTag = this.getIntent().getExtras().getString("vTag");
        if (DEBUG) Log.d(TAG, "--TextView Tag: "+mCurrentViewTag);

        //mCurrentViewTag 拆字號
		String[] tempArr = mCurrentViewTag.split("-");
		// With "2-5", mPage becomes 2 and mSeq becomes 5. A tag without "-" throws
		// ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
		mPage = Integer.parseInt(tempArr[0]);
	    mSeq = Integer.parseInt(tempArr[1]);
	    Map mCurrentUser;
		// The same USE_DB flag picks the store on save, so reads and writes always hit the same
		// backend.
		if ( MainActivity.USE_DB ) {
			mCurrentUser = MainActivity.myDBAdapter.readPhone(mPage, mSeq);
		} else {
			mCurrentUser = MainActivity.mySharedPreferences.read(mPage, mSeq);
        }
		
		// The returned map must hold non-null "phone", "name" and "photo" entries, because
		// toString() on a missing value throws.
		etNumber.setText(mCurrentUser.get("phone").toString());
		etName.setText(mCurrentUser.get("name").toString());

    	base64Photo = mCurrentUser.get("photo").toString();
    	
		Bitmap bitmapPhoto = null;
        
		// An empty photo string means no photo is stored, so the placeholder drawable is shown
		// instead.
		if (!base64Photo.equals("")) {
			bitmapPhoto = myBH.base64toBitmap(base64Photo);
		} else {
        	//先getDrawable再轉BitMap
        	bitmapPhoto = ((BitmapDrawable) getResources().getDrawable(R.drawable.phonepad_no_image)).getBitmap();        		
 		}

		// When no bitmap results, the image the layout sets is kept.
		if (bitmapPhoto != null) {
            ivPicture.setImageBitmap(MyBitmapHelper.getCircleBitmap( bitmapPhoto ));
		}
		
		// Both views share one listener, which switches on the view id.
		ivPicture.setOnClickListener(addClickListener());
		btnEdit.setOnClickListener(addClickListener());
    }

     private View.OnClickListener addClickListener(){
     	// The warning text is resolved once, when the listener is built.
     	final String msg = (String)getResources().getText( R.string.msg_blank_notallowed);	

         return new View.OnClickListener() {
             @Override
             public void onClick(View v) {
     	    	
     	    	switch(v.getId()){
                 
 				   case R.id.ivPicture: 
 				        chooseImage(); 		    	
 				        //*** return結果到　onActivityResult
 						break;
 						
 				   case R.id.btnEdit: 
 						if (DEBUG) Log.d(TAG, "--Method: onClick on btnEdit, insert to DB, and back to Fragment Portrait");
 						//先驗證紐電值
 						if(etNumber.getText().toString().equals(""))
 						{
 							// Only the untrimmed number is checked, so a number made only of
 							// spaces passes and is stored as empty after trim(). The name may be
 							// empty.
 							Toast.makeText(InfoActivity.this, msg, Toast.LENGTH_LONG).show();
 						}
 						else
 						{
 							// setImageBitmap wraps the bitmap in a BitmapDrawable, so the cast
 							// holds. The saved photo is the circle bitmap on screen, encoded at
 							// quality 100.
 							Bitmap bitmap = ((BitmapDrawable)ivPicture.getDrawable()).getBitmap();
 							MyBitmapHelper bmp = new MyBitmapHelper();
 							base64Photo = bmp.bitmaptoBase64(bitmap, 100, Base64.DEFAULT);
 							
 							if (MainActivity.USE_DB ) {
															
 								MainActivity.myDBAdapter.updatePhone(mPage, mSeq, 
 																	 etNumber.getText().toString().trim(), 
 																	 etName.getText().toString().trim(), 
 																	 base64Photo);
 							} else {
 								MainActivity.mySharedPreferences.write(mPage, mSeq, 
 																	   etNumber.getText().toString().trim(),
 																	   etName.getText().toString().trim(), 
 																	   base64Photo);
 							}

 							if (DEBUG) Log.d(TAG, "---- 結束 InfoActivity !");
 							// finish() returns to the caller without setting a result.
 							finish();
 						}
                     	break;
                 
 				   default: break;
     			}//end of swtich
     		}
     	};

    }
     
 	protected void chooseImage() {  
 		  // The screen is locked to portrait here and is not unlocked anywhere in this class.
 		  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
 		  try {
 		            if (DEBUG) Log.d(TAG, "Choose Image from Gallery and update to filename :"+mCurrentViewTag);
 		            
 					final Intent intent = new Intent(this, GalleryActivity.class);  
		            this.startActivityForResult(intent , INTENT_CODE_PICK_IMAGE);  
 			     
 		 	} catch (Exception e) {  
 		 	     e.printStackTrace();  
 		 	}
 	}  	

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
    	super.onActivityResult(requestCode, resultCode, data);
        
        // Picking an image is step one: a successful pick leads straight into cropping.
        if (requestCode == INTENT_CODE_PICK_IMAGE) {//選完圖，開始crop    
        	if (resultCode == RESULT_OK) {
        		//選完圖，開始crop
                String picturePath = data.getStringExtra("picturePath");  
                if (DEBUG) Log.d(TAG, "選完圖 :"+picturePath);
                // A null path would throw here. An empty path skips the crop and leaves the
                // picture unchanged.
                if (!picturePath.equals(""))
                	cropImage( picturePath, 128, 128);
        	} 
        	else if (resultCode == RESULT_CANCELED){
        		// Cancelling the gallery closes the whole editor without saving.
        		finish();
        	}
        }
        else if (requestCode == INTENT_CODE_CROP_IMAGE) {  
            if (resultCode == RESULT_OK) {  
                if (DEBUG) Log.d(TAG, "擷完圖 for Tag :"+mCurrentViewTag);  
       
                // Because the crop intent sets "return-data", the cropped bitmap comes back in the
                // "data" extra.
                Bitmap bitmapPhoto = (Bitmap) data.getExtras().getParcelable("data");
                if (bitmapPhoto!=null) {
                	
                    ivPicture.setImageBitmap(MyBitmapHelper.getCircleBitmap( bitmapPhoto ));
                    ivPicture.setFadingEdgeLength(10);
                    ivPicture.requestLayout();
                    if (DEBUG) Log.d(TAG, "Set image to round circle ");
                    
                } 
            }
        }
    }
    
    /**
     * picUri is a plain file path, which is turned into a file Uri below.
     */
    private void cropImage(String picUri, int sizeW, int sizeH) {
        try {
                if (DEBUG) Log.d(TAG, "---- cropImage");
                
                final Intent intent = new Intent("com.android.camera.action.CROP");
                
                File file = new File(picUri);

                intent.setData(Uri.fromFile(file));
                // setDataAndType replaces the data set on the line above and adds the image MIME
                // type.
                intent.setDataAndType(Uri.fromFile(file), "image/*");
                intent.putExtra("crop", "true");
                // A 1:1 aspect ratio with sizeW by sizeH output produces a square image, here
                // 128x128.
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);     
                intent.putExtra("outputX", sizeW);
                intent.putExtra("outputY", sizeH);
                intent.putExtra("noFaceDetection", true);
                intent.putExtra("return-data", true);
                
                startActivityForResult(intent, INTENT_CODE_CROP_IMAGE);


        } catch (ActivityNotFoundException e) {

                // Only ActivityNotFoundException is caught: when no app handles the crop action,
                // the user gets a short toast and the picture stays as it was.
                String errorMessage = "your device doesn't support the crop action!";
                Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
                toast.show();
        }
}

        
}
